/*
 * Shows payment methods on the buy screen as a single-choice list with a check mark on the
 * selected row. Selection lives in the selected index and is guarded by a static lock shared by
 * every instance. It changes only through row clicks, which redraw the old and new rows and report
 * the choice to ListingBuyActivity along with this adapter's tab position. When clicks are
 * disabled, every row shows the check mark and nothing can be selected. getSelectedPaymentMethod
 * reads the same index under the lock.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ListingBuyActivity;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.newapi.PaymentMethod;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.List;

public class PaymentMethodsBasketAdapter extends ArrayAdapter<PaymentMethod, PaymentMethodsBasketAdapter.ViewHolder> {
	// Constants

	private static final Object lock = new Object();
	private static final String TAG = "PaymentMethodsBasketAdapter";

	private Context context;
	private PaymentMethodsBasketAdapter adapter;
	/**
	 * -1 means no selection. The constructor overwrites it with initialSelected, which may also be
	 * -1.
	 */
	private int selected = -1;
	private int dp2;
	/**
	 * When false, no click listener is attached and every row shows the check mark.
	 */
	private boolean enableClickListener;
	/**
	 * Passed back unchanged to setSelectedPaymentMethod, so the activity knows which tab's list
	 * made the choice.
	 */
	private int tabLayoutPosition;

	public class ViewHolder extends RecyclerView.ViewHolder {
		PaymentMethodsBasketAdapter parent;
		View paymentMethod;
		TextView paymentMethodText;
		ImageView paymentMethodIcon;
		ImageView selectedImageView;

		public ViewHolder(View v, PaymentMethodsBasketAdapter parent) {
			super(v);

			this.parent = parent;

			paymentMethod = v.findViewById(R.id.paymentMethodCardView);
			paymentMethodText = (TextView) v.findViewById(R.id.paymentMethodTextView);
			paymentMethodIcon = (ImageView) v.findViewById(R.id.paymentMethodIcon);
			selectedImageView = (ImageView) v.findViewById(R.id.selectedImageView);
		}
	}

	public PaymentMethodsBasketAdapter(List<PaymentMethod> data, Context context, boolean enableClickListener,
									   int initialSelected, int tabLayoutPosition) {
		super(data);
		this.context = context;
		this.adapter = this;
		this.enableClickListener = enableClickListener;
		this.tabLayoutPosition = tabLayoutPosition;
		this.selected = initialSelected;

		dp2 = Utilities.convertDpToPixel(2, context);
	}

	@Override
	public PaymentMethodsBasketAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_basket_method, parent, false);
		return new PaymentMethodsBasketAdapter.ViewHolder(v, this);
	}

	@Override
	public void onBindViewHolder(final PaymentMethodsBasketAdapter.ViewHolder holder,
								 final int position) {
		final PaymentMethod paymentMethod = super.getItem(position);

		// Set the text of the payment method
		holder.paymentMethodText.setText(paymentMethod.name);

		// Chosen or not selected

		if (selected == position || !enableClickListener) {
			holder.selectedImageView.setVisibility(View.VISIBLE);
		} else {
			holder.selectedImageView.setVisibility(View.INVISIBLE);
		}

		// Set the icon image

		if (paymentMethod.icon == null) {
			// Hide image & Move text up
			holder.paymentMethodIcon.setVisibility(View.GONE);
			holder.selectedImageView.setVisibility(View.GONE);
			holder.paymentMethodText.setPadding(0, dp2, 0, dp2);
		} else {
			holder.paymentMethodIcon.setVisibility(View.VISIBLE);
			holder.paymentMethodText.setPadding(0, 0, 0, 0);
			holder.paymentMethodIcon.setBackgroundResource(paymentMethod.type == null ? R.drawable.blue_card : paymentMethod.icon);
		}


		// Add listener
		if (enableClickListener) {
			holder.paymentMethod.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The lock is static, so selection changes and reads are serialized across
					// every instance of this adapter.
					synchronized (lock) {
						int oldSelected = selected;
						// The holder's current adapter position is read at click time instead of
						// the bound position, which may be stale after items move.
						selected = holder.getAdapterPosition();

						// Both rows are refreshed so that the old check mark disappears and the
						// new one appears; if nothing was selected before, oldSelected is -1.
						adapter.notifyItemChanged(oldSelected);
						adapter.notifyItemChanged(selected);

						((ListingBuyActivity) context).setSelectedPaymentMethod(tabLayoutPosition, paymentMethod);
					}
				}
			});
		}
	}

	/**
	 * Returns null when the list is empty, when nothing is selected, or when getItem throws for
	 * the stored index. In that last case the exception is logged first.
	 */
	public PaymentMethod getSelectedPaymentMethod() {
		synchronized (lock) {
			if (getItemCount() == 0) {
				return null;
			}
			try {
				if (selected == -1) {
					return null;
				}
				return getItem(selected);
			} catch (Exception e) {
				Log.e(TAG, e);
				return null;
			}
		}
	}
}
