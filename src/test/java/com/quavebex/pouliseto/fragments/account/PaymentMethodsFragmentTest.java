/*
 * Robolectric test of the saved-cards tab under My account, opened through drawer item 1 and pager
 * page 3. It reads the starting 4242 card, then adds a second card through AddPaymentMethodDialog.
 * It then removes the first card from its row. At each step it checks the message screen that was
 * started, the user's cards in the stub store and the rows the list shows. Results between
 * activities are answered by hand, because Robolectric does not deliver them.
 */
package com.quavebex.pouliseto.fragments.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.AddPaymentMethodDialog;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class PaymentMethodsFragmentTest extends AppHarness {

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.paymentMethodsRecyclerView);
        // A fixed 1080x1920 layout binds the view holders that row() and the remove click need.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Lays the list out again and reads the card text at that position; if no holder is bound
     * there, the chained call throws NullPointerException.
     */
    private static String row(Activity activity, int position) {
        TextView name = list(activity).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.paymentMethodTextView);
        return name.getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes the next screen started for a result, answers it with RESULT_OK so the flow can go on,
     * and returns its "message" extra. If no screen was started, dialog is null and this throws.
     */
    private static String message(Activity activity) {
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        return dialog.intent.getStringExtra("message");
    }

    @Test
    public void listsAddsAndRemovesSavedCards() {
        loginAs("giorgos@mail.example");
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        activity.onNavigationDrawerItemSelected(1);
        settle();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3);
        settle();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("•••• •••• •••• 4242", row(activity, 0));

        click(activity, R.id.paymentMethodsButton);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        AddPaymentMethodDialog dialog = launch(AddPaymentMethodDialog.class, add.intent);
        type(dialog, R.id.cardNumberEditText, "5555555555554444");
        type(dialog, R.id.expirationMonthEditText, "12");
        type(dialog, R.id.expirationYearEditText, "30");
        type(dialog, R.id.cvvEditText, "123");
        type(dialog, R.id.holderNameEditText, "GIORGOS PAPADOPOULOS");
        // After button2 and settle, the dialog has started its message screen and set the result
        // code that is passed back below.
        click(dialog, R.id.button2);
        settle();
        assertEquals(dialog.getString(R.string.credit_card_added_successfully), message(dialog));
        shadowOf(activity).receiveResult(add.intent, shadowOf(dialog).getResultCode(), null);
        settle();
        List<Store.Card> cards = store().userByEmail("giorgos@mail.example").cards;
        assertEquals(2, cards.size());
        // The number 5555555555554444 is stored as MasterCard, and the typed two-digit year 30
        // comes back as 2030.
        assertEquals("MasterCard", cards.get(1).type);
        assertEquals("2030", cards.get(1).expiration_year);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("•••• •••• •••• 4444", row(activity, 1));

        // Removing row 0, the 4242 card, leaves only the 4444 card. The cards list read earlier is
        // the same object, so it is seen shrinking to one entry.
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeImageView).performClick();
        settle();
        assertEquals(activity.getString(R.string.credit_card_removed_successfully), message(activity));
        assertEquals(1, cards.size());
        assertEquals("4444", cards.get(0).cc_digits);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("•••• •••• •••• 4444", row(activity, 0));
    }
}
