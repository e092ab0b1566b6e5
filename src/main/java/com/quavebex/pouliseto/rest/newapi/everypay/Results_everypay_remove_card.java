/*
 * A reply counts as failed when success is null or empty; getErrorMessage returns the error field
 * as a plain string.
 */
package com.quavebex.pouliseto.rest.newapi.everypay;

public class Results_everypay_remove_card {

    public String success;
    public String error;

    public String getErrorMessage() {
        return this.error;
    }

    public boolean containsError() {
        return this.success == null || this.success.equals("");
    }

    public class Error {
        public String visible;
    }
}
