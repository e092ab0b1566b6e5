/*
 * Shows the listings of the category last selected in the shared PoulisetoData state as a sortable
 * grid under a banner ad. onCreate reads that category and calls setupAdapter, which copies the
 * category's cached listings into the activity's own list. When fewer listings are cached than the
 * category's total, a GetSubCategoryListings task fetches the rest, merges them into the
 * category's cache, appends the new ones to the grid and only then sets up the sort spinner. The
 * spinner re-sorts the activity's list in place by date, by the ascending or descending
 * comparators, or by distance, using date and distance fields refreshed from the last known
 * location. The location listener is enabled in onStart and disabled in onStop.
 */
package com.quavebex.pouliseto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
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
import com.quavebex.pouliseto.objects.AllListings;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.ListingsAscendingComparator;
import com.quavebex.pouliseto.utilities.ListingsDateDescendingComparator;
import com.quavebex.pouliseto.utilities.ListingsDescendingComparator;
import com.quavebex.pouliseto.utilities.ListingsDistanceComparator;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ListingsResultsActivity extends PoulisetoActivity {

    /**
     * Tracks whether the filter area is shown; it starts false, so the first press of the filter
     * action shows the area and each later press flips it back.
     */
    private boolean visible = false;
    private RelativeLayout filterArea;
    private AdView adView;
    private Context context;
    private Menu menu;
    private RecyclerView recyclerView;
    private ListingGridAdapter listingGridAdapter;
    public Categories selectedCat;
    /**
     * Display type handed to ListingGridAdapter for the grid built here.
     */
    private int TYPE_NORMAL = 0;
    /**
     * The activity's own list of the category's listings; the grid adapter is built over it, the
     * spinner sorts it in place and the fetch task appends to it.
     */
    private List<Listing> listings;
    private static final String TAG = "ListingsResultsActivity";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listings_list);
        MobileAds.initialize(this, getString(R.string.ads_id));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setDisableTitle();
        // The progress dialog is dismissed only after setupAdapter returns; if any step in the try
        // block throws, the catch logs it and the dismissal is skipped.
        showProgressDialog();
        FusedLocationAccess.getInstance(this).checkPermission();

        this.context = ListingsResultsActivity.this;
        try {
            // If no selection is stored and this returns null, the resulting exception lands in
            // the catch, so the ad, the grid and the analytics call are all skipped.
            String title = PoulisetoData.getInstance().getLastLevelCategorySelection().getName();
            setTitle(title);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            selectedCat = PoulisetoData.getInstance().getLastLevelCategorySelection();
            adView = (AdView)findViewById(R.id.adView);
            // The category name is passed to Utilities.getAdvertisementRequest along with the
            // context.
            adView.loadAd(Utilities.getAdvertisementRequest(context,title));
            // Every callback body is empty, so attaching this listener adds no behaviour to the
            // ad.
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
            // Must run after selectedCat is set, because setupAdapter reads its cached listings
            // and its total count.
            setupAdapter();
            dismissProgressDialog();
            // The same category label is sent in all three analytics fields.
            Utilities.sendToGoogleAnalytics("listings of category "+selectedCat.getName(), "listings of category "+selectedCat.getName(), "listings of category "+selectedCat.getName(), context);

        } catch (Exception ex) {
            Log.e(TAG, ex);
        }

        // Runs outside the try block, so the sort label is shown even when the category setup
        // failed.
        filterArea = (RelativeLayout) findViewById(R.id.filterArea);
        TextView tv = (TextView) findViewById(R.id.editText1);
        tv.setText(R.string.order);
        tv.setVisibility(View.VISIBLE);



    }

    /**
     * Spinner positions follow the order of R.array.sorting_values: 0 is date descending, 1
     * ascending, 2 descending and 3 distance. Any other position falls back to date. The spinner's
     * initial selection fires onItemSelected, which applies the default date sort.
     */
    private void setupSortSpinner() {
        // Each call installs a fresh adapter and listener. It runs only once the category's
        // listings are complete, either straight from setupAdapter or at the end of the fetch
        // task.
        final Spinner spinner = (Spinner) findViewById(R.id.spinnerSpecs);
        List<String> spinnerArray = Arrays.asList(getResources().getStringArray(R.array.sorting_values));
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
                // and the spinner is moved back to position 0; that change of selection fires this
                // listener again, which re-sorts by date.
                if ((comparator instanceof ListingsDistanceComparator) && (FusedLocationAccess.getInstance(ListingsResultsActivity.this).getLastKnownLocation() == null)) {
                    showMessageDialog(R.string.gps_error);
                    parent.setSelection(0);
                }

                try {
                    // Sorts the activity's list, which the adapter displays, then rebinds every
                    // row, since sorting leaves the item count unchanged. An exception here is
                    // dropped, and no notify is sent.
                    Collections.sort(listings, comparator);
                    listingGridAdapter.notifyItemRangeChanged(0, listingGridAdapter.getItemCount());
                    Log.i(TAG, "Sorting by: " + spinnerArray.get(position));
                } catch (Exception ex) {
                    // defensive protection
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Builds the grid and checks whether the cache is complete. Example: with 20 cached out of 50,
     * the fetch task starts with skip 20. With 50 out of 50, dates and distances are refreshed and
     * the spinner is set up at once.
     */
    public void setupAdapter() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Two columns on phones, five when Utilities.isTablet reports a tablet.
        int screenColumns = 2;
        if (Utilities.isTablet(context))
            screenColumns = 5;

        recyclerView = (RecyclerView) findViewById(R.id.gridView1);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new SafeGridLayoutManager(this, screenColumns));

        // make listings sortable
        listings = new ArrayList<>(selectedCat.currentListings);

        listingGridAdapter = new ListingGridAdapter(ListingsResultsActivity.this, listings, TYPE_NORMAL);
        listingGridAdapter.setOnItemClickListener(new ListingGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Listing clickedListing) {
            Intent go = new Intent(context, ListingDetailsActivity.class);
            // The value returned by MapData's put is sent as the extra, in place of the listing
            // object itself.
            go.putExtra("selected_listing", MapData.getInstance().put(clickedListing));
            go.putExtra("from_user_profile",false);
            startActivity(go);
            }
        });
        recyclerView.setAdapter(listingGridAdapter);

        // The >= test treats a cache at or above the reported total as complete. For example, a
        // total of 0 with an empty cache also counts as complete, so no task is started.
        if (selectedCat.currentListings.size() >= selectedCat.getNumberTotalListings()) {
            updateListingsTransientInformation();

            setupSortSpinner();
        } else {
            // The task registers itself and shows its own progress dialog; the sort spinner is set
            // up only in its onPostExecute.
            new GetSubCategoryListings(selectedCat, listingGridAdapter).execute();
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
     * location, for every listing in the activity's list. The date and distance comparators read
     * these fields.
     */
    private void updateListingsTransientInformation() {

        for (Listing listing : listings) {
            listing.lastUpdatedDate = Utilities.convertTimeStampToDate(listing.getLastUpdated());
            listing.distance = Utilities.distance(FusedLocationAccess.getInstance(this).getLastKnownLocation(), listing);
        }
    }

    /**
     * Loads the listings of a category that are not cached yet, merges them into the category's
     * cache and appends them to the grid. It stays in PoulisetoData.asyncTaskMap under the
     * category id from construction until onPostExecute.
     */
    private class GetSubCategoryListings extends AsyncTask<Void, Void, Void> {

        private Categories category;
        private int skip;
        private ListingGridAdapter listingGridAdapter = null;
        private int oldSize;
        public GetSubCategoryListings(Categories category, ListingGridAdapter listingGridAdapter) {
            this.category = category;
            // skip is the number of listings already cached, which the request uses as its offset.
            // oldSize is the grid's count at construction and marks where new rows will be
            // inserted.
            this.skip = category.currentListings.size();

            PoulisetoData.getInstance().asyncTaskMap.set(category.getId(), this);

            this.listingGridAdapter = listingGridAdapter;
            this.oldSize = listingGridAdapter.getItemCount();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // A total of 0 skips the request, so nothing is merged and onPostExecute appends
                // nothing.
                if (category.getNumberTotalListings() != 0) {

                    // The path carries the category id, the total count and the skip offset. For
                    // example, id 7 with 50 total and 20 cached ends in /7/listings/50/20.
                    String url = "https://www.marketplace.example/api/v4/categories/" + category.getId() + "/listings/" + category.getNumberTotalListings()
                            + "/" + skip;
                    // This local listings shadows the activity's field; here it holds the fetched
                    // page.
                    AllListings listings = RestServices.getInstance().get(url, AllListings.class);
                    // A LinkedHashSet keeps the cached listings first, in their old order, and
                    // appends only fetched listings not equal to one already held. As a result,
                    // the first entries stay at the positions the grid already shows.
                    Set<Listing> mergedListings = new LinkedHashSet<>(category.currentListings);
                    mergedListings.addAll(listings.listings);
                    category.currentListings.clear();
                    category.currentListings.addAll(mergedListings);

                    for (Listing listing : listings.listings) {
                        // Specification names are added through the listing's own category, looked
                        // up by id in the root category tree.
                        PoulisetoData.getInstance().getRootCategory().getCategoryById(listing.getCategoryId()).addSpecificationsNameForListing(listing);
                        listing.lastUpdatedDate = Utilities.convertTimeStampToDate(listing.getLastUpdated());
                        listing.distance = Utilities.distance(FusedLocationAccess.getInstance(ListingsResultsActivity.this).getLastKnownLocation(), listing);
                    }
                    // Stores the merged list on the node of the root category tree that has this
                    // category's id.
                    PoulisetoData.getInstance().getRootCategory().getCategoryById(category.getId()).currentListings = category.currentListings;
                    // An empty page marks the category in asyncTaskPermissionMap; onPostExecute
                    // turns that mark into the no-more-listings toast.
                    if (listings.listings.size() == 0) {
                        PoulisetoData.getInstance().asyncTaskPermissionMap.set(category.getId(), false);
                    }
                }

            } catch (Exception ex) {
                Log.e(TAG, ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            dismissProgressDialog();
            try {
                for (Listing l : category.currentListings) {
                l.flag = 1;
                }
                PoulisetoData.getInstance().asyncTaskMap.delete(category.getId());
                // Only entries past oldSize are new. Example: oldSize 20 and a merged cache of 50
                // append the 30 entries at positions 20 to 49. If the request failed before the
                // merge, the cache still holds 20 entries and nothing is added.
                listings.addAll(category.currentListings.subList(oldSize, category.currentListings.size()));
                updateListingsTransientInformation();

                // When nothing was cached at the start the whole grid is rebound; otherwise only
                // the appended range is announced as inserted.
                if (skip == 0) {
                    listingGridAdapter.notifyDataSetChanged();
                } else {
                    listingGridAdapter.notifyItemRangeInserted(oldSize, listingGridAdapter.getItemCount() - oldSize);
                }
                if (PoulisetoData.getInstance().asyncTaskPermissionMap.contains(category.getId())) {
                    // make a toast
                    Toast.makeText(getApplicationContext(), R.string.no_more_listings,
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Log.e(TAG, ex);
            }

            // Sits outside the try block, so sorting becomes available when the task ends even if
            // the grid update threw.
            setupSortSpinner();

            super.onPostExecute(aVoid);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.listings_results_activity, menu);
        this.menu = menu;
        try {
            // The item at index 1 of the inflated menu is drawn at alpha 64 of 255 while no user
            // is connected. Once a user is connected it is enabled and drawn at full alpha.
            MenuItem item = menu.getItem(1);
            if (!PoulisetoData.getInstance().hasUserConnected) {
                item.getIcon().setAlpha(64);
            } else {
                item.setEnabled(true);
                item.getIcon().setAlpha(255);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection

        switch (item.getItemId()) {
            case R.id.action_photo:
                // The camera flow opens only for a connected user, with From set to FirstStep;
                // anyone else gets the not-logged-in message.
                if (PoulisetoData.getInstance().hasUserConnected) {
                    Intent i = new Intent(context, CameraCaptureActivity.class);
                    i.putExtra("From", "FirstStep");
                    startActivity(i);
                } else {
                    showMessageDialog(R.string.notlogin);
                }
                return true;
            case R.id.action_filter:
                View filter = findViewById(R.id.filterArea);
                filter.setVisibility(visible ? View.GONE : View.VISIBLE);
                visible = !visible;
                return true;
            case android.R.id.home:
                // Failures of removeSearchMenu are ignored, so the back navigation below still
                // runs.
                try {
                    removeSearchMenu();

                } catch (Exception ex) {
                    // defensive protection
                }
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }




}
