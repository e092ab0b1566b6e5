/*
 * Reply to saving an address, carrying the new address id.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.google.gson.annotations.SerializedName;

public class ResultPostAddress extends NewApiBaseResponse {

    @SerializedName("address_id")
    public Integer addressId;

}
