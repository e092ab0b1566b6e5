/*
 * RecyclerView adapter base that keeps its items in the list passed to the constructor, not a
 * copy, and pairs each change to that list with the matching notify call so the view updates just
 * the affected rows. Subclasses supply the view holders and binding.
 */
package com.quavebex.pouliseto.library;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ArrayAdapter<T,VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{

    private List<T> mObjects;

    public ArrayAdapter(List<T> objects) {
        this.mObjects = objects;
    }

    public void addAll(Collection<T> collection) {
        mObjects.addAll(collection);
        // The new items sit at the end, so the first new index is the new count minus the batch
        // size. For example, 5 items plus 3 added gives the range 5 to 7.
        notifyItemRangeInserted(getItemCount() - collection.size(), collection.size());
    }

    public void add(T object) {
        mObjects.add(object);
        notifyItemInserted(getItemCount() - 1);
    }

    public void clear() {
        // The count is read before clearing, since afterwards it would be zero and no rows would
        // be reported removed.
        int size = getItemCount();
        mObjects.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    public void insert(T object, int index) {
        mObjects.add(index, object);
        notifyItemInserted(index);
    }

    public void remove(T object) {
        // The index is looked up before removal, while the object is still in the list.
        int index = getPosition(object);
        mObjects.remove(object);
        notifyItemRemoved(index);
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(mObjects, comparator);
        notifyItemRangeChanged(0, getItemCount());
    }

    public List<T> getValues() {
        // Returns the backing list itself; changes made through it send no notification.
        return mObjects;
    }

}
