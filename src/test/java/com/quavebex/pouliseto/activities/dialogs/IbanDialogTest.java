/*
 * Checks the IBAN dialog against the stub store and the app's shared PoulisetoData: a save creates
 * an IBAN, a second save replaces it under the same id, and delete clears both copies. A refused
 * value must leave the stored and shared IBAN as they were and show the server's message. The save
 * helper launches the dialog, fills name and IBAN, presses save and lets pending work run.
 */
package com.quavebex.pouliseto.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.objects.Iban;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;

public class IbanDialogTest extends AppHarness {

    private IbanDialog save(String name, String iban) {
        IbanDialog dialog = launch(IbanDialog.class);
        ((EditText) dialog.findViewById(R.id.ibanUserNameEditText)).setText(name);
        ((EditText) dialog.findViewById(R.id.ibanEditText)).setText(iban);
        click(dialog, R.id.button2);
        settle();
        return dialog;
    }

    @Test
    public void addsReplacesAndDeletesTheIban() {
        loginAs("nikos@mail.example");

        IbanDialog added = save("Νίκος Γεωργίου", "GR8001100020000000012345678");
        assertTrue(added.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(added).getResultCode());
        Store.Iban stored = store().userByEmail("nikos@mail.example").iban;
        assertEquals("GR8001100020000000012345678", stored.iban);
        // The saved id also reaches the shared data.
        assertEquals(stored.id, PoulisetoData.getInstance().iban.id);

        IbanDialog replaced = save("Νίκος Γεωργίου", "GR9402600330000000098765432");
        assertEquals(Activity.RESULT_OK, shadowOf(replaced).getResultCode());
        // Replacing updates the same record instead of creating a new id.
        assertEquals(stored.id, store().userByEmail("nikos@mail.example").iban.id);
        assertEquals("GR9402600330000000098765432", store().userByEmail("nikos@mail.example").iban.iban);

        IbanDialog deleter = launch(IbanDialog.class);
        // The dialog opens filled with the stored IBAN, and the first button then reads delete.
        assertEquals("GR9402600330000000098765432", text(deleter, R.id.ibanEditText));
        assertEquals(deleter.getString(R.string.delete), text(deleter, R.id.button1));
        click(deleter, R.id.button1);
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(deleter).getResultCode());
        assertNull(store().userByEmail("nikos@mail.example").iban);
        assertNull(PoulisetoData.getInstance().iban);
    }

    @Test
    public void aRefusedIbanShowsTheServersErrorAndKeepsTheStoredOne() {
        loginAs("giorgos@mail.example");
        // The shared data gets the IBAN the store already holds for this user, so the test can see
        // it survive a refusal.
        Iban current = new Iban();
        current.id = "301";
        current.setIban("GR1601101250000000012300695");
        PoulisetoData.getInstance().iban = current;

        IbanDialog dialog = save("Γιώργος Παπαδόπουλος", "GR0001100020000000012345678999");

        // Only 27 of the 30 typed characters stay in the field, and that shortened value is still
        // refused.
        assertEquals(27, text(dialog, R.id.ibanEditText).length());
        assertEquals("Μη έγκυρο IBAN.", shadowOf(dialog).getNextStartedActivityForResult().intent.getStringExtra("message"));
        assertFalse(dialog.isFinishing());
        // The shared IBAN still equals the one set above.
        assertEquals(current, PoulisetoData.getInstance().iban);
        assertEquals("GR1601101250000000012300695", store().userByEmail("giorgos@mail.example").iban.iban);
    }
}
