package com.melvaren.app.widget.draggable;

/**
 * 可下拉的View: DraggableRelativeLayout 据此判断内容是否已滚动到顶部,可以开始下拉
 */
public interface CanPullView {

    /**
     * @return true: 内容在顶部(或为空),可以下拉
     */
    boolean canPull();
}
