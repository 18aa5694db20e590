// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout), which no registry serves: the layout's interface.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Ends the load-more the listener was told of, so a new one can start. */
    RefreshLayout finishLoadmore();

    /** As finishLoadmore(); success is not shown. */
    RefreshLayout finishLoadmore(boolean success);
}
