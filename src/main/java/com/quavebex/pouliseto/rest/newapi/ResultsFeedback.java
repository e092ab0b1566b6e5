/*
 * Feedback reply with the rating and review count as strings plus the review list. The getters
 * parse the strings and fall back to 0 on null or bad text.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.quavebex.pouliseto.objects.Review;

import java.util.List;

public class ResultsFeedback {

    public String total_rating;
    public String reviews;

    public List<Review> feedback;

    public float getTotalRating(){
        try{
            return Float.valueOf(total_rating);
        }catch (Exception e){
            return 0;
        }
    }

    public int getReviewsCount(){
        try{
            // Only whole numbers parse here, so "4.5" yields 0.
            return Integer.valueOf(reviews);
        }catch (Exception e){
            return 0;
        }
    }

}
