/*
 * Robolectric tests for the home activity against the stub server. They cover the category grid
 * and its reload after a failed fetch, the drawer rows for each login state, the footer links, the
 * confirm-before-close dialog, automatic login from saved credentials or a Facebook token,
 * push-token registration, restarting from the background and location updates. drawerItems reads
 * the drawer's string ids from its adapter. tapDrawerRow forces a layout so the row can be
 * clicked, and nextDialog skips started intents until it reaches the message dialog. Most tests
 * change shared state first (preferences, the store, login, system properties) and then launch, so
 * the activity reads that state at startup.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.GenericDialog;
import com.quavebex.pouliseto.adapters.NavigationDrawerAdapter;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.fragments.FavoritesFragment;
import com.quavebex.pouliseto.fragments.LoginFragment;
import com.quavebex.pouliseto.fragments.MyAccountFragment;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;
import com.quavebex.pouliseto.push.PoulisetoMessagingService;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MainPoulisetoActivityTest extends AppHarness {

    @Test
    public void launchShowsTheCategoryGridFromTheServer() {
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);

        RecyclerView grid = activity.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // The grid shows one cell per category in the store.
        assertEquals(store().categories.size(), grid.getAdapter().getItemCount());
    }

    @Test
    public void categoriesThatFailedToLoadAreFetchedAgainWhenTheGridShowsAgain() {
        // Clearing the cached root category makes the launch fetch categories instead of reusing
        // them.
        PoulisetoData.getInstance().setRootCategory(null);
        // Port 1 on the loopback address refuses connections, so the first fetch fails and shows
        // the no_internet_connection toast.
        System.setProperty("pouliseto.server", "http://127.0.0.1:1");
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The server is pointed back to the stub, so the next fetch succeeds.
        System.setProperty("pouliseto.server", server.url());

        // Leaving the grid section for row 1 and coming back through row 0 makes the grid show
        // again, which fetches the categories again.
        tapDrawerRow(activity, 1);
        tapDrawerRow(activity, 0);
        RecyclerView grid = activity.findViewById(R.id.gridView1);
        assertEquals(store().categories.size(), grid.getAdapter().getItemCount());
    }

    @Test
    public void drawerShowsTheSectionsOfTheLoginStateAndTheFooterOpensTheSitePages() {
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        // While logged out, the second row is title_section2 and opens LoginFragment.
        assertEquals(Arrays.asList(R.string.title_section1, R.string.title_section2, R.string.title_section4,
                R.string.title_section5, R.string.title_section6, R.string.title_section7), drawerItems(activity));
        tapDrawerRow(activity, 1);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);

        // started removes one started intent per call, so the empty loop discards the ones launch
        // produced, and the next started belongs to the footer click.
        while (started(activity) != null) {
            // the terms prompt and the location permission request
        }
        // Each footer button starts an intent whose data string is the page address it opens.
        click(activity, R.id.logo);
        assertEquals(MainPoulisetoActivity.SITE_URL, started(activity).getDataString());
        click(activity, R.id.imageButton);
        assertEquals(MainPoulisetoActivity.FACEBOOK_URL, started(activity).getDataString());
        click(activity, R.id.imageButton2);
        assertEquals("https://twitter.com/examplemarket", started(activity).getDataString());
        click(activity, R.id.imageButton3);
        assertEquals("http://instagram.com/_u/examplemarket", started(activity).getDataString());

        loginAs("giorgos@mail.example");
        MainPoulisetoActivity loggedIn = launch(MainPoulisetoActivity.class);
        // After login, row 1 becomes title_section3 and opens MyAccountFragment, while row 5 opens
        // FavoritesFragment.
        assertEquals(Arrays.asList(R.string.title_section1, R.string.title_section3, R.string.title_section4,
                R.string.title_section5, R.string.title_section6, R.string.title_section7), drawerItems(loggedIn));
        tapDrawerRow(loggedIn, 1);
        assertTrue(loggedIn.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyAccountFragment);
        tapDrawerRow(loggedIn, 5);
        assertTrue(loggedIn.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavoritesFragment);
    }

    @Test
    public void backOnTheHomeScreenAsksBeforeClosing() {
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);

        activity.onBackPressed();
        // Back does not close at once; it starts a GenericDialog for result with the about_close
        // text.
        ShadowActivity.IntentForResult ask = nextDialog(activity);
        assertEquals(activity.getString(R.string.about_close), ask.intent.getStringExtra("message"));
        // A cancelled result keeps the activity open; an OK result at 416 finishes it.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        shadowOf(activity).receiveResult(nextDialog(activity).intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterLoginTheDeviceIsRegisteredWithTheKeptPushToken() {
        // Firebase's service isn't reachable, so the app sends the token onNewToken kept.
        Robolectric.setupService(PoulisetoMessagingService.class).onNewToken("fcm-token-1");
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        tapDrawerRow(activity, 1);
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) login.getView().findViewById(R.id.editText1)).setText("maria@mail.example");
        ((EditText) login.getView().findViewById(R.id.editText4)).setText("pass1234");
        // button2 submits the login form filled above.
        login.getView().findViewById(R.id.button2).performClick();

        List<Store.Device> devices = store().userByEmail("maria@mail.example").devices;
        // Registration happens after the login response, so the test waits for the first device to
        // reach the store.
        waitFor(() -> !devices.isEmpty());
        assertEquals("fcm-token-1", devices.get(0).device_token);
        // The device is registered with the kept token, os_type "Android" and app_version "1.0".
        assertEquals("Android", devices.get(0).os_type);
        assertEquals("1.0", devices.get(0).app_version);
    }

    @Test
    public void startLogsInWithTheSavedEmailAndPassword() {
        SharedPreferencesStorage prefs = SharedPreferencesStorage.getInstance(RuntimeEnvironment.getApplication());
        // Saved credentials make the launch log in on its own.
        prefs.set("username", "maria@mail.example");
        prefs.set("password", "pass1234");
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);

        assertTrue(PoulisetoData.getInstance().hasUserConnected);
        // The new session maps to user "2" in the store, and drawer row 1 switches to
        // title_section3.
        assertEquals("2", store().sessions.get(PoulisetoData.getInstance().getSessionID()));
        assertEquals(R.string.title_section3, (int) drawerItems(activity).get(1));
    }

    @Test
    public void aWrongSavedPasswordLeavesTheUserLoggedOut() {
        SharedPreferencesStorage prefs = SharedPreferencesStorage.getInstance(RuntimeEnvironment.getApplication());
        prefs.set("username", "maria@mail.example");
        // With a wrong saved password the user stays logged out, so row 1 keeps title_section2.
        prefs.set("password", "wrong");
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);

        assertFalse(PoulisetoData.getInstance().hasUserConnected);
        assertEquals(R.string.title_section2, (int) drawerItems(activity).get(1));
    }

    /** Facebook isn't reachable: the token and the profile an earlier Facebook login left are in place. */
    @Test
    public void startLogsInWithFacebookWhenThatWasTheLastLogin() {
        SharedPreferencesStorage prefs = SharedPreferencesStorage.getInstance(RuntimeEnvironment.getApplication());
        // The facebook_login flag and a saved profile make startup take the Facebook path instead
        // of the email and password one.
        prefs.set("facebook_login", true);
        prefs.set("serialized_objected", "{\"email\":\"giorgos@mail.example\",\"id\":\"100001\"}");
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        // The token is set after launch, with an expiry one hour (3600000 ms) ahead, so it is
        // still valid when the delayed login reads it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "100001", Collections.singleton("email"),
                null, null, null, new Date(System.currentTimeMillis() + 3600000), null, null));

        // Two seconds of looper time let the delayed Facebook login and its server call run.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertTrue(PoulisetoData.getInstance().hasUserConnected);
        // The session maps to user "1", and no dialog is left showing.
        assertEquals("1", store().sessions.get(PoulisetoData.getInstance().getSessionID()));
        assertEquals(R.string.title_section3, (int) drawerItems(activity).get(1));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The current token is static, so it is cleared to keep it from reaching later tests.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void backFromTheBackgroundTheSectionStaysAndALoginIsHandledOnce() {
        Robolectric.setupService(PoulisetoMessagingService.class).onNewToken("fcm-token-1");
        List<Store.Device> sent = new ArrayList<>();
        // A list that records each add replaces the user's devices, so the test counts
        // registrations as they happen.
        store().userByEmail("maria@mail.example").devices = new ArrayList<Store.Device>() {
            @Override public boolean add(Store.Device device) {
                sent.add(device);
                return super.add(device);
            }
        };
        loginAs("maria@mail.example");
        // A controller, unlike launch, lets the test drive the lifecycle step by step.
        ActivityController<MainPoulisetoActivity> home = Robolectric.buildActivity(MainPoulisetoActivity.class).setup();
        settle();
        tapDrawerRow(home.get(), 5);
        // A full background and foreground cycle keeps FavoritesFragment in the container instead
        // of resetting the section.
        home.pause().stop().restart().start().resume();
        settle();
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavoritesFragment);

        // A "UserConnected" broadcast on top of the login must add a device exactly once.
        LocalBroadcastManager.getInstance(home.get()).sendBroadcast(new Intent("UserConnected").putExtra("message", ""));
        settle();
        assertEquals(1, sent.size());
        // The activity is destroyed so that it does not outlive the test.
        home.pause().stop().destroy();
    }

    @Test
    public void locationUpdatesComeBackAfterADialogScreen() {
        // With the permission granted, coming back from a dialog screen through returnTo must
        // leave GPS location requests registered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        returnTo(activity);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    private static List<Integer> drawerItems(MainPoulisetoActivity activity) {
        RecyclerView menu = activity.findViewById(R.id.recyclerViewMenu);
        return ((NavigationDrawerAdapter) menu.getAdapter()).getValues();
    }

    private void tapDrawerRow(MainPoulisetoActivity activity, int position) {
        RecyclerView menu = activity.findViewById(R.id.recyclerViewMenu);
        // The drawer is measured and laid out with fixed bounds so its rows are bound; otherwise
        // findViewHolderForAdapterPosition returns null.
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 2000);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private static ShadowActivity.IntentForResult nextDialog(Activity activity) {
        ShadowActivity.IntentForResult r;
        // Dialogs started with other request codes are skipped. If none is left, r is null and
        // reading requestCode throws, which fails the test.
        do {
            r = shadowOf(activity).getNextStartedActivityForResult();
        } while (r.requestCode != PoulisetoActivity.REQUEST_MESSAGE_DIALOG);
        assertEquals(GenericDialog.class.getName(), r.intent.getComponent().getClassName());
        return r;
    }
}
