/*
 * Static helpers used across the app; none keeps state between calls, apart from the preferences,
 * clipboard, cache file and analytics they write to. The bitmap helpers crop to a square and may
 * shrink the result. The timestamp helpers parse one pattern that has a literal T and a numeric
 * zone offset, and the distance and recency checks turn locations and timestamps into kilometres
 * or a yes/no answer. The remaining helpers build ad requests, with every overload passing into
 * the list version, check phone numbers, read package version data, move two old preference keys,
 * and map card types to an accepted flag, an icon and a masked display string.
 */
package com.quavebex.pouliseto.utilities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoCodes;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.newapi.PaymentsResponse;
import com.quavebex.pouliseto.utilities.payment.PaymentMethodCheckout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Utilities {
    private static final String BULLET = "\u2022";
    private static final String TAG = "Utilities";



    /**
     * Converts density-independent pixels to pixels using the display's current density; for
     * example, 10 dp at density 2.0 gives 20.0 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /**
     * Does the same conversion as the float version but cuts off the fraction instead of rounding:
     * 3 dp at density 1.5 is 4.5 px and returns 4.
     */
    public static int convertDpToPixel(int dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return (int) px;
    }

    /**
     * Cuts the largest centred square out of the bitmap; a square input is returned as the same
     * object, uncropped.
     */
    public static Bitmap centerCrop(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if(width > height){
            // landscape
            int x= width/2 - height/2;
            // For a 400x300 landscape image, x = 200 - 150 = 50, so columns 50 to 349 are kept as
            // a 300x300 square.
            bitmap = Bitmap.createBitmap(bitmap, x, 0, height, height);
        }
        else if(height > width){
            // portrait
            int y= height/2 - width/2;
            // For portrait the offset moves to the y axis: a 300x400 image gives y = 50 and keeps
            // rows 50 to 349.
            bitmap = Bitmap.createBitmap(bitmap, 0, y, width, width);
        }
        return bitmap;
    }

    /**
     * Unlike centerCrop, this keeps the top-left square rather than the centred one, then shrinks
     * it to size x size only when it is larger; smaller results are never enlarged.
     */
    public static Bitmap squareCrop(Bitmap source, int size){
        int width = source.getWidth();
        int height = source.getHeight();

        if(width > height){
            // landscape
            source = Bitmap.createBitmap(source, 0, 0, height, height);
        }
        else if(height > width){
            // portrait
            source = Bitmap.createBitmap(source, 0, 0, width, width);
        }

        // The false argument turns off filtering, so the downscaled image may look more jagged
        // than a filtered resize.
        if(source.getWidth() > size)
            source = Bitmap.createScaledBitmap(source, size, size, false);

        return source;
    }

    /**
     * Combines the centred crop of centerCrop(Bitmap) with the downscale rule of squareCrop: a
     * 400x300 image with size 150 becomes a 300x300 centre square and then 150x150.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int size){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if(width > height){
            // landscape
            int x= width/2 - height/2;
            bitmap = Bitmap.createBitmap(bitmap, x, 0, height, height);
        }
        else if(height > width){
            // portrait
            int y= height/2 - width/2;
            bitmap = Bitmap.createBitmap(bitmap, 0, y, width, width);
        }

        // Only the width is compared, because the bitmap is square by this point.
        if(bitmap.getWidth() > size)
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);

        return bitmap;
    }

    /**
     * Reformats the timestamp into day.month.year @ hour:minute in the device's default time zone;
     * any parse failure, including null input, is logged and gives an empty string.
     */
    public static String convertTimeStamp(String timestamp){
        try {
            Log.i(TAG, "convertTimeStamp: "+timestamp);
            String inputPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
            String outputPattern = "dd.MM.yyyy @ HH:mm";
            // New formatter instances are built on every call, so no SimpleDateFormat (which is
            // not thread-safe) is shared between threads.
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            Date date = inputFormat.parse(timestamp);
            return outputFormat.format(date);
        }catch (Exception e){
            Log.e(TAG, e);
            return "";
        }
    }

    /**
     * Parses like convertTimeStamp but returns the Date itself, or null when parsing fails, so
     * callers must check for null.
     */
    public static Date convertTimeStampToDate(String timestamp){
        try {
            Log.i(TAG, "convertTimeStamp: "+timestamp);
            String inputPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            return inputFormat.parse(timestamp);
        }catch (Exception e){
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Returns the straight-line distance in kilometres, or -1 when the location, the listing or
     * its address is missing or the calculation throws, so a negative result means unknown.
     */
    public static float distance(Location myLocation, Listing listing){
        if (myLocation!=null && listing!=null && listing.getUserAddress()!=null){
            try {
                float[] result = new float[3];
                Location.distanceBetween(
                        myLocation.getLatitude(),
                        myLocation.getLongitude(),
                        listing.getUserAddress().getLatitudeValue(),
                        listing.getUserAddress().getLongitudeValue(),
                        result
                );
                // distanceBetween writes the distance in metres into result[0], so 2500 m becomes
                // 2.5 km.
                return result[0] / 1000;
            }catch (Exception e){
                return -1;
            }
        }else {
            return -1;
        }
    }

    /**
     * Saves the bitmap shown in the ImageView with this id as a JPEG in the app cache and returns
     * a content URI for it. It returns null when the view is missing, its drawable is not a
     * BitmapDrawable, or writing the file fails.
     */
    public static Uri getContentUri(Activity activity, int imageId) {
        try {
            ImageView imageView = activity.findViewById(imageId);
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bm = drawable.getBitmap();
            File imagesFolder = new File(activity.getApplicationContext().getCacheDir(), "images");
            imagesFolder.mkdirs();
            // Every call overwrites the same images/pouliseto.jpeg, so a URI handed out earlier
            // points at the newest image.
            FileOutputStream out = new FileOutputStream(imagesFolder+"/pouliseto.jpeg");
            // 100 is the highest JPEG quality setting.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            File imagePath = new File(imagesFolder, "/pouliseto.jpeg");
            // The authority must match a FileProvider configured for this app and path, or
            // getUriForFile throws and the catch below returns null.
            return FileProvider.getUriForFile(activity.getApplicationContext(), "com.quavebex.pouliseto.fileprovider", imagePath);
        }catch (Exception io){
            Log.e(TAG, io);
            return null;
        }
    }

    /**
     * Logs one analytics event that is always named "event" and carries the three values as
     * category, action and label parameters, so reports must tell events apart by those
     * parameters.
     */
    public static void sendToGoogleAnalytics(String category, String action, String label, Context context){
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        FirebaseAnalytics mFirebaseAnalytics =FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("event",bundle);
        Log.i("Firebase Analytics", "Action Send");
    }

    /**
     * Keeps the payments whose hasFeedback() is false, in their original order; a null list gives
     * a new empty list rather than null.
     */
    public static List<PaymentsResponse> getNotReviewedTransactions(List<PaymentsResponse> paymentsResponseList){
        if (paymentsResponseList==null){
            return new ArrayList<>();
        }
        List<PaymentsResponse> notReviewed=new  ArrayList<>();
        for (PaymentsResponse paymentsResponse:paymentsResponseList){
            if (!paymentsResponse.hasFeedback()){
                notReviewed.add(paymentsResponse);
            }
        }
        return notReviewed;
    }

    /**
     * Returns true when the timestamp is no more than days days before now. A missing or
     * unreadable timestamp gives false.
     */
    public static boolean isTheAdNew(String lastUpdated, int days) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date=null;
        try {
            date = sdf.parse(lastUpdated);
        } catch (Exception e) {
            Log.e(TAG, e);
            return false;
        }

        // A timestamp in the future gives a negative difference, so it counts as new.
        long millisDiff = System.currentTimeMillis() - date.getTime();
        // Casting the first factor to long makes the whole product long. One day is 86,400,000 ms,
        // and in int arithmetic 25 days (2,160,000,000) would already exceed Integer.MAX_VALUE;
        // for days = 7 the limit is 604,800,000 ms.
        if(millisDiff <= ((long)24*60*60*1000*days))
            return true;
        else
            return false;
    }


    /**
     * Parses with GR as the default region, so a number without a leading + and country code is
     * read in that region; a parse error leaves phone null and the result false. The number must
     * also be valid and typed MOBILE or FIXED_LINE_OR_MOBILE, so fixed-line-only numbers fail.
     */
    public static boolean isValidMobilePhone(String mobilePhone) {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone = null;
        try {
            phone = phoneUtil.parse(mobilePhone, "GR");
        } catch (NumberParseException e) {
            Log.e(TAG, e);
        }
        return phone != null && phoneUtil.isValidNumber(phone)
                && (phoneUtil.getNumberType(phone) == PhoneNumberUtil.PhoneNumberType.MOBILE
                || phoneUtil.getNumberType(phone) == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE);
    }


    //Advertisement related
    /**
     * Construct an Advertisement Request Object
     * @param context
     * @param listingKeywords
     * @return AdRequest
     */
    public static AdRequest getAdvertisementRequest(Context context, String listingKeywords) {
        //adding the listing keywords
        List<String> keywordAdded = new ArrayList<>(1);
        // The whole string becomes one keyword, even if it contains several words.
        keywordAdded.add(listingKeywords);

        //return the advertisement request constructed
        return getAdvertisementRequest(keywordAdded);
    }

    /**
     * Construct an Advertisement Request Object
     * @param listingKeywords
     * @return AdRequest
     */
    public static AdRequest getAdvertisementRequest(String... listingKeywords) {
        //return the advertisement request constructed
        return getAdvertisementRequest(Arrays.asList(listingKeywords));
    }

    /**
     * Construct an Advertisement Request Object
     * @param listingKeywords
     * @return AdRequest
     */
    public static  AdRequest getAdvertisementRequest(List<String> listingKeywords) {
        //get builder to make advertisement
        AdRequest.Builder mBuilder = new AdRequest.Builder();

        //add all keywords to the builder
        for (String keyword : listingKeywords) {
            // Each entry becomes one keyword, in list order and with duplicates kept; with no
            // entries, for example from a varargs call with no arguments, a plain request without
            // keywords is built.
            mBuilder.addKeyword(keyword);
        }

        //return the advertisement request constructed
        return mBuilder.build();
    }

    /**
     * Reads the is_tablet boolean resource, whose value the resource system picks by device
     * configuration; a missing resource or any other failure is logged and gives false.
     */
    public static boolean isTablet(Context context){
        try {
            // check device screen
            Log.i(TAG, "is_tablet " + context.getResources().getBoolean(R.bool.is_tablet));
            return context.getResources().getBoolean(R.bool.is_tablet);
        } catch (Exception e) {
            Log.e(TAG, e);
            return false;
        }

    }

    /**
     * Returns this package's versionName, or the literal "NULL Version" when the package manager
     * cannot find the package.
     */
    public static String getApplicationVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "NULL Version";
        }
    }

    /**
     * Unlike getApplicationVersion, a failed lookup here throws an unchecked exception instead of
     * returning a placeholder.
     */
    public static int getApplicationVersionCode(Context context){
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int currentVersionCode = pInfo.versionCode;
            Log.i(TAG, "App version is "+ currentVersionCode);
            return currentVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            //It has to be there. If not there is some serious Android issue
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Moves username and password from the old MyPrefs file into SharedPreferencesStorage. Both
     * values are read before the file is cleared, because clear removes every key in MyPrefs, not
     * only these two.
     */
    public static void moveOldPreferencesToNew(Context context){
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String username = preferences.getString("username", null);
        String password = preferences.getString("password", null);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();

        //set the new ones
        if(username != null) {
            // The null checks make a second call harmless: by then MyPrefs is empty, so nothing in
            // the new storage is overwritten.
            SharedPreferencesStorage.getInstance(context).set("username", username);
        }

        if(password != null) {
            SharedPreferencesStorage.getInstance(context).set("password", password);
        }
    }

    /**
     * Puts the text on the system clipboard as plain text and also uses it as the clip label;
     * failures, such as a missing clipboard service, are only logged.
     */
    public static void setToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(text, text);
            clipboard.setPrimaryClip(clip);
        }catch (Exception e){
            Log.e(TAG, e);
        }
    }

    /**
     * Builds a new list on each call, with credit card first and cash second.
     */
    public static List<PaymentMethodCheckout> getAvailablePaymentMethods(){
        List<PaymentMethodCheckout> list = new ArrayList<>();
        list.add(new PaymentMethodCheckout(PoulisetoCodes.PaymentTypes.CREDIT_CARD_KEY, R.string.credit_card_caps, R.string.credit_card_caps, true));
        list.add(new PaymentMethodCheckout(PoulisetoCodes.PaymentTypes.CASH, R.string.cash_text, R.string.cash_caps, false));
        return list;
    }

    /**
     * Only Visa, MasterCard and Maestro are accepted; every other type, and null, gives false.
     */
    public static boolean isAcceptedCardType(PoulisetoCodes.CardTypes cardTypes){
        return cardTypes == PoulisetoCodes.CardTypes.VISA
                || cardTypes == PoulisetoCodes.CardTypes.MASTERCARD
                || cardTypes == PoulisetoCodes.CardTypes.MAESTRO;
    }

    /**
     * Types without a case, such as JCB and UnionPay, and null all fall back to the general card
     * icon.
     */
    public static int getResourceId(PoulisetoCodes.CardTypes cardType) {
        if (cardType==null){
            return R.drawable.ic_credit_card_general;
        }
        switch (cardType) {
            case VISA:
                return R.drawable.ic_credit_card_visa;
            case MASTERCARD:
                return R.drawable.ic_credit_card_master_card;
            case AMERICAN_EXPRESS:
                return R.drawable.ic_credit_card_amex;
            case DINERS_CLUB:
                return R.drawable.ic_credit_card_diners_club;
            case DISCOVER:
                return R.drawable.ic_credit_card_discover;
            case MAESTRO:
                return R.drawable.ic_credit_card_maestro;
            default:
                return R.drawable.ic_credit_card_general;
        }
    }

    /**
     * Puts three groups of four bullets, each followed by a space, before the given digits: "1234"
     * becomes "•••• •••• •••• 1234". The input is not checked for length or digit content.
     */
    public static String getCreditCardDigits(String digits){
        return BULLET+BULLET+BULLET+BULLET+" "+BULLET+BULLET+BULLET+BULLET+" "+BULLET+BULLET+BULLET+BULLET+" "+digits;
    }
}
