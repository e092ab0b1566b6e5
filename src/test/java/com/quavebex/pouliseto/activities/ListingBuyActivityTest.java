/*
 * Covers checkout as the buyer reaches it from a listing's details screen. openCheckout logs in,
 * fetches a listing through the REST client, opens its details from a MapData key, taps buy and
 * launches the checkout that details started. openPicker and choose drive the address picker by
 * hand and pass its result back to checkout through the pick field, so openPicker must run before
 * choose. Tests check that shipping is priced only once an address is chosen and that an address
 * added from the picker can be chosen. They also check that an address the server cannot price
 * leaves only the listing price and no order, that pickup is free and hides cash, and that cash on
 * delivery places an order whose total matches the screen.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.AddAddressDialog;
import com.quavebex.pouliseto.activities.dialogs.AddAddressDialogTest;
import com.quavebex.pouliseto.activities.dialogs.ShowAddressesDialog;
import com.quavebex.pouliseto.fragments.checkout.PaymentBasketFragment;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListingBuyActivityTest extends AppHarness {

    /**
     * The request of the picker that is open; openPicker sets it and choose routes the picker's
     * result to checkout under it.
     */
    private ShadowActivity.IntentForResult pick;

    /** Giorgos opens a listing of Maria's (101 offers local pickup) and taps buy. */
    private ListingBuyActivity openCheckout(String listingId) {
        loginAs("giorgos@mail.example");
        Listing listing = RestServices.getInstance().get("https://www.classifieds.example/api/v4/listings/" + listingId,
                RestResponse.class).listing;
        String key = MapData.getInstance().put(listing);
        ListingDetailsActivity details = launch(ListingDetailsActivity.class, new Intent().putExtra("selected_listing", key));
        // button2 is the buy button on the details screen; the details screen stays and only
        // records the started checkout.
        click(details, R.id.button2);
        // The checkout's copy goes under a key of its own; the details keep their listing.
        assertSame(listing, MapData.getInstance().get(key, false));
        return launch(ListingBuyActivity.class, started(details));
    }

    private ShowAddressesDialog openPicker(ListingBuyActivity buy) {
        click(buy, R.id.selectAddress);
        pick = shadowOf(buy).getNextStartedActivityForResult();
        return launch(ShowAddressesDialog.class, pick.intent);
    }

    private void choose(ListingBuyActivity buy, ShowAddressesDialog picker, int position) {
        RecyclerView addresses = picker.findViewById(R.id.recyclerView);
        addresses.measure(0, 0);
        // Laid out at 1080×1920 so that holders exist for the rows being clicked.
        addresses.layout(0, 0, 1080, 1920);
        addresses.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView).performClick();
        // The picker's result code and result intent go back to checkout under the picker's own
        // request, then settle lets checkout handle the chosen address before the asserts.
        shadowOf(buy).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    private static double price(ListingBuyActivity buy, int id) {
        // Drops the leading one-character currency sign, so "€3.50" parses to 3.5; any other
        // prefix would fail to parse.
        return Double.parseDouble(text(buy, id).substring(1));
    }

    private PaymentBasketFragment page(ListingBuyActivity buy, int tab) {
        // Fragments are taken in fragment-manager order; the tests rely on index 0 being the card
        // page and index 1 the cash page.
        return (PaymentBasketFragment) buy.getSupportFragmentManager().getFragments().get(tab);
    }

    @Test
    public void choosingADeliveryAddressPricesShippingAndOffersCardOrCash() {
        ListingBuyActivity buy = openCheckout("101");
        assertEquals("Θεσσαλονίκη", text(buy, R.id.addressUserListingTitle));
        shadowOf(buy).clearNextStartedActivities();
        // With no address chosen, complete starts nothing.
        click(buy, R.id.completeButton);
        assertNull(shadowOf(buy).getNextStartedActivity());

        choose(buy, openPicker(buy), 0);

        assertEquals("Σπίτι", text(buy, R.id.addressTitle));
        double shipping = price(buy, R.id.listingShipmentPriceTextView);
        // The shipping amount is only bounded here, but the total must be exactly 350 plus it; for
        // example, 3.50 shipping gives €353.50.
        assertTrue(shipping > 3);
        assertEquals(String.format(Locale.ENGLISH, "€%.2f", 350 + shipping), text(buy, R.id.listingTotalPriceTextView));

        TabLayout payment = buy.findViewById(R.id.tabLayout);
        assertEquals("CREDIT CARD", payment.getTabAt(0).getText().toString());
        assertEquals("CASH", payment.getTabAt(1).getText().toString());
        // The card page preselects the buyer's saved card token from the store.
        assertEquals("ctn_seedvisa4242", page(buy, 0).getSelectedPaymentMethod().creditCard.token);
        assertEquals(buy.getString(R.string.cash_text), page(buy, 1).getSelectedPaymentMethod().name);
    }

    @Test
    @Config(shadows = AddAddressDialogTest.HostGeocoder.class)
    public void anAddressAddedFromThePickerCanBeChosen() {
        ListingBuyActivity buy = openCheckout("101");
        ShowAddressesDialog picker = openPicker(buy);
        click(picker, R.id.addAddressButton);
        ShadowActivity.IntentForResult add = shadowOf(picker).getNextStartedActivityForResult();
        AddAddressDialog editor = launch(AddAddressDialog.class, add.intent);
        ((EditText) editor.findViewById(R.id.addressNameEditText)).setText("Δουλειά");
        ((EditText) editor.findViewById(R.id.addressFullEditText)).setText("Εγνατίας 100");
        // Set before saving; shipping to these coordinates is expected below 3.1.
        AddAddressDialogTest.found(40.634, 22.948);
        click(editor, R.id.button2);
        settle();
        // Saving shows a dialog, which is answered OK; the editor's result is then passed to the
        // picker, whose list gains the new address at position 1.
        ShadowActivity.IntentForResult saved = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(saved.intent, Activity.RESULT_OK, null);
        shadowOf(picker).receiveResult(add.intent, shadowOf(editor).getResultCode(), null);
        settle();

        choose(buy, picker, 1);
        assertEquals("Δουλειά", text(buy, R.id.addressTitle));
        assertTrue(price(buy, R.id.listingShipmentPriceTextView) < 3.1);
    }

    @Test
    public void anAddressTheServerCannotPriceLeavesNothingToOrder() {
        ListingBuyActivity buy = openCheckout("101");
        // A valid address is chosen first, so the failure that follows has to reset shipping, not
        // merely leave it unset.
        choose(buy, openPicker(buy), 0);
        ShowAddressesDialog picker = openPicker(buy);
        // The address is gone from the server (removed elsewhere) by the time it is chosen again.
        List<Store.Address> addresses = store().userByEmail("giorgos@mail.example").addresses;
        // A copy is kept so the store can be refilled right after the choice, leaving only that
        // pricing request to see the address missing.
        List<Store.Address> kept = new ArrayList<>(addresses);
        addresses.clear();
        choose(buy, picker, 0);
        addresses.addAll(kept);

        assertEquals("Η διεύθυνση δεν βρέθηκε.", shadowOf(buy).getNextStartedActivityForResult().intent.getStringExtra("message"));
        // The total falls back to the listing price alone, with no shipping.
        assertEquals("€350.00", text(buy, R.id.listingTotalPriceTextView));
        shadowOf(buy).clearNextStartedActivities();
        click(buy, R.id.completeButton);
        // After the failure, complete still starts nothing.
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void pickupShipsFreeFromTheSellersAreaAndOffersOnlyTheCard() {
        ListingBuyActivity buy = openCheckout("101");

        ((TabLayout) buy.findViewById(R.id.tabDeliveryLayout)).getTabAt(1).select();
        settle();

        assertEquals("€0.00", text(buy, R.id.listingShipmentPriceTextView));
        assertEquals("€350.00", text(buy, R.id.listingTotalPriceTextView));
        assertEquals(View.GONE, buy.findViewById(R.id.addressLayout).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.deliveryLayout).getVisibility());
        ViewGroup paymentTabs = (ViewGroup) ((TabLayout) buy.findViewById(R.id.tabLayout)).getChildAt(0);
        // A TabLayout's first child is its strip of tab views, and the second view there, cash, is
        // hidden for pickup.
        assertEquals(View.GONE, paymentTabs.getChildAt(1).getVisibility());
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderWithoutTheCardPage() {
        // 110 offers pickup too; the Delivery tab, selected from the start, is what is ordered.
        ListingBuyActivity buy = openCheckout("110");
        choose(buy, openPicker(buy), 0);
        String total = text(buy, R.id.listingTotalPriceTextView);
        ((TabLayout) buy.findViewById(R.id.tabLayout)).getTabAt(1).select();
        settle();

        click(buy, R.id.completeButton);
        settle();

        ShadowActivity.IntentForResult dialog = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(buy.getString(R.string.success_payment_message), dialog.intent.getStringExtra("message"));
        Store.Purchase order = store().purchasesOf("1").get(store().purchasesOf("1").size() - 1);
        assertEquals("110", order.product_id);
        assertEquals("cash", order.payment_type);
        assertEquals("normal", order.delivery_type);
        // The order's total_cost string is formatted the way the screen formats it; for example, a
        // stored 353.5 reads €353.50 and must equal the total shown.
        assertEquals(total, String.format(Locale.ENGLISH, "€%.2f", Double.parseDouble(order.total_cost)));
    }
}
