/*
 * Collects a new account's details, checks them on the device and posts them to the server's user
 * endpoint. onCreate registers the six text fields in textsArray and, when the screen is opened
 * from a Facebook login, pre-fills name, surname and email from the facebookUser held in
 * PoulisetoData. A tap on the sign-up button runs performSignUpClick, whose checks stop at the
 * first failure with a message dialog. Only when every check passes does DoRegistration run. On
 * success the returned session id is stored in PoulisetoData and this screen is replaced by
 * ConfirmRegistrationActivity.
 */
package com.quavebex.pouliseto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.PostSignUp;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;

public class RegistrationActivity extends PoulisetoActivity {

    private static final String TAG = "RegistrationActivity";
    /**
     * Holds the six input fields in the order onCreate adds them; performSignUpClick treats any
     * one of them being empty as a reason to stop.
     */
    private ArrayList<EditText> textsArray = new ArrayList<>();

    private Button signUp;
    private EditText name,surname, email, password, repeatPassword, phone;
    private AppCompatCheckBox newsletterCheckBox, termsOfUseCheckBox;

    /**
     * Parsed from the "FromFB" extra. A value of 1 pre-fills the form from PoulisetoData's
     * facebookUser; any other value leaves the form blank.
     */
    private int fromfb = 0;

    /**
     * Kept so the click listener and the DoRegistration task can start activities and show toasts
     * from this activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        Utilities.sendToGoogleAnalytics("registration", "registration", "registration",context);
        setContentView(R.layout.activity_registration);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setDisableTitle();
        setSupportActionBar(toolbar);
        // On tablets the form is narrowed by a quarter of the screen width on each side. For
        // example, a 1600 px wide screen gets 400 px left and right, leaving the middle 800 px for
        // the form.
        if (isTablet()) {
            LinearLayout focus = (LinearLayout) findViewById(R.id.takefocus);
            int paddingLeftRight = getMetrics().widthPixels / 4;
            focus.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
        }

        // The extra is a string, with "0" used when it is absent, and it is then parsed as an int.
        fromfb = Integer.parseInt(getIntent().getExtras().getString("FromFB", "0"));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        name = findViewById(R.id.editText1);
        textsArray.add(name);

        surname = findViewById(R.id.editText2);
        textsArray.add(surname);

        email = findViewById(R.id.editText3);
        textsArray.add(email);

        password = findViewById(R.id.editText4);
        textsArray.add(password);

        repeatPassword = findViewById(R.id.editText5);
        textsArray.add(repeatPassword);

        phone = findViewById(R.id.editText6);
        textsArray.add(phone);

        // Name and surname are copied as they are, but email is copied only when it is non-null,
        // so a Facebook account without an email leaves that field blank.
        if( fromfb == 1 )
        {
            name.setText( PoulisetoData.getInstance().facebookUser.firstname );
            surname.setText( PoulisetoData.getInstance().facebookUser.lastname );

            if( PoulisetoData.getInstance().facebookUser.email != null )
                email.setText( PoulisetoData.getInstance().facebookUser.email );
        }

        newsletterCheckBox = (AppCompatCheckBox) findViewById(R.id.newsletterCheckBox);
        termsOfUseCheckBox = (AppCompatCheckBox) findViewById(R.id.termsOfUseCheckBox);

        TextView textView8 = (TextView) findViewById(R.id.textView8);
        // LinkMovementMethod makes the links inside this text view respond to taps.
        textView8.setMovementMethod(LinkMovementMethod.getInstance());

        signUp = findViewById(R.id.button1);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSignUpClick();
            }
        });

        findViewById(R.id.takefocus).requestFocus();
    }

    /**
     * Runs the checks in a fixed order: every field non-empty, phone is a mobile number, both
     * passwords equal, terms box checked. The first failing check shows its message and returns,
     * so the user sees one problem at a time.
     */
    private void performSignUpClick(){

        boolean allTextsAreSet = true;
        for( EditText currentET : textsArray ){
            // Only an exactly empty string counts as missing, so a field holding only spaces
            // passes this check.
            if(currentET.getText().toString().equals("")){
                allTextsAreSet = false;
                break;
            }
        }

        if ( !allTextsAreSet) {
            showMessageDialog(R.string.completealltexts);
            return;
        }

        if( !isvalidMobilePhone() ){
            showMessageDialog(R.string.notmobilephone);
            return;
        }

        // The comparison is exact and case-sensitive; no length or strength rule is applied here.
        if( !password.getText().toString().equals(repeatPassword.getText().toString()) ){
            showMessageDialog(R.string.notequalpassword);
            return;
        }

        // The newsletter box is optional. Only the terms box blocks sign-up, and it is checked
        // last.
        if (termsOfUseCheckBox.isChecked()) {
            new DoRegistration().execute();
        } else {
            showMessageDialog(R.string.terms_of_use_mandatory);
        }
    }

    /**
     * A number with no international prefix is parsed as a Greek ("GR") number. A parse failure is
     * logged and returns false, and so does a number that can't be a mobile one.
     */
    public boolean isvalidMobilePhone(){
        String mobileNumber = phone.getText().toString();
        PhoneNumberUtil phoneNUmberUtils = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = phoneNUmberUtils.parse(mobileNumber, "GR");
        } catch (NumberParseException e) {
            Log.e(TAG, e);
        }
        // FIXED_LINE_OR_MOBILE is accepted as well as MOBILE; libphonenumber returns that type
        // when a number's plan cannot tell the two apart.
        return phoneNumber != null && phoneNUmberUtils.isValidNumber(phoneNumber)
                && (phoneNUmberUtils.getNumberType(phoneNumber) == PhoneNumberUtil.PhoneNumberType.MOBILE
                || phoneNUmberUtils.getNumberType(phoneNumber) == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_pouliseto, menu);
        // Hides the first two items of the shared main menu. If the inflated menu has fewer items,
        // the exception is caught and logged.
        try {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }catch (Exception e){
            Log.e(TAG, e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuID = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if ( menuID == android.R.id.home ){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The focus is read before dispatch, so the keyboard logic runs only when a text field had
        // focus as the touch began.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        try {
            if (v instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen touch into the same coordinates as the view's left/top.
                // For example, with w at left 100, top 200, drawn on screen at (120, 300), a touch
                // at raw (50, 310) gives x = 30, y = 210. Because x < 100, an ACTION_UP there
                // hides the keyboard.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }catch (Exception e){
            Log.e(TAG, e);
        }
        return ret;
    }

    /**
     * Sends the registration request off the UI thread between a progress dialog and the handling
     * of its result.
     */
    private class DoRegistration extends AsyncTask<Void,Void,RestResponse> {

        private PostSignUp userSingUpData;

        @Override
        protected void onPreExecute() {
            showProgressDialog();

            // The fields are read here on the UI thread, so the background step never touches
            // views. repeatPassword was only used for the equality check and is not sent.
            String name_from_text = name.getText().toString();
            String surname_from_text = surname.getText().toString();
            String email_from_text = email.getText().toString();
            String phone_from_text = phone.getText().toString();
            String password_from_text = password.getText().toString();

            userSingUpData = new PostSignUp(
                    name_from_text,
                    surname_from_text,
                    email_from_text,
                    phone_from_text,
                    password_from_text,
                    newsletterCheckBox.isChecked()
            );

            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            // Blocking POST of the snapshot taken in onPreExecute, run on the worker thread.
            return RestServices.getInstance().post("https://www.marketplace.example/api/v4/user", userSingUpData, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse result) {
            try {
                dismissProgressDialog();

                // A null error marks success. The session id is stored before the next activity
                // starts, so that screen can read it from PoulisetoData.
                if (result.error == null) {

                    Intent i = new Intent(context, ConfirmRegistrationActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    PoulisetoData.getInstance().setSessionID(result.session_id);

                    startActivity(i);
                    // Finishing here means going back from the confirmation screen does not return
                    // to this form.
                    finish();

                } else {
                    showMessageDialog(result.error.getErrorMessage());
                }
            }catch (Exception e){
                Log.e(TAG,e);
                Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }
}
