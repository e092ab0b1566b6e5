/*
 * Holds the address components and coordinates of one place and builds display strings from them.
 * Each derived value goes through getAddressComponent, which picks the first component whose types
 * contain the requested type. getAddressComponentLongName turns an absent component into an empty
 * string. getFormattedAddress, getPostalCode and getArea build their text from those names, while
 * latitude and longitude come straight from the nested Geometry.Location.
 */
package com.quavebex.pouliseto.utilities.places.details;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Details {
    private static final String TAG = "Details";

    private List<AddressComponent> address_components;

    private String formatted_address;

    /**
     * Builds "route street_number": route "Main Street" with number "12" gives "Main Street 12".
     * If either component is absent, formatted_address is returned unchanged.
     */
    public String getFormattedAddress() {
        String route = this.getAddressComponentLongName("route");
        if (route.equals("")) return this.formatted_address;
        String street_number = this.getAddressComponentLongName("street_number");
        if (street_number.equals("")) return this.formatted_address;
        return route + " " + street_number;
    }

    /**
     * Reads geometry.location directly, so both must be set before this or getLng is called.
     */
    public String getLat() {
        return this.geometry.location.lat;
    }

    public String getLng() {
        return this.geometry.location.lng;
    }

    /**
     * Gives "" rather than null for an absent type, so callers can compare, replace or join the
     * result without a null check.
     */
    private String getAddressComponentLongName(String atype) {
        AddressComponent ac = this.getAddressComponent(atype);
        if (ac == null) return "";
        return ac.long_name;
    }

    /**
     * Linear scan in list order that returns the first match, so a component with several types
     * answers for each of them.
     */
    private AddressComponent getAddressComponent(String atype) {
        for (AddressComponent ac : this.address_components) {
            if (ac.containsType(atype)) {
                return ac;
            }
        }
        return null;
    }

    public String getPostalCode() {
        // Strips spaces, so "104 31" becomes "10431"; gives "" when there is no postal_code
        // component.
        return this.getAddressComponentLongName("postal_code").replace(" ", "");
    }

    /**
     * Returns one long name per requested type, in the same order, with "" where a type is absent.
     */
    private List<String> getAddressComponentLongName(List<String> atypes) {
        List<String> returnList = new ArrayList<>(atypes.size());
        for (String atype : atypes) {
            returnList.add(this.getAddressComponentLongName(atype));
        }
        return returnList;
    }

    private boolean containsString(List<String> list, String str, boolean casesensitive) {
        if (casesensitive) {
            return list.contains(str);
        } else {
            // Upper-cases both sides with the Greek locale, so names that differ only in letter
            // case compare as equal.
            Locale locale = new Locale("el");
            str = str.toUpperCase(locale);
            for (String listStr : list){
                if (listStr.toUpperCase(locale).equals(str)){
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Keeps at most two distinct names, from locality towards administrative_area_level_1. For
     * example, locality "Athens", level_3 "ATHENS" and level_1 "Attica" give "Athens, Attica",
     * because the repeat differs only in case.
     */
    public String getArea() {
        List<String> atypes = new ArrayList<>(6);
        atypes.add("locality");
        atypes.add("administrative_area_level_5");
        atypes.add("administrative_area_level_4");
        atypes.add("administrative_area_level_3");
        atypes.add("administrative_area_level_2");
        atypes.add("administrative_area_level_1");

        List<String> finalArray = new ArrayList<>(2);
        for (String atype : atypes) {
            AddressComponent currentAddressComponent = this.getAddressComponent(atype);
            //If the town can not be found ...
            if (currentAddressComponent == null) {
                //...continue to the next possible type
                continue;
            }
            if (!containsString(finalArray, currentAddressComponent.getLongName(), false)) {
                finalArray.add(currentAddressComponent.getLongName());
                if (finalArray.size() == 2) {
                    break;
                }
            }
        }

        try {
            return TextUtils.join(", ", finalArray);
        } catch (Exception e) {
            return "";
        }
    }

    public class AddressComponent {

        public String long_name;
        public String short_name;
        public List<String> types;


        public String getLongName() {
            return long_name;
        }

        public void setLongName(String long_name) {
            this.long_name = long_name;
        }

        public String getShortName() {
            return short_name;
        }

        public void setShortName(String short_name) {
            this.short_name = short_name;
        }

        public List<String> getTypes() {
            return types;
        }

        public void setTypes(List<String> types) {
            this.types = types;
        }


        /**
         * Needs types to be non-null; the match is exact and case-sensitive.
         */
        public boolean containsType(String type) {
            return this.types.contains(type);
        }
    }

    private Geometry geometry;


    public class Geometry {

        public Location location;

        public class Location {

            public String lat;
            public String lng;
        }
    }

}
