/*
 * Wraps a shared OkHttp client and Gson instance to send GET, POST, PUT and DELETE calls and turn
 * each JSON reply into a class the caller picks. Each call rewrites the URL through target,
 * attaches a Basic Authorization value and, when the stored session id is non-empty, a session-id
 * header, then blocks on execute and reads the whole body as a string. Network and parse errors
 * are logged, never thrown: a failed call leaves the body empty, which Gson parses to null, and a
 * parse error returns null, so callers must treat null as failure. The client and Gson are static,
 * so each new instance replaces them for all instances.
 */
package com.quavebex.pouliseto.library;

import com.google.gson.Gson;
import com.quavebex.pouliseto.custom.PoulisetoData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Declares no abstract methods; subclasses inherit the request helpers and reach the shared client
 * through getClient.
 */
public abstract class Operations {
    private final static String TAG = "Operations";
    /**
     * Content type of every JSON body built by post, put and delete; the image upload gives its
     * part the type image/jpg instead.
     */
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient mClient;
    private static Gson mGson;
    private String credential;

    public Operations(){
        // A read timeout of zero turns the limit off in OkHttp, so a call can block the calling
        // thread until the server answers or the connection drops.
        mClient = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        mGson = new Gson();
        // Built once per instance as a Basic Authorization value and sent on every request except
        // the plain GET.
        credential = Credentials.basic("api-user@mail.example","YOUR_PASSWORD");
    }

    /**
     * Form-encodes a query value, so a space becomes + and reserved characters become %XX, for
     * example a b&c gives a+b%26c; the empty string comes back only if UTF-8 is not supported.
     */
    public static String escape(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return "";
        }
    }

    /**
     * With the system property pouliseto.server set (e.g. http://127.0.0.1:8089) the request goes
     * to that scheme, host and port, path and query kept; unset, the URL stays as written.
     */
    private static String target(String url) {
        String server = System.getProperty("pouliseto.server");
        return server == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
    }

    protected OkHttpClient getClient() {
        return mClient;
    }

    public Gson getGson(){
        return mGson;
    }

    /**
     * Parse a response from GET request
     *  @param <T>
     *         The response type according to the JSON response
     * @param url The URL of the connection
     * @param responseClass Response object
     */
    public <T> T get(String url, Class<T> responseClass) {
        // check if user opened an older session and there is a session id to pass through headers.
        String incomingJson = "";
        String sessionId = PoulisetoData.getInstance().getSessionID();

        Log.i(TAG, url);
        try {
            Request.Builder request = new Request.Builder()
                    .url(target(url))
                    .header("Authorization",credential)
                    .header("Content-Encoding", "gzip");
            // An empty id means no session, so the header is left out; header replaces any earlier
            // value of the same name rather than adding one.
            if(!sessionId.equals(""))
                request.header("session-id",sessionId);
            Request finalRequest = request.build();
            
            // execute blocks until the reply arrives; an I/O error or a missing body lands in the
            // catch and leaves incomingJson empty.
            incomingJson = mClient.newCall(finalRequest).execute().body().string();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        Log.i(TAG,incomingJson);

        // Checked before parsing so a not-logged-in reply yields null instead of a partly filled
        // object; the plain GET and every other method skip this check.
        if (incomingJson.contains("Unauthorized-Not logged"))
            return null;

        T response = null;
        try{
            // An empty string, as left by a failed call, parses to null; malformed JSON or a type
            // mismatch throws and is caught here, returning null.
            response = mGson.fromJson(incomingJson, responseClass);
        } catch (Exception e) {
            Log.e(TAG,e);
            return null;
        }

        return response;
    }

    /**
     * Parse a response from GET request
     *  @param <T>
     *         The response type according to the JSON response
     * @param url The URL of the connection
     * @param responseClass Response object
     * @param plainRequest Send the request without authorization and session headers
     */
    public <T> T get(String url, Class<T> responseClass, boolean plainRequest) {
        // With false the call goes to the authenticated get, including its session header and
        // not-logged check.
        if(!plainRequest)   {
            return get(url,responseClass);
        }

        String incomingJson = "";
        Log.i(TAG, url);
        try {
            // No Authorization, session-id or Content-Encoding header is sent, so this suits
            // endpoints that need no login.
            Request request = new Request.Builder()
                    .url(target(url))
                    .build();
            incomingJson = mClient.newCall(request).execute().body().string();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        Log.i(TAG,incomingJson);

        T response = null;
        try{
            response = mGson.fromJson(incomingJson, responseClass);
        } catch (Exception e) {
            Log.e(TAG,e);
            return null;
        }

        return response;
    }

    public <T> T post(String url, Object parameters, Class<T> responseClass){
        // stays empty if the request fails
        String incomingJson = "";
        Gson gson = new Gson();
        String sessionId = PoulisetoData.getInstance().getSessionID();

        Log.i(TAG, url);
        try {
            // Serialising inside the try means a Gson failure on the parameters is logged too and
            // leaves the reply empty, so the method returns null.
            String jsonParams = gson.toJson(parameters);
            Log.i(TAG, jsonParams);

            RequestBody body = RequestBody.create(JSON,jsonParams);
            Request.Builder request = new Request.Builder()
                    .url(target(url))
                    .post(body)
                    .header("Authorization",credential);
            if(!sessionId.equals(""))
                request.header("session-id",sessionId);
            Request finalRequest = request.build();

            incomingJson = mClient.newCall(finalRequest).execute().body().string();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        Log.i(TAG,incomingJson);

        T response = null;
        try{
            response = mGson.fromJson(incomingJson, responseClass);
        } catch (Exception e) {
            Log.e(TAG,e);
            return null;
        }

        return response;
    }

    public <T> T post(String url, Class<T> responseClass){
        // stays empty if the request fails
        String incomingJson = "";
        Gson gson = new Gson();
        String sessionId = PoulisetoData.getInstance().getSessionID();

        Log.i(TAG, url);
        try {
            // Gson writes null as the text null, so the request body is the JSON literal null
            // rather than an empty body.
            String jsonParams = gson.toJson(null);
            Log.i(TAG, jsonParams);

            RequestBody body = RequestBody.create(JSON,jsonParams);
            Request.Builder request = new Request.Builder()
                    .url(target(url))
                    .post(body)
                    .header("Authorization",credential);
            if(!sessionId.equals(""))
                request.header("session-id",sessionId);
            Request finalRequest = request.build();

            incomingJson = mClient.newCall(finalRequest).execute().body().string();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        Log.i(TAG,incomingJson);

        T response = null;
        try{
            response = mGson.fromJson(incomingJson, responseClass);
        } catch (Exception e) {
            Log.e(TAG,e);
            return null;
        }

        return response;
    }

    public <T> T post(String url, File imgFile, Class<T> responseClass){
        // stays empty if the request fails
        String incomingJson = "";
        String sessionId = PoulisetoData.getInstance().getSessionID();

        Log.i(TAG, url);
        try {
            // One form field named image with file name image and type image/jpg; the file is read
            // only when the request is written, so a missing file fails inside execute and is
            // caught.
            RequestBody fileBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("image","image",
                            RequestBody.create(MediaType.parse("image/jpg"), imgFile))
                    .build();

            Log.i(TAG,"Sending image: "+imgFile.getName());

            Request.Builder request = new Request.Builder()
                    .url(target(url))
                    .post(fileBody)
                    .header("Authorization",credential);
            if(!sessionId.equals(""))
                request.header("session-id",sessionId);
            Request finalRequest = request.build();

            incomingJson = mClient.newCall(finalRequest).execute().body().string();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        Log.i(TAG,incomingJson);

        T response = null;
        try{
            response = mGson.fromJson(incomingJson, responseClass);
        } catch (Exception e) {
            Log.e(TAG,e);
            return null;
        }

        return response;
    }

    /**
     * Same flow as the JSON post but sent with PUT; null parameters produce the body null.
     */
    public <T> T put(String url, Object parameters, Class<T> responseClass){
        // stays empty if the request fails
        String incomingJson = "";
        Gson gson = new Gson();
        String sessionId = PoulisetoData.getInstance().getSessionID();

        Log.i(TAG, url);
        try {
            String jsonParams = gson.toJson(parameters);
            Log.i(TAG, jsonParams);

            RequestBody body = RequestBody.create(JSON,jsonParams);
            Request.Builder request = new Request.Builder()
                    .url(target(url))
                    .put(body)
                    .header("Authorization",credential);
            if(!sessionId.equals(""))
                request.header("session-id",sessionId);
            Request finalRequest = request.build();

            incomingJson = mClient.newCall(finalRequest).execute().body().string();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        Log.i(TAG,incomingJson);

        T response = null;
        try{
            response = mGson.fromJson(incomingJson, responseClass);
        } catch (Exception e) {
            Log.e(TAG,e);
            return null;
        }

        return response;
    }

    /**
     * Sends the serialised parameters as the body of a DELETE, which OkHttp accepts.
     */
    public <T> T delete(String url, Object parameters, Class<T> responseClass){
        // stays empty if the request fails
        String incomingJson = "";
        Gson gson = new Gson();
        String sessionId = PoulisetoData.getInstance().getSessionID();

        Log.i(TAG, url);
        try {
            String jsonParams = gson.toJson(parameters);
            Log.i(TAG, jsonParams);

            RequestBody body = RequestBody.create(JSON,jsonParams);
            Request.Builder request = new Request.Builder()
                    .url(target(url))
                    .delete(body)
                    .header("Authorization",credential);
            if(!sessionId.equals(""))
                request.header("session-id",sessionId);
            Request finalRequest = request.build();

            incomingJson = mClient.newCall(finalRequest).execute().body().string();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        Log.i(TAG,incomingJson);

        T response = null;
        try{
            response = mGson.fromJson(incomingJson, responseClass);
        } catch (Exception e) {
            Log.e(TAG,e);
            return null;
        }

        return response;
    }

    /**
     * Body-less DELETE; like the authenticated get it sends a Content-Encoding gzip header, but it
     * does not check for the not-logged reply.
     */
    public <T> T delete(String url, Class<T> responseClass){
        // stays empty if the request fails
        String incomingJson = "";

        Log.i(TAG, url);
        String sessionId = PoulisetoData.getInstance().getSessionID();
        try {
            Request.Builder request = new Request.Builder()
                    .url(target(url))
                    .delete()
                    .header("Authorization",credential)
                    .header("Content-Encoding", "gzip");
            if(!sessionId.equals(""))
                request.header("session-id",sessionId);
            Request finalRequest = request.build();

            incomingJson = mClient.newCall(finalRequest).execute().body().string();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        Log.i(TAG,incomingJson);

        T response = null;
        try{
            response = mGson.fromJson(incomingJson, responseClass);
        } catch (Exception e) {
            Log.e(TAG,e);
            return null;
        }

        return response;
    }
}
