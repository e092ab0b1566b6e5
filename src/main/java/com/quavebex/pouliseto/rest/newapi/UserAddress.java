/*
 * Builds address request bodies and receives addresses from the server. The ten-argument
 * constructor fills every field, including the inherited area and coordinates. The two-argument
 * one copies an existing address under a new session id and flags it for removal. Coordinates stay
 * strings and are parsed only by ProfileAddress's getters.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.google.gson.annotations.SerializedName;

/**
 * A delivery or seller address, and also the add/edit/delete request body of add_address.
 */
public class UserAddress extends ProfileAddress {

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

    /**
     * Serialized as address_remove; it stays 0 in add or edit bodies and is 1 only after the
     * removal constructor.
     */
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
        // Reads the other address's private fields directly, which Java allows within the same
        // class; only the session id is taken from the argument instead.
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

    /**
     * Stored as given; a string that is not a decimal number makes getLatitudeValue throw
     * NumberFormatException when it is read, not here.
     */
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
