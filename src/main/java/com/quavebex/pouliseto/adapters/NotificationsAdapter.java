/*
 * Renders the user's saved notifications as cards. Each card shows the category name, a price
 * range and a row of spec tags, styled with the colour and price-tag drawable of the category's
 * main category. Categories are resolved by id through the PoulisetoData root category tree.
 * Tapping a card asks NotificationsFragment to search listings for that notification. The edit
 * icon opens NotificationDialog for the notification's id. Every bind also sets the card margins,
 * with extra bottom space after the last card.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.dialogs.NotificationDialog;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.fragments.NotificationsFragment;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.Notification;
import com.quavebex.pouliseto.objects.Tags;
import com.quavebex.pouliseto.utilities.LayoutUtilities;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.List;

public class NotificationsAdapter extends ArrayAdapter<Notification, NotificationsAdapter.ViewHolder> {

	// Constants

	private final String TAG = "NotificationsAdapter";

	// Global

	private final Context context;
	/**
	 * 5dp converted to pixels, used as the gap above each card and below all but the last one.
	 */
	private int dp5;
	/**
	 * Bottom margin for the last card only, sized from fab_max_size2 so that the final card can
	 * scroll clear of a floating button of that size.
	 */
	private int lastMargin;

	// Parents

	private NotificationsFragment notificationsFragment;

	// Constructor

	public NotificationsAdapter(Context context, List<Notification> dataSet, NotificationsFragment notificationsFragment) {
		super(dataSet);
		this.context = context;
		this.notificationsFragment = notificationsFragment;

		dp5 = Utilities.convertDpToPixel(5, context);
		lastMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_max_size2);

	}

	@Override
	public void onBindViewHolder(final ViewHolder holder,
								 int position) {

		final Notification notification = this.getItem(position);

		// Category

		Categories category = PoulisetoData.getInstance().getRootCategory().getCategoryById(notification.getCategoryId());

		holder.categoryName.setText(category.getName());

		// Fills the price_range_placeholder format with the from and to prices, in that order.
		holder.priceRange.setText(String.format(context.getString(R.string.price_range_placeholder), notification.getPriceFrom(), notification.getPriceTo()));

		String mainCategoryId = category.mainCategory().getId();

		// Styling failures are logged and skipped, so the card still binds. It keeps whatever
		// colours and background the recycled view had before.
		try {
			Categories mainCategory = PoulisetoData.getInstance().getRootCategory().getCategoryById(mainCategoryId);

			holder.specContainer.setBackgroundColor(mainCategory.getColorValue());
			holder.categoryName.setTextColor(mainCategory.getColorValue());

			// Set the tag icon

			holder.priceRange.setBackgroundResource(mainCategory.getPriceTag());
		} catch (Exception e) {
			Log.e(TAG, e);
		}

		// Get specs

		List<Tags> tags = Tags.createTagsDetails(getItem(position));

		LayoutUtilities.populateLinearLayoutWithTags(context, holder.specContainer, tags);

		// Hide the container when there are no tags
		holder.specContainer.setAlpha(tags.size() == 0 ? 0f : 1f);

		// Register Listeners

		holder.editIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NotificationDialog.class);
				intent.putExtra("notification_id", notification.getId());
				((PoulisetoActivity) context).startActivityForResult(intent, NotificationsFragment.NOTIFICATION);
			}
		});

		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationsFragment.searchForListings(notification);
			}
		});

		// The cast needs the card to be the row's root view, because only direct RecyclerView
		// children carry RecyclerView.LayoutParams. With 5 items, for example, position 4 gets
		// lastMargin at the bottom and positions 0 to 3 get dp5.
		RecyclerView.LayoutParams newLp = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
		newLp.setMargins(0, dp5, 0, (this.getItemCount() - 1 == position) ? lastMargin : dp5);
		holder.cardView.setLayoutParams(newLp);
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_item_notification, parent, false);
		return new ViewHolder(view, this);
	}


	public static class ViewHolder extends RecyclerView.ViewHolder {

		NotificationsAdapter parentAdapter;
		TextView categoryName;
		TextView priceRange;
		LinearLayout specContainer;
		CardView cardView;
		ImageView editIcon;

		public ViewHolder(View itemLayoutView, NotificationsAdapter parentAdapter) {
			super(itemLayoutView);

			this.parentAdapter = parentAdapter;

			categoryName = (TextView) itemLayoutView
					.findViewById(R.id.textView2);

			priceRange = (TextView) itemLayoutView
					.findViewById(R.id.textView4);

			specContainer = (LinearLayout) itemLayoutView.findViewById(R.id.spec_container);

			cardView = (CardView) itemLayoutView.findViewById(R.id.cardView);

			editIcon = (ImageView) itemLayoutView.findViewById(R.id.editIcon);
		}
	}

}
