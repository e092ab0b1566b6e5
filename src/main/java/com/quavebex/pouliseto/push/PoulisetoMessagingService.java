/*
 * Receives Firebase push messages and shows each one as a system notification that opens the main
 * activity. The message text is read from a JSON string under the "aps" data key. The subcategory
 * and listing ids, plus the last web link found in the text, go into the launch intent as extras.
 * New push tokens are saved to shared preferences under the key from PoulisetoInstanceIdService.
 */
package com.quavebex.pouliseto.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PoulisetoMessagingService extends FirebaseMessagingService {

    private static final int NOTIFICATION_ID = 1111;
    private static final String TAG = "PoulisetoMessagingService";

    private static final Pattern urlPattern = Pattern.compile(
            "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                    + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                    + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

        Map<String, String> data = remoteMessage.getData();
        // A message without an "aps" entry gives null here, which Gson turns into a null
        // notification.
        String aps =  data.get("aps");

        Gson gson = new Gson();
        // Gson fills only message; other keys in the aps JSON are ignored. Without aps it gives
        // null, and nothing is shown.
        PushNotification notification = gson.fromJson(aps, PushNotification.class);

        // The two ids are optional; missing keys pass null and become null extras.
        if (notification != null)
            sendNotification(notification.message, data.get("subcategory_id"), data.get("listing_id"));
    }

    @Override
    public void onNewToken(String token) {
        // Overwrites any earlier token, so the stored value is always the most recent one Firebase
        // issued.
        SharedPreferencesStorage.getInstance(this).set(PoulisetoInstanceIdService.TOKEN_KEY, token);
    }

    public class PushNotification {
        public String message;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification FCM message body received.
     */
    private void sendNotification(String notification, String subID, String listID) {

        // Logs all three inputs, including nulls, before anything can fail.
        Log.i(TAG, notification + " - " + subID + " - "+ listID);

        String nameOfApp = getResources().getString(R.string.app_name);
        try {
            // Android reads this as: wait 100 ms, vibrate 200 ms, pause 100 ms, vibrate 500 ms.
            long[] pattern = {100, 200, 100, 500};

            // The app name is used both as the expanded title and as the collapsed title, and the
            // big-text style lets long messages show in full when expanded.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notification)
                            .setBigContentTitle(nameOfApp))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setVibrate(pattern) // Vibration
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setTicker(notification).setContentTitle(nameOfApp).setContentText(notification);

            // Removes the notification once the user taps it.
            mBuilder.setAutoCancel(true);
            String containedUrls = null;

            Log.i(TAG, "NOT null data");

            // When several links appear, each match overwrites the last, so only the final link is
            // kept; with none, containedUrls stays null.
            Matcher matcher = urlPattern.matcher(notification);
            while (matcher.find()) {
                int matchStart = matcher.start(1);
                int matchEnd = matcher.end();
                // now you have the offsets of a URL match
                containedUrls = notification.substring(matchStart, matchEnd);
            }

            Intent notificationIntent = new Intent(this, MainPoulisetoActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The activity reads this flag and the three values below to decide what to open.
            notificationIntent.putExtra("go_to_notifications", true);
            notificationIntent.putExtra("subID", subID);
            notificationIntent.putExtra("listID", listID);
            notificationIntent.putExtra("containedUrls", containedUrls);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Each notification has its own id, used as its pending intent's request code too, so a
            // later push neither replaces it nor updates the extras it opens with.
            int id = (int) System.currentTimeMillis();
            PendingIntent contentIntent =
                    PendingIntent.getActivity(this, id, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);

            ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, mBuilder.build());
        } catch (Exception e) {
            // Any failure while building or posting the notification is only logged, so a bad
            // message never propagates out of the receive callback.
            Log.e(TAG, e);
        }
    }
}
