/*
 * Shows listings as square grid cards in one of three modes picked by the type given to the
 * constructor. One mode is a plain browse view, one shows the user's own ads with view and like
 * counts, an edit button and a sold mark, and one shows favorites with a status image and a remove
 * button. Taps on a card go to a static ItemClickListener shared by all instances. Removing a
 * favorite runs a DeleteFromFavorites task that sends a delete request for the listing's id and,
 * on success, empties the cached favorites and sends a local ChangeFavorites broadcast; an error
 * response is shown in a message dialog.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.SecondStepNewListingActivity;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PriceTextView;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListingGridAdapter extends ArrayAdapter<Listing, ListingGridAdapter.ViewHolder> {
    private final String TAG = "ListingGridAdapter";

    private Context context;
    private DisplayMetrics metrics;
    private int size;

    /**
     * Last-level category selection read from PoulisetoData once, at construction.
     */
    public Categories lastcategory;
    private static ItemClickListener onItemClickListener;

    /**
     * Type values are 0 for normal, 1 for own ads and 2 for favorites; any value other than 1 or 2
     * is bound as normal.
     */
    public static int TYPE_NORMAL = 0;
    private static int TYPE_MY_ADS = 1;
    private static int TYPE_FAVORITES = 2;
    private int type;
    /**
     * Holds the listing for DeleteFromFavorites. It is set on the main thread just before the task
     * is made, which keeps its own copy for the background.
     */
    private Listing thislisting;

    public ListingGridAdapter(Context context, List<Listing> data, int type) {
        super(data);
        this.context = context;
        this.type = type;

        final PoulisetoData poulisetoData = PoulisetoData.getInstance();
        lastcategory = poulisetoData.getLastLevelCategorySelection();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Cells are square: the width divided by 5 on tablets or 2 on phones, less 3 dp rounded,
        // so 1080 px at density 3 gives 531 px.
        size = (metrics.widthPixels / (Utilities.isTablet(context) ? 5 : 2)) - (int) (3 * metrics.density + 0.5);
    }

    public interface ItemClickListener {
        void onItemClick(int position, Listing listing);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_horizontal_way_list, parent, false);
        v.getLayoutParams().height = size;
        v.getLayoutParams().width = size;
        return new ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Listing listing = super.getItem(position);

        // Title and price are set in every mode; the rest depends on type.
        holder.title.setText(listing.getName());

        holder.price.setPrice(listing.getPrice());
        holder.price.setVisibility(View.VISIBLE);

        if (type == TYPE_MY_ADS) {
            holder.myAdsLayout.setVisibility(View.VISIBLE);
            holder.views.setText(listing.getViewsCounter());
            holder.likes.setText(listing.getFavoritesCounter());
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listing is stored in the MapData singleton, and whatever put returns
                    // goes in the selected_listing extra with a type of EditListing. The item is
                    // looked up by the holder's position at tap time.
                    final Intent intent = new Intent(context, SecondStepNewListingActivity.class);
                    intent.putExtra("type", "EditListing");
                    intent.putExtra("selected_listing",
                            MapData.getInstance().put(getItem(holder.getAdapterPosition())));
                    context.startActivity(intent);
                }
            });

            holder.soldImage.setVisibility(listing.isSold() ? View.VISIBLE : View.GONE);

            // A NullPointerException while setting the price tag background is printed and skipped
            // so the thumbnail still loads; each mode repeats this guard.
            try {
                holder.price.setBackgroundResource(listing.getPriceTag());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            Picasso.get()
                    .load(listing.getThumbImageUrl(0))
                    .noFade()
                    .into(holder.image);

        } else if (type == TYPE_FAVORITES) {
            holder.favoritesLayout.setVisibility(View.VISIBLE);
            holder.removeFromFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap starts a new task; the list is not changed here, and the removal
                    // shows up only through the broadcast sent on success.
                    thislisting = getItem(holder.getAdapterPosition());
                    new DeleteFromFavorites().execute();
                }
            });

            try {
                holder.price.setBackgroundResource(listing.getPriceTag());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            Picasso.get()
                    .load(listing.getThumbImageUrl(0))
                    .noFade()
                    .into(holder.image);

            // load the @3x variant of the status image
            String fileExtension = "";
            String dirPath = "";
            try {
                fileExtension = listing.getStatusImageUrl().substring(listing.getStatusImageUrl().length() - 4);
                dirPath = listing.getStatusImageUrl().substring(0,listing.getStatusImageUrl().length() - 4);
            } catch (Exception e) {
                Log.e(TAG,e);
            }

            String imageUrl = dirPath + "@3x" + fileExtension;
            Picasso.get()
                    .load(imageUrl)
                    .noFade()
                    .into(holder.statusImage);

            holder.statusText.setText(listing.getStatus());

        } else {
            try {
                // If the date check throws, the badge is hidden, as for an old listing.
                if (Utilities.isTheAdNew(super.getItem(position).getLastUpdated(), 2)) {
                    holder.newAd.setVisibility(View.VISIBLE);
                } else {
                    holder.newAd.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                holder.newAd.setVisibility(View.INVISIBLE);
            }

            // Only the normal mode shows a placeholder while the thumbnail loads.
            Picasso.get()
                    .load(listing.getThumbImageUrl(0))
                    .placeholder(R.drawable.ic_logo_placeholder)
                    .noFade()
                    .into(holder.image);

            try {
                holder.price.setBackgroundResource(listing.getPriceTag());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds the views for all three modes; each mode touches only its own subset.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;
        PriceTextView price;
        ImageView newAd;
        ImageView soldImage;
        RelativeLayout myAdsLayout;
        TextView views;
        TextView likes;
        ImageView edit;
        RelativeLayout favoritesLayout;
        TextView statusText;
        ImageView statusImage;
        ImageView removeFromFavorites;

        ListingGridAdapter parentAdapter;

        public ViewHolder(View itemView, ListingGridAdapter adapter) {
            super(itemView);
            this.parentAdapter = adapter;
            this.image = itemView.findViewById(R.id.imageView1);
            this.title = itemView.findViewById(R.id.textView1);
            this.price = itemView.findViewById(R.id.textView2);
            this.newAd = itemView.findViewById(R.id.imageViewNewAd);
            this.soldImage = itemView.findViewById(R.id.soldImage);
            this.myAdsLayout = itemView.findViewById(R.id.relativeLayoutMyAds);
            this.views = itemView.findViewById(R.id.textViewViews);
            this.likes = itemView.findViewById(R.id.textViewLikes);
            this.edit = itemView.findViewById(R.id.editAd);
            this.favoritesLayout = itemView.findViewById(R.id.relativeLayoutMyFavs);
            this.statusText = itemView.findViewById(R.id.statusText);
            this.statusImage = itemView.findViewById(R.id.statusImage);
            this.removeFromFavorites = itemView.findViewById(R.id.removeFav);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the item at the current adapter position and passes it to the static listener,
            // which must be set before any tap.
            onItemClickListener.onItemClick(getAdapterPosition(), parentAdapter.getItem(getAdapterPosition()));
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    private class DeleteFromFavorites extends AsyncTask<Void, Void, RestResponse> {
        private final Listing listing = thislisting;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RestResponse doInBackground(Void... params) {
            // Runs off the main thread. The id comes from the listing tapped when the task was made.
            return RestServices.getInstance().delete("https://www.marketplace.example/api/v4/user/favorites/" + listing.getId(),
                    RestResponse.class);
        }

        /**
         * Runs on the main thread with the delete result. A null response makes the error check
         * throw, which is caught and shown as a connection-error toast; the context must be a
         * PoulisetoActivity for the error dialog.
         */
        @Override
        protected void onPostExecute(RestResponse response) {
            try {
                if (response.error != null) {
                    ((PoulisetoActivity) context).showMessageDialog(response.error.getErrorMessage());
                } else {
                    // On success the cached favorites list is replaced with an empty one, and a
                    // ChangeFavorites intent is broadcast inside the app through
                    // LocalBroadcastManager.
                    PoulisetoData.getInstance().setFavoriteListing(new ArrayList<Listing>());
                    Intent intent = new Intent("ChangeFavorites");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(context, R.string.connection_error_send, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(response);
        }
    }

}
