/*
 * Static helpers that hand contact and sharing actions to other apps through Android intents:
 * dialing, SMS and e-mail about a listing, opening social profiles or plain URLs, and sharing a
 * ShareObject through the Facebook share dialog, the Twitter app or a generic chooser. The social
 * helpers test for the app first and fall back to a web URL or a toast. Some helpers log start
 * failures; the rest let them reach the caller.
 */
package com.quavebex.pouliseto.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.ShareObject;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.objects.Listing;

import java.util.List;

@SuppressWarnings("unused")
public class CommunicationUtilities {

    private static final String TAG = "CommunicationUtilities";

    public static boolean canMakePhoneCalls(Context context) {
        // Probes with a dial intent on an empty tel: URI; the result is true when any activity can
        // handle it, and each match is logged first.
        Intent test = new Intent(Intent.ACTION_DIAL);
        test.setData(Uri.parse("tel:"));
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(test, 0);
        for (ResolveInfo info : list) {
            Log.i(TAG, info.toString());
        }
        return list.size() != 0;
    }

    public static void sendSMS(Context context, Listing listing) {
        try {
            // The phone number is appended unchanged; sms_body prefills the message with the
            // about_ad_email text formatted with the listing name.
            Uri uri = Uri.parse("smsto:" + listing.getPublisherPhoneNumber());
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", String.format(context.getString(R.string.about_ad_email), listing.getName()));
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including no app to handle the intent, is logged rather than thrown.
            com.quavebex.pouliseto.library.Log.e(TAG, e);
        }
    }

    public static void sendEmail(Context context, Listing listing) {
        // Sends to the publisher's address with the same formatted about_ad_email line as the
        // subject and an empty body.
        sendEmail(context, listing.getPublisherEmail(), String.format(context.getString(R.string.about_ad_email), listing.getName()), "");
    }

    public static void sendEmail(Context context, String toAddress, String subject, String text) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle e-mail messages.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{toAddress});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // The chooser, titled send_email, shows every time; a start failure is logged, not
            // thrown.
            context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.send_email)));
        } catch (Exception e) {
            com.quavebex.pouliseto.library.Log.e(TAG, e);
        }
    }

    public static void openFacebookPage(Context context, String url) {
        PackageManager packageManager = context.getPackageManager();
        Uri uri;
        try {
            packageManager.getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            //noinspection SpellCheckingInspection
            uri = Uri.parse("fb://facewebmodal/f?href=" + url); //Trys to make intent with FB's URI
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse(url); //catches and opens a url to the desired page
        }

        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
        // No exception from startActivity is caught here, so it reaches the caller.
        context.startActivity(facebookIntent);
    }

    public static void openTwitterPage(Context context, String screen_name) {
        PackageManager packageManager = context.getPackageManager();
        Uri uri;
        // Records whether the installed-app branch built the URI, which decides the flag below.
        boolean activated = false;
        try {
            packageManager.getPackageInfo("com.twitter.android", 0); // Checks if Twitter is even installed.
            String query = "twitter://user?screen_name=" + screen_name;
            //noinspection SpellCheckingInspection
            uri = Uri.parse(query); // Trys to make intent with Twitter's URI
            activated = true;
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse("https://twitter.com/" + screen_name); // catches and opens a url to the desired page
        }

        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK is added only for the app URI; the web fallback starts without
        // it.
        if (activated) {
            twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(twitterIntent);
    }

    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openInstragramPage(Context context, String userName) {
        Uri uri = Uri.parse("http://instagram.com/_u/" + userName);
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the package makes startActivity throw ActivityNotFoundException when the
        // Instagram app is absent; the catch then opens the public profile page with no package
        // set.
        instagramIntent.setPackage("com.instagram.android");
        try {
            context.startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://instagram.com/" + userName)));
        }
    }

    public static void openTelephone(Context context, String phoneNumber) {
        try {
            Uri uri = Uri.parse("tel:" + phoneNumber);
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed; failures are logged.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            com.quavebex.pouliseto.library.Log.e(TAG, e);
        }
    }

    private static ShareLinkContent getShareLinkContent(String name, String description, String url, String imageUrl) {
        // Both url and imageUrl go through Uri.parse, so they must be non-null strings.
        return new ShareLinkContent.Builder()
                .setContentTitle(name)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(url))
                .setImageUrl(Uri.parse(imageUrl)).build();
    }

    public static void shareFacebook(Activity activity, ShareObject data) {
        // canShow reports whether the share dialog can present link content; if not, a long toast
        // shows the no_facebook_app_found message.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent shareLinkContent = getShareLinkContent(data.name, data.description, data.url, data.imageUrl);
            ShareDialog.show(activity, shareLinkContent);
        } else {
            Toast.makeText(activity, R.string.no_facebook_app_found, Toast.LENGTH_LONG).show();
        }
    }

    public static void shareTwitter(Activity activity, ShareObject data) {
        PackageManager packageManager = activity.getPackageManager();
        boolean installed;
        try {
            // Used only as an install check: NameNotFoundException means the package is absent.
            packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        if (installed) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // Lists every activity that accepts a text/plain send, then targets the first whose
            // package name contains the Twitter package, so only that one app opens.
            List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, 0);
            //Finds the twitter attachment.
            for (int i = 0; i < activityList.size(); i++) {
                ResolveInfo info = activityList.get(i);
                String packageName = info.activityInfo.packageName;
                if (packageName.contains("com.twitter.android")) {
                    Intent twitterIntent = new Intent();
                    twitterIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    twitterIntent.setAction(Intent.ACTION_SEND);
                    twitterIntent.setType("text/plain");
                    // Text is name and url joined by " - ", e.g. "Sofa - u" for name Sofa and url
                    // u.
                    twitterIntent.putExtra(Intent.EXTRA_TEXT, data.name + " - " + data.url);
                    intent.setType("image/*");
                    // The image URI travels as EXTRA_STREAM, with a read grant so the receiving
                    // app can open it.
                    twitterIntent.putExtra(Intent.EXTRA_STREAM, data.imageUri);
                    twitterIntent.setPackage(packageName);
                    twitterIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(twitterIntent);
                    // Stops after the first match; if none matches, nothing starts and no message
                    // is shown.
                    break;
                }
            }
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.twitter_not_installed, Toast.LENGTH_LONG).show();
        }
    }

    public static String compactDescription(ShareObject data) {
        // Null fields print as "null" through string concatenation; e.g. name Sofa, description
        // Leather and url u give "Sofa - Leather - u".
        return data.name + " - " +
                data.description + " - " +
                data.url;
    }

    public static void shareOther(Activity activity, ShareObject data) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, compactDescription(data));
        intent.putExtra(Intent.EXTRA_STREAM, data.imageUri);
        // Declared as image/jpg with both text and an image stream, and shown in a chooser titled
        // share_ad; start failures are not caught.
        intent.setType("image/jpg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_ad)));
    }
}
