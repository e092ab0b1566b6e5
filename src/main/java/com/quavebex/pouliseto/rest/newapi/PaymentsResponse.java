/*
 * Read-only record that Gson fills from one purchase element; only getters are exposed, each
 * returning what the reply held.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.google.gson.annotations.SerializedName;

/**
 * One purchase of the user, an element of "my_payments", with the state of its review.
 */
public class PaymentsResponse {

    private String title;

    private String image;

    private String description;

    @SerializedName("seller_id")
    private String sellerId;

    /**
     * Read through hasFeedback; a missing has_feedback key leaves false, and a missing rating
     * below leaves 0.
     */
    @SerializedName("has_feedback")
    private boolean feedback;

    private float rating;

    public boolean hasFeedback() {
        return feedback;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public float getRatingValue() {
        return rating;
    }

    public String getSellerId() {
        return sellerId;
    }
}
