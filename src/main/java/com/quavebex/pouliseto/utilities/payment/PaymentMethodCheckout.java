/*
 * Describes one payment option offered at checkout: its PaymentTypes key, two display resource
 * ids, and whether the option is paid online.
 */
package com.quavebex.pouliseto.utilities.payment;

import com.quavebex.pouliseto.custom.PoulisetoCodes;

public class PaymentMethodCheckout {
    public PoulisetoCodes.PaymentTypes key;
    public int resId;
    public int resIdCaps;
    public boolean onlinePayment;

    public PaymentMethodCheckout(PoulisetoCodes.PaymentTypes key, int resId, int resIdCaps, boolean onlinePayment) {
        this.key = key;
        this.resId = resId;
        this.resIdCaps = resIdCaps;
        this.onlinePayment = onlinePayment;
    }
}
