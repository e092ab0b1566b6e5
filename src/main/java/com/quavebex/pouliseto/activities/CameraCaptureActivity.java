/*
 * Lets the user take a photo with the camera view or pick one from the media gallery, preview it,
 * and then accept or discard it. A camera photo goes through captureImage and
 * onPictureTakenUIUpdate, which previews the file at the base class's current image path. A
 * gallery pick goes through onActivityResult and handleImage(String), which saves a processed copy
 * and makes that copy the current path. setupOkAndCancelButtons then swaps the capture controls
 * for an OK/Cancel panel. OK returns the path or forwards it, depending on the "From" extra.
 * Cancel deletes the file. The gallery thumbnail is shown or hidden according to the storage
 * permission state kept by StorageAccess.
 */
package com.quavebex.pouliseto.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.cameraview.CameraView;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.StorageAccess;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okio.Okio;

/**
 * The type Camera capture activity.
 */
public class CameraCaptureActivity extends AbstractCameraCaptureActivity {

    private static final String TAG = "CameraCaptureActivity";

    /**
     * Request code for the gallery picker; onActivityResult only handles results that carry this
     * code.
     */
    private static int RESULT_LOAD_IMG = 233;

    private ImageView gallery;

    private ImageButton capture;

    /**
     * Key under which the chosen image path is put on both the result intent and the forwarding
     * intent.
     */
    private final String EXTRA = "file_path";

    /**
     * Set in onCreate from the "From" extra. "SecondStep" and "EditPhoto" make OK return the path
     * to the caller; any other value makes OK start SecondStepNewListingActivity.
     */
    private String fromView = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_capture);

        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        fromView = getIntent().getExtras().getString("From");

        Log.i("CameraCaptureActivity", "BRAND NEW CAMERA API");
        Utilities.sendToGoogleAnalytics("new listing first step", "new listing first step", "new listing first step", this);

        // Hands the layout's CameraView to the base class before setUpLayout wires the capture
        // button that depends on it.
        setupCameraView((CameraView) findViewById(R.id.camera));

        setUpLayout();
    }


    /**
     * Decodes the newest gallery image into the gallery button's thumbnail. As a side effect it
     * also makes that file the current image path. A NullPointerException anywhere in these steps
     * is printed, and the thumbnail is left unchanged.
     */
    private void loadGalleryImage() {
        try {

            setImagePath(StorageAccess.getInstance(this).getLastImageInGallery(true));

            ImageView imageView = findViewById(R.id.gallery);

            Log.d(TAG, "Last image: " + getImagePath());

            int newWidth = Utilities.convertDpToPixel(80, this);
            int newHeight = Utilities.convertDpToPixel(80, this);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = newHeight;
            options.outWidth = newWidth;

            imageView.setImageBitmap(BitmapFactory.decodeFile(getImagePath(), options));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets up the layout of the activity
     */
    @Override
    public void setUpLayout() {
        // With camera hardware, the toolbar, capture button and gallery button are set up. Without
        // it, the gallery picker opens at once if storage permission is granted; otherwise only
        // the no-access message is shown.
        if (checkCameraHardware(this)) {

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setDisableTitle();

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // The gallery field is assigned only on this camera branch. On the other branch it
            // stays null, and later calls that touch it rely on their NullPointerException
            // handling.
            gallery = (ImageView) findViewById(R.id.gallery);
            capture = (ImageButton) findViewById(R.id.capture);

            capture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    captureImage();
                }
            });

            if (StorageAccess.getInstance(this).isPermissionGranted(true)) {
                loadGalleryImage();
            }

            // The thumbnail is hidden only when permission was already requested and denied.
            // Before the first request it stays visible, so tapping it can trigger that request.
            if ((StorageAccess.getInstance(this).hasCheckedPermissions()) && !StorageAccess.getInstance(this).isPermissionGranted()) {
                gallery.setVisibility(View.INVISIBLE);
            }
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If permission was requested and denied, a message is shown and the method
                    // returns. If it was granted, the picker opens. If it was never requested,
                    // nothing opens yet.
                    if (StorageAccess.getInstance(CameraCaptureActivity.this).hasCheckedPermissions()) {
                        if (!StorageAccess.getInstance(CameraCaptureActivity.this).isPermissionGranted()) {

                            showMessageDialog(R.string.access_file_not_granted);
                            gallery.setVisibility(View.INVISIBLE);

                            return;
                        } else {
                            gallery.setVisibility(View.VISIBLE);

                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, RESULT_LOAD_IMG);
                        }
                    }
                    // Reached both after the picker is launched and when permission has not been
                    // requested yet. In both cases the permission check runs.
                    StorageAccess.getInstance(CameraCaptureActivity.this).checkPermission();
                }
            });
        } else {

            if (StorageAccess.getInstance(this).isPermissionGranted(true)) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMG);

            } else {
                showMessageDialog(R.string.access_file_not_granted);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // StorageAccess gets the result together with a dialog callback that re-evaluates the
        // permission when its button is clicked. The switch below also reacts to the raw grant
        // result straight away.
        StorageAccess.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (StorageAccess.getInstance(CameraCaptureActivity.this).isPermissionGranted()) {

                    gallery.setVisibility(View.VISIBLE);

                    loadGalleryImage();

                } else {
                    gallery.setVisibility(View.INVISIBLE);
                }
            }
        });


        switch (requestCode) {
            case StorageAccess.REQUEST_FILE_ACCESS_PERMISSION: {

                // An empty grantResults array, as delivered when the request is interrupted, is
                // treated the same as a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    gallery.setVisibility(View.VISIBLE);

                    loadGalleryImage();

                } else {
                    gallery.setVisibility(View.INVISIBLE);
                }
                return;
            }
        }
    }

    /**
     * Previews the captured file through handleImage(), which also installs the OK/Cancel
     * listeners. It then hides the capture controls.
     */
    @Override
    public void onPictureTakenUIUpdate() {
        LinearLayout choice = (LinearLayout) findViewById(R.id.choose);

        handleImage();

        // Hide the capture button and the gallery image and show the choice.
        capture.setVisibility(View.INVISIBLE);
        setGalleryImageVisibility(View.INVISIBLE);

        choice.setVisibility(View.VISIBLE);

        Log.i(TAG, "UI updated");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_pouliseto, menu);

        // Hides the first two items of the shared menu. A menu with fewer items makes getItem
        // throw; that is logged, and the rest of the menu stays as inflated.
        try {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus change hides the top image again for the two returning callers.
        if (fromView.equals("SecondStep") || fromView.equals("EditPhoto")) {
            findViewById(R.id.topImageView).setVisibility(View.GONE);
        }
    }

    /**
     * The OK and Cancel listeners are one-shot. Each handler clears both listeners, so they must
     * be reinstalled for every new preview. This method runs from captureImage and again from both
     * handleImage variants, and a later call simply replaces the listeners.
     */
    private void setupOkAndCancelButtons() {

        Log.e(TAG, "setupOkAndCancelButtons");

        final LinearLayout choice = (LinearLayout) findViewById(R.id.choose);
        final Button ok = (Button) findViewById(R.id.ok);
        final Button cancel = (Button) findViewById(R.id.cancel);
        final RelativeLayout displayImage = (RelativeLayout) findViewById(R.id.display);

        capture.setVisibility(View.INVISIBLE);
        setGalleryImageVisibility(View.INVISIBLE);

        choice.setVisibility(View.VISIBLE);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no current path, OK only restores the capture controls and hands nothing
                // over.
                if (getImagePath() != null) {

                    Log.d(TAG, getImagePath());

                    switch (fromView) {
                        case "SecondStep":
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA, getImagePath());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            break;
                        case "EditPhoto":
                            intent = new Intent();
                            intent.putExtra(EXTRA, getImagePath());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            break;
                        default:
                            // The same intent is set as this activity's result and is also used to
                            // start the next step with request code 1231. The activity itself
                            // stays open.
                            intent = new Intent(CameraCaptureActivity.this, SecondStepNewListingActivity.class);
                            intent.putExtra(EXTRA, getImagePath());
                            intent.putExtra("type", "newListing");
                            setResult(Activity.RESULT_OK, intent);
                            startActivityForResult(intent, 1231);
                            break;
                    }

                    // Once handed over, the path is dropped, so this activity no longer treats
                    // that file as its current image.
                    setImagePath(null);
                }


                capture.setVisibility(View.VISIBLE);
                setGalleryImageVisibility(View.VISIBLE);

                displayImage.setVisibility(View.GONE);
                choice.setVisibility(View.GONE);

                ok.setOnClickListener(null);
                cancel.setOnClickListener(null);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                displayImage.setVisibility(View.GONE);

                capture.setVisibility(View.VISIBLE);

                setGalleryImageVisibility(View.VISIBLE);

                choice.setVisibility(View.GONE);

                ok.setOnClickListener(null);
                cancel.setOnClickListener(null);

                // Delete the previously saved image, if any.
                if (getImagePath() != null) {
                    File fileOld = new File(getImagePath());

                    if (fileOld.exists()) {
                        fileOld.delete();
                    }

                    setImagePath(null);
                }

                onResume();
            }
        });
    }

    /**
     * Captures image from the camera
     */
    private void captureImage() {
        // The progress dialog shown here is dismissed in handleImage() after the preview loads.
        // The OK/Cancel panel is set up as soon as takePicture returns.
        showProgressDialog();
        takePicture();

        setupOkAndCancelButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(TAG, "requestCode: " + requestCode + " - resultCode: " + resultCode);

        // Results for other request codes, cancelled picks and null data skip straight to super.
        if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK
                && data != null) {

            Log.e(TAG, "RESULT_LOAD_IMG");

            Uri selectedImage = data.getData();

            // Asks the provider for the file-system path column. A provider without that column
            // yields an index of -1, and path stays null.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String path = null;
            try {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }

            // An item with no file behind it (a document or cloud provider) is read from its
            // stream into a file of our own.
            if (path == null) {
                // For example, a picked content URI with no file path is read fully into memory
                // and saved by StorageAccess. On IOException the error is logged and path stays
                // null.
                try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                    path = StorageAccess.getInstance(this).saveImage(Okio.buffer(Okio.source(in)).readByteArray());
                } catch (IOException e) {
                    Log.e(TAG, e);
                }
            }

            handleImage(path);

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * After we capture the image from the camera, then this method will be called
     * that sets the UI correctly
     */
    public void handleImage() {

        try {
            File file = new File(getImagePath());

            RelativeLayout displayImage = (RelativeLayout) findViewById(R.id.display);

            displayImage.setVisibility(View.VISIBLE);

            ImageView image = (ImageView) findViewById(R.id.displayImage);

            Picasso.get().load(file).into(image);

            dismissProgressDialog();

            Log.d(TAG, file.getPath());

            setupOkAndCancelButtons();

        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * After we capture the image from the gallery, then this method will be called
     * that sets the UI correctly
     */
    public void handleImage(String imagePath) {

        try {

            Bitmap bm = StorageAccess.getInstance(this).loadBitmap(imagePath);

            if (bm != null) {

                bm = Utilities.centerCrop(bm, 1024);
                bm = StorageAccess.getInstance(this).rotateMediaFile(imagePath, bm);
                String destination = StorageAccess.getInstance(this).saveImage(bm);

                RelativeLayout displayImage = (RelativeLayout) findViewById(R.id.display);

                displayImage.setVisibility(View.VISIBLE);

                ImageView image = (ImageView) findViewById(R.id.displayImage);

                image.setImageBitmap(bm);

                Log.d(TAG, destination);

                setImagePath(destination);

                setupOkAndCancelButtons();
            } else {
                Toast.makeText(this, R.string.unknown_error_try_again, Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }


    /**
     * The requested visibility is applied only after permission was requested and granted. A
     * denial forces INVISIBLE, and an unrequested permission leaves the gallery as it is. A null
     * gallery, as on devices without a camera, raises a NullPointerException that is swallowed
     * here.
     */
    private void setGalleryImageVisibility(int visibility) {

        try {
            if (StorageAccess.getInstance(CameraCaptureActivity.this).hasCheckedPermissions()) {

                if (StorageAccess.getInstance(CameraCaptureActivity.this).isPermissionGranted()) {
                    gallery.setVisibility(visibility);
                } else {
                    gallery.setVisibility(View.INVISIBLE);
                }
            }

        } catch (NullPointerException ex) {

        }
    }

}
