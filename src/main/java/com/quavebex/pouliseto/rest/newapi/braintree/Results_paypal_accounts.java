/*
 * Reply listing the user's PayPal accounts, or an error text.
 */
package com.quavebex.pouliseto.rest.newapi.braintree;

import java.util.List;

public class Results_paypal_accounts {

    public String error;
    public List<PayPalAccount> paypalAccounts;

}
