/*
 * Request body that carries a confirmation code under the "confirmation_code" key.
 */
package com.quavebex.pouliseto.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Post_Confirmation_Code {

    @SerializedName("confirmation_code")
    @Expose
    public String confirmation_code;
}
