/*
 * Tests the listing details screen, reached either through the home grid, a category and a
 * subcategory strip, or directly from a listing fetched through the REST client and stored in
 * MapData. Screens started by a tap are launched by hand from the recorded intent. Dialogs that
 * the screen starts for result are answered by answerDialog, and the tests then check the store's
 * lists to see what the screen sent. The tests cover the shown fields and the gallery link, and
 * sharing to three services with a cached picture served through a file provider. They also cover
 * toggling a favourite, reporting after a yes or no, the owner's buttons and the edit flow, the
 * contact email, the wish-list request for listings not sold online, and the refusals for a guest,
 * a listing not for sale and an expired session.
 */
package com.quavebex.pouliseto.activities;

import static com.quavebex.pouliseto.activities.SubCategoryActivityTest.startedScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class ListingDetailsActivityTest extends AppHarness {

    /** Home grid → category → a listing of a subcategory's strip. */
    private ListingDetailsActivity openListing(int category, int row, int cell) {
        // category is a grid position, row picks a strip in the subcategory list and cell an item
        // in it. In these tests (1, 0, 0) reaches listing 105, and (2, 1, 0) reaches the listing
        // whose wish is recorded as 109.
        MainPoulisetoActivity main = launch(MainPoulisetoActivity.class);
        RecyclerView grid = main.findViewById(R.id.gridView1);
        // The grid fills asynchronously, so the cell is waited for before the click.
        waitFor(() -> grid.findViewHolderForAdapterPosition(category) != null);
        grid.findViewHolderForAdapterPosition(category).itemView.performClick();
        SubCategoryActivity sub = launch(SubCategoryActivity.class, startedScreen(main, SubCategoryActivity.class));
        RecyclerView strip = SubCategoryActivityTest.strip(sub.findViewById(R.id.listView1), row);
        strip.findViewHolderForAdapterPosition(cell).itemView.performClick();
        return launch(ListingDetailsActivity.class, startedScreen(sub, ListingDetailsActivity.class));
    }

    /** The message dialog the screen started; answered yes or no. */
    private static Intent answerDialog(Activity screen, boolean yes) {
        ShadowActivity.IntentForResult dialog = shadowOf(screen).getNextStartedActivityForResult();
        // OK stands for yes and CANCELED for no; the answer goes back under the dialog's own
        // request, and that request's intent is returned so callers can read its message.
        shadowOf(screen).receiveResult(dialog.intent, yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return dialog.intent;
    }

    private static boolean shows(ViewGroup group, String text) {
        // A depth-first search that is true as soon as any TextView below group has exactly this
        // text, and false when none does.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return true;
            if (child instanceof ViewGroup && shows((ViewGroup) child, text)) return true;
        }
        return false;
    }

    @Test
    public void detailsShowTheListingAndTheImageOpensTheGallery() {
        // Called before the screen opens; the distance check below expects a value in km.
        SubCategoryActivityTest.locateInPatras();
        ListingDetailsActivity screen = openListing(1, 0, 0);
        assertEquals("Toyota Yaris 2012", text(screen, R.id.textView1));
        assertEquals("€6500.00", text(screen, R.id.textView2));
        assertTrue(shows(screen.findViewById(R.id.tech_specs), "Toyota"));
        assertEquals("Μαρία Νικολάου", text(screen, R.id.textViewName));
        assertEquals("Θεσσαλονίκη", text(screen, R.id.textViewAddress));
        assertTrue(text(screen, R.id.textViewDistance).endsWith(" km"));
        // Only the date prefix is checked, so any time that follows it is left free.
        assertTrue(text(screen, R.id.textViewLastUpdate).startsWith("05.12.2026"));
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.thumbImagesRecyclerView)).getAdapter().getItemCount());

        click(screen, R.id.imageView1);
        assertEquals(ImageGalleryActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    /** Waits until Picasso has put the listing's picture (160×120 on the stub server) into the view. */
    private void waitForPicture(ImageView view) {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 160);
    }

    /**
     * Opens the share dialog and clicks the service at this list position; the test below uses 0,
     * 1 and 2.
     */
    private static void share(ListingDetailsActivity screen, int service) {
        click(screen, R.id.share);
        ListView services = ShadowDialog.getLatestDialog().findViewById(R.id.listViewShare);
        services.performItemClick(null, service, service);
    }

    @Test
    public void shareGoesToFacebookTwitterOrTheChooserWithThePicture() throws Exception {
        // Android grants INTERNET at install; Robolectric leaves it to the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ListingDetailsActivity screen = openListing(1, 0, 0);
        // The picture is waited for before sharing; the end of the test checks that a non-empty
        // copy of it was written to the cache.
        waitForPicture(screen.findViewById(R.id.imageView1));

        share(screen, 0);
        // The first service starts its SDK's own activity directly.
        assertEquals("com.facebook.FacebookActivity", started(screen).getComponent().getClassName());

        share(screen, 1);
        // With no app for the second service installed, a toast is shown.
        assertEquals(screen.getString(R.string.twitter_not_installed), ShadowToast.getTextOfLatestToast());
        // The same tap resolves only after a package with a composer activity is installed and
        // that activity accepts text/plain ACTION_SEND.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        packages.installPackage(twitter);
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        packages.addActivityIfNotPresent(composer);
        packages.addIntentFilterForActivity(composer, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        share(screen, 1);
        Intent tweet = started(screen);
        assertEquals(composer, tweet.getComponent());
        assertEquals("Toyota Yaris 2012 - https://www.listings.example", tweet.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = tweet.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared as a content URI from the app's file provider, not as a file path.
        assertEquals("content://com.quavebex.pouliseto.fileprovider/images/pouliseto.jpeg", picture.toString());

        share(screen, 2);
        Intent chooser = started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser's send intent carries the same URI as the second service's intent, and the
        // cached file behind that URI is non-empty.
        assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(screen.getCacheDir(), "images/pouliseto.jpeg").length() > 0);
    }

    @Test
    public void favouriteIsRemovedAndAddedAgain() {
        loginAs("giorgos@mail.example");
        ListingDetailsActivity screen = openListing(1, 0, 0);
        click(screen, R.id.removeFav);
        settle();
        // The first tap removes listing 105 from user 1's favourites, so it was a favourite in the
        // seed; the same button adds it back.
        assertFalse(store().users.get("1").favorites.contains("105"));

        click(screen, R.id.removeFav);
        settle();
        assertTrue(store().users.get("1").favorites.contains("105"));
    }

    @Test
    public void reportIsSentAfterAConfirm() {
        ListingDetailsActivity screen = openListing(1, 0, 0);
        // Counted first so that each step checks only the report it adds.
        int reports = store().reports.size();
        click(screen, R.id.reportImage);
        // Answering no sends nothing, and the dialog's message is the report prompt.
        Intent no = answerDialog(screen, false);
        assertEquals(screen.getString(R.string.report_message), no.getStringExtra("message"));
        settle();
        assertEquals(reports, store().reports.size());

        click(screen, R.id.reportImage);
        answerDialog(screen, true);
        settle();
        assertEquals(reports + 1, store().reports.size());
        // The new report is the one at the old count's index, and it names listing 105.
        assertEquals("105", store().reports.get(reports).listing_id);
        assertEquals(screen.getString(R.string.report_send), ShadowToast.getTextOfLatestToast());

        // A listing the server no longer has: its error answer is told as a failure.
        Map<String, Store.Listing> seeded = new LinkedHashMap<>(store().listings);
        // The listing is removed only for this one report; the store is then refilled from the
        // copy, in its original order, before the toast is checked.
        store().listings.remove("105");
        click(screen, R.id.reportImage);
        answerDialog(screen, true);
        settle();
        store().listings.clear();
        store().listings.putAll(seeded);
        assertEquals(screen.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerGetsRepostAndEditOnceTheServerSaysTheListingIsTheirs() {
        // Giorgos's own listings aren't cached, so the screen asks the server for them.
        loginAs("giorgos@mail.example");
        // Listing 112 is fetched and handed to the details screen directly, not through the grid.
        RestResponse sofa = RestServices.getInstance().get("https://www.listings.example/api/v4/listings/112", RestResponse.class);
        ListingDetailsActivity sold = launch(ListingDetailsActivity.class,
                new Intent().putExtra("selected_listing", MapData.getInstance().put(sofa.listing)));
        // For this listing the owner row is visible and the sold button hidden.
        assertEquals(View.VISIBLE, sold.findViewById(R.id.Mine).getVisibility());
        assertEquals(View.INVISIBLE, sold.findViewById(R.id.soldbutton).getVisibility());
        // Tapping edit here sends a request, and afterwards the store holds the listing with sold
        // at 0.
        click(sold, R.id.editbutton);
        settle();
        assertEquals(0, store().listings.get("112").sold);
        store().listings.get("112").sold = 1;

        // The repost emptied the cache again.
        ListingDetailsActivity jacket = openListing(2, 1, 0);
        click(jacket, R.id.editbutton);
        // For the owner's listing reached through the grid, edit opens the second step of the
        // listing editor in EditListing mode.
        assertEquals("EditListing", startedScreen(jacket, SecondStepNewListingActivity.class).getStringExtra("type"));
    }

    @Test
    public void contactWritesAnEmailAboutTheListing() {
        ListingDetailsActivity screen = openListing(1, 0, 0);
        click(screen, R.id.button1);
        Intent chooser = started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail goes to the site's contact address, and its subject names the listing id and
        // title.
        assertArrayEquals(new String[]{"info@listings.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Σχετικά με την αγγελία 105 Toyota Yaris 2012", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aListingThatCannotBeBoughtOnlineSendsAWishListRequest() {
        loginAs("giorgos@mail.example");
        ListingDetailsActivity screen = openListing(2, 1, 0);
        click(screen, R.id.button2);
        settle();
        assertEquals(screen.getString(R.string.pouliseto_will_contact_you_as_soon_as_possible),
                answerDialog(screen, true).getStringExtra("message"));
        // The newest wish records listing 109 for user 1.
        assertEquals("109", store().wishes.get(store().wishes.size() - 1).listing_id);
        assertEquals("1", store().wishes.get(store().wishes.size() - 1).user_id);
    }

    @Test
    public void buyingIsRefusedToGuestsAndForListingsNotSoldOnlineAndAServerErrorIsShown() {
        ListingDetailsActivity guest = openListing(2, 1, 0);
        click(guest, R.id.button2);
        // A guest is told to sign in before buying, whatever the listing.
        assertEquals(guest.getString(R.string.buy_listing_connected_user), answerDialog(guest, true).getStringExtra("message"));

        String session = loginAs("giorgos@mail.example");
        ListingDetailsActivity yaris = openListing(1, 0, 0);
        click(yaris, R.id.button2);
        // Listing 105 gets the cannot-buy message instead.
        assertEquals(yaris.getString(R.string.you_cannot_buy_this_listing_via_pouliseto),
                answerDialog(yaris, true).getStringExtra("message"));

        ListingDetailsActivity jacket = openListing(2, 1, 0);
        int wishes = store().wishes.size();
        // loginAs returned the session id; removing it from the store makes the server refuse the
        // wish request, so its message is shown and no wish is stored.
        store().sessions.remove(session);
        click(jacket, R.id.button2);
        settle();
        assertEquals("Πρέπει να συνδεθείτε.", answerDialog(jacket, true).getStringExtra("message"));
        assertEquals(wishes, store().wishes.size());
    }
}
