package com.melvaren.app.widget.draggable;

/**
 * 下拉刷新开始时回调 (转圈250毫秒后); 失败时调用 showError 或 showErrorById, 提示2秒后收起.
 */
public interface RefreshListener {

    void onRefresh(RefreshRelativeLayout layout);
}
