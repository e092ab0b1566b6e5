/*
 * Gson fills this from the JSON's top-level cardTypes array.
 */
package com.quavebex.pouliseto.utilities.card;

import java.util.List;

public class CardTypes {
    List<CardType> cardTypes;
}
