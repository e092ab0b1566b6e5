/*
 * Signs a user in with Facebook and hands their profile, requested with the fields email, id,
 * last_name and first_name, to a caller's listener. One shared instance, built with the first
 * context passed in, registers a login callback, and the host must pass its activity results to
 * onActivityResult for that callback to fire. getFacebookInformation either starts a login, reads
 * a profile cached as JSON in SharedPreferencesStorage, or asks the Graph API for it. Every
 * success goes through handleFacebookInformation, which rewrites the cache and then calls the
 * listener; only the most recently given listener is kept.
 */
package com.quavebex.pouliseto.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookAccountAccess {

    private static final String TAG = "FacebookAccountAccess";

    /**
     * Preferences key holding the last profile as Gson JSON; an empty value means nothing is
     * cached.
     */
    private static final String SERIALIZED_OBJECTED = "serialized_objected";

    private Context context;

    private static FacebookAccountAccess mData;

    private CallbackManager callbackManager;

    private FacebookInformationResult facebookInformationResult;

    /**
     * Private so instances come only from getInstance; the SDK is initialised before the callback
     * manager and the login callback are set up.
     */
    private FacebookAccountAccess(Context context) {
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setIsDebugEnabled(false);

        this.context = context;
        callbackManager = CallbackManager.Factory.create();
        // Login outcomes reach this callback only through callbackManager. Cancel and error only
        // go to the local Log, whose methods do nothing, so the listener hears nothing in those
        // cases.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        Log.i(TAG, "FACEBOOK: Success");
                        // The new token is passed to the Graph request directly, so the request
                        // does not rely on the current token set on the next line.
                        fetchFacebookInformation(loginResult.getAccessToken());
                        AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "FACEBOOK: On cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG, "FacebookException: " + exception.toString());
                    }
                });
        Log.i(TAG, "FacebookAccountAccess initialized");
    }

    /**
     * Synchronized so two threads cannot build two instances; the context of the first call is
     * kept and later ones are ignored.
     */
    public static synchronized FacebookAccountAccess getInstance(Context context){
        if (mData ==null){
            mData = new FacebookAccountAccess(context);
        }
        return mData;
    }

    /**
     * Must be called from the host's onActivityResult, otherwise the login callback never runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void getFacebookInformation(Fragment fragment, FacebookInformationResult facebookInformationResult){
        // Overwrites any earlier listener; whichever was set last receives the result of a pending
        // login or request.
        this.facebookInformationResult = facebookInformationResult;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // No token: log out and start a login asking for the email and public_profile read
        // permissions; the result returns through the registered callback.
        if (accessToken == null) {
            Log.i(TAG, "CurrentAccessToken is NULL !!!");
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("email", "public_profile"));
        } else if (accessToken.isExpired()){
            Log.i(TAG, "AccessToken not valid");
            LoginManager.getInstance().logOut();
            AccessToken.refreshCurrentAccessTokenAsync();
            LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("email", "public_profile"));
        }
        else{
            Log.i(TAG, "AccessToken Not Expired");
            String json = SharedPreferencesStorage.getInstance(context).get(SERIALIZED_OBJECTED,"");
            if (json.equals("")) {
                fetchFacebookInformation(accessToken);
            } else {
                Gson gson = new Gson();
                // The catch covers both a JSON parse failure and any exception from
                // handleFacebookInformation, including the listener's onSuccess; each case falls
                // back to a Graph fetch.
                try{
                    handleFacebookInformation(gson.fromJson(json, FacebookInformation.class),accessToken);
                } catch (Exception e){
                    fetchFacebookInformation(accessToken);
                }
            }
        }
    }

    /**
     * Same flow as the Fragment overload; only the object that launches the login differs.
     */
    public void getFacebookInformation(Activity activity, FacebookInformationResult facebookInformationResult){
        this.facebookInformationResult = facebookInformationResult;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Log.i(TAG, "CurrentAccessToken is NULL !!!");
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        } else if (accessToken.isExpired()){
            Log.i(TAG, "AccessToken not valid");
            LoginManager.getInstance().logOut();
            AccessToken.refreshCurrentAccessTokenAsync();
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        }
        else{
            Log.i(TAG, "AccessToken Not Expired");
            String json = SharedPreferencesStorage.getInstance(context).get(SERIALIZED_OBJECTED,"");
            if (json.equals("")) {
                fetchFacebookInformation(accessToken);
            } else {
                Gson gson = new Gson();
                try{
                    handleFacebookInformation(gson.fromJson(json, FacebookInformation.class),accessToken);
                } catch (Exception e){
                    fetchFacebookInformation(accessToken);
                }
            }
        }
    }

    /**
     * The cache is written before the listener is called, so a fetched profile is reused by the
     * next call while the token stays valid.
     */
    private void handleFacebookInformation( FacebookInformation facebookInformation , AccessToken accessToken) {
        Gson gson = new Gson();
        SharedPreferencesStorage.getInstance(context).set(SERIALIZED_OBJECTED, gson.toJson(facebookInformation));
        Log.i(TAG, gson.toJson(facebookInformation));
        facebookInformationResult.onSuccess(facebookInformation, accessToken);
    }


    /**
     * The Graph request runs asynchronously, and its callback reports to whichever listener is
     * stored when it completes.
     */
    private void fetchFacebookInformation(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject jsonObject,
                            GraphResponse response) {
                        if (response.getError()!=null){
                            // A Graph error is reported with the fixed code E00 and the error's
                            // message, and nothing is cached.
                            FacebookAccountAccess.this.facebookInformationResult.onFailure("E00", response.getError().getErrorMessage());
                        } else {
                            Log.i(TAG,"GraphRequest: Success");
                            Gson gson = new Gson();
                            FacebookInformation facebookInformation = gson.fromJson(String.valueOf(jsonObject), FacebookInformation.class);
                            handleFacebookInformation(facebookInformation, accessToken);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Only these fields are requested, so only they can reach FacebookInformation.
        parameters.putString("fields", "email,id,last_name,first_name");
        request.setParameters(parameters);
        Log.i(TAG, "GraphRequest: " + request.toString());
        request.executeAsync();
    }

    public interface FacebookInformationResult {
        void onFailure(String errorCode, String errorMessage);

        void onSuccess(FacebookInformation facebookInformation, AccessToken accessToken);
    }

}
