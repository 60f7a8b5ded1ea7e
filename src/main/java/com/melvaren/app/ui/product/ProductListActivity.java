/*
 * Shows the product catalogue as a swipeable list that can be narrowed by category, unit, SKU or a
 * pinyin/name search, and lets the user select and delete products. Four cursor loaders (ids 1, 3,
 * 4, 5) fill the product list, the category map, the unit list and the SKU-type names. Each
 * product load also starts a background SKU task. The master list `products` is never replaced,
 * only cleared and refilled. `filteredProducts` holds the current category/unit or SKU view, and
 * the search box bypasses it by filtering `products` directly. Category/unit and SKU filters
 * exclude each other: choosing one resets the other's popup.
 */
package com.melvaren.app.ui.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.product.adapter.ProductAdapter;
import com.melvaren.app.util.DensityUtil;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.RegexValidators;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.OnFilterSelectedListener;
import com.melvaren.app.widget.OnSkuSelectedListener;
import com.melvaren.app.widget.SkuPopupWindow;
import com.melvaren.app.widget.SortPopupWindow;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProductListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {

    SwipeMenuListView listView;

    private RelativeLayout bottomEditLayout;
    private TextView selectCountText;
    private TextView selectAllText;
    private TextView deleteText;
    private RelativeLayout bottomAddLayout;
    private TextView countText;
    private ImageButton addButton;

    ProductAdapter adapter;

    private View sortContainer;
    View sortCategoryLayout;
    View sortUnitLayout;
    View sortSkuLayout;

    private View searchContainer;
    private View queryButton;
    private EditText searchEditText;
    private View searchDeleteView;
    private View searchCancelView;

    /**
     * Master list of every loaded product. The same instance is handed to the adapter on first
     * load and is refilled in place, so identity checks against it stay valid across reloads.
     */
    List<ProductItem> products;

    private SwipeMenuCreator menuCreator;

    private SortPopupWindow categoryPopup;
    private SortPopupWindow unitPopup;
    SkuPopupWindow skuPopup;

    /**
     * Category UUID to display name, with the "all" entry under the empty key first. It stays null
     * until loader 3 finishes.
     */
    private Map<String, String> categoryNames;
    private List<String> unitNames;

    /**
     * Passed to the SKU popup when that popup is first built. While it is empty, the SKU filter
     * button only shows a toast.
     */
    SkuBean skuFilter;
    /**
     * The SKU chosen in the popup, kept so it can still be applied after a running product SKU
     * task has finished.
     */
    SkuBean pendingSku;

    /**
     * The rows chosen by the last category/unit or SKU filter. It is the same object as `products`
     * when no narrowing applies, and null until the first product load.
     */
    List<ProductItem> filteredProducts;

    private LoadSkuTypesTask skuTypeTask;
    LoadProductSkuTask productSkuTask;

    Dialog progressDialog;

    /**
     * True means the next tap on the select-all text selects every visible row; false means it
     * clears them.
     */
    private boolean allSelected = true;
    /**
     * True means the next tap on the edit menu item enters edit mode; false means it leaves it.
     */
    private boolean editMode = true;
    String categoryFilter = $全部;
    String unitFilter = $全部;

    /**
     * These two flags record a request that arrived while a task was still running and a loading
     * dialog was shown for it: opening the SKU popup for the first, applying a SKU for the second.
     */
    boolean skuTypePending = false;
    boolean productLoadPending = false;

    /**
     * Sentinel for "no restriction". It is the first entry of both the category and the unit
     * lists, and the filters skip matching when they see it.
     */
    private static final String $全部 = "全部";

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProductListActivity.class));
    }

    private void showCount(int size) {
        String number = size + "种商品";
        countText.setText(number);
    }

    /**
     * 按拼音进行初步过滤
     */
    private List<ProductItem> filterByName(String name) {
        List<ProductItem> result = new ArrayList<>();

        if (RegexValidators.isLetters(name)) {
            for (ProductItem item : products) {
                String pinyin = item.getPinyin();
                if (!TextUtils.isEmpty(pinyin) && pinyin.contains(name)) {
                    result.add(item);
                }
            }
        } else {
            for (ProductItem item : products) {
                String itemName = item.product.getName();
                if (!TextUtils.isEmpty(itemName) && itemName.contains(name)) {
                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * Keeps only products that have a SKU and whose SKU `matches` the given one. Products with a
     * null SKU are always dropped.
     */
    private List<ProductItem> filterBySku(SkuBean skuBean) {
        List<ProductItem> result = new ArrayList<>();

        for (ProductItem item : products) {
            SkuBean itemBean = item.sku;

            if (itemBean != null && itemBean.matches(skuBean)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Filters by category display name and then by unit name. A category is matched through
     * `categoryNames`, so a product whose UUID is missing from the map is dropped, and two
     * categories with the same name both match. When both arguments are the sentinel, the method
     * returns `products` itself, not a copy. The reload path relies on that identity.
     */
    final List<ProductItem> filterByCategoryAndUnit(final String category, final String unit) {
        List<ProductItem> result;

        if ($全部.equals(category)) {
            result = products;
        } else {
            result = new ArrayList<>();

            for (ProductItem item : products) {
                String categoryUUID = item.product.getCategoryUUID();
                String categoryName = categoryNames.get(categoryUUID);

                if (!TextUtils.isEmpty(categoryName) && categoryName.equals(category)) {
                    result.add(item);
                }
            }
        }

        // Second pass over the category result. For example, category "all" with unit "kg" scans
        // every product and keeps those whose unit equals "kg".
        if (!$全部.equals(unit)) {
            List<ProductItem> temp = result;
            result = new ArrayList<>();

            for (ProductItem item : temp) {
                String unitName = item.product.getUnit();

                if (!TextUtils.isEmpty(unitName) && unitName.equals(unit)) {
                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * A SKU filter replaces any category/unit filter: both fall back to "all" and their popups are
     * reset before the rows are chosen. An empty SKU shows the full list.
     */
    void applySkuFilter(SkuBean sku) {
        categoryFilter = unitFilter = $全部;
        if (categoryPopup != null) {
            categoryPopup.reset();
        }
        if (unitPopup != null) {
            unitPopup.reset();
        }

        if (SkuBean.isEmpty(sku)) {
            filteredProducts = products;
        } else {
            filteredProducts = filterBySku(sku);
        }
        adapter.setData(filteredProducts);
    }

    /**
     * Acts only on the rows the adapter is showing now, so hidden rows keep their checked state.
     * The button label becomes the opposite action.
     */
    private void setAllSelected(boolean isSelect) {
        if (isSelect) {
            selectAllText.setText("取消全选");
        } else {
            selectAllText.setText("全选");
        }

        for (ProductItem item : adapter.getData()) {
            item.checked = isSelect;
        }

        adapter.notifyDataSetInvalidated();
        updateSelectedCount();
    }

    /**
     * Builds a single "delete" swipe action with id 0. It is rebuilt and re-attached on every
     * product load.
     */
    private void setupSwipeMenu() {
        menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(R.color.primary);
                deleteItem.setWidth(DensityUtil.dpToPx(context, 70.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                deleteItem.setId(0);

                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(menuCreator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (menu.getMenuItem(index).getId()) {
                    case 0:
                        // The position refers to the adapter's current data, which may be a
                        // filtered or searched subset rather than `products`.
                        ProductItem productItem = adapter.getProductItem(position);
                        DeleteProductTask deleteTask = new DeleteProductTask(ProductListActivity.this, productItem);
                        deleteTask.execute();
                        listView.smoothCloseMenu();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Counts checked items among the rows shown now, not across all products.
     */
    final void updateSelectedCount() {
        int selectCount = 0;

        for (ProductItem item : adapter.getData()) {
            if (item.checked) {
                selectCount++;
            }
        }

        String content = "已选中" + selectCount + "种";
        selectCountText.setText(content);
    }

    /**
     * The popup and its items are created once, from `categoryNames` as it is at the first tap.
     * Later category reloads do not change an existing popup.
     */
    private void showCategoryPopup() {
        if (categoryPopup == null) {
            categoryPopup = new SortPopupWindow(this);
            categoryPopup.setItems(new ArrayList<>(categoryNames.values()));
            categoryPopup.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortCategoryLayout.setSelected(false);
                }
            });
            categoryPopup.setOnFilterSelectedListener(new OnFilterSelectedListener() {
                @Override
                public void onFilterSelected(int position, String name) {
                    // Picking a category clears any SKU choice, because the two kinds of filter
                    // exclude each other. The unit filter stays in effect.
                    if (skuPopup != null) {
                        skuPopup.reset();
                    }

                    categoryFilter = name;
                    filteredProducts = filterByCategoryAndUnit(categoryFilter, unitFilter);
                    adapter.setData(filteredProducts);
                }
            });
        }
        categoryPopup.show(sortContainer);
    }

    /**
     * Built lazily like the category popup. It combines the chosen unit with the current category
     * filter.
     */
    private void showUnitPopup() {
        if (unitPopup == null) {
            unitPopup = new SortPopupWindow(this);
            unitPopup.setItems(unitNames);
            unitPopup.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortUnitLayout.setSelected(false);
                }
            });
            unitPopup.setOnFilterSelectedListener(new OnFilterSelectedListener() {
                @Override
                public void onFilterSelected(int position, String name) {
                    if (skuPopup != null) {
                        skuPopup.reset();
                    }

                    unitFilter = name;
                    filteredProducts = filterByCategoryAndUnit(categoryFilter, unitFilter);
                    adapter.setData(filteredProducts);
                }
            });
        }
        unitPopup.show(sortContainer);
    }

    final void showSkuPopup() {
        if (skuPopup == null) {
            skuPopup = new SkuPopupWindow(this);
            skuPopup.setSkuBean(skuFilter);
            skuPopup.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortSkuLayout.setSelected(false);
                }
            });
            skuPopup.setOnSkuSelectedListener(new OnSkuSelectedListener() {
                @Override
                public void onSkuSelected(SkuBean sku) {
                    pendingSku = sku;

                    if (productSkuTask != null && productSkuTask.getStatus() == AsyncTask.Status.RUNNING) {
                        if (progressDialog == null) {
                            progressDialog = LoadingDialogs.showLoading(ProductListActivity.this, null);
                        } else {
                            progressDialog.show();
                        }
                        productLoadPending = true;
                    } else {
                        applySkuFilter(pendingSku);
                    }
                }
            });
        }
        skuPopup.show(sortContainer);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        switch (id) {
            case 1:
                loader = new CursorLoader(context, ProviderUris.ProductUris.productsUri(getPackageName()), null, null, null, null);
                break;
            case 3:
                loader = new CursorLoader(context, ProviderUris.CategoryUris.categoriesUri(getPackageName()), null, null, null, null);
                break;
            case 4:
                loader = new CursorLoader(context, ProviderUris.UnitUris.unitsUri(getPackageName()), null, null, null, null);
                break;
            case 5:
                loader = new CursorLoader(context, ProviderUris.SkuTypeUris.skuTypesUri(getPackageName()), null, null, null, null);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1: {
                // Refills the shared list in place rather than replacing it, so the adapter built
                // on first load keeps pointing at current data.
                if (products.size() != 0) {
                    products.clear();
                }

                List<Product> list = CursorModelParser.parseProducts(data);
                for (Product product : list) {
                    ProductItem item = new ProductItem(product, false);
                    products.add(item);
                }

                // Keeps the edit mode across reloads. Before the adapter exists, the mode defaults
                // to off.
                boolean inEditMode = false;
                if (adapter != null) {
                    inEditMode = adapter.isEditMode();
                }

                if (adapter == null) {
                    adapter = new ProductAdapter(this, products);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                adapter.setEditMode(inEditMode);
                setupSwipeMenu();
                listView.setMenuCreator(menuCreator);
                showCount(products.size());

                // The first load seeds the filtered view. Later reloads apply the current filters
                // and search to the new rows.
                if (filteredProducts == null || filteredProducts == products) {
                    filteredProducts = products;
                } else {
                    if (skuPopup != null && $全部.equals(categoryFilter) && $全部.equals(unitFilter)) {
                        skuPopup.reset();
                    }
                    filteredProducts = filterByCategoryAndUnit(categoryFilter, unitFilter);
                }
                // While the search bar is open, the search keyword decides the visible rows and
                // the filtered view is kept for when the search is cancelled.
                if (searchContainer.getVisibility() == View.VISIBLE) {
                    String keyword = searchEditText.getText().toString();
                    adapter.setData(TextUtils.isEmpty(keyword) ? products : filterByName(keyword));
                } else {
                    adapter.setData(filteredProducts);
                }
                updateSelectedCount();

                // A new SKU task starts after every product load, so the SKU data follows the
                // latest product rows.
                productSkuTask = new LoadProductSkuTask(this);
                productSkuTask.execute();
                break;
            }

            case 3: {
                // Insertion order is kept so that "all" comes first in the popup, followed by
                // categories in cursor order. A repeated UUID overwrites the earlier name.
                categoryNames = new LinkedHashMap<>();
                categoryNames.put("", $全部);
                int nameIndex = data.getColumnIndex("name");
                int uuidIndex = data.getColumnIndex("uuid");

                // The cursor is reset to before the first row, so it is read in full even if it
                // was already moved on an earlier delivery.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    String name = data.getString(nameIndex);
                    String uuid = data.getString(uuidIndex);
                    categoryNames.put(uuid, name);
                }
                break;
            }

            case 4: {
                unitNames = new ArrayList<>();
                unitNames.add($全部);

                int nameIndex = data.getColumnIndex("name");

                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    String name = data.getString(nameIndex);
                    unitNames.add(name);
                }
                break;
            }

            case 5: {
                // Maps SKU type UUID to name and hands it to a new SKU type task. The SKU filter
                // button waits for that task while it runs.
                Map<String, String> skuNames = new HashMap<>();
                int typeUUIDIndex = data.getColumnIndex("skuTypeUUID");
                int typeNameIndex = data.getColumnIndex("skuTypeName");

                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    String uuid = data.getString(typeUUIDIndex);
                    String name = data.getString(typeNameIndex);

                    skuNames.put(uuid, name);
                }

                skuTypeTask = new LoadSkuTypesTask(this, skuNames);
                skuTypeTask.execute();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void showCannotDelete(ProductItem product) {
        String name = product.product.getName();
        // The product name is shown in quotes, followed by a note that it has stock records and
        // cannot be deleted. The dialog has an empty title.
        String content = "\"" + name + "\" 有库存记录,不能删除";
        DialogUtils.showDialog(context, "", content).show();
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String keyword = s.toString();
            if (TextUtils.isEmpty(keyword)) {
                adapter.setData(products);
            } else {
                List<ProductItem> result = filterByName(keyword);
                adapter.setData(result);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected String getPageName() {
        return "ProductListActivity";
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (SwipeMenuListView) findViewById(R.id.product_list_lv);

        bottomEditLayout = (RelativeLayout) findViewById(R.id.bottom_edit_rl);
        selectCountText = (TextView) findViewById(R.id.bottom_select_count_tv);
        selectAllText = (TextView) findViewById(R.id.bottom_select_all_tv);
        deleteText = (TextView) findViewById(R.id.bottom_delete_tv);
        bottomAddLayout = (RelativeLayout) findViewById(R.id.bottom_add_rl);
        countText = (TextView) findViewById(R.id.bottom_count_tv);
        addButton = (ImageButton) findViewById(R.id.bottom_add_ib);

        sortContainer = findViewById(R.id.product_list_sort_container);
        sortCategoryLayout = findViewById(R.id.product_list_sort_category_ll);
        sortUnitLayout = findViewById(R.id.product_list_sort_unit_ll);
        sortSkuLayout = findViewById(R.id.product_list_sort_sku_ll);

        searchContainer = findViewById(R.id.product_list_search_container);
        queryButton = findViewById(R.id.product_list_query_iv);
        searchEditText = (EditText) findViewById(R.id.common_search_et);
        searchDeleteView = findViewById(R.id.common_search_delete_iv);
        searchCancelView = findViewById(R.id.common_search_cancel_tv);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("商品");
        searchEditText.setHint(R.string.hint_search_product_pinyin);

        if (products == null) {
            products = new ArrayList<>();
        }
        products.clear();

        skuFilter = new SkuBean();

        getSupportLoaderManager().initLoader(1, null, this);
        getSupportLoaderManager().initLoader(3, null, this);
        getSupportLoaderManager().initLoader(4, null, this);
        getSupportLoaderManager().initLoader(5, null, this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnItemClickListener(this);
        selectAllText.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        sortCategoryLayout.setOnClickListener(this);
        sortUnitLayout.setOnClickListener(this);
        sortSkuLayout.setOnClickListener(this);

        queryButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(searchWatcher);
        searchDeleteView.setOnClickListener(this);
        searchCancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_select_all_tv:
                // The flag is inverted after each tap, so taps alternate between selecting and
                // clearing all visible rows.
                if (allSelected) {
                    setAllSelected(true);
                    allSelected = false;
                } else {
                    setAllSelected(false);
                    allSelected = true;
                }
                break;

            case R.id.bottom_delete_tv:
                // Only checked rows that are visible now are deleted. With none checked, a toast
                // asks the user to select products first.
                List<ProductItem> selectedList = new ArrayList<>();
                for (ProductItem item : adapter.getData()) {
                    if (item.checked) {
                        selectedList.add(item);
                    }
                }

                if (selectedList.isEmpty()) {
                    ToastUtils.showToast(context, "请先选择商品,再进行删除");
                } else {
                    DeleteProductTask deleteTask = new DeleteProductTask(this, selectedList.toArray(new ProductItem[selectedList.size()]));
                    deleteTask.execute();
                }
                break;

            case R.id.bottom_add_ib:
                // Passes null where a row tap in detail mode passes that row's product.
                ProductAddActivity.a(context, null);
                break;

            case R.id.product_list_sort_category_ll:
                sortCategoryLayout.setSelected(true);
                showCategoryPopup();
                break;

            case R.id.product_list_sort_unit_ll:
                sortUnitLayout.setSelected(true);
                showUnitPopup();
                break;

            case R.id.product_list_sort_sku_ll:
                // Returns before the layout is marked selected, so the tab is not highlighted when
                // there is no SKU data.
                if (SkuBean.isEmpty(skuFilter)) {
                    ToastUtils.showToastRes(this, R.string.tip_no_sku);
                    return;
                }
                sortSkuLayout.setSelected(true);

                // While SKU types are still loading, the popup request is flagged and a loading
                // dialog is shown instead of opening the popup.
                if (skuTypeTask.getStatus() == AsyncTask.Status.RUNNING) {
                    skuTypePending = true;
                    if (progressDialog == null) {
                        progressDialog = LoadingDialogs.showLoading(this, null);
                    } else {
                        progressDialog.show();
                    }
                } else {
                    showSkuPopup();
                }
                break;

            // Opening search hides the sort bar and shows every product, whatever filter was
            // applied.
            case R.id.product_list_query_iv:
                searchContainer.setVisibility(View.VISIBLE);
                sortContainer.setVisibility(View.GONE);
                adapter.setData(products);
                break;

            case R.id.common_search_delete_iv:
                searchEditText.setText("");
                break;

            case R.id.common_search_cancel_tv:
                // Clearing the text first makes the watcher show the full list, and then the
                // filtered view replaces it. If no filter view exists yet, the full list is used.
                searchEditText.setText("");
                searchContainer.setVisibility(View.GONE);
                sortContainer.setVisibility(View.VISIBLE);

                if (filteredProducts == null) {
                    filteredProducts = products;
                }
                adapter.setData(filteredProducts);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before data setup touches them, and listeners are
        // attached last, once the views and data are in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_product);
        initViews();
        initActionBar();
        initData();
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // All four loaders are destroyed here, and only running tasks are cancelled.
        // `cancel(false)` lets a task's background work finish without interrupting it. A dialog
        // still showing is dismissed so it does not outlive the activity's window.
        getSupportLoaderManager().destroyLoader(1);
        getSupportLoaderManager().destroyLoader(3);
        getSupportLoaderManager().destroyLoader(4);
        getSupportLoaderManager().destroyLoader(5);

        if (skuTypeTask != null) {
            if (skuTypeTask.getStatus() == AsyncTask.Status.RUNNING) {
                skuTypeTask.cancel(false);
            }
        }

        if (productSkuTask != null) {
            if (productSkuTask.getStatus() == AsyncTask.Status.RUNNING) {
                productSkuTask.cancel(false);
            }
        }

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductItem item = adapter.getProductItem(position);

        CheckBox selectBox = (CheckBox) view.findViewById(R.id.product_select_cb);
        // Edit mode is read from the checkbox's visibility in the tapped row, not from the
        // adapter's flag.
        if (selectBox.getVisibility() == View.VISIBLE) {
            // edit mode
            item.checked = !item.checked;
            adapter.notifyDataSetInvalidated();
            updateSelectedCount();

        } else {
            // detail mode
            ProductAddActivity.a(this, item.product);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Toggles between edit mode (bottom bar for select and delete) and browse mode (count
            // and add button). The menu title shows the action the next tap will take.
            case R.id.menu_item_edit:
                if (editMode) {
                    item.setTitle(getString(R.string.cancel));
                    editMode = false;
                    adapter.setEditMode(true);
                    bottomEditLayout.setVisibility(View.VISIBLE);
                    bottomAddLayout.setVisibility(View.GONE);
                } else {
                    item.setTitle(getString(R.string.edit));
                    editMode = true;
                    adapter.setEditMode(false);
                    bottomAddLayout.setVisibility(View.VISIBLE);
                    bottomEditLayout.setVisibility(View.GONE);
                }

                // Leaving or entering edit mode unchecks every product, not only the visible ones,
                // and resets select-all so its next tap selects all.
                for (ProductItem product : products) {
                    product.checked = false;
                }

                allSelected = true;
                selectAllText.setText("全选");

                adapter.notifyDataSetInvalidated();

                updateSelectedCount();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
