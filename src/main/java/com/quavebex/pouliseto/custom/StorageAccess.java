/*
 * Manages storage write permission for the current activity and reads and writes image files,
 * through one shared instance obtained with getInstance. Callers are expected to run
 * checkPermission first, which marks permissions as checked and, on newer Android versions, shows
 * explanation dialogs and requests WRITE_EXTERNAL_STORAGE; the activity then passes the outcome to
 * onRequestPermissionsResult. getFile, the no-argument isPermissionGranted and rotateMediaFile
 * throw a SecurityException until that check has happened, while the overloads taking a flag can
 * skip it. Images are saved under a Pictures subfolder when permission is held and under an app
 * cache subfolder otherwise, and failures come back as an empty path or null.
 */
package com.quavebex.pouliseto.custom;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.utilities.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageAccess {
    private static final String TAG = "StorageAccess";

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to results
     * carrying this value.
     */
    public static final int REQUEST_FILE_ACCESS_PERMISSION = 198;
    private static final String IMAGE_PREFIX = "Poulesto_IMG";
    private static final String FOLDER_NAME = "Pouliseto";
    /**
     * Images go two levels deep, into a folder named after the app and then this subfolder inside
     * it; see getImagePath.
     */
    private static final String SUBFOLDER_NAME = FOLDER_NAME + " Images";

    /**
     * Single shared instance; each getInstance call points it at the activity passed in, so
     * dialogs and permission checks use the most recently supplied activity.
     */
    private static StorageAccess sInstance;
    private AppCompatActivity mAppCompatActivity;
    /**
     * Gates the methods that throw SecurityException. It starts true on API 22 and below, where
     * storage permission is granted at install, and is otherwise set by checkPermission.
     */
    private boolean mHasCheckedPermissions;

    /**
     * Set once the denial message has been shown, so a repeated denial does not show it again. It
     * is cleared when the rationale dialog appears, and while it is set checkPermission shows
     * directions before asking again.
     */
    private boolean mShowFilePermissionDirection = false;

    public StorageAccess(AppCompatActivity appCompatActivity) {
        mAppCompatActivity = appCompatActivity;
        mHasCheckedPermissions = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Creates the instance lazily, and is synchronized so two threads cannot each create one.
     * Later calls skip construction but still replace the stored activity.
     */
    public static synchronized StorageAccess getInstance(AppCompatActivity appCompatActivity) {
        if(sInstance == null) {
            sInstance = new StorageAccess(appCompatActivity);
        }

        sInstance.updateAppComatActivity(appCompatActivity);

        return sInstance;
    }

    private void updateAppComatActivity(AppCompatActivity appCompatActivity) {
        mAppCompatActivity = appCompatActivity;
    }

    /**
     * Only wraps the path in a File, without creating or opening anything; the permission flag is
     * the only gate.
     */
    public File getFile(String path) {
        if(!mHasCheckedPermissions) {
            throw new SecurityException("Use checkPermission method first.");
        }

        return new File(path);
    }

    /**
     * Always true on API 22 and below; otherwise it reflects the live WRITE_EXTERNAL_STORAGE grant
     * for the stored activity.
     */
    public boolean isPermissionGranted() {
        if (!mHasCheckedPermissions) {
            throw new SecurityException("Use checkPermission method first.");
        }

        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ||
                ContextCompat.checkSelfPermission(mAppCompatActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCheckedPermissions() {
        return mHasCheckedPermissions;
    }

    /**
     * With ignore true, the same answer is computed without requiring checkPermission to have run,
     * so this form never throws.
     */
    public boolean isPermissionGranted(boolean ignore) {
        if (!ignore) {
            return isPermissionGranted();
        } else {
            return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ||
                    ContextCompat.checkSelfPermission(mAppCompatActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Meant to be called from the activity's permission-result callback. Only the first grant
     * result is read, and an empty array is ignored. The denial message, with retryListener on OK,
     * appears once until checkPermission clears the flag.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults, DialogInterface.OnClickListener retryListener) {
        switch (requestCode) {
            case REQUEST_FILE_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && !mShowFilePermissionDirection) {
                    mShowFilePermissionDirection = true;
                    showMessage(R.string.access_file_not_granted, retryListener);
                }
                break;
        }
    }

    public void checkPermission() {
        // Marked first so the isPermissionGranted call below does not throw.
        if (!mHasCheckedPermissions) mHasCheckedPermissions = true;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }

        if (isPermissionGranted()) return;

        // When Android says a rationale should be shown, the explanation dialog appears and the
        // request is made only if the user taps retry; the negative button just closes it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(mAppCompatActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mShowFilePermissionDirection = false;

            showMessageOKCancel(R.string.access_file_description,
                    (dialog, which) -> ActivityCompat.requestPermissions(mAppCompatActivity,
                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_FILE_ACCESS_PERMISSION));

        } else {
            // No rationale is expected either on a first request or after the user has blocked
            // further prompts. If a denial was already reported, directions are shown, and the
            // request is still made.
            if(mShowFilePermissionDirection)
                showMessage(R.string.access_file_directions);

            ActivityCompat.requestPermissions(mAppCompatActivity,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_FILE_ACCESS_PERMISSION);
        }
    }

    private void showMessageOKCancel(int stringRes, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mAppCompatActivity, R.style.CustomAlertDialog)
                .setTitle(R.string.permission_denied)
                .setMessage(stringRes)
                .setPositiveButton(R.string.permission_retry, okListener)
                .setNegativeButton(R.string.permission_im_sure, null)
                .create()
                .show();
    }

    private void showMessage(int stringRes) {
        new AlertDialog.Builder(mAppCompatActivity, R.style.CustomAlertDialog)
                .setMessage(stringRes)
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

    private void showMessage(int stringRes, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mAppCompatActivity, R.style.CustomAlertDialog)
                .setMessage(stringRes)
                .setPositiveButton(R.string.ok, okListener)
                .create()
                .show();
    }

    /**
     * Compresses to JPEG at quality 65 at a new path from getImagePath and returns that path. Any
     * exception, including failure to open the file, is logged and yields an empty string.
     */
    public String saveImage(Bitmap finalBitmap) {
        try {
            String path = getImagePath();

            try (FileOutputStream out = new FileOutputStream(path)) {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 65, out);
                out.flush();
            }

            return path;

        } catch (Exception e) {
            Log.e(TAG, e);
            return "";
        }
    }

    /**
     * Picks the app cache folder when write permission is not held, else the public Pictures
     * directory. It passes true to the permission check, so it works before checkPermission.
     */
    private String getImagePath() {
        String fileLoc;

        if (!isPermissionGranted(true)) {
            Log.d(TAG, "Permission not granted, writing to cache.");

            File cacheDir = new File(mAppCompatActivity.getApplicationContext().getCacheDir(), "pouliseto_images");
            cacheDir.mkdirs();
            fileLoc = cacheDir.getPath();

        } else {
            Log.d(TAG, "Permission granted, writing to storage.");

            if (Environment.getExternalStorageDirectory().exists() && Environment.getExternalStorageDirectory().canWrite()) {
                fileLoc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();

            } else {
                fileLoc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            }
        }

        // mkdir creates one level only, so the outer folder must exist before the subfolder below
        // is made. Results are not checked, so a failure surfaces when the stream is opened.
        File folder = new File(fileLoc, FOLDER_NAME);
        if (!folder.isDirectory())
            folder.mkdir();

        folder = new File(fileLoc + File.separator + FOLDER_NAME + File.separator + SUBFOLDER_NAME);

        if (!folder.isDirectory())
            folder.mkdir();

        // The name is the prefix plus the current time in milliseconds; for example 12345 gives
        // Poulesto_IMG12345.jpg inside the subfolder.
        return folder + File.separator + IMAGE_PREFIX + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Writes the bytes unchanged, so the caller must supply already-encoded image data; the .jpg
     * name comes from getImagePath regardless of content.
     */
    public String saveImage(byte[] data) {
        try {
            String path = getImagePath();

            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(data);
                out.flush();
            }

            Log.e(TAG, path);

            return path;

        } catch (Exception e) {
            Log.e(TAG, e);

            return "";
        }
    }

    public Bitmap loadBitmap(String imagePath) {
        int h = Utilities.convertDpToPixel(80, mAppCompatActivity.getApplicationContext());
        int w = Utilities.convertDpToPixel(80, mAppCompatActivity.getApplicationContext());

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.outHeight = h;
        opts.outWidth = w;

        return BitmapFactory.decodeFile(imagePath, opts);
    }

    /**
     * Decodes with the caller's options and returns BitmapFactory's result, which is null when the
     * file cannot be decoded.
     */
    public Bitmap loadBitmap(String imagePath, BitmapFactory.Options opts) {
        return BitmapFactory.decodeFile(imagePath, opts);
    }

    /**
     * Returns the file path of the most recently added image, or an empty string when permission
     * is missing, no image exists or the query fails; ignore true skips the checkPermission
     * requirement.
     */
    public String getLastImageInGallery(boolean ignore) {
        if (!isPermissionGranted(ignore)) {
            Log.d(TAG, "Permission not granted");
            return "";
        }

        String fileLoc;

        try {
            final String[] columns = {MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA};
            // Sorting by DATE_ADDED with no direction is ascending, so the newest row in each
            // cursor is its last.
            final String orderBy = MediaStore.Images.Media.DATE_ADDED;

            Cursor imageInternalCursor = mAppCompatActivity.getBaseContext().getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, columns, null, null, orderBy);
            Cursor imageExternalCursor = mAppCompatActivity.getBaseContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
            Cursor[] cursor = new Cursor[2];
            cursor[0] = imageInternalCursor;
            cursor[1] = imageExternalCursor;

            // The merged cursor lists internal rows before external ones. moveToLast therefore
            // lands on the newest external image when one exists, and on the newest internal image
            // only when external storage has none.
            MergeCursor imageCursor = new MergeCursor(cursor);

            // Column 1 is DATA, the image's file path.
            fileLoc = imageCursor.moveToLast() ? imageCursor.getString(1) : "";

            imageInternalCursor.close();
            imageExternalCursor.close();
            imageCursor.close();

            Log.d(TAG, "fileloc: " + fileLoc);

        } catch (Exception e) {
            Log.e(TAG, e);

            return "";
        }

        return fileLoc;
    }

    /**
     * Returns the bitmap turned to match the file's EXIF orientation; for example, a 400x300
     * bitmap tagged ROTATE_90 comes back 300x400. Other orientations, including flips and a
     * missing tag, return it unchanged. It returns null without permission, and on an IOException
     * it recycles the input before returning null, so the caller must not reuse it.
     */
    public Bitmap rotateMediaFile(String file_location, Bitmap bitmap) {
        if(!mHasCheckedPermissions) {
            throw new SecurityException("Use checkPermission method first.");
        }

        if (!isPermissionGranted(true)) {
            Log.d(TAG, "Permission not granted");
            return null;
        }

        try {
            ExifInterface exif = new ExifInterface(file_location);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                Matrix matrix = new Matrix();
                Log.d(TAG, "rotate 90");
                matrix.postRotate(90);
                // createBitmap with the rotation matrix allocates a new filtered bitmap; the input
                // bitmap is not recycled here.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                Matrix matrix = new Matrix();
                Log.d(TAG, "rotate 180");
                matrix.postRotate(180);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                Matrix matrix = new Matrix();
                Log.d(TAG, "rotate 270");
                matrix.postRotate(270);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

        } catch (IOException e) {
            bitmap.recycle();
            bitmap = null;
            Log.e(TAG, e.toString());
        }

        return bitmap;
    }
}
