/*
 * Shows a publisher's rating and reviews list, and decides whether the user may add a review. The
 * publisher id, name and rating come from intent extras. The list is backed by a ReviewsAdapter
 * that starts empty and is given the publisher id. GetMyPayments then asks the server for the
 * current session's payments with this publisher and stores the ones not yet reviewed in
 * PoulisetoData. The insert-comment button is shown only when that list is non-empty.
 */
package com.quavebex.pouliseto.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.adapters.ReviewsAdapter;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoRatingBar;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.PaymentsRequest;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;

public class ReviewsActivity extends PoulisetoActivity {

    private static final String TAG = "ReviewsActivity";

    private RecyclerView recyclerView;
    private RelativeLayout loadingPanel;
    private PoulisetoRatingBar ratingBar;
    private Button insertYourComment;

    /**
     * Kept in fields so the button's click listener can forward them to InsertCommentActivity.
     */
    private String publisherId;
    private String publisherName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        publisherId = intent.getStringExtra("publisher_id");
        publisherName = intent.getStringExtra("publisher_name");
        // A missing rating extra shows a score of 0.
        float rating = intent.getFloatExtra("rating", 0f);
        // The title is the publisher name with surrounding whitespace trimmed.
        setTitle(publisherName.trim());

        loadingPanel = findViewById(R.id.loadingPanel);
        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setScore(rating);
        ratingBar.setScrollToSelect(false);
        ReviewsActivity.this.recyclerView =
                (RecyclerView) ReviewsActivity.this.findViewById(R.id.recyclerView);
        ReviewsActivity.this.recyclerView.setHasFixedSize(true);
        ReviewsActivity.this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets an empty list and the publisher id; nothing in this class adds items to
        // that list.
        ReviewsActivity.this.recyclerView.setAdapter(new ReviewsAdapter(this, new ArrayList<>(), publisherId));
        // The loading panel is hidden at once; the progress dialog from GetMyPayments shows the
        // wait instead.
        loadingPanel.setVisibility(View.GONE);

        insertYourComment = (Button) findViewById(R.id.insert_your_comment);
        new GetMyPayments(publisherId).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuID = item.getItemId();
        if ( menuID == android.R.id.home ){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the payments for the current session and publisher, then sets whether the user may
     * write a review.
     */
    private class GetMyPayments extends AsyncTask<Void,Void,RestResponse> {
        private PaymentsRequest paymentRequest;

        public GetMyPayments(String publisherId){
            // The request is built on the UI thread when the task is created, using the session id
            // held in PoulisetoData at that moment.
            paymentRequest = new PaymentsRequest(PoulisetoData.getInstance().getSessionID(), publisherId);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            // Blocking POST run on the worker thread.
            return RestServices.getInstance().post("https://www.marketplace.example/rest/v4/my_payments/", paymentRequest, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse result) {
            dismissProgressDialog();
            try {
                // Missing payments give an empty list. Any exception, including one from a null
                // result, also stores an empty list, so the button ends up hidden.
                if ( result.payments == null ) {

                    PoulisetoData.getInstance().setPaymentsResponses(new ArrayList<>());
                } else {
                    PoulisetoData.getInstance().setPaymentsResponses(Utilities.getNotReviewedTransactions(result.payments));
                }
            } catch (Exception e) {
                PoulisetoData.getInstance().setPaymentsResponses(new ArrayList<>());
                Log.e(TAG, e);
            }
            // An empty list hides the button. INVISIBLE still keeps its space in the layout. A
            // non-empty list turns the button green and attaches the click handler.
            if(PoulisetoData.getInstance().getPaymentsResponses().size() == 0 ) {
                insertYourComment.setBackgroundResource(R.drawable.button_shape_grey);
                insertYourComment.setVisibility(View.INVISIBLE);
            } else {
                insertYourComment.setBackgroundResource(R.drawable.button_shape_green);
                insertYourComment.setVisibility(View.VISIBLE);
                insertYourComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ReviewsActivity.this,
                                InsertCommentActivity.class);
                        // The publisher id and name are passed on so the comment screen knows
                        // which publisher is being reviewed.
                        intent.putExtra("publisher_id", publisherId);
                        intent.putExtra("publisher_name", publisherName);
                        startActivity(intent);
                    }
                });
            }
            super.onPostExecute(result);
        }
    }

}
