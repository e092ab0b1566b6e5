/*
 * Request body that sends a payment method nonce for a session. sandbox defaults to false.
 */
package com.quavebex.pouliseto.rest.newapi.braintree;

public class SendPaymentToken {
    public String session_id;
    public String payment_method_nonce;
    public boolean sandbox = false;

    /**
     * Leaves payment_method_nonce null, so Gson omits it by default.
     */
    public SendPaymentToken(String session_id){
        this.session_id = session_id;
    }

    /**
     * The token argument is sent as payment_method_nonce.
     */
    public SendPaymentToken(String session_id, String token){
        this.session_id = session_id;
        this.payment_method_nonce = token;
    }
}
