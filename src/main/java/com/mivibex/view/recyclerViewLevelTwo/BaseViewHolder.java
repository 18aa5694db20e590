package com.mivibex.view.recyclerViewLevelTwo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a BaseRecyclerViewAdapter: a group row (viewType VIEW_TYPE_GROUP) or a child row
 * (VIEW_TYPE_CHILD). groupView and childView are the roots of the two row layouts, found by the
 * ids the subclass names; the one the row does not hold is null.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE_GROUP = 0;
    public static final int VIEW_TYPE_CHILD = 1;

    protected final Context mContext;
    public final int viewType;
    public View groupView;
    public View childView;

    public BaseViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        this.mContext = context;
        this.viewType = viewType;
        groupView = itemView.getId() == getGroupViewResId() ? itemView : itemView.findViewById(getGroupViewResId());
        childView = itemView.getId() == getChildViewResId() ? itemView : itemView.findViewById(getChildViewResId());
    }

    /** Id of the root view of the child row layout. */
    public abstract int getChildViewResId();

    /** Id of the root view of the group row layout. */
    public abstract int getGroupViewResId();
}
