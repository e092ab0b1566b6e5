/*
 * Shows one listing chosen by the caller. onCreate reads a key from the "selected_listing" extra,
 * fetches the Listing from the MapData store, and closes at once if nothing is found; otherwise it
 * fills the image area, publisher info, description and spec tags from that single selectedListing
 * field. Signed-in users get favourite and owner controls. Their state comes from lists cached in
 * PoulisetoData, or, when a cached list is empty, from a fetch task that updates the views when it
 * answers. Every network action is a private AsyncTask whose onPostExecute updates views on the
 * main thread; tasks that change data also clear the matching cache and send a local broadcast.
 */
package com.quavebex.pouliseto.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.GenericDialog;
import com.quavebex.pouliseto.adapters.VerticalImageAdapter;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PriceTextView;
import com.quavebex.pouliseto.custom.ShareObject;
import com.quavebex.pouliseto.library.FusedLocationAccess;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.objects.Tags;
import com.quavebex.pouliseto.objects.ViewCounter;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.newapi.WishListPost;
import com.quavebex.pouliseto.utilities.CommunicationUtilities;
import com.quavebex.pouliseto.utilities.LayoutUtilities;
import com.quavebex.pouliseto.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * showMessageDialog, showProgressDialog, dismissProgressDialog, addEvent and setDisableTitle are
 * not declared here, so they come from PoulisetoActivity; every dialog and progress indicator in
 * this class goes through them.
 */
public class ListingDetailsActivity extends PoulisetoActivity {

    /**
     * Tag passed to every Log call in this class, including the ones inside the inner tasks.
     */
    private String TAG = "ListingDetailsActivity";


    /**
     * Set once in onCreate and read by every view setup, share object, intent and request URL
     * below; all of that code relies on the early finish in onCreate having ruled out null.
     */
    private Listing selectedListing;

    //Views on the main Image
    private TextView title;
    private PriceTextView price;

    //Views on the info
    private TextView adName;
    private TextView lastUpdated;
    private TextView distance;
    private TextView address;
    private RelativeLayout favoritesLayout;
    private LinearLayout mineLayout;
    private LinearLayout notmineLayout;


    //Description tab
    private TextView description;
    private TextView titleOfListing;

    private ImageView report;
    private ImageView share;
    private ImageView favorite;
    /**
     * Chooses whether a tap on the favourite icon adds or removes the listing. It is set from the
     * cached favourites or by FetchUsersFavoritesListings, and flipped by FavoriteListing and
     * DeleteFromFavorites only after a reply without an error.
     */
    private boolean isfavorite = false;
    /**
     * Becomes true once the listing id matches one of the user's own listings, from the cache or
     * from FetchUsersListings, and decides which of mineLayout and notmineLayout is shown.
     */
    private boolean isMyLysting = false;

    //Non Views
    private Context context;
    /**
     * Filled in onCreate; showCommunicationDialog subtracts the button's screen position from its
     * heightPixels to place the popup.
     */
    private DisplayMetrics defaultMetrics;

    //Thumbnail View
    private RecyclerView thumbImagesRecyclerView;

    //Pop up menu
    private AlertDialog alertDialog;

    /**
     * Opens an email about this listing; showCommunicationDialog also reads this button's position
     * on screen.
     */
    private Button communicationButton;
    private Button buyButton;

    private Button deleteButton;
    private Button soldButton;
    private Button editButton;

    /**
     * Read from the "from_user_profile" boolean extra, false when the extra is absent.
     */
    private boolean fromUserProfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listing_details);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setDisableTitle();

        // Location access is checked here, ahead of setUpAdInfoAndDescription, which reads the
        // last known location to show a distance.
        FusedLocationAccess.getInstance(this).checkPermission();
        fromUserProfile = getIntent().getBooleanExtra("from_user_profile", false);

        defaultMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(defaultMetrics);

        // The extra is not the listing itself but a key into the MapData store; the launching
        // screen puts the Listing there and passes the returned key, the same way this class
        // passes listings on to other screens.
        selectedListing = MapData.getInstance().get(getIntent().getStringExtra("selected_listing"), Listing.class,
                false);

        Log.e(TAG, new Gson().toJson(selectedListing));

        // No listing means nothing to display; finish and return so that none of the code below
        // dereferences a null selectedListing.
        if (selectedListing == null) {
            finish();
            return;
        }

        try {
            // A view-counter event is added only when the listing has a non-empty id.
            if (!selectedListing.getId().isEmpty()) {
                addEvent(new ViewCounter().viewCounterWithListingID(selectedListing.getId()));
            }
            // Must be assigned before fixTopImageViewHeights runs, because that method gets the
            // window service through context.
            context = this;
            //Google analytics
            try {
                // The analytics call has its own try so a failure there is only logged and the
                // screen setup carries on.
                Utilities.sendToGoogleAnalytics("listing details", "listing details", "listing details", this);
            } catch (Exception e) {
                Log.e(TAG, e);
            }
            favoritesLayout = (RelativeLayout) findViewById(R.id.relativeLayoutMyFavs);
            mineLayout=(LinearLayout) findViewById(R.id.Mine);
            notmineLayout=(LinearLayout) findViewById(R.id.notMine);

            //Share intents
            String[] shareActions = getResources().getStringArray(R.array.share_services);

            // One row per entry of the share_services array; the row position picks the share
            // helper in the click handler below.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.share_list_item, shareActions);

            ViewGroup topContainer = (ViewGroup) findViewById(R.id.topContainer);
            LayoutInflater inflater = getLayoutInflater();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Inflated with topContainer as parent only to resolve layout params; attach is false
            // because the view belongs to the dialog, not to the activity layout.
            View view = inflater.inflate(R.layout.popup_list_layout, topContainer, false);

            builder.setView(view);

            alertDialog = builder.create();

            ListView shareListView = (ListView) view.findViewById(R.id.listViewShare);
            shareListView.setAdapter(adapter);
            shareListView.setBackgroundResource(android.R.color.white);

            shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The share data is built at tap time, not when the dialog is created. The
                    // image URI is derived from the main image view, so it follows whatever image
                    // is loaded there at that moment.
                    ShareObject share = new ShareObject();
                    share.name = selectedListing.getName();
                    share.description = selectedListing.getListingDescription();
                    share.imageUrl = selectedListing.getMaxImageUrl(0);
                    share.imageUri = Utilities.getContentUri(ListingDetailsActivity.this, R.id.imageView1);
                    share.url = "https://www.listings.example";

                    // Row 0 and row 1 map to two dedicated share helpers; every other row, however
                    // many the array holds, uses shareOther.
                    if (position == 0) {
                        CommunicationUtilities.shareFacebook(ListingDetailsActivity.this, share);
                    } else if (position == 1) {
                        CommunicationUtilities.shareTwitter(ListingDetailsActivity.this, share);
                    } else {
                        CommunicationUtilities.shareOther(ListingDetailsActivity.this, share);
                    }
                    alertDialog.dismiss();
                }
            });

            share = (ImageView) findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.show();
                }
            });
            favorite=(ImageView) findViewById(R.id.removeFav);
            // The favourites area is always visible; for guests only the favourite icon inside it
            // is hidden further down.
            favoritesLayout.setVisibility(View.VISIBLE);

            // Guests skip the favourite and ownership checks entirely and always see the not-mine
            // layout.
            if(PoulisetoData.getInstance().hasUserConnected) {
                // A non-empty favourites cache is scanned for this listing's id. For example, a
                // cache of listings A and B while viewing B sets isfavorite and shows the remove
                // icon. An empty cache is not trusted: FetchUsersFavoritesListings is started
                // instead, and it sets the icon when it answers.
                if (PoulisetoData.getInstance().getFavoriteListing().size() != 0) {
                    String listingID = selectedListing.getId();
                    for (Listing listing : PoulisetoData.getInstance().getFavoriteListing()) {
                        if (listing.getId().equals(listingID)) {
                            isfavorite = true;
                            break;
                        }
                    }
                    if (isfavorite) {
                        favorite.setImageResource(R.drawable.ic_remove_favorite3x);
                    } else {
                        favorite.setImageResource(R.drawable.icon_favorite_icon);
                    }

                } else {
                    new FetchUsersFavoritesListings().execute();
                }
                // Ownership uses the same cache-or-fetch pattern with the user's own listings; an
                // empty cache starts FetchUsersListings, which picks the layout later.
                if (PoulisetoData.getInstance().getMyOwnListings().size() != 0) {
                    String listingID = selectedListing.getId();
                    for (Listing listing : PoulisetoData.getInstance().getMyOwnListings()) {
                        if (listing.getId().equals(listingID)) {
                            isMyLysting = true;
                            break;
                        }
                    }
                    if (!isMyLysting) {
                        mineLayout.setVisibility(View.GONE);
                        notmineLayout.setVisibility(View.VISIBLE);
                    } else {
                        mineLayout.setVisibility(View.VISIBLE);
                        notmineLayout.setVisibility(View.GONE);
                    }
                } else {
                    new FetchUsersListings().execute();
                }
                favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The icon is disabled before the request so a second tap cannot start a
                        // parallel task. Both favourite tasks enable it again after an error
                        // reply, after a success and after a null reply.
                        favorite.setEnabled(false);

                        if (!isfavorite) {
                            //add to favorites
                            new ListingDetailsActivity.FavoriteListing().execute();
                        } else {
                            //remove from favorites
                            new ListingDetailsActivity.DeleteFromFavorites().execute();
                        }

                    }
                });
            }else{
                // Guest view: no owner controls and no favourite toggle.
                mineLayout.setVisibility(View.GONE);
                notmineLayout.setVisibility(View.VISIBLE);
                favorite.setVisibility(View.GONE);
            }
            // Each setup step has its own try so that a failure in one, such as a missing view,
            // does not skip the others. Errors from loadComponentView fall through to the outer
            // catch instead.
            try {
                fixTopImageViewHeights();
            } catch (Exception e) {
                Log.e(TAG, e);
            }

            try {
                setUpMainImageInfo();
            } catch (Exception e) {
                Log.e(TAG, e);
            }

            try {
                setUpAdInfoAndDescription();
            } catch (Exception e) {
                Log.e(TAG, e);
            }

            loadComponentView();
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        // Enables the up arrow; onOptionsItemSelected maps android.R.id.home to onBackPressed.
        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        communicationButton = (Button) findViewById(R.id.button1);

        buyButton = (Button) findViewById(R.id.button2);
        deleteButton = (Button) findViewById(R.id.deletebutton);
        soldButton = (Button) findViewById(R.id.soldbutton);
        editButton = (Button) findViewById(R.id.editbutton);


        // Owner actions are wired for every signed-in user, as ownership may only be known once
        // FetchUsersListings answers; the owner layout holding them shows only to the owner.
        if (PoulisetoData.getInstance().hasUserConnected) {

            // A sold listing hides the sold button (INVISIBLE keeps its space in the layout). The
            // edit button then becomes a repost button that runs UnsoldTheListing instead of
            // opening the editor.
            if (selectedListing.getSold() == 1) {
                soldButton.setVisibility(View.INVISIBLE);
                editButton.setBackgroundResource(R.drawable.button_repost);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Re - Post the listing
                        new UnsoldTheListing().execute();
                    }
                });

            } else {
                soldButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The editor receives the listing through a fresh MapData key plus type
                        // "EditListing", with request code 1231, the same code used for the camera
                        // screen.
                        Intent secondStep = new Intent(context, SecondStepNewListingActivity.class);
                        secondStep.putExtra("selected_listing",
                                MapData.getInstance().put(selectedListing));
                        secondStep.putExtra("type", "EditListing");
                        startActivityForResult(secondStep, 1231);
                    }
                });

            }
        }

        // Delete and sold both ask for confirmation first; the task runs only from the positive
        // button's handler, and the negative button has no handler.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Delete the listing
                showMessageDialog(R.string.delete_confirm, R.string.yes, new GenericDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        new ListingDetailsActivity.DeleteMyListing().execute();
                    }
                }, R.string.no, null);

            }
        });

        soldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Mark this as sold
                showMessageDialog(R.string.sold_message, R.string.sold, new GenericDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        new ListingDetailsActivity.SoldTheListing().execute();
                    }
                }, R.string.no, null);

            }
        });


        communicationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an email to a fixed address, with a subject built from the listing's id
                // and name and an empty body.
                CommunicationUtilities.sendEmail(ListingDetailsActivity.this, "info@listings.example", "Σχετικά με την αγγελία " +selectedListing.getId()+" "+ selectedListing.getName(), "");
            }
        });

        // The colour only signals whether the listing can be bought in the app. The button stays
        // clickable either way and the click handler repeats the isSellingValue check.
        buyButton.setBackgroundResource(selectedListing.isSellingValue() ? R.drawable.button_shape_green : R.drawable.button_shape_grey);

        // Signed in here means a session ID that is non-null and not empty; otherwise buying shows
        // a message asking the user to sign in.
        if (PoulisetoData.getInstance().getSessionID() != null && !PoulisetoData.getInstance().getSessionID().equals("")) {

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three outcomes. A listing that is not for sale only shows a message. A
                    // listing for sale that has an address and units opens ListingBuyActivity with
                    // a MapData key for getClone() plus the address. Any other listing for sale
                    // posts a wish-list request through sendBuyIntent.
                    if (selectedListing.isSellingValue()) {
                        if (selectedListing.hasUserAddress() && selectedListing.containsUnits()) {
                            String mapID = MapData.getInstance().put(selectedListing.getClone());
                            Intent intent = new Intent(ListingDetailsActivity.this, ListingBuyActivity.class);
                            intent.putExtra("listing_map_id", mapID);
                            intent.putExtra("listing_address", selectedListing.getUserAddress());
                            startActivity(intent);
                        } else {
                            sendBuyIntent();
                        }
                    } else {
                        showMessageDialog(R.string.you_cannot_buy_this_listing_via_pouliseto);
                    }
                }
            });
        } else {

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessageDialog(R.string.buy_listing_connected_user);
                }
            });
        }
    }

    /**
     * Starts WishListAddresses for the current listing id; that task shows a progress dialog and
     * then either the server's error or a will-contact-you message.
     */
    private void sendBuyIntent() {
        new ListingDetailsActivity.WishListAddresses(selectedListing.getId()).execute();
    }

    /**
     * Shows a communication dialog.
     */
    private void showCommunicationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.popup_list_layout, (LinearLayout) findViewById(R.id.topContainer), false);

        builder.setView(view);

        final AlertDialog alertDialog = builder.create();

        String[] communicationArray = getResources().getStringArray(R.array.communication_actions);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.communication_list_item, communicationArray);

        ListView listView = (ListView) view.findViewById(R.id.listViewShare);
        listView.setAdapter(adapter);
        listView.setBackgroundResource(android.R.color.white);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        // On devices that cannot place calls, the number is shown in a dialog
                        // whose second button copies it to the clipboard and confirms with a
                        // toast.
                        if (CommunicationUtilities.canMakePhoneCalls(ListingDetailsActivity.this)) {
                            CommunicationUtilities.openTelephone(ListingDetailsActivity.this, selectedListing.getPublisherPhoneNumber());
                        } else {
                            showMessageDialog(String.format(getResources()
                                    .getString(R.string.cannot_make_phone_call_users_phone_is), selectedListing.getPublisherPhoneNumber()), R.string.ok, null, R.string.copy, new GenericDialog.OnClickListener() {
                                @Override
                                public void onClick() {
                                    Utilities.setToClipboard(ListingDetailsActivity.this, selectedListing.getPublisherPhoneNumber());
                                    Toast.makeText(ListingDetailsActivity.this, R.string.phoned_copied, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        break;
                    case 1:
                        CommunicationUtilities.sendEmail(ListingDetailsActivity.this, selectedListing);
                        break;
                    case 2:
                        CommunicationUtilities.sendSMS(ListingDetailsActivity.this, selectedListing);
                        break;
                }

                alertDialog.dismiss();
            }
        });

        // The title feature has to be requested before show(), because window features cannot be
        // changed once the dialog window is displayed.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();

        // Copies the shown dialog's current window attributes so that only width, height, gravity
        // and position are overridden.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        wmlp.copyFrom(alertDialog.getWindow().getAttributes());
        wmlp.width = getResources().getDimensionPixelSize(R.dimen.popup_dialog_width);
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;

        int[] leftBottomButtonRef = new int[2];

        communicationButton.getLocationOnScreen(leftBottomButtonRef);

        // x is the button's left edge on screen minus a padding dimension, so the popup starts
        // slightly left of the button.
        wmlp.x = leftBottomButtonRef[0] -
                getResources().getDimensionPixelSize(R.dimen.popup_dialog_width_negative_padding);
        // With BOTTOM gravity, y is measured up from the screen's bottom edge. A button whose top
        // is at 1500 on a 1920 px high screen gives y = 420, which puts the popup's bottom at the
        // button's top.
        wmlp.y = defaultMetrics.heightPixels - leftBottomButtonRef[1];
        alertDialog.getWindow().setAttributes(wmlp);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Location updates run only while the activity is visible; onStop turns them off again, so
        // the two calls stay paired.
        FusedLocationAccess.getInstance(this).enableLocationListener();
    }

    @Override
    protected void onStop() {
        super.onStop();

        FusedLocationAccess.getInstance(this).disableLocationListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the component view.
     */
    private void loadComponentView() {

        // Returns quietly when the layout has no tech_specs container.
        LinearLayout techSpecs = (LinearLayout) findViewById(R.id.tech_specs);

        if (techSpecs == null)
            return;

        techSpecs.setBackgroundColor(selectedListing.getColorValue());

        // The listing's category is looked up by id and works on the listing before
        // createTagsDetails reads it. A category id not found under the root category throws, and
        // onCreate's outer catch logs it.
        PoulisetoData.getInstance().getRootCategory().getCategoryById(selectedListing.getCategoryId()).addSpecificationsNameForListing(selectedListing);
        List<Tags> detailList = Tags.createTagsDetails(selectedListing);

        LayoutUtilities.populateLinearLayoutWithTags(this, techSpecs, detailList);

        // A listing with no details hides the whole spec block instead of showing an empty
        // coloured box.
        if (detailList.size() == 0)
            techSpecs.setVisibility(View.GONE);

    }

    /**
     * Sets up the ad
     */
    private void setUpAdInfoAndDescription() {

        adName = (TextView) findViewById(R.id.textViewName);
        lastUpdated = (TextView) findViewById(R.id.textViewLastUpdate);
        distance = (TextView) findViewById(R.id.textViewDistance);
        // The distance is hidden by default and shown only when every condition below holds.
        distance.setVisibility(View.GONE);

        address = (TextView) findViewById(R.id.textViewAddress);

        LinearLayout layoutForDistance = (LinearLayout) findViewById(R.id.layoutfordistance);
        Location location = FusedLocationAccess.getInstance(this).getLastKnownLocation();

        try {
            // Address and distance need a user address. The distance also needs a last known
            // location and two non-zero coordinates, so a latitude or longitude of exactly 0
            // counts as no position. An exception here is only logged, and the description and
            // publisher setup below still run.
            if (selectedListing.hasUserAddress()) {
                layoutForDistance.setVisibility(View.VISIBLE);
                address.setText(selectedListing.getUserAddress().getArea());
                if (location != null &&
                        selectedListing.getUserAddress().getLatitudeValue() != 0 &&
                        selectedListing.getUserAddress().getLongitudeValue() != 0) {

                    double userDistance = Utilities.distance(FusedLocationAccess.getInstance(this).getLastKnownLocation(), selectedListing);
                    // The computed double is formatted through the distance_presenter string
                    // resource.
                    distance.setText(getString(R.string.distance_presenter, userDistance));
                    distance.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        description = (TextView) findViewById(R.id.description);
        titleOfListing = (TextView) findViewById(R.id.titleOfListing);

        adName.setText(selectedListing.getPublisherName());
        // Signed-in users open the publisher's profile, passing id and name; guests tapping the
        // name get a sign-in message instead.
        if (PoulisetoData.getInstance().getSessionID() != null && !PoulisetoData.getInstance().getSessionID().equals("")) {
            adName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(ListingDetailsActivity.this, UserProfileActivity.class);
                    intent.putExtra("publisher_id", selectedListing.getPublisherId());
                    intent.putExtra("publisher_name", selectedListing.getPublisherName());
                    startActivity(intent);
                }
            });
        } else {
            adName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessageDialog(R.string.seller_profile_listing_connected_user);
                }
            });
        }
        lastUpdated.setText(Utilities.convertTimeStamp(selectedListing.getLastUpdated()));
        description.setText(selectedListing.getListingDescription());
        titleOfListing.setText(selectedListing.getName());


        report = (ImageView) findViewById(R.id.reportImage);

        // Reporting asks for confirmation; only the positive button's handler starts
        // ReportAListing.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMessageDialog(R.string.report_message, R.string.yes, new GenericDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        new ListingDetailsActivity.ReportAListing().execute();
                    }
                }, R.string.no, null);


            }
        });

    }

    /**
     * Setup the main image.
     */
    private void setUpMainImageInfo() {

        title = (TextView) findViewById(R.id.textView1);
        price = (PriceTextView) findViewById(R.id.textView2);
        title.setText(selectedListing.getName());
        // The price text and its background both come from the listing; getPriceTag supplies the
        // drawable resource.
        price.setPrice(selectedListing.getPrice());
        price.setBackgroundResource(selectedListing.getPriceTag());
    }

    /**
     * Set the image views size
     */
    private void fixTopImageViewHeights() {
        // Reads fresh display metrics through context, so context must already be set when
        // onCreate calls this method.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        Log.e(TAG, displaymetrics.widthPixels + "");

        View topView = findViewById(R.id.topContainer);
        // On phones the top container is made 80% of the screen
        // width tall: a width of 1080 px gives 1080 - 216 = 864 px. Tablets keep the layout
        // height.
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        if (!isTablet()) {
            topView.getLayoutParams().height = screenWidth - screenWidth / 5;
        }

        thumbImagesRecyclerView = (RecyclerView) findViewById(R.id.thumbImagesRecyclerView);
        final ImageView mainImage = (ImageView) findViewById(R.id.imageView1);

        //We use this to preload the images
        for (int i = 0; i < selectedListing.getImageUrlsSize(); i++) {
            Picasso.get().load(selectedListing.getImageUrl(i)).fetch();
            Picasso.get().load(selectedListing.getMaxImageUrl(i)).fetch();
        }

        thumbImagesRecyclerView.setHasFixedSize(false);

        // The adapter shows getThumbImageUrls(), while the click handler uses the clicked position
        // as an index into getImageUrl. The thumbnail list and the image URLs must therefore be in
        // the same order.
        VerticalImageAdapter adapter = new VerticalImageAdapter(context, selectedListing.getThumbImageUrls());
        adapter.setOnItemClickListener(new VerticalImageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, String imageUrl, VerticalImageAdapter clickedAdapter) {
                Picasso.get().load(selectedListing.getImageUrl(position))
                        .placeholder(R.drawable.ic_logo_placeholder).noFade().into(mainImage);
            }
        });

        // On phones the thumbnails scroll vertically beside the tall top image; on tablets they
        // scroll horizontally.
        thumbImagesRecyclerView.setLayoutManager(new LinearLayoutManager(this, !isTablet() ?
                LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false));
        thumbImagesRecyclerView.setAdapter(adapter);

        // The main image starts with the first image URL, with a placeholder and no fade, like the
        // thumbnail clicks.
        Picasso.get().load(selectedListing.getImageUrl(0))
                .placeholder(R.drawable.ic_logo_placeholder).noFade().into(mainImage);

        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ListingDetailsActivity.this, ImageGalleryActivity.class);
                // The gallery receives the listing through a new MapData key, the same handoff
                // this activity receives in onCreate.
                intent.putExtra("selected_listing", MapData.getInstance().put(selectedListing));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu's first two items are hidden by position. If the menu has fewer items,
        // the exception is only logged.
        getMenuInflater().inflate(R.menu.main_activity_pouliseto, menu);
        try {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_photo) {

            // Opens the camera screen marked as coming from "FirstStep", with request code 1231.
            Intent intent = new Intent(context, CameraCaptureActivity.class);
            intent.putExtra("From", "FirstStep");
            startActivityForResult(intent, 1231);
            return true;
        } else if (id == R.id.action_search) {
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the listing as sold. On success it shows a toast, empties the own-listings cache so
     * that the next screen reading it fetches again, broadcasts "ChangeMyListings" and closes the
     * screen.
     */
    private class SoldTheListing extends AsyncTask<Void, Void, RestResponse> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().post("https://www.listings.example/api/v4/user/listings/" + selectedListing.getId() + "/sold", RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {

            try {
                // A null reply throws NullPointerException when response.error is read; the catch
                // turns that into a connection-error toast, and the screen stays open.
                if (response.error != null) {
                    showMessageDialog(response.error.getErrorMessage());
                } else {

                    Toast.makeText(context, R.string.ad_removed, Toast.LENGTH_SHORT).show();

                    PoulisetoData.getInstance().setMyOwnListings(new ArrayList<Listing>());
                    Intent intent = new Intent("ChangeMyListings");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    finish();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Reverses a sold mark. On success it follows the same cache, broadcast and finish steps as
     * SoldTheListing, with a re-added toast instead.
     */
    private class UnsoldTheListing extends AsyncTask<Void, Void, RestResponse> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().post("https://www.listings.example/api/v4/user/listings/" + selectedListing.getId() + "/unsold", RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {

            try {
                if (response.error != null) {
                    showMessageDialog(response.error.getErrorMessage());
                } else {

                    Toast.makeText(context, R.string.ad_readded, Toast.LENGTH_SHORT).show();

                    PoulisetoData.getInstance().setMyOwnListings(new ArrayList<Listing>());
                    Intent intent = new Intent("ChangeMyListings");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    finish();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Sends an HTTP DELETE for the listing. On success it clears the own-listings cache,
     * broadcasts "ChangeMyListings" and finishes without a toast; an error reply shows the server
     * message and the screen stays open.
     */
    private class DeleteMyListing extends AsyncTask<Void, Void, RestResponse> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().delete("https://www.listings.example/api/v4/user/listings/" + selectedListing.getId(), RestResponse.class); //DELETE
        }

        @Override
        protected void onPostExecute(RestResponse response) {

            try {
                if (response.error != null) {
                    showMessageDialog(response.error.getErrorMessage());
                } else {

                    PoulisetoData.getInstance().setMyOwnListings(new ArrayList<Listing>());
                    Intent intent = new Intent("ChangeMyListings");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    finish();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Started only when the own-listings cache is empty. It stores the reply in the cache and then
     * decides ownership just as onCreate does with a non-empty cache.
     */
    private class FetchUsersListings extends AsyncTask<Void, Void, RestResponse> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().get("https://www.listings.example/api/v4/user/listings", RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {

            try {
                if (response.error != null) {
                    showMessageDialog(response.error.getErrorMessage());
                } else {


                    PoulisetoData.getInstance().setMyOwnListings(response.listings);

                    // A reply without an error but with a null listings list fails here with
                    // NullPointerException and ends in the connection-error toast.
                    for (Listing listing : response.listings) {
                        String listingID = selectedListing.getId();
                        if (listing.getId().equals(listingID)) {
                            isMyLysting = true;
                            break;
                        }
                    }
                    if (!isMyLysting) {
                        mineLayout.setVisibility(View.GONE);
                        notmineLayout.setVisibility(View.VISIBLE);
                    } else {
                        mineLayout.setVisibility(View.VISIBLE);
                        notmineLayout.setVisibility(View.GONE);
                    }

                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Started only when the favourites cache is empty. It stores the reply as the new cache and
     * sets the icon from it.
     */
    private class FetchUsersFavoritesListings extends AsyncTask<Void, Void, RestResponse> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().get("https://www.listings.example/api/v4/user/favorites", RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {

            try {
                if (response.error != null) {
                    showMessageDialog(response.error.getErrorMessage());
                } else {


                    PoulisetoData.getInstance().setFavoriteListing(response.favorite_listings);

                    // Example: a reply holding listings C and D while viewing D sets isfavorite,
                    // so the icon offers removal.
                    for (Listing listing : response.favorite_listings) {
                        String listingID = selectedListing.getId();
                        if (listing.getId().equals(listingID)) {
                            isfavorite = true;
                            break;
                        }
                    }
                    if (isfavorite) {
                        favorite.setImageResource(R.drawable.ic_remove_favorite3x);
                    } else {
                        favorite.setImageResource(R.drawable.icon_favorite_icon);
                    }

                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(response);
        }
    }

    //add to favorites
    private class FavoriteListing extends AsyncTask<Void, Void, RestResponse> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().post("https://www.listings.example/api/v4/listings/" + selectedListing.getId() + "/favorite", RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {

            try {
                if (response.error != null) {
                    showMessageDialog(response.error.getErrorMessage());
                    favorite.setEnabled(true);
                } else {
                    PoulisetoData.getInstance().setFavoriteListing(new ArrayList<Listing>());
                    Intent intent = new Intent("ChangeFavorites");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    isfavorite = !isfavorite;
                    if (isfavorite) {
                        favorite.setImageResource(R.drawable.ic_remove_favorite3x);
                    } else {
                        favorite.setImageResource(R.drawable.icon_favorite_icon);
                    }
                    favorite.setEnabled(true);
                }
            } catch (NullPointerException e) {
                favorite.setEnabled(true);
                Log.e(TAG, e.toString());
                Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(response);
        }
    }

    //remove from favorites
    private class DeleteFromFavorites extends AsyncTask<Void, Void, RestResponse> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().delete("https://www.listings.example/api/v4/user/favorites/" + selectedListing.getId(), RestResponse.class); //DELETE
        }

        @Override
        protected void onPostExecute(RestResponse response) {

            try {
                if (response.error != null) {
                    favorite.setEnabled(true);
                    showMessageDialog(response.error.getErrorMessage());
                } else {
                    PoulisetoData.getInstance().setFavoriteListing(new ArrayList<Listing>());
                    Intent intent = new Intent("ChangeFavorites");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    isfavorite = !isfavorite;
                    if (isfavorite) {
                        Picasso.get().load(R.drawable.ic_remove_favorite3x).into(favorite);
                    } else {
                        Picasso.get().load(R.drawable.icon_favorite_icon).into(favorite);
                    }
                    favorite.setEnabled(true);
                }
            } catch (NullPointerException e) {
                favorite.setEnabled(true);
                Log.e(TAG, e.toString());
                Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Reports the listing; the reply is read as RestResponse, as every other call is.
     */
    private class ReportAListing extends AsyncTask<Void, Void, RestResponse> {
        @Override
        protected void onPreExecute() {
            // The progress dialog opens before the request; onPostExecute closes it first, before
            // looking at the reply.
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().post("https://www.listings.example/api/v4/listings/" + selectedListing.getId() + "/report", RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            try {
                dismissProgressDialog();

                try {
                    // An answer with an error counts as failure. Any other answer shows the
                    // report-sent message.
                    if (response.error != null) {
                        Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.report_send, Toast.LENGTH_LONG).show();
                    }

                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                    Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Public, unlike the other tasks. It posts the session ID and listing id to the wish-list
     * endpoint and reports the outcome in a dialog.
     */
    public class WishListAddresses extends AsyncTask<Void, Void, RestResponse> {


        /**
         * Request body, built once in the constructor, so it carries the session ID as it was when
         * the task was created.
         */
        private WishListPost wishListPost;


        public WishListAddresses(String listingID) {
            wishListPost = new WishListPost(PoulisetoData.getInstance().getSessionID(), listingID);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            return RestServices.getInstance().post("https://www.listings.example/rest/v4/wishlist_addresses/", wishListPost, RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            // The dismiss runs outside the try, so the progress dialog closes whatever the reply
            // holds.
            dismissProgressDialog();

            try {
                // A null reply or null results object throws here; any exception is reported as a
                // missing internet connection.
                if (response.wishlist_addresses_results.containsError()) {
                    showMessageDialog(response.wishlist_addresses_results.getError());
                } else {
                    showMessageDialog(R.string.pouliseto_will_contact_you_as_soon_as_possible);
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                showMessageDialog(R.string.no_internet_connection);
            }

            super.onPostExecute(response);
        }
    }


}
