/*
 * Robolectric tests for the screen that lists the ads of one leaf subcategory, reached the way a
 * user gets there: home grid, then category, then a subcategory row. openLeaf walks that chain by
 * relaunching each screen from the intent the previous one started. names reads the adapter's
 * items in order, and sortBy picks a sort-spinner position and lets the re-sort finish. The tests
 * compare name lists after each pick, with and without a known location. Listings a test adds go
 * into `added` and are removed from the shared store after each test.
 */
package com.quavebex.pouliseto.activities;

import static com.quavebex.pouliseto.activities.SubCategoryActivityTest.answerAd;
import static com.quavebex.pouliseto.activities.SubCategoryActivityTest.putListing;
import static com.quavebex.pouliseto.activities.SubCategoryActivityTest.putListings;
import static com.quavebex.pouliseto.activities.SubCategoryActivityTest.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.GenericDialog;
import com.quavebex.pouliseto.adapters.ListingGridAdapter;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ListingsResultsActivityTest extends AppHarness {

    /**
     * Ids of the listings this test put into the store; removeListings deletes them after each
     * test, so a later test sees only the base set.
     */
    private final List<String> added = new ArrayList<>();

    @After
    public void removeListings() {
        SubCategoryActivityTest.removeListings(store(), added);
    }

    /** Home grid → category → tap of a leaf subcategory row. */
    private ListingsResultsActivity openLeaf(int category, int row) {
        MainPoulisetoActivity main = launch(MainPoulisetoActivity.class);
        RecyclerView grid = main.findViewById(R.id.gridView1);
        // The grid fills from the server after launch, and findViewHolderForAdapterPosition stays
        // null until that cell is bound, so the click must wait for it.
        waitFor(() -> grid.findViewHolderForAdapterPosition(category) != null);
        grid.findViewHolderForAdapterPosition(category).itemView.performClick();
        // startedScreen yields the intent the tap started, so the relaunched screen gets the
        // extras the tap chose.
        SubCategoryActivity sub = launch(SubCategoryActivity.class, startedScreen(main, SubCategoryActivity.class));
        RecyclerView rows = sub.findViewById(R.id.listView1);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        return launch(ListingsResultsActivity.class, startedScreen(sub, ListingsResultsActivity.class));
    }

    private static List<String> names(ListingsResultsActivity screen) {
        // Reading the adapter rather than the visible views checks the full order, including rows
        // that are off screen.
        ListingGridAdapter adapter = (ListingGridAdapter) ((RecyclerView) screen.findViewById(R.id.gridView1)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getItem(i).getName());
        return names;
    }

    private void sortBy(ListingsResultsActivity screen, int position) {
        ((Spinner) screen.findViewById(R.id.spinnerSpecs)).setSelection(position);
        // settle lets the spinner's selection callback and the re-sort run before the caller reads
        // names.
        settle();
    }

    @Test
    public void leafGridSortsByDatePriceAndDistance() {
        // A third listing joins the two the leaf already has, so each of the four sort positions
        // can give its own order.
        putListing(store(), added, "21", "Fiat Punto 2019", "9000.00", "2026-11-01T10:00:00+0200");
        // The location is set before the screen opens, so picking position 3 sorts by distance
        // instead of warning.
        SubCategoryActivityTest.locateInPatras();

        ListingsResultsActivity screen = openLeaf(1, 0);
        answerAd(screen);
        assertEquals(List.of("Toyota Yaris 2012", "Fiat Panda 2016", "Fiat Punto 2019"), names(screen));

        // The filter menu item shows filterArea, which holds the sort spinner that sortBy drives.
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.filterArea).getVisibility());
        sortBy(screen, 1);
        assertEquals(List.of("Fiat Panda 2016", "Toyota Yaris 2012", "Fiat Punto 2019"), names(screen));
        sortBy(screen, 2);
        assertEquals(List.of("Fiat Punto 2019", "Toyota Yaris 2012", "Fiat Panda 2016"), names(screen));
        sortBy(screen, 3);
        assertEquals(List.of("Fiat Panda 2016", "Fiat Punto 2019", "Toyota Yaris 2012"), names(screen));
        sortBy(screen, 0);
        // Going back to position 0 gives the first order again, so the default sort is restored
        // and not left as the last order.
        assertEquals(List.of("Toyota Yaris 2012", "Fiat Panda 2016", "Fiat Punto 2019"), names(screen));
    }

    @Test
    public void distanceSortPutsAListingWithoutAnAddressLast() {
        // putListing returns the stored listing, so clearing its address here changes what the
        // screen loads; the listing has no distance and is expected last.
        putListing(store(), added, "21", "Opel Corsa 2010", "3000.00", "2026-10-01T10:00:00+0200").address = null;
        SubCategoryActivityTest.locateInPatras();
        ListingsResultsActivity screen = openLeaf(1, 0);
        sortBy(screen, 3);
        assertEquals(List.of("Fiat Panda 2016", "Toyota Yaris 2012", "Opel Corsa 2010"), names(screen));
    }

    @Test
    public void distanceSortWarnsWithoutALocationAndUsesItOnceKnown() {
        // No location is set here, so the distance sort has nothing to measure from.
        ListingsResultsActivity screen = openLeaf(1, 0);
        sortBy(screen, 3);
        // Without a location, position 3 starts a GenericDialog with the gps_error text, puts the
        // spinner back to 0 and keeps the default order.
        Intent dialog = startedScreen(screen, GenericDialog.class);
        assertEquals(screen.getString(R.string.gps_error), dialog.getStringExtra("message"));
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spinnerSpecs)).getSelectedItemPosition());
        assertEquals(List.of("Toyota Yaris 2012", "Fiat Panda 2016"), names(screen));

        // Once the place is known, distance sorting uses it.
        SubCategoryActivityTest.locateInPatras();
        // The same screen is used without reopening, so the distance sort reads the location at
        // the moment of sorting.
        sortBy(screen, 3);
        assertEquals(List.of("Fiat Panda 2016", "Toyota Yaris 2012"), names(screen));
    }

    @Test
    public void leafGridFetchesTheListingsItsStripDidNotLoad() {
        // Adds 55 listings to subcategory "22"; together with the one the row already has, the
        // screen must show 56, all of them fetched.
        putListings(store(), added, "22", 55);
        ListingsResultsActivity screen = openLeaf(1, 1);
        assertEquals(56, names(screen).size());
        // Position 1 brings an added listing to the front and position 0 brings back the base one,
        // so both sorts cover the fetched listings too.
        sortBy(screen, 1);
        assertEquals("Αγγελία 0", names(screen).get(0));
        sortBy(screen, 0);
        assertEquals("Honda SH 150", names(screen).get(0));
    }

    @Test
    public void photoButtonAsksToLogInOrStartsANewListing() {
        // No one is logged in, so the photo item starts a dialog with the notlogin message instead
        // of the camera.
        ListingsResultsActivity guest = openLeaf(1, 0);
        shadowOf(guest).clickMenuItem(R.id.action_photo);
        assertEquals(guest.getString(R.string.notlogin),
                startedScreen(guest, GenericDialog.class).getStringExtra("message"));

        loginAs("giorgos@mail.example");
        // After loginAs, the screen is launched directly, with no extras, and the photo item
        // starts CameraCaptureActivity marked with "From" = "FirstStep".
        ListingsResultsActivity user = launch(ListingsResultsActivity.class);
        shadowOf(user).clickMenuItem(R.id.action_photo);
        Intent camera = startedScreen(user, CameraCaptureActivity.class);
        assertEquals("FirstStep", camera.getStringExtra("From"));
    }
}
