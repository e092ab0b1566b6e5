/*
 * Exercises the second step of creating a listing: pictures taken through the camera screen,
 * category, title, price and specification rows filled in, an address picked from the address
 * dialog, and the save that posts to the stub store. Setup logs in on the home screen and grants
 * the camera permission and feature so the camera screen can run. Screens are chained by hand:
 * each started intent is taken from the previous activity and launched, and results are handed
 * back with receiveResult as the system would. The tests check the posted fields, that a rebound
 * specification row becomes visible again, and that refused or failed saves leave the store
 * unchanged.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.ShowAddressesDialog;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SecondStepNewListingActivityTest extends AppHarness {

    private MainPoulisetoActivity main;

    @Before
    public void loggedInWithCategories() {
        // The home activity is kept because the photo test starts from its menu.
        main = launchHomeAs("giorgos@mail.example");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /** Takes a picture in the camera screen the intent starts and presses OK. */
    private CameraCaptureActivity shoot(Intent intent) {
        CameraCaptureActivity camera = launch(CameraCaptureActivity.class, intent);
        click(camera, R.id.capture);
        // Capture runs asynchronously; OK is pressed only once the captured picture is on display.
        waitFor(() -> camera.findViewById(R.id.display).getVisibility() == View.VISIBLE);
        click(camera, R.id.ok);
        return camera;
    }

    private static void fill(SecondStepNewListingActivity step, String title, String price) {
        Spinner categories = step.findViewById(R.id.categorySpinner);
        for (int i = 0; i < categories.getCount(); i++) {
            // There is no break, so if several labels end with "Smartphones" the last one stays
            // selected; the posted listing expects category "111".
            if (categories.getItemAtPosition(i).toString().endsWith("Smartphones")) categories.setSelection(i);
        }
        ((EditText) step.findViewById(R.id.titleEditText)).setText(title);
        ((EditText) step.findViewById(R.id.priceEditText)).setText(price);
    }

    /** Picks the first address in the address dialog the address button opens. */
    private void chooseAddress(SecondStepNewListingActivity step) {
        click(step, R.id.selectAddressButton);
        // The dialog is started for a result; its intent is needed both to launch it and to route
        // the reply back.
        Intent pick = started(step);
        ShowAddressesDialog addresses = launch(ShowAddressesDialog.class, pick);
        ((RecyclerView) addresses.findViewById(R.id.recyclerView)).getChildAt(0)
                .findViewById(R.id.cardView).performClick();
        // The dialog's result goes back under the same request intent, as on a real return.
        shadowOf(step).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
    }

    @Test
    public void photoButtonTakesPicturesAndPostsTheListingWithThem() {
        shadowOf(main).clickMenuItem(R.id.action_photo);
        // The menu action starts the camera; after the shot the camera starts the listing step
        // with the picture.
        CameraCaptureActivity camera = shoot(started(main));
        SecondStepNewListingActivity step = launch(SecondStepNewListingActivity.class, started(camera));

        // the strip's empty slot takes one more picture
        RecyclerView strip = step.findViewById(R.id.photosRecyclerView);
        // Slot 0 holds the first picture; slot 1 is the empty one that opens the camera again.
        strip.getChildAt(1).findViewById(R.id.photo1).performClick();
        Intent more = started(step);
        // Opened with this extra, the camera finishes and hands its picture back as a result, as
        // the next asserts check.
        assertEquals("SecondStep", more.getStringExtra("From"));
        CameraCaptureActivity second = shoot(more);
        assertTrue(second.isFinishing());
        shadowOf(step).receiveResult(more, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        settle();
        // Two pictures plus the empty slot give three items.
        assertEquals(3, strip.getAdapter().getItemCount());

        fill(step, "Galaxy A52", "180");
        // Lets the specification rows for the chosen category be built before they are filled.
        settle();
        // Selection 2 of the make spinner is posted as "Samsung"; row 1 is the hidden condition
        // row, so the memory field sits in row 2.
        RecyclerView specs = step.findViewById(R.id.specificationsRecyclerView);
        ((Spinner) specs.getChildAt(0).findViewById(R.id.spinnerSpecs)).setSelection(2);
        ((EditText) specs.getChildAt(2).findViewById(R.id.editText2)).setText("128");
        ((EditText) step.findViewById(R.id.descriptionEditText)).setText("Σαν καινούργιο");
        // Ticking pickup sets local_pickup on the posted listing.
        click(step, R.id.pickupCheckBox);
        chooseAddress(step);

        click(step, R.id.saveButton);
        settle();

        assertTrue(step.isFinishing());
        // The new listing is found by its title among publisher "1"'s listings.
        Store.Listing posted = store().listingsOf("1").stream()
                .filter(l -> "Galaxy A52".equals(l.name)).findFirst().get();
        assertEquals("111", posted.category_id);
        // The typed "180" is stored with two decimals.
        assertEquals("180.00", posted.price);
        assertEquals("Σαν καινούργιο", posted.description);
        assertEquals("201", posted.address.id);
        assertTrue(posted.local_pickup);
        assertEquals("Samsung", posted.technical_capabilities.get(0).selected_value);
        assertEquals("128", posted.technical_capabilities_ranged.get(0).selected_value);
        // One image id per picture taken, and each must exist among the store's images.
        assertEquals(2, posted.image_ids.size());
        for (String image : posted.image_ids) assertTrue(store().images.containsKey(image));
    }

    @Test
    public void theHiddenConditionRowBoundAgainToAnotherSpecificationShowsIt() {
        // Nothing is written to this file; passing its path is enough to open the step for this
        // check.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "phone.jpg");
        Intent intent = new Intent().putExtra("file_path", photo.getPath()).putExtra("type", "newListing");
        SecondStepNewListingActivity step = launch(SecondStepNewListingActivity.class, intent);
        fill(step, "Galaxy A52", "180");
        settle();
        // rows: make, condition (889, hidden), memory
        RecyclerView specs = step.findViewById(R.id.specificationsRecyclerView);
        // Position 1 is the condition row, specification 889, which this category hides.
        RecyclerView.ViewHolder condition = specs.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, condition.itemView.getVisibility());

        // as scrolling does, the holder is bound again to another row
        specs.getAdapter().bindViewHolder(condition, 2);
        // Binding the same holder to the memory row must undo the GONE left by the condition row,
        // or recycled rows would stay hidden.
        assertEquals(View.VISIBLE, condition.itemView.getVisibility());
    }

    @Test
    public void missingFieldsAreRefusedAndAServerErrorIsShown() throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // A real 64×64 JPEG is written so the picture at file_path can be read when saving.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent().putExtra("file_path", photo.getPath()).putExtra("type", "newListing");
        SecondStepNewListingActivity step = launch(SecondStepNewListingActivity.class, intent);
        // Counted before saving; neither refused save may add a listing.
        int listings = store().listings.size();

        fill(step, "Galaxy A52", "180");
        settle();
        // Without an address the save is refused on the device and the message screen is started
        // with the completealltexts text.
        click(step, R.id.saveButton);
        assertEquals(step.getString(R.string.completealltexts),
                shadowOf(step).getNextStartedActivityForResult().intent.getStringExtra("message"));

        // with the address chosen but the session gone, the server's answer is shown
        chooseAddress(step);
        // With the sessions cleared the server rejects the save, and its own message is shown in
        // the same message screen.
        store().sessions.clear();
        click(step, R.id.saveButton);
        settle();

        assertEquals("Πρέπει να συνδεθείτε.",
                shadowOf(step).getNextStartedActivityForResult().intent.getStringExtra("message"));
        assertFalse(step.isFinishing());
        assertEquals(listings, store().listings.size());
    }
}
