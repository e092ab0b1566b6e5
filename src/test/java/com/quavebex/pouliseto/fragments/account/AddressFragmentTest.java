/*
 * Robolectric tests of the addresses tab under My account, reached through the home activity's
 * drawer and pager. openAddresses selects drawer item 1 and settles, then moves the pager to page
 * 2 and settles again, so the tab has loaded its list before a test reads it. One test opens the
 * only address in AddAddressDialog and deletes it. It then hands the results back by hand and
 * checks that the list reloads empty. The other test logs in with a replaced session and checks
 * that the error toast is shown and the list is empty.
 */
package com.quavebex.pouliseto.fragments.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.activities.dialogs.AddAddressDialog;
import com.quavebex.pouliseto.custom.PoulisetoData;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AddressFragmentTest extends AppHarness {

    private MainPoulisetoActivity openAddresses() {
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        activity.onNavigationDrawerItemSelected(1);
        settle();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        settle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.addressRecyclerView);
        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView bind its rows;
        // findViewHolderForAdapterPosition gives null for rows that were never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void listsTheAddressesAndRefreshesAfterTheEditorDeletesOne() {
        loginAs("maria@mail.example");
        MainPoulisetoActivity activity = openAddresses();

        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addressTitle);
        assertEquals("Σπίτι", title.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddAddressDialog.class.getName(), editor.intent.getComponent().getClassName());
        AddAddressDialog dialog = launch(AddAddressDialog.class, editor.intent);
        assertEquals("Τσιμισκή 20", text(dialog, R.id.addressFullEditText));
        click(dialog, R.id.button1);
        settle();
        // The dialog starts a further screen for a result, and answering it with RESULT_OK is what
        // removes the address from the store, as the next assertion checks.
        ShadowActivity.IntentForResult removed = shadowOf(dialog).getNextStartedActivityForResult();
        shadowOf(dialog).receiveResult(removed.intent, Activity.RESULT_OK, null);
        assertTrue(store().userByEmail("maria@mail.example").addresses.isEmpty());

        // Robolectric does not pass a finished activity's result back on its own, so the dialog's
        // result code is handed to the home activity here to make the list reload.
        shadowOf(activity).receiveResult(editor.intent, shadowOf(dialog).getResultCode(), null);
        settle();
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void showsTheServersErrorWhenTheListCannotBeRead() {
        loginAs("giorgos@mail.example");
        // Replacing the session ID after login makes the list request fail, which is the case this
        // test checks.
        PoulisetoData.getInstance().setSessionID("expired");
        MainPoulisetoActivity activity = openAddresses();

        assertTrue(ShadowToast.showedToast("Πρέπει να συνδεθείτε."));
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }
}
