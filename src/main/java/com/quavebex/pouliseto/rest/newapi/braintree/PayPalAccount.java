/*
 * PayPal account entry with a token, an email and an image link. Accounts compare equal by email
 * alone, and the hash likewise uses only the email, so the two agree.
 */
package com.quavebex.pouliseto.rest.newapi.braintree;

public class PayPalAccount {

    public String token;
    public String email;
    public String imageUrl;

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && o instanceof PayPalAccount && equals((PayPalAccount) o);
    }

    /**
     * Needs a non-null email on this side.
     */
    public boolean equals(PayPalAccount o){
        return (this.email.equals(o.email));
    }

    @Override
    public int hashCode() {
        int result = 21;
        result = result + ((this.email == null) ? 0 : this.email.hashCode());
        return result;
    }

}
