/*
 * Profile reply bundling the user's profile address, their listings and their feedback, plus the
 * inherited error text.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.quavebex.pouliseto.objects.Listing;

import java.util.List;

public class ResponseUserProfile extends NewApiBaseResponse {

    public ProfileAddress profile_address;
    public List<Listing> listings;
    public ResultsFeedback feedback;

}
