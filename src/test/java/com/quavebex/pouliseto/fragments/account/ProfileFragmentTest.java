/*
 * Robolectric tests of the profile tab that My account opens first. The expected listing count
 * comes from the stub store's unsold listings of user "1". The first test checks the tab's count,
 * rating and area, then checks that tapping opens ReviewsActivity for "me" with every review of
 * that seller. The second leaves through drawer item 0 and comes back to check the profile again.
 * The third leaves before anything settles and expects the category grid to be filled with no
 * crash.
 */
package com.quavebex.pouliseto.fragments.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.activities.ReviewsActivity;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProfileFragmentTest extends AppHarness {

    /** Giorgos logged in, the home screen with My account open on its profile tab. */
    private MainPoulisetoActivity openMyAccount() {
        loginAs("giorgos@mail.example");
        // NEW_TERMS is stored before launch so the value is already in place when the home
        // activity starts.
        SharedPreferencesStorage.getInstance(RuntimeEnvironment.getApplication()).set("NEW_TERMS", false);
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        activity.onNavigationDrawerItemSelected(1);
        settle();
        return activity;
    }

    private long ownListings() {
        // Only listings with sold == 0 are counted; sold ones are left out of the expected number.
        return store().listingsOf("1").stream().filter(l -> l.sold == 0).count();
    }

    @Test
    public void profileTabShowsOwnRatingAreaListingsAndReviews() {
        MainPoulisetoActivity activity = openMyAccount();

        // The count is taken from the stub store before the reviews screen opens, counting reviews
        // whose seller_id is "1".
        long reviews = store().reviews.stream().filter(r -> r.seller_id.equals("1")).count();
        assertEquals(String.valueOf(ownListings()), text(activity, R.id.numberListingsTextView));
        assertEquals("5.0", text(activity, R.id.ratingNumberTextView));
        assertEquals("Αθήνα", text(activity, R.id.areaTextView));

        click(activity, R.id.invisibleButton);
        Intent own = started(activity);
        assertEquals(ReviewsActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("me", own.getStringExtra("publisher_id"));
        ReviewsActivity reviewsScreen = launch(ReviewsActivity.class, own);
        RecyclerView list = reviewsScreen.findViewById(R.id.recyclerView);
        // The reviews list is filled after launch, so the check waits until the adapter is set and
        // its count equals the reviews counted above.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == reviews);
    }

    @Test
    public void myAccountOpenedAgainShowsTheProfileAgain() {
        MainPoulisetoActivity activity = openMyAccount();
        activity.onNavigationDrawerItemSelected(0);
        settle();

        activity.onNavigationDrawerItemSelected(1);
        settle();
        assertEquals(String.valueOf(ownListings()), text(activity, R.id.numberListingsTextView));
    }

    @Test
    public void leavingMyAccountBeforeTheProfileArrivesIsNoCrash() {
        loginAs("giorgos@mail.example");
        SharedPreferencesStorage.getInstance(RuntimeEnvironment.getApplication()).set("NEW_TERMS", false);
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        activity.onNavigationDrawerItemSelected(1);
        // Only pending fragment transactions run here, not settle(), so the profile has not
        // arrived when the drawer switches away.
        activity.getSupportFragmentManager().executePendingTransactions();
        View pager = activity.findViewById(R.id.viewPager);
        // The pager is laid out by hand so its fragments get created while their loading is still
        // unfinished.
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 1800);

        activity.onNavigationDrawerItemSelected(0);
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
        // The home screen's grid is expected to hold one cell per store category once things
        // settle.
        assertEquals(store().categories.size(), ((RecyclerView) activity.findViewById(R.id.gridView1)).getAdapter().getItemCount());
    }
}
