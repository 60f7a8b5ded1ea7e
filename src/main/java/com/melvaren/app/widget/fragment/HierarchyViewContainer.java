/*
 * Renders a tree of TreeItem nodes as a flat vertical list of TextView rows inside a scroll view,
 * and opens or closes branches when a row is tapped. setItems clears the single inner LinearLayout
 * and adds the root rows. A row with children gets a click listener that inserts its child rows
 * directly below it, or removes every deeper row that follows it. Each row keeps its depth under
 * tag_first; once it has been tapped, it also keeps its open state under tag_second. Child rows
 * are built only when their parent opens, and they are rebuilt on each later open.
 */
package com.melvaren.app.widget.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvaren.app.resource.base.R;

import java.util.List;

/**
 * 树状结构View容器，提供树状结构视图，可自动添加子元素，
 * 使用方法：调用{@link #setItems(List)}设置树状视图数据{@link TreeItem}，树状数据是无限层次递归结构
 */
public class HierarchyViewContainer extends ScrollView {

    /**
     * Context
     */
    private Context context;
    /**
     * ItemRow高度，默认DP值50
     */
    private int rowHeight;
    /**
     * 边距
     */
    private int padding;
    /**
     * 根布局
     */
    private LinearLayout contentLayout;

    /**
     * 构造函数
     */
    public HierarchyViewContainer(Context context) {
        super(context);
        // All three constructors end in init, so the inner layout and sizes exist before any
        // setItems call.
        init(context);
    }

    /**
     * 构造函数
     */
    public HierarchyViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造函数
     */
    public HierarchyViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化操作，添加根容器，并设置rowHeight和padding
     *
     * @param context Context
     */
    private void init(Context context) {
        this.context = context;
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes one direct child, so every row goes into contentLayout rather than
        // into this view.
        addView(contentLayout);
        // Sizes are in pixels: at density 2.0, rows are 100 px tall and padding is 32 px.
        rowHeight = dpToPx(50);
        padding = dpToPx(16);
    }

    /**
     * dp值转为px值
     */
    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 50 dp at density 1.75 gives
        // 87.5 + 0.5, which becomes 88.
        return (int) (density * dp + 0.5f);
    }

    /**
     * 设置树状数据，会自动绘制视图
     *
     * @param items 根树状数据集合
     */
    public void setItems(final List<TreeItem> items) {
        // Removes every row, open branches included, so each call rebuilds from the data; a null
        // list only clears.
        contentLayout.removeAllViews();
        if (items != null) {
            addItems(items, 0, null);
        }
    }

    /**
     * 添加树状视图
     *
     * @param items     树状数据
     * @param level     层级
     * @param parentTV  TextView
     */
    private void addItems(final List<TreeItem> items, final int level, TextView parentTV) {
        // 倒序添加至parent视图正确的index
        for (int i = (items.size() - 1); i >= 0; i--) {
            // Under a parent, going backwards and inserting each row at the parent's index + 1
            // keeps list order: for children A, B of P, B goes to P+1, then A goes to P+1 and
            // pushes B to P+2.
            TreeItem treeItem = items.get(i);
            final TextView itemView = createItemView(treeItem, level);
            // The depth tag is what collapseItems compares, so every row gets it, leaf or not.
            itemView.setTag(R.id.tag_first, level);
            // 设置子树状点击事件
            final List<TreeItem> children = treeItem.children;
            // A null or empty child list makes a leaf row with no click listener.
            if (children != null && children.size() > 0) {
                // 添加操作按钮
                itemView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.switch_off, 0, 0, 0);
                // 点击后打开或折叠
                final int childLevel = level + 1;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tag_second is null until the first tap, which always opens; after that,
                        // each tap flips it between true and false.
                        if (v.getTag(R.id.tag_second) != null) {
                            boolean opened = (boolean) v.getTag(R.id.tag_second);
                            if (opened) {
                                itemView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.switch_off, 0, 0, 0);
                                collapseItems(itemView, childLevel);
                            } else {
                                expandItems(children, childLevel, itemView);
                            }
                            v.setTag(R.id.tag_second, !opened);
                        } else {
                            itemView.setTag(R.id.tag_second, true);
                            expandItems(children, childLevel, itemView);
                        }
                    }
                });
            } else {
                // A leaf row has no indicator drawable, so it gets one more padding on the left:
                // at padding 32 and level 1, 80 px becomes 112 px.
                itemView.setPadding(itemView.getPaddingLeft() + padding, 0, padding, 0);
            }
            if (parentTV == null) {
                contentLayout.addView(itemView);
            } else {
                // The parent's index does not move while rows go in after it, so each sibling
                // lands right below the parent.
                contentLayout.addView(itemView, contentLayout.indexOfChild(parentTV) + 1);
            }
        }
    }

    /**
     * 打开子树状数据视图
     *
     * @param items     树状数据
     * @param level     层级
     * @param parentTV  TextView
     */
    private void expandItems(List<TreeItem> items, int level, TextView parentTV) {
        // Children come fresh from the data, so branches under them start closed again even if
        // they were open before.
        addItems(items, level, parentTV);
        parentTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.switch_on, 0, 0, 0);
    }

    /**
     * 折叠树状子数据视图
     *
     * @param parentView 被折叠的那一行
     * @param level 层级
     */
    private void collapseItems(View parentView, int level) {
        // Removes only the rows right below the parent, up to the next row of a lower level, so
        // an open sibling keeps its children.
        int index = contentLayout.indexOfChild(parentView) + 1;
        // Removing at a fixed index shifts the next row into it; with rows P(0), C1(1), G(2),
        // C2(1), Q(0), collapsing P at level 1 removes C1, G and C2, then stops at Q.
        while (index < contentLayout.getChildCount()
                && (int) contentLayout.getChildAt(index).getTag(R.id.tag_first) >= level) {
            contentLayout.removeViewAt(index);
        }
    }

    /**
     * 创建ItemView
     *
     * @param treeItem 树状数据
     * @param level    层级
     * @return item TextView
     */
    private TextView createItemView(TreeItem treeItem, int level) {
        TextView item = new TextView(context);
        // 设置宽高
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        item.setLayoutParams(params);
        // 设置文字颜色和大小
        if (level == 0) {
            item.setTextColor(Color.BLACK);
            item.setTextSize(16);
        }
        // 设置居中
        item.setGravity(Gravity.CENTER_VERTICAL);
        // 设置Padding
        item.setPadding((int) (padding + padding * level * 1.5), 0, padding, 0);
        // 设置Drawable和Text间距
        item.setCompoundDrawablePadding(padding / 2);
        // 设置选中效果
        int[] attr = {android.R.attr.selectableItemBackground};
        // Reads the theme's selectableItemBackground so rows show touch feedback; the TypedArray
        // is recycled once the drawable is read.
        TypedArray ta = context.obtainStyledAttributes(attr);
        Drawable drawableFromTheme = ta.getDrawable(0);
        item.setBackgroundDrawable(drawableFromTheme);
        ta.recycle();
        // 设置文字
        item.setText(treeItem.title);
        return item;
    }

}
