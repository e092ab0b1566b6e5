/*
 * Drives the phone-confirmation screen under Robolectric against the harness's stub store. Before
 * launch, a session is opened for a seeded user whose phone is not yet confirmed, and its id is
 * put in the app's shared singleton. Each test then taps buttons and reads the intent of the next
 * activity the screen started for result, which is the dialog it shows. One test resends the code
 * and confirms with the code the store now holds; the other sends a wrong code and expects the
 * server's error, no connected user and the screen still open.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoData;

import org.junit.Test;

public class ConfirmRegistrationActivityTest extends AppHarness {

    /**
     * The seeded account both tests use; the store is read back by this address for its
     * confirmation code and its confirmed flag.
     */
    private static final String NIKOS = "nikos@mail.example";

    /** The confirmation screen of nikos, whose phone is not confirmed, as sign-up or login leaves it. */
    private ConfirmRegistrationActivity open() {
        // The session id goes into the singleton before launch, so the screen already has it when
        // it starts.
        PoulisetoData.getInstance().setSessionID(store().openSession(NIKOS));
        return launch(ConfirmRegistrationActivity.class);
    }

    /**
     * Types the code and taps the confirm button, then settles so callers can assert on the screen
     * after it has handled the reply.
     */
    private void confirm(ConfirmRegistrationActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.editText1)).setText(code);
        click(activity, R.id.button2);
        settle();
    }

    @Test
    public void resendTheCodeThenConfirmThePhoneWithIt() {
        ConfirmRegistrationActivity activity = open();

        click(activity, R.id.button1);
        settle();
        // The resend's answer is a dialog started for result, and its dialogTitle extra carries
        // the success string.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(activity.getString(R.string.sent_successfully), dialog.getStringExtra("dialogTitle"));

        // The code is taken from the store rather than written as a literal, so the test holds
        // whatever code the resend produced.
        confirm(activity, store().confirmationCode(NIKOS));
        assertTrue(store().userByEmail(NIKOS).confirmed);
        assertTrue(PoulisetoData.getInstance().hasUserConnected);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongCodeShowsTheServerError() {
        ConfirmRegistrationActivity activity = open();

        confirm(activity, "abcd");
        assertEquals("Λάθος κωδικός επιβεβαίωσης.",
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("message"));
        assertFalse(PoulisetoData.getInstance().hasUserConnected);
        assertFalse(activity.isFinishing());
    }
}
