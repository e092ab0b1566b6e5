package com.quavebex.pouliseto.rest.newapi;

import java.io.Serializable;

/**
 * A seller's coarse place under "profile_address"; UserAddress adds the rest of an address to it.
 * Coordinates are kept as decimal strings; a missing one reads as 0.
 */
public class ProfileAddress implements Serializable {

    protected String area;
    protected String latitude;
    protected String longitude;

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
