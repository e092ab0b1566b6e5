/*
 * Displays one photo, from a local file when the path exists and from a URL otherwise, and offers
 * three choices that each end the screen with a result. Keep and remove answer at once. Replace
 * first opens CameraCaptureActivity and finishes only after the camera returns RESULT_OK,
 * forwarding the camera's file_path beside the unchanged Path. A cancelled camera leaves this
 * screen open on the old photo.
 */
package com.quavebex.pouliseto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows one photo of the new-listing strip. Keep closes with RESULT_CANCELED. Remove returns
 * RESULT_OK with the photo's Path; replace returns RESULT_OK with Path and the new file_path.
 */
public class AddListingEditPhotoActivity extends PoulisetoActivity {

    /**
     * Request code for the camera opened by replace; onActivityResult acts only on this code.
     */
    private static final int REQUEST_REPLACE_PHOTO = 430;

    /**
     * The Path extra exactly as received; it is handed back unchanged so the caller can find the
     * matching entry in its own list.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_listing_edit_photo);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        path = getIntent().getStringExtra("Path");

        // A path that exists on disk is a new photo; anything else is the URL of an uploaded one.
        ImageView photo = (ImageView) findViewById(R.id.photoImageView);
        File file = new File(path);
        if (file.exists()) {
            Picasso.get().load(file).into(photo);
        } else {
            Picasso.get().load(path).into(photo);
        }

        // The first photo is the one lists show for the listing.
        if (getIntent().getBooleanExtra("FirstPhoto", false)) {
            findViewById(R.id.firstPhotoTextView).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.keepButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent goes with RESULT_CANCELED, so the caller gets neither Path nor
                // file_path and leaves its list as it is.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.replaceButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePicture = new Intent(AddListingEditPhotoActivity.this, CameraCaptureActivity.class);
                takePicture.putExtra("From", "EditPhoto");
                startActivityForResult(takePicture, REQUEST_REPLACE_PHOTO);
            }
        });

        findViewById(R.id.removeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only Path is put here; the missing file_path is what marks this result as a
                // removal rather than a replacement.
                intent.putExtra("Path", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other answer from the camera, such as a cancel, is ignored and this screen stays
        // open.
        if (requestCode == REQUEST_REPLACE_PHOTO && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("Path", path);
            intent.putExtra("file_path", data.getStringExtra("file_path"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
