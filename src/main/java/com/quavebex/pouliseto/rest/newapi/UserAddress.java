package com.quavebex.pouliseto.rest.newapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A delivery or seller address, and also the add/edit/delete request body of add_address.
 * Coordinates are kept as decimal strings; a missing one reads as 0.
 */
public class UserAddress implements Serializable {

    @SerializedName("session_id")
    private String sessionId;

    private String id;

    private String name;

    @SerializedName("full_address")
    private String fullAddress;

    @SerializedName("postal_code")
    private String postalCode;

    private String city;

    private String comments;

    private String latitude;

    private String longitude;

    private String area;

    @SerializedName("address_remove")
    private int addressRemove;

    public UserAddress(String sessionId, String id, String name, String fullAddress, String postalCode,
                       String city, String comments, String latitude, String longitude, String area) {
        this.sessionId = sessionId;
        this.id = id;
        this.name = name;
        this.fullAddress = fullAddress;
        this.postalCode = postalCode;
        this.city = city;
        this.comments = comments;
        this.latitude = latitude;
        this.longitude = longitude;
        this.area = area;
    }

    /**
     * A request that removes the given address.
     */
    public UserAddress(String sessionId, UserAddress address) {
        this(sessionId, address.id, address.name, address.fullAddress, address.postalCode, address.city,
                address.comments, address.latitude, address.longitude, address.area);
        addressRemove = 1;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getComments() {
        return comments;
    }

    public String getArea() {
        return area;
    }

    public double getLatitudeValue() {
        return latitude == null ? 0 : Double.parseDouble(latitude);
    }

    public double getLongitudeValue() {
        return longitude == null ? 0 : Double.parseDouble(longitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getAddress_remove() {
        return addressRemove;
    }
}
