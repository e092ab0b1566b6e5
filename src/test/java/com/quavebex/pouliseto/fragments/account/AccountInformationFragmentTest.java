/*
 * Tests the account-data tab of My account: it loads the user's data, saves an edit, rejects empty
 * or malformed fields, sends a changed phone to confirmation, keeps a save that finishes after the
 * user left, and logs out. openAccountData logs in and skips the terms dialog. It then opens
 * drawer item 1, pages to tab 1 and answers that tab fragment's view. The home activity is kept in
 * a field for the started-activity and toast checks.
 */
package com.quavebex.pouliseto.fragments.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ConfirmRegistrationActivity;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.adapters.NavigationDrawerAdapter;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.fragments.MyAccountFragment;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountInformationFragmentTest extends AppHarness {

    private MainPoulisetoActivity activity;

    /** Logs in, opens My account and its account-data tab; answers that tab's view. */
    private View openAccountData(String email) {
        loginAs(email);
        SharedPreferencesStorage.getInstance(RuntimeEnvironment.getApplication()).set("NEW_TERMS", false);
        activity = launch(MainPoulisetoActivity.class);
        activity.onNavigationDrawerItemSelected(1);
        settle();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        settle();
        // The My account fragment is found by the tag MY_ACCOUNT.
        MyAccountFragment account = (MyAccountFragment) activity.getSupportFragmentManager().findFragmentByTag("MY_ACCOUNT");
        return account.getAccountInformationFragment().getView();
    }

    private static void set(View view, int id, String value) {
        ((EditText) view.findViewById(id)).setText(value);
    }

    private static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString();
    }

    private static boolean offersLogin(RecyclerView drawer) {
        return ((NavigationDrawerAdapter) drawer.getAdapter()).getValues().contains(R.string.title_section2);
    }

    private void save(View view) {
        view.findViewById(R.id.button1).performClick();
        settle();
    }

    @Test
    public void accountDataLoadsAndSavesAnEdit() {
        View view = openAccountData("giorgos@mail.example");
        assertEquals("giorgos@mail.example", text(view, R.id.emailEditText));
        assertEquals("6912345678", text(view, R.id.phoneEditText));
        assertEquals("Ερμού 10", text(view, R.id.addressEditText));

        set(view, R.id.nameEditText, "Γιώργης");
        save(view);

        Store.User user = store().userByEmail("giorgos@mail.example");
        assertEquals("Γιώργης", user.first_name);
        // Saving a changed first name leaves the password and the confirmed state as they were.
        assertEquals("pass1234", user.password);
        assertTrue(user.confirmed);
        // The success text arrives in the message extra of a screen started for result.
        assertEquals("Οι αλλαγές αποθηκεύτηκαν.",
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("message"));
    }

    @Test
    public void aSaveThatEndsAfterTheUserLeftIsKeptWithoutACrash() {
        View view = openAccountData("giorgos@mail.example");
        set(view, R.id.nameEditText, "Γιώργης");
        // The save is clicked without settling, and the user leaves for drawer item 0; executing
        // the pending transactions removes the tab before the answer arrives.
        view.findViewById(R.id.button1).performClick();

        activity.onNavigationDrawerItemSelected(0);
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
        // The edit still reaches the store although the tab was gone when the save ended.
        assertEquals("Γιώργης", store().userByEmail("giorgos@mail.example").first_name);
    }

    @Test
    public void saveRefusesEmptyOrBadFieldsAndAPhoneChangeAsksForConfirmation() {
        View view = openAccountData("maria@mail.example");

        set(view, R.id.surnameEditText, "");
        // An empty surname is rejected before anything is sent.
        save(view);
        assertEquals(activity.getString(R.string.completealltexts), ShadowToast.getTextOfLatestToast());

        set(view, R.id.surnameEditText, "Νικολάου");
        // Both a too-short number and a bare country prefix fail the mobile phone check, and the
        // store keeps the old phone.
        for (String bad : new String[]{"12345", "+30"}) {
            set(view, R.id.phoneEditText, bad);
            save(view);
            assertEquals(activity.getString(R.string.notmobilephone), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("6987654321", store().userByEmail("maria@mail.example").mobile_phone);

        set(view, R.id.phoneEditText, "6977777777");
        save(view);
        Store.User user = store().userByEmail("maria@mail.example");
        assertEquals("6977777777", user.mobile_phone);
        // A new valid phone is saved, but the account becomes unconfirmed and the confirmation
        // screen is started.
        assertFalse(user.confirmed);
        assertEquals(ConfirmRegistrationActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void logoutClosesTheSessionAndTheDrawerOffersLoginAgain() {
        View view = openAccountData("giorgos@mail.example");
        String session = PoulisetoData.getInstance().getSessionID();
        // facebook_login is set to true first, so the test can see logout clear it.
        SharedPreferencesStorage.getInstance(activity).set("facebook_login", true);
        RecyclerView drawer = activity.findViewById(R.id.recyclerViewMenu);
        assertFalse(offersLogin(drawer));

        view.findViewById(R.id.button2).performClick();
        settle();

        // Logout removes the session from the store, clears the connected flag and the Facebook
        // flag, and the drawer offers login again.
        assertFalse(store().sessions.containsKey(session));
        assertFalse(PoulisetoData.getInstance().hasUserConnected);
        assertFalse(SharedPreferencesStorage.getInstance(activity).get("facebook_login", true));
        assertTrue(offersLogin(drawer));
    }
}
