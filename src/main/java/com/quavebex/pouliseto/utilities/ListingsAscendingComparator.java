/*
 * Orders listings by getFloatPrice, cheapest first; equal prices compare as 0.
 */
package com.quavebex.pouliseto.utilities;

import com.quavebex.pouliseto.objects.Listing;

import java.util.Comparator;

@SuppressWarnings("unused")
public class ListingsAscendingComparator implements Comparator<Listing> {

    @Override
    public int compare(Listing e1, Listing e2) {
        if (e1.getFloatPrice() > e2.getFloatPrice()) {
            return 1;
        }
        else if (e1.getFloatPrice() == e2.getFloatPrice()) {
            return 0;
        }
        else {
            // Reached for a lower e1 price, and also when either price is NaN, since both tests
            // then fail.
            return -1;
        }
    }
}
