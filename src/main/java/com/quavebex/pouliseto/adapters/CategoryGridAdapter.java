/*
 * Lays out Categories as fixed-size grid cells. Cell size is computed once in the constructor from
 * the screen metrics. Phones get two columns of square cells. Tablets get four columns, with cell
 * height a third of the screen height in portrait and a half in landscape, minus fixed offsets.
 * Binding fills the ribbon, background colour, name, counters and a Picasso-loaded image. Taps go
 * from ViewHolder.onClick to the adapter's ItemClickListener.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryGridAdapter extends com.quavebex.pouliseto.library.ArrayAdapter<Categories, CategoryGridAdapter.ViewHolder>{

	private final static String TAG = "CategoryGridAdapter";

	/**
	 * Each grid has its own listener. It must be set before the first tap.
	 */
	private ItemClickListener onItemClickListener;

    private Context context;
    /**
     * Same list as passed to the superclass; onBindViewHolder reads from this field, while taps
     * use getItem.
     */
    private List<Categories> values;

    private int height;
    private int width;

    public CategoryGridAdapter(Context context, List<Categories> values) {
        super(values);
        this.context = context;
		this.values = values;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int div;
        if(Utilities.isTablet(context))
            div = 4;
        else
            div = 2;

        // Subtracts about one dp, rounded. For example, a phone 1080 px wide at density 3 gives
        // 1080 / 2 − (int) 3.5 = 540 − 3 = 537.
        width = displaymetrics.widthPixels / div - (int) (displaymetrics.density + 0.5f);

        if(Utilities.isTablet(context)) {
            int orientation = context.getResources().getConfiguration().orientation;
            // For example, a portrait tablet 2560 px high at density 2 gives 2560 / 3 − 2 − 92 =
            // 853 − 94 = 759. Orientation is read only here, so the adapter must be rebuilt after
            // rotation.
            if(orientation == Configuration.ORIENTATION_PORTRAIT)
                height = (displaymetrics.heightPixels / 3) - (int) (displaymetrics.density + 0.5f)  - (int) (46 * displaymetrics.density);
            else
                height = (displaymetrics.heightPixels / 2) - (int) (displaymetrics.density + 0.5f)  - (int) (46 * displaymetrics.density);
        } else{
            // Phone cells are square.
            height = width;
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_category, parent, false);

        // Inflating with the parent but without attaching provides layout params, which are
        // overwritten here so every cell has the computed size.
        view.getLayoutParams().height = height;
        view.getLayoutParams().width = width;

        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Categories category = values.get(position);


        holder.smallRibbon.setImageResource(category.getCornerImage());
        holder.descriptionLayout.setBackgroundColor(category.getColorValue());
        holder.title.setText(category.getName());
        // The ad_counter string receives the total count first, then the new count.
        holder.description.setText(String.format(context.getString(R.string.ad_counter), category.getNumberTotalListings(), category.getNumberNewListings()));
        // fit() with centerCrop() scales the image to fill the view bounds, and noFade() skips the
        // fade-in.
        Picasso.get().load(category.getImageUrl()).fit().centerCrop().noFade().into(holder.image);
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView description;
        ImageView image;
        LinearLayout descriptionLayout;
        ImageView smallRibbon;

        CategoryGridAdapter parentAdapter;

        public ViewHolder(View itemView, CategoryGridAdapter parentAdapter) {
            super(itemView);
            this.parentAdapter  = parentAdapter;

            title = itemView.findViewById(R.id.textView1);
            description = itemView.findViewById(R.id.textView2);
            image = itemView.findViewById(R.id.imageView1);
            smallRibbon = itemView.findViewById(R.id.imageView2);
            descriptionLayout = itemView.findViewById(R.id.LinearLayout1);

            itemView.setTag(this);
            // Each holder handles its own taps and forwards them to the adapter.
            itemView.setOnClickListener(this);
        }

        public void onClick(View view) {
            // getAdapterPosition is read at tap time and is −1 when the holder is not bound.
            parentAdapter.onItemClickListener.onItemClick(getAdapterPosition(), parentAdapter.getItem(getAdapterPosition()));
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, Categories categories);
    }
}
