/*
 * Shows the user's purchases as a grid of square image tiles and lets the user review a purchase
 * that has no feedback yet. The constructor works out the tile side length once from the screen
 * width, and onCreateViewHolder applies it to every inflated row. Each bind chooses between two
 * modes from hasFeedback(). A purchase with feedback shows its rating and answers taps with a
 * message dialog. A purchase without feedback shows a review label and opens
 * InsertCommentActivity. The chosen purchase reaches that activity through the PoulisetoData
 * singleton, and the result is delivered to the owning fragment.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.quavebex.pouliseto.activities.InsertCommentActivity;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.PoulisetoRatingBar;
import com.quavebex.pouliseto.fragments.MyPurchasesFragment;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.rest.newapi.PaymentsResponse;
import com.quavebex.pouliseto.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListingPurchasesGridAdapter extends ArrayAdapter<PaymentsResponse, ListingPurchasesGridAdapter.ViewHolder> {
	private final String TAG = "ListingGridAdapter";

	private Context context;
	private int size;
	private DisplayMetrics metrics;
	private MyPurchasesFragment fragment;

	public ListingPurchasesGridAdapter(MyPurchasesFragment fragment, List<PaymentsResponse> data) {
		super(data);
		this.context = fragment.getContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Splits the screen width into 5 columns on tablets or 2 on phones, then subtracts about
		// 3dp, rounded to whole pixels, for spacing. For example, on a 1080px-wide phone at
		// density 3 the result is 1080 / 2 - (int) 9.5 = 540 - 9 = 531px.
		size = metrics.widthPixels / (Utilities.isTablet(context) ? 5 : 2) - (int) (metrics.density * 3 + 0.5);
		this.fragment = fragment;
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_item_my_purchases, parent, false);
		// Width and height both get the same precomputed size, so every tile is square whatever
		// the layout file declares.
		view.getLayoutParams().height = size;
		view.getLayoutParams().width = size;
		return new ViewHolder(view, this);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder,
								 int position) {
		final PaymentsResponse paymentsResponse = getItem(position);

		holder.title.setText(paymentsResponse.getTitle());

		// Rows are recycled, so both optional views are hidden first and only the one that fits
		// this purchase's state is shown again below.
		holder.ratingBar.setVisibility(View.GONE);
		holder.textViewReview.setVisibility(View.GONE);

		holder.ratingBar.setScrollToSelect(false);

		Picasso.get().load(paymentsResponse.getImage()).into(holder.image);

		// Purchases with feedback can't be commented on again, so the image tap only shows a
		// dialog. The context must be a PoulisetoActivity or the cast fails on click.
		if (paymentsResponse.hasFeedback()) {
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PoulisetoActivity)context).showMessageDialog(R.string.you_cannot_comment_this_transaction);
				}
			});
			holder.ratingBar.setScore(paymentsResponse.getRatingValue());
			holder.ratingBar.setVisibility(View.VISIBLE);
		} else {
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, InsertCommentActivity.class);
					intent.putExtra("publisher_id", paymentsResponse.getSellerId());
					intent.putExtra("publisher_name", context.getResources().getString(R.string.review_listing));
					// The purchase goes into a one-element list in the shared PoulisetoData
					// singleton rather than into the intent. The list has to be stored before the
					// activity starts, so that the activity can read it.
					List<PaymentsResponse> results = new ArrayList<>();
					results.add(paymentsResponse);
					PoulisetoData.getInstance().setPaymentsResponses(results);
					// Starting from the fragment with REFRESH_ITEMS routes the result back to
					// MyPurchasesFragment, so it can reload the list after a review.
					fragment.startActivityForResult(intent, MyPurchasesFragment.REFRESH_ITEMS);
				}
			});
			holder.textViewReview.setVisibility(View.VISIBLE);
			holder.textViewReview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The review label reuses the image's click handler, so both paths open the
					// same comment screen with the same data.
					holder.image.performClick();
				}
			});
		}


	}


	/**
	 * Looks up the row's child views once per inflated row so that binds don't repeat
	 * findViewById.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView  image;
		TextView title;
		RelativeLayout relativeLayout;
		ListingPurchasesGridAdapter parentAdapter;
		TextView textViewReview;
		PoulisetoRatingBar ratingBar;

		public ViewHolder(View itemLayoutView, ListingPurchasesGridAdapter parentAdapter) {
			super(itemLayoutView);
			this.parentAdapter = parentAdapter;
			image = (ImageView) itemLayoutView
					.findViewById(R.id.imageView1);

			title = (TextView) itemLayoutView
					.findViewById(R.id.textView1);
			relativeLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.relativeLayoutMyPurchases);
			textViewReview = (TextView) itemLayoutView.findViewById(R.id.textViewReview);
			ratingBar = (PoulisetoRatingBar) itemLayoutView.findViewById(R.id.ratingBar);

		}
	}

}
