/*
 * Drives the saved-search dialog from the saved-searches section of the home screen, which is
 * opened for a logged-in seeded user before each test, and checks what the stub store holds
 * afterwards. Each test launches the dialog from the intent the home screen started and fills its
 * category spinners and the price fields of its field grid. submit() presses a button, answers the
 * message screen the dialog then starts, and reads the dialog's result code. That code is handed
 * back to the home screen so its list reloads. The tests cover adding, editing, deleting,
 * reopening a search saved with one bound, and the validation toasts.
 */
package com.quavebex.pouliseto.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class NotificationDialogTest extends AppHarness {

    private MainPoulisetoActivity main;
    private RecyclerView list;

    @Before
    public void openSavedSearches() {
        main = launchHomeAs("giorgos@mail.example");
        // Drawer item 2 is the saved-searches section; settle runs before the list is looked up so
        // the section's views exist.
        main.onNavigationDrawerItemSelected(2);
        settle();
        list = main.findViewById(R.id.notificationRecyclerView);
    }

    /**
     * Reads the saved searches from the stub store rather than from the screen, so the assertions
     * check what the server side kept.
     */
    private List<Store.Notification> saved() {
        return store().userByEmail("giorgos@mail.example").notifications;
    }

    /** Sets the price range fields, the first two of the dialog's field grid. */
    private void prices(NotificationDialog dialog, String from, String to) {
        // getChildAt counts laid-out child views, not adapter positions, so this relies on the
        // first two fields being on screen.
        RecyclerView fields = dialog.findViewById(R.id.specificationslayout);
        ((EditText) fields.getChildAt(0).findViewById(R.id.editText2)).setText(from);
        ((EditText) fields.getChildAt(1).findViewById(R.id.editText2)).setText(to);
    }

    /** Presses save or delete, then OK on the server's message; answers the dialog's result code. */
    private int submit(NotificationDialog dialog, int button) {
        click(dialog, button);
        settle();
        // The dialog starts a message screen for result after the server answers; the isFinishing
        // check below expects the dialog to finish once that screen returns RESULT_OK.
        shadowOf(dialog).receiveResult(shadowOf(dialog).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(dialog.isFinishing());
        return shadowOf(dialog).getResultCode();
    }

    @Test
    public void aSavedSearchIsAddedAndTheListReloads() {
        click(main, R.id.addNotificationButton);
        Intent add = started(main);
        NotificationDialog dialog = launch(NotificationDialog.class, add);
        // Counted before submitting, so the new search is expected at index before, the end of the
        // list.
        int before = saved().size();
        // A new search hides the delete row; the edit test below expects the same row to be
        // visible.
        assertEquals(View.GONE, dialog.findViewById(R.id.relativeLayoutDelete).getVisibility());
        // Οχήματα / Μοτοσυκλέτες
        dialog.spinner1.setSelection(1);
        settle();
        dialog.spinner2.setSelection(2);
        settle();
        prices(dialog, "1000", "3000");

        int result = submit(dialog, R.id.button2);
        assertEquals(NotificationDialog.NOTIFICATION_ADDED, result);
        assertEquals(before + 1, saved().size());
        Store.Notification added = saved().get(before);
        // Category 22 is the id the store must record for the subcategory picked at position 2 of
        // spinner2.
        assertEquals("22", added.category_id);
        assertEquals("1000", added.price_from);
        assertEquals("3000", added.price_to);

        // The dialog's result is returned under the intent that started it; only then does the
        // home screen's adapter count catch up with the store.
        shadowOf(main).receiveResult(add, result, null);
        settle();
        assertEquals(before + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void aSavedSearchIsEditedThenDeleted() {
        // The first row holds the seeded search, so its edit icon opens the dialog in edit mode
        // with that search's values.
        list.getChildAt(0).findViewById(R.id.editIcon).performClick();
        NotificationDialog dialog = launch(NotificationDialog.class, started(main));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.relativeLayoutDelete).getVisibility());
        // In edit mode spinner2 comes preselected from the saved search, here category 21.
        assertEquals("21", ((com.quavebex.pouliseto.objects.Categories) dialog.spinner2.getSelectedItem()).getId());
        prices(dialog, "1000", "6000");

        // Saving in edit mode replaces the search instead of adding one, so the id 401 and the
        // first position are kept.
        assertEquals(NotificationDialog.NOTIFICATION_REPLACED, submit(dialog, R.id.button2));
        // Taken after the replace, which leaves the count unchanged, so the delete below is
        // checked against it.
        int before = saved().size();
        Store.Notification edited = saved().get(0);
        assertEquals("401", edited.id);
        assertEquals("21", edited.category_id);
        assertEquals("6000", edited.price_to);
        // The list-valued specification of the saved search comes through the edit unchanged.
        assertEquals("Μεταχειρισμένο", edited.technical_capabilities.get(0).selected_value);

        returnTo(main);
        list.getChildAt(0).findViewById(R.id.editIcon).performClick();
        dialog = launch(NotificationDialog.class, started(main));
        // button1 is the delete button, shown only in edit mode; it answers NOTIFICATION_DELETED
        // and removes id 401 from the store.
        assertEquals(NotificationDialog.NOTIFICATION_DELETED, submit(dialog, R.id.button1));
        assertEquals(before - 1, saved().size());
        assertTrue(saved().stream().noneMatch(n -> n.id.equals("401")));
        returnTo(main);
        assertEquals(before - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithOnlyOneBoundOpensForEditWithThatBound() {
        // Τεχνολογία / Κινητά / Smartphones: price from, price to, memory from, memory to
        for (int bound = 2; bound <= 3; bound++) {
            click(main, R.id.addNotificationButton);
            Intent add = started(main);
            NotificationDialog dialog = launch(NotificationDialog.class, add);
            dialog.spinner2.setSelection(1);
            settle();
            dialog.spinner3.setSelection(1);
            settle();
            prices(dialog, "0", "1000");
            RecyclerView fields = dialog.findViewById(R.id.specificationslayout);
            ((EditText) fields.getChildAt(bound).findViewById(R.id.editText2)).setText("256");
            // The dialog's result goes straight back to the home screen, so the list reloads with
            // the new search as its last row.
            shadowOf(main).receiveResult(add, submit(dialog, R.id.button2), null);
            settle();

            int last = list.getAdapter().getItemCount() - 1;
            // The new row may lie beyond the visible rows; scrolling to it and advancing the main
            // looper 100 ms lays it out, so findViewHolderForAdapterPosition can return its
            // holder.
            list.scrollToPosition(last);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.editIcon).performClick();
            dialog = launch(NotificationDialog.class, started(main));
            fields = dialog.findViewById(R.id.specificationslayout);
            // Example: on the pass with bound 2, field 2 shows 256 and field 3 is empty; with
            // bound 3 it is the other way round.
            assertEquals(bound == 2 ? "256" : "", ((EditText) fields.getChildAt(2).findViewById(R.id.editText2)).getText().toString());
            assertEquals(bound == 3 ? "256" : "", ((EditText) fields.getChildAt(3).findViewById(R.id.editText2)).getText().toString());
        }
    }

    @Test
    public void aSubcategoryAndAValidPriceRangeAreRequired() {
        click(main, R.id.addNotificationButton);
        NotificationDialog dialog = launch(NotificationDialog.class, started(main));
        int before = saved().size();
        // With no subcategory chosen, save stops at the subcategory check before any price check.
        click(dialog, R.id.button2);
        assertEquals(dialog.getString(R.string.you_have_to_select_one_subcategory), ShadowToast.getTextOfLatestToast());

        dialog.spinner1.setSelection(1);
        settle();
        dialog.spinner2.setSelection(2);
        settle();
        // A subcategory is now chosen but the price fields are still empty, so the range check
        // fails.
        click(dialog, R.id.button2);
        assertEquals(dialog.getString(R.string.values_range_is_not_valid), ShadowToast.getTextOfLatestToast());
        // Resetting the shadowed toasts makes sure the next identical text comes from the new
        // attempt, not the one before.
        ShadowToast.reset();
        // A non-numeric lower bound also fails the range check.
        prices(dialog, "abc", "3000");
        click(dialog, R.id.button2);
        assertEquals(dialog.getString(R.string.values_range_is_not_valid), ShadowToast.getTextOfLatestToast());

        // Settling before the count gives any request a save might have sent the chance to reach
        // the store; the count must not change.
        settle();
        assertEquals(before, saved().size());
    }
}
