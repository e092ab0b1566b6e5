/*
 * Walks from the home grid through the second category, the first listing of its first strip, and
 * that listing's main image to reach the gallery screen, launching each started screen by hand. It
 * then checks the gallery's title and page count. It also waits until the pager's laid-out pages
 * all hold decoded pictures, both at the start and after a jump to the last page.
 */
package com.quavebex.pouliseto.activities;

import static com.quavebex.pouliseto.activities.SubCategoryActivityTest.startedScreen;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;

import org.junit.Test;

public class ImageGalleryActivityTest extends AppHarness {

    /**
     * True only when the pager has at least one child and every child shows a bitmap 160 pixels
     * wide; a placeholder or a load still in progress makes it false. An empty pager also gives
     * false, so waitFor keeps polling.
     */
    private boolean picturesShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if (!(page.getDrawable() instanceof BitmapDrawable)
                    || ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() != 160) return false;
        }
        return pager.getChildCount() > 0;
    }

    @Test
    public void galleryShowsEveryPictureOfTheListing() {
        MainPoulisetoActivity main = launch(MainPoulisetoActivity.class);
        RecyclerView grid = main.findViewById(R.id.gridView1);
        // The grid fills asynchronously, so the cell is waited for before it is clicked.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        SubCategoryActivity cars = launch(SubCategoryActivity.class, startedScreen(main, SubCategoryActivity.class));
        SubCategoryActivityTest.strip(cars.findViewById(R.id.listView1), 0)
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        ListingDetailsActivity yaris = launch(ListingDetailsActivity.class, startedScreen(cars, ListingDetailsActivity.class));
        click(yaris, R.id.imageView1);

        ImageGalleryActivity gallery = launch(ImageGalleryActivity.class, startedScreen(yaris, ImageGalleryActivity.class));
        assertEquals("Toyota Yaris 2012", gallery.getTitle().toString());
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        waitFor(() -> picturesShown(pager));
        // Jumping without animation to index 2, the last of the three pages, makes the pager lay
        // out the final pages, whose pictures are then waited for as well.
        pager.setCurrentItem(2, false);
        waitFor(() -> picturesShown(pager));
    }
}
