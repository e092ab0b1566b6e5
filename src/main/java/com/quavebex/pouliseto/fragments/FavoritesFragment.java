/*
 * Shows the user's favorite listings in a grid, using the list held in the PoulisetoData singleton
 * and downloading it only when that list is empty. A local broadcast with action "ChangeFavorites"
 * calls refreshAdapter, which makes the same choice again; the receiver is registered in
 * onCreateView and unregistered in onDestroyView. Tapping a listing opens its details screen.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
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

public class FavoritesFragment extends PoulisetoFragment {

    /**
     * Type value passed to ListingGridAdapter together with the favorites list.
     */
    private static final int TYPE_FAVORITES = 2;
    private static final int ARG_SECTION_NUMBER = 6;
    private static final String TAG = "FavoritesFragment";

    private RecyclerView gridView;

    private ListingGridAdapter adapter;

    /**
     * Kept so a recreated view reuses the inflated layout; the favorites check still runs on every
     * onCreateView.
     */
    private View rootView;

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Utilities.sendToGoogleAnalytics("user favorites","user favorites","user favorites", getActivity());

        // get the instance of the broadcast manager
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // register the receiver to the broadcast manager
        broadcastManager.registerReceiver(MessageReceiverChangeFavorites,
                new IntentFilter("ChangeFavorites"));

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_with_recyclerview, container,
                    false);
            gridView = rootView.findViewById(R.id.recyclerView);
        }

        // An empty cached list is treated as not yet loaded, so a user with no favorites fetches
        // again each time the view is created.
        if (PoulisetoData.getInstance().getFavoriteListing().size() == 0) {
            new FetchUsersFavoritesListings().execute();
        } else {
            setupAdapter();
        }
        return rootView;
    }

    public void setupAdapter() {
        // Each call builds a new adapter and layout manager, with two columns on phones and five
        // on tablets.
        adapter = new ListingGridAdapter(getActivity(), PoulisetoData.getInstance().getFavoriteListing(), TYPE_FAVORITES);
        gridView.setHasFixedSize(true);

        int number_of_columns=2;

        if(Utilities.isTablet(getContext()))
            number_of_columns=5;
        gridView.setLayoutManager(new SafeGridLayoutManager(getContext(), number_of_columns));
        gridView.setAdapter(adapter);

        // set the on item click listener for the grid
        adapter.setOnItemClickListener(new ListingGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Listing listing) {
                Intent i = new Intent(getActivity(), ListingDetailsActivity.class);
                // The listing is passed as the value MapData.put returns, under the key
                // "selected_listing".
                i.putExtra("selected_listing", MapData.getInstance().put(listing));
                startActivity(i);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // unregister the broadcast manager
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(MessageReceiverChangeFavorites);
        super.onDestroyView();
    }

    /**
     * Ignores the intent's contents and only rebuilds the grid or fetches the list again.
     */
    private BroadcastReceiver MessageReceiverChangeFavorites = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAdapter();
        }
    };

    public void refreshAdapter() {
        if (PoulisetoData.getInstance().getFavoriteListing().size() == 0) {
            new FetchUsersFavoritesListings().execute();
        } else {
            setupAdapter();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    // hide the first two items of the menu that the activity
    // shares with all the fragments
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // If the menu has fewer than two items, getItem throws and the catch logs it, leaving
            // the menu as it is.
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            ((MainPoulisetoActivity) activity).onSectionAttached(ARG_SECTION_NUMBER);
        }
    }

    // get the user's favorite listings
    private class FetchUsersFavoritesListings extends AsyncTask<Void, Void, RestResponse> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().get("https://www.classifieds.example/api/v4/user/favorites", RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            try {
                dismissProgressDialog();
                // A server error shows its message in a dialog and keeps the cached list. A null
                // response falls through to the else branch, where reading favorite_listings
                // throws a NullPointerException that the catch turns into the connection-error
                // toast.
                if (response != null && response.error != null) {
                    new AlertDialog.Builder(getActivity()).setTitle("").setMessage(response.error.getErrorMessage())
                            .setNegativeButton(android.R.string.yes, null).show();
                } else {
                    // Replaces the cached favorites, then rebuilds the grid from them.
                    PoulisetoData.getInstance().setFavoriteListing(response.favorite_listings);
                    setupAdapter();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(getActivity(),
                        R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(response);
        }
    }

}
