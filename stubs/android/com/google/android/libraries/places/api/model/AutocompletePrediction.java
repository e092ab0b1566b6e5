/*
 * Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction of the Places
 * SDK, read with Gson from one entry of the Autocomplete web reply (place_id, description,
 * structured_formatting.main_text). The style argument of the text getters is not applied.
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

import com.google.gson.annotations.SerializedName;

public class AutocompletePrediction {

    @SerializedName("place_id")
    private String placeId;
    private String description;
    @SerializedName("structured_formatting")
    private StructuredFormatting structuredFormatting;

    private static class StructuredFormatting {
        @SerializedName("main_text")
        String mainText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return new SpannableString(structuredFormatting.mainText);
    }

    public SpannableString getFullText(CharacterStyle style) {
        return new SpannableString(description);
    }
}
