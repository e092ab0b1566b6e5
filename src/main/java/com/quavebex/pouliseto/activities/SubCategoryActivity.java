/*
 * Lists the subcategories of the category stored in PoulisetoData.currentsubcategory, each shown
 * with a copy of its current listings, and moves deeper on tap. onCreate sets up the recycler
 * view, a banner ad requested with the category name, and the adapter. onResume runs checkListings
 * until it succeeds once, then refreshes the adapter on every resume. Tapping a category with no
 * children stores it as the last-level selection and opens ListingsResultsActivity. Tapping one
 * with children makes it the new currentsubcategory and opens another SubCategoryActivity. The
 * adapter calls sendReport, through SubCategoryListingCount, to PUT a view counter for a listing.
 */
package com.quavebex.pouliseto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.adapters.SubCategoryAdapter;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.SafeLinearLayoutManager;
import com.quavebex.pouliseto.interfaces.SubCategoryListingCount;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.objects.ViewCounter;
import com.quavebex.pouliseto.objects.ViewCounters;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryActivity extends PoulisetoActivity
        implements SubCategoryListingCount {

    String TAG = "SubCategoryActivity";

    private RecyclerView recycleView;
    private LinearLayoutManager mLayoutManager;

    /**
     * Set by checkListings; true only when the selected category has at least one subcategory.
     */
    boolean hasSubCategories = false;
    /**
     * Stays 0 until checkListings has returned normally once. Later resumes only refresh the
     * adapter.
     */
    int firsttimeopen = 0;

    private Context context;
    /**
     * Read once in onCreate, so this screen keeps its category even after a tap puts a child into
     * the shared currentsubcategory field.
     */
    private Categories selectedCat = null;
    private AdView adView;
    Menu menu;

    private String mTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);

        context = this;
        MobileAds.initialize(this, getString(R.string.ads_id));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Everything in this block depends on selectedCat. If it is null, getName throws, the rest
        // of setup (including the adapter) is skipped, and the error is only logged.
        try {
            recycleView = findViewById(R.id.listView1);
            recycleView.setHasFixedSize(true);

            mLayoutManager = new SafeLinearLayoutManager(context);
            mLayoutManager.setSmoothScrollbarEnabled(true);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycleView.setLayoutManager(mLayoutManager);

            selectedCat = PoulisetoData.getInstance().currentsubcategory;
            mTitle = selectedCat.getName();

            adView = (AdView) findViewById(R.id.adView);
            // The ad request is built with the category name.
            adView.loadAd( Utilities.getAdvertisementRequest(context, mTitle) );
            adView.setAdListener(new AdListener() {
                                     @Override
                                     public void onAdLoaded() {
                                     }

                                     @Override
                                     public void onAdFailedToLoad(int errorCode) {
                                     }

                                     @Override
                                     public void onAdOpened() {
                                     }

                                     @Override
                                     public void onAdClicked() {
                                     }

                                     @Override
                                     public void onAdLeftApplication() {
                                     }

                                     @Override
                                     public void onAdClosed() {
                                     }
                                 }
            );

            // The title is stored, but the next block turns off the action bar's own title
            // display.
            setTitle( mTitle );

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            setupAdapter();
        }catch (Exception e){
            Log.e(TAG, e);
        }

        // Kept in its own try so an analytics failure cannot undo the setup above.
        try{
            Utilities.sendToGoogleAnalytics("category "+selectedCat.getName(),
                    "category "+selectedCat.getName(), "category "+selectedCat.getName(), context);
        }catch(Exception e){
            Log.e(TAG, e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if( firsttimeopen == 0 ) {
            try{
            // The flag is set only after a normal return. If checkListings throws, the exception
            // is swallowed and the call is retried on the next resume.
            checkListings();
            firsttimeopen = 1;
            }catch(Exception e){}
        }
        try{
            // Runs on every resume, so changes to the listings made on other screens are redrawn
            // when the user comes back. A missing adapter is caught and logged.
            recycleView.getAdapter().notifyDataSetChanged();
        }catch(Exception e){
            Log.e(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        // While the search panel is open, openSearchMenu is called with this category; the normal
        // back handling still runs afterwards.
        if( isSearchOpen() )
            openSearchMenu(selectedCat);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * With no subcategories, it only clears hasSubCategories. Otherwise it makes sure
     * listingsToDisplay exists and compares its size with the total count. Equal sizes call
     * refreshTable. Any difference, or a positive total with an empty list, only logs. For
     * example, a total of 5 with 5 displayed refreshes the table, while 5 with 3 displayed just
     * logs.
     */
    public void checkListings()
    {
        if (selectedCat.getSubcategories() == null || selectedCat.getSubcategories().size() == 0 ) {
            hasSubCategories = false;
            return;
        }else{
            hasSubCategories = true;
        }

        // An empty list is created so the size checks below never see null.
        if(selectedCat.getListingsToDisplay()==null)
            selectedCat.setListingsToDisplay(new ArrayList<>());

        boolean needToGoICount = false;
        if(selectedCat.getNumberTotalListings()>0 &&
                selectedCat.getListingsToDisplay().isEmpty()){
            needToGoICount = true;
        }else{

            if (selectedCat.getListingsToDisplay().size() == selectedCat.getNumberTotalListings()) {
                Log.d(TAG,"Already have Listings: ");
                refreshTable();
            }else {
                needToGoICount = true;
            }
        }
        if( needToGoICount ) {
            Log.d(TAG,"Search fo Listings: "+selectedCat.getNumberTotalListings()+" "+selectedCat.getListingsToDisplay().size());
        }
    }

    public void refreshTable(){
        // Builds one list per subcategory, in catList order, so values[i] belongs to subcategory
        // i.
        List<ArrayList<Listing>> values = new ArrayList<ArrayList<Listing>>();

        for(Categories c : selectedCat.getSubcategories()){
            if(c.currentListings==null)
                c.currentListings = new ArrayList<Listing>();
            // ArrayList.clone is shallow: the adapter gets its own list, but the Listing objects
            // are shared with the category. A null list is first replaced with an empty one, which
            // is stored back on the category.
            values.add((ArrayList<Listing>) c.currentListings.clone());
        }

        ((SubCategoryAdapter)recycleView.getAdapter()).values = values;
        ((SubCategoryAdapter)recycleView.getAdapter()).catList = selectedCat.getSubcategories();
        recycleView.getAdapter().notifyDataSetChanged();
    }

    private void setupAdapter(){

        // Builds the same per-subcategory snapshot as refreshTable, but for a new adapter.
        List<ArrayList<Listing>> values = new ArrayList<ArrayList<Listing>>();

        for(Categories c : selectedCat.getSubcategories()){
            if(c.currentListings==null)
                c.currentListings = new ArrayList<Listing>();
            values.add((ArrayList<Listing>) c.currentListings.clone());
        }

        SubCategoryAdapter sadapter = new SubCategoryAdapter(this.context,
                values, selectedCat.getSubcategories(), selectedCat, this);
        recycleView.setVisibility(View.VISIBLE);
        recycleView.setAdapter(sadapter);
        sadapter.setOnItemClickListener(new SubCategoryAdapter.ItemClickListener(){
            @Override
            public void onItemClick(int position, Categories category ) {

                // Taps are ignored while the search panel is open.
                if( isSearchOpen() )
                    return;

                // A category with a null or empty subcategory list counts as a leaf and opens the
                // listings results screen.
                if( category.getSubcategories() == null
                        || category.getSubcategories().size() == 0 ) {
                    Intent intent = new Intent(context, ListingsResultsActivity.class);
                    PoulisetoData.getInstance().setLastLevelCategorySelection(category);
                    context.startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }else{
                    // The shared field is set before the new instance starts, because its onCreate
                    // reads the category from there.
                    PoulisetoData.getInstance().currentsubcategory = category;
                    Intent intent = new Intent(context, SubCategoryActivity.class);
                    context.startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.main_activity_pouliseto, menu );
        this.menu = menu;
        try {
            // The second menu item is dimmed to alpha 64 of 255 when no user is connected, but it
            // is not disabled. When a user is connected, it is enabled and shown at full alpha.
            MenuItem specialitem = menu.getItem(1);

            if ( !PoulisetoData.getInstance().hasUserConnected ) {
                specialitem.getIcon().setAlpha(64);
            } else {
                specialitem.setEnabled( true );
                specialitem.getIcon().setAlpha(255);
            }
        } catch(Exception e){
            Log.e(TAG, e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.action_photo:
                // Only a connected user can open the camera screen, with "From" set to
                // "FirstStep". Anyone else gets the not-logged-in message.
                if ( PoulisetoData.getInstance().hasUserConnected ) {
                    Intent i = new Intent( this,CameraCaptureActivity.class);
                    i.putExtra("From", "FirstStep");
                    startActivity(i);
                } else {
                    showMessageDialog(R.string.notlogin);
                }
                return true;
            case R.id.action_search: {
                openSearchMenu(selectedCat);
                // After the search panel opens, focus moves to its main layout.
                View content = findViewById(R.id.searchLayout).findViewById(R.id.mainlayout);
                content.requestFocus();
                return true;
            }
            case android.R.id.home:
                // The search panel is removed before the back handling runs.
                removeSearchMenu();
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void sendReport( String listingId ) {
        // A null listing id sends nothing.
        if( listingId == null )
            return;
        // Wraps the single listing id in a one-element ViewCounters, logs it as JSON, and starts
        // the PUT only when the wrapped list is non-empty.
        ViewCounters vct = new ViewCounters();
        ViewCounter vc = new ViewCounter();
        List<ViewCounter> vcounters = new ArrayList<>();
        vc = vc.viewCounterWithListingID( listingId );
        vcounters.add( vc );
        vct = vct.viewCountersWithArray( vcounters );
        String json = new Gson().toJson( vct );
        android.util.Log.d("view_counters", json);
        if( vct.view_counters.size() > 0 )
            new UpdateCountsOfListing(vct).execute();
    }

    /**
     * PUTs the view counters on a worker thread; the response is not examined.
     */
    private class UpdateCountsOfListing extends AsyncTask<Void, Void, RestResponse> {

        private ViewCounters view_counters;

        public UpdateCountsOfListing( ViewCounters viewcounters ){
            view_counters = viewcounters;
        }

        @Override
        protected  RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().put("https://www.marketplace.example/api/v4/listings/view_counters", view_counters, RestResponse.class );
        }

        @Override
        protected void onPostExecute(RestResponse result) {
            super.onPostExecute(result);
        }
    }
}
