/*
 * Shows listing images as a strip of thumbnails and highlights the selected one in green. Each
 * entry is loaded with Picasso from a local file when one exists at that path, otherwise as a URL
 * string. onCreateViewHolder sizes each cell to a fifth of the screen, using the height without
 * the action bar on tablets and the width on phones, and stores five cells' total in
 * allElementsSize; getRelativeLayoutParams uses that total to centre the strip, so it needs a cell
 * created first. A tap moves the selection, redraws both cells and tells the listener.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Adapter for the listing image thumbnails; highlights the selected one.
 */

public class VerticalImageAdapter extends ArrayAdapter<String, VerticalImageAdapter.ViewHolder> {
    private final String TAG = "VerticalImageAdapter";

    private List<String> values = null;
    private final Context context;
    /**
     * Starts at 0, so the first image is highlighted until a tap moves the selection.
     */
    public int positionSelected = 0;
    private ItemClickListener onItemClickListener;
    /**
     * Stays 0 until the first cell is created.
     */
    private int allElementsSize = 0;
    private int screenWidthSize;
    private int screenHeightSize;

    public VerticalImageAdapter(Context context, List<String> imagesList) {
        super(imagesList);
        Log.i(TAG,"Initialized");
        this.context = context;
        values = imagesList;
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        screenWidthSize = displaymetrics.widthPixels;
        int actionBarHeight=0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
        }
        // Example: 1920 px tall with a 168 px action bar leaves 1752.
        screenHeightSize =  (displaymetrics.heightPixels)-actionBarHeight;

    }
    /**
     * @param parentLayoutParams the parent's layout params
     * @return LayoutParams, the margins will be set on it
     */
    public RelativeLayout.LayoutParams getRelativeLayoutParams(ViewGroup.LayoutParams parentLayoutParams) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)parentLayoutParams;
        // Tablets centre across the width, phones down the height; e.g. width 1000 and total 900
        // give 50 px on each side.
        if (((PoulisetoActivity)context).isTablet()) {
            int m = (layoutParams.width - allElementsSize) / 2;
            layoutParams.setMargins(m, 0, m, 0);
        } else {
            int m = (layoutParams.height - allElementsSize) / 2;
            layoutParams.setMargins(0, m, 0, m);
        }
        return layoutParams;
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if (position == positionSelected) {
            viewHolder.image.setBackgroundResource(R.color.green);
        } else {
            viewHolder.image.setBackgroundResource(R.color.transparent_black);
        }
        // Each value is tried as a file path first.
        File imgFile = new  File(values.get(position));
        if (imgFile.exists() ) {
            Picasso.get().load(imgFile).placeholder(R.drawable.ic_logo_placeholder).into(viewHolder.image);
        } else {
            Picasso.get().load(values.get(position)).placeholder(R.drawable.ic_logo_placeholder).noFade().into(viewHolder.image);
        }
        viewHolder.image.setOnClickListener(new View.OnClickListener ()
        {
            @Override
            public void onClick(View v)
            {
                // Both the old and the new cell are notified so the old one loses its green
                // background.
                int oldPos = positionSelected;
                positionSelected = viewHolder.getAdapterPosition();

                notifyItemChanged(oldPos);
                notifyItemChanged(positionSelected);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(positionSelected, getItem(positionSelected),  VerticalImageAdapter.this);
                }
            }
        });
    }

    public void setOnItemClickListener(final ItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int pos, String image, VerticalImageAdapter adapter);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_listing_image, parent, false);
        ViewHolder vh = new ViewHolder(v, this);
        if (((PoulisetoActivity)context).isTablet()) {
            int w;
            int paddingLeft;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                paddingLeft = Utilities.convertDpToPixel(10, context);
            }else {
                paddingLeft = Utilities.convertDpToPixel(20, context);
            }
            // Example: 1752 / 5 = 350, and with a 20 px padding 350 - 40 = 310 px per cell, so
            // allElementsSize is 1550.
            w = (screenHeightSize /5) - paddingLeft*2;
            v.getLayoutParams().width = w;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, w);
            allElementsSize = w * 5;
            v.findViewById(R.id.imageView1).setLayoutParams(layoutParams);
        } else {
            int paddingRight = Utilities.convertDpToPixel(10, context);
            // Example: 1080 / 5 = 216; with a 20 px padding each cell is 176 px tall, and
            // allElementsSize becomes 880.
            int h = (screenWidthSize /5) - paddingRight*2;
            v.getLayoutParams().height = h;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(h, RelativeLayout.LayoutParams.MATCH_PARENT);
            allElementsSize = h * 5;
            v.findViewById(R.id.imageView1).setLayoutParams(layoutParams);
        }
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        VerticalImageAdapter parentAdapter;

        public ViewHolder(View v, VerticalImageAdapter parentAdapter) {
            super(v);
            image = (ImageView) v.findViewById(R.id.imageView1);
            this.parentAdapter = parentAdapter;
        }
    }
}
