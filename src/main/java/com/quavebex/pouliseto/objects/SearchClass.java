/*
 * Collects search criteria and turns them into a query URL. The criteria come either from setters
 * or from a Notification, whose plain and ranged specifications are flattened into one list.
 * setTechnicalSpecs packs that list into a single bracketed string. constructUrl appends only the
 * criteria that are present and adds coordinates only when sorting by location, so the coordinates
 * must be set before it in that case.
 */
package com.quavebex.pouliseto.objects;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchClass {
    /**
     * Sort code that makes constructUrl also append lat and lon.
     */
    public static final String SORT_BY_LOCATION = "44";
    private String input;
    private String priceTo;
    private String priceFrom;
    private String technicalSpecs;
    private String sortBy;
    private String latitude;
    private String longitude;

    /**
     * Leaves input null, so setInput must be called before constructUrl, which calls input.equals.
     */
    public SearchClass() {}

	public SearchClass(Notification notification) {

		// An empty input makes constructUrl leave out the input parameter.
		input = "";

		priceTo = notification.getPriceTo();
        priceFrom = notification.getPriceFrom();

		List<SpecificationWithListValue> list = new ArrayList<SpecificationWithListValue>();

		// Both capability lists on the notification must be non-null, or these loops throw
		// NullPointerException.
		for (SpecificationWithListValue specificationWithListValue : notification.getCapabilities()) {
			list.add(specificationWithListValue);
		}

		// A ranged capability is sent as its chosen halves, "<id>_from" and "<id>_to", as the
		// search panel sends them. A half with no value is left out.
		for (SpecificationWithListValue specificationWithListValue : notification.getCapabilitiesRanged()) {

			if(specificationWithListValue.isRangedFrom()){
				SpecificationWithListValue from = new SpecificationWithListValue(specificationWithListValue.getId() + "_from", specificationWithListValue.getNameFrom());
				from.setSelectedValue(specificationWithListValue.getSelectedValueFrom());
				list.add(from);
			}
			if(specificationWithListValue.isRangedTo()){
				SpecificationWithListValue to = new SpecificationWithListValue(specificationWithListValue.getId() + "_to", specificationWithListValue.getNameTo());
				to.setSelectedValue(specificationWithListValue.getSelectedValueTo());
				list.add(to);
			}
		}
		this.setTechnicalSpecs(list);

	}

    public String getPriceTo() {
        return priceTo;
    }

    public void setPriceTo(String priceTo) {
        this.priceTo = priceTo;
    }

    public String getSortBy() {
        return sortBy;
    }
    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPriceFrom() {
        return priceFrom;
    }

    public void setPriceFrom(String priceFrom) {
        this.priceFrom = priceFrom;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }


    public String getTechnicalSpecs() {
        return technicalSpecs;
    }
    /**
     * Joins each spec's "id-value" token inside brackets: specs "3"/"red" and "7_from"/"10" give
     * "(3-red,7_from-10)". An empty list gives "()", which constructUrl omits.
     */
    public void setTechnicalSpecs(List<SpecificationWithListValue> specs){
        List<String> specs_str = new ArrayList<String>(specs.size());
        for(SpecificationWithListValue spec: specs){
            specs_str.add(spec.getSearchValue());
        }
        setTechnicalSpecs("(" + TextUtils.join(",", specs_str) + ")");
    }
    public void setTechnicalSpecs(String technicalSpecs) {
        this.technicalSpecs = technicalSpecs;
    }

    /**
     * Uri.Builder percent-encodes each value. A null price is omitted, but an empty price string
     * is still sent. For example, input "bike" with priceTo "100" gives
     * baseUrl?input=bike&price_to=100.
     */
    public String constructUrl(String baseUrl){
        Uri.Builder uri_builder = Uri.parse(baseUrl).buildUpon();
        if(!input.equals("")){
            uri_builder.appendQueryParameter("input", input);
        }
        if(priceFrom != null) {
            uri_builder.appendQueryParameter("price_from", priceFrom);
        }
        if(priceTo != null) {
            uri_builder.appendQueryParameter("price_to", priceTo);
        }
        if(technicalSpecs != null && !technicalSpecs.equals("()")) {
            uri_builder.appendQueryParameter("technical_specs", technicalSpecs);
        }
        if(sortBy != null) {
            uri_builder.appendQueryParameter("sort_by", sortBy);
            if(sortBy.equals(SORT_BY_LOCATION)){
                uri_builder.appendQueryParameter("lat", latitude);
                uri_builder.appendQueryParameter("lon", longitude);
            }
        }
        return uri_builder.build().toString();
    }

    /**
     * Stores the coordinates as decimal strings, ready for the lat and lon parameters.
     */
    public void setLocation(Location location){
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
    }
}
