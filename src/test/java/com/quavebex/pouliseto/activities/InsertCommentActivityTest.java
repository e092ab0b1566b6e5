/*
 * Tests the write-a-review screen as it is reached from a seller's reviews list. openFromReviews
 * logs in the buyer, launches the reviews screen for seller id 2 and launches whatever its review
 * button started. send sets the stars with a single touch at a fraction of the bar's width, types
 * the comment, taps send and settles. One test sends no stars and expects the server's refusal
 * with no purchase marked reviewed. The other adds a second purchase from the same seller and
 * checks that picking it in a dialog makes that purchase, not the first, get the feedback flag.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoRatingBar;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class InsertCommentActivityTest extends AppHarness {

    /** Opens the screen as the reviews of seller maria (2) do for buyer giorgos. */
    private InsertCommentActivity openFromReviews() {
        loginAs("giorgos@mail.example");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewsActivity.class)
                .putExtra("publisher_id", "2").putExtra("publisher_name", "Μαρία Ν.");
        ReviewsActivity reviews = launch(ReviewsActivity.class, intent);
        click(reviews, R.id.insert_your_comment);
        // The reviews screen only records the start, so the review screen is launched from the
        // intent it started.
        return launch(InsertCommentActivity.class, started(reviews));
    }

    private void send(InsertCommentActivity activity, float starsAt, String comment) {
        PoulisetoRatingBar stars = activity.findViewById(R.id.ratingBar);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at x = width × starsAt and y = 1 sets the rating. starsAt 0 touches the
        // left edge, which the first test treats as no rating; 0.9 touches nine tenths of the way
        // along.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * starsAt, 1, 0));
        ((EditText) activity.findViewById(R.id.commentEditText)).setText(comment);
        click(activity, R.id.sendButton);
        settle();
    }

    @Test
    public void aReviewWithoutStarsIsRefusedWithTheServersMessage() {
        InsertCommentActivity activity = openFromReviews();

        send(activity, 0, "Καλό");

        assertEquals("Επιλέξτε βαθμολογία.",
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("message"));
        assertFalse(activity.isFinishing());
        // The buyer's first purchase in the store keeps has_feedback false after the refusal.
        assertFalse(store().purchasesOf("1").get(0).has_feedback);
    }

    @Test
    public void withTwoPurchasesTheOnePickedIsReviewed() {
        // A second purchase by buyer 1 from seller 2 is added before the screen opens, so the
        // screen has two purchases to choose from, and the new one sits at position 1 of the
        // dialog.
        Store.Purchase second = new Store.Purchase();
        second.id = "599";
        second.buyer_id = "1";
        second.seller_id = "2";
        second.product_id = "103";
        second.title = "Θήκη σιλικόνης για iPhone";
        second.image = "l103a";
        store().purchases.add(second);
        InsertCommentActivity activity = openFromReviews();
        // Before any choice, the screen shows the first purchase's title.
        assertEquals("Ηλεκτρική σκούπα Rowenta", text(activity, R.id.purchaseTitleTextView));

        click(activity, R.id.purchaseLayout);
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The dialog's list is measured and laid out by hand so that view holders exist for
        // findViewHolderForAdapterPosition.
        choices.measure(0, 0);
        choices.layout(0, 0, 1080, 1920);
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Θήκη σιλικόνης για iPhone", text(activity, R.id.purchaseTitleTextView));
        send(activity, 0.9f, "Όπως περιγραφόταν.");

        assertTrue(activity.isFinishing());
        assertTrue(second.has_feedback);
        // The feedback goes only to the picked purchase; the first one is left untouched.
        assertFalse(store().purchasesOf("1").get(0).has_feedback);
    }
}
