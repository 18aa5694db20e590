// Stand-in for TableView (com.evrencoskun.tableview), which no registry serves: the table's rows in a vertical RecyclerView.
package com.evrencoskun.tableview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TableView extends FrameLayout {

    private final RecyclerView rowRecyclerView;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowRecyclerView = new RecyclerView(context);
        rowRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(rowRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The adapter makes one view per table row. */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        rowRecyclerView.setAdapter(adapter);
    }
}
