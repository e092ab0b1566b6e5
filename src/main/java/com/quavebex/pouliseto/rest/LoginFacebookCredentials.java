/*
 * Request body for a Facebook login, built from a FacebookUser's email, id and session token.
 */
package com.quavebex.pouliseto.rest;

import com.quavebex.pouliseto.objects.FacebookUser;

public class LoginFacebookCredentials {

    public String email;
    public String uid;
    public String access_token;

    public LoginFacebookCredentials(FacebookUser facebookUser){
        // A missing email is sent as an empty string; sessionAccessToken must be non-null, or the
        // token read below throws.
        this.email = facebookUser.email != null ? facebookUser.email : "";
        this.uid = facebookUser.uuid;
        this.access_token = facebookUser.sessionAccessToken.getToken();
    }
}
