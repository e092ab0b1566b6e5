/*
 * Wraps a RecyclerView in a cancelable dialog with an optional title, and turns an item selection
 * into dismissing the dialog and then calling the caller's listener. The adapter must implement
 * ArrayAdapterInterface so the dialog can install its own selection listener on it. Construction
 * builds the dialog, but only show displays it.
 */
package com.quavebex.pouliseto.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.MaxSizeRecyclerView;
import com.quavebex.pouliseto.library.ArrayAdapter;

public class RecyclerViewDialog<T> {
    private static final String TAG = "RecyclerViewDialog";

    public interface OnSelectedItem<T> {
        void onSelectedItem(int position, T obj, View view);
    }

    public interface ArrayAdapterInterface<T> {
        void setOnSelectedItem(OnSelectedItem<T> onSelectedItem);
    }

    private Context context;

    private PoulisetoDialog dialog;
    private MaxSizeRecyclerView recyclerView;
    private TextView title;
    private ArrayAdapter<T, ? extends RecyclerView.ViewHolder> arrayAdapter;

    private OnSelectedItem<T> onSelectedItem;

    public RecyclerViewDialog(@NonNull Context context, Integer titleInt, @NonNull ArrayAdapter<T, ? extends RecyclerView.ViewHolder> arrayAdapter,
                              RecyclerView.LayoutManager layoutManager, OnSelectedItem<T> onSelectedItem) {

        // Checked up front because the selection hook below casts the adapter, so an unsuitable
        // adapter fails at construction rather than later.
        if (!(arrayAdapter instanceof ArrayAdapterInterface)) {
            throw new UnsupportedClassVersionError("Array adapter must implements ArrayAdapterInterface");
        }

        this.onSelectedItem = onSelectedItem;
        this.arrayAdapter = arrayAdapter;
        this.context = context;

        dialog = new PoulisetoDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_recyclerview);

        this.title = dialog.findViewById(R.id.dialogTitle);

        // A null title hides the title view entirely instead of leaving an empty line.
        if (titleInt == null) {
            this.title.setVisibility(View.GONE);

        } else {
            this.title.setText(titleInt);
        }

        recyclerView = dialog.findViewById(R.id.recyclerView);
        // Caps the list at three fifths of the screen height, truncating the fifth first: 1921
        // pixels gives 384, then 1152.
        recyclerView.setMaxHeight((int) (context.getResources().getDisplayMetrics().heightPixels / 5F) * 3);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(arrayAdapter);

        ((ArrayAdapterInterface<T>) this.arrayAdapter).setOnSelectedItem(new OnSelectedItem<T>() {
            @Override
            public void onSelectedItem(int position, T obj, View view) {
                dialog.dismiss();
                RecyclerViewDialog.this.onSelectedItem.onSelectedItem(position, obj, view);
            }
        });
    }

    public void show() {
        this.dialog.show();
    }
}
