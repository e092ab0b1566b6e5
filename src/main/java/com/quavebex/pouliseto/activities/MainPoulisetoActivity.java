/*
 * Runs the app's main screen: a toolbar, a navigation drawer whose entries depend on whether a
 * user is signed in, and a container whose fragment is replaced when a drawer entry is picked. On
 * creation it starts ads, location permission checks and the Facebook SDK, then tries to sign in
 * automatically from saved preferences, either through Facebook or with a stored email and
 * password. A successful sign-in stores the session in the shared PoulisetoData singleton,
 * rebuilds the drawer, enables the second options-menu item and then fetches a Firebase token to
 * register the device with the server. The local broadcasts "UserConnected" and "MenuSearch" let
 * other code trigger a drawer rebuild or re-enable the first menu item; both receivers are
 * registered in onCreate and removed in onDestroy.
 */
package com.quavebex.pouliseto.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.GenericDialog;
import com.quavebex.pouliseto.activities.dialogs.TermsDialog;
import com.quavebex.pouliseto.adapters.NavigationDrawerAdapter;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.fragments.CategoriesFragment;
import com.quavebex.pouliseto.fragments.FavoritesFragment;
import com.quavebex.pouliseto.fragments.LoginFragment;
import com.quavebex.pouliseto.fragments.MyAccountFragment;
import com.quavebex.pouliseto.fragments.MyAdsFragment;
import com.quavebex.pouliseto.fragments.MyPurchasesFragment;
import com.quavebex.pouliseto.fragments.NotificationsFragment;
import com.quavebex.pouliseto.fragments.account.AddressFragment;
import com.quavebex.pouliseto.interfaces.PoulisetoPaymentInterface;
import com.quavebex.pouliseto.library.FacebookAccountAccess;
import com.quavebex.pouliseto.library.FacebookInformation;
import com.quavebex.pouliseto.library.FusedLocationAccess;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;
import com.quavebex.pouliseto.objects.FacebookUser;
import com.quavebex.pouliseto.push.PoulisetoInstanceIdService;
import com.quavebex.pouliseto.rest.Post_LoginCredentials;
import com.quavebex.pouliseto.rest.Post_LoginFacebookCredentials;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.rest.SendLoginData;
import com.quavebex.pouliseto.utilities.CommunicationUtilities;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;

public class MainPoulisetoActivity extends PoulisetoActivity implements PoulisetoPaymentInterface,
		AddressFragment.OnFragmentInteractionListener {

	/**
	 * Title resource of the current section; null shows the logo instead.
	 */
	private Integer mTitleResId;

	/**
	 * Drawer that hosts the navigation panel; assigned in setupNavigation and closed before each
	 * section change.
	 */
	private DrawerLayout mDrawer;

	/**
	 * Panel inside the drawer holding the logo, the three social buttons and the section list.
	 */
	private RelativeLayout mRelativeLayoutNavigation;

	/**
	 * Ties the toolbar's navigation button to the drawer; a new one is created on every
	 * setupNavigation call.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private RecyclerView mMenuRecyclerView;

	/**
	 * Non-null means setupNavigation has already run once, so the next run swaps adapters instead
	 * of setting one.
	 */
	private NavigationDrawerAdapter navigationDrawerAdapter;

	/**
	 * Fragments for the drawer sections. Categories, favorites, purchases and login instances are
	 * kept and reused once built; account, notifications and ads fragments are built afresh on
	 * each selection.
	 */
	private CategoriesFragment fragCats;

	private FavoritesFragment favoritesFragment;

	private MyAdsFragment myAdsFragment;

	/**
	 * Holds the most recently built account fragment; refreshAdapter and refreshProfileFragment
	 * reach its child fragments through it.
	 */
	private MyAccountFragment myAccountFragment;

	private LoginFragment loginFragment;

	private NotificationsFragment notificationsFragment;

	private MyPurchasesFragment myPurchasesFragment;

	private static final String TAG = "MainPoulisetoActivity";

	public static String FACEBOOK_URL = "http://www.facebook.com/examplemarket";

	/**
	 * Twitter and Instagram fields hold only a handle, which is passed as is to the
	 * CommunicationUtilities helpers.
	 */
	public static String TWITTER_URL = "examplemarket";

	public static String INSTAGRAM_URL = "examplemarket";

	public static String SITE_URL = "http://examplemarket.example";

	/**
	 * Credentials built by doAutoLogin from saved preferences; DoLoginFromPreferences posts them
	 * from its background thread, so they must be set before that task runs.
	 */
	private Post_LoginCredentials newlogin;

	/**
	 * Push token set by launchApp just before each DoLogin is started; DoLogin reads it in
	 * onPreExecute.
	 */
	private String token;

	private Toolbar toolbar;

	private int pause = 0;

	// options menu of the app bar
	private Menu menu;

	/**
	 * Builds the drawer panel: logo and social buttons, the section list and its click handling.
	 * It runs from onCreate and again after each sign-in, because the second entry's label depends
	 * on hasUserConnected, so every view listener and the adapter are bound anew on each call.
	 */
	public void setupNavigation(Toolbar toolbar) {

		// Set behavior of NavigationView
		mRelativeLayoutNavigation = findViewById(R.id.relativeLayoutNavigation);
		// A click listener makes the panel clickable, so taps on its empty areas are consumed
		// instead of reaching the content behind the open drawer.
		mRelativeLayoutNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Set up the drawer.
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Passing the toolbar lets its navigation button open and close the drawer; the two
		// strings are the open and close accessibility descriptions.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {

			/** Called when a drawer has finished opening. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Invalidating makes onPrepareOptionsMenu run again, so the enabled state and icon
				// alpha of the menu items are recomputed.
				invalidateOptionsMenu();
			}

			/** Called when a drawer has finished closing. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
				super.onDrawerClosed(view);
			}

		};

		mDrawer.addDrawerListener(mDrawerToggle);

		mMenuRecyclerView = (RecyclerView) mRelativeLayoutNavigation.findViewById(R.id.recyclerViewMenu);

		ImageButton logoImageButton = (ImageButton) mRelativeLayoutNavigation.findViewById(R.id.logo);
		logoImageButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE_URL));
				startActivity(browserIntent);
			}
		});

		ImageButton imageButtonFacebook = mRelativeLayoutNavigation.findViewById(R.id.imageButton);
		ImageButton imageButtonTwitter = mRelativeLayoutNavigation.findViewById(R.id.imageButton2);
		ImageButton imageButtonInstagram = mRelativeLayoutNavigation.findViewById(R.id.imageButton3);

		imageButtonFacebook.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				CommunicationUtilities.openFacebookPage(MainPoulisetoActivity.this, FACEBOOK_URL);
			}
		});

		imageButtonTwitter.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				CommunicationUtilities.openTwitterPage(MainPoulisetoActivity.this, TWITTER_URL);
			}
		});

		imageButtonInstagram.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				CommunicationUtilities.openInstragramPage(MainPoulisetoActivity.this, INSTAGRAM_URL);
			}
		});

		// Set up the menu list
		ArrayList<Integer> list = new ArrayList<>();
		// Six entries whose positions match the cases of onNavigationDrawerItemSelected. Position
		// 1 is title_section2 when signed out and title_section3 when signed in; for example a
		// signed-out user tapping the second entry sends position 1, which opens the login
		// fragment.
		list.add(R.string.title_section1);
		if (!PoulisetoData.getInstance().hasUserConnected) {
			list.add(R.string.title_section2);
		} else {
			list.add(R.string.title_section3);
		}
		list.add(R.string.title_section4);
		list.add(R.string.title_section5);
		list.add(R.string.title_section6);
		list.add(R.string.title_section7);

		mMenuRecyclerView.setHasFixedSize(true);

		// use a linear layout manager
		mMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		// Decided before the new adapter is assigned, since afterwards the field is never null.
		boolean isNavTaken = false;

		if (navigationDrawerAdapter != null) {
			isNavTaken = true;
		}

		navigationDrawerAdapter = new NavigationDrawerAdapter(this, list);

		// Set up on click listener with adapter
		navigationDrawerAdapter.setOnItemClickListener(new NavigationDrawerAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position, View view, Integer id) {
				// The drawer is closed first so the newly chosen section is visible once it is
				// shown.
				mDrawer.closeDrawers();
				onNavigationDrawerItemSelected(position);
			}
		});

		if (isNavTaken) // swap adapter in nav recycler view
		{
			// On a rerun, passing true removes and recycles the old adapter's views, so rows built
			// before sign-in are not reused with stale labels.
			mMenuRecyclerView.swapAdapter(navigationDrawerAdapter, true);
		} else   // set up recycler view with adapter
		{
			mMenuRecyclerView.setAdapter(navigationDrawerAdapter);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, including those inside
		// setupNavigation.
		setContentView(R.layout.activity_main_activity_pouliseto);

		// Init Ad Mobs Service
		MobileAds.initialize(this, getString(R.string.ads_id));

		// Also check if we should ask for permissions!
		FusedLocationAccess.getInstance(this).checkPermission();

		toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
		//set Title of this activity to nothing
		setDisableTitle();
		// Must come before getSupportActionBar is used further down, which otherwise has no
		// toolbar to return.
		setSupportActionBar(toolbar); // Setting toolbar as the Action Bar

		// Move all preferences from shared preferences to preferences class
		Utilities.moveOldPreferencesToNew(this);

		// Screen metrics are kept in the singleton for use outside this activity.
		PoulisetoData.getInstance().setDisplayMetrics(getMetrics()); // Get metrics for each device

		//start facebook sdk
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(getApplication());

		// Only starts the sign-in; its network task completes later on the main thread, after the
		// menu and drawer set up below exist.
		doAutoLogin();

		// A launch from a notification carries go_to_notifications; the listing and category ids
		// are stored in the singleton, and any containedUrls value is opened in a viewer.
		if (getIntent().getExtras() != null) {

			boolean go_to_notifications = getIntent().getExtras().getBoolean("go_to_notifications", false);
			if (go_to_notifications == true) {
				PoulisetoData.getInstance().openNotificationListing =
						getIntent().getExtras().getString("listID");
				PoulisetoData.getInstance().openNotificationCategory =
						getIntent().getExtras().getString("subID");

				String url = "";
				if (getIntent().getExtras().getString("containedUrls") != null) {
					url = getIntent().getExtras().getString("containedUrls");
					try {
						Uri uri = Uri.parse(url);
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							uri = uri.parse("http://" + url);
						}

						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// resolveActivity returns null when no installed app can view the URI, and
						// then nothing is started.
						if (intent.resolveActivity(getPackageManager()) != null) {
							try {
								startActivity(intent);
							} catch (Exception e) {
								Log.e("Exception", e.toString());
							}
						}
					} catch (Exception e) {
						Log.e("Exception 2", e.toString());
					}
				}

			}

		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// The home button shows the settings icon rather than the default up arrow.
			actionBar.setHomeAsUpIndicator(R.drawable.ic_action_settings);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setupNavigation(toolbar);
		// Each receiver registered here is paired with an unregister call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("UserConnected"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMenuSearchReceiver,
				new IntentFilter("MenuSearch"));
	}

	@Override protected void onStart() {
		super.onStart();
		// The categories open first; a section shown before the app went away stays.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			onNavigationDrawerItemSelected(0);
		}

		// NEW_TERMS defaults to true, so the terms screen opens on every start until the flag is
		// stored as false.
		if (SharedPreferencesStorage.getInstance(this).get("NEW_TERMS", true)) {
			Intent intent = new Intent(this,
					TermsDialog.class);
			startActivity(intent);
		}
	}

	/**
	 * Registers this device's push token against the current session. onPreExecute runs on the
	 * main thread when execute is called, so token and session id are read at that moment.
	 */
	@SuppressLint("StaticFieldLeak")
	private class DoLogin extends AsyncTask<Void, Void, RestResponse> {

		private SendLoginData device;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			device = new SendLoginData(MainPoulisetoActivity.this, token, PoulisetoData.getInstance().getSessionID());
		}

		@Override
		protected RestResponse doInBackground(Void... param) {
			return RestServices.getInstance().post(
					"https://www.examplemarket.example/api/v4/user/device",
					device,
					RestResponse.class);
		}

		@Override
		protected void onPostExecute(RestResponse restResponse) {
			// A null response is reported as no internet connection and nothing else happens.
			if (restResponse == null) {
				Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
				return;
			}
			// The server's error field is logged whatever its value.
			com.quavebex.pouliseto.library.Log.e(TAG, "DEVICE SENTED:"
					+ restResponse.error);
			super.onPostExecute(restResponse);
		}
	}

	/**
	 * Both paths start DoLogin, so each call tries one device registration. If Firebase fails, the
	 * token stored under PoulisetoInstanceIdService.TOKEN_KEY is used, or an empty string when
	 * none was saved.
	 */
	private void launchApp() {

		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(instanceIdResult -> {
					token = instanceIdResult.getToken();
					com.quavebex.pouliseto.library.Log.i(TAG, "Firebase Token received");
					new DoLogin().execute();
				})
				.addOnFailureListener(e ->  {
					com.quavebex.pouliseto.library.Log.i(TAG, "Firebase Token Null. Retrieving from : SharedPreferencesStorage");
					token = SharedPreferencesStorage.getInstance(getApplicationContext()).get(PoulisetoInstanceIdService.TOKEN_KEY, "");
					new DoLogin().execute();
				});

	}

	/**
	 * Handles "MenuSearch": sets justopen to 1 so later menu preparation stops disabling the first
	 * item, then enables that item and restores its icon.
	 */
	private BroadcastReceiver mMenuSearchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PoulisetoData.getInstance().justopen = 1;

			MenuItem menuItem = menu.getItem(0);
			menuItem.setEnabled(true);
			// Full opacity is 255 and a disabled look is 64, about a quarter; the item was just
			// enabled, so 255 is applied.
			menuItem.getIcon().setAlpha(menuItem.isEnabled() ? 255 : 64);

		}
	};

	/**
	 * Handles "UserConnected": the drawer is rebuilt for the new sign-in state, categories are
	 * shown, and the device is registered unless the message extra is "notSendDevice".
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			String messageError = intent.getStringExtra("message");

			// setup again menu
			setupNavigation(toolbar);

			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragCats == null) {
				fragCats = new CategoriesFragment();
			}

			// commitAllowingStateLoss lets the replace happen even when the broadcast arrives
			// after the activity's state was saved, where commit would throw.
			fragmentManager.beginTransaction()
					.replace(R.id.container, fragCats)
					.commitAllowingStateLoss();

			if (!(messageError.equals("notSendDevice"))) {
				launchApp();
			}

		}
	};

	@Override
	protected void onDestroy() {
		// Unregister since the activity is about to be closed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		// Mirrors the two registrations in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMenuSearchReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		pause = 1;
		// Location updates stop while the activity is paused; onResume turns them back on.
		FusedLocationAccess.getInstance(this).disableLocationListener();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pause == 1) {
			pause = 0;
		}
		// onPause turns the updates off, so they come back on here.
		FusedLocationAccess.getInstance(this).enableLocationListener();
	}

	/**
	 * Positions: 0 categories, 1 login or account, 2 notifications, 3 my ads, 4 purchases, 5
	 * favorites. Positions 2 to 5 need a signed-in user; when signed out, the method returns after
	 * building or reusing the fragment and leaves the container unchanged.
	 */
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		final FragmentManager fragmentManager = getSupportFragmentManager();
		switch (position) {
			case 0:
				if (fragCats == null) {
					fragCats = new CategoriesFragment();
				}

				fragmentManager.beginTransaction()
						.replace(R.id.container, fragCats)
						.commit();

				break;
			case 1: {
				// Every section except categories calls removeSearchMenu before switching.
				removeSearchMenu();
				if (!PoulisetoData.getInstance().hasUserConnected) {
					if (loginFragment == null) {
						loginFragment = LoginFragment.newInstance();
					}

					fragmentManager.beginTransaction()
							.replace(R.id.container, loginFragment)
							.commit();
				} else {
					myAccountFragment = MyAccountFragment.newInstance();
					if (!PoulisetoData.getInstance().hasUserConnected) {
						return;
					}

					// The "MY_ACCOUNT" tag lets the account fragment be looked up by tag in the
					// fragment manager.
					fragmentManager.beginTransaction()
							.replace(R.id.container, myAccountFragment, "MY_ACCOUNT")
							.commit();
				}

				break;
			}
			case 2:
				removeSearchMenu();
				notificationsFragment = NotificationsFragment.newInstance();

				if (!PoulisetoData.getInstance().hasUserConnected) {
					return;
				}

				fragmentManager.beginTransaction()
						.replace(R.id.container, notificationsFragment)
						.commit();

				break;
			case 3:
				removeSearchMenu();
				myAdsFragment = MyAdsFragment.newInstance();

				if (!PoulisetoData.getInstance().hasUserConnected) {
					return;
				}

				fragmentManager.beginTransaction()
						.replace(R.id.container, myAdsFragment)
						.commit();

				break;
			case 4:
				removeSearchMenu();
				if (myPurchasesFragment == null) {
					myPurchasesFragment = MyPurchasesFragment.newInstance();
				}

				if (!PoulisetoData.getInstance().hasUserConnected) {
					return;
				}

				fragmentManager.beginTransaction()
						.replace(R.id.container, myPurchasesFragment)
						.commit();

				break;
			case 5:
				removeSearchMenu();
				if (favoritesFragment == null) {
					favoritesFragment = FavoritesFragment.newInstance();
				}

				if (!PoulisetoData.getInstance().hasUserConnected) {
					return;
				}

				fragmentManager.beginTransaction()
						.replace(R.id.container, favoritesFragment)
						.commit();
				break;
			default:
				break;

		}
	}

	/**
	 * Maps a section number to a title resource and switches between the logo and the text title;
	 * 0 clears the title so the logo shows. For numbers 1 to 6 the choice shifts with sign-in:
	 * number 3 gives title_section4 when signed in and title_section3 when signed out. Any
	 * exception is logged rather than thrown.
	 */
	public void onSectionAttached(int number) {
		try {
			ImageView titleImageView = (ImageView)
					findViewById(R.id.activity_title_image);
			TextView titleTextView = (TextView)
					findViewById(R.id.activity_title);

			switch (number) {
				case 0:
					mTitleResId = null;
					break;
				case 1:
					if (!PoulisetoData.getInstance().hasUserConnected) {
						mTitleResId = R.string.title_section2;
					} else {
						mTitleResId = R.string.title_section3;
					}
					break;
				case 2:
					if (!PoulisetoData.getInstance().hasUserConnected) {
						mTitleResId = R.string.title_section2;
					} else {
						mTitleResId = R.string.title_section3;
					}
					break;
				case 3:
					if (!PoulisetoData.getInstance().hasUserConnected) {
						mTitleResId = R.string.title_section3;
					} else {
						mTitleResId = R.string.title_section4;
					}
					break;
				case 4:
					if (!PoulisetoData.getInstance().hasUserConnected) {
						mTitleResId = R.string.title_section4;
					} else {
						mTitleResId = R.string.title_section5;
					}
					break;
				case 5:
					if (!PoulisetoData.getInstance().hasUserConnected) {
						mTitleResId = R.string.title_section5;
					} else {
						mTitleResId = R.string.title_section6;
					}
					break;
				case 6:
					if (!PoulisetoData.getInstance().hasUserConnected) {
						mTitleResId = R.string.title_section6;
					} else {
						mTitleResId = R.string.title_section7;
					}
					break;
				default:
					break;
			}

			// The header views are only changed when both exist in the current layout.
			if (titleImageView != null && titleTextView != null) {
				setTitle(mTitleResId);
				if (mTitleResId == null) {
					titleImageView.setVisibility(View.VISIBLE);
					titleTextView.setVisibility(View.GONE);
				} else {
					titleImageView.setVisibility(View.GONE);
					titleTextView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			com.quavebex.pouliseto.library.Log.e(TAG, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_pouliseto, menu);
		// Kept so the receivers and login tasks can change items later.
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Item 0 is disabled and dimmed while justopen is 0, until a "MenuSearch" broadcast sets it to
	 * 1. Item 1 is only dimmed when signed out, not disabled, so it still gets taps; when signed
	 * in it is enabled at full opacity.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			MenuItem menuItem = menu.getItem(1);
			//if its the first time opening the app
			if (PoulisetoData.getInstance().justopen == 0) {
				MenuItem firstItem = menu.getItem(0);
				firstItem.setEnabled(false);
				firstItem.getIcon().setAlpha(firstItem.isEnabled() ? 255 : 64);
			}
			if (!PoulisetoData.getInstance().hasUserConnected) {
				menuItem.getIcon().setAlpha(64);
			} else {
				menuItem.setEnabled(true);
				menuItem.getIcon().setAlpha(255);

			}
		} catch (Exception e) {
			com.quavebex.pouliseto.library.Log.e(TAG, e);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_photo) {
			// Taking a photo needs a signed-in user; otherwise the notlogin message is shown.
			if (!PoulisetoData.getInstance().hasUserConnected) {
				showMessageDialog(R.string.notlogin);
			} else {
				try {
					// The camera screen opens only when the root category's subcategories are
					// loaded, with "From" set to "FirstStep".
					if (PoulisetoData.getInstance().getRootCategory().getSubcategories() != null) {
						Intent intent = new Intent(MainPoulisetoActivity.this,
								CameraCaptureActivity.class);
						intent.putExtra("From", "FirstStep");
						startActivity(intent);
					}
				} catch (Exception e) {

				}

			}
			return true;
		} else if (id == R.id.action_search) {
			// Opens the search panel over the root category and then moves focus to its main
			// layout.
			openSearchMenu(PoulisetoData.getInstance().getRootCategory());
			View mainlayout = findViewById(R.id.searchLayout);
			mainlayout = mainlayout.findViewById(R.id.mainlayout);
			mainlayout.requestFocus();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The facebook_login preference picks the path. With Facebook, after a 2000 ms delay on the
	 * main thread the profile is fetched and stored in the singleton before the login task starts,
	 * since that task reads it in onPreExecute; a failure is only logged. Otherwise both the saved
	 * username and password must be non-empty, and missing keys default to "", so nothing is
	 * attempted.
	 */
	public void doAutoLogin() {
		//if he has facebook login = true
		if (SharedPreferencesStorage.getInstance(this).get("facebook_login", false)) {

			//auto login with facebook
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					FacebookAccountAccess.getInstance(MainPoulisetoActivity.this).
							getFacebookInformation(MainPoulisetoActivity.this, new FacebookAccountAccess.FacebookInformationResult() {
								@Override public void onSuccess(FacebookInformation facebookInformation, AccessToken accessToken) {
									PoulisetoData.getInstance().facebookUser = new FacebookUser(accessToken, facebookInformation);

									// call login service
									new DoLoginWithFacebookFromPreferences().execute();
								}

								@Override public void onFailure(String errorCode, String errorMessage) {
									com.quavebex.pouliseto.library.Log.e(TAG, "Facebook Account Access - error code: " + errorCode +
											", error message: " + errorMessage);
								}
							});
				}
			}, 2000L);

		} else {
			//get email and password preferences that used at first login
			String myemail = SharedPreferencesStorage.getInstance(this).get("username", "");
			String mypass = SharedPreferencesStorage.getInstance(this).get("password", "");

			//if they not empty
			if (!myemail.equals("") && !mypass.equals("")) {
				// populate from preferences and then do login
				newlogin = new Post_LoginCredentials();
				newlogin.login_credentials.setEmail(myemail);
				newlogin.login_credentials.setPassword(mypass);

				new DoLoginFromPreferences()
						.execute();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always asks for confirmation; only the yes button has an action, which finishes the
		// activity.
		showMessageDialog(R.string.about_close, R.string.yes, new GenericDialog.OnClickListener() {
			@Override public void onClick() {
				finish();
			}
		}, R.string.no, null);
	}

	@Override public void refreshAdapter() {
		// Relies on the account fragment having been built by selecting position 1.
		myAccountFragment.getPaymentMethodFragment().refreshAdapter();
	}

	@Override public void refreshProfileFragment() {
		try {
			myAccountFragment.getAccountInformationFragment().updateProfile();
		} catch (Exception e) {
			com.quavebex.pouliseto.library.Log.e(TAG, e);
		}
	}

	/**
	 * Signs in through Facebook using the user stored by doAutoLogin, with a progress dialog shown
	 * before the request and dismissed after it.
	 */
	@SuppressLint("StaticFieldLeak")
	private class DoLoginWithFacebookFromPreferences extends AsyncTask<Void, Void, RestResponse> {

		private Post_LoginFacebookCredentials facebookLogin;

		@Override
		protected void onPreExecute() {
			MainPoulisetoActivity.this.showProgressDialog();
			facebookLogin = new Post_LoginFacebookCredentials(PoulisetoData.getInstance().facebookUser);
			super.onPreExecute();
		}

		@Override
		protected RestResponse doInBackground(Void... param) {
			return RestServices.getInstance().post(
					"https://www.examplemarket.example/api/v4/user/session-with-facebook",
					facebookLogin,
					RestResponse.class);
		}

		@Override
		protected void onPostExecute(RestResponse restResponse) {
			MainPoulisetoActivity.this.dismissProgressDialog();
			try {
				// Sign-in completes only when error is null, session_id is non-empty and the phone
				// is confirmed. An unconfirmed phone stores that flag but leaves the user signed
				// out; any exception here is logged.
				if (restResponse.error == null) {
					if (restResponse.session_id.equals("") == false) {
						PoulisetoData.getInstance().setConfirmedPhone(restResponse.confirmed_phone);
						// if confirmed phone is on move on
						if (PoulisetoData.getInstance().getConfirmedPhone()) {
							//set sessionID
							PoulisetoData.getInstance().setSessionID(restResponse.session_id);
							//user is authenticated
							PoulisetoData.getInstance().hasUserConnected = true;
							// Runs after hasUserConnected is set, so the rebuilt drawer shows the
							// account entry instead of login.
							setupNavigation(toolbar);

							MenuItem menuItem = menu.getItem(1);
							menuItem.setEnabled(true);
							// The item was just enabled, so this sets the icon to full opacity.
							menuItem.getIcon().setAlpha(menuItem.isEnabled() ? 255 : 64);

							//send device
							launchApp();
						}
					}

				}
			} catch (Exception e) {
				com.quavebex.pouliseto.library.Log.e(TAG, e);
			}
		}
	}

	/**
	 * Same outcome as the Facebook login but posts the saved email and password in newlogin,
	 * without a progress dialog.
	 */
	@SuppressLint("StaticFieldLeak")
	private class DoLoginFromPreferences extends AsyncTask<Void, Void, RestResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected RestResponse doInBackground(Void... param) {
			return RestServices.getInstance().post(
					"https://www.examplemarket.example/api/v4/user/session",
					newlogin,
					RestResponse.class);
		}

		@Override
		protected void onPostExecute(RestResponse restResponse) {
			try {
				// Same checks as the Facebook path: a null error, a non-empty session id and a
				// confirmed phone are all needed to sign in.
				if (restResponse.error == null) {
					if (restResponse.session_id.equals("") == false) {
						PoulisetoData.getInstance().setConfirmedPhone(restResponse.confirmed_phone);
						// if confirmed phone is on move on
						if (PoulisetoData.getInstance().getConfirmedPhone()) {
							//set sessionID
							PoulisetoData.getInstance().setSessionID(restResponse.session_id);
							//user is authenticated
							PoulisetoData.getInstance().hasUserConnected = true;
							// Rebuilt only after the signed-in flag is set, so the second drawer
							// entry switches to the account title.
							setupNavigation(toolbar);

							MenuItem menuItem = menu.getItem(1);
							menuItem.setEnabled(true);
							menuItem.getIcon().setAlpha(menuItem.isEnabled() ? 255 : 64);

							//send device
							launchApp();
						}
					}

				}
			} catch (Exception e) {
				com.quavebex.pouliseto.library.Log.e(TAG, e);
			}
		}
	}

}
