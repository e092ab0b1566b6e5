/*
 * Builds the checkout body from a session, the delivery address, the listing and the chosen
 * payment method. The public field names become the JSON keys.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.newapi.everypay.EveryPayCard;

public class PostCheckoutValue {

    public boolean sandbox = false;
    public String session_id, address_id, product_id, payment_type, payment_token;
    public String delivery_type;

    private static final String CASH = "cash";
    private static final String EVERYPAY = "everypay";

    public PostCheckoutValue(String session_id, UserAddress address, Listing listing, PaymentMethod paymentMethod) {
        this.session_id = session_id;
        this.address_id = address.getId();
        this.product_id = listing.getId();
        // With neither a card nor a PayPal account, the payment is cash and the token also reads
        // "cash". Otherwise the type is everypay and the token comes from getPaymentToken, so a
        // PayPal account is sent as everypay too.
        if (paymentMethod.creditCard == null && paymentMethod.paypalAccount == null) {
            payment_type = CASH;
            payment_token = CASH;
        } else {
            EveryPayCard creditCard = paymentMethod.creditCard;
            payment_type = EVERYPAY;
            payment_token = paymentMethod.getPaymentToken();
        }
        // Listings with local pickup send "local", and all others send "normal".
        delivery_type = listing.isLocalPickup() ? "local" : "normal";
    }
}
