/*
 * Builds a new listing or edits an own one on a working Listing object: photos, leaf category with
 * its specifications, title, description, price, pickup flag and an address picked from the
 * address dialog. The photo strip, the category spinner and onActivityResult all change shared
 * state (photos, specifications, listing) that saveListing checks and copies into the listing.
 * SaveListing then uploads only photos that exist as local files, keeps the server ids of the
 * rest, and sends POST for a new listing or PUT to the listing's own path for an edit.
 */
package com.quavebex.pouliseto.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.ShowAddressesDialog;
import com.quavebex.pouliseto.adapters.HorizontalImageAdapter;
import com.quavebex.pouliseto.adapters.SpecificationsAdapter;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.objects.SpecificationWithListValue;
import com.quavebex.pouliseto.rest.Post_New_Listing;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.UserAddress;
import com.quavebex.pouliseto.utilities.PoulisetoCacheData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Second step of a new listing (type "newListing", first photo in file_path) and the edit screen
 * of an own listing (type "EditListing", listing under the MapData key selected_listing).
 */
public class SecondStepNewListingActivity extends PoulisetoActivity {

    private static final String TAG = "SecondStepNewListingActivity";

    /**
     * Request codes that onActivityResult switches on; the edit-photo result carries Path and
     * file_path, the take-photo result file_path, and the address result address_id.
     */
    private static final int REQUEST_EDIT_PHOTO = 429;
    private static final int REQUEST_TAKE_PHOTO = 430;
    private static final int REQUEST_SELECT_ADDRESS = 225;

    /**
     * The listing as cached under the selected_listing key, null for a new listing; it is only
     * read here, for its existing photo ids and specification values.
     */
    private Listing selectedListing;
    /**
     * The working copy that every field and choice is written into, and the object that is sent.
     */
    private Listing listing;
    /**
     * Chooses between PUT on the listing's path and POST to LISTINGS when saving.
     */
    private boolean isEditListing;

    /**
     * Local file paths of new photos and URLs of photos already on the server. The last entry is
     * always the empty slot that opens the camera.
     */
    private ArrayList<String> photos = new ArrayList<>();
    private HorizontalImageAdapter photosAdapter;

    /**
     * Leaf categories in spinner order; index i here is spinner position i + 1.
     */
    private List<Categories> categories = new ArrayList<>();
    /**
     * Replaced by setCategory whenever a category is chosen and empty until then, so no
     * specification is sent without a category.
     */
    private List<SpecificationWithListValue> specifications = new ArrayList<>();
    private RecyclerView specificationsRecyclerView;

    private EditText titleEditText;
    private EditText descriptionEditText;
    private EditText priceEditText;
    private TextView addressTextView;
    private CheckBox pickupCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_step_new_listing);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // This screen and, below, the working listing are published on the PoulisetoData
        // singleton, so code outside this class can reach them while the screen is open.
        PoulisetoData.getInstance().secondStepNewListingActivity = this;

        // Comparing from the constant side means a missing type extra counts as a new listing.
        isEditListing = "EditListing".equals(getIntent().getStringExtra("type"));

        if (isEditListing) {
            setTitle(R.string.second_step_edit_listing_title);
            selectedListing = MapData.getInstance().get(getIntent().getStringExtra("selected_listing"), Listing.class,
                    false);
            // The clone leaves the cached listing untouched until the server accepts the edit.
            listing = selectedListing.getClone();
            // The cached listing's address is set on the clone, so showAddress and the save check
            // find it at once.
            listing.setUserAddress(selectedListing.getUserAddress());
            // Edit mode starts with the server URLs, in the same order as getImageIds, which
            // SaveListing relies on.
            photos.addAll(selectedListing.getImageUrls());
        } else {
            setTitle(R.string.second_step_new_listing_title);
            listing = new Listing();
            // A new listing starts with the single photo taken in the first step.
            photos.add(getIntent().getStringExtra("file_path"));
        }
        // Added after both branches, so the empty slot ends the list in either mode.
        photos.add("");
        PoulisetoData.getInstance().newListing = listing;

        RecyclerView photosRecyclerView = (RecyclerView) findViewById(R.id.photosRecyclerView);
        photosRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photosAdapter = new HorizontalImageAdapter(this, photos);
        photosRecyclerView.setAdapter(photosAdapter);

        specificationsRecyclerView = (RecyclerView) findViewById(R.id.specificationsRecyclerView);
        specificationsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        specificationsRecyclerView.setNestedScrollingEnabled(false);

        titleEditText = (EditText) findViewById(R.id.titleEditText);
        descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
        priceEditText = (EditText) findViewById(R.id.priceEditText);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        pickupCheckBox = (CheckBox) findViewById(R.id.pickupCheckBox);

        titleEditText.setText(listing.getName());
        descriptionEditText.setText(listing.getListingDescription());
        priceEditText.setText(listing.getPrice());
        pickupCheckBox.setChecked(listing.getLocalPickup());
        // showAddress leaves the address line untouched while the listing has no address yet.
        showAddress();

        setUpCategorySpinner();

        findViewById(R.id.selectAddressButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecondStepNewListingActivity.this, ShowAddressesDialog.class);
                // The chosen address comes back as address_id and is resolved in onActivityResult.
                startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
            }
        });

        Button saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveListing();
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
     * Spinner entry 0 is the placeholder; entry i is the leaf category i - 1, labelled with the
     * names of its parents.
     */
    private void setUpCategorySpinner() {
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.select));
        addLeafCategories(PoulisetoData.getInstance().getRootCategory(), "", names);

        int selected = 0;
        for (int i = 0; i < categories.size(); i++) {
            // Matches against the listing's current category; with none set nothing matches and
            // the placeholder stays selected, and if several leaves share the id the last one
            // wins. Example: leaves [A, B, C] with the listing in B give i = 1 and selection 2.
            if (categories.get(i).getId().equals(listing.getCategoryId())) {
                selected = i + 1;
            }
        }

        Spinner categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
        categorySpinner.setAdapter(new android.widget.ArrayAdapter<>(this, R.layout.spinner_adapter, names));
        categorySpinner.setSelection(selected);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the placeholder, so choosing it leaves the previous category and
                // specifications in place.
                if (position != 0) {
                    // The minus one undoes the placeholder offset, e.g. position 2 picks
                    // categories.get(1).
                    setCategory(categories.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void addLeafCategories(Categories parent, String prefix, List<String> names) {
        // Walks the tree depth first, so categories and names grow in step in tree order. A branch
        // adds its name and " / " to the prefix, so a leaf Phones under Electronics is listed as
        // "Electronics / Phones"; the root's own name never appears.
        for (Categories category : parent.getSubcategories()) {
            if (category.hasSubCategories()) {
                addLeafCategories(category, prefix + category.getName() + " / ", names);
            } else {
                categories.add(category);
                names.add(prefix + category.getName());
            }
        }
    }

    /**
     * One input field per specification of the category, filled with the listing's value when it
     * has one for that id.
     */
    private void setCategory(Categories category) {
        // The working listing takes the category at once; saveListing's check only needs this id.
        listing.setCategoryId(category.getId());

        // A new list, so entries of a previously chosen category are dropped; list-valued
        // specifications come first, then the ranged ones.
        specifications = new ArrayList<>();
        List<SpecificationWithListValue> categorySpecifications = new ArrayList<>(category.getSpecificationsWithListValues());
        categorySpecifications.addAll(category.getSpecificationsWithRangeValues());

        List<SpecificationWithListValue> listingSpecifications = new ArrayList<>();
        // Values come from the cached listing, not the working one, so only an edit pre-fills and
        // a new listing starts with empty fields; switching back to the original category brings
        // its saved values back.
        if (selectedListing != null) {
            listingSpecifications.addAll(selectedListing.getTechnicalSpecifications());
            listingSpecifications.addAll(selectedListing.getTechnicalSpecificationsRanged());
        }

        for (SpecificationWithListValue categorySpecification : categorySpecifications) {
            SpecificationWithListValue specification = categorySpecification.generateSecondStepSpecifications();
            for (SpecificationWithListValue listingSpecification : listingSpecifications) {
                // Matched by id; if several listing entries share an id, the last one's value is
                // kept.
                if (listingSpecification.getId().equals(specification.getId())) {
                    specification.setSelectedValue(listingSpecification.getSelectedValue());
                }
            }
            specifications.add(specification);
        }

        // A fresh adapter per category, bound to the new list that saveListing reads later.
        specificationsRecyclerView.setAdapter(new SpecificationsAdapter(this, specifications));
    }

    private void showAddress() {
        UserAddress address = listing.getUserAddress();
        if (address != null) {
            addressTextView.setText(address.getName() + "\n" + address.getFullAddress());
        }
    }

    private void saveListing() {
        // Trimmed, so a title or price of only spaces counts as empty.
        String title = titleEditText.getText().toString().trim();
        String price = priceEditText.getText().toString().trim();

        // The last entry is the empty slot, so at least one photo means two entries.
        if (photos.size() < 2 || listing.getCategoryId() == null || listing.getUserAddress() == null
                || title.isEmpty() || price.isEmpty()) {
            showMessageDialog(R.string.completealltexts);
            return;
        }

        listing.setName(title);
        listing.setListingDescription(descriptionEditText.getText().toString().trim());
        listing.setPrice(price);
        listing.setLocalPickup(pickupCheckBox.isChecked());

        // List-valued specifications are sent as technical_capabilities, the free-text ones as
        // technical_capabilities_ranged; only those with a value are sent.
        List<SpecificationWithListValue> listSpecifications = new ArrayList<>();
        List<SpecificationWithListValue> rangedSpecifications = new ArrayList<>();
        for (SpecificationWithListValue specification : specifications) {
            if (specification.getSelectedValue() == null || specification.getSelectedValue().equals("")) {
                continue;
            }
            if (specification.getValues() != null) {
                listSpecifications.add(specification);
            } else {
                rangedSpecifications.add(specification);
            }
        }
        listing.setTechnicalSpecifications(listSpecifications);
        listing.setTechnicalSpecificationsRanged(rangedSpecifications);

        // The trailing empty slot is cut off, and the copy gives the task its own list even if the
        // strip changes meanwhile. Example: [a.jpg, url1, ""] gives [a.jpg, url1].
        new SaveListing(new ArrayList<>(photos.subList(0, photos.size() - 1))).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel, or Keep on the edit-photo screen, comes back without RESULT_OK and changes
        // nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Index size - 1 is the empty slot's position; with [a, ""] the new path is passed for
            // index 1, ahead of the slot.
            case REQUEST_TAKE_PHOTO:
                // New photos go before the empty slot.
                photosAdapter.insert(data.getStringExtra("file_path"), photos.size() - 1);
                break;
            case REQUEST_EDIT_PHOTO:
                // Path names the photo that was opened; file_path is its replacement, and without
                // it the photo was removed.
                String path = data.getStringExtra("Path");
                String newPath = data.getStringExtra("file_path");
                if (newPath == null) {
                    photosAdapter.remove(path);
                } else {
                    // indexOf finds the first entry equal to path; the replacement takes its
                    // place, so photo order and the first photo are kept.
                    int index = photos.indexOf(path);
                    photos.set(index, newPath);
                    photosAdapter.notifyItemChanged(index);
                }
                break;
            case REQUEST_SELECT_ADDRESS:
                // The id is looked up in PoulisetoCacheData; an unknown id keeps the previous
                // address and only logs.
                UserAddress address = PoulisetoCacheData.getInstance().getAddress(data.getStringExtra("address_id"));
                if (address != null) {
                    listing.setUserAddress(address);
                    showAddress();
                } else {
                    Log.e(TAG, "No address found");
                }
                break;
        }
    }

    /**
     * Uploads the new photos one by one, then posts a new listing or puts the edited one with the
     * image ids in photo order. Success empties the own-listings cache, broadcasts
     * "ChangeMyListings" and closes the screen.
     */
    private class SaveListing extends AsyncTask<Void, Void, RestResponse> {

        /**
         * Photo entries without the empty slot, in display order.
         */
        private List<String> photoPaths;

        public SaveListing(List<String> photoPaths) {
            this.photoPaths = photoPaths;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            // Filled in the same order as photoPaths, so the server gets the image ids in the
            // order shown.
            List<String> imageIds = new ArrayList<>();
            for (String photo : photoPaths) {
                File file = new File(photo);
                // A path that exists on disk is a new photo to upload; anything else is taken as a
                // URL of the edited listing.
                if (file.exists()) {
                    RestResponse upload = RestServices.getInstance().post(RestServices.UPLOAD_IMAGE, file, RestResponse.class);
                    if (upload == null || upload.error != null) {
                        // Stops at the first failed upload: later photos are not uploaded, the
                        // listing is not sent, and the failed reply, or null, goes to
                        // onPostExecute.
                        return upload;
                    }
                    imageIds.add(upload.image_id);
                } else {
                    // A photo already on the server keeps the id at the same index as its URL.
                    imageIds.add(selectedListing.getImageIds().get(selectedListing.getImageUrls().indexOf(photo)));
                }
            }
            listing.setImageIds(imageIds);

            Post_New_Listing postNewListing = new Post_New_Listing(listing, false);
            if (isEditListing) {
                // The clone carries the id of the listing being edited.
                return RestServices.getInstance().put(RestServices.LISTINGS + listing.getId(), postNewListing, RestResponse.class);
            }
            return RestServices.getInstance().post(RestServices.LISTINGS, postNewListing, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            dismissProgressDialog();
            try {
                // A null response throws here and ends in the connection-error toast.
                if (response.error != null) {
                    showMessageDialog(response.error.getErrorMessage());
                } else {
                    Toast.makeText(SecondStepNewListingActivity.this, R.string.second_step_listing_saved, Toast.LENGTH_SHORT).show();

                    PoulisetoData.getInstance().setMyOwnListings(new ArrayList<Listing>());
                    // Sent through LocalBroadcastManager, so it reaches only receivers registered
                    // in this app process.
                    Intent intent = new Intent("ChangeMyListings");
                    LocalBroadcastManager.getInstance(SecondStepNewListingActivity.this).sendBroadcast(intent);
                    finish();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(SecondStepNewListingActivity.this, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }
}
