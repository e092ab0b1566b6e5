/*
 * Adds, deletes and lists the user's EveryPay cards through RestServices, each call running as an
 * AsyncTask while a progress dialog and result messages are shown on the host. The host is the
 * fragment when one was given, otherwise the activity, and whichever one refreshAdapter is called
 * on must implement PoulisetoPaymentInterface. Fetched cards are kept in the PoulisetoData
 * singleton. Add and delete both clear that cache before their request and call getCreditCards
 * when they finish, which refetches when the cache is null and otherwise refreshes from it. The
 * progress dialog shown at the start is dismissed only at the end of that chain, in
 * refreshPaymentAdapter or on a fetch error.
 */
package com.quavebex.pouliseto.utilities.payment;

import android.os.AsyncTask;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoCodes;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.interfaces.PoulisetoPaymentInterface;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.everypay.EveryPayAddCreditCard;
import com.quavebex.pouliseto.rest.newapi.everypay.EveryPayCard;
import com.quavebex.pouliseto.rest.newapi.everypay.RemoveCreditCardRequest;

public class EveryPayProvider {
    /**
     * Used only when poulisetoFragment is null, so it must then be non-null.
     */
    private PoulisetoActivity poulisetoActivity;
    /**
     * Takes priority over the activity for dialogs and adapter refresh whenever it is non-null.
     */
    private PoulisetoFragment poulisetoFragment;

    private static final String TAG = "EveryPayProvider";

    private static final String VISA = "Visa";
    private static final String MASTERCARD = "MasterCard";
    private static final String MAESTRO = "Maestro";

    public EveryPayProvider(PoulisetoActivity poulisetoActivity) {
        this(poulisetoActivity, null);
    }

    public EveryPayProvider(PoulisetoFragment poulisetoFragment) {
        this(null, poulisetoFragment);
    }

    public EveryPayProvider(PoulisetoActivity poulisetoActivity, PoulisetoFragment poulisetoFragment) {
        this.poulisetoActivity = poulisetoActivity;
        this.poulisetoFragment = poulisetoFragment;
    }

    public void addCreditCard(EveryPayAddCreditCard everyPayAddCreditCard) {
        Log.i(TAG, "Add Credit Card");
        showProgressDialog();
        new EveryPayAddCard(everyPayAddCreditCard).execute();
    }

    public void deleteCreditCard(EveryPayCard everyPayCard) {
        Log.i(TAG, "Delete Credit Card");
        showProgressDialog();
        new EveryPayDeleteCard(everyPayCard).execute();
    }

    /**
     * The server is queried only when the cache is null; otherwise the cached cards are shown
     * right away and the progress dialog is dismissed.
     */
    public void getCreditCards() {
        Log.i(TAG, "Get Credit Cards");
        if (PoulisetoData.getInstance().getCreditCards() == null) {
            showProgressDialog();
            new EveryPayGetCards().execute();
        } else {
            refreshPaymentAdapter();
        }
    }

    private void showProgressDialog() {
        if (poulisetoFragment == null) {
            poulisetoActivity.showProgressDialog();
        } else {
            poulisetoFragment.showProgressDialog();
        }
    }

    private void dismissProgressDialog() {
        if (poulisetoFragment == null) {
            poulisetoActivity.dismissProgressDialog();
        } else {
            poulisetoFragment.dismissProgressDialog();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground off it, so dialogs
     * and the shared cache are touched only on the UI thread.
     */
    public class EveryPayAddCard extends AsyncTask<Void, Void, RestResponse> {
        public EveryPayAddCreditCard everyPayAddCard;

        public EveryPayAddCard(EveryPayAddCreditCard everyPayAddCard) {
            this.everyPayAddCard = everyPayAddCard;
        }

        @Override
        protected void onPreExecute() {
            // Dropping the cached cards first means the getCreditCards call at the end can see the
            // cache as stale and reload it.
            PoulisetoData.getInstance().clearCreditCards();
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().post(RestServices.EVERYPAY_ADD_CARD, everyPayAddCard, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse restResponse) {
            try {
                // A missing response or a missing add-card section is reported as a connection
                // problem, not as a card failure.
                if (restResponse == null || restResponse.results_everypay_add_card == null) {
                    showMessageDialog(R.string.no_internet_connection);
                } else if (!restResponse.results_everypay_add_card.containsError()) {
                    showMessageDialog(R.string.credit_card_added_successfully);
                } else {
                    showMessageDialog(R.string.credit_card_not_added_successfully);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex);
                showMessageDialog(R.string.no_internet_connection);
            }
            // Runs whatever the outcome, including after an exception, so the list is reloaded and
            // the progress dialog eventually dismissed.
            getCreditCards();
        }
    }

    public class EveryPayDeleteCard extends AsyncTask<Void, Void, RestResponse> {
        public RemoveCreditCardRequest removeCreditCardRequest;

        /**
         * The card token and session id are captured when the task is built, on the caller's
         * thread, not when it runs.
         */
        public EveryPayDeleteCard(EveryPayCard everyPayCard) {
            removeCreditCardRequest = new RemoveCreditCardRequest();
            removeCreditCardRequest.token = everyPayCard.getCreditCardToken();
            removeCreditCardRequest.session_id = PoulisetoData.getInstance().getSessionID();
        }

        @Override
        protected void onPreExecute() {
            PoulisetoData.getInstance().clearCreditCards();
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().post(RestServices.EVERYPAY_REMOVE_CARD, removeCreditCardRequest, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse restResponse) {
            try {
                if (restResponse == null || restResponse.results_everypay_remove_card == null) {
                    showMessageDialog(R.string.no_internet_connection);
                } else if (!restResponse.results_everypay_remove_card.containsError()) {
                    showMessageDialog(R.string.credit_card_removed_successfully);
                } else {
                    showMessageDialog(R.string.credit_card_not_removed_successfully);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex);
                showMessageDialog(R.string.no_internet_connection);
            }
            getCreditCards();
        }
    }

    public class EveryPayGetCards extends AsyncTask<Void, Void, RestResponse> {

        @Override
        protected void onPreExecute() {
            PoulisetoData.getInstance().clearCreditCards();
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            // The session id is appended directly to the endpoint string to form the request path.
            return RestServices.getInstance().get(RestServices.EVERYPAY_GET_CARDS + PoulisetoData.getInstance().getSessionID(), RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse restResponse) {
            try {
                if (restResponse == null || restResponse.results_everypay_cards == null) {
                    showMessageDialog(R.string.no_internet_connection);
                    dismissProgressDialog();
                } else if (restResponse.results_everypay_cards.error == null || restResponse.results_everypay_cards.error.equals("")) {
                    for (EveryPayCard everyPayCard : restResponse.results_everypay_cards.creditCards) {
                        // Each returned card is appended to the cache in server order before the
                        // adapter is refreshed.
                        PoulisetoData.getInstance().addCreditCard(everyPayCard);
                    }
                    refreshPaymentAdapter();
                } else {
                    // Dismissed before the message so the server's error text is not hidden behind
                    // the progress dialog.
                    dismissProgressDialog();
                    showMessageDialog(restResponse.results_everypay_cards.error);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex);
                showMessageDialog(R.string.no_internet_connection);
                dismissProgressDialog();
            }
        }
    }

    /**
     * Matching is exact and case-sensitive: "Visa" and "MasterCard" map to their types, and any
     * other string, such as "visa", maps to MAESTRO. A null argument throws NullPointerException
     * from the string switch.
     */
    public static PoulisetoCodes.CardTypes getCardType(String cardType) {
        switch (cardType) {
            case VISA:
                return PoulisetoCodes.CardTypes.VISA;
            case MASTERCARD:
                return PoulisetoCodes.CardTypes.MASTERCARD;
            default:
                return PoulisetoCodes.CardTypes.MAESTRO;
        }
    }

    /**
     * Dismisses the progress dialog and asks the host to redraw its card list from the cache; a
     * host that does not implement PoulisetoPaymentInterface causes a ClassCastException.
     */
    private void refreshPaymentAdapter() {
        Log.i(TAG, "Refresh Payment Adapter");
        dismissProgressDialog();
        // refresh credit cards
        if (poulisetoFragment != null) {
            ((PoulisetoPaymentInterface) poulisetoFragment).refreshAdapter();
        } else {
            ((PoulisetoPaymentInterface) poulisetoActivity).refreshAdapter();
        }
    }

    /**
     * Routes the text to the fragment when one exists, otherwise to the activity, the same choice
     * showProgressDialog makes.
     */
    public void showMessageDialog(String message) {
        if (poulisetoFragment == null) {
            poulisetoActivity.showMessageDialog(message);
        } else {
            poulisetoFragment.showMessageDialog(message);
        }
    }

    public void showMessageDialog(int resId) {
        if (poulisetoFragment == null) {
            poulisetoActivity.showMessageDialog(resId);
        } else {
            poulisetoFragment.showMessageDialog(resId);
        }
    }
}
