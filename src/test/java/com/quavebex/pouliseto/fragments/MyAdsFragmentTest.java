/*
 * Tests the user's own listings section and the actions on a listing's details screen: edit, mark
 * sold, put back on sale and delete. open() taps a listing's row in the grid and launches the
 * details screen the tap started. confirm() presses an action and returns OK or cancel as the
 * result of the confirm dialog it opens. Assertions compare the stub store with what the grid
 * shows, read through shown(), which answers null when the listing is no longer in the adapter.
 */
package com.quavebex.pouliseto.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ListingDetailsActivity;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.activities.SecondStepNewListingActivity;
import com.quavebex.pouliseto.adapters.ListingGridAdapter;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MyAdsFragmentTest extends AppHarness {

    private MainPoulisetoActivity main;
    private RecyclerView grid;

    @Before
    public void openMyAds() {
        main = launchHomeAs("giorgos@mail.example");
        // Drawer item 3 opens the user's own listings.
        main.onNavigationDrawerItemSelected(3);
        settle();
        grid = main.findViewById(R.id.recyclerView);
    }

    private ListingGridAdapter ads() {
        return (ListingGridAdapter) grid.getAdapter();
    }

    /** Taps the row of the listing and opens the details screen it starts. */
    private ListingDetailsActivity open(String id) {
        // The loop doesn't stop at a match; it clicks every row whose listing has the id, then
        // launches the screen the home screen started.
        for (int i = 0; i < ads().getItemCount(); i++) {
            if (ads().getItem(i).getId().equals(id)) grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        return launch(ListingDetailsActivity.class, started(main));
    }

    /** Presses a button of the details screen and answers its confirm dialog. */
    private void confirm(ListingDetailsActivity details, int button, int answer) {
        click(details, button);
        // The confirm dialog is an activity started for result; answer is delivered as its result
        // code, OK to go ahead and RESULT_CANCELED to back out.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, answer, null);
        settle();
    }

    private Listing shown(String id) {
        for (int i = 0; i < ads().getItemCount(); i++) {
            if (ads().getItem(i).getId().equals(id)) return ads().getItem(i);
        }
        return null;
    }

    @Test
    public void myAdsListsOwnListingsAndOneIsEditedFromItsDetails() {
        // The grid shows exactly as many listings as the store holds for user id 1.
        assertEquals(store().listingsOf("1").size(), ads().getItemCount());

        ListingDetailsActivity details = open("104");
        // The Mine panel, with the owner's buttons, is visible on the user's own listing.
        assertEquals(View.VISIBLE, details.findViewById(R.id.Mine).getVisibility());
        click(details, R.id.editbutton);
        Intent edit = started(details);
        // The edit button starts the second listing step with type EditListing, which opens the
        // form filled with the listing's current values.
        assertEquals("EditListing", edit.getStringExtra("type"));
        SecondStepNewListingActivity step = launch(SecondStepNewListingActivity.class, edit);
        assertEquals("Laptop Lenovo ThinkPad T480", ((EditText) step.findViewById(R.id.titleEditText)).getText().toString());
        ((EditText) step.findViewById(R.id.titleEditText)).setText("ThinkPad T480 16GB");
        ((EditText) step.findViewById(R.id.priceEditText)).setText("499");
        click(step, R.id.saveButton);
        settle();

        assertTrue(step.isFinishing());
        Store.Listing saved = store().listings.get("104");
        assertEquals("ThinkPad T480 16GB", saved.name);
        // The price typed as 499 is stored with two decimals, as 499.00.
        assertEquals("499.00", saved.price);
        // Editing title and price leaves the images and both kinds of specification as they were.
        assertEquals(Arrays.asList("l104a", "l104b"), saved.image_ids);
        assertEquals("Laptop", saved.technical_capabilities.get(0).selected_value);
        assertEquals("16", saved.technical_capabilities_ranged.get(0).selected_value);
        // The grid shows the new name once the edit step has finished.
        assertEquals("ThinkPad T480 16GB", shown("104").getName());
    }

    @Test
    public void aListingIsMarkedSoldAndPutBackOnSale() {
        ListingDetailsActivity details = open("102");
        confirm(details, R.id.soldbutton, Activity.RESULT_OK);

        // Marking sold finishes the details screen, shows the removed toast, sets sold to 1 in the
        // store and marks the grid's item sold.
        assertTrue(details.isFinishing());
        assertEquals(details.getString(R.string.ad_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, store().listings.get("102").sold);
        assertTrue(shown("102").isSold());

        details = open("102");
        // On a sold listing the sold button is INVISIBLE, and the edit button puts the listing
        // back on sale, with no confirm dialog, finishing the screen and resetting sold to 0.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.soldbutton).getVisibility());
        click(details, R.id.editbutton);
        settle();

        assertTrue(details.isFinishing());
        assertEquals(0, store().listings.get("102").sold);
        assertFalse(shown("102").isSold());
    }

    @Test
    public void deleteAsksFirstAndShowsTheServersRefusal() {
        ListingDetailsActivity details = open("107");
        // A cancelled confirm leaves the screen open and the listing in the store.
        confirm(details, R.id.deletebutton, Activity.RESULT_CANCELED);
        assertFalse(details.isFinishing());
        assertTrue(store().listings.containsKey("107"));

        // Confirmed, the delete finishes the screen, removes the listing from the store and drops
        // it from the grid.
        confirm(details, R.id.deletebutton, Activity.RESULT_OK);
        assertTrue(details.isFinishing());
        assertFalse(store().listings.containsKey("107"));
        assertEquals(null, shown("107"));

        // a listing already gone from the server can't be marked sold
        details = open("109");
        // Listing 109 is removed from the store after its screen opened, so the server refuses;
        // the screen stays open and shows the server's text in a started dialog.
        store().listings.remove("109");
        confirm(details, R.id.soldbutton, Activity.RESULT_OK);
        assertFalse(details.isFinishing());
        assertEquals("Η αγγελία δεν βρέθηκε.",
                shadowOf(details).getNextStartedActivityForResult().intent.getStringExtra("message"));
    }
}
