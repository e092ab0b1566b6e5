/*
 * Stand-in for com.google.android.cameraview.CameraView of the google/cameraview library (a camera
 * device; no registry serves the library). Only what the app calls: the XML constructors,
 * start(), stop(), addCallback(Callback), takePicture() and Callback.onPictureTaken. It shows no
 * preview; while started, takePicture() hands every callback a small real JPEG (a plain grey
 * 640x480 picture) on the main thread.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean opened = false;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        opened = true;
    }

    public void stop() {
        opened = false;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Does nothing unless started, as a closed camera takes no picture.
     */
    public void takePicture() {
        if (!opened) return;

        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        final byte[] jpeg = out.toByteArray();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, jpeg);
                }
            }
        });
    }

    public abstract static class Callback {
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}
