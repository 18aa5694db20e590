/*
 * Callback that receives a changed key together with its previous value and its new value.
 */
package com.mivibex.common;

public interface ObservableHashMapDataChangeListener {
    void onChanged(Object key, Object oldValue, Object newValue);
}
