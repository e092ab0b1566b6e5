/*
 * Turns a listing's or a notification's specification lists into flat name/value pairs, one Tags
 * object per selected value. The public builders concatenate two spec lists and pass them to a
 * shared private loop, which chooses between the plain constructor and the ranged one. Ranged
 * handling is turned on only for notifications; listing specs always give one tag per item.
 */
package com.quavebex.pouliseto.objects;

import java.util.ArrayList;
import java.util.List;

public class Tags {

    private String value;
    private String name;

    /**
     * Builds one end of a ranged spec: isFrom true takes the "from" name and selected value, false
     * takes the "to" pair.
     */
    private Tags(SpecificationWithListValue spec, boolean isFrom) {
        if (isFrom) {
            name = spec.getNameFrom();
            value = spec.getSelectedValueFrom();
        } else {
            name = spec.getNameTo();
            value = spec.getSelectedValueTo();
        }
    }

    private Tags(SpecificationWithListValue spec) {
        name = spec.getName();
        value = spec.getSelectedValue();
    }

    public static List<Tags> createTagsDetails(Listing listing) {
        List<Tags> result = new ArrayList<>();
        // Plain specs come first and ranged specs second, each kept in list order; with
        // checkIfRanged false, a ranged spec still yields a single plain tag.
        result.addAll(createTagsDetails(listing.getTechnicalSpecifications(),
                        false));
        result.addAll(createTagsDetails(listing.getTechnicalSpecificationsRanged(),
                false));
        return result;
    }

    public static List<Tags> createTagsDetails(Notification notification) {
        List<Tags> result = new ArrayList<>();

        // Ranged capabilities are added before plain ones, so ranged tags lead the result.
        result.addAll(createTagsDetails(notification.getCapabilitiesRanged(),
                true));
        result.addAll(createTagsDetails(notification.getCapabilities(),
                true));

        return result;
    }

    private static List<Tags> createTagsDetails(List<SpecificationWithListValue> specs, boolean checkIfRanged) {

        List<Tags> result = new ArrayList<>();

        for (SpecificationWithListValue item : specs) {
            // A ranged item adds a from tag, a to tag, both (from first) or none, depending on its
            // two flags; a non-ranged item, or any item when checkIfRanged is false, adds exactly
            // one tag.
            if (checkIfRanged && item.isRanged()) {
                if (item.isRangedFrom()) result.add(new Tags(item, true));
                if (item.isRangedTo()) result.add(new Tags(item, false));
            } else {
                result.add(new Tags(item));
            }
        }

        return result;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
