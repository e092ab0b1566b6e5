/*
 * Reply to deleting a payment method, with error and success texts.
 */
package com.quavebex.pouliseto.rest.newapi.braintree;

public class Results_braintree_delete_payment_method {

    public String error;
    public String success;

}
