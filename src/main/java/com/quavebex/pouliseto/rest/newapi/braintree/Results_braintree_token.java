/*
 * Reply carrying a Braintree client token, or an error text.
 */
package com.quavebex.pouliseto.rest.newapi.braintree;

public class Results_braintree_token {

    public String error;
    public String braintree_token;

}
