/*
 * Describes one stored card by type, token, last digits and expiry month and year, with equality
 * over all five fields and a Gson JSON form for toString.
 */
package com.quavebex.pouliseto.rest.newapi.everypay;

import com.google.gson.Gson;

public class EveryPayCard {
    public String type;
    public String token;
    public String cc_digits;
    public String expiration_month;
    public String expiration_year;


    public String getCreditCardToken() {
        return this.token;
    }

    public String getType() {
        return this.type;
    }

    public String getCreditCardLastDigits() {
        return this.cc_digits;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity returns true at once; otherwise only another EveryPayCard is compared, field by
        // field, through the private overload.
        return this == obj || obj != null && obj instanceof EveryPayCard && this.equals((EveryPayCard) obj);
    }

    private boolean equals(EveryPayCard card) {
        return this.type.equals(card.type) &&
                this.token.equals(card.token) &&
                this.cc_digits.equals(card.cc_digits) &&
                this.expiration_month.equals(card.expiration_month) &&
                this.expiration_year.equals(card.expiration_year);
    }

    @Override
    public int hashCode() {
        // Seeds 21, then for each of the first four fields adds its hash (0 for null) and
        // multiplies by 7; the year hash is added last without multiplying. With every field null
        // the steps give 147, 1029, 7203, 50421, then 50421 again; int overflow simply wraps.
        int hash = 21;
        hash = 7 * (hash + (this.type == null ? 0 : this.type.hashCode()));
        hash = 7 * (hash + (this.token == null ? 0 : this.token.hashCode()));
        hash = 7 * (hash + (this.cc_digits == null ? 0 : this.cc_digits.hashCode()));
        hash = 7 * (hash + (this.expiration_month == null ? 0 : this.expiration_month.hashCode()));
        hash = hash + (this.expiration_year == null ? 0 : this.expiration_year.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
