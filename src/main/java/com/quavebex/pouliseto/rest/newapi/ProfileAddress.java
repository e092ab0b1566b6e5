package com.quavebex.pouliseto.rest.newapi;

/**
 * A seller's coarse place under "profile_address"; same keys as UserAddress.
 */
public class ProfileAddress {

    private String area;
    private String latitude;
    private String longitude;

    public String getArea() {
        return area;
    }

    public double getLatitudeValue() {
        return latitude == null ? 0 : Double.parseDouble(latitude);
    }

    public double getLongitudeValue() {
        return longitude == null ? 0 : Double.parseDouble(longitude);
    }
}
