/*
 * Looks up the listing in MapData by the key passed as selected_listing, titles the screen with
 * its name and pages through its photos in a ViewPager. Each page is an ImageView built when the
 * pager asks for it, loaded by Picasso from the listing's largest URL for that position, and
 * removed again when the pager drops it.
 */
package com.quavebex.pouliseto.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.objects.Listing;
import com.squareup.picasso.Picasso;

/**
 * The listing's photos at full size, one page each.
 */
public class ImageGalleryActivity extends PoulisetoActivity {

    private Listing selectedListing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        selectedListing = MapData.getInstance().get(getIntent().getStringExtra("selected_listing"), Listing.class,
                false);

        setTitle(selectedListing.getName());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new GalleryAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows getImageUrlsSize, so a listing with no photos gives an empty
            // pager.
            return selectedListing.getImageUrlsSize();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageGalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The placeholder logo shows while the full-size image for this position loads.
            Picasso.get().load(selectedListing.getMaxImageUrl(position))
                    .placeholder(R.drawable.ic_logo_placeholder).into(imageView);
            // The view must be added to the container here; the pager only keeps the returned
            // object as the page's key.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Because instantiateItem returns the ImageView itself, a page matches its key only by
            // identity.
            return view == object;
        }
    }
}
