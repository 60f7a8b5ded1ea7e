/*
 * Lets the user pick products into a purchase or sale cart and then open the manifest screen.
 * ProductPresenter loads the products, and showCategories feeds the same category map to the tab
 * strip with its pager and to a flattened search-result fragment. CartPresenter handles cart
 * changes and reports back through updateCart, setCostAmount and the inventory callbacks. Typed
 * search text is debounced through a Handler, and filter results return via onSearchResult to the
 * page that registered a SearchHandler. The cart badge's shown state serves as the "cart has
 * items" flag for the popup, the add button and the back prompt.
 */
package com.melvaren.app.ui.product;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.bean.CartItem;
import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.CartPresenter;
import com.melvaren.app.presenter.ManifestPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.ProductPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.CartView;
import com.melvaren.app.view.ProductView;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.manifest.SaleManifestActivity;
import com.melvaren.app.ui.product.adapter.ProductAdapter;
import com.melvaren.app.ui.product.adapter.ProductPagerAdapter;
import com.melvaren.app.ui.product.adapter.SkuSelectionListener;
import com.melvaren.app.widget.BadgeTextView;
import com.melvaren.app.widget.KeyboardListener;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.ProductKeyboardView;
import com.melvaren.app.widget.SearchResultView;
import com.melvaren.app.widget.TabView;
import com.melvaren.app.widget.shoppingcart.ManifestDeleteListener;
import com.melvaren.app.widget.shoppingcart.ShoppingCartView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseProductActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ProductView, CartView
        , SkuSelectionListener, ProductListView, ManifestOperationView, SearchResultView, ManifestDeleteListener {

    private ProductPresenter productPresenter;
    CartPresenter cartPresenter;

    private View headerView;
    private MoneyTextView costValueView;
    private TextView addToManifestButton;
    private RelativeLayout emptyLayout;
    private TextView emptyAddButton;
    private ViewPager viewPager;

    private ProductPagerAdapter pagerAdapter;
    private ProductKeyboardView keyboardView;

    /**
     * Held weakly so a dismissed dialog can be collected. showLoading creates a new dialog only
     * once this reference is empty.
     */
    private WeakReference<Dialog> loadingDialog;


    private View cartView;
    private ShoppingCartView shoppingCart;
    private BadgeTextView cartBadge;

    private TabView typeTabView;

    /**
     * Set by the latest SearchResultListener.onSearch call. onSearchResult drops results while it
     * is still null.
     */
    SearchHandler searchHandler;

    private View tabDivider;

    private View tabContainer;

    private View searchButton;

    private View searchView;
    private EditText searchEditText;

    private View searchCancelView;
    private View searchDeleteView;

    private View searchResultView;
    private SearchResultFragment searchResultFragment;

    /**
     * true表示从挂单界面跳转到该界面
     */
    private boolean navigateFromPending;

    /**
     * Together with productAdapter, remembers the last onSkuSelected call. onInventoryLoaded
     * receives only the product and its detail, so it needs these to know where to apply the
     * stock.
     */
    private int selectedPosition = 0;
    private ProductAdapter productAdapter;

    /**
     * Delivers the debounced search text. Each message carries the CharSequence from
     * onTextChanged, and its string form is passed to CartPresenter.search.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String searchString = msg.obj.toString();
            cartPresenter.search(searchString);
        }
    };

    /**
     * Marks the start as coming from the pending-order screen, which turns off the back-key
     * prompt. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ChooseProductActivity.class);
        intent.putExtra("isNavigateFromPending", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        // Placeholder title; setManifestType replaces it for types 0 and 1.
        return ChooseProductActivity.class.getSimpleName();
    }


    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findViewById(R.id.choose_product_fragment_vp);
        costValueView = (MoneyTextView) findViewById(R.id.choose_product_cost_value_tv);
        addToManifestButton = (TextView) findViewById(R.id.choose_product_add_to_manifest_btn);
        emptyLayout = (RelativeLayout) findViewById(R.id.choose_product_empty_rl);
        emptyAddButton = (TextView) findViewById(R.id.choose_product_empty_add_bt);
        keyboardView = (ProductKeyboardView) findViewById(R.id.keyboard_view);
        typeTabView = (TabView) findViewById(R.id.choose_product_type_tab);

        cartView = findViewById(R.id.choose_product_shopping_cart);
        shoppingCart = (ShoppingCartView) findViewById(R.id.shopping_cart_lv);

        headerView = findViewById(R.id.choose_product_header);
        tabContainer = findViewById(R.id.choose_product_type_tab_container);

        searchButton = findViewById(R.id.choose_product_search_btn);
        searchView = findViewById(R.id.choose_product_search_view);
        searchEditText = (EditText) findViewById(R.id.common_search_et);
        searchCancelView = findViewById(R.id.common_search_cancel_tv);
        searchDeleteView = findViewById(R.id.common_search_delete_iv);

        searchResultView = findViewById(R.id.choose_product_search_result_view);

        tabDivider = findViewById(R.id.tab_divider);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // launch sets this extra to true; an absent extra reads as false, which keeps the
        // unsaved-cart prompt active.
        navigateFromPending = intent.getBooleanExtra("isNavigateFromPending", false);

        searchEditText.setHint(R.string.hint_search_product);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        TouchFeedbackListener testListener = new TouchFeedbackListener();

        addToManifestButton.setOnClickListener(this);
        addToManifestButton.setOnTouchListener(testListener);
        typeTabView.setOnTabItemClickListener(this);

        keyboardView.setOnKeyBoardListener(keyboardListener);

        emptyAddButton.setOnClickListener(this);

        cartView.setOnClickListener(this);
        shoppingCart.setOnDeleteManifestListener(this);
        cartView.setOnTouchListener(testListener);


        searchButton.setOnClickListener(this);
        searchCancelView.setOnClickListener(this);
        searchDeleteView.setOnClickListener(this);
        searchDeleteView.setOnTouchListener(testListener);
        searchEditText.addTextChangedListener(searchTextWatcher);
    }

    /**
     * The text before the first '|' in each map key becomes a tab label, so the key "Fruit|3"
     * gives "Fruit". The labels are reversed before display, while the pager adapter receives the
     * map itself. An empty map shows the empty layout instead and disables the add and cost views.
     */
    private void updateTabs(final Map<String, ArrayList<ChooseProductItem>> categories) {
        List<String> keyList = new ArrayList<>(categories.keySet());

        if (keyList.size() != 0) {
            List<String> categoryList = new ArrayList<>();
            for (String temp : keyList) {
                String[] splitValue = temp.split("\\|");
                categoryList.add(splitValue[0]);
            }
            Collections.reverse(categoryList);
            typeTabView.setTabContents(categoryList);
            viewPager.setVisibility(View.VISIBLE);
            typeTabView.setVisibility(View.VISIBLE);

            int type = cartPresenter.getManifestType();

            // A fresh adapter is built on each call and handed resultListener, so search requests
            // from the pages reach onSearch.
            pagerAdapter = new ProductPagerAdapter(getSupportFragmentManager(), categories, type, resultListener);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(this);
            addToManifestButton.setEnabled(true);
            costValueView.setEnabled(true);

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
            addToManifestButton.setEnabled(false);
            costValueView.setEnabled(false);
        }

    }

    /**
     * Flattens every category list into one list, so lists of 2 and 3 items give 5. The fragment
     * in the search area is replaced each time categories arrive.
     */
    private void showSearchResults(Map<String, ArrayList<ChooseProductItem>> categories) {
        ArrayList<ChooseProductItem> list = new ArrayList<>();
        for (List<ChooseProductItem> temp : categories.values()) {
            list.addAll(temp);
        }
        int type = cartPresenter.getManifestType();

        searchResultFragment = SearchResultFragment.newInstance(list, type);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.choose_product_search_result_view, searchResultFragment);
        ft.commit();
    }

    @Override
    public void setManifestType(int type, String targetUuid, long cartId, String manifestName) {
        // Types other than 0 and 1 leave the title that getTitleText set.
        if (type == 0) {
            titleView.setText(getString(R.string.choose_product_purchase));
        } else if (type == 1) {
            titleView.setText(getString(R.string.choose_product_sale));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding comes first so the presenter fields are assigned before initViews and
        // loadProducts below.
        PresenterBinder.bind(this, ProductPresenter.class, CartPresenter.class, ManifestPresenter.class);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_product);
        initViews();
        initData();
        bindListeners();

        productPresenter.loadProducts();
    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages first keeps a pending debounced search from reaching
        // cartPresenter after release().
        handler.removeCallbacksAndMessages(null);
        cartPresenter.release();
        super.onDestroy();
    }

    @Override
    public void bindPresenter(BasePresenter presenter) {
        super.bindPresenter(presenter);
        if (presenter instanceof ProductPresenter) {
            productPresenter = (ProductPresenter) presenter;
        } else if (presenter instanceof CartPresenter) {
            cartPresenter = (CartPresenter) presenter;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Keeps the tab indicator in step with the pager, including partial offsets while
        // dragging.
        typeTabView.setScrollPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Null or empty lists are ignored. Otherwise each transaction is added to the cart one by one,
     * in list order.
     */
    @Override
    public void loadTransactions(List<Manifest.ManifestTransaction> transactions) {
        if (transactions == null || transactions.size() == 0) {
            return;
        }
        for (Manifest.ManifestTransaction transaction : transactions) {
            cartPresenter.addTransaction(transaction);
        }
    }

    @Override
    public boolean checkStock(Product product, SKUValue sku) {
        return cartPresenter.checkStock(product, sku);
    }

    @Override
    public void setCostAmount(double costAmount, double averageCost) {
        costValueView.setAmount(costAmount);
    }


    /**
     * The badge is created on the first positive count and hidden, not removed, at zero. onClick
     * and onBackPressed read its shown state as "cart has items".
     */
    @Override
    public void updateCartBadge(int totalItemCount) {
        if (totalItemCount > 0) {
            if (cartBadge == null) {
                cartBadge = new BadgeTextView(this, cartView);
                cartBadge.setBadgeColor(getResources().getColor(R.color.primary));
                cartBadge.setBadgePosition(2);
            }

            if (!cartBadge.isShown()) {
                cartBadge.show();
            }

            cartBadge.setText(String.valueOf(totalItemCount));

        } else {
            if (cartBadge != null) {
                cartBadge.hide();
            }
        }

    }

    @Override
    public void updateCart(int manifestType, List<Manifest.ManifestTransaction> transactions) {

        shoppingCart.setManifests(transactions, manifestType);

        // The badge counts entries in the transaction list, not summed quantities: three
        // transactions show 3 whatever their amounts.
        updateCartBadge(transactions.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_product_shopping_cart:
                // The cart button toggles. An open cart closes; a closed one opens only while the
                // badge shows items.
                if (shoppingCart.getVisibility() == View.VISIBLE) {
                    shoppingCart.setVisibility(View.GONE);
                    break;
                }
                //有货单时才能弹出购物车
                if (cartBadge != null && cartBadge.isShown()) {
                    shoppingCart.show();
                }
                break;

            case R.id.choose_product_empty_add_bt:
                startActivity(new Intent(this, MainActivity.class));
                break;

            case R.id.choose_product_add_to_manifest_btn:
                // The manifest screen opens only while the badge is shown; otherwise the
                // empty-list toast appears.
                if (cartBadge != null && cartBadge.isShown()) {
                    SaleManifestActivity.launch(context);
                } else {
                    ToastUtils.showToast(context, getString(R.string.toast_choose_product_list_add_null));
                }
                break;


            // Search mode hides the tabs and pager and shows the result area. Cancel reverses this
            // and clears the text, and clearing the text schedules a search for the empty string
            // through the watcher.
            case R.id.choose_product_search_btn:
                searchView.setVisibility(View.VISIBLE);
                tabContainer.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);

                searchResultView.setVisibility(View.VISIBLE);
                break;

            case R.id.common_search_delete_iv:
                searchEditText.setText("");
                break;

            case R.id.common_search_cancel_tv:
                searchEditText.setText("");
                searchView.setVisibility(View.GONE);
                tabContainer.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);

                searchResultView.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void onSkuSelected(ProductAdapter adapter, ChooseProductItem item, int position) {
        this.productAdapter = adapter;
        this.selectedPosition = position;
        Product product = item.product;
        cartPresenter.loadInventory(product);
    }


    @Override
    public void onInventoryLoaded(Product product, InventoryDetail inventoryDetail) {
        // Without a prior onSkuSelected there is no adapter, so the loaded inventory is dropped.
        if (productAdapter != null) {
            String uuid = product.getUuid();
            productAdapter.updateInventory(uuid, inventoryDetail, selectedPosition);
        }
    }


    /**
     * Only onItemsChanged acts. It turns the keyboard's items into transactions and adds them to
     * the cart in one call when there are any.
     */
    private KeyboardListener keyboardListener = new KeyboardListener() {
        @Override
        public void onAmountChanged(double total) {
            //no-op for activity
        }

        @Override
        public void onCancel() {
            //no-op for activity
        }

        @Override
        public void onConfirm() {
            //no-op for activity
        }

        @Override
        public void onClear() {
            //no-op for activity
        }

        @Override
        public void onKeyPressed(int action, String input) {
            //no-op for activity
        }

        @Override
        public void onItemsChanged(List<CartItem> noOperationItems) {
            List<Manifest.ManifestTransaction> transactions = CartItem.toTransactions(noOperationItems);
            if (!transactions.isEmpty()) {
                cartPresenter.addTransactions(transactions);
            }
        }
    };

    @Override
    public void onManifestOperated(ManifestOperateService service) {
        // The new service is set before refresh so that the refresh works against it.
        cartPresenter.setService(service);
        cartPresenter.refresh();
    }

    @Override
    public void onSearchResult(List<ChooseProductItem> result) {
        if (searchHandler != null) {
            searchHandler.onResults(result);
        }
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cancelling pending messages and then posting with a 700 ms delay debounces typing.
            // Keystrokes at 0 and 400 ms produce one search, at 1100 ms, with the later text.
            handler.removeCallbacksAndMessages(null);
            Message msg = handler.obtainMessage(0);
            msg.obj = s;
            handler.sendMessageDelayed(msg, 700);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void refreshSearchResults(List<ChooseProductItem> result) {
        // Requires showCategories to have run first, because that call creates
        // searchResultFragment.
        searchResultFragment.setResults(result);
    }

    /**
     * Passed to the pages through the pager adapter. It remembers the calling page's handler so
     * the later onSearchResult reaches it, then asks CartPresenter to filter the page's items.
     */
    SearchResultListener resultListener = new SearchResultListener() {
        @Override
        public void onSearch(List<ChooseProductItem> result, SearchHandler handler) {
            searchHandler = handler;
            if (cartPresenter != null) {
                cartPresenter.filterItems(result);
            }
        }
    };

    @Override
    public void updateSelectedItems(List<CartItem> selectedItems, int transactionIndex) {
        keyboardView.setItems(selectedItems, transactionIndex);
        keyboardView.show();
    }

    @Override
    public void showCategories(Map<String, ArrayList<ChooseProductItem>> categories) {
        updateTabs(categories);
        showSearchResults(categories);
    }

    @Override
    public void showLoading() {
        // A new dialog is shown only if none exists or the old one was collected, so repeated
        // calls don't stack dialogs.
        if (loadingDialog == null || loadingDialog.get() == null) {
            loadingDialog = new WeakReference<Dialog>(LoadingDialogs.showLoading(this, null));
        }
    }

    @Override
    public void hideLoading() {
        // Dismisses only a dialog that still exists and is showing; the reference stays for
        // showLoading to check.
        if (loadingDialog != null && loadingDialog.get() != null && loadingDialog.get().isShowing()) {
            loadingDialog.get().dismiss();
        }
    }

    @Override
    public void scrollToTab(View view, int index) {
        // Jumps straight to the page without smooth scrolling.
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void addProductToCart(ChooseProductItem item) {

        HashMap stringStringHashMap = null;
        // Products without a SKU are added with a null group map.
        if (item.sku != null) {
            stringStringHashMap = item.sku.getGroups();
        }
        cartPresenter.addProduct(item.product, stringStringHashMap);

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open keyboard. With items in the cart and no start from the pending
        // screen, it asks whether to end the purchase (type 0) or sale (any other type). Otherwise
        // it leaves normally.
        if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        } else if (cartBadge != null && cartBadge.isShown() && !navigateFromPending) {
            String manifestType = "";

            if (cartPresenter.getManifestType() == 0) {
                manifestType = "进货";
            } else {
                manifestType = "出货";

            }

            DialogUtils.showTwoButtonDialog(context, "", "您有未完成的货单,是否结束本次" + manifestType + "?",
                    "继续" + manifestType, "结束", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the superclass directly so this override and its prompt are
                            // skipped. The continue button is given no listener.
                            ChooseProductActivity.super.onBackPressed();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }
}
