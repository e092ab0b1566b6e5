/*
 * Binds payment response items into selectable cards for a RecyclerViewDialog, showing each item's
 * image, title and description. The dialog supplies its OnSelectedItem callback through
 * setOnSelectedItem. A tap on a card reports the position, the item and the tapped view to that
 * callback, so it must be set before any card can be tapped.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.dialogs.RecyclerViewDialog;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.rest.newapi.PaymentsResponse;
import com.quavebex.pouliseto.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListingDialogAdapter extends ArrayAdapter<
        PaymentsResponse, ListingDialogAdapter.ViewHolder> implements RecyclerViewDialog.ArrayAdapterInterface<PaymentsResponse> {

    private final String TAG = "ListingDialogAdapter";
    private final Context context;
    private int dp5;

    /**
     * Set by the dialog; it stays null until setOnSelectedItem is called.
     */
    RecyclerViewDialog.OnSelectedItem<PaymentsResponse> onSelectedItem;

    public ListingDialogAdapter(Context context, List<PaymentsResponse> data) {
        super(data);
        this.context = context;
        // Five dp in pixels, computed once and used as the top and bottom margin of every card.
        dp5 = Utilities.convertDpToPixel(5, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PaymentsResponse listingResponse = super.getItem(position);
        Picasso.get().load(listingResponse.getImage()).into(holder.productImageView);
        holder.listingTitleTextView.setText(listingResponse.getTitle());
        holder.listingDescriptionTextView.setText(listingResponse.getDescription());
        // The item passed is the one bound here, while the position is read from the holder at the
        // moment of the tap.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectedItem.onSelectedItem(holder.getAdapterPosition(), listingResponse, v);
            }
        });

        // The cast holds only when the card is the row's root view, since only direct RecyclerView
        // children carry RecyclerView.LayoutParams; the margins are set again on every bind.
        RecyclerView.LayoutParams layoutParams=(RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
        layoutParams.setMargins(0, dp5, 0, dp5);
        holder.cardView.setLayoutParams(layoutParams);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_listing, parent, false);
        return new ViewHolder(v, ListingDialogAdapter.this);
    }

    @Override
    public void setOnSelectedItem(RecyclerViewDialog.OnSelectedItem<PaymentsResponse> onSelectedItem) {
        this.onSelectedItem = onSelectedItem;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ListingDialogAdapter parentAdapter;
        TextView listingTitleTextView;
        TextView listingDescriptionTextView;
        CardView cardView;
        ImageView productImageView;

        public ViewHolder(View itemView, ListingDialogAdapter adapter) {
            super(itemView);
            this.parentAdapter = adapter;
            this.listingTitleTextView = itemView.findViewById(R.id.listingTitleTextView);
            this.listingDescriptionTextView = itemView.findViewById(R.id.listingDescriptionTextView);
            this.productImageView = itemView.findViewById(R.id.productImageView);
            this.cardView = itemView.findViewById(R.id.cardView);
        }
    }

}
