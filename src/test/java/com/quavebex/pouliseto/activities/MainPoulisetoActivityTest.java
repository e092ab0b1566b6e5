package com.quavebex.pouliseto.activities;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;

import org.junit.Test;

public class MainPoulisetoActivityTest extends AppHarness {

    @Test
    public void launchShowsTheCategoryGridFromTheServer() {
        MainPoulisetoActivity activity = launch(MainPoulisetoActivity.class);

        RecyclerView grid = activity.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        assertEquals(store().categories.size(), grid.getAdapter().getItemCount());
    }
}
