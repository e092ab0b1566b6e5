/*
 * Lets the user add, edit or remove a saved address. When an "address" extra is present, it is a
 * MapData key for an existing UserAddress and puts the dialog in edit mode; there the first button
 * sends a removal request, while in add mode it cancels. Typing in the full-address field offers
 * Places autocomplete predictions, and choosing one fetches its Place Details to fill the postal
 * code, city, formatted address, area and coordinates. Saving builds a UserAddress from the form,
 * geocodes its text to set latitude and longitude, then posts it with AddAddress. A successful
 * post clears the cached addresses and ends with RESULT_OK.
 */
package com.quavebex.pouliseto.activities.dialogs;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PlaceAutoCompleteAdapter;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.UserAddress;
import com.quavebex.pouliseto.utilities.PoulisetoCacheData;
import com.quavebex.pouliseto.utilities.places.details.DetailsResults;

import java.util.List;
import java.util.Locale;

public class AddAddressDialog extends PoulisetoDialogActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "AddAddressDialog";

    /**
     * True when an address was passed in. It decides button1's action, the dialog title and
     * whether generateAddress sends an existing id.
     */
    private boolean isEdit = false;
    private TextView dialogTitle;
    private EditText addressNameEditText;
    private AutoCompleteTextView addressFullEditText;
    private EditText addressPostalCodeEditText;
    private EditText addressCityEditText;
    private EditText addressCommentsEditText;
    private Button button1;
    private Button button2;
    private UserAddress address;

    private PlaceAutoCompleteAdapter mAdapter;
    /**
     * Choosing a prediction does not fill the form directly; it starts the details request by
     * place id. Any failure here is only logged.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {

        /**
         * Callback for when a place is selected from the results list.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                final AutocompletePrediction item = mAdapter.getItem(position);
                final String placeId = item.getPlaceId();
                Log.i(TAG, "Autocomplete item selected: " + item.getPrimaryText(null));

                getDetailsByPlaceId(placeId);
                Log.i(TAG, "Called getPlaceById to get Place details for " + placeId);
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
    };

    /**
     * These four fields are filled from Place Details once a prediction is chosen and stay null
     * until then. formattedAddress replaces the typed text in generateAddress, and latitude,
     * longitude and area go into the UserAddress as starting values.
     */
    private String formattedAddress;
    private String latitude;
    private String longitude;
    private String area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_address);
        enableCloseButton();

        String addressId = getIntent().getStringExtra("address");
        if (addressId == null) {
            isEdit = false;
        } else {
            isEdit = true;
            // The stored UserAddress is looked up by the key from the intent; the edit branch
            // below reads it without a null check.
            address = MapData.getInstance().get(addressId, UserAddress.class, true);
        }

        dialogTitle = (TextView) findViewById(R.id.dialogTitle);
        addressNameEditText = (EditText) findViewById(R.id.addressNameEditText);
        addressFullEditText = (AutoCompleteTextView) findViewById(R.id.addressFullEditText);
        addressPostalCodeEditText = (EditText) findViewById(R.id.addressPostalEditText);
        addressCityEditText = (EditText) findViewById(R.id.addressCityEditText);
        addressCommentsEditText = (EditText) findViewById(R.id.addressCommentsEditText);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);

        addressFullEditText.setOnItemClickListener(mAutocompleteClickListener);

        // Initializes the Places SDK with the API key from resources, but only if no earlier call
        // has already done so.
        if (!Places.isInitialized()) {
            Places.initialize(this, getString(R.string.google_api_key));
        }

        // The autocomplete adapter receives a Places client and the bounds declared further down.
        mAdapter = new PlaceAutoCompleteAdapter(this, Places.createClient(this), BOUNDS_OF_GREECE);
        addressFullEditText.setAdapter(mAdapter);

        if (isEdit) {
            button1.setText(R.string.delete);
            // In edit mode, button1 acts as delete. It posts a UserAddress built from the session
            // id and the stored address, without geocoding, and AddAddress reports the result as a
            // removal when getAddress_remove() is nonzero.
            button1.setOnClickListener(view -> new AddAddress(new UserAddress(PoulisetoData.getInstance().getSessionID(), address)).execute());

            dialogTitle.setText(R.string.edit_address_title);
            addressNameEditText.setText(address.getName());
            addressFullEditText.setText(address.getFullAddress());
            addressPostalCodeEditText.setText(address.getPostalCode());
            addressCityEditText.setText(address.getCity());
            addressCommentsEditText.setText(address.getComments());
        } else {
            dialogTitle.setText(R.string.add_address_title);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }

        // Proceed with adding the new address
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Quick check to verify that not empty
                if (addressFullEditText.getText().toString().equals("")) {
                    showMessageDialog(R.string.address_problem);
                } else {

                    // Only the full-address field is checked; GeocodeRequest then decides whether
                    // the combined text can be resolved.
                    startAddAddressRequest(generateAddress());
                }
            }
        });
    }

    /**
     * The progress dialog shown here is dismissed when geocoding fails or when AddAddress
     * finishes.
     */
    private void startAddAddressRequest(UserAddress userAddress) {
        showProgressDialog();
        new GeocodeRequest(userAddress).execute();
    }

    /**
     * Builds the request body from the form. New addresses send an empty id, and edits send the
     * stored id. Once a prediction's details have loaded, their formatted address is used instead
     * of the field text, even if the field has been edited since.
     */
    private UserAddress generateAddress() {
        String sessionID = PoulisetoData.getInstance().getSessionID();
        String addressID = "";

        if (isEdit) {
            addressID = address.getId();
        }

        String addressName = addressNameEditText.getText().toString();
        String addressFull = (formattedAddress == null ? addressFullEditText.getText().toString() : formattedAddress);
        String addressPostal = addressPostalCodeEditText.getText().toString();
        String addressCity = addressCityEditText.getText().toString();
        String addressComments = addressCommentsEditText.getText().toString();

        return new UserAddress(sessionID, addressID, addressName,
                addressFull, addressPostal, addressCity, addressComments, latitude, longitude, area);
    }

    /**
     * These are the southwest and northeast corners, in the order LatLngBounds expects, and they
     * are handed only to the autocomplete adapter.
     */
    private static final LatLngBounds BOUNDS_OF_GREECE = new LatLngBounds(new LatLng(34.8, 19.38),
            new LatLng(41.74, 29.6));

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, connectionResult.toString());
    }

    /**
     * Builds the Place Details JSON endpoint on the maps API host. The API key from resources, the
     * place id and the "el" language tag are added as query parameters.
     */
    private String placeDetailsUrl(String placeID) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("maps.googleapis.com").appendPath("maps").appendPath("api").appendPath("place").appendPath("details").appendPath("json");
        builder.appendQueryParameter("key", getString(R.string.google_api_key));
        builder.appendQueryParameter("placeid", placeID);
        builder.appendQueryParameter("language", "el");
        return builder.build().toString();
    }

    /**
     * Runs the details request off the main thread. The anonymous task captures placeID, so
     * execute is called with no arguments.
     */
    private void getDetailsByPlaceId(String placeID) {
        new AsyncTask<String, Void, DetailsResults>() {
            @Override
            protected DetailsResults doInBackground(String... strings) {
                return RestServices.getInstance().<DetailsResults>get(placeDetailsUrl(placeID), DetailsResults.class, true);
            }

            @Override
            protected void onPostExecute(DetailsResults detailsResults) {
                // A failed request, or one with no result, is only logged.
                if (detailsResults == null || detailsResults.result == null) {
                    Log.e(TAG, "No details for " + placeID);
                    return;
                }
                // The postal code and city fields are overwritten. area receives the same value as
                // the city field and is sent in the request body.
                formattedAddress = detailsResults.result.getFormattedAddress();
                addressPostalCodeEditText.setText(detailsResults.result.getPostalCode());
                addressCityEditText.setText(detailsResults.result.getArea());

                area = detailsResults.result.getArea();
                latitude = detailsResults.result.getLat();
                longitude = detailsResults.result.getLng();

                super.onPostExecute(detailsResults);
            }
        }.execute();
    }

    /**
     * Posts a UserAddress to the add_address endpoint; this one task handles both saves and
     * removals.
     */
    private class AddAddress extends AsyncTask<Void, Void, RestResponse> {

        private UserAddress userAddress;
        private boolean isAddAddress = false;

        public AddAddress(UserAddress userAddress) {
            this.userAddress = userAddress;
            // A zero address_remove flag marks an add; any other value makes the success message
            // report a removal.
            if (userAddress.getAddress_remove() == 0) {
                isAddAddress = true;
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected RestResponse doInBackground(Void... voids) {
            return RestServices.getInstance().post("https://www.classifieds.example/rest/v4/add_address/", userAddress, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse restResponse) {
            dismissProgressDialog();
            try {
                // A null response or a missing resultPostAddress throws here. The catch then shows
                // a connection-error toast instead of a message dialog.
                if (restResponse.resultPostAddress.containsError()) {
                    showMessageDialog(restResponse.resultPostAddress.getError());
                } else {
                    // The cached address list is cleared only after the server reports no error.
                    PoulisetoCacheData.getInstance().clearAddresses();

                    // The dialog only finishes with RESULT_OK once the user clicks the success
                    // message.
                    showMessageDialog(isAddAddress ? R.string.address_added_successfully : R.string.address_removed_successfully, new GenericDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                Toast.makeText(AddAddressDialog.this, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Resolves the typed address to coordinates before posting. On success, the same UserAddress
     * object is handed to AddAddress.
     */
    private class GeocodeRequest extends AsyncTask<Void, Void, Boolean> {

        private UserAddress userAddress;

        public GeocodeRequest(UserAddress userAddress) {
            this.userAddress = userAddress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Geocoder geocoder = new Geocoder(AddAddressDialog.this, new Locale("el"));

                // The query joins the full address, postal code and city with ", ", for example
                // "Main 5, 12345, Town".
                StringBuilder addressBuilder = new StringBuilder();
                addressBuilder.append(userAddress.getFullAddress());
                addressBuilder.append(", ");
                addressBuilder.append(userAddress.getPostalCode());
                addressBuilder.append(", ");
                addressBuilder.append(userAddress.getCity());

                // Only the first match is requested. An empty result makes the save fail with the
                // address_problem message.
                List<Address> addresses = geocoder.getFromLocationName(addressBuilder.toString(), 1);

                if (addresses.size() == 0) {
                    return false;
                }

                Address address = addresses.get(0);

                Log.e(TAG, "" + address);

                String latitude = Double.toString(address.getLatitude());
                String longitude = Double.toString(address.getLongitude());
                // These coordinates replace any latitude and longitude that came from Place
                // Details.
                userAddress.setLatitude(latitude);
                userAddress.setLongitude(longitude);

                return true;
            } catch (Exception e) {
                dismissProgressDialog();
                Log.e(TAG, e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                new AddAddress(userAddress).execute();
            } else {
                dismissProgressDialog();
                showMessageDialog(R.string.address_problem);
            }

            super.onPostExecute(success);
        }
    }
}
