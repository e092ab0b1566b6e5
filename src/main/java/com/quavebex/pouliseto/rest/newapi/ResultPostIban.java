/*
 * Reply to saving a bank account, carrying its new id.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.google.gson.annotations.SerializedName;

public class ResultPostIban extends NewApiBaseResponse {

    @SerializedName("iban_id")
    public Integer ibanId;

}
