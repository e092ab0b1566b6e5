/*
 * Drives the photo editor of the new-listing flow end to end: a logged-in user opens the second
 * step with one photo, replaces that photo with a fresh camera capture, then removes it. Each
 * screen's result is handed back by hand with receiveResult, because the harness launches every
 * screen on its own controller. settle then lets the step screen redraw its strip before the strip
 * is checked.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.adapters.HorizontalImageAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AddListingEditPhotoActivityTest extends AppHarness {

    /** Opens the strip's first photo in the editor, as a tap on it does. */
    private AddListingEditPhotoActivity open(SecondStepNewListingActivity step, RecyclerView strip) {
        // Tapping photo1 in the strip's first row makes the step screen start the editor;
        // started(step) yields that intent, so the editor is launched with exactly the extras the
        // step put in it.
        strip.getChildAt(0).findViewById(R.id.photo1).performClick();
        return launch(AddListingEditPhotoActivity.class, started(step));
    }

    private void answer(SecondStepNewListingActivity step, AddListingEditPhotoActivity editor) {
        assertTrue(editor.isFinishing());
        shadowOf(step).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settle();
    }

    @Test
    public void aStripPhotoIsReplacedThroughTheCameraAndThenRemoved() throws IOException {
        launchHomeAs("giorgos@mail.example");
        // Without the permission and the camera feature, the camera screen goes to the gallery
        // path instead of capturing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // A real 64×64 JPEG in the cache directory, because the strip and the editor work from a
        // file path.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SecondStepNewListingActivity step = launch(SecondStepNewListingActivity.class,
                new Intent().putExtra("file_path", photo.getPath()).putExtra("type", "newListing"));
        RecyclerView strip = step.findViewById(R.id.photosRecyclerView);
        HorizontalImageAdapter photos = (HorizontalImageAdapter) strip.getAdapter();

        AddListingEditPhotoActivity editor = open(step, strip);
        assertEquals(photo.getPath(), editor.getIntent().getStringExtra("Path"));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.firstPhotoTextView).getVisibility());
        click(editor, R.id.replaceButton);
        Intent retake = started(editor);
        assertEquals("EditPhoto", retake.getStringExtra("From"));
        CameraCaptureActivity camera = launch(CameraCaptureActivity.class, retake);
        click(camera, R.id.capture);
        // Capture finishes in the background; the preview view becomes visible only once the
        // picture is ready.
        waitFor(() -> camera.findViewById(R.id.display).getVisibility() == View.VISIBLE);
        click(camera, R.id.ok);
        shadowOf(editor).receiveResult(retake, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        answer(step, editor);

        String replacement = photos.getItem(0);
        // The capture is written to a new file, so the strip's first entry now names that file and
        // not the original one.
        assertNotEquals(photo.getPath(), replacement);
        assertTrue(new File(replacement).exists());
        assertEquals(2, photos.getItemCount());

        editor = open(step, strip);
        assertEquals(replacement, editor.getIntent().getStringExtra("Path"));
        click(editor, R.id.removeButton);
        answer(step, editor);

        assertEquals(1, photos.getItemCount());
        // After removal only one entry is left in the strip, an empty path.
        assertEquals("", photos.getItem(0));
    }
}
