/*
 * Shows one row per child category of the selected parent category, each row holding a horizontal
 * strip of that category's listings, and pages in more listings from the REST service when a strip
 * reaches its end. onBindViewHolder wires each row's strip adapter, its scroll, item and end
 * callbacks, and shows a loading panel while a category has listings on the server but none loaded
 * yet. Reaching the end starts a GetSubCategoryListings task only when the shared task map holds
 * no running task for that category id and the permission map allows it; an empty page sets that
 * permission to false. The task fetches a page in the background, merges it into the category's
 * list and the parent's ListingsToDisplay on the main thread, then notifies the outer and strip
 * adapters.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ListingDetailsActivity;
import com.quavebex.pouliseto.activities.SubCategoryActivity;
import com.quavebex.pouliseto.custom.HorizontalRecyclerView;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.SafeLinearLayoutManager;
import com.quavebex.pouliseto.interfaces.SubCategoryListingCount;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.AllListings;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This adapter handles the subCategory (child category) listings.
 */
public class SubCategoryAdapter extends ArrayAdapter<ArrayList<Listing>, SubCategoryAdapter.ViewHolder> {

    public static final int STEP = 50;       // listings requested per page
    public List<ArrayList<Listing>> values;  // list with all the subCategories
    public List<Categories> catList;         // simple category list
    /**
     * 63 dp in pixels, e.g. 126 at density 2.0.
     */
    int adHeight;
    int bottom;                              // the bottom margin
    private final Context context;
    private final String TAG = "SubCategoryAdapter";
    private LinearLayoutManager mLayoutManager;
    private RecyclerView horizontalRecyclerView;
    /**
     * Static, so the listener last set on any instance handles row clicks for every instance.
     */
    private static ItemClickListener onItemClickListener;
    /**
     * Kept so the paging task can notify this outer adapter.
     */
    private SubCategoryAdapter adapter;
    private Categories selectedCat;             // the selected parent category
    private SubCategoryListingCount subCategoryListingCount;
    private int size; // the height of the subCategory listing
    private DisplayMetrics metrics;

    public SubCategoryAdapter(Context context, List<ArrayList<Listing>> values, List<Categories> catList, Categories selected, SubCategoryListingCount subCategoryListingCount){
        super(values);
        this.context = context;
        this.values = values;
        this.catList = catList;
        this.selectedCat= selected;
        adapter = this;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        adHeight = (int) ((metrics.density * 63f));
        bottom = (int) ((metrics.density * 3f));
        // Phone example: width 1080, density 3.0 gives 1080/2 = 540, minus (int)(9 + 0.5) = 9, so
        // 531 px; tablets divide the width by 5 instead.
        size= (metrics.widthPixels/(Utilities.isTablet(context)?5:2))-(int)(metrics.density * 3f + 0.5);
        this.subCategoryListingCount = subCategoryListingCount;
    }

    @Override
    public SubCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_two_way_list, parent, false);
        return new ViewHolder(v, this);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Log.i(TAG, "position " + position + "  " + catList.get(position).getName() + " and: " + catList.size());

        // single subCategory adapter
        HorizontalSubCategoryRecycleViewAdapter currentAdapter = viewHolder.horizontalSubCategoryRecycleViewAdapter;
        // The holder's strip adapter is reused across rows, so it gets this row's listings and
        // category on every bind.
        currentAdapter.setData(catList.get(position).getCurrentListings(), catList.get(position));
        // A category with no listings on the server gets a 1 px strip instead of the full height.
        viewHolder.horizontalRecyclerView.getLayoutParams().height = catList.get(position).getNumberTotalListings()>0?size:1;

        viewHolder.horizontalRecyclerView.setTag(this);
        // callBacks
        viewHolder.horizontalRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, every visible listing id is reported; an index past the
                // loaded list throws, is logged and ends the loop. The category is looked up by
                // the position captured at bind time.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        int lastVisible = layoutManager.findLastVisibleItemPosition();
                        for (int i = firstVisiblePosition; i <= lastVisible; i++) {  // visible items only

                            // Interface to "send" report
                            String currentListingId = catList.get(position).getCurrentListings().get(i).getId();
                            subCategoryListingCount.sendReport(currentListingId);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, "IndexOutOfBoundsException " + e.toString());
                    }
                }
            }

        });
        // do nothing just take it
        viewHolder.loadingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // LISTENERS #1 (on Image click)
        currentAdapter.setOnItemClickListener(new HorizontalSubCategoryRecycleViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int subPos, View view, Listing listing, String title) {
                // avoid going in further
                if (((PoulisetoActivity) context).isSearchOpen()) {
                    return;
                }
                // flag 0 == don't open this listing
                if ((listing.flag == 0)) {
                    return;
                }
                Intent intent = new Intent(context, ListingDetailsActivity.class);
                // The listing reaches the details screen through the MapData singleton; only the
                // value its put returns goes in the intent.
                intent.putExtra("selected_listing", MapData.getInstance().put(listing));
                context.startActivity(intent);
                ((SubCategoryActivity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        });


        // LISTENERS #2 (end of RecyclerView)
        currentAdapter.setOnEndListener(new HorizontalSubCategoryRecycleViewAdapter.OnEndListener() {
            @Override
            public void onRecyclerViewEnd(final int itemPosition, Categories cat, HorizontalSubCategoryRecycleViewAdapter adapter) {
                // Stops once the loaded count reaches the server total, e.g. 50 of 50; an empty
                // list still goes on, but doInBackground then makes no request when the total is
                // 0.
                if ((cat.currentListings.size() >= cat.getNumberTotalListings())
                        && (cat.currentListings.size() != 0)) {
                    return;// avoid going in again when no more data in DB
                }
                // Uses the holder's current adapter position, not the bind-time position, to look
                // up the category.
                if ((!PoulisetoData.getInstance().asyncTaskMap.contains(catList.get(viewHolder.getAdapterPosition()).getId()))
                        && requestPermission(catList.get(viewHolder.getAdapterPosition()))) {
                    new GetSubCategoryListings(cat, viewHolder.getAdapterPosition(), adapter).execute();
                }
            }
        });

        // Nothing loaded yet but listings exist: loads the first results and shows a loading panel
        // as tall as the strip.
        if (catList.get(position).getCurrentListings().size() == 0 && catList.get(position).getNumberTotalListings()>0) {
            viewHolder.horizontalSubCategoryRecycleViewAdapter.loadFirstResults();
            ((RelativeLayout.LayoutParams) viewHolder.loadingPanel.getLayoutParams()).height = size;
            viewHolder.loadingPanel.setVisibility(View.VISIBLE); // make it shown at start
        } else {
            viewHolder.loadingPanel.setVisibility(View.GONE);
        }
        // Every row takes the active parent category's colour.
        viewHolder.topContainer.setBackgroundColor(PoulisetoData.getInstance().getActiveParentCat().getColorValue());
        viewHolder.title.setText(catList.get(position).getName());
        // The total on the server, not the loaded count, is shown through the parenthesis format
        // string.
        viewHolder.number.setText(String.format(context.getString(R.string.parenthesis), catList.get(position).getNumberTotalListings()));

    }

    /**
     * Check if we can use this AsyncTask
     */
    private boolean requestPermission(Categories category) {
        // A category with no entry may load; otherwise its stored value decides, which becomes
        // false once a page comes back empty.
        if (!PoulisetoData.getInstance().asyncTaskPermissionMap.contains(category.getId())) {
            return true;
        } else {
            return PoulisetoData.getInstance().asyncTaskPermissionMap.retrieve(category.getId());
        }
    }

    /**
     * The AsyncTask used to get more listings
     */
    private class GetSubCategoryListings extends AsyncTask<Void, Void, Void> {

        /**
         * Starts true and is not changed in this class.
         */
        private boolean permission = true;
        private int skip ;
        private Categories category;
        private HorizontalSubCategoryRecycleViewAdapter horizontalSubCategoryRecycleViewAdapter=null;
        private int position;
        private int oldSize;
        private Set<Listing> merged; // the loaded listings and the new page, put in the lists on the main thread

        public GetSubCategoryListings(Categories category, int position, HorizontalSubCategoryRecycleViewAdapter horizontalSubCategoryRecycleViewAdapter) {
            this.category = category;
            this.position = position;
            // The loaded count is the offset of the next page, e.g. 50 loaded asks for listings 50
            // to 99.
            skip = category.currentListings.size();
            if (permission) { // map the new task
                // Registering in the constructor marks the category busy before execute, so
                // another end callback meanwhile starts no second task.
                PoulisetoData.getInstance().asyncTaskMap.set(category.getId(), this);
            }
            this.horizontalSubCategoryRecycleViewAdapter = horizontalSubCategoryRecycleViewAdapter;
            // The strip size before the merge, used to work out the inserted range.
            oldSize= horizontalSubCategoryRecycleViewAdapter.getItemCount();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (permission) {
                try {
                    // With a total of 0 no request is made and merged stays null.
                    if (category.getNumberTotalListings() != 0) {
                        // api/v4/categories/{categoryid}/listings/{step}/{skip}
                        AllListings allListings = RestServices.getInstance().get("https://www.classifieds.example/api/v4/categories/" + category.getId() + "/listings/" + STEP + "/" + skip, AllListings.class);
                        try{// fails when the list is still empty
                            // Marks the last loaded listing openable for now; onPostExecute sets
                            // it back to 0 if more remain.
                            category.currentListings.get(category.currentListings.size()-1).flag=1;
                        }catch (Exception e){
                            // nothing to mark
                        }
                        // conversion to set is used to avoid DUPLICATES
                        Set<Listing> set = new LinkedHashSet<>(category.currentListings);
                        // Old listings keep their order first, then new ones; listings equal to
                        // loaded ones are dropped.
                        set.addAll(allListings.listings);
                        merged = set;

                        // attach specification names to the new listings
                        for( Listing l : allListings.listings){
                            // Specification names come from each listing's own category, found by
                            // id in the root tree, which may differ from the one being paged.
                            Categories actualCat = PoulisetoData.getInstance().getRootCategory().getCategoryById(l.getCategoryId());
                            actualCat.addSpecificationsNameForListing(l);
                        }

                        // store the updated lists in the shared category tree
                        new Thread() {
                            @Override
                            public void run() {
                                // Copies list references into the shared root tree on a separate
                                // thread, outside the main thread's merge.
                                PoulisetoData.getInstance().getRootCategory().getCategoryById(category.getId()).currentListings = category.currentListings;
                                PoulisetoData.getInstance().getRootCategory().getCategoryById(selectedCat.getId()).ListingsToDisplay = selectedCat.ListingsToDisplay;
                            }
                        }.start();

                        // Only an empty page closes paging for this category; a short page does
                        // not.
                        if (allListings.listings.size() == 0) { // we ask for more but we have no more results to return
                            PoulisetoData.getInstance().asyncTaskPermissionMap.set(category.getId(), false); // at this point we are sure of the final listing number
                        }
                    }
                } catch (Exception e) {
                    // On any failure merged stays null, so onPostExecute changes no list but still
                    // notifies.
                    Log.e(TAG, e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // delete task from Map
            PoulisetoData.getInstance().asyncTaskMap.delete(category.getId());
            // The task map entry is removed before this check, so a later end callback can start a
            // new task even after a failure.
            if (permission) {
                try{
                    // The strip reads these lists on this thread, so they change only here.
                    if (merged != null) {
                        // Clearing and refilling keeps the same list object, so anything holding
                        // it sees the new contents.
                        category.currentListings.clear();
                        category.currentListings.addAll(merged);
                        // add to the parent category
                        selectedCat.ListingsToDisplay.addAll(merged);
                    }
                    // First page refreshes the row and its whole strip; later pages redraw the old
                    // last cell and insert the rest, e.g. oldSize 50 and 100 items give a change
                    // at 49 and 50 inserted at 50.
                    if(this.skip==0){
                        adapter.notifyDataSetChanged();
                        adapter.notifyItemChanged(position);
                        horizontalSubCategoryRecycleViewAdapter.notifyDataSetChanged();
                    }else{
                        horizontalSubCategoryRecycleViewAdapter.notifyItemChanged(oldSize-1);
                        horizontalSubCategoryRecycleViewAdapter.notifyItemRangeInserted(oldSize, horizontalSubCategoryRecycleViewAdapter.getItemCount()-oldSize);
                    }
                    // if there are listings to see for this category, set items back to normal
                    if ((PoulisetoData.getInstance().asyncTaskPermissionMap.retrieve(category.getId(), true))
                            && (category.currentListings.size() < category.getNumberTotalListings())) {
                        // retrieve defaults to true when the id is absent; paging open and fewer
                        // loaded than the total re-marks the last listing as not openable.
                        category.currentListings.get(category.currentListings.size() - 1).flag=0;
                    }
                }catch (Exception e){
                    // A failure here is only logged, leaving lists and adapters as they stood.
                    Log.e(TAG, e);
                }
            }
            super.onPostExecute(result);
        }
    }

    public void setOnItemClickListener(final ItemClickListener mItemClickListener) {
        // Writes the static field, replacing the listener for all instances.
        SubCategoryAdapter.onItemClickListener = mItemClickListener;
    }

    public static interface ItemClickListener {
        public void onItemClick(int pos, Categories cat);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Each holder builds its own horizontal layout manager and strip adapter once; binds only swap
     * the data inside them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout topContainer;
        TextView title;
        TextView number;
        HorizontalRecyclerView horizontalRecyclerView;
        HorizontalSubCategoryRecycleViewAdapter horizontalSubCategoryRecycleViewAdapter;
        RelativeLayout loadingPanel;
        SubCategoryAdapter parentAdapter;

        public ViewHolder(View v, SubCategoryAdapter parentAdapter) {
            super(v);

            this.parentAdapter = parentAdapter;

            horizontalRecyclerView = (HorizontalRecyclerView) v.findViewById(R.id.lvItems);
            horizontalRecyclerView.setHasFixedSize(true);
            final SafeLinearLayoutManager llm = new SafeLinearLayoutManager(context);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            horizontalRecyclerView.setLayoutManager(llm);
            horizontalSubCategoryRecycleViewAdapter = new HorizontalSubCategoryRecycleViewAdapter(context);
            horizontalRecyclerView.setAdapter(horizontalSubCategoryRecycleViewAdapter);

            topContainer = (RelativeLayout) v.findViewById(R.id.RelativeLayout1);
            title = (TextView) v.findViewById(R.id.textView1);
            number = (TextView) v.findViewById(R.id.textView2);

            loadingPanel = (RelativeLayout) v.findViewById(R.id.loadingPanel);

            v.setTag(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // Uses the current adapter position; a missing listener or a stale position
                // throws, and the exception is only logged.
                onItemClickListener.onItemClick(getAdapterPosition(), (parentAdapter.catList.get(getAdapterPosition())));
            } catch (Exception e) {
                android.util.Log.e("Exception", e.toString());
            }
        }

    }
}
