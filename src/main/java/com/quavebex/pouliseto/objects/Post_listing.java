/*
 * Builds the request body for posting a listing from a Listing. The address is flattened into an
 * id, coordinates and an area, and each specification is reduced to its id/value upload form.
 */
package com.quavebex.pouliseto.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Post_listing {
    /**
     * keepName true sends the specs with their names, false without.
     */
    public Post_listing(Listing from_listing, boolean keepName){
        // The source must have a user address and both spec lists set, or this constructor throws
        // NullPointerException. imageIds is shared with the source listing, not copied.
        this.categoryId = from_listing.getCategoryId();
        this.name = from_listing.getName();
        this.listingDescription = from_listing.getListingDescription();
        this.price = from_listing.getPrice();
        this.lastUpdated = from_listing.getLastUpdated();
        this.address_id = from_listing.getUserAddress().getId();
        this.latitude = from_listing.getUserAddress().getLatitudeValue();
        this.longitude = from_listing.getUserAddress().getLongitudeValue();
        this.coarse_address = from_listing.getUserAddress().getArea();
        this.technicalSpecifications = new ArrayList<PostSpecificationWithListValue>();
        this.technicalSpecificationsRanged = new ArrayList<PostSpecificationWithListValue>();
        this.imageIds = from_listing.getImageIds();
        for (SpecificationWithListValue spec : from_listing.getTechnicalSpecifications()) {
            technicalSpecifications.add(new PostSpecificationWithListValue(spec, keepName));
        }
        // Ranged specs are converted in the same way, so only their id and selected_value are sent
        // and their from/to fields are dropped.
        for (SpecificationWithListValue spec : from_listing.getTechnicalSpecificationsRanged()) {
            technicalSpecificationsRanged.add(new PostSpecificationWithListValue(spec, keepName));
        }
        this.localPickup = from_listing.getLocalPickup();
    }
    @Expose
    @SerializedName("technical_capabilities")
    public List<PostSpecificationWithListValue> technicalSpecifications;
    @Expose
    @SerializedName("technical_capabilities_ranged")
    public List<PostSpecificationWithListValue> technicalSpecificationsRanged;
    @Expose
    @SerializedName("image_ids")
    public List<String> imageIds;
    @Expose
    @SerializedName("local_pickup")
    public boolean localPickup;
    public String address_id;
    @Expose
    @SerializedName("category_id")
    public String categoryId;
    @Expose
    public String name;
    @Expose
    @SerializedName("description")
    public String listingDescription;
    @Expose
    public String price;
    @Expose
    public double latitude;
    @Expose
    public double longitude;
    @Expose
    public String coarse_address;
    @Expose
    @SerializedName("last_updated")
    public String lastUpdated;

}
