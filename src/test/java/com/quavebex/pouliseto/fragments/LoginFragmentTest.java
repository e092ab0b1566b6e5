/*
 * Tests the login section of the home screen: e-mail login, a login whose phone still needs
 * confirmation, a wrong password, Facebook login, and the sign-up of a Facebook user the stub
 * store doesn't know. Results are checked in three places: the app's singleton session state, the
 * store's sessions map from session id to user id, and the saved preferences. The Facebook tests
 * leave a current access token and a cached profile through facebookAnswers before tapping the
 * button. The After method clears the token so it doesn't carry into the next test.
 */
package com.quavebex.pouliseto.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ConfirmRegistrationActivity;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.activities.RegistrationActivity;
import com.quavebex.pouliseto.adapters.NavigationDrawerAdapter;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;
import com.quavebex.pouliseto.stub.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LoginFragmentTest extends AppHarness {

    /** The home screen (terms already accepted) with the Login section open. */
    private MainPoulisetoActivity openLogin() {
        // NEW_TERMS set to false keeps the home screen from starting the terms dialog, so the
        // started-activity checks below see only the login's screens.
        SharedPreferencesStorage.getInstance(RuntimeEnvironment.getApplication()).set("NEW_TERMS", false);
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        // With no user connected, drawer item 1 is the login section.
        activity.onNavigationDrawerItemSelected(1);
        settle();
        return activity;
    }

    private void logIn(MainPoulisetoActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.editText1)).setText(email);
        ((EditText) activity.findViewById(R.id.editText4)).setText(password);
        click(activity, R.id.button2);
        settle();
    }

    /**
     * Leaves what an earlier Facebook login leaves: a current token and the cached profile. FacebookAccountAccess
     * then answers from them, as the Facebook service can't be reached here.
     */
    private void facebookAnswers(String uid, String firstName, String lastName, String email) {
        // The token's user id is the Facebook id the login sends; the trailing nulls fill the
        // constructor's remaining arguments.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-" + uid, "test-app", uid,
                null, null, null, null, null, null, null));
        // The profile is built as JSON by plain concatenation without escaping, so the names and
        // e-mail passed in must not contain quotes or backslashes.
        SharedPreferencesStorage.getInstance(RuntimeEnvironment.getApplication()).set("serialized_objected",
                "{\"id\":\"" + uid + "\",\"first_name\":\"" + firstName + "\",\"last_name\":\"" + lastName
                        + "\",\"email\":\"" + email + "\"}");
    }

    /** Taps "Log in with Facebook"; the fragment asks Facebook 2 s later. */
    private void logInWithFacebook(MainPoulisetoActivity activity) {
        click(activity, R.id.button);
        // Advancing the main looper by 2 seconds runs the delayed Facebook request; settle then
        // lets the login answer arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    private static boolean drawerOffersLogin(MainPoulisetoActivity activity) {
        RecyclerView drawer = activity.findViewById(R.id.recyclerViewMenu);
        // title_section2 is the login entry; the drawer's adapter values contain it only while no
        // user is connected.
        return ((NavigationDrawerAdapter) drawer.getAdapter()).getValues().contains(R.string.title_section2);
    }

    @After
    public void forgetFacebookToken() {
        // The current access token is static state shared by every test in the process.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void emailLoginSavesTheCredentialsAndConnects() {
        MainPoulisetoActivity activity = openLogin();
        assertTrue(drawerOffersLogin(activity));

        logIn(activity, "giorgos@mail.example", "pass1234");

        assertTrue(PoulisetoData.getInstance().hasUserConnected);
        // The session id the app holds must map to user id 1 in the store.
        assertEquals("1", store().sessions.get(PoulisetoData.getInstance().getSessionID()));
        SharedPreferencesStorage prefs = SharedPreferencesStorage.getInstance(activity);
        // Both credentials are kept in preferences exactly as typed, for logging in again on the
        // next start.
        assertEquals("giorgos@mail.example", prefs.get("username", ""));
        assertEquals("pass1234", prefs.get("password", ""));
        assertFalse(drawerOffersLogin(activity));
    }

    @Test
    public void anUnconfirmedPhoneOpensTheConfirmationAndAWrongPasswordShowsTheServerError() {
        MainPoulisetoActivity activity = openLogin();

        logIn(activity, "nikos@mail.example", "pass1234");
        // For this account the server opens a session, for user id 3, but the app starts the
        // confirmation screen and does not mark the user connected.
        assertEquals(ConfirmRegistrationActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals("3", store().sessions.get(PoulisetoData.getInstance().getSessionID()));
        assertFalse(PoulisetoData.getInstance().hasUserConnected);

        // The same login screen is reused for a second attempt; a wrong password shows the
        // server's error text in the started dialog's message extra.
        logIn(activity, "giorgos@mail.example", "wrong");
        assertEquals("Λάθος e-mail ή κωδικός.",
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("message"));
        assertFalse(PoulisetoData.getInstance().hasUserConnected);
    }

    @Test
    public void facebookLoginConnectsAndIsKeptForAutoLogin() {
        MainPoulisetoActivity activity = openLogin();
        facebookAnswers("100001", "Γιώργος", "Παπαδόπουλος", "giorgos@mail.example");

        logInWithFacebook(activity);

        assertTrue(PoulisetoData.getInstance().hasUserConnected);
        assertEquals("1", store().sessions.get(PoulisetoData.getInstance().getSessionID()));
        // facebook_login records that the session came from Facebook, so the next start logs in
        // the same way.
        assertTrue(SharedPreferencesStorage.getInstance(activity).get("facebook_login", false));
        assertFalse(drawerOffersLogin(activity));
    }

    @Test
    public void anUnknownFacebookUserSignsUpFilledFromFacebookAndIsLinkedOnTheNextLogin() {
        MainPoulisetoActivity activity = openLogin();
        facebookAnswers("555", "Άννα", "Λάμπρου", "anna@mail.example");

        logInWithFacebook(activity);

        // The Facebook id 555 and its e-mail match no account, so nothing connects, the flag stays
        // false and the registration screen is started instead.
        assertFalse(PoulisetoData.getInstance().hasUserConnected);
        assertFalse(SharedPreferencesStorage.getInstance(activity).get("facebook_login", false));
        Intent signUp = started(activity);
        assertEquals(RegistrationActivity.class.getName(), signUp.getComponent().getClassName());
        RegistrationActivity registration = launch(RegistrationActivity.class, signUp);
        // First name, surname and e-mail arrive prefilled from the cached Facebook profile.
        assertEquals("Άννα", text(registration, R.id.editText1));
        assertEquals("Λάμπρου", text(registration, R.id.editText2));
        assertEquals("anna@mail.example", text(registration, R.id.editText3));

        ((EditText) registration.findViewById(R.id.editText4)).setText("secret1");
        ((EditText) registration.findViewById(R.id.editText5)).setText("secret1");
        ((EditText) registration.findViewById(R.id.editText6)).setText("6971234567");
        ((CheckBox) registration.findViewById(R.id.termsOfUseCheckBox)).setChecked(true);
        // button1 submits the form with matching passwords, a mobile phone and the terms accepted.
        click(registration, R.id.button1);
        settle();
        // The next Facebook login finds the account signed up with Facebook's e-mail and links it.
        logInWithFacebook(activity);
        // After the second Facebook login, the account that registration created carries the
        // Facebook id and owns the new session.
        Store.User anna = store().userByEmail("anna@mail.example");
        assertEquals("555", anna.facebook_uid);
        assertEquals(anna.id, store().sessions.get(PoulisetoData.getInstance().getSessionID()));
        assertTrue(SharedPreferencesStorage.getInstance(activity).get("facebook_login", false));
    }
}
