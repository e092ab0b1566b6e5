/*
 * Request body that wraps a listing, converted to Post_listing along with its shipping flag.
 */
package com.quavebex.pouliseto.rest;

import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.objects.Post_listing;

public class Post_New_Listing {

    public Post_listing listing;

    public Post_New_Listing(Listing listing, boolean needsShipping) {
        this.listing = new Post_listing(listing, needsShipping);
    }
}
