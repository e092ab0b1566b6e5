/*
 * Binds the navigation drawer rows, where each list item is a string resource id used both as the
 * row title and as the key to its icon. A fixed map built in the constructor pairs seven section
 * titles with drawables. Clicks are forwarded by each ViewHolder to a single listener held in a
 * static field. While no user is connected, rows at positions 2 to 5 are drawn faded.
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
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.library.Log;

import java.util.HashMap;
import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<Integer, NavigationDrawerAdapter.ViewHolder> {

	private static final String TAG = "NavigationDrawerAdapter";

	// View holder class
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public NavigationDrawerAdapter parentAdapter;
		public ImageView image;
		public TextView title;
		public View itemView;

		public ViewHolder(View view, NavigationDrawerAdapter parentAdapter) {
			super(view);
			this.parentAdapter = parentAdapter;
			image = view.findViewById(R.id.imageView);
			title = view.findViewById(R.id.textView);
			itemView = view;
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Resolves the clicked item from the live adapter position. setOnItemClickListener
			// must have been called first, or the static listener is null and the click throws.
			onItemClickListener.onItemClick(getAdapterPosition(), v, parentAdapter.getItem(getAdapterPosition()));
		}
	}

	private final Context context;
	private HashMap<Integer, Integer> map;

	public NavigationDrawerAdapter(Context context, List<Integer> data) {
		super(data);
		this.context = context;
		map = new HashMap<>();

		// Keys are title string ids and values are icon drawables. Any item that is not one of
		// these seven keys makes onBindViewHolder fail when unboxing the null icon.
		try {
			map.put(R.string.title_section1, R.drawable.ic_sb_cats_icon);
			map.put(R.string.title_section2, R.drawable.ic_sb_login_icon);
			map.put(R.string.title_section3, R.drawable.ic_sb_account_icon);
			map.put(R.string.title_section4, R.drawable.ic_sb_notifications_icon);
			map.put(R.string.title_section5, R.drawable.ic_sb_my_ads_icon);
			map.put(R.string.title_section6, R.drawable.ic_sb_agores_icon);
			map.put(R.string.title_section7, R.drawable.ic_sb_favorites_icon);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	// ItemClickListener interface
	public interface ItemClickListener {
		void onItemClick(int position, View v, Integer item);
	}

	/**
	 * Static, so the most recent setOnItemClickListener call on any instance decides where clicks
	 * from every instance go.
	 */
	private static ItemClickListener onItemClickListener;

	public void setOnItemClickListener(ItemClickListener onItemClick) {
		onItemClickListener = onItemClick;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_list_drawer_slider_menu_item, parent, false);
		return new ViewHolder(view, this);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Integer item = getItem(position);

		// Change text
		holder.title.setText(item);
		// The Integer item is passed as a resource id, so setText loads the string resource rather
		// than printing the number.
		holder.image.setImageResource(map.get(item));

		// If not connected, make items greyed out
		if (!PoulisetoData.getInstance().hasUserConnected) {
			// Only these four positions are dimmed, counted from the list's order and not from the
			// item values. The alpha is reset to 1 in every other case because recycled rows keep
			// their previous alpha.
			if (position == 2 || position == 3 || position == 4 || position == 5) {
				holder.itemView.setAlpha(0.4f);
			} else {
				holder.itemView.setAlpha(1.0f);
			}
		} else {
			holder.itemView.setAlpha(1.0f);
		}
	}



}
