/*
 * Lists the user's credit-card payment methods in a RecyclerView and opens AddPaymentMethodDialog
 * to add one. When the view is created, an EveryPayProvider that holds this fragment as its
 * PoulisetoPaymentInterface is asked for the cards. refreshAdapter, the interface's callback,
 * reads the credit-card methods from PoulisetoData and rebuilds the list. It also runs when the
 * add dialog returns RESULT_OK.
 */
package com.quavebex.pouliseto.fragments.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.AddPaymentMethodDialog;
import com.quavebex.pouliseto.adapters.PaymentMethodsAdapter;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.interfaces.PoulisetoPaymentInterface;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.newapi.PaymentMethod;
import com.quavebex.pouliseto.utilities.payment.EveryPayProvider;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodsFragment extends PoulisetoFragment implements PoulisetoPaymentInterface {
    private static final String TAG = "PaymentMethodsFragment";
    private static final int ADD_PAYMENT_REQUEST_CODE = 552;

    private View rootView;
    private RecyclerView paymentMethodsRecyclerView;
    private PaymentMethodsAdapter paymentMethodsAdapter;
    private FloatingActionButton paymentMethodsButton;

    /**
     * Created once per onCreateView. The same instance is handed to every adapter built in
     * setupAdapter.
     */
    private EveryPayProvider everyPayProvider;

    public PaymentMethodsFragment() {
        // Required empty public constructor
    }

    public static PaymentMethodsFragment newInstance() {
        return new PaymentMethodsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_payment_methods, container, false);

        paymentMethodsButton = rootView.findViewById(R.id.paymentMethodsButton);
        paymentMethodsRecyclerView = rootView.findViewById(R.id.paymentMethodsRecyclerView);
        paymentMethodsRecyclerView.setHasFixedSize(true);
        paymentMethodsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        everyPayProvider = new EveryPayProvider(this);
        everyPayProvider.getCreditCards();

        paymentMethodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSelect = new Intent(getContext(), AddPaymentMethodDialog.class);
                // Opens the dialog on its first tab.
                intentSelect.putExtra("active_tab", 0);
                startActivityForResult(intentSelect, ADD_PAYMENT_REQUEST_CODE);
            }
        });


        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_PAYMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshAdapter();
        }
    }

    /**
     * The methods are copied into a new list, so the adapter holds its own list rather than
     * PoulisetoData's. Any exception while reading or building is logged, and the current adapter
     * stays in place.
     */
    @Override
    public void refreshAdapter() {
        Log.i(TAG, "Refresh Payment Adapter");
        try {
            List<PaymentMethod> paymentMethods = new ArrayList<>();

            paymentMethods.addAll(PoulisetoData.getInstance().getCreditCardPaymentMethods());

            setupAdapter(paymentMethods);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    private void setupAdapter(List<PaymentMethod> paymentMethods) {
        Log.i(TAG, "setupAdapter");
        // The first call attaches the adapter. Later calls use swapAdapter with
        // removeAndRecycleExistingViews false, so existing item views can be reused by the new
        // adapter.
        boolean hasAdapter = paymentMethodsAdapter != null;
        paymentMethodsAdapter = new PaymentMethodsAdapter(paymentMethods, getContext(), everyPayProvider);
        if (!hasAdapter) {
            paymentMethodsRecyclerView.setAdapter(paymentMethodsAdapter);
        } else {
            paymentMethodsRecyclerView.swapAdapter(paymentMethodsAdapter, false);
        }

    }
}
