/*
 * Shows the user's list of Notification objects, lets them add one through NotificationDialog, and
 * runs a listing search for a chosen notification. On each resume, getNotificationsIfNecessary
 * reads the list cached in PoulisetoCacheData. If the cache is null, FetchUsersNotifications loads
 * the list from the server and stores it in the cache; otherwise the cached list is drawn
 * directly. setupAdapter rebuilds the list and switches the empty-state placeholder views.
 * searchForListings runs SearchForListings, which fetches listings for the notification's
 * category. It stores any results in PoulisetoData and opens ListingsSearchResultsActivity, which
 * reads them from there.
 */
package com.quavebex.pouliseto.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ListingsSearchResultsActivity;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.activities.dialogs.NotificationDialog;
import com.quavebex.pouliseto.adapters.NotificationsAdapter;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.objects.Notification;
import com.quavebex.pouliseto.objects.SearchClass;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.PoulisetoCacheData;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends PoulisetoFragment {

    /**
     * Request code used when the add button opens NotificationDialog; onActivityResult acts only
     * on results carrying this code.
     */
    public static final int NOTIFICATION = 228;
    private static final String TAG = "Notifications";

    /**
     * Reported to MainPoulisetoActivity from onAttach.
     */
    int ARG_SECTION_NUMBER = 3;

    private NotificationsAdapter adapter;
    /**
     * Set to the hosting activity when the view is first built; it is used for the orientation
     * check and passed to every adapter built later.
     */
    private Context context;
    private RecyclerView notificationRecyclerView;
    private View rootView;

    private ImageView dashedLine;
    private ImageView dashedCircle;
    private TextView textView1;

    /**
     * Returns a new instance of this fragment.
     */
    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    public NotificationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A failure while reporting the screen event is logged and does not stop the view from
        // being built.
        try {
            Utilities.sendToGoogleAnalytics("user notifications",
                    "user notifications", "user notifications", getActivity());
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

            notificationRecyclerView = (RecyclerView) rootView.findViewById(R.id.notificationRecyclerView);

            dashedLine = (ImageView) rootView.findViewById(R.id.dashedLine);
            dashedCircle = (ImageView) rootView.findViewById(R.id.dashedCircle);
            textView1 = (TextView) rootView.findViewById(R.id.textView1);

            // Side padding is a quarter of the width in pixels. For example, a 1200-pixel-wide
            // screen gets 300 on each side, leaving the middle 600 for the list. It is applied
            // only in landscape and only when the view is first built.
            int padding = getMetrics().widthPixels / 4;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                notificationRecyclerView.setPadding(padding, 0, padding, 0);
            }

            rootView.findViewById(R.id.addNotificationButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getContext(), NotificationDialog.class);
                    startActivityForResult(i, NOTIFICATION);
                }
            });
        }

        return rootView;
    }

    public void setupAdapter(List<Notification> notifications) {

        // An empty list shows the three placeholder views, and a non-empty one hides them. The
        // list must not be null, which is why both callers check before calling.
        if (notifications.size() == 0) {
            dashedLine.setVisibility(View.VISIBLE);
            dashedCircle.setVisibility(View.VISIBLE);
            textView1.setVisibility(View.VISIBLE);
        } else {
            dashedLine.setVisibility(View.GONE);
            dashedCircle.setVisibility(View.GONE);
            textView1.setVisibility(View.GONE);
        }

        // The adapter and layout manager are recreated on every call, so each refresh replaces the
        // whole list.
        adapter = new NotificationsAdapter(context, notifications, this);
        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        notificationRecyclerView.setHasFixedSize(true);
        notificationRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the list is redrawn from the cache, or fetched when the cache
        // is null, each time the fragment returns.
        getNotificationsIfNecessary();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        try {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            ((MainPoulisetoActivity) context).onSectionAttached(
                    ARG_SECTION_NUMBER);
        }
    }

    private class FetchUsersNotifications extends AsyncTask<Void, Void, RestResponse> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {

            return RestServices.getInstance().get("https://www.marketplace.example/api/v4/user/notifications",
                    RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            try {
                dismissProgressDialog();
                // With a null response, reading response.error throws a NullPointerException. The
                // catch below turns it into a connection-error toast, after the progress dialog
                // has already been dismissed.
                if (response.error != null) {
                    new AlertDialog.Builder(getActivity()).setTitle("")
                            .setMessage(response.error.getErrorMessage())
                            .setNegativeButton(android.R.string.yes, null).show();
                } else {
                    // The cache is written even when the list is null. A null cache makes the next
                    // getNotificationsIfNecessary fetch again, while an empty list counts as
                    // loaded.
                    PoulisetoCacheData.getInstance().setNotifications(response.notifications);
                    if (response.notifications != null) {
                        setupAdapter(response.notifications);
                    }
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(getActivity(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void getNotificationsIfNecessary() {
        List<Notification> notifications = PoulisetoCacheData.getInstance().getNotifications();
        // Only null triggers a network fetch; an empty cached list is shown as the empty state
        // without asking the server.
        if (notifications == null) {
            new FetchUsersNotifications().execute();
        } else {
            setupAdapter(notifications);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of the three known dialog results leads to getNotificationsIfNecessary; any other
        // result code is ignored.
        if (requestCode == NOTIFICATION) {
            // result codes returned by NotificationDialog: 55 added, 56 deleted, 57 replaced
            if (resultCode == NotificationDialog.NOTIFICATION_ADDED) {
                onNotificationAdded();
            } else if (resultCode == NotificationDialog.NOTIFICATION_DELETED) {
                onNotificationDeleted();
            } else if (resultCode == NotificationDialog.NOTIFICATION_REPLACED) {
                onNotificationReplaced();
            }
        }
    }

    /**
     * All three handlers only call getNotificationsIfNecessary. They redisplay whatever
     * PoulisetoCacheData holds and fetch from the server only when that is null.
     */
    public void onNotificationAdded() {
        getNotificationsIfNecessary();
    }

    public void onNotificationDeleted() {
        getNotificationsIfNecessary();
    }

    public void onNotificationReplaced() {
        getNotificationsIfNecessary();
    }

    /**
     * The task is given this fragment's context and casts it to PoulisetoActivity to show and
     * dismiss its progress dialog.
     */
    public void searchForListings(Notification notification) {
        new SearchForListings(notification, getContext()).execute();
    }

    private class SearchForListings extends AsyncTask<Void, Void, RestResponse> {
        private SearchClass searchParameters;
        private Context context;
        private Notification notification;

        public SearchForListings(Notification notification, Context context) {
            this.context = context;
            this.notification = notification;
        }

        @Override
        protected void onPreExecute() {
            ((PoulisetoActivity) context).showProgressDialog();
            // Clears the stored search results before the request, so results from an earlier
            // search are not left in PoulisetoData; a failure building SearchClass is only logged.
            try {
                searchParameters = new SearchClass(notification);
                PoulisetoData.getInstance().setSearchListings(new ArrayList<>());
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            // The base path is built from the notification's category ID, and
            // searchParameters.constructUrl turns it into the URL that is fetched.
            return RestServices.getInstance().get(searchParameters
                    .constructUrl("https://www.marketplace.example/api/v4/categories/" + notification.getCategoryId()+
                            "/listings"), RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            ((PoulisetoActivity) context).dismissProgressDialog();
            try {
                // An empty list shows a no-results toast. A null response or a null listings field
                // throws, and the catch below shows an unknown-error toast.
                if (response.listings.size() > 0) {

                    // Results reach ListingsSearchResultsActivity through the PoulisetoData
                    // singleton, not through the intent, so they must be stored before the
                    // activity starts.
                    PoulisetoData.getInstance().setSearchListings(response.listings);

                    Intent i = new Intent(context, ListingsSearchResultsActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    Toast.makeText(context, R.string.no_results_found, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
