/*
 * Signs a user in either with the email and password typed into the form or with a Facebook
 * account, and reports the result to the rest of the app. Each path runs an AsyncTask that shows
 * the progress dialog, posts credentials on a background thread, and then, back on the main
 * thread, stores the returned session id and phone-confirmation flag in the shared PoulisetoData
 * singleton. A user whose phone is not confirmed is sent to ConfirmRegistrationActivity. Otherwise
 * hasUserConnected is set and a local "UserConnected" broadcast is sent. The Facebook path must
 * fetch the account information and store a FacebookUser before DoLoginWithFacebook runs, because
 * that task reads the stored user.
 */
package com.quavebex.pouliseto.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ConfirmRegistrationActivity;
import com.quavebex.pouliseto.activities.ForgotPasswordActivity;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.activities.RegistrationActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.library.FacebookAccountAccess;
import com.quavebex.pouliseto.library.FacebookInformation;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;
import com.quavebex.pouliseto.objects.FacebookUser;
import com.quavebex.pouliseto.rest.Post_LoginCredentials;
import com.quavebex.pouliseto.rest.Post_LoginFacebookCredentials;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.Utilities;

/**
 * Login section of the main activity. The inflated view is kept in rootView, and listeners are
 * wired to it once per fragment instance.
 */
public class LoginFragment extends PoulisetoFragment {

    private static final String TAG = "LoginFragment";

    private EditText email;
    private EditText password;
    private Button login;
    private Button forgetpassword;
    private Button signUp;
    /**
     * Set on the first onCreateView call and returned unchanged by later calls, so the layout and
     * listeners are not rebuilt.
     */
    private View rootView;

    /**
     * Section number reported to the main activity when this fragment is attached.
     */
    private static final int ARG_SECTION_NUMBER = 1;

    /**
     * Returns a new instance of this fragment.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sent on every onCreateView call, including calls that return the cached rootView.
        Utilities.sendToGoogleAnalytics("login", "login", "login", getActivity());
        // Inflation and listener setup happen only while rootView is still null. Later calls go
        // straight to the return.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, container, false);
            final int orientation = getResources().getConfiguration().orientation;
            // In landscape a quarter of the screen width pads each side, so the form fills the
            // middle half. For example, a screen 1920 pixels wide gets 480 pixels on each side.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout LL = (LinearLayout) rootView.findViewById(R.id.takefocus);
                int width = getMetrics().widthPixels;
                LL.setPadding(width / 4, 0, width / 4, 0);
            }

            email = (EditText) rootView.findViewById(R.id.editText1);
            password = (EditText) rootView.findViewById(R.id.editText4);
            password.setText("");
            login = (Button) rootView.findViewById(R.id.button2);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new task is created on every click because an AsyncTask instance can
                    // execute only once.
                    new DoLogin().execute();
                }
            });
            signUp = (Button) rootView.findViewById(R.id.button1);
            signUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent regActivity = new Intent(getActivity(), RegistrationActivity.class);
                    // "0" marks a registration that does not come from Facebook.
                    // DoLoginWithFacebook passes "1" for that case.
                    regActivity.putExtra("FromFB", "0");
                    startActivity(regActivity);
                }
            });

            final TextView fbLogin = (TextView) rootView.findViewById(R.id.button);
            fbLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Show progress dialog.
                    showProgressDialog();

                    // Waits some time so that the progress dialog will be shown,
                    // and then acces the Facebook information.
                    Handler handler = new Handler();
                    // The Handler is created inside a click callback, so the delayed Runnable runs
                    // on the main thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Get facebook access token and information.
                            FacebookAccountAccess.getInstance(getContext()).getFacebookInformation(LoginFragment.this, new FacebookAccountAccess.FacebookInformationResult() {
                                // DoLoginWithFacebook reads facebookUser in its onPreExecute, so
                                // the field is set here before execute is called.
                                @Override
                                public void onSuccess(FacebookInformation facebookInformation, AccessToken accessToken) {

                                    // Store the facebook information.
                                    PoulisetoData.getInstance().facebookUser = new FacebookUser(accessToken, facebookInformation);

                                    // Dismiss progress dialog.
                                    dismissProgressDialog();

                                    // Launch login with facebook.
                                    new DoLoginWithFacebook().execute();
                                }

                                // On failure the error is only logged. The user sees no message
                                // once the dialog closes.
                                @Override
                                public void onFailure(String errorCode, String errorMessage) {

                                    // Dismiss progress dialog.
                                    dismissProgressDialog();

                                    // Log error message.
                                    Log.e("LoginFragment", "Facebook Account Access - error code: " + errorCode + ", error message: " + errorMessage);
                                }
                            });
                        }
                    }, 2000);
                }
            });
            forgetpassword = (Button) rootView.findViewById(R.id.button3);
            forgetpassword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent forgetPassActivity = new Intent(getActivity(),
                            ForgotPasswordActivity.class);
                    startActivity(forgetPassActivity);
                }
            });

            rootView.findViewById(R.id.takefocus).requestFocus();

            rootView.findViewById(R.id.imageViewFacebookIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon forwards its tap to the text link, so both start the same Facebook
                    // flow.
                    fbLogin.performClick();
                }
            });

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment takes no part in the options menu and
        // onPrepareOptionsMenu below is not called for it.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // Hides the first two items of the host's menu. If the menu has fewer items, the
            // IndexOutOfBoundsException is logged and the remaining items keep their visibility.
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Precondition: any Activity host is cast to MainPoulisetoActivity, so the host must be of
        // that type.
        if (activity instanceof Activity) {
            ((MainPoulisetoActivity) activity).onSectionAttached(
                    ARG_SECTION_NUMBER);
        }

    }

    @Override
    public void onResume() {
        // Closes a progress dialog that may still be open when the fragment comes back to the
        // foreground.
        dismissProgressDialog();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to FacebookAccountAccess so that a pending getFacebookInformation
        // request started from this fragment can complete.
        FacebookAccountAccess.getInstance(getContext()).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Email and password login. The form is read in onPreExecute on the main thread, the POST runs
     * in doInBackground, and onPostExecute handles the reply on the main thread.
     */
    private class DoLogin extends AsyncTask<Void, Void, RestResponse> {
        private Post_LoginCredentials newlogin;

        @Override
        protected void onPreExecute() {
            showProgressDialog();

            // The request body is built before the background step because the EditText views are
            // read only on the main thread.
            newlogin = new Post_LoginCredentials();
            newlogin.login_credentials.setEmail(email.getText().toString());
            newlogin.login_credentials.setPassword(password.getText()
                    .toString());
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            // Posts the credentials to the session endpoint and parses the reply as a
            // RestResponse.
            return RestServices.getInstance().post("https://www.marketplace.example/api/v4/user/session", newlogin, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            // A null response or a null session_id throws inside this try, so the user gets the
            // connection-error toast instead of a crash.
            try {
                dismissProgressDialog();

                if (!response.containsError()) {
                    // A reply with no error and an empty session id only closes the dialog, and
                    // the user stays on the form.
                    if (!response.session_id.equals("")) {
                        // The typed credentials are written to preferences only after the server
                        // has returned a session id.
                        SharedPreferencesStorage.getInstance(getContext()).set("username", email.getText().toString());
                        SharedPreferencesStorage.getInstance(getContext()).set("password", password.getText().toString());
                        PoulisetoData.getInstance().setSessionID(
                                response.session_id);

                        PoulisetoData.getInstance().setConfirmedPhone(response.confirmed_phone);
                        if (!PoulisetoData.getInstance().getConfirmedPhone()) {
                            Intent ConfirmSMSActivity = new Intent(
                                    getActivity(),
                                    ConfirmRegistrationActivity.class);
                            // setFlags replaces any flags already set on the intent instead of
                            // adding to them.
                            ConfirmSMSActivity
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(ConfirmSMSActivity);
                        } else {
                            PoulisetoData.getInstance().hasUserConnected = true;
                            // Receivers registered for the "UserConnected" action react to the
                            // finished login. The message extra is not read in this file.
                            Intent intent = new Intent("UserConnected");
                            // You can also include some extra data.
                            intent.putExtra("message", "This is my message!");
                            LocalBroadcastManager.getInstance(getActivity())
                                    .sendBroadcast(intent);
                            // The password field is cleared only on this confirmed-phone path.
                            password.setText("");
                        }
                    }
                } else {
                    showMessageDialog(response.error.getErrorMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                Toast.makeText(getActivity(), R.string.connection_error_send,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Facebook login. It posts the FacebookUser stored by the click handler and handles the same
     * session fields as DoLogin.
     */
    private class DoLoginWithFacebook extends AsyncTask<Void, Void, RestResponse> {
        private Post_LoginFacebookCredentials facebookLogin;

        @Override
        protected void onPreExecute() {
            showProgressDialog();

            facebookLogin = new Post_LoginFacebookCredentials(PoulisetoData.getInstance().facebookUser);
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().post("https://www.marketplace.example/api/v4/user/session-with-facebook", facebookLogin, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            try {
                dismissProgressDialog();

                // Unlike DoLogin, this task treats the reply as a success when the error field is
                // null, and it does not call containsError().
                if (response.error == null) {
                    if (!response.session_id.equals("")) {
                        // Records that the session came from Facebook. No username or password is
                        // stored on this path.
                        SharedPreferencesStorage.getInstance(getContext()).set("facebook_login", true);
                        PoulisetoData.getInstance().setSessionID(
                                response.session_id);
                        PoulisetoData.getInstance().setConfirmedPhone(response.confirmed_phone);
                        if (!PoulisetoData.getInstance().getConfirmedPhone()) {
                            Intent ConfirmSMSActivity = new Intent(
                                    getActivity(),
                                    ConfirmRegistrationActivity.class);
                            ConfirmSMSActivity
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(ConfirmSMSActivity);
                        } else {
                            PoulisetoData.getInstance().hasUserConnected = true;
                            Intent intent = new Intent("UserConnected");
                            intent.putExtra("message", "This is my message!");
                            LocalBroadcastManager.getInstance(getActivity())
                                    .sendBroadcast(intent);
                        }
                    }

                } else if (response.error.getErrorCode().equals("2")) {
                    Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                    intent.putExtra("FromFB", "1");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Any other error shows its message in a dialog with an empty title and a
                    // single dismiss button.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("")
                            .setMessage(response.error.getErrorMessage())
                            .setNegativeButton(android.R.string.yes, null)
                            .show();
                }

            } catch (Exception e) {
                Log.e(TAG, e);
                Toast.makeText(getActivity(),
                        R.string.connection_error_send, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }
}
