/*
 * Shows the listings held in PoulisetoData as search results, in a sortable grid under a banner
 * ad. onCreate builds the grid over the list returned by getSearchListings, refreshes each
 * listing's date and distance, and wires a sort spinner. The spinner reorders that same list in
 * place and redraws the grid. Nothing is fetched here, so sorting is available as soon as the
 * activity is created. The location listener runs from onStart to onStop, and the distance order
 * needs a last known location.
 */
package com.quavebex.pouliseto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.adapters.ListingGridAdapter;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.SafeGridLayoutManager;
import com.quavebex.pouliseto.library.FusedLocationAccess;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.utilities.ListingsAscendingComparator;
import com.quavebex.pouliseto.utilities.ListingsDateDescendingComparator;
import com.quavebex.pouliseto.utilities.ListingsDescendingComparator;
import com.quavebex.pouliseto.utilities.ListingsDistanceComparator;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListingsSearchResultsActivity extends PoulisetoActivity {

    private static final String TAG = " ListingsSearchResultsActivity";
    /**
     * Tracks whether the filter area is shown; it starts false, so the first press of the filter
     * action shows the area.
     */
    private boolean visible = false;
    private AdView adView;
    private Context context;
    private AdRequest adRequest;
    private RecyclerView recyclerView;
    private ListingGridAdapter listingGridAdapter;
    /**
     * Holds the list returned by getSearchListings with no copy made here; the spinner sorts it in
     * place.
     */
    private List<Listing> listings;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_listings_search_grid_view);
        MobileAds.initialize(this, getString(R.string.ads_id));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.sendToGoogleAnalytics("listings of search result", "listings of search result", "listings of search result", context);
        FusedLocationAccess.getInstance(this).checkPermission();
        setDisableTitle();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The toolbar title stays hidden on this screen while the up arrow is shown.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.searchgridView1);

        adView = (AdView)findViewById(R.id.adView);
        // The ad request is given an empty string where the category screen passes its title.
        adView.loadAd(Utilities.getAdvertisementRequest(context,""));

        // Every callback body is empty, so attaching this listener adds no behaviour to the ad.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

        });

        int screenColumns = 2;
        // Two columns on phones, five when Utilities.isTablet reports a tablet.
        if (Utilities.isTablet(this))
            screenColumns = 5;

        recyclerView.setLayoutManager(new SafeGridLayoutManager(this, screenColumns));

        listings = PoulisetoData.getInstance().getSearchListings();
        listingGridAdapter = new ListingGridAdapter(this, listings, ListingGridAdapter.TYPE_NORMAL);
        TextView tv = (TextView) findViewById(R.id.editText1);
        tv.setText(R.string.order);
        tv.setVisibility(View.VISIBLE);


        // Dates and distances must be set before the spinner is wired, because its first selection
        // sorts straight away using these fields.
        updateListingsTransientInformation();

        // Must follow the adapter's creation, because the spinner's listener notifies
        // listingGridAdapter on every selection.
        setupSortSpinner();

        listingGridAdapter.setOnItemClickListener(new ListingGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Listing clickedListing) {
                Intent go = new Intent(context, ListingDetailsActivity.class);
                // The value returned by MapData's put is sent as the extra, in place of the
                // listing object itself.
                go.putExtra("selected_listing", MapData.getInstance().put(clickedListing));
                go.putExtra("from_user_profile",false);
                startActivity(go);
            }
        });
        recyclerView.setAdapter(listingGridAdapter);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.listings_search_results_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }







    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection

        switch (item.getItemId()) {

            // Shows or hides the filter area and flips the flag, so presses alternate between the
            // two states.
            case R.id.action_filter:
                View filter = findViewById(R.id.filterArea);
                filter.setVisibility(visible ? View.GONE : View.VISIBLE);
                visible = !visible;
                return true;
            case android.R.id.home:
                // The up arrow simply goes back; this screen has no search menu to remove.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Enabled here and disabled in onStop, so location updates arrive only while the activity
        // is visible.
        FusedLocationAccess.getInstance(this).enableLocationListener();
    }

    @Override
    protected void onStop() {
        super.onStop();

        FusedLocationAccess.getInstance(this).disableLocationListener();
    }

    /**
     * Sets lastUpdatedDate from each listing's timestamp and distance from the current last known
     * location. The date and distance comparators read these fields.
     */
    private void updateListingsTransientInformation() {

        for (Listing listing : listings) {
            listing.lastUpdatedDate = Utilities.convertTimeStampToDate(listing.getLastUpdated());
            listing.distance = Utilities.distance(FusedLocationAccess.getInstance(this).getLastKnownLocation(), listing);
        }
    }

    /**
     * Spinner positions follow the order of R.array.sorting_values: 0 is date descending, 1
     * ascending, 2 descending and 3 distance. Any other position falls back to date.
     */
    private void setupSortSpinner() {
        // The adapter is rebuilt from R.array.sorting_values, and the spinner's first selection
        // applies the date order.
        final Spinner spinner = (Spinner) findViewById(R.id.spinnerSpecs);
        final List<String> spinnerArray = Arrays.asList(getResources().getStringArray(R.array.sorting_values));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter(
                context, R.layout.spinner_adapter, spinnerArray);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setEnabled(true);
        spinner.setVisibility(Spinner.VISIBLE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Comparator<Listing> comparator;
                switch (position) {
                    case 0:
                        comparator = new ListingsDateDescendingComparator();
                        break;
                    case 1:
                        comparator = new ListingsAscendingComparator();
                        break;
                    case 2:
                        comparator = new ListingsDescendingComparator();
                        break;
                    case 3:
                        comparator = new ListingsDistanceComparator();
                        // The location may have become known after the distances were worked out.
                        updateListingsTransientInformation();
                        break;
                    default:
                        comparator = new ListingsDateDescendingComparator();
                }

                // Without a last known location distances cannot be compared. The user is warned
                // and the spinner is moved back to position 0, which fires this listener again and
                // re-sorts by date.
                if ((comparator instanceof ListingsDistanceComparator) && (FusedLocationAccess.getInstance(ListingsSearchResultsActivity.this).getLastKnownLocation() == null)) {
                    showMessageDialog(R.string.gps_error);
                    parent.setSelection(0);
                }

                // Sorts the list in place and rebinds every row; the count does not change, so one
                // range-changed notice covers the whole grid.
                Collections.sort(listings, comparator);
                listingGridAdapter.notifyItemRangeChanged(0, listingGridAdapter.getItemCount());
                Log.i(TAG, "Sorting by: " + spinnerArray.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

}
