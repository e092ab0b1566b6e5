/*
 * Shows and edits the signed-in user's profile. It first fills the fields from the cached current
 * user, then refreshes them from a GET of the user resource. Address and IBAN are read-only text
 * that changes only through dialog activities, whose results arrive in onActivityResult. Saving
 * checks the fields, builds a User from them plus selectedAddress, and PUTs it. Sign-out either
 * clears local session state for a Facebook user or first deletes the server session. Each network
 * call runs in an AsyncTask that shows a progress dialog before the request and dismisses it
 * afterwards.
 */
package com.quavebex.pouliseto.fragments.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ConfirmRegistrationActivity;
import com.quavebex.pouliseto.activities.dialogs.IbanDialog;
import com.quavebex.pouliseto.activities.dialogs.ShowAddressesDialog;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;
import com.quavebex.pouliseto.objects.Iban;
import com.quavebex.pouliseto.objects.User;
import com.quavebex.pouliseto.rest.PostSignUp;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.ResponseAddresses;
import com.quavebex.pouliseto.rest.newapi.UserAddress;
import com.quavebex.pouliseto.utilities.PoulisetoCacheData;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;

public class AccountInformationFragment extends PoulisetoFragment {

    private static final String TAG = "AccountInformationFragment";

    /**
     * Request codes that tell the address picker's result apart from the IBAN dialog's result in
     * onActivityResult, so the two values must differ.
     */
    private static final int RESULT_SELECT_ADDRESS = 223;
    private static final int IBAN_CHANGE = 441;


    private EditText name, surname, email, password, address, phone, iban;
    private Button disconnect;
    private Button saveChanges;

    private ImageView nameEditImage, surnameEditImage, emailEditImage, phoneEditImage, passwordEditImage,
            addressEditImage, ibanEditImage;

    private View rootView;

    /**
     * Address sent on save by getUserByFields. It is set when an address is picked in the dialog
     * or when FetchUser loads the user, and stays null until one of those happens.
     */
    private UserAddress selectedAddress;


    public AccountInformationFragment() {
        // Required empty public constructor
    }

    public static AccountInformationFragment newInstance() {
        return new AccountInformationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utilities.sendToGoogleAnalytics("user account information", "user account information", "user account information", getActivity());
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_account_information, container, false);
        name = (EditText) rootView.findViewById(R.id.nameEditText);
        surname = (EditText) rootView.findViewById(R.id.surnameEditText);
        email = (EditText) rootView.findViewById(R.id.emailEditText);
        phone = (EditText) rootView.findViewById(R.id.phoneEditText);
        password = (EditText) rootView.findViewById(R.id.passwordEditText);
        address = (EditText) rootView.findViewById(R.id.addressEditText);
        iban = (EditText) rootView.findViewById(R.id.ibanEditText);

        // Disabled so the user cannot type in them. Their text changes only through the IBAN and
        // address dialogs below or when a profile is loaded.
        address.setEnabled(false);
        iban.setEnabled(false);

        nameEditImage = (ImageView) rootView.findViewById(R.id.nameEditImageView);
        surnameEditImage = (ImageView) rootView.findViewById(R.id.surnameEditImageView);
        emailEditImage = (ImageView) rootView.findViewById(R.id.emailEditImageView);
        phoneEditImage = (ImageView) rootView.findViewById(R.id.phoneEditImageView);
        passwordEditImage = (ImageView) rootView.findViewById(R.id.passwordEditImageView);
        addressEditImage = (ImageView) rootView.findViewById(R.id.addressEditImageView);
        ibanEditImage = (ImageView) rootView.findViewById(R.id.ibanEditImageView);

        // The address cache is fetched only when it is empty, so the address picker has entries to
        // show. A non-empty cache is reused without a new request.
        if (PoulisetoCacheData.getInstance().getAddresses().size() == 0) {
            new FetchUsersAddresses().execute();
        }

        // The pencil icons for IBAN and address open dialogs for a result instead of focusing the
        // field, because those two fields are disabled.
        ibanEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dialogIntent = new Intent(getContext(), IbanDialog.class);
                startActivityForResult(dialogIntent, IBAN_CHANGE);
            }
        });

        addressEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showAddressesDialog = new Intent(getContext(), ShowAddressesDialog.class);
                startActivityForResult(showAddressesDialog, RESULT_SELECT_ADDRESS);
            }
        });

        // button2 is the sign-out button.
        disconnect = (Button) rootView.findViewById(R.id.button2);
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When fbuser is set, sign-out is purely local: session ID, phone confirmation,
                // current user, own and favourite listings and notifications are reset, and no
                // server call is made. Otherwise LogoutAsync deletes the server session first.
                if (PoulisetoData.getInstance().fbuser != null) {
                    PoulisetoData.getInstance().fbuser = null;
                    PoulisetoData.getInstance().hasUserConnected = false;
                    PoulisetoData.getInstance().setSessionID("");
                    PoulisetoData.getInstance().setConfirmedPhone(false);
                    PoulisetoData.getInstance().setCurrentLoginUser(null);
                    PoulisetoData.getInstance().setMyOwnListings(new ArrayList<>());
                    PoulisetoData.getInstance().setFavoriteListing(new ArrayList<>());
                    PoulisetoCacheData.getInstance().clearNotifications();


                    // LogoutAsync sends the same broadcast, so listeners see both sign-out paths
                    // the same way.
                    Intent intent = new Intent("UserConnected");
                    intent.putExtra("message", "notSendDevice");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                } else {
                    new LogoutAsync().execute();
                }
            }
        });

        saveChanges = (Button) rootView.findViewById(R.id.button1);
        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChangesClick();
            }
        });

        // Starts a FetchUser. Its onPostExecute runs on the main thread after onCreateView
        // returns, so the server data overwrites what setupProfile fills in from the cache further
        // down.
        updateProfile();

        nameEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceEditTextFocus(name);
            }
        });
        surnameEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceEditTextFocus(surname);
            }
        });
        emailEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceEditTextFocus(email);
            }
        });
        phoneEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceEditTextFocus(phone);
            }
        });
        passwordEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceEditTextFocus(password);
            }
        });
        // Initial focus goes to the takefocus view instead of one of the EditTexts.
        rootView.findViewById(R.id.takefocus).requestFocus();
        User user = PoulisetoData.getInstance().getCurrentLoginUser();
        setupProfile(user);

        if (user == null) {
            updateProfile();
        }

        return rootView;
    }

    /**
     * Starts FetchUser from outside the fragment as well. Any exception raised while starting the
     * task is logged and swallowed.
     */
    public void updateProfile() {
        try {
            new FetchUser().execute();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_SELECT_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, data is expected to carry an "address_id" extra. The ID is
                // resolved against the address cache, and if no match is found, both the field and
                // selectedAddress stay unchanged.
                String addressId = data.getExtras().getString("address_id");
                UserAddress myOwnAddress = PoulisetoCacheData.getInstance().getAddress(addressId);
                if (myOwnAddress != null) {
                    address.setText(myOwnAddress.getFullAddress());
                    selectedAddress = myOwnAddress;
                } else {
                    Log.e(TAG, "No address found");
                }
            }
        } else if (requestCode == IBAN_CHANGE) {
            if (resultCode == Activity.RESULT_OK) {
                // updateIban reads PoulisetoData's iban field, so the new IBAN is taken from
                // there, not from the result Intent.
                updateIban();
            }
        }
    }

    /**
     * Used by the pencil icons: focuses the field and then asks the input method to show the soft
     * keyboard implicitly.
     */
    private void forceEditTextFocus(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Sends a DELETE to the session resource. On success it clears PoulisetoData through logout(),
     * logs out of the Facebook LoginManager, blanks the stored password and facebook_login flag,
     * and broadcasts "UserConnected".
     */
    private class LogoutAsync extends AsyncTask<Void, Void, RestResponse> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().delete("https://www.marketplace.example/api/v4/user/session", RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse restResponse) {
            try {
                dismissProgressDialog();

                // A null response throws a NullPointerException here, which the catch below turns
                // into a connection-error toast.
                if (restResponse.error == null) {
                    PoulisetoData.getInstance().logout();
                    LoginManager.getInstance().logOut();

                    SharedPreferencesStorage.getInstance(getContext()).set("password", "");
                    SharedPreferencesStorage.getInstance(getContext()).set("facebook_login", false);
                    // delete user saved info

                    Intent intent = new Intent("UserConnected");
                    intent.putExtra("message", "notSendDevice");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                } else {
                    showMessageDialog(restResponse.error.getErrorMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                // If the fragment is already detached, there is no activity to show a toast with,
                // so the error is only logged.
                if (getActivity() == null) return;

                Toast.makeText(getActivity(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A null user blanks all seven fields. Otherwise each field takes the matching User getter;
     * the address uses the formatted address string.
     */
    private void setupProfile(User user) {
        if (user == null) {
            name.setText("");
            surname.setText("");
            email.setText("");
            phone.setText("");
            password.setText("");
            address.setText("");
            iban.setText("");
        } else {
            name.setText(user.getFirstName());
            surname.setText(user.getLastName());
            email.setText(user.getEmail());
            phone.setText(user.getMobilePhone());
            password.setText(user.getPassword());
            address.setText(user.getFormattedAddress());
            iban.setText(user.getIbanNumber());
        }
    }

    private void updateIban() {
        Iban iban = PoulisetoData.getInstance().iban;
        this.iban.setText(iban != null ? iban.getIban() : "");
    }

    /**
     * GETs the current user. On success it fills the form and stores the user, the IBAN and the
     * address in shared state.
     */
    private class FetchUser extends AsyncTask<Void, Void, RestResponse> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().get("https://www.marketplace.example/api/v4/user", RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse restResponse) {
            try {
                dismissProgressDialog();

                // A null user_signup_data is treated as an error. If error is also null, the
                // resulting NullPointerException falls into the catch and shows the connection
                // toast.
                if (restResponse.user_signup_data != null) {
                    // The password in the response is replaced with the locally stored "password"
                    // preference, defaulting to "", so the password field shows the saved value.
                    restResponse.user_signup_data.setPassword(SharedPreferencesStorage.getInstance(getContext()).get("password", ""));

                    setupProfile(restResponse.user_signup_data);

                    PoulisetoData.getInstance().setCurrentLoginUser(restResponse.user_signup_data);
                    PoulisetoData.getInstance().iban = restResponse.user_signup_data.getIban();
                    // Resetting selectedAddress to the server address means a save without picking
                    // a new address resends the current one.
                    selectedAddress = restResponse.user_signup_data.getAddress();
                } else {
                    showMessageDialog(restResponse.error.getErrorMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                if (getActivity() == null) return;

                Toast.makeText(getActivity(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Name, surname, email, address text and phone must be non-empty; password may be empty.
     * Example: an empty phone shows completealltexts. All fields filled but a phone that
     * isValidMobilePhone rejects shows notmobilephone.
     */
    private void saveChangesClick() {
        boolean canCompleteAction = name.getText().toString().length() > 0 && surname.getText().toString().length() > 0 && email.getText().toString().length() > 0 && address.getText().toString().length() > 0 && phone.getText().toString().length() > 0;
        if (canCompleteAction) {
            if (Utilities.isValidMobilePhone(phone.getText().toString())) {

                User user = getUserByFields();

                new SaveChangesInMyAccount(user).execute();
            } else {
                Toast.makeText(getContext(), R.string.notmobilephone, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.completealltexts, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The address comes from selectedAddress, not from the address text. The password is set only
     * when the field is non-empty, so an empty field leaves the new User's password at its
     * default.
     */
    private User getUserByFields() {
        User user = new User();
        user.setFirstName(name.getText().toString());
        user.setLastName(surname.getText().toString());
        user.setEmail(email.getText().toString());
        user.setMobilePhone(phone.getText().toString());
        if (password.getText().toString().length() > 0) {
            user.setPassword(password.getText().toString());
        }
        user.setAddress(selectedAddress);
        return user;
    }

    /**
     * PUTs the edited user wrapped in a PostSignUp. updatedUser is the object built by
     * getUserByFields when the save was clicked.
     */
    private class SaveChangesInMyAccount extends AsyncTask<Void, Void, RestResponse> {

        private User updatedUser;

        public SaveChangesInMyAccount(User user) {
            updatedUser = user;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            PostSignUp postSignUp = new PostSignUp(updatedUser);

            return RestServices.getInstance().put("https://www.marketplace.example/api/v4/user", postSignUp, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse restResponse) {
            try {
                dismissProgressDialog();
                if (restResponse.error == null) {
                    // The cache takes the locally built user, not a user parsed from the response.
                    PoulisetoData.getInstance().setCurrentLoginUser(updatedUser);

                    // An unconfirmed phone sends the user to ConfirmRegistrationActivity in a new
                    // task and skips storing the credentials.
                    if (!restResponse.confirmed_phone) {
                        Intent myIntent = new Intent(getActivity(), ConfirmRegistrationActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myIntent);
                    } else {
                        // The email is stored as the username, and the password field text is
                        // stored even when it is empty.
                        SharedPreferencesStorage.getInstance(getContext()).set("username", email.getText().toString());
                        SharedPreferencesStorage.getInstance(getContext()).set("password", password.getText().toString());

                        showMessageDialog(restResponse.message);
                    }

                } else {
                    showMessageDialog(restResponse.error.getErrorMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                if (getActivity() == null) return;

                Toast.makeText(getActivity(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * GETs the addresses with the session ID appended to the path. An error response stores an
     * empty list, which makes the next onCreateView fetch again. Only NullPointerException is
     * caught.
     */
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

                    PoulisetoCacheData.getInstance().setAddresses(new ArrayList<UserAddress>());

                } else {

                    PoulisetoCacheData.getInstance().setAddresses(responseAddresses.addresses);

                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                if (getContext() == null) return;

                Toast.makeText(getContext(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }
}
