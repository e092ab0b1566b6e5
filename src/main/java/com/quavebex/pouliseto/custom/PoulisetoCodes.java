package com.quavebex.pouliseto.custom;

/**
 * Payment and card codes shared by checkout and the saved cards.
 */
public class PoulisetoCodes {

    public enum PaymentTypes {
        CREDIT_CARD_KEY,
        CASH
    }

    public enum CardTypes {
        VISA,
        MASTERCARD,
        MAESTRO,
        AMERICAN_EXPRESS,
        DINERS_CLUB,
        DISCOVER,
        JCB,
        UNIONPAY
    }
}
