package com.quavebex.pouliseto.interfaces;

/**
 * Receives the id of a listing whose view is to be counted.
 */
public interface SubCategoryListingCount {

    public void sendReport(String listingId);
}
