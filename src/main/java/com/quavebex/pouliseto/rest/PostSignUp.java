/*
 * Sign-up request body that holds a User under the "user_signup_data" key, built empty, from
 * separate fields, or from an existing User.
 */
package com.quavebex.pouliseto.rest;

import com.google.gson.annotations.SerializedName;
import com.quavebex.pouliseto.objects.User;

public class PostSignUp  {
    @SerializedName("user_signup_data")
    public User user;

    /**
     * Leaves a blank user for callers to fill in field by field.
     */
    public PostSignUp() {
        user = new User();
    }

    public PostSignUp(String firstName,
                      String lastName,
                      String email,
                      String phone,
                      String pass,
                      boolean subscribeToNewsletter) {
        user = new User();
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setEmail(email);
        user.setMobilePhone(phone);
        user.setPassword(pass);
        user.setSubscribeToNewsletter(subscribeToNewsletter);
    }

    /**
     * Keeps a reference to the caller's User rather than a copy; a null user is allowed and stays
     * null.
     */
    public PostSignUp(User userData) {
        user = userData;

        // An empty password is cleared on the shared User itself, so it is sent as absent rather
        // than blank.
        if (userData != null && userData.getPassword() != null && userData.getPassword().length() == 0) {
            userData.setPassword(null);
        }
    }
}
