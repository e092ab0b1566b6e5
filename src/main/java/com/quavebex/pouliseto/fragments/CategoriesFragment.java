/*
 * Shows the top-level categories in a grid, downloading them in the background and keeping them in
 * the shared PoulisetoData singleton so that a recreated view can reuse them. GetCategories stores
 * the download, and updateCategories builds a root category from it, gives the root and each
 * first-level category with a null or empty price specification a default one, then rebuilds the
 * adapter. Two int flags tie this to the lifecycle: changeView marks that the fragment has
 * stopped, and retrieveNewCategories marks data that was stored but not yet applied, so onResume
 * can apply it later. After an update, a listing waiting from a notification may be fetched and
 * opened.
 */
package com.quavebex.pouliseto.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ListingDetailsActivity;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.activities.SubCategoryActivity;
import com.quavebex.pouliseto.adapters.CategoryGridAdapter;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.custom.SafeGridLayoutManager;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.AllCats;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.SpecificationWithListValue;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends PoulisetoFragment {
    /**
     * Kept across onCreateView calls, so the layout inflation and the first fetch happen only
     * while it is still null.
     */
    private View rootView;

    // the fragment initialization parameters
    static final int ARG_SECTION_NUMBER = 0;

    // the main grid
    private RecyclerView gridView;

    // the adapter for the grid with the categories
    private CategoryGridAdapter adapter;
    Context context;
    private static final String TAG = "CategoriesFragment";
    /**
     * Set to 1 by onStop and back to 0 at the end of onResume; while it is 1, GetCategories stores
     * its result without calling updateCategories.
     */
    int changeView = 0;

    /**
     * Set to 1 once a non-empty category list is stored and back to 0 when updateCategories has
     * applied it; onResume needs both this and changeView at 1 to apply a result that arrived
     * while the fragment was stopped.
     */
    int retrieveNewCategories=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utilities.sendToGoogleAnalytics("main categories","main categories","main categories", getActivity());

        context = this.getActivity();
        if (rootView == null) {
            // The timestamp is set before the first fetch, so a view created again within 15
            // minutes uses the cached data once it has arrived.
            PoulisetoData.getInstance().lastTimeTakeCategories = System.currentTimeMillis();
            rootView = inflater.inflate(R.layout.fragment_main_activity_pouliseto,
                    container, false);
            gridView = rootView.findViewById(R.id.gridView1);
            gridView.setHasFixedSize(true);

            // Two columns on phones and four on tablets.
            int number_of_columns=2;

            if(Utilities.isTablet(getContext()))
                number_of_columns=4;


            // set the grid layout manager
            gridView.setLayoutManager(new SafeGridLayoutManager(getContext() , number_of_columns));
            new GetCategories().execute();
        }else{
            // refresh the categories if they are older than 15 minutes, or if none have arrived yet
            if(((System.currentTimeMillis() - PoulisetoData.getInstance().lastTimeTakeCategories) > 900000)
                    || PoulisetoData.getInstance().getRootCategory() == null){
                // For example, a timestamp taken 16 minutes ago gives 960000 ms elapsed, which is
                // more than 900000, so a new download starts; at 10 minutes (600000 ms) the cached
                // root category is shown instead.
                new GetCategories().execute();
            }else{
                setupAdapter();
            }
        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        changeView=1;
    }

    /**
     * recreates the grid view with the saved data ( the subcategories of the root category )
     */
    public void setupAdapter() {
        // If no root category has been built yet, the call on it throws, and the catch leaves the
        // grid as it was.
        try {
            adapter = new CategoryGridAdapter(getActivity(), PoulisetoData.getInstance().getRootCategory().getSubcategories());
            adapter.setOnItemClickListener(new CategoryGridAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position, Categories currentsubcategory) {

                    // Taps are ignored while the host's search is open; the context is cast to
                    // PoulisetoActivity, so the host must be one.
                    if (((PoulisetoActivity) context).isSearchOpen()) {
                        return;
                    }
                    // The tapped category goes into the shared singleton because the intent that
                    // opens SubCategoryActivity carries no extras.
                    PoulisetoData.getInstance().setActiveParentCat(currentsubcategory);
                    PoulisetoData.getInstance().currentsubcategory = currentsubcategory;
                    Intent i = new Intent(getActivity(), SubCategoryActivity.class);
                    context.startActivity(i);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);// run
                    // the
                    // new
                    // Activity
                }
            });
            gridView.setAdapter(adapter);
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a result that arrived while stopped; the progress dialog shown here is dismissed
        // inside updateCategories.
        if( changeView == 1 && retrieveNewCategories==1) {
            showProgressDialog();
            try{
                updateCategories();
            }catch(NullPointerException e){

            }
        }
        // Cleared so that later downloads call updateCategories straight from onPostExecute.
        changeView = 0;

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            ((MainPoulisetoActivity)activity).onSectionAttached(ARG_SECTION_NUMBER);
        }
    }

    /**
     * Runs the category request off the main thread, with the progress dialog shown for its whole
     * duration.
     */
    private class GetCategories extends AsyncTask<Void, Void, AllCats> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected AllCats doInBackground(Void... params) {
            return RestServices.getInstance().get("https://www.classifieds.example/api/v4/categories", AllCats.class);
        }

        @Override
        protected void onPostExecute(AllCats response) {
            // A null result is treated as a lost connection and only shows a toast.
            dismissProgressDialog();

            // if the internet is not working
            if (response == null) {
                Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            } else {
                // The result is stored even when its category list is empty, but only a non-empty
                // list refreshes the timestamp and leads to an update.
                PoulisetoData.getInstance().setAllCats(response);

                try {
                    if (PoulisetoData.getInstance().getAllCats().categories.size() > 0) {
                        retrieveNewCategories=1;
                        PoulisetoData.getInstance().lastTimeTakeCategories = System.currentTimeMillis();
                        // If the fragment has stopped, the update waits for onResume, which finds
                        // retrieveNewCategories at 1.
                        if(changeView==0) {
                            updateCategories();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }
        }
    }

    public void updateCategories() {
        // Replaces any previous root with one built from the flat list of all categories.
        PoulisetoData.getInstance().setRootCategory(Categories.generateRootCategory(PoulisetoData.getInstance().getAllCats().categories));

        // create the price specification for all categories
        SpecificationWithListValue priceSpecification = new SpecificationWithListValue();
        priceSpecification.setName(context.getString(R.string.price));
        priceSpecification.setId("price");
        priceSpecification.setNameFrom(context.getString(R.string.from_price));
        priceSpecification.setNameTo(context.getString(R.string.to_price));
        // A single list object is attached to the root and to every first-level category that
        // needs the default, so they all share it.
        List<SpecificationWithListValue> priceSpec = new ArrayList<>();
        priceSpec.add(priceSpecification);

        // add the price specification to the root category
        PoulisetoData.getInstance().getRootCategory().setPriceSpecification(priceSpec);

        // add the price specification to all "level 1" categories
        for (Categories category : PoulisetoData.getInstance().getRootCategory().getSubcategories()) {
            // if the price specification is null set the default
            if (category.getPriceSpecification() == null) {
                category.setPriceSpecification(priceSpec);
                // if it not null but its size is 0 set the default
            } else if (category.getPriceSpecification().size() == 0) {
                category.setPriceSpecification(priceSpec);
            }
        }
        setupAdapter();
        dismissProgressDialog();
        retrieveNewCategories=0;

        // A local broadcast with action "MenuSearch" lets receivers refresh once the new tree is
        // in place.
        Intent intentRefresh = new Intent("MenuSearch");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentRefresh);

        // A notification listing is pending only when both its listing id and its category id are
        // non-empty; it is handled here because the category lookup needs the new root.
        if (PoulisetoData.getInstance().openNotificationListing.length() > 0 && PoulisetoData.getInstance().openNotificationCategory.length() > 0) {
            new FindListing().execute();
        }
    }

    /**
     * Downloads the listing named by the pending notification and opens its details.
     */
    private class FindListing extends AsyncTask<Void, Void, RestResponse> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().get("https://www.classifieds.example/api/v4/listings/"
                            + PoulisetoData.getInstance().openNotificationListing,
                    RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            try {
                dismissProgressDialog();
                if (response.listing != null) {
                    // The notification category is looked up in the new tree, and its mainCategory
                    // becomes the active parent; if the lookup fails, the exception is caught
                    // below and nothing opens.
                    Categories parent = PoulisetoData.getInstance().getRootCategory().getCategoryById(PoulisetoData.getInstance().openNotificationCategory).mainCategory();
                    PoulisetoData.getInstance().setActiveParentCat(parent);
                    Intent i = new Intent(getActivity(), ListingDetailsActivity.class);
                    // The listing is passed as the value MapData.put returns, not as a parcel.
                    i.putExtra("selected_listing", MapData.getInstance().put(response.listing));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
    }
}
