/*
 * Lists the user's stored payment methods, each with a name, an icon and a remove button. Margins
 * are recomputed on every bind from three pixel sizes resolved once in the constructor. The remove
 * button hands card deletion to the EveryPayProvider passed in. The adapter's own list is not
 * changed here.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.rest.newapi.PaymentMethod;
import com.quavebex.pouliseto.utilities.Utilities;
import com.quavebex.pouliseto.utilities.payment.EveryPayProvider;

import java.util.List;

public class PaymentMethodsAdapter extends ArrayAdapter<PaymentMethod, PaymentMethodsAdapter.ViewHolder> {
	// Constants

	private static final Object lock = new Object();
	private EveryPayProvider everyPayProvider;

	private Context context;
	private PaymentMethodsAdapter adapter;
	private int lastMargin;
	private int dp8;
	private int sidesMargin;

	/**
	 * Non-static inner class, so each holder also keeps an implicit reference to the adapter that
	 * created it.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		PaymentMethodsAdapter parent;
		RelativeLayout paymentMethod;
		TextView paymentMethodText;
		ImageView paymentMethodIcon;
		ImageView remove;

		public ViewHolder(View v, PaymentMethodsAdapter parent) {
			super(v);

			this.parent = parent;

			paymentMethod = (RelativeLayout) v.findViewById(R.id.paymentMethodCardView);
			paymentMethodText = (TextView) v.findViewById(R.id.paymentMethodTextView);
			paymentMethodIcon = (ImageView) v.findViewById(R.id.paymentMethodIcon);
			remove = (ImageView) v.findViewById(R.id.removeImageView);
		}
	}

	public PaymentMethodsAdapter(List<PaymentMethod> data, Context context, EveryPayProvider everyPayProvider) {
		super(data);
		this.context = context;
		this.adapter = this;
		this.everyPayProvider = everyPayProvider;

		// Pixel sizes are resolved once here: the last row's bottom gap, the 8dp spacing between
		// rows, and the horizontal margins on each side.
		lastMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_max_size2);
		dp8 = Utilities.convertDpToPixel(8, context);
		sidesMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
	}

	@Override
	public PaymentMethodsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method, parent, false);
		return new PaymentMethodsAdapter.ViewHolder(v, this);
	}

	@Override
	public void onBindViewHolder(final PaymentMethodsAdapter.ViewHolder holder,
								 final int position) {
		final PaymentMethod paymentMethod = super.getItem(position);

		holder.paymentMethodText.setText(paymentMethod.name);
		// Methods without a type fall back to the generic blue card drawable; otherwise the
		// method's own icon resource is used.
		holder.paymentMethodIcon.setBackgroundResource(paymentMethod.type == null ? R.drawable.blue_card : paymentMethod.icon);

		holder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only methods without a PayPal account are deleted, and only through a provider,
				// so a null provider turns the tap into a no-op. Any refresh of the list after
				// deletion has to come from elsewhere.
				if (paymentMethod.paypalAccount == null) {
					if (everyPayProvider != null)
						everyPayProvider.deleteCreditCard(paymentMethod.creditCard);
				}
			}
		});

		// Margins, with extra space below the last item
		// The cast requires paymentMethodCardView to be the row's root. Side and top margins are
		// set on every bind, and the bottom margin is larger for the last row.
		RecyclerView.LayoutParams newLp = (RecyclerView.LayoutParams) holder.paymentMethod.getLayoutParams();
		newLp.setMargins(sidesMargin, dp8, sidesMargin, (this.getItemCount() - 1 == position) ? lastMargin : dp8);
		holder.paymentMethod.setLayoutParams(newLp);
	}
}
