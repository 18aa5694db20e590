package com.mivibex.common;

import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * DiffUtil callback for two lists whose items are matched by a key (for example a file's full
 * path). Items with equal keys count as the same item, and as unchanged when they are also equal.
 */
public class MyDiffCallback<T> extends DiffUtil.Callback {

    /**
     * Gives the key an item is matched by.
     */
    public interface KeyProvider<T> {
        Object getKey(T data);
    }

    private final List<T> oldList;
    private final List<T> newList;
    private final KeyProvider<T> keyProvider;

    public MyDiffCallback(List<T> oldList, List<T> newList, KeyProvider<T> keyProvider) {
        this.oldList = oldList;
        this.newList = newList;
        this.keyProvider = keyProvider;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldKey = keyProvider.getKey(oldList.get(oldItemPosition));
        Object newKey = keyProvider.getKey(newList.get(newItemPosition));
        return oldKey == null ? newKey == null : oldKey.equals(newKey);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = oldList.get(oldItemPosition);
        T newItem = newList.get(newItemPosition);
        return oldItem == null ? newItem == null : oldItem.equals(newItem);
    }
}
