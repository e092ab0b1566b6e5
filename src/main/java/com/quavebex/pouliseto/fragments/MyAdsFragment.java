/*
 * Shows the user's own listings in a grid and opens a listing's details when one is tapped. The
 * list is cached in the shared PoulisetoData. Both onResume and the local "ChangeMyListings"
 * broadcast fetch from the server when that cache is empty and otherwise rebuild the adapter from
 * the cache. The broadcast receiver is registered in onCreateView and unregistered in
 * onDestroyView. The camera menu action starts a new listing only for a connected user, and only
 * after the root category is loaded.
 */
package com.quavebex.pouliseto.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.CameraCaptureActivity;
import com.quavebex.pouliseto.activities.ListingDetailsActivity;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.adapters.ListingGridAdapter;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.custom.SafeGridLayoutManager;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.Utilities;

public class MyAdsFragment extends PoulisetoFragment {

    private static final String TAG = "MyAdsFragment";
    private ListingGridAdapter adapter;
    private RecyclerView gridView;
    private View rootView;
    /**
     * Type passed to ListingGridAdapter to mark the grid as the user's own ads.
     */
    private int TYPE_MY_ADS = 1;

    /**
     * Section number reported to the main activity when this fragment is attached.
     */
    private static final int ARG_SECTION_NUMBER = 4;

    /**
     * Returns a new instance of this fragment.
     */
    public static MyAdsFragment newInstance() {
        return new MyAdsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        Utilities.sendToGoogleAnalytics("user listings", "user listings", "user listings", getActivity());

        // The receiver is registered on every onCreateView call, even when the cached rootView is
        // returned. onDestroyView removes it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(MessageReceiverChangeMyListings, new IntentFilter("ChangeMyListings"));

        // The layout is inflated once per fragment instance, and gridView is set only here.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_with_recyclerview, container, false);

            gridView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        }

        return rootView;
    }

    /**
     * Builds a new adapter from the cached list on each call. It needs gridView, so it can run
     * only after onCreateView.
     */
    public void setupAdapter() {

        adapter = new ListingGridAdapter(getActivity(), PoulisetoData.getInstance().getMyOwnListings(), TYPE_MY_ADS);

        gridView.setHasFixedSize(true);
        int columns = 2;
        boolean isTablet = Utilities.isTablet(getContext());
        // Tablets get 5 columns and phones get 2.
        if(isTablet) columns = 5;
        gridView.setLayoutManager(new SafeGridLayoutManager(getContext(), columns));
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ListingGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Listing listing) {
                Intent listingDetailsActivity = new Intent(getContext(), ListingDetailsActivity.class);
                // The intent carries the value returned by MapData.put rather than the Listing
                // object itself.
                listingDetailsActivity.putExtra("selected_listing", MapData.getInstance().put(listing));
                startActivity(listingDetailsActivity);
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(MessageReceiverChangeMyListings);
        super.onDestroyView();
    }

    /**
     * A cached list of size 0 starts a server fetch, whose task calls setupAdapter when it
     * finishes. A non-empty list is shown at once. If the server returns an empty list, every
     * later call fetches again.
     */
    public void refreshAdapter() {
        if (PoulisetoData.getInstance().getMyOwnListings().size() == 0) {
            new FetchUsersListings().execute();
        } else {
            setupAdapter();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            menu.getItem(0).setVisible(false);
            // The first menu item is hidden and the second is shown on this screen.
            menu.getItem(1).setVisible(true);
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_photo:
                if (PoulisetoData.getInstance().hasUserConnected) {
                    // With no root category loaded, the tap does nothing but is still reported as
                    // handled.
                    if (PoulisetoData.getInstance().getRootCategory() != null) {
                        Intent photoActivity = new Intent(getContext(), CameraCaptureActivity.class);
                        photoActivity.putExtra("From", "FirstStep");
                        startActivity(photoActivity);
                    }
                } else {

                    new AlertDialog.Builder(getActivity())
                            .setTitle("")
                            .setMessage(R.string.notlogin)
                            .setNegativeButton(android.R.string.yes, null)
                            .show();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Precondition: any Activity host is cast to MainPoulisetoActivity.
        if (activity instanceof Activity) {
            ((MainPoulisetoActivity) activity).onSectionAttached(
                    ARG_SECTION_NUMBER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same rule as refreshAdapter, so returning to the screen either reuses the cache
        // or fetches when it is empty.
        if (PoulisetoData.getInstance().getMyOwnListings().size() == 0) {
            new FetchUsersListings().execute();
        } else {
            setupAdapter();
        }
    }

    /**
     * Every "ChangeMyListings" broadcast reloads the grid through refreshAdapter.
     */
    private BroadcastReceiver MessageReceiverChangeMyListings = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAdapter();
        }
    };


    private class FetchUsersListings extends AsyncTask<Void, Void, RestResponse> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {

            // Requests the current user's listings from the server and parses them as a
            // RestResponse.
            return RestServices.getInstance().get("https://www.marketplace.example/api/v4/user/listings", RestResponse.class);

        }

        @Override
        protected void onPostExecute(RestResponse response) {
            try {

                dismissProgressDialog();

                // On a server error the message is shown and the cache and grid stay unchanged.
                if (response.error != null) {
                    showMessageDialog(response.error.getErrorMessage());
                } else {
                    // The cache is replaced before setupAdapter reads it, so the grid shows the
                    // fetched list.
                    PoulisetoData.getInstance().setMyOwnListings(response.listings);
                    setupAdapter();
                }
            } catch (NullPointerException npe) {
                Log.e(TAG, npe.toString());
                if (getActivity() == null) return;

                Toast.makeText(getActivity(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }
}
