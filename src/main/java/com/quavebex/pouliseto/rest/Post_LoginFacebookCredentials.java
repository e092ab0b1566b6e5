/*
 * Facebook login request body, sent under the same "login_credentials" key as a normal login.
 */
package com.quavebex.pouliseto.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavebex.pouliseto.objects.FacebookUser;

public class Post_LoginFacebookCredentials {

    @SerializedName("login_credentials")
    @Expose
    public LoginFacebookCredentials login_credentials;

    /**
     * Every field is taken from the given user when the object is built.
     */
    public Post_LoginFacebookCredentials(FacebookUser facebookUser){
        this.login_credentials = new LoginFacebookCredentials(facebookUser);
    }
}
