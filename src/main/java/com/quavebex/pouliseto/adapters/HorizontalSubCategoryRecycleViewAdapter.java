/*
 * Shows one category's listings as a horizontal row of square cards and pages them in through an
 * OnEndListener. The caller hands over the list and category with setData, registers the
 * listeners, then calls loadFirstResults. After that, binding the last card while fewer than the
 * category's total are loaded asks the listener for more from that position. getItemCount reads
 * the list directly, so setData must come before the row is laid out. Both listeners are static
 * fields, so setting one on any instance replaces it for every instance.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PriceTextView;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HorizontalSubCategoryRecycleViewAdapter extends RecyclerView.Adapter<HorizontalSubCategoryRecycleViewAdapter.ViewHolder> {
    private final String TAG = "HorizontalSubCategoryRecycleViewAdapter";
    private final Context context;

    private List<Listing> data;

    private int size;
    private Categories category;
    private static OnEndListener onEndListener;
    private static ItemClickListener onItemClickListener;

    public HorizontalSubCategoryRecycleViewAdapter(Context context) {
        this.context = context;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Cells are square: a fifth of the screen width on tablets or half on phones, less 3 dp
        // rounded; on a 1080 px phone at density 3 that is 540 - 9 = 531 px.
        size = (displayMetrics.widthPixels / (Utilities.isTablet(context) ? 5 : 2)) - (int) (3 * displayMetrics.density + 0.5);
    }

    public interface ItemClickListener {
        void onItemClick(int position, View view, Listing listing, String title);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_horizontal_way_list, parent, false);
        v.getLayoutParams().height = size;
        v.getLayoutParams().width = size;
        return new ViewHolder(v, this);
    }

    // asks the end listener for the first page of listings of the category
    public void loadFirstResults() {
        onEndListener.onRecyclerViewEnd(0, category, this);
    }

    public void setData(List<Listing> data, Categories category) {
        // The check is by reference, so passing the list already held, even after changing its
        // contents, neither updates the category nor refreshes the view.
        if (this.data != data) {
            this.data = data;
            this.category = category;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Listing listing = data.get(position);

        // With a category total of 10 and 6 listings loaded, binding position 5 calls the listener
        // with 5, and the call repeats each time that last row is bound until the count reaches
        // the total. The second branch also calls it when the category's currentListings is empty
        // and exactly two rows are present.
        if (((getItemCount() - 1) == position) && (category.getNumberTotalListings() != getItemCount())) {
            onEndListener.onRecyclerViewEnd(position, category, this);
        } else if ((category.currentListings.size() == 0) && (getItemCount() == 2)) {
            onEndListener.onRecyclerViewEnd(position, category, this);
        }

        // Resetting to the placeholder first keeps a recycled card from showing the previous
        // listing's image while Picasso loads the new one.
        holder.image.setImageResource(R.drawable.ic_logo_placeholder);
        Picasso.get()
                .load(listing.getThumbImageUrl(0))
                .placeholder(R.drawable.ic_logo_placeholder)
                .noFade()
                .into(holder.image);
        holder.title.setText(listing.getName());

        holder.price.setPrice(listing.getPrice());
        holder.price.setBackgroundResource(listing.getPriceTag());

        setupViewHoldersVisibilities(holder, listing);
    }

    /**
     * INVISIBLE rather than GONE keeps the card's layout size in both states; any flag other than
     * 0 takes the content branch.
     */
    private void setupViewHoldersVisibilities(final ViewHolder holder, final Listing listing) {
        // flag 0 shows only the loading panel
        if (listing.flag == 0) {
            holder.loadingPanel.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.INVISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.price.setVisibility(View.INVISIBLE);
            holder.newAd.setVisibility(View.INVISIBLE);
            holder.shadowDescriptionRelativeLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.loadingPanel.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.VISIBLE);

            // The badge is visible only when isTheAdNew returns true for the value 2.
            if (Utilities.isTheAdNew(listing.getLastUpdated(),2)) {
                holder.newAd.setVisibility(View.VISIBLE);
            } else {
                holder.newAd.setVisibility(View.INVISIBLE);
            }

            holder.shadowDescriptionRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;
        PriceTextView price;
        ImageView newAd;
        RelativeLayout loadingPanel;
        RelativeLayout shadowDescriptionRelativeLayout;

        HorizontalSubCategoryRecycleViewAdapter parentAdapter;

        public ViewHolder(View itemView, HorizontalSubCategoryRecycleViewAdapter adapter) {
            super(itemView);
            this.parentAdapter = adapter;
            this.image = itemView.findViewById(R.id.imageView1);
            this.title = itemView.findViewById(R.id.textView1);
            this.price = itemView.findViewById(R.id.textView2);
            this.newAd = itemView.findViewById(R.id.imageViewNewAd);
            this.loadingPanel = itemView.findViewById(R.id.loadingPanel);
            this.shadowDescriptionRelativeLayout  = itemView.findViewById(R.id.shadowDescriptionRelativeLayout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looks up the listing by the holder's current adapter position and passes the title
            // as it is shown on the card.
            onItemClickListener.onItemClick(getAdapterPosition(), view, parentAdapter.data.get(getAdapterPosition()), title.getText().toString());
        }
    }

    public interface OnEndListener {
        void onRecyclerViewEnd(int position, Categories category, HorizontalSubCategoryRecycleViewAdapter adapter);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public void setOnEndListener(OnEndListener endListener) {
        this.onEndListener = endListener;
    }

}
