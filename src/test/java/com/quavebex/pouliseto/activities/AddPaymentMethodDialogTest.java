/*
 * Checks the card form's live input handling and its refusals, reading each message from the
 * message screen that the dialog starts for a result.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AddPaymentMethodDialogTest extends AppHarness {

    /**
     * Appends one character at a time so the field's text watchers run on every keystroke, as with
     * real typing; a single setText call would trigger them only once.
     */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static String message(Activity activity) {
        // Answering RESULT_OK closes the message screen, so a later click can start the next one.
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        return dialog.intent.getStringExtra("message");
    }

    @Test
    public void detectsTheBrandWhileTypingAndCapsTheNumber() {
        AddPaymentMethodDialog dialog = launch(AddPaymentMethodDialog.class);

        type(dialog, R.id.cardNumberEditText, "41111111111111119");
        // The seventeenth digit is dropped, leaving sixteen, and the CVV field keeps three of the
        // four digits typed.
        assertEquals("4111111111111111", text(dialog, R.id.cardNumberEditText));
        EditText cvv = dialog.findViewById(R.id.cvvEditText);
        assertEquals("CVV", cvv.getHint().toString());
        type(dialog, R.id.cvvEditText, "1234");
        assertEquals("123", text(dialog, R.id.cvvEditText));

        // A 15-digit number beginning 37 switches the CVV hint to CID.
        type(dialog, R.id.cardNumberEditText, "378282246310005");
        assertEquals("CID", cvv.getHint().toString());
    }

    @Test
    public void refusesInvalidOrUnacceptedCardsAndShowsAServerRefusal() {
        loginAs("maria@mail.example");
        AddPaymentMethodDialog dialog = launch(AddPaymentMethodDialog.class);
        type(dialog, R.id.expirationMonthEditText, "01");
        type(dialog, R.id.expirationYearEditText, "20");
        type(dialog, R.id.cvvEditText, "123");

        // Differs from the number accepted below only in its last digit, and is refused with the
        // not-valid message.
        type(dialog, R.id.cardNumberEditText, "4111111111111112");
        click(dialog, R.id.button2);
        assertEquals(dialog.getString(R.string.add_payment_method_card_not_valid), message(dialog));

        type(dialog, R.id.cardNumberEditText, "378282246310005");
        click(dialog, R.id.button2);
        assertEquals(dialog.getString(R.string.add_payment_method_card_not_valid), message(dialog));
        assertFalse(dialog.isFinishing());

        // Passes the form checks, so the request reaches the server; its answer leads to the
        // not-added message, and the user's record in the store keeps no card.
        type(dialog, R.id.cardNumberEditText, "4111111111111111");
        click(dialog, R.id.button2);
        settle();
        assertEquals(dialog.getString(R.string.credit_card_not_added_successfully), message(dialog));
        assertEquals(0, store().userByEmail("maria@mail.example").cards.size());
    }
}
