/*
 * Checks that addAll reports one inserted range for the whole batch. The anonymous subclass only
 * fills the two abstract methods, and the observer records each onItemRangeInserted call as
 * start+count. With two rows already present and three added, the one record expected is "2+3":
 * the range starts right after the old last row.
 */
package com.quavebex.pouliseto.library;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The base of the app's list adapters: what it tells the list when rows are added. */
@RunWith(RobolectricTestRunner.class)
public class ArrayAdapterTest {

    @Test
    public void addAllAnnouncesEveryRowItAdds() {
        ArrayAdapter<String, RecyclerView.ViewHolder> adapter = new ArrayAdapter<String, RecyclerView.ViewHolder>(
                new ArrayList<>(List.of("a", "b"))) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Never called, because the adapter is not attached to a list.
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        List<String> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        adapter.addAll(List.of("c", "d", "e"));
        assertEquals(List.of("2+3"), inserted);
    }
}
