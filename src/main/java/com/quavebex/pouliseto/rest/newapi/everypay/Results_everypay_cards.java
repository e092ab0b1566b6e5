/*
 * Reply pairing an error string with a list of cards in public fields.
 */
package com.quavebex.pouliseto.rest.newapi.everypay;

import java.util.List;

public class Results_everypay_cards {

    public String error;
    public List<EveryPayCard> creditCards;
}
