/*
 * Opens a seller's profile as a logged-in buyer and checks the header, the distance from a
 * simulated position, the unsold listings and the jump to the reviews screen. A second test opens
 * a seller id the store doesn't know and expects zeroed and empty fields. The helper passes the
 * seller's name padded with spaces, which the title must show trimmed.
 */
package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserProfileActivityTest extends AppHarness {

    private UserProfileActivity openProfile(String publisherId) {
        loginAs("giorgos@mail.example");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("publisher_id", publisherId).putExtra("publisher_name", " Μαρία Ν. ");
        return launch(UserProfileActivity.class, intent);
    }

    @Test
    public void profileShowsRatingAreaDistanceAndListingsAndOpensTheReviews() {
        // The permission and a current GPS fix in Athens let the screen compute its distance to
        // the seller.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location athens = new Location(LocationManager.GPS_PROVIDER);
        athens.setLatitude(37.9757);
        athens.setLongitude(23.7347);
        athens.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(athens);

        UserProfileActivity activity = openProfile("2");

        assertEquals("Μαρία Ν.", activity.getTitle().toString());
        assertEquals("4.0", text(activity, R.id.ratingNumberTextView));
        assertEquals("1 review", text(activity, R.id.ratingCountNumberTextView));
        assertEquals("Θεσσαλονίκη", text(activity, R.id.areaTextView));
        String distance = text(activity, R.id.distanceTextView);
        // The seller's area is Thessaloniki; the pattern accepts 290 to 309.9 km, with a dot or a
        // comma as decimal mark depending on locale.
        assertTrue(distance, distance.matches("(29\\d|30\\d)[.,]\\d km"));
        // Only listings with sold == 0 count, both in the number shown and in the list.
        long unsold = store().listingsOf("2").stream().filter(l -> l.sold == 0).count();
        assertEquals(String.valueOf(unsold), text(activity, R.id.numberListingsTextView));
        assertEquals(unsold, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // The button opens the reviews, carrying the seller id and the 4.0 rating shown in the
        // header.
        click(activity, R.id.invisibleButton);
        Intent reviews = started(activity);
        assertEquals(ReviewsActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("2", reviews.getStringExtra("publisher_id"));
        assertEquals(4f, reviews.getFloatExtra("rating", 0), 0f);
    }

    @Test
    public void anUnknownSellerShowsAnEmptyProfile() {
        // Seller "999" has no user, reviews or listings in the store.
        UserProfileActivity activity = openProfile("999");

        assertEquals("0", text(activity, R.id.ratingNumberTextView));
        assertEquals("0 reviews", text(activity, R.id.ratingCountNumberTextView));
        assertEquals("", text(activity, R.id.areaTextView));
        assertEquals("0", text(activity, R.id.numberListingsTextView));
        assertEquals(activity.getString(R.string.no_listings_found), text(activity, R.id.resultsTextView));
    }
}
