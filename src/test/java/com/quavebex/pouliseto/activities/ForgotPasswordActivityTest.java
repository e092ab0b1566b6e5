/*
 * Checks the password-reset screen through send, which types an address, taps the button, settles
 * and returns the message extra of the dialog the screen started. One test gets the server's
 * confirmation for a seeded user. The other gets the local fill-in-email string for an empty
 * field, which is checked before any request, and the server's error for an unknown address.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;

import org.junit.Test;

public class ForgotPasswordActivityTest extends AppHarness {

    private String send(ForgotPasswordActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.editText1)).setText(email);
        click(activity, R.id.button1);
        settle();
        // Each call takes the next started dialog, so two sends in one test each see their own
        // message, in order.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("message");
    }

    @Test
    public void resetPasswordShowsTheServerMessage() {
        ForgotPasswordActivity activity = launch(ForgotPasswordActivity.class);

        assertEquals("Σας στείλαμε e-mail με οδηγίες για νέο κωδικό.", send(activity, "giorgos@mail.example"));
    }

    @Test
    public void anEmptyOrUnknownEmailIsRefused() {
        ForgotPasswordActivity activity = launch(ForgotPasswordActivity.class);

        assertEquals(activity.getString(R.string.fill_in_email), send(activity, ""));
        assertEquals("Δεν υπάρχει λογαριασμός με αυτό το e-mail.", send(activity, "nobody@mail.example"));
    }
}
