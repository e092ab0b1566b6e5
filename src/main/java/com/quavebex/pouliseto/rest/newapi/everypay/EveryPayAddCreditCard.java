/*
 * Holds a card-adding request: number, CVV, expiry, holder name and session id go in through
 * setters, while sandbox stays false unless the field is assigned directly.
 */
package com.quavebex.pouliseto.rest.newapi.everypay;

public class EveryPayAddCreditCard {

    public String cc_cvv;
    public String cc_number;
    /**
     * Stays "/" until setExpirationDate replaces it.
     */
    public String cc_exp = "/";
    public String session_id;
    public String holder_name;
    public boolean sandbox = false;

    public void setHolderName(String holderName) {
        this.holder_name = holderName;
    }

    public void setCreditCardNumber(String ccNumber) {
        this.cc_number = ccNumber;
    }

    public void setCVV(String cvv) {
        this.cc_cvv = cvv;
    }

    public void setExpirationDate(String expDate) {
        this.cc_exp = expDate;
    }

    public void setSessionId(String sessionId) {
        this.session_id = sessionId;
    }


}
