/*
 * Login request body that nests a LoginCredentials object under the "login_credentials" key.
 */
package com.quavebex.pouliseto.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Post_LoginCredentials {

    @SerializedName("login_credentials")
    @Expose
    public LoginCredentials login_credentials;

    /**
     * Created up front so callers can set the credential fields directly.
     */
    public Post_LoginCredentials() {
        login_credentials = new LoginCredentials();
    }
}
