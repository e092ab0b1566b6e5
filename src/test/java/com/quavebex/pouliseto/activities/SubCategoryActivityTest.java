/*
 * Covers the subcategory screen opened from the home grid: rows of subcategories, each with a
 * horizontal strip of listings, the paging of a strip, and the view counts recorded for listings
 * scrolled into sight or opened. Static helpers put extra listings into the stub store and record
 * their ids in a list that the @After method uses to remove them; others locate the device, answer
 * the screen's ad, and find rows, strips and texts. Navigation is followed by draining the intents
 * an activity started until one for the expected screen appears, then launching it.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.stub.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SubCategoryActivityTest extends AppHarness {

    /**
     * Ids of the listings this test put into the store, removed after it.
     */
    private final List<String> added = new ArrayList<>();

    /** Another seller's listing put on the server; the test class removes it after the test. */
    static Store.Listing putListing(Store store, List<String> added, String categoryId, String name, String price,
                                    String date) {
        Store.Listing l = new Store.Listing();
        // Ids count up from 9000 with the list's size, so 55 listings get 9000 to 9054, distinct
        // as long as the same list is used.
        l.id = String.valueOf(9000 + added.size());
        l.name = name;
        l.description = name;
        l.price = price;
        l.category_id = categoryId;
        l.publisher_id = "1";
        // Every added listing uses the first address of user "1".
        l.address = store.users.get("1").addresses.get(0);
        l.last_updated = date;
        l.image_ids.add("l107a");
        // The listing map is changed only while holding the store's lock.
        synchronized (store) {
            store.listings.put(l.id, l);
        }
        added.add(l.id);
        return l;
    }

    static void putListings(Store store, List<String> added, String categoryId, int count) {
        for (int i = 0; i < count; i++) {
            // Prices run 100.00, 101.00 and so on; the day of month cycles from 1 to 28, so
            // listing 30 gets day 03.
            putListing(store, added, categoryId, "Αγγελία " + i, (100 + i) + ".00",
                    String.format("2026-10-%02dT10:00:00+0200", 1 + i % 28));
        }
    }

    static void removeListings(Store store, List<String> added) {
        synchronized (store) {
            for (String id : added) store.listings.remove(id);
        }
    }

    @After
    public void removeListings() {
        // Removes only the recorded ids, so listings the store held before stay.
        removeListings(store(), added);
    }

    /** The device knows its place (Patras) and the app may read it. */
    static void locateInPatras() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location patras = new Location(LocationManager.GPS_PROVIDER);
        patras.setLatitude(38.2466);
        patras.setLongitude(21.7346);
        // The fix carries the current time.
        patras.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(patras);
    }

    /** The next screen of the given class that the activity started. */
    static Intent startedScreen(Activity activity, Class<?> screen) {
        // Each call to started takes the next intent; those for other screens or with no component
        // are passed over and used up, and null means none matched.
        for (Intent i = started(activity); i != null; i = started(activity)) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        return null;
    }

    /** Taps a category of the home grid and opens the screen it starts. */
    SubCategoryActivity openCategory(int position) {
        MainPoulisetoActivity main = launch(MainPoulisetoActivity.class);
        RecyclerView grid = main.findViewById(R.id.gridView1);
        // The grid fills asynchronously, so the tap waits until a holder exists at this position.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = startedScreen(main, SubCategoryActivity.class);
        assertNotNull(intent);
        return launch(SubCategoryActivity.class, intent);
    }

    /** Answers the screen's ad request as the ads SDK does on the main thread: loaded, then failed. */
    static void answerAd(Activity screen) {
        AdListener listener = ((AdView) screen.findViewById(R.id.adView)).getAdListener();
        // Both callbacks fire in turn, and the screen must stay open after a failure that follows
        // a load.
        listener.onAdLoaded();
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertFalse(screen.isFinishing());
    }

    static View row(RecyclerView list, int position) {
        // Only rows that are laid out have a holder; otherwise this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static RecyclerView strip(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.lvItems);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryListsSubcategoriesWithStripsAndOpensBranchOrLeaf() {
        SubCategoryActivity screen = openCategory(0);
        answerAd(screen);
        RecyclerView list = screen.findViewById(R.id.listView1);

        // Category 0 has two subcategories; the first strip shows three listings and the second
        // one.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Κινητά", text(row(list, 0), R.id.textView1));
        RecyclerView phones = strip(list, 0);
        assertEquals(3, phones.getAdapter().getItemCount());
        assertEquals("Samsung Galaxy S21 128GB", text(phones.findViewHolderForAdapterPosition(0).itemView, R.id.textView1));
        assertEquals("Υπολογιστές", text(row(list, 1), R.id.textView1));
        assertEquals(1, strip(list, 1).getAdapter().getItemCount());

        // The first row has subcategories of its own, so it opens another subcategory screen and
        // records "11" as current.
        row(list, 0).performClick();
        assertNotNull(startedScreen(screen, SubCategoryActivity.class));
        assertEquals("11", PoulisetoData.getInstance().currentsubcategory.getId());

        // The second row is a leaf, so it opens the results list and records "12" as the
        // last-level choice.
        row(list, 1).performClick();
        assertNotNull(startedScreen(screen, ListingsResultsActivity.class));
        assertEquals("12", PoulisetoData.getInstance().getLastLevelCategorySelection().getId());
    }

    @Test
    public void stripLoadsTheNextPageAtItsEnd() {
        putListings(store(), added, "22", 55);
        SubCategoryActivity screen = openCategory(1);
        RecyclerView bikes = strip(screen.findViewById(R.id.listView1), 1);
        // The strip's first page shows 50 of the 55 added listings.
        assertEquals(50, bikes.getAdapter().getItemCount());

        bikes.scrollToPosition(49);
        settle();
        // Reaching position 49 loads the next page; the count becomes 56, one more than the 55
        // added, so category 22 already held a listing.
        assertEquals(56, bikes.getAdapter().getItemCount());
    }

    @Test
    public void listingsScrolledIntoViewAndOpenedAreCounted() {
        SubCategoryActivity screen = openCategory(0);
        RecyclerView phones = strip(screen.findViewById(R.id.listView1), 0);
        int caseViews = store().listings.get("103").views;

        // Scrolling 1000 px brings listing 103 into view; the looper idles two seconds so the
        // smooth scroll can run.
        phones.smoothScrollBy(1000, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(caseViews + 1, store().listings.get("103").views);

        phones.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = startedScreen(screen, ListingDetailsActivity.class);
        // Views of 102 are read after the tap but before the details screen opens, so the +1 comes
        // from opening it.
        int samsungViews = store().listings.get("102").views;
        launch(ListingDetailsActivity.class, details);
        assertEquals(samsungViews + 1, store().listings.get("102").views);
    }
}
