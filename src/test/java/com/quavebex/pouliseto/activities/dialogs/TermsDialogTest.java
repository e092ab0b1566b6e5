/*
 * Checks that the home screen starts the terms dialog until the terms are accepted, and that the
 * dialog's two link buttons open web pages without recording acceptance. Acceptance is read
 * through the NEW_TERMS preference, read here with true as the default, so an unset key counts as
 * not yet accepted.
 */
package com.quavebex.pouliseto.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TermsDialogTest extends AppHarness {

    private final SharedPreferencesStorage prefs = SharedPreferencesStorage.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void theTermsShowOnStartUntilAccepted() {
        // On a first launch, with the preference unset, the terms dialog must be among the
        // activities the home screen starts.
        assertTrue(startsTerms(launch(MainPoulisetoActivity.class)));

        TermsDialog terms = launch(TermsDialog.class);
        click(terms, R.id.positiveButton);
        assertTrue(terms.isFinishing());
        // Accepting writes NEW_TERMS as false; a missing key would read as true and fail this
        // check.
        assertFalse(prefs.get("NEW_TERMS", true));

        assertFalse(startsTerms(launch(MainPoulisetoActivity.class)));
    }

    @Test
    public void theLinksOpenTheTermsAndThePrivacyPagesWithoutAccepting() {
        TermsDialog terms = launch(TermsDialog.class);
        click(terms, R.id.termsoOfUseButton);
        Intent page = started(terms);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.shop.example/terms.html", page.getDataString());

        TermsDialog again = launch(TermsDialog.class);
        click(again, R.id.personalDataButton);
        assertEquals("https://www.shop.example/privacy.html", started(again).getDataString());
        // Neither link button changed NEW_TERMS.
        assertTrue(prefs.get("NEW_TERMS", true));
    }

    private static boolean startsTerms(MainPoulisetoActivity home) {
        // Drains every intent the home screen started, in order, until started answers null, so
        // the terms dialog is found even if other screens were started first.
        for (Intent next = started(home); next != null; next = started(home)) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(TermsDialog.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
