/*
 * Backs an AutoCompleteTextView with Places predictions. The filter sends each typed text to
 * PlacesClient on its worker thread and waits there for the answer. It then publishes the
 * predictions into the adapter's list on the UI thread. Rows and the text filled in on a pick both
 * use a prediction's full text, so the field gets what the list showed.
 */
package com.quavebex.pouliseto.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.quavebex.pouliseto.library.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Suggestions for an AutoCompleteTextView: the typed text goes to Places autocomplete, biased to
 * the given bounds, and each prediction is shown and filled in by its full text.
 */
public class PlaceAutoCompleteAdapter extends ArrayAdapter<AutocompletePrediction> {
    private static final String TAG = "PlaceAutoCompleteAdapter";

    private final PlacesClient mPlacesClient;
    private final LatLngBounds mBounds;

    public PlaceAutoCompleteAdapter(Context context, PlacesClient placesClient, LatLngBounds bounds) {
        // The stock one-line dropdown row; getView overwrites its text1 view.
        super(context, android.R.layout.simple_dropdown_item_1line, android.R.id.text1);
        mPlacesClient = placesClient;
        mBounds = bounds;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super.getView inflates or reuses the row. The text is then replaced with the
        // prediction's full text, with a null style so nothing is highlighted.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getFullText(null));
        return row;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            /**
             * Runs on the filter's worker thread and blocks there until Places answers.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    List<AutocompletePrediction> predictions = getAutocomplete(constraint);
                    // A null constraint, a failed request or a timed-out request leaves count 0,
                    // which publishResults treats as no match.
                    if (predictions != null) {
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Keeps clear and addAll from each notifying; a single notification follows.
                setNotifyOnChange(false);
                clear();
                if (results.count > 0) {
                    addAll((List<AutocompletePrediction>) results.values);
                    notifyDataSetChanged();
                } else {
                    // With no predictions the list is invalidated so the dropdown closes instead
                    // of showing stale rows.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // This text is written into the field when a row is picked.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                }
                return super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * Waits for the Places answer; null when the request fails or does not answer within 60
     * seconds. The wait is a latch released from the completing thread, so it also works where
     * filtering runs on the main thread (Tasks.await refuses that).
     */
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setQuery(constraint.toString())
                .setLocationBias(RectangularBounds.newInstance(mBounds))
                .build();
        Task<FindAutocompletePredictionsResponse> task = mPlacesClient.findAutocompletePredictions(request);
        final CountDownLatch latch = new CountDownLatch(1);
        // Runnable::run runs the listener on whichever thread completes the task, so releasing the
        // latch needs no main-thread looper.
        task.addOnCompleteListener(Runnable::run, t -> latch.countDown());
        try {
            // On timeout or interrupt the wait just ends. An unfinished task is not successful, so
            // the method returns null.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, e);
        }
        if (!task.isSuccessful()) {
            Log.e(TAG, "Autocomplete failed: " + task.getException());
            return null;
        }
        // Only reached after success, so getResult has a response to return.
        return task.getResult().getAutocompletePredictions();
    }
}
