/*
 * Base reply type whose error text marks the call as failed when it is non-null and non-empty.
 */
package com.quavebex.pouliseto.rest.newapi;

public class NewApiBaseResponse {

    private String error;

    public boolean containsError(){
        return error!=null && !error.equals("");
    }

    public String getError(){
        return error;
    }

}
