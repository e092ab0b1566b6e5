/*
 * Reads one review from JSON, mapping the keys title, name and text onto productName, buyer and
 * comment.
 */
package com.quavebex.pouliseto.objects;

import com.google.gson.annotations.SerializedName;

public class Review {

	@SerializedName("title")
	public String productName;
    public String date;
	@SerializedName("name")
	public String buyer;
	@SerializedName("text")
	public String comment;
    public String rating;


	public String getProductName() {
		return productName;
	}

    public String getDate() {
        return date;
    }

	public String getBuyer() {
		return buyer;
	}

	public String getComment() {
		// Removes surrounding whitespace; a null comment throws NullPointerException.
		return comment.trim();
	}

    public String getRating() {
        return rating;
    }
}
