/*
 * Lists the user's saved addresses in a RecyclerView and lets the user add one through
 * AddAddressDialog. Both onResume and a successful add result go through getAdressesIfNecessary,
 * which uses PoulisetoCacheData's list or, when that list is empty, runs FetchUsersAddresses. That
 * task GETs the addresses with the session ID, stores them in the cache and builds the adapter.
 * The host activity must implement OnFragmentInteractionListener; onAttach throws otherwise, and
 * the listener is asked to refresh the profile when the fetch reports an error.
 */
package com.quavebex.pouliseto.fragments.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.AddAddressDialog;
import com.quavebex.pouliseto.adapters.AddressAdapter;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.ResponseAddresses;
import com.quavebex.pouliseto.rest.newapi.UserAddress;
import com.quavebex.pouliseto.utilities.PoulisetoCacheData;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link PoulisetoFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AddressFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AddressFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p>
 * <p>
 * Address Manager
 */
public class AddressFragment extends PoulisetoFragment {

    private static final String TAG = "AddressFragment";
    /**
     * Host activity, set in onAttach and cleared in onDetach. It is only used from the fetch
     * task's error branch.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Request code for AddAddressDialog, checked in onActivityResult.
     */
    public static final int RESULT_ADDRESS = 221;

    private View rootView;
    private RecyclerView addressRecyclerView;
    private AddressAdapter adapter;

    public AddressFragment() {
        // Required empty public constructor
    }

    public static AddressFragment newInstance() {
        return new AddressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is kept across onCreateView calls, so the layout is inflated, padded and wired
        // only once, and the same view is returned when the fragment's view is recreated.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_address, container, false);

            addressRecyclerView = (RecyclerView) rootView.findViewById(R.id.addressRecyclerView);

            DisplayMetrics displayMetrics = getMetrics();
            // In landscape, the list gets a quarter of the screen width as padding on each side,
            // which leaves it the middle half. For example, 1920 px wide gives 480 px per side and
            // a 960 px list. Orientation is read only on first inflation.
            int padding = displayMetrics.widthPixels / 4;
            int orientation = this.getContext().getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                addressRecyclerView.setPadding(padding, 0, padding, 0);
            }

            rootView.findViewById(R.id.addAddressButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent addAddressDialog = new Intent(getContext(), AddAddressDialog.class);
                    startActivityForResult(addAddressDialog, RESULT_ADDRESS);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getAdressesIfNecessary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getAdressesIfNecessary refetches only when the cache is empty; otherwise it rebuilds the
        // adapter from whatever the cache holds at that point.
        if (requestCode == RESULT_ADDRESS && resultCode == Activity.RESULT_OK) {
            getAdressesIfNecessary();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getAdressesIfNecessary() {
        List<UserAddress> addresses = PoulisetoCacheData.getInstance().getAddresses();
        if (addresses.size() == 0) {
            new FetchUsersAddresses().execute();
        } else {
            setupAdapter(addresses);
        }
    }

    /**
     * Creates a new adapter on every call, passing this fragment to it, and resets the layout
     * manager each time.
     */
    public void setupAdapter(List<UserAddress> adresses) {
        Log.e(TAG,"Setup Adapter: " + adresses.size());
        adapter = new AddressAdapter(getContext(), adresses, this);
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        addressRecyclerView.setHasFixedSize(true);
        addressRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive refreshProfileFragment, instead of failing later
        // in the fetch task.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class FetchUsersAddresses extends AsyncTask<Void, Void, ResponseAddresses> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected ResponseAddresses doInBackground(Void... params) {

            return RestServices.getInstance().get("https://www.marketplace.example/rest/v4/get_address/" + PoulisetoData.getInstance().getSessionID(), ResponseAddresses.class);
        }

        @Override
        protected void onPostExecute(ResponseAddresses responseAddresses) {
            try {

                dismissProgressDialog();

                if (responseAddresses.containsError()) {

                    // On error the list is shown empty and the host is asked to refresh the
                    // profile. The cache is left unchanged here, so the next resume fetches again
                    // if it was empty.
                    Toast.makeText(getActivity(), responseAddresses.getError(), Toast.LENGTH_LONG).show();
                    setupAdapter(new ArrayList<UserAddress>());
                    mListener.refreshProfileFragment();

                } else {

                    // The cache is updated even when addresses is null, but the adapter is only
                    // rebuilt for a non-null list.
                    PoulisetoCacheData.getInstance().setAddresses(responseAddresses.addresses);
                    if (responseAddresses.addresses != null) {
                        setupAdapter(responseAddresses.addresses);
                    }
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(getActivity(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void refreshProfileFragment();
    }
}
