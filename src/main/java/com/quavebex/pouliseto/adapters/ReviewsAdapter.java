/*
 * Binds a seller's reviews into card rows and pages in more from the REST service. The constructor
 * starts the first GetMoreReviews task. After that, binding the last row while hasMore holds goes
 * through onEndMethod, which starts another task unless loading is set. Each task takes the item
 * count at creation as its skip offset and runs the GET off the main thread. It then appends any
 * returned reviews, notifies the list, clears loading and sets hasMore from whether the page was
 * empty.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.objects.Review;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.List;

/**
 * Lists a seller's reviews and fetches more from the server, STEP at a time, whenever the last row
 * is bound while more remain and no page request is running.
 */
public class ReviewsAdapter extends ArrayAdapter<Review, ReviewsAdapter.ViewHolder> {

	private final String TAG = "ReviewsAdapter";
	private final static int STEP = 10;

	private final Context context;

	/**
	 * Cleared once a page comes back empty or with a null list; from then on onBindViewHolder no
	 * longer starts requests.
	 */
	private boolean hasMore = true;
	private boolean loading; // a page request is running
	private String sellerId;
	private int dp5;
	private int dp50;

	public ReviewsAdapter(Context context, List<Review> reviews, String sellerId) {
		super(reviews);
		this.context = context;
		this.sellerId = sellerId;
		this.dp5 = Utilities.convertDpToPixel(5, context);
		this.dp50 = Utilities.convertDpToPixel(50, context);
		// The first page's skip is the size of the list passed in, so an empty list starts at
		// offset 0 and gets a full refresh.
		new GetMoreReviews().execute();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.row_item_comment, viewGroup, false);
		return new ViewHolder(v, this);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		Review feedback = getItem(position);

		holder.productNameTextView.setText(feedback.getProductName());
		holder.productDateTextView.setText(feedback.getDate());
		holder.productBuyerTextView.setText(feedback.getBuyer());
		holder.ratingNumber.setText(feedback.getRating());
		holder.ratingNumber.setBackgroundResource(getBackgroundResource(feedback.getRating()));
		holder.commentTextView.setText(feedback.getComment());

		// Margins are reset on each bind because holders are recycled; a holder that was the last
		// row would otherwise keep its 50dp bottom gap.
		RelativeLayout.LayoutParams layoutParamsCard = (RelativeLayout.LayoutParams) holder.cardView.getLayoutParams();
		layoutParamsCard.setMargins(0, dp5, 0, dp5);

		// Only the last row, and only while more may remain, triggers paging and gets the larger
		// bottom margin below the final card.
		if (getItemCount() - 1 == position && hasMore) {
			onEndMethod(holder);
			layoutParamsCard.setMargins(0, dp5, 0, dp50);
		}

		holder.loadingPanel.setVisibility(View.GONE);
		holder.cardView.setLayoutParams(layoutParamsCard);
	}

	/**
	 * Up to 2 gives dark red, up to 4 orange and above 4 green. Text that doesn't parse keeps the
	 * 10.0 default and shows green; "3" gives orange and "4.5" green.
	 */
	private int getBackgroundResource(String ratingText) {
		double rating = 10.0d;
		try {
			rating = Double.valueOf(ratingText);
		} catch (Exception e) {}

		if (rating <= 2) {
			return R.drawable.circle_dark_red;
		} else if (rating <= 4) {
			return R.drawable.circle_orange;
		} else {
			return R.drawable.circle_green;
		}
	}

	private void onEndMethod(ViewHolder holder) {
		holder.loadingPanel.setVisibility(View.VISIBLE);
		// one request at a time, or the same page would be asked for and appended twice
		if (!loading) new ReviewsAdapter.GetMoreReviews().execute();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		ReviewsAdapter parentAdapter;

		TextView ratingNumber;
		TextView productNameTextView;
		TextView productDateTextView;
		TextView productBuyerTextView;
		TextView commentTextView;

		RelativeLayout loadingPanel;
		CardView cardView;

		public ViewHolder(View v, ReviewsAdapter parentAdapter) {
			super(v);
			this.parentAdapter = parentAdapter;
			ratingNumber = (TextView) v.findViewById(R.id.ratingNumberTextView);
			productNameTextView = (TextView) v.findViewById(R.id.productNameTextView);
			productDateTextView = (TextView) v.findViewById(R.id.productDateTextView);
			productBuyerTextView = (TextView) v.findViewById(R.id.productBuyerTextView);
			commentTextView = (TextView) v.findViewById(R.id.commentTextView);
			loadingPanel = (RelativeLayout) v.findViewById(R.id.loadingPanel);
			cardView = (CardView) v.findViewById(R.id.cardView);
		}

	}

	private class GetMoreReviews extends AsyncTask<Void, Void, RestResponse> {

		/**
		 * Both are read when the task object is built, before it runs; with 20 reviews shown, the
		 * request asks for 10 from offset 20.
		 */
		private int skip = getItemCount();
		private int oldSize = getItemCount();

		@Override
		protected void onPreExecute() {
			// Runs on the main thread inside execute(), so loading is already true before the next
			// bind checks it.
			loading = true;
			super.onPreExecute();
		}

		@Override
		protected RestResponse doInBackground(Void... arg0) {
			RestServices restServices = RestServices.getInstance();
			return restServices.get(RestServices.GET_FEEDBACK + PoulisetoData.getInstance().getSessionID() + "/" + sellerId + "/" + STEP + "/" + skip,
					RestResponse.class);
		}

		@Override
		protected void onPostExecute(RestResponse result) {
			// Cleared before parsing, so a failed response doesn't block later requests; hasMore
			// stays as it was, and binding the last row again retries the same offset.
			loading = false;
			try {

				hasMore = result.feedback_results.feedback != null &&
						result.feedback_results.feedback.size() != 0;

				if (hasMore) {
					addAll(result.feedback_results.feedback);
					// A first page refreshes everything. Later pages rebind the old last row so it
					// loses its wide margin, then insert only the new rows: oldSize 10 with 10 new
					// gives a change at 9 and 10 rows inserted from 10.
					if (skip == 0) {
						notifyDataSetChanged();
					} else {
						notifyItemChanged(oldSize - 1);
						notifyItemRangeInserted(oldSize, getItemCount() - oldSize);
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, ex);
			}

			super.onPostExecute(result);
		}

	}

}
