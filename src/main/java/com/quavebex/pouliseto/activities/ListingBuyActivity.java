/*
 * Runs the checkout screen for buying one listing. It reads the listing from MapData using a key
 * passed in the intent, fills the summary views, and, when the listing allows local pickup, lets
 * the buyer choose between delivery to one of their addresses and pickup. Each delivery or pickup
 * change asks the server for the shipping cost, and the complete button only works once a cost has
 * come back. Payment methods appear as fragment pages in a ViewPager whose height is recomputed
 * for each page. Ordering sends card methods through a 3DS web view that reports back in
 * onActivityResult, and sends other methods straight to the Checkout task, which posts the order
 * and on success returns to the main screen.
 */
package com.quavebex.pouliseto.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.GenericDialog;
import com.quavebex.pouliseto.activities.dialogs.ShowAddressesDialog;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PriceTextView;
import com.quavebex.pouliseto.fragments.checkout.PaymentBasketFragment;
import com.quavebex.pouliseto.interfaces.PoulisetoPaymentInterface;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.PaymentMethod;
import com.quavebex.pouliseto.rest.newapi.PostCheckoutValue;
import com.quavebex.pouliseto.rest.newapi.ResponseAddresses;
import com.quavebex.pouliseto.rest.newapi.UserAddress;
import com.quavebex.pouliseto.utilities.PoulisetoCacheData;
import com.quavebex.pouliseto.utilities.Utilities;
import com.quavebex.pouliseto.utilities.payment.EveryPay3dsController;
import com.quavebex.pouliseto.utilities.payment.EveryPayForm;
import com.quavebex.pouliseto.utilities.payment.EveryPayProvider;
import com.quavebex.pouliseto.utilities.payment.PaymentMethodCheckout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListingBuyActivity extends PoulisetoActivity implements PoulisetoPaymentInterface {

    /**
     * Request code for the address picker dialog; onActivityResult matches it to read back the
     * chosen address id.
     */
    private static final int RESULT_SELECT_ADDRESS = 224;
    /**
     * Request code for the EveryPay 3DS web view; its result carries the card token that Checkout
     * needs.
     */
    private static final int REQUEST_EVERYPAY_GATEWAY = 201;
    private static final String TAG = "ListingBuyActivity";
    private Button completeButton;
    private FloatingActionButton selectAddress;
    private TextView addressFull;
    private TextView addressComment;
    private TextView addressTitle;
    private ImageView addressEdit;
    private ImageView productImageView;
    private TextView listingNameTextView, listingDescriptionTextView;
    private TextView listingTitleTextView;
    private PriceTextView listingPriceTextView;
    private PriceTextView listingShipmentPriceTextView;
    private PriceTextView listingTotalPriceTextView;
    private TextView listingShipingTextView,listingTotalTextView,addressUserListingTitle;
    private TabLayout tabDeliveryLayout;

    /**
     * The buyer's chosen delivery address. It stays set across delivery and pickup switches, so
     * going back to the Delivery tab restores it and its shipping cost.
     */
    private UserAddress selectedAddress;
    private Listing selectedListing;
    private LinearLayout addressCardView;
    private List<PaymentMethodCheckout> paymentMethods;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private EveryPayProvider everyPayProvider;
    private TabLayout tabLayout;
    /**
     * Maps each payment page position to the hash code of the method chosen on it, filled through
     * setSelectedPaymentMethod and read back through getSelectedPaymentMethod.
     */
    private SelectedPaymentMethods previousSelectedPaymentMethods;
    private PaymentMethod selectedPaymentMethod;
    /**
     * The address Checkout posts: the buyer's selected address in delivery mode, the address that
     * came with the listing in pickup mode, and null until one of these is set.
     */
    private UserAddress finalListingAddress;
    private boolean isEveryPaySelected = false;
    private UserAddress userListingAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_buy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(R.string.listing_buy_title);
        Intent intent = getIntent();
        // The listing is not carried in the intent itself; only its key into MapData is, and the
        // object is fetched from there.
        String listingMapId = intent.getStringExtra("listing_map_id");
        selectedListing = MapData.getInstance().get(listingMapId, Listing.class, false);
        // The address that comes with the listing. It is shown by area and becomes
        // finalListingAddress when pickup is chosen, so onCreate needs this extra to be present.
        userListingAddress=(UserAddress)intent.getSerializableExtra("listing_address");
        listingTitleTextView = (TextView)findViewById(R.id.listingTitleTextView);

        listingShipmentPriceTextView = (PriceTextView)findViewById(R.id.listingShipmentPriceTextView);

        listingShipingTextView=(TextView) findViewById(R.id.listingShipingTextView);


        listingNameTextView = (TextView)findViewById(R.id.listingNameTextView);
        listingTotalTextView=(TextView) findViewById(R.id.listingTotalTextView);
        listingDescriptionTextView = (TextView)findViewById(R.id.listingDescriptionTextView);
        listingTotalPriceTextView = (PriceTextView) findViewById(R.id.listingTotalPriceTextView);
        listingPriceTextView = (PriceTextView)findViewById(R.id.listingPriceTextView);
        productImageView= findViewById(R.id.productImageView);
        completeButton = (Button)findViewById(R.id.completeButton);
        addressUserListingTitle=(TextView) findViewById(R.id.addressUserListingTitle);


        tabDeliveryLayout=(TabLayout) findViewById(R.id.tabDeliveryLayout);

        addressUserListingTitle.setText(userListingAddress.getArea());


        // Only listings that allow local pickup get the Delivery/Pickup switch; other listings are
        // delivery only and keep their flag as received.
        if(selectedListing.isLocalPickup()){
            tabDeliveryLayout.addTab(tabDeliveryLayout.newTab().setText(R.string.delivery_small));
            tabDeliveryLayout.addTab(tabDeliveryLayout.newTab().setText(R.string.pickup_from));

            // The tab views are reached through the TabLayout's first child, its internal tab
            // strip; indexes 0 and 1 follow the order the two tabs were added.
            final View firstTab = ((ViewGroup) tabDeliveryLayout.getChildAt(0)).getChildAt(0);
            final View secondTab = ((ViewGroup) tabDeliveryLayout.getChildAt(0)).getChildAt(1);

            firstTab.setBackgroundResource(R.drawable.tab_selection_left);
            secondTab.setBackgroundResource(R.drawable.tab_no_selection_left);
            // The Delivery tab starts selected, so the order starts as a delivery.
            selectedListing.setLocalPickup(false);

            // Registered after the tabs were added, so it does not fire for the first, automatic
            // selection; that is why the initial backgrounds and pickup flag are set by hand
            // above.
            tabDeliveryLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 0 is Delivery. It shows the address area, with the picker button
                    // when no address is chosen yet and the filled address card otherwise.
                    if(tab.getPosition()==0){
                        firstTab.setBackgroundResource(R.drawable.tab_selection_left);
                        secondTab.setBackgroundResource(R.drawable.tab_no_selection_left);

                        findViewById(R.id.addressLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.deliveryLayout).setVisibility(View.GONE);

                        // selectAddress and addressCardView are assigned later in onCreate; this
                        // code only runs on a user tap after onCreate has finished, so both are
                        // set by then.
                        if (selectedAddress == null) {
                            selectAddress.setVisibility(View.VISIBLE);
                            addressCardView.setVisibility(View.GONE);
                        } else {
                            selectAddress.setVisibility(View.GONE);
                            addressCardView.setVisibility(View.VISIBLE);
                       }

                        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);

                        // The listing object, which carries this flag, is what Checkout hands to
                        // PostCheckoutValue.
                        selectedListing.setLocalPickup(false);

                        // With a remembered address the cost is fetched again, because a pickup
                        // result may be showing. Without one the screen resets to the grey,
                        // inactive button, so a pickup total cannot be ordered as a delivery.
                        if(selectedAddress!=null) {
                            finalListingAddress=selectedAddress;
                            new CalculateShippingCost(selectedAddress).execute();
                        }
                        else{
                            setShippingPriceReset();
                        }
                    }
                    else{
                        // Pickup branch. It hides the address area and the second payment tab, and
                        // uses the address that came with the listing as the order address.
                        firstTab.setBackgroundResource(R.drawable.tab_no_selection_right);
                        secondTab.setBackgroundResource(R.drawable.tab_selection_right);

                        findViewById(R.id.addressLayout).setVisibility(View.GONE);
                        findViewById(R.id.deliveryLayout).setVisibility(View.VISIBLE);

                        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);

                        finalListingAddress=userListingAddress;

                        selectedListing.setLocalPickup(true);
                        // The second payment tab was just hidden, so the pager is forced back to
                        // page 0; otherwise it could stay on a page with no visible tab.
                        tabLayout.getTabAt(0).select();

                        // Local pickup: shipping cost is requested without an address
                        new CalculateShippingCost(null).execute();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {


                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {


                }
            });

        }
        else{
            // For delivery-only listings the switch and the separator above it are hidden.
            tabDeliveryLayout.setVisibility(View.GONE);
            findViewById(R.id.separator3).setVisibility(View.GONE);
        }

        selectAddress = (FloatingActionButton)findViewById(R.id.selectAddress);
        selectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddress();
            }
        });


        addressTitle = (TextView)findViewById(R.id.addressTitle);
        addressFull = (TextView)findViewById(R.id.textViewFullAddress);
        addressComment = (TextView)findViewById(R.id.textViewComment);
        addressEdit = (ImageView)findViewById(R.id.editAddress);
        addressCardView = (LinearLayout)findViewById(R.id.cardView);


        // Only the first image of the listing is shown.
        Picasso.get().load(selectedListing.getImageUrl(0)).into(productImageView);
        listingTitleTextView.setText(selectedListing.getName());
        listingNameTextView.setText(selectedListing.getName());
        listingDescriptionTextView.setText(selectedListing.getListingDescription());
        listingPriceTextView.setPrice(selectedListing.getPrice());
        Log.e(TAG,selectedListing.getId());
        listingTotalPriceTextView.setTextColor(ContextCompat.getColor(this, R.color.orange));
        // Until a shipping cost arrives, the total is just the listing price in orange and the
        // button is grey with no click listener, so nothing can be ordered yet.
        listingTotalPriceTextView.setPrice(selectedListing.getPrice());
        completeButton.setBackgroundResource(R.drawable.button_shape_grey);


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);



        // One PaymentBasketFragment per available method, in the order of paymentMethods. The tab
        // label loop below relies on that same order.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        int index = 0;

        paymentMethods = Utilities.getAvailablePaymentMethods();

        for (PaymentMethodCheckout paymentMethodCheckout : paymentMethods) {
            Log.i(TAG, paymentMethodCheckout.key.toString());
            viewPagerAdapter.addFrag(PaymentBasketFragment.newInstance(paymentMethodCheckout, index));
            index++;
        }
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);



        // The super call switches the pager to the tapped page. After that the pager height is
        // fitted to that page and the page's fragment is told to refresh.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                int tabPosition = tab.getPosition();
                setViewPagerHeight(tabPosition);

                // getItem here returns the stored fragment instance from the adapter's list, not a
                // new one, so refreshAdapter reaches the page on screen.
                Fragment fragment = viewPagerAdapter.getItem(tab.getPosition());
                if (fragment instanceof PoulisetoPaymentInterface) {
                    ((PoulisetoPaymentInterface) fragment).refreshAdapter();
                }
            }
        });

        // setupWithViewPager builds the tabs from getPageTitle, which returns null, so the labels
        // are set here. This must run after setupWithViewPager, and there is one tab for each
        // payment method.
        int itemPos = 0;
        for (PaymentMethodCheckout paymentMethodCheckout : paymentMethods) {
            tabLayout.getTabAt(itemPos).setText(paymentMethodCheckout.resIdCaps);
            itemPos++;
        }

        setViewPagerHeight(tabLayout.getSelectedTabPosition());

        // Loads the saved credit cards; their count drives the height of page 0 in
        // setViewPagerHeight.
        everyPayProvider = new EveryPayProvider(this);
        everyPayProvider.getCreditCards();
        previousSelectedPaymentMethods = new SelectedPaymentMethods();
        ActionBar actionBar = getSupportActionBar();
        viewPager.setCurrentItem(0, false);


        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Addresses are fetched only when the cache is empty; the picker result is resolved
        // through this same cache by id.
        if (PoulisetoCacheData.getInstance().getAddresses().size() == 0) {
            new FetchUsersAddresses().execute();
        }

    }

    /**
     * Only the method's hash code is kept, keyed by page position; getSelectedPaymentMethod hands
     * that integer back.
     */
    public void setSelectedPaymentMethod(int position, PaymentMethod paymentMethod) {
        previousSelectedPaymentMethods.setPaymentMethod(position, paymentMethod.hashCode());
    }

    /**
     * Makes the given address both the selected and the order address, fills the address card,
     * makes the edit icon reopen the picker, and then asks for the shipping cost to that address.
     */
    private void setUserAddress(UserAddress address) {
        selectedAddress=address;
        finalListingAddress=address;
        selectAddress.setVisibility(View.GONE);
        addressTitle.setText(address.getName());
        addressFull.setText(address.getFullAddress());
        addressComment.setText(address.getComments());
        addressEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddress();
            }
        });
        addressCardView.setVisibility(View.VISIBLE);

        // Go and get shipping cost
        new CalculateShippingCost(selectedAddress).execute();
    }

    /**
     * Called with a real shipping cost. It shows the shipping and total prices, turns the total
     * green and arms the button. The click reads the selection of the fragment on the current page
     * at that moment.
     */
    private void setShippingPrice(Double shipping,Double total) {
        listingShipmentPriceTextView.setCompoundDrawables(null, null, null, null);
        listingShipmentPriceTextView.setPrice(shipping);
        listingTotalPriceTextView.setPrice(total);
        listingTotalPriceTextView.setTextColor(ContextCompat.getColor(this, R.color.green));
        completeButton.setBackgroundResource(R.drawable.button_shape_green);
        completeButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                PaymentBasketFragment fragment = (PaymentBasketFragment) viewPagerAdapter.getItem(position);
                selectedPaymentMethod= fragment.getSelectedPaymentMethod();
                orderNow(selectedListing,selectedPaymentMethod);

            }
        });
    }

    /**
     * Same as the two-price version, except the shipping field shows the free text instead of an
     * amount.
     */
    private void setShippingPrice(Double total) {
        listingShipmentPriceTextView.setCompoundDrawables(null, null, null, null);
        listingShipmentPriceTextView.setText(R.string.free);
        listingTotalPriceTextView.setPrice(total);
        listingTotalPriceTextView.setTextColor(ContextCompat.getColor(this, R.color.green));
        completeButton.setBackgroundResource(R.drawable.button_shape_green);
        completeButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                PaymentBasketFragment fragment = (PaymentBasketFragment) viewPagerAdapter.getItem(position);
                selectedPaymentMethod= fragment.getSelectedPaymentMethod();
                orderNow(selectedListing,selectedPaymentMethod);
            }
        });
    }

    /**
     * Puts the screen back in the not-yet-priced state: alert icon, blank shipping, listing price
     * as total in orange, and a grey button whose listener is removed so a tap does nothing.
     */
    private void setShippingPriceReset() {
        listingShipmentPriceTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.shiping_cost_alert), null, null, null);
        listingShipmentPriceTextView.setText("");
        listingTotalPriceTextView.setTextColor(ContextCompat.getColor(this, R.color.orange));
        listingTotalPriceTextView.setPrice(selectedListing.getPrice());
        completeButton.setBackgroundResource(R.drawable.button_shape_grey);
        completeButton.setOnClickListener(null);
    }

    /**
     * With no method selected on the current page, a tap does nothing and shows no message.
     */
    private void orderNow(Listing selectedListing, PaymentMethod selectedPaymentMethod) {
        if (selectedPaymentMethod != null) {
            showEveryPay3dsOrContinue(selectedPaymentMethod, selectedListing);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the address list dialog as an activity for a result under RESULT_SELECT_ADDRESS.
     */
    private void selectAddress() {
        Intent intent = new Intent(this, ShowAddressesDialog.class);
        startActivityForResult(intent, RESULT_SELECT_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // The picker returns an address id in "address_id", which is looked up in the address
            // cache; an id that is not found is only logged. Results other than RESULT_OK are
            // ignored.
            case RESULT_SELECT_ADDRESS:
                switch (resultCode) {
                    case RESULT_OK:
                        Bundle extras = intent.getExtras();
                        String id = extras.getString("address_id");
                        UserAddress address = PoulisetoCacheData.getInstance().getAddress(id);
                        if (address != null) {
                            setUserAddress(address);
                        } else {
                            Log.e(TAG, "No address found");
                        }
                        break;
                }
                break;
            // The 3DS web view returns an EveryPayForm. On success the token is stored on the card
            // of the method chosen at click time, and the order is posted for finalListingAddress.
            // On failure the token is cleared and the server message is shown, or a generic one. A
            // null form and non-OK results are ignored.
            case REQUEST_EVERYPAY_GATEWAY:
                switch (resultCode) {
                    case RESULT_OK:
                        EveryPayForm resultForm = intent.getParcelableExtra("everypay_response");
                        if (resultForm != null) {
                            if (resultForm.isSuccessful() && resultForm.token != null) {
                                isEveryPaySelected = true;
                                // selectedPaymentMethod was set by the complete button click just
                                // before the web view was launched.
                                selectedPaymentMethod.creditCard.token = resultForm.token;
                                new Checkout(finalListingAddress, selectedListing,selectedPaymentMethod).execute();
                            } else {
                                selectedPaymentMethod.creditCard.token = null;
                                if (resultForm.msg != null) {
                                    showMessageDialog(resultForm.msg.message);
                                } else {
                                    showMessageDialog(R.string.unknown_error_try_again);
                                }
                            }
                        }

                        break;
                }
                break;
        }
    }

    /**
     * Called from outside when a page's content changes. Only the page currently shown resizes the
     * pager, because the ViewPager has one height for all pages.
     */
    public void updateViewPagerHeight(int position) {
        Log.i(TAG, position + "");

        if (position == viewPager.getCurrentItem()) {
            Log.i(TAG, "equals");
            setViewPagerHeight(position);
        }
    }

    /**
     * Computes the pager height in pixels for the given page. For example, with fab_size 56,
     * fab_margin 16, height 72, payment_margin 8 and carview_margin 4, the button part is 56 + 16
     * × 3 = 104 and one row is 72 + 8 × 2 + 4 × 2 = 96, so two saved cards give 2 × 96 + 104 =
     * 296. Page 1 gets one row, and any other page gets zero.
     */
    private void setViewPagerHeight(int position) {
        float fabButtonHeightAndMargin = getResources().getDimension(R.dimen.fab_size) + getResources().getDimension(R.dimen.fab_margin) * 3f;
        float paymentMethodHeightAndMargins = getResources().getDimension(R.dimen.height) + getResources().getDimension(R.dimen.payment_margin) * 2f + getResources().getDimension(R.dimen.carview_margin) * 2f;
        int height;
        if (position == 0) {
            // Credit cards page: one row per saved card plus the add button
            height = (int) (PoulisetoData.getInstance().getCreditCardsSize() * paymentMethodHeightAndMargins + fabButtonHeightAndMargin);
        } else if (position == 1) {
            height = (int) paymentMethodHeightAndMargins;
        } else {
            height = 0;
        }
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = height;
        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * Returns the hash code stored for the page, or null when none was stored or the lookup
     * throws.
     */
    public Integer getSelectedPaymentMethod(int position) {
        try {
            return previousSelectedPaymentMethods.getPaymentMethod(position);
        } catch (Exception e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Passes the refresh on to every page fragment that implements the same interface.
     */
    @Override
    public void refreshAdapter() {
        viewPagerAdapter.refreshAdapter();
    }

    /**
     * A small position-to-hash-code map. Setting a position again overwrites the earlier entry.
     */
    private class SelectedPaymentMethods {

        public HashMap<Integer, Integer> paymentMethods;

        public SelectedPaymentMethods() {
            paymentMethods = new HashMap<>();
        }

        public Integer getPaymentMethod(int position) {
            return paymentMethods.get(position);
        }

        public void setPaymentMethod(int position, Integer paymentMethod) {
            paymentMethods.put(position, paymentMethod);
        }

        public int size() {
            return paymentMethods.size();
        }
    }

    /**
     * Holds a fixed list of fragments built once in onCreate; pages are reached by list index, and
     * getCount is the list size.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        public void refreshAdapter() {
            for (Fragment fragment : mFragmentList) {
                if (fragment instanceof PoulisetoPaymentInterface) {
                    ((PoulisetoPaymentInterface) fragment).refreshAdapter();
                }
            }
        }

        /**
         * No titles come from here; onCreate sets the tab texts itself after setupWithViewPager.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }


    /**
     * With CLEAR_TOP, a main activity already in the back stack is brought forward and the screens
     * above it are removed. This screen finishes either way.
     */
    private void goToMainActivityClearingAllOthers() {
        Intent intent = new Intent(this, MainPoulisetoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Card methods go on to the web view; a method without a card (cash) is posted at once. A
     * failure while building the form is only printed, and the user sees nothing.
     */
    private void showEveryPay3dsOrContinue(final PaymentMethod selectedPaymentMethod, Listing selectedListing) {

        if (selectedPaymentMethod.creditCard != null) {
            try {

                Intent intent = new Intent(this, EveryPay3dsWebViewActivity.class);
                // The form is built from the chosen card and the listing and sent as
                // "everypay_data"; the web view reports back under REQUEST_EVERYPAY_GATEWAY.
                intent.putExtra("everypay_data", new EveryPay3dsController().getEveryPay3dsForm(selectedPaymentMethod.creditCard, selectedListing));
                startActivityForResult(intent, REQUEST_EVERYPAY_GATEWAY);
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            new Checkout(finalListingAddress, selectedListing, selectedPaymentMethod).execute();
        }
    }

    /**
     * Posts the order. The payload is built in the constructor on the UI thread, so it holds the
     * session id, address, listing and method as they were when the order was placed.
     */
    private class Checkout extends AsyncTask<Void, Void, RestResponse> {

        private PostCheckoutValue postCheckoutValue;

        public Checkout(UserAddress selectedUserAddress, Listing selectedListing, PaymentMethod selectedPaymentMethod) {
            postCheckoutValue = new PostCheckoutValue(
                    PoulisetoData.getInstance().getSessionID(),
                    selectedUserAddress,
                    selectedListing,
                    selectedPaymentMethod
            );
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().post(
                    "https://api.marketplace.example/rest/v5/checkout/",
                    postCheckoutValue,
                    RestResponse.class);
        }

        /**
         * The progress dialog is dismissed first. A null response or missing checkout_results
         * throws a NullPointerException, which is caught and shown as a connection error toast. A
         * server error shows its message, and success shows a dialog whose button returns to the
         * main screen.
         */
        @Override
        protected void onPostExecute(final RestResponse response) {
            try {
                dismissProgressDialog();
                if (response.checkout_results.containsError()) {
                    showMessageDialog(response.checkout_results.getErrorMessage());
                } else {
                    showMessageDialog(R.string.success_payment_message, new GenericDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            goToMainActivityClearingAllOthers();
                        }
                    });
                }

            } catch (NullPointerException e) {
                com.quavebex.pouliseto.library.Log.e(TAG, e.toString());
                Toast.makeText(ListingBuyActivity.this, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches shipping and total for the listing. When the address is null, as for pickup, "0" is
     * sent as the address id, and onPostExecute checks for that same value to choose its error
     * handling.
     */
    public class CalculateShippingCost extends AsyncTask<Void, Void, RestResponse> {

        private String addressId;

        public CalculateShippingCost(UserAddress address) {
            if (address != null) {
                addressId = address.getId();
            } else {
                addressId = "0";
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            // The request path is built from the session id, the listing id and the address id, in
            // that order.
            return RestServices.getInstance().get(
                    "https://api.marketplace.example/rest/v4/get_shipping_cost/" +
                            PoulisetoData.getInstance().getSessionID() + "/" +
                            selectedListing.getId() + "/" + addressId,
                    RestResponse.class);
        }

        /**
         * Any exception, including a null response, resets the screen to the unpriced state and
         * shows a connection error toast, so a failed request never leaves the button armed.
         */
        @Override
        protected void onPostExecute(final RestResponse response) {
            dismissProgressDialog();
            try {

                if (!response.shipping_results.containsError()) {
                    setShippingPrice(response.shipping_results.getShippingCost(),response.shipping_results.getTotalCost());
                } else {
                    // A server error for a real address is shown to the user, and no total is
                    // left to order with. For the no-address request, the error is treated as
                    // free shipping, with the listing price as the total.
                    if (!addressId.equals("0")) {
                        setShippingPriceReset();
                        showMessageDialog(response.shipping_results.getError());
                    } else {
                        setShippingPrice(Double.valueOf(selectedListing.getPrice()));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                setShippingPriceReset();
                Toast.makeText(getApplicationContext(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(response);
        }
    }

    /**
     * Loads the user's saved addresses into the shared cache that the address picker result is
     * resolved against.
     */
    private class FetchUsersAddresses extends AsyncTask<Void, Void, ResponseAddresses> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected ResponseAddresses doInBackground(Void... params) {
            return RestServices.getInstance().get(
                    "https://api.marketplace.example/rest/v4/get_address/" + PoulisetoData.getInstance().getSessionID(),
                    ResponseAddresses.class);
        }


        @Override
        protected void onPostExecute(final ResponseAddresses addresses) {
            try {

                dismissProgressDialog();
                // A server error still writes an empty list to the cache. A null response throws
                // before the cache is written and is shown as a connection error toast; the
                // progress dialog is dismissed before either case.
                PoulisetoCacheData.getInstance().setAddresses(addresses.containsError() ? new ArrayList<UserAddress>() : addresses.addresses);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(ListingBuyActivity.this, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }
}
