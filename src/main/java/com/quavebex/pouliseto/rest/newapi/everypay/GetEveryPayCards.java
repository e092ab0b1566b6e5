/*
 * Carries only the user token given to the constructor, in the field user_token.
 */
package com.quavebex.pouliseto.rest.newapi.everypay;

public class GetEveryPayCards {
    public String user_token;

    public GetEveryPayCards(String userToken) {
        this.user_token = userToken;
    }
}
