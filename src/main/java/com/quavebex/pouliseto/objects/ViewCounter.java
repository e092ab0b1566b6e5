/*
 * Serializable view-count record for one listing, keyed by listing_id, that can be merged with
 * another record for the same listing.
 */
package com.quavebex.pouliseto.objects;

import java.io.Serializable;

public class ViewCounter implements Serializable {
    public int listing_counter;
    public String listing_id;

    /**
     * Ignores the receiver's own fields and returns a new record whose count starts at 1.
     */
    public ViewCounter viewCounterWithListingID(String listingID) {
        ViewCounter counter = new ViewCounter();
        counter.listing_id = listingID;
        counter.listing_counter = 1;

        return counter;
    }

    /**
     * Compares only listing ids, not counts; listing_id must be non-null here.
     */
    public boolean isEqualToViewCounter(ViewCounter viewCounter) {
        return listing_id.equals(viewCounter.listing_id);
    }

    public ViewCounter mergeCounterWith(ViewCounter viewCounter) {
        // Changes this record in place and returns it, so calls can be chained; merging counts 3
        // and 2 leaves 5.
        listing_counter += viewCounter.listing_counter;
        return this;
    }

}
