/*
 * Shows addresses for selection inside ShowAddressesDialog. It reuses the row_item_address layout
 * of AddressAdapter but hides the edit icon and gives every card equal 5 dp top and bottom
 * margins. A tap on a card is forwarded with its position, address and view to the OnSelectedItem
 * listener registered through setOnSelectedItem, and nothing else happens inside the adapter.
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
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.rest.newapi.UserAddress;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.List;

public class AddressDialogAdapter extends ArrayAdapter<UserAddress, AddressDialogAdapter.ViewHolder> {

	private final static String TAG = "AddressDialogAdapter";

    private final Context context;
    /**
     * 5 dp converted to pixels once, in the constructor.
     */
    private int dp5;

    private OnSelectedItem<UserAddress> onSelectedItem;

    public AddressDialogAdapter(Context context, List<UserAddress> values) {
       super(values);
		this.context = context;
        dp5 = Utilities.convertDpToPixel(5,context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final UserAddress address = getItem(position);

        // INVISIBLE keeps the icon's space in the row, so text positions match the editable list.
        holder.editButton.setVisibility(View.INVISIBLE);
        holder.addressTitle.setText(address.getName());
        holder.addressFull.setText(address.getFullAddress());
        holder.addressComment.setText(address.getComments());

        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener must be set before the first tap. getAdapterPosition is read at tap
                // time rather than the bind-time position, which may be outdated after changes; it
                // is -1 when the holder is not bound.
                onSelectedItem.onSelectedItem(holder.getAdapterPosition(), address, view);
            }
        });

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
        // Every row gets the same margins, unlike AddressAdapter's larger bottom margin on the
        // last row.
        params.setMargins(0, dp5, 0, dp5);
        holder.cardView.setLayoutParams(params);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_address, parent, false);
        return new ViewHolder(view,this);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView addressTitle;
        TextView addressFull;
        TextView addressComment;

        ImageView editButton;

        CardView cardView;

        AddressDialogAdapter parentAdapter;

        public ViewHolder(View itemView, AddressDialogAdapter parentAdapter) {
            super(itemView);
            this.parentAdapter = parentAdapter;

            addressTitle = (TextView) itemView.findViewById(R.id.addressTitle);
            addressFull = (TextView) itemView.findViewById(R.id.textViewFullAddress);
            addressComment = (TextView) itemView.findViewById(R.id.textViewComment);

            editButton = (ImageView)itemView.findViewById(R.id.editButton);

            cardView = (CardView) itemView.findViewById(R.id.cardView);

        }
    }

    /**
     * ShowAddressesDialog sets this right after creating the adapter.
     */
    public void setOnSelectedItem(OnSelectedItem<UserAddress> onSelectedItem){
        this.onSelectedItem = onSelectedItem;
    }

    public interface OnSelectedItem<T>{
        void onSelectedItem(int position, UserAddress item, View view);
    }

}
