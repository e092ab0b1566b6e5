/*
 * Shows one checkout tab's list of payment methods and the user's pick. newInstance stores the
 * tab's PaymentMethodCheckout as Gson JSON in the fragment arguments, and onCreateView parses it
 * back before setupAdapter builds the list. For the credit-card type the list comes from the cards
 * held in PoulisetoData, and the add button opens a dialog for a new card. Any other type shows
 * one entry named by the checkout's string resource. The host must be a ListingBuyActivity: it
 * supplies the stored selection for the tab and is told to resize its pager after each rebuild.
 */
package com.quavebex.pouliseto.fragments.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.AddPaymentMethodDialog;
import com.quavebex.pouliseto.activities.ListingBuyActivity;
import com.quavebex.pouliseto.adapters.PaymentMethodsBasketAdapter;
import com.quavebex.pouliseto.custom.PoulisetoCodes;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.interfaces.PoulisetoPaymentInterface;
import com.quavebex.pouliseto.rest.newapi.PaymentMethod;
import com.quavebex.pouliseto.utilities.payment.PaymentMethodCheckout;

import java.util.ArrayList;
import java.util.List;

public class PaymentBasketFragment extends PoulisetoFragment implements PoulisetoPaymentInterface {

    private static final String TAG = "PaymentBasketFragment";
    /**
     * Marks the add-card dialog result so onActivityResult reacts only to that dialog.
     */
    private static final int ADD_PAYMENT_REQUEST_CODE = 551;

    private RecyclerView paymentMethodsRecyclerView;
    private FloatingActionButton addPaymentMethod;
    private PaymentMethodsBasketAdapter paymentMethodsAdapter = null;
    private PaymentMethodCheckout paymentMethodCheckout;

    /**
     * Index of this tab in the host's pager; it keys the stored selection and the height update,
     * and is -1 if the argument was never set.
     */
    private int tabNumber;

    public PaymentBasketFragment() {
    }

    /**
     * Arguments are a Bundle, so the checkout is carried as a JSON string; the fragment therefore
     * works on a parsed copy, never on the caller's object.
     */
    public static PaymentBasketFragment newInstance(PaymentMethodCheckout paymentMethodCheckout, int tabNumber) {
        PaymentBasketFragment fragment = new PaymentBasketFragment();

        Bundle args = new Bundle();
        Gson gson = new Gson();


        String json = gson.toJson(paymentMethodCheckout);

        args.putString("json", json);
        args.putInt("tab_number", tabNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_payment_basket, container, false);

        Bundle args = getArguments();

        String json = args.getString("json");
        tabNumber = args.getInt("tab_number", -1);
        Gson gson = new Gson();
        paymentMethodCheckout = gson.fromJson(json, PaymentMethodCheckout.class);


        addPaymentMethod = (FloatingActionButton) rootView.findViewById(R.id.addPaymentMethodFloatingActionButton);
        paymentMethodsRecyclerView = (RecyclerView) rootView.findViewById(R.id.paymentsRecyclerView);

        paymentMethodsRecyclerView.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        paymentMethodsRecyclerView.setLayoutManager(linearLayoutManager);
        paymentMethodsRecyclerView.setNestedScrollingEnabled(false);

        setupAdapter(paymentMethodCheckout);


        return rootView;
    }

    /**
     * Returns null until onCreateView has created the adapter.
     */
    public PaymentMethod getSelectedPaymentMethod() {
        return paymentMethodsAdapter == null ? null : paymentMethodsAdapter.getSelectedPaymentMethod();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setupAdapter(PaymentMethodCheckout paymentMethodCheckout) {
        List<PaymentMethod> paymentMethods;

        // Only the credit-card type gets a click handler on the add button. The button's
        // visibility is set separately, from onlinePayment.
        if (paymentMethodCheckout.key == PoulisetoCodes.PaymentTypes.CREDIT_CARD_KEY) {
            PoulisetoData poulisetoData = PoulisetoData.getInstance();

            paymentMethods = poulisetoData.getCreditCardPaymentMethods();

            addPaymentMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AddPaymentMethodDialog.class);
                    intent.putExtra("active_tab", 0);
                    startActivityForResult(intent, ADD_PAYMENT_REQUEST_CODE);
                }
            });
        } else {
            paymentMethods = new ArrayList<>();
            // Types other than credit card get a single entry labelled with the checkout's string
            // resource and null as the second constructor argument.
            paymentMethods.add(new PaymentMethod(getResources().getString(paymentMethodCheckout.resId), null));
        }


        // The host keeps each tab's chosen method as a hash code. A null result means nothing was
        // chosen and the first entry is used. The cast throws if the fragment is hosted by any
        // other activity.
        Integer paymentMethodHashcode = ((ListingBuyActivity) getContext()).getSelectedPaymentMethod(tabNumber);
        int pos = 0;
        if (paymentMethodHashcode != null) {
            // Last method whose hash matches the stored selection; first one otherwise
            int index = 0;
            // Example: hashes [A, B, A] with stored A give pos 2; if no hash matches, pos stays 0.
            for (PaymentMethod paymentMethod : paymentMethods) {
                if (paymentMethod.hashCode() == paymentMethodHashcode) {
                    pos = index;
                }
                index++;
            }
        } else {
            pos = 0;
        }



        paymentMethodsAdapter = new PaymentMethodsBasketAdapter(paymentMethods, getContext(), paymentMethodCheckout.onlinePayment, pos, tabNumber);
        addPaymentMethod.setVisibility(paymentMethodCheckout.onlinePayment ? View.VISIBLE : View.GONE);
        // After the adapter is attached, the host is asked to resize the pager for this tab, since
        // the list height may have changed.
        paymentMethodsRecyclerView.setAdapter(paymentMethodsAdapter);
        ((ListingBuyActivity) getContext()).updateViewPagerHeight(tabNumber);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or a cancelled dialog leaves the list unchanged.
        if (requestCode == ADD_PAYMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshAdapter();
        }
    }

    @Override
    public void refreshAdapter() {
        try {
            paymentMethodsAdapter.clear();
            setupAdapter(paymentMethodCheckout);
        } catch (Exception e) {
        }
    }
}
