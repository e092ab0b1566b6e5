/*
 * Shows the signed-in user's own profile: a rating summary, the user's area with its distance from
 * the device, and a grid of the user's listings. onCreateView binds every view field, wires the
 * reviews shortcut and starts a background fetch for the publisher id "me". When the fetch
 * returns, setupFeedbackArea fills the rating and location panel and setupAdapter builds the grid.
 * If either step throws, both run again with empty input, so the screen ends with zero ratings and
 * no listings rather than staying on its loading panels. The view fields must be bound before the
 * fetch completes, because both setup methods write to them.
 */
package com.quavebex.pouliseto.fragments.account;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ListingDetailsActivity;
import com.quavebex.pouliseto.activities.ReviewsActivity;
import com.quavebex.pouliseto.adapters.ListingGridAdapter;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.custom.PoulisetoRatingBar;
import com.quavebex.pouliseto.custom.SafeGridLayoutManager;
import com.quavebex.pouliseto.library.FusedLocationAccess;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.ProfileAddress;
import com.quavebex.pouliseto.rest.newapi.ResponseUserProfile;
import com.quavebex.pouliseto.rest.newapi.ResultsFeedback;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends PoulisetoFragment {
    private static final String TAG = "ProfileFragment";
    private RecyclerView recyclerView;
    private ListingGridAdapter listingGridAdapter = null;
    /**
     * Fragment-owned copy of the listings last given to setupAdapter; it is the same list object
     * the grid adapter displays.
     */
    private List<Listing> listings;
    private TextView numberOfListings;
    private TextView numberListingsTitle;
    private TextView results;
    /**
     * Each of the three loading panels is hidden by one setup method: panel 1 by
     * setupFeedbackArea, panels 2 and 3 by setupAdapter.
     */
    private RelativeLayout loadingPanel1;
    private RelativeLayout loadingPanel2;
    private RelativeLayout loadingPanel3;

    private PoulisetoRatingBar ratingBar;
    private TextView ratingNumberTextView;
    private TextView ratingCountNumberTextView;
    private TextView areaTextView;
    private TextView distanceTextView;

    private RelativeLayout relativeLayout4;

    private View rootView;

    public ProfileFragment() {
        super();
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utilities.sendToGoogleAnalytics("user account information", "user account information", "user account information", getActivity());

        rootView = inflater.inflate(R.layout.content_user_profile, container, false);

        numberOfListings = (TextView) rootView.findViewById(R.id.numberListingsTextView);
        numberListingsTitle = (TextView) rootView.findViewById(R.id.numberListingsTitleTextView);
        results = (TextView) rootView.findViewById(R.id.resultsTextView);
        loadingPanel1 = (RelativeLayout) rootView.findViewById(R.id.loadingPanel1);
        loadingPanel2 = (RelativeLayout) rootView.findViewById(R.id.loadingPanel2);
        loadingPanel3 = (RelativeLayout) rootView.findViewById(R.id.loadingPanel3);

        ratingBar = (PoulisetoRatingBar) rootView.findViewById(R.id.ratingBar);
        ratingBar.setScrollToSelect(false);
        ratingNumberTextView = (TextView) rootView.findViewById(R.id.ratingNumberTextView);
        ratingCountNumberTextView = (TextView) rootView.findViewById(R.id.ratingCountNumberTextView);
        areaTextView = (TextView) rootView.findViewById(R.id.areaTextView);
        distanceTextView = (TextView) rootView.findViewById(R.id.distanceTextView);

        relativeLayout4 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout4);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // Tapping the hidden overlay opens the reviews screen for "me". The score is read from the
        // rating bar at tap time, so after the fetch it carries the loaded rating (0 on failure).
        View invisibleButton = rootView.findViewById(R.id.invisibleButton);
        invisibleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReviewsActivity.class);
                intent.putExtra("publisher_id", "me");
                intent.putExtra("publisher_name", ProfileFragment.this.getString(R.string.ratings));
                intent.putExtra("rating", ratingBar.getScore());
                startActivity(intent);
            }
        });


        // Started last, after every field is bound, because onPostExecute writes straight into
        // those views.
        new GetUserProfile("me").execute();

        return rootView;
    }

    /**
     * Fills the computed per-listing fields in place: a date converted from the last-updated
     * timestamp and a distance from the last known device location. setupAdapter calls it after
     * copying the list and before creating the adapter, so the grid never sees listings without
     * these values.
     */
    private void updateListingsTransientInformation() {
        for (Listing listing : listings) {
            listing.lastUpdatedDate = Utilities.convertTimeStampToDate(listing.getLastUpdated());
            listing.distance = Utilities.distance(FusedLocationAccess.getInstance((AppCompatActivity) getActivity()).getLastKnownLocation(), listing);
        }
    }

    /**
     * Fetches a profile off the main thread and hands the result to the fragment's setup methods
     * on the main thread.
     */
    private class GetUserProfile extends AsyncTask<Void, Void, ResponseUserProfile> {

        private String publisherId;

        public GetUserProfile(String publisherId) {
            this.publisherId = publisherId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseUserProfile doInBackground(Void... arg0) {
            RestServices restServices = RestServices.getInstance();
            // The request path joins the current session id and the publisher id; whatever
            // RestServices returns, including null, goes to onPostExecute.
            return restServices.get("https://www.marketplace.example/rest/v4/get_profile/" + PoulisetoData.getInstance().getSessionID() + "/" + publisherId, ResponseUserProfile.class);
        }

        @Override
        protected void onPostExecute(ResponseUserProfile responseUserProfile) {
            // The user left the screen before the load finished: there are no views to fill.
            if (getActivity() == null) return;

            // A null response or a missing field throws here and lands in the catch block, which
            // resets both areas to their empty state so the loading panels are still hidden.
            try {
                setupFeedbackArea(responseUserProfile.feedback, responseUserProfile.profile_address);

                setupAdapter(responseUserProfile.listings);

            } catch (Exception e) {
                setupFeedbackArea(null, null);
                setupAdapter(new ArrayList<Listing>());
                Log.e(TAG, e);
            }


            super.onPostExecute(responseUserProfile);
        }
    }

    /**
     * Builds the listing grid. Null input is treated as an empty list. The grid uses 5 columns on
     * a tablet and 2 otherwise. The method then sets the count text and the plural title; for
     * example, 3 listings give "3", clear the results text and use the plural form for 3.
     */
    public void setupAdapter(List<Listing> listings) {

        if (listings == null) {
            listings = new ArrayList<>();
        }

        int numberOfSpanCount;
        if (Utilities.isTablet(getContext())) {
            numberOfSpanCount = 5;
        } else {
            numberOfSpanCount = 2;
        }

        loadingPanel2.setVisibility(View.GONE);
        loadingPanel3.setVisibility(View.GONE);


        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new SafeGridLayoutManager(getContext(),numberOfSpanCount));

        // The copy means the adapter and the transient-field update work on the fragment's own
        // list, not the caller's.
        this.listings = new ArrayList<>(listings);

        updateListingsTransientInformation();

        listingGridAdapter = new ListingGridAdapter(getContext(), this.listings, ListingGridAdapter.TYPE_NORMAL);
        listingGridAdapter.setOnItemClickListener(new ListingGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Listing listing) {
                Intent i= new Intent(getContext(), ListingDetailsActivity.class);
                i.putExtra("from_user_profile", true);
                // The listing is not put in the intent itself; it is stored in the MapData
                // registry, and the intent carries the value put returns.
                i.putExtra("selected_listing", MapData.getInstance().put(listing));
                startActivity(i);
            }
        });
        recyclerView.setAdapter(listingGridAdapter);


        // The parameter has the same size as the copy, so either one gives the count shown.
        numberOfListings.setText("" + listings.size());
        if (listings.size() > 0) {
            results.setText("");
        } else {
            // The progress bar is hidden only when the result is empty, and the no-listings
            // message takes its place.
            View progressBar1 = rootView.findViewById(R.id.progressBar1);
            progressBar1.setVisibility(View.INVISIBLE);
            results.setText(R.string.no_listings_found);
        }
        numberListingsTitle.setText(getResources().getQuantityText(R.plurals.plural_listing, listings.size()));
    }

    /**
     * Fills the rating row and the location row; null for either argument shows that row empty (0
     * ratings, blank area and distance).
     */
    private void setupFeedbackArea(ResultsFeedback resultsFeedback, ProfileAddress profileAddress) {
        if (resultsFeedback == null) {
            ratingBar.setScore(0);
            ratingNumberTextView.setText("0");
            ratingCountNumberTextView.setText(getResources().getQuantityString(R.plurals.count_rating, 0, 0));
        } else {
            ratingBar.setScore(resultsFeedback.getTotalRating());
            // The bar takes the numeric value from getTotalRating, while the text shows the
            // server's total_rating string as it is.
            ratingNumberTextView.setText(resultsFeedback.total_rating);
            ratingCountNumberTextView.setText(getResources().getQuantityString(R.plurals.count_rating,
                    resultsFeedback.getReviewsCount(), resultsFeedback.getReviewsCount()));
        }

        if (profileAddress == null) {
            areaTextView.setText("");
            distanceTextView.setText("");
        } else {
            areaTextView.setText(profileAddress.getArea());

            Location location = FusedLocationAccess.getInstance((AppCompatActivity) getActivity()).getLastKnownLocation();
            // distanceBetween writes the distance in metres into element 0. For example, 2500 m
            // becomes 2.5 after dividing by 1000, and that value fills the distance format string.
            // Without a known device location the distance text stays blank.
            float distance[] = new float[3];
            if (location != null ) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), profileAddress.getLatitudeValue(), profileAddress.getLongitudeValue(), distance);
                distanceTextView.setText(getResources().getString(R.string.distance_presenter, distance[0]/1000.0f));
            } else {
                distanceTextView.setText("");
            }
        }

        // Runs on every path, so the first loading panel is hidden whether or not feedback or an
        // address arrived.
        loadingPanel1.setVisibility(View.GONE);
    }
}
