/*
 * Shows the user's purchases in a grid, loaded by posting a PaymentsRequest built from the
 * PoulisetoData session ID to the REST service. The view is inflated once and kept in rootView.
 * Each call to onCreateView, and each RESULT_OK for REFRESH_ITEMS, starts a FetchUsersPurchases
 * task. That task shows a progress dialog, posts in the background, then either shows the server's
 * error message or rebuilds the grid through setupAdapter. The options menu hides its first two
 * items, and attaching to the activity reports section 5.
 */
package com.quavebex.pouliseto.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.adapters.ListingPurchasesGridAdapter;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.custom.SafeGridLayoutManager;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.PaymentsRequest;
import com.quavebex.pouliseto.rest.newapi.PaymentsResponse;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class MyPurchasesFragment extends PoulisetoFragment {

    /**
     * Request code checked in onActivityResult; only a RESULT_OK arriving with this code reloads
     * the purchases.
     */
    public static final int REFRESH_ITEMS = 213;

    private View rootView;
    private RecyclerView gridView;
    private static final String TAG = "MyPurchasesFragment";

    private ListingPurchasesGridAdapter adapter;

    /**
     * The section number reported to the hosting activity.
     */
    private static final int ARG_SECTION_NUMBER = 5;
    /**
     * Filled from the "argSectionNumber" argument in onCreate, or -1 when that key is absent;
     * onAttach reports the constant ARG_SECTION_NUMBER, not this field.
     */
    private int sectionNumber;

    /**
     * Returns a new instance of this fragment.
     */
    public static MyPurchasesFragment newInstance() {
        return new MyPurchasesFragment();
    }

    public MyPurchasesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt("argSectionNumber", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utilities.sendToGoogleAnalytics("my purchases", "my purchases", "my purchases", getActivity());
        // The view, grid and empty adapter are built only on the first call; later calls reuse
        // them but still start a fresh fetch below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_with_recyclerview, container, false);
            gridView = rootView.findViewById(R.id.recyclerView);

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            gridView.setHasFixedSize(true);

            // use a grid layout manager with more columns on tablets
            int columns = 2;
            // Two columns on phones, five when Utilities reports a tablet.
            if (Utilities.isTablet(getContext())) {
                columns = 5;
            }
            gridView.setLayoutManager(new SafeGridLayoutManager(getContext(), columns));

            // An empty adapter is attached first, so the grid already has an adapter before the
            // fetch returns.
            adapter = new ListingPurchasesGridAdapter(this, new ArrayList<PaymentsResponse>());

            gridView.setAdapter(adapter);
        }

        // Runs on every view creation, so coming back to this fragment reloads the purchases from
        // the server.
        new FetchUsersPurchases().execute();

        return rootView;
    }

    public void setupAdapter(List<PaymentsResponse> purchases) {
        // A null list from the response becomes an empty grid instead of being handed to the
        // adapter.
        if (purchases == null) {
            purchases = new ArrayList<>();
        }
        adapter = new ListingPurchasesGridAdapter(this, purchases);
        // Replaces the adapter instead of updating the old one; passing false keeps the existing
        // views rather than recycling them all first.
        gridView.swapAdapter(adapter, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REFRESH_ITEMS && resultCode == Activity.RESULT_OK) {
            new FetchUsersPurchases().execute();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // getItem throws when the menu has fewer than two items; the error is logged and the menu
        // is still prepared.
        try {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            ((MainPoulisetoActivity) context).onSectionAttached(
                    ARG_SECTION_NUMBER);
        }
    }

    private class FetchUsersPurchases extends AsyncTask<Void, Void, RestResponse> {
        private PaymentsRequest paymentRequest;

        /**
         * The session ID is read when the task is constructed on the calling thread, before
         * execute runs.
         */
        public FetchUsersPurchases() {
            PoulisetoData poulisetoData = PoulisetoData.getInstance();
            paymentRequest = new PaymentsRequest(poulisetoData.getSessionID());
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {

            return RestServices.getInstance()
                    .post("https://www.marketplace.example/rest/v4/my_payments/",
                    paymentRequest, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            try {
                dismissProgressDialog();
                // With a null response, reading response.error throws a NullPointerException. The
                // catch below turns that into a no-connection toast, and the progress dialog has
                // already been dismissed.
                if (response.error != null) {
                    showMessageDialog(response.error.getErrorMessage());
                } else {
                    setupAdapter(response.payments);
                }
            } catch (NullPointerException e) {
                Toast.makeText(getContext(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                Log.e(TAG, e.toString());
            }
        }
    }
}
