/*
 * Shows the product catalogue for the cashier as category tabs above a child ProductGridFragment,
 * with a search box and a toggle between big and small product display. Grouped products arrive
 * through showGroupedItems, are kept in productMap and filtered by the selected tab's tag, and
 * each result goes to the grid through showProducts, which creates the grid on first use. Typing a
 * keyword hides the tabs and hands the keyword to the list presenter; clearing it applies the
 * selected tab's filter again. Presenters come back through addListener after the binding in
 * onAttach. Selection listeners set by onContactSelected are forwarded to the grid, so the parent
 * must set them before products are chosen.
 */
package com.melvaren.app.ui.cashier;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.ManifestEntry;
import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.HintView;
import com.melvaren.app.callback.view.ChooseProductView;
import com.melvaren.app.library.resource.R;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.ProductEditPresenter;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.util.MessageDispatcher;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.app.view.ProductChooseView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.TypeViewGroup;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductListFragment extends AnimatedFragment implements View.OnClickListener,
        ServiceBindView,ProductChooseView {

    private View rootView;
    /**
     * Holds the 全部 tab followed by one tab per category; each tab's tag is the map key it filters
     * by.
     */
    private TypeViewGroup typeContainer;
    private EditText searchEdit;
    private View emptyView;
    private View contentView;
    /** 商品显示方式切换按钮 */
    private ImageView displayTypeView;

    /**
     * Receives chosen products; it is set through onContactSelected and used by showItem, addItem
     * and updateProductInCart.
     */
    private ChooseProductView productSelectListener;

    private RefreshPresenter productPresenterRef;
    private ProductEditPresenter listPresenter;

    private HintView chooseListener;
    /**
     * Created by showProducts or found by its tag in onViewStateRestored, and null until then, so
     * most callbacks check it before use.
     */
    private ProductGridFragment productListFragment;
    //按分类分组的商品
    private Map<String, ArrayList<ChooseProductItem>> productMap;

    /**
     * Creates the fragment with an empty arguments bundle; no arguments are read later.
     */
    public static ProductListFragment unregisterReceiver() {
        Bundle args = new Bundle();
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cr_fragment_product_list, container, false);
        typeContainer = (TypeViewGroup) rootView.findViewById(R.id.product_list_type_container);
        contentView = rootView.findViewById(R.id.choose_product_content_view);
        emptyView = rootView.findViewById(R.id.product_list_empty_example);
        searchEdit = (EditText) rootView.findViewById(R.id.choose_product_search_view);
        displayTypeView = (ImageView) rootView.findViewById(R.id.product_list_display_type_view);

        // productListFragment is normally still null at this point, so updateDisplayType only sets
        // the icon.
        bindEvents();
        updateDisplayType();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // Presenters are bound before super.onAttach and stored by type in addListener.
        PresenterBinder.attach(this, RefreshPresenter.class, ProductEditPresenter.class);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Clears pending callbacks on the content view's handler, so the runnable posted in
        // addGroupedItems does not run after detach.
        if (contentView != null && contentView.getHandler() != null) {
            contentView.getHandler().removeCallbacksAndMessages(null);
        }
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        productPresenterRef.dismiss();
    }

    @Override
    public void bindService(ManifestOperateService manifestService) {
        // The service is attached before hideProgress is called.
        listPresenter.attachService(manifestService);
        listPresenter.hideProgress();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();

        // After recreation the child grid is found by its class-name tag and is given the product
        // listener again, which may still be null at that point.
        String  listTag = FragmentUtils.getClassName(ProductGridFragment.class);
        productListFragment = (ProductGridFragment) fragmentManager.findFragmentByTag(listTag);
        if (productListFragment != null) {
            productListFragment.onContactSelected(productSelectListener);
        }
    }

    /**
     * 更新显示状态图标
     */
    private void updateDisplayType() {
        if (AppPrefs.isProductDisplayBig()) {
            displayTypeView.setImageResource(R.drawable.icon_product_big);
        } else {
            displayTypeView.setImageResource(R.drawable.icon_product_small);
        }

        if (productListFragment != null) {
            // 1 selects the big layout and 0 the small one.
            int columnMode = AppPrefs.isProductDisplayBig() ? 1 : 0;
            productListFragment.setColumnMode(columnMode);
        }
    }

    /**
     * Every summary resets the grid (its counts); the arguments are not used.
     */
    @Override
    public void showRecord(int type, String key, long time, String name, long count) {
        if (productListFragment != null) {
            productListFragment.unregisterReceiver();
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindEvents() {
        TouchFeedbackListener touchListener = new TouchFeedbackListener();
        //设置文本变化监听器
        searchEdit.addTextChangedListener(searchWatcher);
        displayTypeView.setOnClickListener(this);
        displayTypeView.setOnTouchListener(touchListener);
        // Clicks on the root view also reach onClick, which does nothing for ids it does not
        // match.
        rootView.setOnClickListener(this);
    }

    @Override
    public void showAmounts(double price, double weight) {

    }

    @Override
    public void showCount(int count) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showGroupedItems(Map<String, ArrayList<ChooseProductItem>> groupedItems) {
        // A null or empty map shows the empty view and keeps the previous productMap.
        if (groupedItems == null || groupedItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // The keys are copied into a new list because addTypeTabs reverses its list in place;
            // the starting order is the map's key-set order.
            List<String> keys = new ArrayList<>();
            Set<String> keySet = groupedItems.keySet();
            keys.addAll(keySet);
            addTypeTabs(keys);
            this.productMap = groupedItems;
            // Starts unfiltered, which matches the 全部 tab that addTypeTabs leaves selected.
            filterByType("");
        }
    }

    @Override
    public void addGroupedItems(Map<String, ArrayList<ChooseProductItem>> groupedItems) {
        if (productListFragment != null) {
            // The new items are not read here; a refresh of the grid is posted to the content
            // view's queue instead of running at once.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    productListFragment.notifyAdapterChanged();
                }
            });
        }
    }

    @Override
    public void showItems(List<ChooseProductItem> items) {
        // The cast needs an ArrayList; any other List implementation throws ClassCastException.
        showProducts((ArrayList<ChooseProductItem>) items);
    }

    @Override
    public void showGroups(List<ManifestEntry> groups, int currentPage) {

    }

    @Override
    public void showProduct(Product product, InventoryDetail inventoryDetail) {

    }

    @Override
    public void showTransactions(int currentPage, List<Manifest.ManifestTransaction> transactions) {
        // Transactions reach the grid only once it exists; calls made before then are dropped.
        if (productListFragment != null) {
            productListFragment.updateTransactions(transactions);
        }
    }

    @Override
    public void addItems(List<ChooseProductItem> products) {
        if (productListFragment != null) {
            //通知数据集变化了
            productListFragment.notifyAdapterChanged();
        }
    }

    @Override
    public void showItem(ChooseProductItem item) {
        if (item != null) {
            // productSelectListener must have been set through onContactSelected first. The call passes
            // fixed 0 and 1, the sell price, and no transaction.
            double price = item.product.getSellPrice();
            productSelectListener.onProductSelected(item, 0, 1, price,null);
        }
    }

    @Override
    public void addItem(ChooseProductItem item) {
        if (item == null) {
            // A null item means the search found nothing.
            ToastUtils.showToast(activity,"未搜索到商品");
        } else {
            MessageDispatcher.sendMessage(activity, item.product.getName());
            // For a found item, its name is shown and the listener scrolls to the transaction with
            // that product's uuid; productSelectListener must already be set.
            productSelectListener.scrollToTransaction(item.product.getUuid());
        }
    }

    @Override
    public void showCategories(List<ManifestEntry> manifests) {
        // Any call shows the low-stock message, and the list itself is not read.
        ToastUtils.showToast(activity,"库存不足啦");
    }

    @Override
    public void showProductWithSkus(Product product, HashMap<String, List<SKUValue>> skuMap, InventoryDetail inventoryDetail) {

    }

    /**输入监听器*/
    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable text) {
            String keyword = text.toString();
            // An empty keyword shows the tabs again and filters by the first selected tab; if no
            // tab is selected, the grid keeps the search results.
            if (TextUtils.isEmpty(keyword)) {
                typeContainer.setVisibility(View.VISIBLE);
                int childCount = typeContainer.getChildCount();
                for(int i = 0; i < childCount; i++){
                    View child = typeContainer.getChildAt(i);
                    if(child.isSelected()){
                        String type = (String)child.getTag();
                        filterByType(type);
                        return;
                    }
                }
            } else {
                // Unlike GONE, INVISIBLE keeps the tab row's space while searching.
                typeContainer.setVisibility(View.INVISIBLE);
                //按关键字搜索
                listPresenter.showMessage(keyword);
            }
        }
    };

    private void filterByType(String type) {
      List<ChooseProductItem> tempProds;
        // An empty tag means 全部, so all groups are flattened. A tag with no group gives an empty
        // list rather than null.
        if (TextUtils.isEmpty(type)) {
            tempProds = flattenProducts(productMap);
        } else {
            tempProds = productMap.get(type);
            if (tempProds == null) {
                tempProds = new ArrayList<>();
            }
        }
        showProducts((ArrayList<ChooseProductItem>)tempProds);
    }

    /**
     * 显示商品列表
     */
    private void showProducts(ArrayList<ChooseProductItem> items) {
        // The first call creates and adds the grid; later calls show it and swap its items.
        // Listeners and presenter are re-set on every call, so values from a later onContactSelected
        // reach the grid next time.
        FragmentManager fragmentManager = getChildFragmentManager();
        if (productListFragment == null) {
            productListFragment = ProductGridFragment.newInstance(items);
            FragmentUtils.addFragment(fragmentManager, productListFragment, R.id.product_list_fragment);
        } else {
            FragmentUtils.showFragment(fragmentManager, productListFragment);
            productListFragment.refreshItems(items);
        }
        productListFragment.onContactSelected(chooseListener);
        productListFragment.onContactSelected(productSelectListener);
        productListFragment.setPresenter(listPresenter);
        // The presenter is also told which items are now shown.
        listPresenter.showChosenProducts(items);
    }

    /**
     * 添加分类
     */
    private void addTypeTabs(List<String> tabs) {
        // Old tabs are removed first so that repeated calls do not pile up tabs.
        typeContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The 全部 tab always comes first, starts selected, and carries an empty tag so that
        // filterByType shows every product.
        TextView tab = (TextView) inflater.inflate(R.layout.cr_common_type_tv, typeContainer, false);
        tab.setSelected(true);
        tab.setText("全部");
        tab.setTag("");
        tab.setOnClickListener(this);
        typeContainer.addView(tab);

        // This reverses the caller's list in place, so the tabs after 全部 appear in reverse key-set
        // order.
        Collections.reverse(tabs);
        for (String type : tabs) {
            String tabType2 = type;
            // "|" is escaped because split takes a regex. Key "A|B" shows "A" with tag "A|B", and
            // a key without "|" shows as is. Products without a category ("|") only show under 全部.
            String[] split = tabType2.split("\\|");
            if (split.length == 0 || split[0].isEmpty()) {
                continue;
            }
            type = split[0];

            TextView tabType = (TextView) inflater.inflate(R.layout.cr_common_type_tv, typeContainer, false);
            tabType.setText(type);
            // The tag keeps the full key so that filterByType can look the group up in productMap.
            tabType.setTag(tabType2);
            tabType.setOnClickListener(this);
            typeContainer.addView(tabType);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every category tab shares the id common_type_tv; tapping the tab that is already
        // selected does nothing.
        if (id == R.id.common_type_tv) {
            if (!v.isSelected()) {
                int childCount = typeContainer.getChildCount();
                // Exactly one tab ends up selected, and afterTextChanged relies on that to restore
                // the filter.
                for (int i = 0; i < childCount; i++) {
                    View child = typeContainer.getChildAt(i);
                    if (child == v) {
                        child.setSelected(true);
                    } else {
                        child.setSelected(false);
                    }
                }
                String type = (String) v.getTag();
                filterByType(type);
            }
        } else if (id == R.id.product_list_display_type_view) {
            // The preference is flipped first, and then the icon and the grid column mode follow
            // its new value.
            AppPrefs.setProductDisplayBig(!AppPrefs.isProductDisplayBig());
            updateDisplayType();
        }
    }

    /**
     * 绑定 Presenter
     */
    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        if (presenter instanceof RefreshPresenter) {
            productPresenterRef = (RefreshPresenter) presenter;
        } else if (presenter instanceof ProductEditPresenter) {
            listPresenter = (ProductEditPresenter) presenter;
        }
    }

    @Override
    public void onContactSelected(BaseView baseView) {
        // A view that implements both interfaces fills both fields.
        if (baseView instanceof HintView) {
            chooseListener = (HintView) baseView;
        }

        if (baseView instanceof ChooseProductView) {
            productSelectListener = (ChooseProductView) baseView;
            // The grid is updated at once only if it is added; otherwise showProducts or
            // onViewStateRestored passes the listener on later.
            if (productListFragment != null && productListFragment.isAdded()) {
                productListFragment.onContactSelected(baseView);
            }
        }
    }


    /**
     * 按商品uuid找到商品并交给选择回调
     */
    public void updateProductInCart(String productUuid, double sellCount, double quantity, double retailAlterMoney, Manifest.ManifestTransaction transaction) {
        // Nothing happens before any groups have been loaded.
        if (productMap != null) {
            List<ChooseProductItem> products = flattenProducts(productMap);
            for (ChooseProductItem itemSpec : products) {
                // Every match is reported, so a product listed in more than one group is sent once
                // for each group.
                if (itemSpec.product.getUuid().equals(productUuid)) {
                    if (productSelectListener != null) {
                        productSelectListener.onProductSelected(itemSpec, sellCount, quantity, retailAlterMoney, transaction);
                    }
                }
            }
        }
    }

    /**
     * A null map gives an empty list; items keep the order of map.values() and then the order
     * within each group.
     */
    private List<ChooseProductItem> flattenProducts(Map<String, ArrayList<ChooseProductItem>> map) {
        List<ChooseProductItem> products = new ArrayList<>();
        if (map != null) {
            for (ArrayList<ChooseProductItem> p: map.values()) {
                products.addAll(p);
            }
        }
        return products;
    }

    /**
     * 搜索商品
     */
    public void search(String keyword) {
        // The keyword is ignored until the ProductEditPresenter has been bound.
        if (listPresenter != null) {
            listPresenter.showError(keyword);
        }
    }

}
