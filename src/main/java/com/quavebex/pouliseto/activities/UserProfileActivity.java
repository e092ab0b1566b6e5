/*
 * Shows a publisher's profile: their rating, area, distance from the device and a grid of their
 * listings. onCreate reads the publisher id and name from the launching intent, binds the views
 * and starts GetUserProfile, which fetches the profile off the main thread. Its onPostExecute
 * passes the feedback and address to setupFeedbackArea and the listings to setupAdapter, and falls
 * back to empty values if anything throws. Each of those two methods hides its own loading panels,
 * so the screen stays in its loading state until the response has been handled.
 */
package com.quavebex.pouliseto.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.adapters.ListingGridAdapter;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoRatingBar;
import com.quavebex.pouliseto.custom.SafeGridLayoutManager;
import com.quavebex.pouliseto.library.FusedLocationAccess;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.ProfileAddress;
import com.quavebex.pouliseto.rest.newapi.ResultsFeedback;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class UserProfileActivity extends PoulisetoActivity {

    private static final String TAG = "UserProfileActivity";

    private RecyclerView recyclerView;
    private TextView numberOfListings;
    private TextView results;
    private ListingGridAdapter listingGridAdapter;
    /**
     * Copy of the listings the adapter displays. It is assigned in setupAdapter and read by
     * updateListingsTransientInformation, so it stays null until the profile response has been
     * handled.
     */
    private List<Listing> listings;
    /**
     * loadingPanel1 is hidden by setupFeedbackArea, while loadingPanel2 and loadingPanel3 are
     * hidden by setupAdapter.
     */
    private RelativeLayout loadingPanel1;
    private RelativeLayout loadingPanel2;
    private RelativeLayout loadingPanel3;
    private RelativeLayout relativeLayout4;
    private TextView numberListingsTitle;

    private PoulisetoRatingBar ratingBar;
    private TextView ratingNumberTextView;
    private TextView ratingCountNumberTextView;
    private TextView areaTextView;
    private TextView distanceTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // Both extras are forwarded to ReviewsActivity. publisherName must be present, because its
        // trimmed value becomes the screen title.
        String publisherId = intent.getStringExtra("publisher_id");
        String publisherName = intent.getStringExtra("publisher_name");

        numberOfListings = (TextView) findViewById(R.id.numberListingsTextView);
        numberListingsTitle = (TextView) findViewById(R.id.numberListingsTitleTextView);
        results = (TextView) findViewById(R.id.resultsTextView);
        loadingPanel1 = (RelativeLayout) findViewById(R.id.loadingPanel1);
        loadingPanel2 = (RelativeLayout) findViewById(R.id.loadingPanel2);
        loadingPanel3 = (RelativeLayout) findViewById(R.id.loadingPanel3);
        ratingBar = (PoulisetoRatingBar) findViewById(R.id.ratingBar);
        ratingBar.setScrollToSelect(false);
        ratingNumberTextView = (TextView) findViewById(R.id.ratingNumberTextView);
        ratingCountNumberTextView = (TextView) findViewById(R.id.ratingCountNumberTextView);
        areaTextView = (TextView) findViewById(R.id.areaTextView);
        distanceTextView = (TextView) findViewById(R.id.distanceTextView);

        relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            // The up arrow enabled here is delivered as android.R.id.home, which
            // onOptionsItemSelected turns into a back press.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(publisherName.trim());

        // Opens ReviewsActivity with the same publisher extras plus the score the rating bar holds
        // at click time. Once setupFeedbackArea has run, that score is the loaded total rating.
        findViewById(R.id.invisibleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, ReviewsActivity.class);
                intent.putExtra("publisher_id", publisherId);
                intent.putExtra("publisher_name", publisherName);
                intent.putExtra("rating", ratingBar.getScore());
                startActivity(intent);
            }
        });

        // The request runs in the background; the views are only touched in onPostExecute, which
        // runs on the main thread.
        new GetUserProfile(publisherId).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills in fields the server does not send: a date converted from the last-updated timestamp,
     * and the distance from the device's last known location. It iterates the listings field, so
     * it only works after setupAdapter has assigned that field.
     */
    private void updateListingsTransientInformation() {
        for(Listing listing : listings) {
            listing.lastUpdatedDate = Utilities.convertTimeStampToDate(listing.getLastUpdated());
            listing.distance = Utilities.distance(FusedLocationAccess.getInstance(UserProfileActivity.this).getLastKnownLocation(), listing);
        }
    }

    /**
     * Builds the listings grid from the response. A null list is treated as empty, so the count
     * shows 0 and the no-listings message appears. The list is copied into the field before the
     * transient fields are computed, and the adapter holds that copy.
     */
    public void setupAdapter(List<Listing> listings) {
        if (listings == null) {
            listings = new ArrayList<>();
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Tablets get five columns and phones get two.
        int columnSize = Utilities.isTablet(this) ? 5 : 2;

        loadingPanel2.setVisibility(View.GONE);
        loadingPanel3.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        SafeGridLayoutManager layoutManager = new SafeGridLayoutManager(this, columnSize);
        recyclerView.setLayoutManager(layoutManager);

        // This assignment must come before updateListingsTransientInformation, which reads the
        // field rather than the parameter.
        this.listings = new ArrayList<>(listings);
        updateListingsTransientInformation();
        listingGridAdapter = new ListingGridAdapter(this, this.listings, ListingGridAdapter.TYPE_NORMAL);
        listingGridAdapter.setOnItemClickListener(new ListingGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Listing listing) {
                Intent intent = new Intent(UserProfileActivity.this, ListingDetailsActivity.class);
                intent.putExtra("from_user_profile", true);
                // The listing is stored in MapData, and only the value that put returns goes into
                // the intent, not the listing itself.
                intent.putExtra("selected_listing", MapData.getInstance().put(listing));

                startActivity(intent);
            }
        });

        recyclerView.setAdapter(listingGridAdapter);
        numberOfListings.setText(listings.size() + "");

        // When there are listings, the results text is cleared. When there are none, progressBar1
        // is hidden and the no-listings message is shown.
        if (listings.size() > 0) {
            results.setText("");
        } else {
            findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
            results.setText(R.string.no_listings_found);
        }

        // The title's plural form is chosen by the count, so one listing gets the singular form.
        numberListingsTitle.setText(getResources().getQuantityText(R.plurals.plural_listing, listings.size()));
    }

    /**
     * Fills the rating and location section. A null feedback shows a zero score, the text "0" and
     * the zero-count plural. A null address blanks both the area and the distance.
     */
    private void setupFeedbackArea(ResultsFeedback feedback, ProfileAddress profileAddress) {
        if (feedback == null) {
            ratingBar.setScore(0);
            ratingNumberTextView.setText("0");
            ratingCountNumberTextView.setText(getResources().getQuantityString(R.plurals.count_rating, 0, 0));
        } else {
            ratingBar.setScore(feedback.getTotalRating());
            ratingNumberTextView.setText(feedback.total_rating);
            // The review count both selects the plural form and fills its placeholder; for
            // example, 3 picks the form for three and substitutes 3.
            ratingCountNumberTextView.setText(getResources().getQuantityString(R.plurals.count_rating, feedback.getReviewsCount(), feedback.getReviewsCount()));
        }

        if (profileAddress == null) {
            areaTextView.setText("");
            distanceTextView.setText("");
        } else {
            areaTextView.setText(profileAddress.getArea());
            Location lastKnownLocation = FusedLocationAccess.getInstance(UserProfileActivity.this).getLastKnownLocation();
            // Without a last known location, the distance is left empty instead of being computed.
            if (lastKnownLocation != null) {
                float[] results = new float[3];
                Location.distanceBetween(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),
                        profileAddress.getLatitudeValue(), profileAddress.getLongitudeValue(), results);
                // distanceBetween writes the distance in meters into results[0], and dividing by
                // 1000 gives kilometers; for example, 2500 m is formatted through
                // distance_presenter as 2.5.
                distanceTextView.setText(getResources().getString(R.string.distance_presenter, results[0] / 1000f));
            } else {
                distanceTextView.setText("");
            }
        }

        // Hiding this panel marks the rating section as loaded.
        loadingPanel1.setVisibility(View.GONE);
    }

    /**
     * Fetches one publisher's profile using the current session id. The response carries the
     * feedback, the profile address and the listings.
     */
    private class GetUserProfile extends AsyncTask<Void, Void, RestResponse> {

        private String publisherId;

        public GetUserProfile(String publisherId) {
            this.publisherId = publisherId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... voids) {
            // The session id and the publisher id are appended as the last two path segments.
            return RestServices.getInstance().get("https://www.classifieds.example/rest/v4/get_profile/" +
                    PoulisetoData.getInstance().getSessionID() + "/" + publisherId, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            // Any exception here, including one caused by a null response, shows the empty state
            // instead: zero rating, blank location and no listings. The exception is then logged.
            try {
                setupFeedbackArea(response.feedback, response.profile_address);
                setupAdapter(response.listings);
            } catch (Exception e) {
                setupFeedbackArea(null, null);
                setupAdapter(new ArrayList<Listing>());
                Log.e(TAG, e);
            }
            super.onPostExecute(response);
        }
    }
}
