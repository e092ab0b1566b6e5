/*
 * Holds search criteria: a price range, a category, and two lists of chosen specifications, one
 * with plain values and one with ranged from/to values. SearchClass reads these back through the
 * price and capability getters to rebuild a search query string.
 */
package com.quavebex.pouliseto.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Notification implements Serializable{

	private String id;
    private String price_from;
    private String price_to;
    private String category_id;
    private List<SpecificationWithListValue> technical_capabilities;
    private List<SpecificationWithListValue> technical_capabilities_ranged;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPriceTo() {
        return price_to;
    }

    public void setPriceTo(String priceTo) {
        this.price_to = priceTo;
    }

    public String getPriceFrom() {
        return price_from;
    }

    public void setPriceFrom(String priceFrom) {
        this.price_from = priceFrom;
    }

    public String getCategoryId() {
        return category_id;
    }

    public void setCategoryId(String categoryId) {
        this.category_id = categoryId;
    }

    /**
     * Returns the stored list itself, not a copy, and may return null if nothing was set.
     */
    public List<SpecificationWithListValue> getCapabilities() {
        return technical_capabilities;
    }

    public void setCapabilities(ArrayList<SpecificationWithListValue> capabilities) {
        this.technical_capabilities = capabilities;
    }
    public List<SpecificationWithListValue> getCapabilitiesRanged() {
        return technical_capabilities_ranged;
    }

    public void setCapabilitiesRanged(ArrayList<SpecificationWithListValue> capabilities) {
        this.technical_capabilities_ranged = capabilities;
    }

    /**
     * Creates the ranged list on the first add, so adding works when the list was never set or was
     * set to null.
     */
    public void addCapabilitiesRanged(SpecificationWithListValue capability) {
        if(technical_capabilities_ranged == null) {
	        technical_capabilities_ranged = new ArrayList<SpecificationWithListValue>();
        }
        technical_capabilities_ranged.add(capability);
    }

    /**
     * Creates the list lazily like the single-item overload. Passing a null collection makes
     * ArrayList.addAll throw NullPointerException.
     */
    public void addCapabilitiesRanged(Collection<? extends SpecificationWithListValue> capabilities) {
        if(technical_capabilities_ranged == null) {
	        technical_capabilities_ranged = new ArrayList<SpecificationWithListValue>();
        }
        technical_capabilities_ranged.addAll(capabilities);
    }
}
