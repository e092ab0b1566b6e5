/*
 * Address list reply in which Gson fills addresses from the JSON key "address", with the error
 * coming from the base type.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseAddresses extends NewApiBaseResponse {

    @SerializedName("address")
    public List<UserAddress> addresses;

}
