/*
 * Screen where a newly registered user enters a confirmation code. The user can also ask for the
 * code to be sent again. Each button starts an AsyncTask that shows the progress dialog, posts to
 * the listings API in the background and dismisses the dialog in onPostExecute. An API error is
 * shown in a message dialog. Any exception while handling the response, including a null result,
 * becomes a connection-error toast. A successful confirmation marks the user as connected,
 * broadcasts "UserConnected" locally and closes the screen.
 */
package com.quavebex.pouliseto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.Post_Confirmation_Code;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.Utilities;

/**
 * The type Confirm registration activity.
 */
public class ConfirmRegistrationActivity extends PoulisetoActivity {

    private static final String TAG = "ConfirmRegistration";

    private EditText confirmationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_registration);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (isTablet()) {
            LinearLayout layout = findViewById(R.id.takefocus);
            // On tablets each side gets a quarter of the screen width as padding. For example, at
            // 1200 px wide each side gets 300 px, leaving the middle 600 px for the form.
            int paddingLeftRight = (getMetrics().widthPixels / 4);
            layout.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
        }

        Utilities.sendToGoogleAnalytics("confirm registration", "confirm registration", "confirm registration", this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        confirmationCode = (EditText) findViewById(R.id.editText1);

        // TextView.setLetterSpacing exists from API 21 on. Its value is in ems, so 1 adds a full
        // em between the characters of the code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            confirmationCode.setLetterSpacing(1);

        Button resendCode = (Button) findViewById(R.id.button1);
        Button confirm = (Button) findViewById(R.id.button2);

        resendCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new ResendCode().execute();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new FinishConfirmation(confirmationCode.getText().toString()).execute();
            }
        });

        // Gives initial focus to the container layout rather than to the code field.
        findViewById(R.id.takefocus).requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Every menu item, not only the home arrow, acts as back and is reported as handled.
        onBackPressed();

        return true;
    }

    private class ResendCode extends AsyncTask<Void, Void, RestResponse> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();

            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... args) {
            // The request has no body; it posts only to the resend endpoint.
            return RestServices.getInstance().post("https://www.listings.example/api/v4/user/resend-confirmation-code", RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse result) {

            try {
                dismissProgressDialog();

                // A response with no error object counts as success. A null result throws a
                // NullPointerException here, which the catch turns into the toast.
                if (result.error == null) {
                    showMessageDialog(R.string.sent_successfully, R.string.number_sent_successfully);
                } else {
                    showMessageDialog(result.error.getErrorMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                Toast.makeText(ConfirmRegistrationActivity.this, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    private class FinishConfirmation extends AsyncTask<Void, Void, RestResponse> {
        /**
         * Request body for the confirm call. Its code is the field text read when the Confirm
         * button is clicked.
         */
        private Post_Confirmation_Code confirmation_code = new Post_Confirmation_Code();

        public FinishConfirmation(String confirmation_code) {
            this.confirmation_code.confirmation_code = confirmation_code;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();

            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... args) {
            return RestServices.getInstance().post("https://www.listings.example/api/v4/user/confirm", confirmation_code, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse result) {
            try {
                dismissProgressDialog();

                // The flag is set before the broadcast so "UserConnected" receivers see the user
                // as connected. The keyboard is hidden before finish().
                if (result.error == null) {
                    PoulisetoData.getInstance().hasUserConnected = true;

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    Intent connectIntent = new Intent("UserConnected");
                    connectIntent.putExtra("message", "Confirmation");

                    // The broadcast goes through LocalBroadcastManager, so only receivers
                    // registered inside this app process get it.
                    LocalBroadcastManager.getInstance(ConfirmRegistrationActivity.this).sendBroadcast(connectIntent);
                    finish();
                } else {
                    showMessageDialog(result.error.getErrorMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                Toast.makeText(ConfirmRegistrationActivity.this, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }

}
