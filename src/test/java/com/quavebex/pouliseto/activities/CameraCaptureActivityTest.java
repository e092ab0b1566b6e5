/*
 * Exercises the camera screen under the harness: capturing, cancelling and confirming a picture,
 * taking one from the gallery or from a content provider, and what a guest or a device without a
 * camera gets. Permissions and the camera feature are set on the Robolectric application before
 * each launch. Because the harness resets the singletons, each test starts logged out unless it
 * logs in.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraCaptureActivityTest extends AppHarness {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants CAMERA and sets whether a camera feature is reported; the From extra FirstStep makes
     * OK start SecondStepNewListingActivity, as the first test asserts.
     */
    private CameraCaptureActivity openCamera(boolean hardware) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, hardware);
        return launch(CameraCaptureActivity.class, new Intent().putExtra("From", "FirstStep"));
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void cancelDeletesThePictureAndTheNextOneGoesOn() {
        CameraCaptureActivity camera = openCamera(true);
        click(camera, R.id.capture);
        waitFor(() -> visibility(camera, R.id.display) == View.VISIBLE);
        File first = new File(camera.getImagePath());
        assertTrue(first.exists());

        // Cancel deletes the captured file and restores the capture state: preview and choose
        // views hidden, capture button shown.
        click(camera, R.id.cancel);
        assertFalse(first.exists());
        assertEquals(View.GONE, visibility(camera, R.id.display));
        assertEquals(View.GONE, visibility(camera, R.id.choose));
        assertEquals(View.VISIBLE, visibility(camera, R.id.capture));

        // A second capture after cancel must still work; its OK hands the new file on as file_path
        // with type newListing.
        click(camera, R.id.capture);
        waitFor(() -> visibility(camera, R.id.display) == View.VISIBLE);
        click(camera, R.id.ok);
        Intent next = started(camera);
        assertEquals(SecondStepNewListingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("newListing", next.getStringExtra("type"));
        assertTrue(new File(next.getStringExtra("file_path")).exists());
    }

    @Test
    public void aGalleryPictureIsCroppedIntoANewFileAndHandedOn() throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Reads back the row's DATA path and writes a 1600×1200 JPEG there, so the URI handed to
        // the screen leads to a real file.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File picked;
        try (Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            picked = new File(row.getString(0));
        }
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraCaptureActivity camera = openCamera(true);

        // the first tap checks the storage permission, the next opens the picker
        click(camera, R.id.gallery);
        click(camera, R.id.gallery);
        Intent pick = started(camera);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(View.VISIBLE, visibility(camera, R.id.display));

        click(camera, R.id.ok);
        String handed = started(camera).getStringExtra("file_path");
        // OK hands on a new file rather than the picked one, scaled so that its width is 1024
        // instead of the original 1600.
        assertNotEquals(picked.getPath(), handed);
        assertEquals(1024, android.graphics.BitmapFactory.decodeFile(handed).getWidth());

        // A cloud album's picture has no file path; its provider hands over the bytes.
        Uri cloud = Uri.parse("content://com.example.photos/picture/1");
        // The cursor moves to a row, but getColumnIndex returns -1 for every column, so no file
        // path can be read and the picture can only come from the stream registered below.
        shadowOf(app.getContentResolver()).setCursor(cloud, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return -1; }
            @Override public void close() { }
        });
        // The stream holds the same 1600-wide JPEG, so the result is checked for the same 1024
        // width.
        shadowOf(app.getContentResolver()).registerInputStream(cloud, new FileInputStream(picked));
        // Unlike the first time, one tap now opens the picker, whose intent started() returns.
        click(camera, R.id.gallery);
        shadowOf(camera).receiveResult(started(camera), Activity.RESULT_OK, new Intent().setData(cloud));
        click(camera, R.id.ok);
        assertEquals(1024, android.graphics.BitmapFactory.decodeFile(started(camera).getStringExtra("file_path")).getWidth());
    }

    @Test
    public void thePhotoButtonAsksAGuestToLogIn() {
        MainPoulisetoActivity main = launch(MainPoulisetoActivity.class);
        // Waits for the home screen's category load so the menu is in place before the click; no
        // login was made, so the user is a guest.
        waitFor(() -> PoulisetoData.getInstance().getRootCategory() != null);
        shadowOf(main).clickMenuItem(R.id.action_photo);
        assertEquals(main.getString(R.string.notlogin),
                shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("message"));
    }

    @Test
    public void withoutACameraTheGalleryOpensAtOnceOrTheRefusalIsShown() {
        // With no camera and no storage permission, the screen shows the access_file_not_granted
        // message.
        CameraCaptureActivity refused = openCamera(false);
        assertEquals(refused.getString(R.string.access_file_not_granted),
                shadowOf(refused).getNextStartedActivityForResult().intent.getStringExtra("message"));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted and no camera, the gallery picker starts as soon as the screen
        // opens.
        CameraCaptureActivity camera = openCamera(false);
        assertEquals(Intent.ACTION_PICK, started(camera).getAction());
    }
}
