/*
 * Checkout reply in which a missing or empty success string counts as an error. getErrorMessage
 * needs error to be present.
 */
package com.quavebex.pouliseto.rest.newapi;

public class ResultCheckout {

    public String success;
    public Error error;

    public class Error{

        public String visible;

    }

    public String getErrorMessage(){
        return error.visible;
    }

    public boolean containsError(){
        return success==null || success.equals("");
    }

}
