package com.melvaren.app.ui.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.product.adapter.ProductAdapter;
import com.melvaren.app.ui.product.adapter.SkuSelectionListener;
import com.melvaren.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选商品界面的一页: 一个分类的商品. 点一个商品: 刷新这一行的库存, 并把商品数量加 1
 * (出货单先查库存). 所在界面须实现 ProductListView 和 SkuSelectionListener.
 */
public class ProductListFragment extends Fragment implements SearchHandler {

    protected static final String ARG_ITEMS = "items";
    protected static final String ARG_TYPE = "manifestType";

    private ArrayList<ChooseProductItem> items;
    private int manifestType;
    private SearchResultListener resultListener;

    private List<ChooseProductItem> shownItems = new ArrayList<>();
    private ProductAdapter adapter;

    public static ProductListFragment newInstance(ArrayList<ChooseProductItem> items, int manifestType) {
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(buildArguments(items, manifestType));
        return fragment;
    }

    protected static Bundle buildArguments(ArrayList<ChooseProductItem> items, int manifestType) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ITEMS, items);
        args.putInt(ARG_TYPE, manifestType);
        return args;
    }

    /**
     * 设置后, 页面建好时把本页商品交给它筛选, 显示筛选结果
     */
    public void setResultListener(SearchResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        items = args.getParcelableArrayList(ARG_ITEMS);
        if (items == null) {
            items = new ArrayList<>();
        }
        manifestType = args.getInt(ARG_TYPE, -1);
        shownItems = new ArrayList<>(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        listView.setId(R.id.choose_product_list_lv);
        adapter = new ProductAdapter(getContext(), new ArrayList<ProductItem>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onProductClicked(position);
            }
        });
        showItems(shownItems);
        if (resultListener != null) {
            resultListener.onSearch(items, this);
        }
        return listView;
    }

    @Override
    public void onResults(List<ChooseProductItem> result) {
        showItems(result);
    }

    /**
     * 换成这些商品; 列表还没建好时建好后再显示
     */
    protected void showItems(List<ChooseProductItem> result) {
        shownItems = result != null ? new ArrayList<>(result) : new ArrayList<ChooseProductItem>();
        if (adapter == null) {
            return;
        }
        List<ProductItem> rows = new ArrayList<>();
        for (ChooseProductItem item : shownItems) {
            rows.add(new ProductItem(item.product, false));
        }
        adapter.setData(rows);
    }

    private void onProductClicked(int position) {
        if (position < 0 || position >= shownItems.size()) {
            return;
        }
        ChooseProductItem item = shownItems.get(position);
        if (getActivity() instanceof SkuSelectionListener) {
            ((SkuSelectionListener) getActivity()).onSkuSelected(adapter, item, position);
        }
        if (getActivity() instanceof ProductListView) {
            ProductListView host = (ProductListView) getActivity();
            // 出货单(类型 1)先查库存
            if (manifestType == 1 && !host.checkStock(item.product, null)) {
                ToastUtils.showToast(getContext(), getString(R.string.toast_choose_product_no_stock));
                return;
            }
            host.addProductToCart(item);
        }
    }
}
