package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter over the caller's list, kept, not copied: one row per element, the element
 * as the row's item and its position as its id. Subclasses make the rows.
 */
public abstract class ListItemAdapter<E> extends BaseAdapter {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final List<E> list;

    protected ListItemAdapter(Context context, List<E> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
