/*
 * Tests the favourites section of the home screen against the stub store. The list shows the
 * user's favourites, and the remove button deletes one both in the store and from the list. A
 * removal the server refuses shows its message in a started dialog. openFavorites seeds exactly
 * one favourite before logging in, so each test starts from a single known row.
 */
package com.quavebex.pouliseto.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;

import org.junit.Test;

import java.util.List;

public class FavoritesFragmentTest extends AppHarness {

    /** Opens the section for giorgos, whose one favourite (as seeded) is listing 105. */
    private MainPoulisetoActivity openFavorites() {
        List<String> favorites = store().userByEmail("giorgos@mail.example").favorites;
        // Clearing and then adding makes the favourites exactly listing 105, whatever the seed
        // held.
        favorites.clear();
        favorites.add("105");
        loginAs("giorgos@mail.example");
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        // Drawer item 5 is the favourites section.
        activity.onNavigationDrawerItemSelected(5);
        settle();
        return activity;
    }

    private static RecyclerView grid(MainPoulisetoActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static View firstRow(MainPoulisetoActivity activity) {
        RecyclerView grid = grid(activity);
        // Measuring and laying the grid out at a fixed 1080 x 1920 creates its row views; without
        // that, findViewHolderForAdapterPosition can answer null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void favoritesListsTheUsersFavoritesAndRemovesOne() {
        MainPoulisetoActivity activity = openFavorites();

        assertEquals(1, grid(activity).getAdapter().getItemCount());
        TextView title = firstRow(activity).findViewById(R.id.textView1);
        assertEquals(store().listings.get("105").name, title.getText().toString());

        firstRow(activity).findViewById(R.id.removeFav).performClick();
        settle();

        // The store is queried by user id here, so this expects the logged-in user to have id 1.
        assertTrue(store().favoritesOf("1").isEmpty());
        assertEquals(0, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void removingAFavoriteTheServerNoLongerHasShowsItsError() {
        MainPoulisetoActivity activity = openFavorites();
        // The favourite is removed from the store after the list has loaded, so the row is still
        // shown but the server side no longer has it.
        store().userByEmail("giorgos@mail.example").favorites.clear();

        firstRow(activity).findViewById(R.id.removeFav).performClick();
        settle();

        // The server's refusal shows in a screen started for result, with the server's text in its
        // message extra.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Η αγγελία δεν είναι στα αγαπημένα σας.", dialog.getStringExtra("message"));
    }
}
