/*
 * Tests the search panel on the home screen and the results screen it opens. openSearch waits for
 * the category grid and opens the panel from the toolbar. gearbutton expands the category spinners
 * and filters. Each spinner pick can add, refill or drop spinners and filters, so every change is
 * followed by layOut before the next lookup. categorySpinner finds a spinner by depth and filter
 * finds a filter cell by title; both fail the test when nothing matches. A text search goes
 * through search, and the results screen is relaunched from the intent the home screen started.
 */
package com.quavebex.pouliseto.activities;

import static com.quavebex.pouliseto.activities.SubCategoryActivityTest.answerAd;
import static com.quavebex.pouliseto.activities.SubCategoryActivityTest.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.adapters.ListingGridAdapter;
import com.quavebex.pouliseto.adapters.SpecificationsAdapter;
import com.quavebex.pouliseto.objects.SpecificationWithListValue;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ListingsSearchResultsActivityTest extends AppHarness {

    /** The home screen with its search panel opened from the toolbar. */
    private MainPoulisetoActivity openSearch() {
        MainPoulisetoActivity main = launch(MainPoulisetoActivity.class);
        RecyclerView grid = main.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        shadowOf(main).clickMenuItem(R.id.action_search);
        settle();
        return main;
    }

    /** The category spinner at the given depth of the panel. */
    private static Spinner categorySpinner(MainPoulisetoActivity main, int depth) {
        ViewGroup panel = main.findViewById(R.id.mainlayout);
        for (int i = 0; i < panel.getChildCount(); i++) {
            Spinner spinner = panel.getChildAt(i).findViewById(R.id.spinner);
            // depth-- compares before it decrements, so each spinner found uses up one depth:
            // depth 0 returns the first spinner, and depth 2 returns the third. Children without a
            // spinner are skipped.
            if (spinner != null && depth-- == 0) return spinner;
        }
        // Reached when the panel has fewer than depth + 1 spinners.
        throw new AssertionError("no category spinner at that depth");
    }

    /** The filter cell of the panel titled with the given name, scrolled into view. */
    private View filter(MainPoulisetoActivity main, String name) {
        RecyclerView filters = main.findViewById(R.id.specifications);
        for (int i = 0; i < filters.getAdapter().getItemCount(); i++) {
            // Only cells near the visible area are bound, so each position is scrolled to and laid
            // out before its holder is read; otherwise findViewHolderForAdapterPosition returns
            // null.
            filters.scrollToPosition(i);
            layOut();
            View cell = filters.findViewHolderForAdapterPosition(i).itemView;
            // Matches on the title view's text, so the caller passes the label as shown, e.g. "RAM
            // από".
            if (name.equals(((TextView) cell.findViewById(R.id.editText1)).getText().toString())) return cell;
        }
        throw new AssertionError("no filter " + name);
    }

    /** Lets the next frames draw, so views changed by the panel are laid out again. */
    private void layOut() {
        // Advancing the main looper clock by 100 ms runs delayed posts that a plain settle would
        // leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
    }

    private MainPoulisetoActivity search(MainPoulisetoActivity main, String text) {
        ((EditText) main.findViewById(R.id.searchtext)).setText(text);
        // rightbutton submits the typed text as a search.
        click(main, R.id.rightbutton);
        settle();
        return main;
    }

    private static List<String> names(ListingsSearchResultsActivity screen) {
        ListingGridAdapter adapter = (ListingGridAdapter) ((RecyclerView) screen.findViewById(R.id.searchgridView1)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getItem(i).getName());
        return names;
    }

    @Test
    public void searchWithCategoryFilterAndSortOpensTheResults() {
        MainPoulisetoActivity main = openSearch();
        click(main, R.id.gearbutton);
        layOut();
        // Τεχνολογία → Κινητά → Smartphones keeps the price filter of the categories above it.
        for (int depth = 0; depth < 3; depth++) {
            categorySpinner(main, depth).setSelection(1);
            layOut();
        }
        // Used as an assertion: filter throws unless the price filter is present at this depth.
        filter(main, main.getString(R.string.from_price));
        // Changing the top spinner, then the second one, moves the search to another category
        // before the year filter and the sort are set.
        categorySpinner(main, 0).setSelection(2);
        layOut();
        categorySpinner(main, 1).setSelection(1);
        layOut();
        ((EditText) filter(main, "Έτος από").findViewById(R.id.editText2)).setText("2013");
        ((Spinner) main.findViewById(R.id.mainspinner)).setSelection(1);
        click(main, R.id.search_button1);
        settle();

        // The search button starts the results screen; relaunching from that intent passes the
        // chosen category, filter and sort, which leave a single listing.
        Intent results = startedScreen(main, ListingsSearchResultsActivity.class);
        assertEquals(List.of("Fiat Panda 2016"), names(launch(ListingsSearchResultsActivity.class, results)));
        // The panel closes once the search is sent.
        assertEquals(View.GONE, main.findViewById(R.id.searchLayout).getVisibility());
    }

    @Test
    public void aCategorySpinnerRefilledForAnotherCategoryFiltersByWhatItNowShows() {
        MainPoulisetoActivity main = openSearch();
        click(main, R.id.gearbutton);
        layOut();
        // Οχήματα, then Τεχνολογία refills the second spinner, where Κινητά adds a third.
        for (int[] pick : new int[][]{{0, 2}, {0, 1}, {1, 1}, {1, 2}}) {
            categorySpinner(main, pick[0]).setSelection(pick[1]);
            layOut();
        }
        // Υπολογιστές there filters as itself, and "all" there as Τεχνολογία.
        filter(main, "RAM από");
        // Going back to position 0 at depth 1 leaves only the filters of the top category: exactly
        // price_from, price_to and 889, in that order.
        categorySpinner(main, 1).setSelection(0);
        layOut();
        RecyclerView filters = main.findViewById(R.id.specifications);
        List<String> ids = new ArrayList<>();
        for (SpecificationWithListValue spec : ((SpecificationsAdapter) filters.getAdapter()).getValues()) ids.add(spec.getId());
        assertEquals(List.of("price_from", "price_to", "889"), ids);
    }

    @Test
    public void panelOpensWhenTheTopCategoriesShareNoSortOption() {
        // Category "4"'s sort list is emptied for this test and restored in finally, so later
        // tests see the shared store unchanged even if this one fails.
        Store.Category home = store().categoryById.get("4");
        List<Store.Sort> sorts = home.sorting_specifications;
        home.sorting_specifications = new ArrayList<>();
        try {
            MainPoulisetoActivity main = openSearch();
            click(main, R.id.gearbutton);
            layOut();
            // the root has no sort options of its own and no parent to take them from
            assertEquals(1, ((Spinner) main.findViewById(R.id.mainspinner)).getCount());
        } finally {
            home.sorting_specifications = sorts;
        }
    }

    @Test
    public void resultsSortThemselvesAndAnEmptySearchGivesAMessage() {
        // The text "GB" matches three listings, which open in the default order.
        MainPoulisetoActivity main = search(openSearch(), "GB");
        ListingsSearchResultsActivity screen = launch(ListingsSearchResultsActivity.class,
                startedScreen(main, ListingsSearchResultsActivity.class));
        answerAd(screen);
        assertEquals(List.of("Samsung Galaxy S21 128GB", "iPhone 12 64GB", "Laptop Lenovo ThinkPad T480"), names(screen));
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        // The place becomes known after the results opened.
        SubCategoryActivityTest.locateInPatras();
        ((Spinner) screen.findViewById(R.id.spinnerSpecs)).setSelection(3);
        settle();
        assertEquals(List.of("Samsung Galaxy S21 128GB", "Laptop Lenovo ThinkPad T480", "iPhone 12 64GB"), names(screen));
        ((Spinner) screen.findViewById(R.id.spinnerSpecs)).setSelection(2);
        settle();
        assertEquals(List.of("Laptop Lenovo ThinkPad T480", "Samsung Galaxy S21 128GB", "iPhone 12 64GB"), names(screen));

        // A search on a fresh home screen that matches nothing shows the no_results_found toast,
        // and startedScreen finds no results screen.
        MainPoulisetoActivity again = search(openSearch(), "xyz");
        assertEquals(again.getString(R.string.no_results_found), ShadowToast.getTextOfLatestToast());
        assertNull(startedScreen(again, ListingsSearchResultsActivity.class));
    }
}
