/*
 * A mutable tree node: a title that HierarchyViewContainer shows as a row, and a child list, where
 * null or empty marks a leaf.
 */
package com.melvaren.app.widget.fragment;

import java.util.List;

/**
 * 树状数据结构
 */
public class TreeItem {

    /**
     * 文字内容
     */
    public String title;
    /**
     * 子树状数据
     */
    public List<TreeItem> children;

    /**
     * 构造函数
     */
    public TreeItem(String title, List<TreeItem> children) {
        this.title = title;
        this.children = children;
    }

}
