/*
 * Stand-in for com.google.android.libraries.places.api.net.PlacesClient of the Places SDK. Only
 * findAutocompletePredictions, answered from the Places Autocomplete web service
 * (GET https://maps.googleapis.com/maps/api/place/autocomplete/json?input=..&key=..&locationbias=rectangle:..).
 * When the system property "pouliseto.server" is set (e.g. http://127.0.0.1:8089), its scheme,
 * host and port replace those of the URL, path and query kept, as the app's Operations does.
 */
package com.google.android.libraries.places.api.net;


import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PlacesClient {

    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
    private static final OkHttpClient client = new OkHttpClient();
    private static final Executor executor = Executors.newCachedThreadPool();

    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Runs the request on a background thread. The task fails on a network error or a status
     * other than OK and ZERO_RESULTS.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
        return Tasks.call(executor, () -> fetch(request));
    }

    private FindAutocompletePredictionsResponse fetch(FindAutocompletePredictionsRequest request) throws IOException {
        HttpUrl.Builder url = HttpUrl.get(AUTOCOMPLETE_URL).newBuilder()
                .addQueryParameter("input", request.getQuery())
                .addQueryParameter("key", apiKey);
        if (request.getLocationBias() != null) {
            LatLng southwest = request.getLocationBias().getSouthwest();
            LatLng northeast = request.getLocationBias().getNortheast();
            url.addQueryParameter("locationbias", "rectangle:" + southwest.latitude + "," + southwest.longitude
                    + "|" + northeast.latitude + "," + northeast.longitude);
        }
        String server = System.getProperty("pouliseto.server");
        if (server != null) {
            HttpUrl serverUrl = HttpUrl.get(server);
            url.scheme(serverUrl.scheme()).host(serverUrl.host()).port(serverUrl.port());
        }

        try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            FindAutocompletePredictionsResponse result = new Gson().fromJson(response.body().string(), FindAutocompletePredictionsResponse.class);
            if (!"OK".equals(result.status) && !"ZERO_RESULTS".equals(result.status)) {
                throw new IOException("Autocomplete status " + result.status);
            }
            return result;
        }
    }
}
