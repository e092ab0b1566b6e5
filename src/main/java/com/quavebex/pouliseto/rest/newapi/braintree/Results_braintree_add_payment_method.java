/*
 * Reply to adding a payment method, carrying only an error text.
 */
package com.quavebex.pouliseto.rest.newapi.braintree;

public class Results_braintree_add_payment_method {

    public String error;

}
