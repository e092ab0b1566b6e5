/*
 * Orders listings by lastUpdatedDate with the newest first.
 */
package com.quavebex.pouliseto.utilities;

import com.quavebex.pouliseto.objects.Listing;

import java.util.Comparator;

@SuppressWarnings("unused")
public class ListingsDateDescendingComparator implements Comparator<Listing> {

    @Override
    public int compare(Listing e1, Listing e2) {
        // A date that could not be read (null) sorts after every known one.
        if (e1.lastUpdatedDate == null || e2.lastUpdatedDate == null) {
            // Subtracting the null flags orders them: e1 null and e2 set gives 1 - 0 = 1, so e1
            // goes after; both null gives 0.
            return (e1.lastUpdatedDate == null ? 1 : 0) - (e2.lastUpdatedDate == null ? 1 : 0);
        }
        // An earlier e1 returns 1 and goes after, which puts recent dates first.
        if (e1.lastUpdatedDate.before(e2.lastUpdatedDate)) {
            return 1;
        }
        else if (e1.lastUpdatedDate.equals(e2.lastUpdatedDate)) {
            return 0;
        }
        else {
            return -1;
        }
    }
}
