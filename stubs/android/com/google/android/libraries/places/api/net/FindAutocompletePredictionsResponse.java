/*
 * Stand-in for com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse of
 * the Places SDK, read with Gson from the Autocomplete web reply {"status", "predictions": [..]}.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.List;

public class FindAutocompletePredictionsResponse {

    String status;
    private List<AutocompletePrediction> predictions;

    public List<AutocompletePrediction> getAutocompletePredictions() {
        return predictions == null ? new ArrayList<>() : predictions;
    }
}
