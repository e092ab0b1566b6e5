/*
 * Lets the user pick one of their saved addresses and returns its id in the "address_id" extra
 * with RESULT_OK. The list comes from the PoulisetoCacheData cache; FetchUsersAddresses calls the
 * server only when that cache is empty, then fills the cache and binds the result. The floating
 * button opens AddAddressDialog for a result, and a RESULT_OK answer reruns the load step. The
 * list is capped at three fifths of the screen height.
 */
package com.quavebex.pouliseto.activities.dialogs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.adapters.AddressDialogAdapter;
import com.quavebex.pouliseto.custom.MaxSizeRecyclerView;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.ResponseAddresses;
import com.quavebex.pouliseto.rest.newapi.UserAddress;
import com.quavebex.pouliseto.utilities.PoulisetoCacheData;

import java.util.List;

public class ShowAddressesDialog extends PoulisetoDialogActivity {

    private final static String TAG = "ShowAddressesDialog";

    private TextView title;
    /**
     * Request code used when starting AddAddressDialog and checked in onActivityResult.
     */
    public final static int RESULT_ADDRESS = 222;

    private MaxSizeRecyclerView recyclerView;
    private AddressDialogAdapter arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_address_dialog);

        enableCloseButton();

        title = (TextView) findViewById(R.id.dialogTitle);
        title.setText(R.string.select_address);
        recyclerView = (MaxSizeRecyclerView) findViewById(R.id.recyclerView);

        FloatingActionButton button = findViewById(R.id.addAddressButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShowAddressesDialog.this, AddAddressDialog.class);
                startActivityForResult(intent, RESULT_ADDRESS);
            }
        });

        // The division is cast to int before multiplying by 3. For example, 1920 px gives 384 × 3
        // = 1152, and 1917 px gives 383 × 3 = 1149.
        int maximumHeightOfRecyclerView = (int)(getResources().getDisplayMetrics().heightPixels/5f)*3;
        recyclerView.setMaxHeight(maximumHeightOfRecyclerView);
        getAddressesIfNecessary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RESULT_ADDRESS) {
            if(resultCode == RESULT_OK) {
                // Fetches again only if the cache is still empty; otherwise it rebinds the cached
                // list.
                getAddressesIfNecessary();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getAddressesIfNecessary() {

        // getAddresses must not return null, because size() is called on it directly.
        List<UserAddress> addressCache = PoulisetoCacheData.getInstance().getAddresses();

        if(addressCache.size() == 0) {
            new FetchUsersAddresses().execute();
        } else {
            setupAdapter(addressCache);
        }
    }

    /**
     * Builds a new adapter and layout manager on every call, so calling again fully replaces the
     * shown list.
     */
    public void setupAdapter(List<UserAddress> addressList) {

        arrayAdapter = new AddressDialogAdapter(this, addressList);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells RecyclerView that item changes do not alter its own size, which lets it skip
        // relayout of the container.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(arrayAdapter);

        arrayAdapter.setOnSelectedItem(new AddressDialogAdapter.OnSelectedItem<UserAddress>() {
            @Override
            public void onSelectedItem(int position, UserAddress address, View view) {
                Intent returnIntent = new Intent();
                // Callers read the chosen address through the "address_id" key.
                returnIntent.putExtra("address_id", address.getId());
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
    }

    private class FetchUsersAddresses extends AsyncTask<Void, Void, ResponseAddresses> {

        @Override
        protected void onPreExecute() {
            //Loading
            showProgressDialog();
        }

        @Override
        protected ResponseAddresses doInBackground(Void... voids) {
            String sessionID = PoulisetoData.getInstance().getSessionID();

            // The session ID is appended directly to the GET_ADDRESSES path.
            return RestServices.getInstance().get(RestServices.GET_ADDRESSES + sessionID, ResponseAddresses.class);
        }

        @Override
        protected void onPostExecute(ResponseAddresses response) {
            try{
                dismissProgressDialog();

                // When the response reports an error, nothing is shown and the list stays unbound.
                if(!response.containsError()){
                    // The cache is filled before binding, so later openings skip the fetch as long
                    // as the list is non-empty.
                    PoulisetoCacheData.getInstance().setAddresses(response.addresses);
                    if(response.addresses != null) {
                        setupAdapter(response.addresses);
                    }
                }
            } catch (NullPointerException e){
                Log.e(TAG, e.toString());
                Toast.makeText(ShowAddressesDialog.this, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }
}
