package com.quavebex.pouliseto.interfaces;

/**
 * Receives the id of the subcategory whose listing count is to be reported.
 */
public interface SubCategoryListingCount {

    public void sendReport(String subCategoryId);
}
