/*
 * Tests the saved-searches section. Its list shows the user's one seeded search, and tapping that
 * search runs it and opens the results screen. A saved year range narrows the results. A search
 * with no results shows a toast instead of opening the results screen.
 */
package com.quavebex.pouliseto.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ListingsSearchResultsActivity;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.objects.SpecificationWithListValue;
import com.quavebex.pouliseto.utilities.PoulisetoCacheData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NotificationsFragmentTest extends AppHarness {

    private MainPoulisetoActivity main;
    private RecyclerView list;

    @Before
    public void openSavedSearches() {
        main = launchHomeAs("giorgos@mail.example");
        main.onNavigationDrawerItemSelected(2);
        settle();
        list = main.findViewById(R.id.notificationRecyclerView);
    }

    @Test
    public void savedSearchesAreListedAndOneRunsItsSearch() {
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Αυτοκίνητα", ((TextView) list.getChildAt(0).findViewById(R.id.textView2)).getText().toString());

        // The card's click runs the saved search against the stub store; settle lets the answer
        // arrive before the started screen is read.
        list.getChildAt(0).findViewById(R.id.cardView).performClick();
        settle();

        Intent results = started(main);
        assertEquals(ListingsSearchResultsActivity.class.getName(), results.getComponent().getClassName());
        ListingsSearchResultsActivity screen = launch(ListingsSearchResultsActivity.class, results);
        RecyclerView grid = screen.findViewById(R.id.searchgridView1);
        // the cars of 1000 to 9000 euros, used: 105 and 106
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void aSavedYearRangeNarrowsTheSearch() {
        // "year from 2014" as the server hands a saved range back: under the spec's own id
        SpecificationWithListValue year = new SpecificationWithListValue("202", "Έτος");
        year.setNameFrom("Έτος από");
        year.setSelectedValueFrom("2014");
        // Added to the first search in the app's cache, so the next run includes the year range
        // without any change to the store.
        PoulisetoCacheData.getInstance().getNotifications().get(0).addCapabilitiesRanged(year);

        list.getChildAt(0).findViewById(R.id.cardView).performClick();
        settle();

        ListingsSearchResultsActivity screen = launch(ListingsSearchResultsActivity.class, started(main));
        RecyclerView grid = screen.findViewById(R.id.searchgridView1);
        // of the used cars of 1000 to 9000 euros only the 2016 one
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithoutResultsSaysSo() {
        // Marking both matching cars sold leaves the search without results; the finally block
        // restores them even if the click throws.
        store().listings.get("105").sold = 1;
        store().listings.get("106").sold = 1;
        try {
            list.getChildAt(0).findViewById(R.id.cardView).performClick();
            settle();
        } finally {
            store().listings.get("105").sold = 0;
            store().listings.get("106").sold = 0;
        }

        assertEquals(main.getString(R.string.no_results_found), ShadowToast.getTextOfLatestToast());
        Intent next = started(main);
        // started can answer null when nothing was started; both null and some other screen pass.
        assertNotEquals(ListingsSearchResultsActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
