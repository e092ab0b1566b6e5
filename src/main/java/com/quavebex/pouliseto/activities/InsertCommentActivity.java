/*
 * Lets the user rate a seller and write a comment about one purchase from the list held in
 * PoulisetoData, with the first purchase preselected. selectPayment keeps the selected purchase
 * and its title and image in step. The send button builds a PostFeedback from the values present
 * at that moment. SendFeedback posts it off the UI thread behind a progress dialog, then either
 * finishes, shows the server's error or shows a connection-error toast.
 */
package com.quavebex.pouliseto.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.annotations.SerializedName;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.adapters.ListingDialogAdapter;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoRatingBar;
import com.quavebex.pouliseto.dialogs.RecyclerViewDialog;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.PaymentsResponse;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rating and comment for a seller about one of the purchases held in PoulisetoData. With several
 * purchases, tapping the shown one opens a list to pick another. RESULT_OK once the server accepts
 * the review.
 */
public class InsertCommentActivity extends PoulisetoActivity {

    private static final String TAG = "InsertCommentActivity";

    /**
     * Taken from publisher_id and sent as seller_id in the review body.
     */
    private String publisherId;
    /**
     * Always the purchase currently on screen; set only through selectPayment.
     */
    private PaymentsResponse selectedPayment;

    private ImageView purchaseImageView;
    private TextView purchaseTitleTextView;
    private PoulisetoRatingBar ratingBar;
    private EditText commentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_comment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        publisherId = getIntent().getStringExtra("publisher_id");
        setTitle(getIntent().getStringExtra("publisher_name"));

        purchaseImageView = (ImageView) findViewById(R.id.purchaseImageView);
        purchaseTitleTextView = (TextView) findViewById(R.id.purchaseTitleTextView);
        ratingBar = (PoulisetoRatingBar) findViewById(R.id.ratingBar);
        ratingBar.setScrollToSelect(true);
        commentEditText = (EditText) findViewById(R.id.commentEditText);

        final List<PaymentsResponse> payments = PoulisetoData.getInstance().getPaymentsResponses();
        // The first purchase is shown at once, so a review can be sent without opening the picker.
        selectPayment(payments.get(0));

        // With a single purchase the row gets no click listener and the choice is fixed.
        if (payments.size() > 1) {
            findViewById(R.id.purchaseLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog lists the same purchases through ListingDialogAdapter and reports
                    // the tapped one back with its position.
                    new RecyclerViewDialog<>(InsertCommentActivity.this, R.string.insert_comment_select_purchase,
                            new ListingDialogAdapter(InsertCommentActivity.this, payments),
                            new LinearLayoutManager(InsertCommentActivity.this),
                            new RecyclerViewDialog.OnSelectedItem<PaymentsResponse>() {
                                @Override
                                public void onSelectedItem(int position, PaymentsResponse payment, View view) {
                                    // The picked purchase replaces the shown one; nothing is sent
                                    // until the send button is pressed.
                                    selectPayment(payment);
                                }
                            }).show();
                }
            });
        }

        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating, trimmed comment and purchase are read at the moment of the tap, so
                // changes made after one send go into the next.
                new SendFeedback(new PostFeedback(PoulisetoData.getInstance().getSessionID(), publisherId,
                        ratingBar.getScore(), commentEditText.getText().toString().trim(), selectedPayment)).execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Field and views change together, so the purchase on screen is the one that gets reviewed.
     */
    private void selectPayment(PaymentsResponse payment) {
        selectedPayment = payment;
        purchaseTitleTextView.setText(payment.getTitle());
        Picasso.get().load(payment.getImage()).into(purchaseImageView);
    }

    /**
     * Body of add_feedback: the purchase goes as it came in my_payments.
     */
    private static class PostFeedback {

        /**
         * Gson writes these two under the annotated keys; rating, comment and payment keep their
         * field names.
         */
        @SerializedName("session_id")
        private String sessionId;

        @SerializedName("seller_id")
        private String sellerId;

        private float rating;

        private String comment;

        private PaymentsResponse payment;

        public PostFeedback(String sessionId, String sellerId, float rating, String comment, PaymentsResponse payment) {
            this.sessionId = sessionId;
            this.sellerId = sellerId;
            this.rating = rating;
            this.comment = comment;
            this.payment = payment;
        }
    }

    /**
     * Sends one review per execute; each tap of send starts a new task.
     */
    private class SendFeedback extends AsyncTask<Void, Void, RestResponse> {

        private PostFeedback postFeedback;

        public SendFeedback(PostFeedback postFeedback) {
            this.postFeedback = postFeedback;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog stays until onPostExecute, which dismisses it before any branch
            // runs.
            showProgressDialog();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            // Runs off the UI thread; the reply's add_feedback part carries the outcome.
            return RestServices.getInstance().post(RestServices.SEND_REVIEW, postFeedback, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            try {
                dismissProgressDialog();
                // A null response or a reply without add_feedback throws here and ends in the
                // connection-error toast.
                if (!response.add_feedback.containsError()) {
                    Toast.makeText(InsertCommentActivity.this, R.string.insert_comment_sent, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The screen stays open with its input, so the user can send again after
                    // reading the server's message.
                    showMessageDialog(response.add_feedback.getError());
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                Toast.makeText(InsertCommentActivity.this, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }
}
