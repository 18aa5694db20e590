package com.mivibex.view.recyclerViewLevelTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a two-level RecyclerView list: the group's own data, its children and whether the
 * children are shown.
 */
public class RecyclerViewData<T, S> {

    private T groupData;
    private List<S> childList;
    private boolean isExpand;

    public RecyclerViewData(T groupData, List<S> childList, boolean isExpand) {
        this.groupData = groupData;
        this.childList = childList == null ? new ArrayList<S>() : childList;
        this.isExpand = isExpand;
    }

    public T getGroupData() {
        return groupData;
    }

    public List<S> getChildList() {
        return childList;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }
}
