/*
 * Upload form of one specification: its id and chosen value, plus its name only when keepName is
 * true; otherwise name stays null.
 */
package com.quavebex.pouliseto.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostSpecificationWithListValue {
    public PostSpecificationWithListValue(SpecificationWithListValue value){
        this(value, false);
    }
    public PostSpecificationWithListValue(SpecificationWithListValue value, boolean keepName){
        id = value.getId();
        selected_value = value.getSelectedValue();
        if(keepName){
            name = value.getName();
        }
    }
    @Expose
    @SerializedName("technical_specification_id")
    public String id;
    public String selected_value;
    public String name;
}
