/*
 * Shows a horizontal strip of square photo slots backed by a list of strings. Each string is a
 * local file path or another image source Picasso can load, and a null or empty string marks an
 * empty slot. The constructor works out one slot width from the screen width and orientation, and
 * both view-holder methods size cells and images from it. Binding stores the item position in the
 * image's tag, or -1 for an empty slot, and the click handler reads that tag back to open either
 * camera capture or the photo editor for a result.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.AddListingEditPhotoActivity;
import com.quavebex.pouliseto.activities.CameraCaptureActivity;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class HorizontalImageAdapter extends ArrayAdapter<String, HorizontalImageAdapter.ViewHolder> {

    private final String TAG = "HorizontalImageAdapter";
    private final Context context;
    private int size;
    private int margin;
    private int titleHeight;

    public HorizontalImageAdapter(Context context, ArrayList<String> data) {
        super(data);
        this.context = context;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        margin = Utilities.convertDpToPixel(6, context);
        titleHeight = Utilities.convertDpToPixel(12, context);

        // Portrait fits five slots across the width less 30 dp: on a 1080 px screen where 30 dp
        // converts to 90 px, size is (1080 - 90) / 5 = 198. Landscape takes half the width less
        // 120 dp, splits it four ways and subtracts 3 dp rounded: at 2400 px and density 3 that is
        // (1200 - 360) / 4 - 9 = 201.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            size = (displayMetrics.widthPixels - Utilities.convertDpToPixel(30, context)) / 5;
        } else {
            size = (int) (((displayMetrics.widthPixels / 2) - 120 * displayMetrics.density) / 4 - (int)(3 * displayMetrics.density + 0.5));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_image_adapter, parent, false);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();

        // The cell is size minus both margins wide, and the margins add them back, so each slot
        // takes exactly size pixels of the row; with size 198 and an 18 px margin the cell is 162
        // px wide.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = size - (margin * 2);
        lp.setMargins(margin, 0, margin, 0);

        v.setLayoutParams(lp);
        return new ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.image.getLayoutParams().width = size - (margin * 2);
        holder.image.getLayoutParams().height = size - (margin * 2);

        // The caption shows only above the first slot, and only when the is_tablet resource is
        // false; every other case uses GONE so it takes no space.
        if (!(context.getResources().getBoolean(R.bool.is_tablet))) {
            if (position == 0) {
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
        } else {
            holder.title.setVisibility(View.GONE);
        }

        Log.i(TAG, position + ": " + super.getItem(position));
        // Null and empty items both get tag -1 and the placeholder drawable; any other string gets
        // its own position as the tag.
        if (super.getItem(position) != null) {
            if (!super.getItem(position).equals("")) {
                File imgFile = new File(super.getItem(position));

                // A file that exists is loaded from disk and scaled with fit to the image bounds;
                // otherwise the string itself goes to Picasso as a path or URI, without fit.
                if (imgFile.exists()) {
                    Picasso.get()
                            .load(imgFile)
                            .noFade()
                            .fit()
                            .into(holder.image);
                    holder.image.setTag(position);
                } else {
                    Picasso.get()
                            .load(super.getItem(position))
                            .noFade()
                            .into(holder.image);
                    holder.image.setTag(position);
                }
            } else {
                holder.image.setTag(-1);
                holder.image.setImageResource(R.drawable.ic_previewimageplaceholder3x);
            }
        } else {
                holder.image.setTag(-1);
                holder.image.setImageResource(R.drawable.ic_previewimageplaceholder3x);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the position captured at bind time. The context is cast to
                // AppCompatActivity, so the adapter must be built with an activity of that type.
                int tag = (int)v.getTag();

                // An empty slot opens camera capture with request code 430; a filled slot opens
                // the editor with request code 429 and its path.
                if (tag == -1) {
                    Intent takePicture = new Intent(context, CameraCaptureActivity.class);
                    takePicture.putExtra("From", "SecondStep");
                    ((AppCompatActivity) context).startActivityForResult(takePicture, 430);
                } else {
                    Intent editPhotoActivity = new Intent(context, AddListingEditPhotoActivity.class);
                    editPhotoActivity.putExtra("Path", getItem(tag));

                    // FirstPhoto is true only for slot 0 in portrait; in landscape every slot
                    // sends false.
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (tag == 0) {
                            editPhotoActivity.putExtra("FirstPhoto", true);
                        } else {
                            editPhotoActivity.putExtra("FirstPhoto", false);
                        }
                    } else {
                        editPhotoActivity.putExtra("FirstPhoto", false);
                    }

                    ((AppCompatActivity) context).startActivityForResult(editPhotoActivity, 429);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        HorizontalImageAdapter parentAdapter;

        public ViewHolder(View itemView, HorizontalImageAdapter adapter) {
            super(itemView);
            this.parentAdapter=adapter;
            this.image = itemView.findViewById(R.id.photo1);
            this.title = itemView.findViewById(R.id.photosText1);
        }
    }

}
