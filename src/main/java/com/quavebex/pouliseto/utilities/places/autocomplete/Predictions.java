/*
 * Wraps the suggestion list, with one Places object per prediction.
 */
package com.quavebex.pouliseto.utilities.places.autocomplete;

import java.util.List;

public class Predictions {

    public List<Places> predictions;
}
