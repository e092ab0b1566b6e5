/*
 * Request body to delete the payment method named by token within a session. sandbox defaults to
 * false.
 */
package com.quavebex.pouliseto.rest.newapi.braintree;

public class SendPaymentDeleteAction {
    public String token;
    public String session_id;
    public boolean sandbox = false;

    public SendPaymentDeleteAction(String token, String session_id){
        this.token = token;
        this.session_id = session_id;
    }

}
