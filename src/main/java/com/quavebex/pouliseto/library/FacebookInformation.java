package com.quavebex.pouliseto.library;

import com.google.gson.annotations.SerializedName;

/**
 * The Graph /me fields asked for (email, id, first_name, last_name), read and cached with Gson.
 */
public class FacebookInformation {
    public String email;
    @SerializedName("id")
    public String userId;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
}
