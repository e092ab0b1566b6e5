/*
 * A reply counts as failed when success is null or empty; its message is then read from the nested
 * error's visible text.
 */
package com.quavebex.pouliseto.rest.newapi.everypay;

public class Results_everypay_add_card {

    public String success;
    public Error error;

    public String getErrorMessage() {
        return this.error.visible;
    }

    public boolean containsError() {
        return this.success == null || this.success.equals("");
    }

    public class Error {
        public String visible;
    }
}
