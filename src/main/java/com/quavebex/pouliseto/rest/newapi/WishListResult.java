/*
 * Wish-list reply that counts as successful only when success is exactly "success".
 */
package com.quavebex.pouliseto.rest.newapi;

public class WishListResult extends NewApiBaseResponse {

    public String success;

    public boolean isSuccess(){
        return "success".equals(success);
    }

}
