/*
 * A HashMap that reports value changes to one listener, but only through putWithNotify and
 * removeWithNotify. The inherited put and remove stay silent. The listener runs on the caller's
 * thread, after the map has been updated.
 */
package com.mivibex.common;

import java.util.HashMap;
import java.util.Objects;

public class ObservableHashMap<K, V> extends HashMap<K, V> {
    private ObservableHashMapDataChangeListener mDataChangeListener;

    /**
     * Replaces any listener set earlier; passing null turns notifications off.
     */
    public void addValueChangeListener(ObservableHashMapDataChangeListener listener) {
        mDataChangeListener = listener;
    }

    public void putWithNotify(K key, V value) {
        V oldValue = super.put(key, value);
        // Objects.equals handles null, so putting an equal value, or null over an absent key,
        // sends no notification.
        if (!Objects.equals(oldValue, value)) {
            if (mDataChangeListener != null){
                mDataChangeListener.onChanged(key, oldValue, value);
            }
        }
    }

    public void removeWithNotify(Object key){
        V oldValue = super.remove(key);
        // A key that was absent, or mapped to null, sends no notification. A real removal reports
        // an empty string as the new value.
        if (oldValue != null){
            if (mDataChangeListener != null){
                mDataChangeListener.onChanged(key, oldValue, "");
            }
        }
    }

    @Override
    public V put(K key, V value) {
        return super.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return super.remove(key);
    }
}
