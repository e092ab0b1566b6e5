/*
 * Drives the reviews screen of seller "2" under two logged-in viewers and checks its paging and
 * whether the write-a-review button shows. The helper logs in, builds the intent with the
 * publisher id, name and rating extras, and launches the screen through the harness. The first
 * test seeds eleven more reviews, lays the list out so its rows bind, and counts adapter rows as
 * pages arrive.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReviewsActivityTest extends AppHarness {

    /**
     * The comment button's visibility depends on who is watching, so the login comes before the
     * launch.
     */
    private ReviewsActivity openReviewsOfMaria(String viewer) {
        loginAs(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewsActivity.class)
                .putExtra("publisher_id", "2").putExtra("publisher_name", "Μαρία Ν.").putExtra("rating", 4f);
        return launch(ReviewsActivity.class, intent);
    }

    /** Lays the list out tall enough that every row is bound, as scrolling to its end does. */
    private void scrollToEnd(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        settle();
    }

    @Test
    public void reviewsArePagedAndABuyerCanWriteOne() {
        for (int i = 1; i <= 11; i++) {
            Store.Review r = new Store.Review();
            r.seller_id = "2";
            r.buyer_id = "3";
            r.title = "Προϊόν " + i;
            r.date = "01.12.2026";
            r.name = "Νίκος Γ.";
            r.text = "Σχόλιο " + i;
            r.rating = "3";
            store().reviews.add(r);
        }
        ReviewsActivity activity = openReviewsOfMaria("giorgos@mail.example");

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The first page holds ten rows although the seller now has twelve reviews: the eleven
        // added above plus one the store already held.
        assertEquals(10, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        list.getAdapter().notifyItemChanged(9); // the last row bound again before its next page arrives
        scrollToEnd(list);
        // Binding the last row pulls the second page, which brings the remaining two: 10 + 2 = 12.
        assertEquals(12, list.getAdapter().getItemCount());
        scrollToEnd(list);
        // A second pass at the end must neither add pages nor repeat rows once all twelve are
        // loaded.
        assertEquals(12, list.getAdapter().getItemCount());
        // Row 11 is not one of the added "Σχόλιο" reviews but the one the store held before.
        TextView last = list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.commentTextView);
        assertEquals("Η τσάντα ήταν όπως στις φωτογραφίες.", last.getText().toString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.insert_your_comment).getVisibility());
        click(activity, R.id.insert_your_comment);
        Intent comment = started(activity);
        assertEquals(InsertCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("2", comment.getStringExtra("publisher_id"));
    }

    @Test
    public void aBuyerWhoReviewedAllPurchasesGetsNoCommentButton() {
        ReviewsActivity activity = openReviewsOfMaria("nikos@mail.example");

        // INVISIBLE, not GONE, so the button still keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.insert_your_comment).getVisibility());
    }
}
