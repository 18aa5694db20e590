package com.mivibex.view.recyclerViewLevelTwo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-level RecyclerView adapter: each RecyclerViewData is a group row followed, while the
 * group is expanded, by its child rows. Tapping a group row expands or collapses it. After the
 * data list changes, call notifyRecyclerViewData.
 *
 * @param <T>  group data
 * @param <S>  child data
 * @param <VH> the row holder
 */
public abstract class BaseRecyclerViewAdapter<T, S, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context mContext;
    protected final List<RecyclerViewData> mDatas;
    /** Flattened rows: for each row, {group index, index in group or -1 for the group row}. */
    private final List<int[]> mRows = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context context, List<RecyclerViewData> datas) {
        this.mContext = context;
        this.mDatas = datas;
        buildRows();
    }

    private void buildRows() {
        mRows.clear();
        for (int g = 0; g < mDatas.size(); g++) {
            mRows.add(new int[]{g, -1});
            RecyclerViewData data = mDatas.get(g);
            if (data.isExpand()) {
                for (int c = 0; c < data.getChildList().size(); c++) {
                    mRows.add(new int[]{g, c});
                }
            }
        }
    }

    /** Rebuilds the rows from the data list and redraws. */
    public void notifyRecyclerViewData() {
        buildRows();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position)[1] < 0 ? BaseViewHolder.VIEW_TYPE_GROUP : BaseViewHolder.VIEW_TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == BaseViewHolder.VIEW_TYPE_GROUP ? getGroupView(parent) : getChildView(parent);
        return createRealViewHolder(mContext, view, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] row = mRows.get(position);
        final int groupPosition = row[0];
        RecyclerViewData data = mDatas.get(groupPosition);
        if (row[1] < 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecyclerViewData group = mDatas.get(groupPosition);
                    group.setExpand(!group.isExpand());
                    notifyRecyclerViewData();
                }
            });
            onBindGroupHolder(holder, groupPosition, position, (T) data.getGroupData());
        } else {
            onBindChildpHolder(holder, groupPosition, row[1], position, (S) data.getChildList().get(row[1]));
        }
    }

    public abstract View getGroupView(ViewGroup parent);

    public abstract View getChildView(ViewGroup parent);

    public abstract VH createRealViewHolder(Context context, View view, int viewType);

    public abstract void onBindGroupHolder(VH holder, int groupPosition, int position, T groupData);

    public abstract void onBindChildpHolder(VH holder, int groupPosition, int positionInGroup, int position, S childData);
}
