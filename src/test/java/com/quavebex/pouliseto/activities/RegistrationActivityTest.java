/*
 * Tests the sign-up form against the stub server. open launches it with FromFB "0", fill writes
 * six values into the FIELDS views in order, and message reads the "message" extra of the next
 * screen started for result. A valid form creates the user, logs them in, opens
 * ConfirmRegistrationActivity and finishes. Each local check and the server's refusal of a known
 * e-mail start a dialog with their own text, and the user count stays unchanged.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;

public class RegistrationActivityTest extends AppHarness {

    /**
     * The order here matches the order of fill's arguments.
     */
    private static final int[] FIELDS = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4,
            R.id.editText5, R.id.editText6};

    private RegistrationActivity open() {
        return launch(RegistrationActivity.class, new Intent().putExtra("FromFB", "0"));
    }

    /** Fills name, surname, e-mail, password, repeated password and phone. */
    private static void fill(Activity activity, String... values) {
        // Needs at least six values; fewer throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private static String message(Activity activity) {
        // Takes one started intent per call, so each refused click must be read before the next;
        // if nothing was started, the intent lookup fails.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("message");
    }

    @Test
    public void signUpPostsTheUserAndOpensTheConfirmation() {
        RegistrationActivity activity = open();
        fill(activity, "Ελένη", "Κώστα", "eleni@mail.example", "secret1", "secret1", "6971234567");
        ((CheckBox) activity.findViewById(R.id.termsOfUseCheckBox)).setChecked(true);
        click(activity, R.id.button1);
        settle();

        Store.User user = store().userByEmail("eleni@mail.example");
        assertNotNull(user);
        assertEquals("6971234567", user.mobile_phone);
        // The session maps to the new user's id, so sign-up also logs the user in.
        assertEquals(user.id, store().sessions.get(PoulisetoData.getInstance().getSessionID()));
        assertEquals(ConfirmRegistrationActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachCheckRefusesTheFormWithItsMessage() {
        RegistrationActivity activity = open();
        // The starting count shows at the end that no refused attempt added a user.
        int users = store().users.size();
        CheckBox terms = activity.findViewById(R.id.termsOfUseCheckBox);
        terms.setChecked(true);

        // An empty surname gives completealltexts.
        fill(activity, "Ελένη", "", "new@mail.example", "secret1", "secret1", "6971234567");
        click(activity, R.id.button1);
        assertEquals(activity.getString(R.string.completealltexts), message(activity));

        // "12345" is refused as a mobile number.
        fill(activity, "Ελένη", "Κώστα", "new@mail.example", "secret1", "secret1", "12345");
        click(activity, R.id.button1);
        assertEquals(activity.getString(R.string.notmobilephone), message(activity));

        // Differing passwords give notequalpassword.
        fill(activity, "Ελένη", "Κώστα", "new@mail.example", "secret1", "secret2", "6971234567");
        click(activity, R.id.button1);
        assertEquals(activity.getString(R.string.notequalpassword), message(activity));

        fill(activity, "Ελένη", "Κώστα", "new@mail.example", "secret1", "secret1", "6971234567");
        // A form that is valid except for the unchecked terms gives terms_of_use_mandatory.
        terms.setChecked(false);
        click(activity, R.id.button1);
        assertEquals(activity.getString(R.string.terms_of_use_mandatory), message(activity));

        // The server refuses an e-mail it already has, and the screen shows its message.
        fill(activity, "Ελένη", "Κώστα", "giorgos@mail.example", "secret1", "secret1", "6971234567");
        terms.setChecked(true);
        click(activity, R.id.button1);
        // Only this attempt reaches the server, so it needs settle before the dialog can be read.
        settle();
        assertEquals("Υπάρχει ήδη λογαριασμός με αυτό το e-mail.", message(activity));

        assertEquals(users, store().users.size());
        assertFalse(activity.isFinishing());
    }
}
