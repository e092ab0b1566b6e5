/*
 * Tests the purchases section. A purchase without feedback offers a review link that starts the
 * comment screen for the seller. Sending a comment records the rating and the review in the stub
 * store. Once its result is handed back, the row shows the rating in place of the link and refuses
 * a second review.
 */
package com.quavebex.pouliseto.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.InsertCommentActivity;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoRatingBar;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class MyPurchasesFragmentTest extends AppHarness {

    /**
     * Lays the grid out at a fixed 1080 x 1920 so the first row has a view holder; otherwise
     * findViewHolderForAdapterPosition can answer null.
     */
    private static View firstRow(MainPoulisetoActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void aPurchaseIsReviewedOnceThroughInsertComment() {
        loginAs("giorgos@mail.example");
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);
        // Drawer item 4 is the purchases section.
        activity.onNavigationDrawerItemSelected(4);
        settle();

        View row = firstRow(activity);
        assertEquals("Ηλεκτρική σκούπα Rowenta", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        row.findViewById(R.id.textViewReview).performClick();
        IntentForResult review = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InsertCommentActivity.class.getName(), review.intent.getComponent().getClassName());
        // publisher_id carries the seller's user id, 2 for this purchase.
        assertEquals("2", review.intent.getStringExtra("publisher_id"));

        InsertCommentActivity comment = launch(InsertCommentActivity.class, review.intent);
        PoulisetoRatingBar stars = comment.findViewById(R.id.ratingBar);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP event at 70% of the bar's width sets the rating; the store and row
        // checks below expect a score of 4.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 1, 0));
        ((EditText) comment.findViewById(R.id.commentEditText)).setText("Πολύ καλή συνεργασία.");
        click(comment, R.id.sendButton);
        settle();

        assertTrue(comment.isFinishing());
        // The comment screen finishes with RESULT_OK, the code handed back to the home screen
        // below.
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        // The first purchase of user 1 is now flagged as having feedback with rating 4, and the
        // review text is the last entry in the store's reviews.
        Store.Purchase purchase = store().purchasesOf("1").get(0);
        assertTrue(purchase.has_feedback);
        assertEquals(4f, purchase.rating, 0f);
        Store.Review saved = store().reviews.get(store().reviews.size() - 1);
        assertEquals("Πολύ καλή συνεργασία.", saved.text);

        // Returning the result under the review intent reloads the list, so the row is fetched
        // again rather than reused.
        shadowOf(activity).receiveResult(review.intent, Activity.RESULT_OK, null);
        settle();
        row = firstRow(activity);
        assertEquals(View.GONE, row.findViewById(R.id.textViewReview).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ratingBar).getVisibility());
        assertEquals(4f, ((PoulisetoRatingBar) row.findViewById(R.id.ratingBar)).getScore(), 0f);
        // Once rated, tapping the row's image leads to a message saying the transaction can't be
        // commented on.
        row.findViewById(R.id.imageView1).performClick();
        assertEquals(activity.getString(R.string.you_cannot_comment_this_transaction),
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("message"));
    }
}
