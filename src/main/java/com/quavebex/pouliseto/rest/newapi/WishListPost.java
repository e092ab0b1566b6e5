/*
 * Request body whose two public fields Gson writes as they are, filled from the session and
 * listing ids.
 */
package com.quavebex.pouliseto.rest.newapi;

/**
 * Body of wishlist_addresses: {"session_id", "product_id"}.
 */
public class WishListPost {

    public String session_id;
    public String product_id;

    public WishListPost(String sessionId, String listingId) {
        this.session_id = sessionId;
        this.product_id = listingId;
    }
}
