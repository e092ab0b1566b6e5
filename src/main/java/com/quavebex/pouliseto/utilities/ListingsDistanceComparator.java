package com.quavebex.pouliseto.utilities;

import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.objects.Listing;

import java.util.Comparator;

@SuppressWarnings("unused")
public class ListingsDistanceComparator implements Comparator<Listing> {

    private static final String TAG = "ListingsDistanceComparator";

    @Override
    public int compare(Listing e1, Listing e2) {
        try {
            // An unknown distance (-1) sorts after every known one, whichever side it is on. When
            // both distances are known, the smaller one sorts first.
            boolean secondKnown = e2.distance != -1;
            if (secondKnown && (e1.distance == -1 || e1.distance > e2.distance)) {
                return 1;
            }
            else if (e1.distance == e2.distance) {
                return 0;
            }
            else {
                return -1;
            }
        } catch(Exception e) {
            Log.e(TAG, e);
        }
        // Reached only when reading a distance throws. The pair then counts as equal.
        return 0;
    }
}
