/*
 * Exercises the 3-D Secure card page that checkout starts when the buyer pays by card.
 * payForPickup logs in the seeded buyer, fetches a listing through the app's REST client and
 * launches checkout with it. It then selects the second delivery tab (pickup), taps complete, and
 * launches the intent that checkout started for result as the card page. The buy and payment
 * fields carry that checkout screen and its request between helpers. answer can then hand the
 * page's result back to checkout, and message can read and dismiss the dialog checkout shows next.
 * Tests check the HTML the page loads, that a success reply places an order, and that a back press
 * or an error reply places none.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;
import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

public class EveryPay3dsWebViewActivityTest extends AppHarness {

    /**
     * Set anew by every payForPickup call and read by answer and message, so those helpers work
     * only after it.
     */
    private ListingBuyActivity buy;
    /**
     * The card-page request checkout started; answer returns the page's result under this intent,
     * and the second test replaces it when it taps complete again.
     */
    private ShadowActivity.IntentForResult payment;

    /** Giorgos checks out Maria's listing for pickup with his saved Visa; returns the 3-D Secure page. */
    private EveryPay3dsWebViewActivity payForPickup(String listingId) {
        loginAs("giorgos@mail.example");
        Listing listing = RestServices.getInstance().get("https://www.classifieds.example/api/v4/listings/" + listingId,
                RestResponse.class).listing;
        buy = launch(ListingBuyActivity.class, new Intent()
                .putExtra("listing_map_id", MapData.getInstance().put(listing))
                .putExtra("listing_address", listing.getUserAddress()));
        ((TabLayout) buy.findViewById(R.id.tabDeliveryLayout)).getTabAt(1).select();
        settle();
        // Cleared so that the next started activity read below is the one the complete tap starts,
        // not one left over from launching or from selecting the tab.
        shadowOf(buy).clearNextStartedActivities();
        click(buy, R.id.completeButton);
        payment = shadowOf(buy).getNextStartedActivityForResult();
        // Robolectric records a started activity without running it, so the card page is launched
        // by hand from checkout's own intent.
        return launch(EveryPay3dsWebViewActivity.class, payment.intent);
    }

    private void answer(EveryPay3dsWebViewActivity page) {
        // Delivers the page's result code and result intent to checkout as if the page had
        // returned, then settles so checkout acts on it.
        shadowOf(buy).receiveResult(payment.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
    }

    private String message() {
        ShadowActivity.IntentForResult dialog = shadowOf(buy).getNextStartedActivityForResult();
        // Answering the dialog with OK lets checkout carry on, which in the first test means
        // starting the home screen.
        shadowOf(buy).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        return dialog.intent.getStringExtra("message");
    }

    @Test
    public void aPaidAnswerPlacesTheOrderAndGoesHome() {
        EveryPay3dsWebViewActivity page = payForPickup("101");
        WebView web = page.findViewById(R.id.webView);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("https://js.everypay.gr/", loaded.baseUrl);
        // The token is the buyer's saved card in the store.
        assertTrue(loaded.data.contains("customerToken: \"ctn_seedvisa4242\""));
        // 35000 is 350.00 in cents, matching the €350.00 pickup total that the checkout test reads
        // for listing 101.
        assertTrue(loaded.data.contains("amount: 35000,"));
        // The page registers itself as the JavaScript interface named Android.
        assertSame(page, shadowOf(web).getJavascriptInterface("Android"));

        // Called directly in place of the script's callback; a success reply with a token makes
        // the page finish at once.
        page.onData("{\"response\":\"success\",\"token\":\"tds_0001\"}");
        assertTrue(page.isFinishing());
        answer(page);

        assertEquals(buy.getString(R.string.success_payment_message), message());
        Intent home = shadowOf(buy).getNextStartedActivity();
        assertEquals(MainPoulisetoActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(buy.isFinishing());
        // The buyer's newest purchase (user id 1) is the order just placed, and pickup is recorded
        // with the delivery type local.
        Store.Purchase order = store().purchasesOf("1").get(store().purchasesOf("1").size() - 1);
        assertEquals("101", order.product_id);
        assertEquals("everypay", order.payment_type);
        assertEquals("local", order.delivery_type);
    }

    @Test
    public void anUnansweredOrDeclinedPagePlacesNoOrder() {
        // Counted before anything happens, so the end can prove that neither attempt added a
        // purchase.
        int orders = store().purchases.size();
        EveryPay3dsWebViewActivity page = payForPickup("110");
        // Back with no reply at all cancels the page, and checkout then starts no dialog.
        page.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        answer(page);
        assertNull(shadowOf(buy).getNextStartedActivityForResult());

        // Checkout stays usable after the cancel, so a second tap on complete starts a fresh card
        // page.
        click(buy, R.id.completeButton);
        payment = shadowOf(buy).getNextStartedActivityForResult();
        page = launch(EveryPay3dsWebViewActivity.class, payment.intent);
        // An error reply carries its text under msg.message, and checkout shows that text in its
        // dialog.
        page.onData("{\"response\":\"error\",\"msg\":{\"message\":\"Η κάρτα απορρίφθηκε.\"}}");
        answer(page);
        assertEquals("Η κάρτα απορρίφθηκε.", message());
        assertEquals(orders, store().purchases.size());
        // sold is still 0, so the declined payment left the listing unsold.
        assertEquals(0, store().listings.get("110").sold);
    }
}
