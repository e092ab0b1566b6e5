/*
 * Describes one technical specification, either as a list kind with allowed values and one
 * selected_value, or as a ranged kind with separate from and to names and values. Ranged specs are
 * passed around as two halves whose ids end in "_from" and "_to". generateSearchSpecifications
 * splits a spec into those halves, getRangedId strips the suffix, and the two-spec constructor
 * joins halves back together. getSearchValue produces the "id-value" token used in search strings.
 */
package com.quavebex.pouliseto.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecificationWithListValue implements Serializable {

	@Expose
	@SerializedName("technical_specification_id")
	private String id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("name_from")
	private String nameFrom;

	@Expose
	@SerializedName("selected_value_from")
	private String selectedValueFrom;

	@Expose
	@SerializedName("name_to")
	private String nameTo;

	@Expose
	@SerializedName("selected_value_to")
	private String selectedValueTo;

	@Expose
	@SerializedName("values")
	private List<String> values = new ArrayList<String>();

	private String selected_value;
    public SpecificationWithListValue(){}
    /**
     * Copies only id, name, values and selected_value, and shares the values list with the source;
     * the from/to fields stay null.
     */
    public SpecificationWithListValue(SpecificationWithListValue spec_to_clone){
        this.id = spec_to_clone.id;
        this.name = spec_to_clone.name;
        this.values =  spec_to_clone.values;
        this.selected_value = spec_to_clone.selected_value;
    }

	/**
	 * Joins the _from and _to halves into one ranged spec whose id has the suffix removed. A lone
	 * half fills only its own fields. Both null throws.
	 */
	public SpecificationWithListValue(SpecificationWithListValue from, SpecificationWithListValue to) {

		// A joined ranged spec has null values, so generateSearchSpecifications returns an empty
		// list for it.
		values = null;

		if(from != null && to != null) {
			id = from.getRangedId();
			nameFrom = from.getName();
			selectedValueFrom = from.getSelectedValue();
			nameTo = to.getName();
			selectedValueTo = to.getSelectedValue();
		}

		if(from == null && to != null) {
			id = to.getRangedId();
			nameTo = to.getName();
			selectedValueTo = to.getSelectedValue();
		}

		if(from != null && to == null) {
			id = from.getRangedId();
			nameFrom = from.getName();
			selectedValueFrom = from.getSelectedValue();
		}

		// Checked last: when both halves are null the earlier branches do nothing, so the fields
		// stay unset until this throws.
		if(from == null && to == null) {
			throw new UnsupportedOperationException("Specifications are both null");
		}
	}

	/**
	 * Makes a bare spec or a range half with an empty selection and null values.
	 */
	public SpecificationWithListValue(String id, String name) {
		this.id = id;
		this.name = name;
		this.values = null;
		selected_value = "";
	}

	public String getSelectedValueFrom() {
		return selectedValueFrom;
	}

	public void setSelectedValueFrom(String selectedValueFrom) {
		this.selectedValueFrom = selectedValueFrom;
	}

	public String getSelectedValueTo() {
		return selectedValueTo;
	}

	public void setSelectedValueTo(String selectedValueTo) {
		this.selectedValueTo = selectedValueTo;
	}

	public String getNameFrom() {
		return nameFrom;
	}

	public void setNameFrom(String nameFrom) {
		this.nameFrom = nameFrom;
	}

	public String getNameTo() {
		return nameTo;
	}

	public void setNameTo(String nameTo) {
		this.nameTo = nameTo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRangedId() {
		// Cuts at the last underscore: "12_from" gives "12" and "a_b_to" gives "a_b". An id with
		// no underscore makes substring(0, -1) throw StringIndexOutOfBoundsException.
		return id.substring(0, id.lastIndexOf("_"));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getValues() {
		return values;
	}
	public void setValues(List<String> values) {
		this.values = values;
	}

	public String getSelectedValue() {
		return selected_value;
	}
	public void setSelectedValue(String selected_value) {
		this.selected_value = selected_value;
	}

	/**
	 * Null values, as in a joined ranged spec, give an empty list. An empty values list marks a
	 * ranged spec and yields two fresh halves, "<id>_from" and "<id>_to", named with nameFrom and
	 * nameTo. A non-empty list yields one copy of this spec.
	 */
	public List<SpecificationWithListValue> generateSearchSpecifications() {
		List<SpecificationWithListValue> searchSpecifications = new ArrayList<SpecificationWithListValue>();
		if(getValues() != null){
			if(getValues().size() == 0) {
				searchSpecifications.add(new SpecificationWithListValue(getId() + "_from", getNameFrom()));
				searchSpecifications.add(new SpecificationWithListValue(getId() + "_to", getNameTo()));
			} else {
				searchSpecifications.add(new SpecificationWithListValue(this));
			}
		}

		return searchSpecifications;
	}

	public SpecificationWithListValue generateSecondStepSpecifications() {

		// Unlike generateSearchSpecifications, null values throw NullPointerException here. Empty
		// values give a fresh spec with an empty selection; otherwise the result is a copy of this
		// spec.
		if(getValues().size() == 0) {
			return new SpecificationWithListValue(getId(), getName());
		} else {
			return new SpecificationWithListValue(this);
		}
	}

	public String getSearchValue() {
		// Id "5" with selection "red" gives "5-red", and a half "7_from" with "10" gives
		// "7_from-10".
		return getId() + "-" + getSelectedValue();
	}

	public boolean isRangedFrom() {
		// A half counts as chosen only when its value is non-null and non-empty.
		return getSelectedValueFrom() != null && !getSelectedValueFrom().equals("");
	}

	public boolean isRangedTo() {
		return getSelectedValueTo() != null && !getSelectedValueTo().equals("");
	}

	public boolean isRanged() {
		return isRangedFrom() || isRangedTo();
	}
}
