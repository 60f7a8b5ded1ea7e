/*
 * Shows products in a grid with 3 columns in big display mode and 4 otherwise. The adapter reports
 * taps to onItemClicked, which forwards to productListener with discount 1, the sell price and no
 * transaction. It reports count changes to onCountChanged, which calls
 * productPresenter.updatePrice. productListener arrives through onContactSelected and
 * productPresenter through setPresenter. The host refreshes data with refreshItems, setColumnMode,
 * updateTransactions and notifyAdapterChanged.
 */
package com.melvaren.app.ui.cashier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.view.ChooseProductView;
import com.melvaren.app.presenter.ProductEditPresenter;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.cart.adapter.ChooseProductAdapter;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表界面
 */
public class ProductGridFragment extends AnimatedFragment implements ChooseProductAdapter.CountChangeListener, ChooseProductAdapter.ItemClickListener {

    private GridView gridView;
    private ChooseProductAdapter adapter;
    private ChooseProductView productListener;
    private ProductEditPresenter productPresenter;

    /**
     * newInstance
     *
     * @param itemList 商品列表
     */
    public static ProductGridFragment newInstance(ArrayList<ChooseProductItem> itemList) {

        Bundle args = new Bundle();

        args.putParcelableArrayList("extra_key_product_item_list", itemList);

        ProductGridFragment fragment = new ProductGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Items come from the newInstance argument; an empty list is used only when there is no
        // arguments bundle.
        final List<ChooseProductItem> mItems = getItemsArgument(getArguments());

        View rootView = inflater.inflate(R.layout.cr_fragment_product_grid, container, false);

        gridView = (GridView) rootView;

        // 根据模式设置GridView的列数
        int viewMode = 0;
        // viewMode 1 means big items in 3 columns and 0 means 4 columns; refreshItems and
        // setColumnMode use the same mapping.
        if (AppPrefs.isProductDisplayBig()) {
            viewMode = 1;
            gridView.setNumColumns(3);
        } else {
            gridView.setNumColumns(4);
        }

        // 创建适配器
        adapter = new ChooseProductAdapter(getContext(), mItems, viewMode);
        adapter.setItemClickListener(this); // 点击监听
        adapter.setCountChangeListener(this);// 数量监听
        // productListener may still be null here if onContactSelected has not run; refreshItems
        // hands it to the adapter again.
        adapter.setNumberEditor(productListener); // 设置数量编辑器

        gridView.setAdapter(adapter);
        return rootView;
    }

    public void setPresenter(ProductEditPresenter presenter) {
        productPresenter = presenter;
    }

    /**
     * 点击条目
     *
     * @param item  商品
     * @param count 数量
     */
    @Override
    public void onItemClicked(ChooseProductItem item, double count) {
        // 创建编辑界面
        double price = item.product.getSellPrice();
        // Taps before onContactSelected are ignored.
        if (productListener != null) {
            productListener.onProductSelected(item, count, 1, price, null);
        }
    }

    public void refreshItems(List<ChooseProductItem> items) {
        // Does nothing before onCreateView has set gridView. It reuses the adapter when one exists
        // and reattaches all listeners on every call.
        if (gridView != null) {

            // 更新数据
            if (adapter == null) {
                int viewMode = 0;
                if (AppPrefs.isProductDisplayBig()) {
                    viewMode = 1;
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(4);
                }

                adapter = new ChooseProductAdapter(getContext(), items, viewMode);
            } else {
                adapter.setItems(items);
            }

            gridView.setAdapter(adapter);
            adapter.setItemClickListener(this); // 点击监听
            adapter.setCountChangeListener(this);// 数量监听
            adapter.setNumberEditor(productListener);
        }
    }


    /**
     * 获取商品列表  ArrayList<ChooseProductItem>
     *
     * @return itemList
     */
    private List<ChooseProductItem> getItemsArgument(Bundle args) {
        return args != null ? args.getParcelableArrayList("extra_key_product_item_list") : new ArrayList<ChooseProductItem>();
    }


    @Override
    public void onContactSelected(BaseView view) {
        // Only a ChooseProductView is kept; other views leave productListener unchanged.
        if (view instanceof ChooseProductView) {
            productListener = (ChooseProductView) view;
        }
    }

    /**
     * 数量变化回调
     *
     * @param item  商品条目完整信息
     * @param count 数量
     */
    @Override
    public void onCountChanged(ChooseProductItem item, double count) {

        Product product = item.product;

        // The discount is fixed at 1 and the product's sell price is used. setPresenter must have
        // been called first, or this throws.
        productPresenter.updatePrice(product, count, 1, product.getSellPrice());
    }

    /**
     * 设置列数
     *
     * @param viewMode 视图模式
     */
    public void setColumnMode(int viewMode) {
        // Nothing happens before onCreateView. Re-setting the adapter makes the grid lay out again
        // with the new view type.
        if (gridView != null) {

            if (viewMode == 1) {
                gridView.setNumColumns(3);
            } else {
                gridView.setNumColumns(4);
            }

            adapter.setViewType(viewMode);
            gridView.setAdapter(adapter);

        }
    }

    /**
     * 重置适配器
     */
    public void unregisterReceiver() {
        // Safe to call before onCreateView, since it checks for an adapter.
        if (adapter != null) {
            adapter.reset();
        }
    }

    /**
     * 同步更新当前数据
     *
     * @param currentList 已经选中列表
     */
    public void updateTransactions(List<Manifest.ManifestTransaction> currentList) {
        // updateTransactions and notifyAdapterChanged assume onCreateView has already created the
        // adapter.
        adapter.loadCounts(currentList);
    }

    /**
     * 通知数据发生改变
     */
    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

}
