/*
 * Describes one payment choice: a plain named entry with an icon, a stored card, or a PayPal
 * account. The card constructor derives the display name, the card type and the icon from the
 * card, and uses a general card icon for types that are not accepted. getPaymentToken picks the
 * token to send, and equals and hashCode compare entries by type, name and card.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoCodes;
import com.quavebex.pouliseto.rest.newapi.braintree.PayPalAccount;
import com.quavebex.pouliseto.rest.newapi.everypay.EveryPayCard;
import com.quavebex.pouliseto.utilities.Utilities;
import com.quavebex.pouliseto.utilities.payment.EveryPayProvider;

public class PaymentMethod {

    public String name;
    public Integer icon;
    public PoulisetoCodes.CardTypes type;
    public PayPalAccount paypalAccount;
    public EveryPayCard creditCard;

    /**
     * Entry with no card or account. Its type stays null, so it equals only entries with the same
     * name and a null type.
     */
    public PaymentMethod(String name, Integer icon){
        this.name = name;
        this.icon = icon;
        this.type = null;
    }

    public PaymentMethod(EveryPayCard creditCard) {
        this.name = Utilities.getCreditCardDigits(creditCard.getCreditCardLastDigits());
        this.type = EveryPayProvider.getCardType(creditCard.getType());
        if(Utilities.isAcceptedCardType(type)){
            this.icon = Utilities.getResourceId(type);
        }else{
            this.icon = R.drawable.ic_credit_card_general;
        }
        this.creditCard = creditCard;
    }

    /**
     * A PayPal account takes precedence when both are set; with neither set, the result is an
     * empty string.
     */
    public String getPaymentToken(){
        if(paypalAccount != null){
            return paypalAccount.token;
        }else if(creditCard != null){
            return creditCard.getCreditCardToken();
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && o instanceof PaymentMethod && equals((PaymentMethod) o);
    }

    private boolean equals(PaymentMethod o){
        return (this.creditCard != null) ?
                (this.type == o.type && this.name.equals(o.name) && this.creditCard.equals(o.creditCard))
                : (this.type == o.type && this.name.equals(o.name));

    }

    @Override
    public int hashCode() {
        int result = 21;
        result = (result + ((this.type == null) ? 0 : this.type.hashCode())) * 7;
        result = result + ((this.name == null) ? 0 : this.name.hashCode());
        // The card's hash is folded in only when a card is present, which matches equals comparing
        // cards only in that case.
        result = (this.creditCard != null) ? result * 7 + this.creditCard.hashCode() : result;
        return result;
    }

}
