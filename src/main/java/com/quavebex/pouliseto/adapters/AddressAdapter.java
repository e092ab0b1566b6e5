/*
 * Binds the user's addresses into cards for AddressFragment. Tapping a card stores the address in
 * MapData and starts AddAddressDialog with the returned key in the "address" extra. The dialog is
 * started through the fragment, so the result arrives in the fragment's onActivityResult with
 * AddressFragment.RESULT_ADDRESS. Every card gets a 5 dp top margin, and the last card gets a
 * bottom margin of R.dimen.fab_max_size2 instead of 5 dp.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.AddAddressDialog;
import com.quavebex.pouliseto.fragments.account.AddressFragment;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.rest.newapi.UserAddress;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.List;

public class AddressAdapter extends com.quavebex.pouliseto.library.ArrayAdapter<UserAddress, AddressAdapter.ViewHolder>{

	private final static String TAG = "AddressAdapter";

    private final Context context;
    /**
     * 5 dp converted to pixels once, in the constructor.
     */
    private int dp5;
    /**
     * Bottom margin used for the final row only.
     */
    private int lastMargin;

    private AddressFragment addressFragment;

    public AddressAdapter(Context context, List<UserAddress> values, AddressFragment addressFragment) {
       super(values);
		this.context = context;
        this.addressFragment = addressFragment;
        dp5 = Utilities.convertDpToPixel(5,context);
        lastMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_max_size2);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final UserAddress address = getItem(position);

        holder.addressTitle.setText(address.getName());
        holder.addressFull.setText(address.getFullAddress());
        holder.addressComment.setText(address.getComments());

        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The address object travels through MapData; the Intent carries only the string
                // key.
                String mapKey = MapData.getInstance().put(address);

                Intent intent = new Intent(context, AddAddressDialog.class);
                intent.putExtra("address", mapKey);
                // Started from the fragment rather than the context, so the fragment receives the
                // result.
                addressFragment.startActivityForResult(intent, AddressFragment.RESULT_ADDRESS);
            }
        });

        // Margins are set on every bind because holders are recycled. A holder that was last and
        // is reused for an earlier row gets dp5 back. For example, with 4 items, only position 3
        // gets lastMargin.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
        if(getItemCount() - 1 == position)
            params.setMargins(0, dp5, 0, lastMargin);
        else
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

        CardView cardView;

        AddressAdapter parentAdapter;

        public ViewHolder(View itemView, AddressAdapter parentAdapter) {
            super(itemView);
            this.parentAdapter = parentAdapter;

            addressTitle = (TextView) itemView.findViewById(R.id.addressTitle);
            addressFull = (TextView) itemView.findViewById(R.id.textViewFullAddress);
            addressComment = (TextView) itemView.findViewById(R.id.textViewComment);

            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

}
