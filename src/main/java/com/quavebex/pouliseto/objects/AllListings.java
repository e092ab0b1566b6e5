package com.quavebex.pouliseto.objects;

import java.util.List;

/**
 * Response object when getting listings.
 */

public class AllListings {
    /**
     * The field stays null when the JSON has no "listings" key.
     */
    public List<Listing> listings;
}
