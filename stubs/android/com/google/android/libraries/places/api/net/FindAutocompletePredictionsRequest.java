/*
 * Stand-in for com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest of
 * the Places SDK: the typed query and a rectangular location bias, made with builder().
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.RectangularBounds;

public class FindAutocompletePredictionsRequest {

    private final String query;
    private final RectangularBounds locationBias;

    private FindAutocompletePredictionsRequest(String query, RectangularBounds locationBias) {
        this.query = query;
        this.locationBias = locationBias;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public RectangularBounds getLocationBias() {
        return locationBias;
    }

    public static class Builder {
        private String query;
        private RectangularBounds locationBias;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        /**
         * This stub's builder accepts only a RectangularBounds, while the Places SDK builder takes
         * any LocationBias, of which RectangularBounds is one kind.
         */
        public Builder setLocationBias(RectangularBounds locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query, locationBias);
        }
    }
}
