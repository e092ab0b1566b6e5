/*
 * Robolectric tests of the push service. Each test sets up the service, hands it a RemoteMessage
 * and reads what was posted to NotificationManager. The notification text comes from the "message"
 * field of the JSON under the aps key. The notification's content intent is replayed as the home
 * activity's launch intent, so the screens it then starts can be checked. The tests cover a
 * listing push, a push whose text holds links, a push with no text, and a new token being stored
 * under gcm_token.
 */
package com.quavebex.pouliseto.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ListingDetailsActivity;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;
import com.quavebex.pouliseto.objects.Listing;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PoulisetoMessagingServiceTest extends AppHarness {

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheListingNamed() {
        Notification shown = receive(new RemoteMessage.Builder("app")
                .addData("aps", "{\"message\":\"Νέα αγγελία στην αναζήτησή σας\"}")
                .addData("subcategory_id", "111")
                .addData("listing_id", "101").build());
        assertEquals("Νέα αγγελία στην αναζήτησή σας", shadowOf(shown).getContentText());

        // The PendingIntent's saved intent is what a tap would deliver, so launching home with it
        // stands in for the tap.
        MainPoulisetoActivity home = launch(MainPoulisetoActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
        Intent details = startedScreen(home, ListingDetailsActivity.class.getName());
        // The extra is a key into MapData rather than the listing itself, so the listing is read
        // back from there.
        Listing listing = MapData.getInstance().get(details.getStringExtra("selected_listing"), Listing.class, false);
        assertEquals("101", listing.getId());
        ListingDetailsActivity screen = launch(ListingDetailsActivity.class, details);
        LinearLayout specs = screen.findViewById(R.id.tech_specs);
        assertEquals("Μάρκα:", ((TextView) specs.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void tappingAPushWithALinkOpensTheLastLinkInTheText() throws Exception {
        // A browser with an http VIEW filter is registered first, because Robolectric's package
        // manager has no browser and the link intent would otherwise resolve to nothing.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(getApplicationPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(getApplicationPackageManager()).addIntentFilterForActivity(browser, web);

        Notification shown = receive(new RemoteMessage.Builder("app")
                .addData("aps", "{\"message\":\"Δείτε https://a.example/x και www.shop.example/offers?w=1 σήμερα\"}").build());

        MainPoulisetoActivity home = launch(MainPoulisetoActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
        Intent page = startedScreen(home, null);
        assertEquals("http://www.shop.example/offers?w=1", page.getDataString());
    }

    @Test
    public void aPushWithoutTextShowsNothing() {
        PoulisetoMessagingService service = Robolectric.setupService(PoulisetoMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("listing_id", "101").build());
        // No notification is posted when aps is missing, even though listing_id is set.
        assertEquals(0, shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void aNewPushTokenIsKeptForTheFallbackThatReadsIt() {
        Robolectric.setupService(PoulisetoMessagingService.class).onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", SharedPreferencesStorage.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication()).get("gcm_token", ""));
    }

    private static Notification receive(RemoteMessage message) {
        PoulisetoMessagingService service = Robolectric.setupService(PoulisetoMessagingService.class);
        service.onMessageReceived(message);
        List<Notification> all = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
        // Each message must post exactly one notification; none or more fails here.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The next screen started with the given class, or with a data URI when the class is null. */
    private static Intent startedScreen(MainPoulisetoActivity home, String screen) {
        // Started intents are taken in order until one matches, skipping others the home activity
        // starts on launch. When started() runs out, an AssertionError names the screen that was
        // not found.
        for (Intent next = started(home); next != null; next = started(home)) {
            // A null screen matches the first intent that carries data, as the browser intent
            // does. Otherwise the component's class name must match, and intents without a
            // component are skipped.
            if (screen == null ? next.getData() != null
                    : next.getComponent() != null && next.getComponent().getClassName().equals(screen)) {
                return next;
            }
        }
        throw new AssertionError("not started: " + screen);
    }

    private static android.content.pm.PackageManager getApplicationPackageManager() {
        return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
    }
}
