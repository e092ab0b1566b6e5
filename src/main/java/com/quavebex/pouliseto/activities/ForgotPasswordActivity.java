/*
 * Screen that asks for an email address and posts a password-reset request for it. The Send button
 * rejects an empty field; otherwise it starts ResetPassword. That task reads the field on the UI
 * thread, posts in the background, and shows either the API's error message or its success message
 * in a dialog.
 */
package com.quavebex.pouliseto.activities;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;

/**
 * The type Forgot password activity.
 */
public class ForgotPasswordActivity extends PoulisetoActivity {

    private static final String TAG = "ForgotPassword";

    private EditText email;

    private Button send;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (isTablet()) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.takefocus);
            int paddingLeftRight = (getMetrics().widthPixels / 4);
            layout.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
        }

        // Kept for the toast shown from the task's callback.
        context = this;
        setDisableTitle();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        email = (EditText) findViewById(R.id.editText1);
        send = (Button) findViewById(R.id.button1);

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Only an exactly empty string is rejected; input made only of spaces is still
                // sent.
                if (email.getText().toString().equals("")) {
                    showMessageDialog(R.string.fill_in_email);
                } else
                    new ResetPassword().execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        onBackPressed();
        // Back is triggered first, and then the base class also gets the item.
        return super.onOptionsItemSelected(menuItem);
    }

    private class ResetPassword extends AsyncTask<Void, Void, RestResponse> {

        String emailText;

        @Override
        protected void onPreExecute() {
            showProgressDialog();

            // The text is read in onPreExecute, on the UI thread, so doInBackground never touches
            // the view.
            emailText = email.getText().toString();

            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... args) {
            // The user's input becomes a single path segment.
            return RestServices.getInstance().post("https://www.listings.example/api/v4/user/" + Uri.encode(emailText) + "/reset-password", RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse result) {

            try {

                dismissProgressDialog();

                // A null result throws here and ends in the connection-error toast instead of a
                // dialog.
                if (result.containsError())
                    showMessageDialog(result.error.getErrorMessage());
                else
                    showMessageDialog(result.message);

            } catch (Exception e) {
                Log.e(TAG, e);
                Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }

    }
}
