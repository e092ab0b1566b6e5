package com.quavebex.pouliseto.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.cameraview.CameraView;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.StorageAccess;
import com.quavebex.pouliseto.library.Log;

/**
 * Camera screen base: runs the preview of the CameraView given to setupCameraView while the screen
 * is resumed, and stores every picture taken as a JPEG whose path getImagePath then returns.
 */
public abstract class AbstractCameraCaptureActivity extends PoulisetoActivity {
    private static final String TAG = "AbstractCameraCapture";

    public static final int REQUEST_CAMERA_PERMISSION = 197;

    private CameraView mCameraView;
    private String mImagePath;
    private boolean mCameraPermissionRequested = false;

    public abstract void setUpLayout();

    /**
     * Called on the UI thread once a taken picture is stored and getImagePath points to it.
     */
    public abstract void onPictureTakenUIUpdate();

    public void setupCameraView(CameraView cameraView) {
        mCameraView = cameraView;
        if (mCameraView != null) {
            mCameraView.addCallback(mCallback);
        }
    }

    public boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public void takePicture() {
        if (mCameraView != null) {
            mCameraView.takePicture();
        }
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    /**
     * Starts the preview when the camera permission is granted; otherwise asks for it once. The
     * screen resumes again after the answer, and the preview starts then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCameraView == null) return;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mCameraView.start();
        } else if (!mCameraPermissionRequested) {
            mCameraPermissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onPause() {
        if (mCameraView != null) {
            mCameraView.stop();
        }
        super.onPause();
    }

    private final CameraView.Callback mCallback = new CameraView.Callback() {
        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            Log.d(TAG, "onPictureTaken " + data.length);
            new SavePicture(data).execute();
        }
    };

    /**
     * Writes the JPEG through StorageAccess off the UI thread. An empty path means the write
     * failed.
     */
    private class SavePicture extends AsyncTask<Void, Void, String> {
        private final byte[] data;

        SavePicture(byte[] data) {
            this.data = data;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return StorageAccess.getInstance(AbstractCameraCaptureActivity.this).saveImage(data);
        }

        @Override
        protected void onPostExecute(String path) {
            setImagePath(path);
            onPictureTakenUIUpdate();
        }
    }
}
