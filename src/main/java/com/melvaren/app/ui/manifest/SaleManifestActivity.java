/*
 * Shows one manifest (order id, date, remark, transaction rows and final amount) and lets the user
 * change it. onCreate binds a load presenter and an edit presenter through PresenterBinder, which
 * assigns them in bindPresenter. The ManifestListener callbacks (showManifestInfo,
 * showTransactions, onAmountChanged) fill the views. Each edit is passed to the edit presenter:
 * swipe actions on a row, the date picker, and the remark screen, whose result returns through
 * onActivityResult. The row being edited is kept in editingTransaction between the swipe action
 * and the keyboard callback.
 */
package com.melvaren.app.ui.manifest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.CartItem;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ManifestEditPresenter;
import com.melvaren.app.presenter.ManifestLoadPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DensityUtil;
import com.melvaren.app.view.KeyboardCallback;
import com.melvaren.app.view.ManifestListener;
import com.melvaren.app.ui.EditActivity;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.cart.adapter.CartAdapter;
import com.melvaren.app.widget.DateTimePickerDialog;
import com.melvaren.app.widget.KeyboardListener;
import com.melvaren.app.widget.OnDateSetListener;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.ProductKeyboardView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SaleManifestActivity extends BaseActivity implements View.OnClickListener,
        SwipeMenuListView.OnMenuItemClickListener, KeyboardCallback,
        ManifestListener, KeyboardListener {

    /**
     * Anchor view that the date picker dialog is shown against.
     */
    private RelativeLayout rootLayout;

    private RelativeLayout dateLayout;

    private TextView orderIdView;

    /**
     * Holds the date as date and time split by "\r\n". onClick parses this text back into a Date,
     * so the patterns in onClick, the picker listener and showManifestInfo must stay identical.
     */
    TextView dateView;

    private DateTimePickerDialog dateDialog;

    private MoneyTextView finalCostView;

    private SwipeMenuListView manifestListView;

    private CartAdapter adapter;

    /**
     * Private copy of the rows, and the same list object the adapter displays. Swipe-menu
     * positions index straight into it.
     */
    private List<Manifest.ManifestTransaction> transactions;

    ManifestEditPresenter manifestPresenter;

    private View checkoutButton;

    private ProductKeyboardView keyboardView;

    private View remarkButton;

    /**
     * Row last touched through the swipe menu. onItemsChanged writes keyboard edits into this
     * object, so it must be set before the keyboard reports changes.
     */
    private Manifest.ManifestTransaction editingTransaction;

    private ManifestLoadPresenter presenter;

    @Override
    protected String getPageName() {
        return "进出界面";
    }

    @Override
    protected void initViews() {
        super.initViews();
        rootLayout = (RelativeLayout) findViewById(R.id.sale_manifest_rl);
        dateLayout = (RelativeLayout) findViewById(R.id.manifest_date_rl);
        orderIdView = (TextView) findViewById(R.id.sale_manifest_orderId_tv);
        dateView = (TextView) findViewById(R.id.sale_manifest_date_tv);
        finalCostView = (MoneyTextView) findViewById(R.id.sale_manifest_final_cost_tv);
        manifestListView = (SwipeMenuListView) findViewById(R.id.sale_manifest_lv);
        checkoutButton = findViewById(R.id.sale_manifest_checkout_btn);
        keyboardView = (ProductKeyboardView) findViewById(R.id.keyboard_view);
        remarkButton = findViewById(R.id.sale_manifest_remark_btn);
    }

    @Override
    protected void initData() {
        super.initData();
        initSwipeMenu();
    }

    /**
     * Every row gets three 70dp buttons with ids 0, 1 and 2. onMenuItemClick switches on these
     * ids, so changing an id here means changing its case there.
     */
    private void initSwipeMenu() {
        manifestListView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem presentItem = new SwipeMenuItem(context);
                presentItem.setId(0);
                presentItem.setBackground(R.color.tab_presented);
                presentItem.setWidth(DensityUtil.dpToPx(context, 70.0F));
                presentItem.setIcon(R.drawable.tab_presented);
                menu.addMenuItem(presentItem);

                SwipeMenuItem editItem = new SwipeMenuItem(context);
                editItem.setId(1);
                editItem.setBackground(R.color.tab_edit);
                editItem.setWidth(DensityUtil.dpToPx(context, 70.0F));
                editItem.setIcon(R.drawable.tab_edit);
                menu.addMenuItem(editItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setId(2);
                deleteItem.setBackground(R.color.tab_delete);
                deleteItem.setWidth(DensityUtil.dpToPx(context, 70.0F));
                deleteItem.setIcon(R.drawable.tab_delete);
                menu.addMenuItem(deleteItem);
            }
        });
    }

    @Override
    protected void initListeners() {
        TouchFeedbackListener feedbackListener = new TouchFeedbackListener();
        dateLayout.setOnClickListener(this);
        manifestListView.setOnMenuItemClickListener(this);
        checkoutButton.setOnClickListener(this);
        checkoutButton.setOnTouchListener(feedbackListener);
        keyboardView.setOnKeyBoardListener(this);
        remarkButton.setOnClickListener(this);
        remarkButton.setOnTouchListener(feedbackListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the one passed to EditActivity.start in onClick. A missing
        // "extra.result" yields an empty remark, which deselects the remark button and is still
        // sent to the presenter.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String remark = bundle.getString("extra.result", "");
                updateRemarkState(remark);
                manifestPresenter.updateRemark(remark);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.manifest_date_rl:

                String dateStr = dateView.getText().toString();
                // If the shown text does not match this pattern, parse throws and the dialog is
                // not shown.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\r\nHH:mm:ss", Locale.CHINA);
                try {
                    // The dialog is built once and reused. Its listener updates both the visible
                    // text and the presenter's time in milliseconds.
                    if (dateDialog == null) {
                        dateDialog = new DateTimePickerDialog(this);
                        dateDialog.setOnDateSetListener(new OnDateSetListener() {
                            @Override
                            public void onDateSet(Calendar calendar, int year, int month, int day,
                                                  int hour, int minute, int second) {
                                String dateStr = DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd\r\nHH:mm:ss");
                                dateView.setText(dateStr);
                                manifestPresenter.updateDate(calendar.getTimeInMillis());
                            }
                        });
                    }
                    dateDialog.show(rootLayout, format.parse(dateStr));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.sale_manifest_checkout_btn:
                CheckoutActivity.start(context);
                break;
            case R.id.sale_manifest_remark_btn:
                String remark = manifestPresenter.getRemark();
                // Request code 0 ties the returned remark to onActivityResult.
                EditActivity.start(this, 0, remark, "备注", true);
                break;
        }
    }

    /**
     * The button's selected state marks that a remark exists. Both null and "" count as no remark.
     */
    private void updateRemarkState(String remark) {
        if (TextUtils.isEmpty(remark)) {
            remarkButton.setSelected(false);
        } else {
            remarkButton.setSelected(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindPresenter fills presenter and manifestPresenter during this call, so it must come
        // before presenter.load() below.
        PresenterBinder.bind(this, ManifestLoadPresenter.class, ManifestEditPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_manifest);
        presenter.load();
        initViews();
        initData();
        initListeners();
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // index is the button's place in the menu; its id picks the action. The row is stored for
        // every action, not only for edit.
        int menuId = menu.getMenuItem(index).getId();
        // Kept in a field because the edit action finishes later, in onItemsChanged.
        editingTransaction = transactions.get(position);
        switch (menuId) {
            case 0: // 赠送
                // Marking as presented sets the price to 0 on the shared row object itself, then
                // sends it to the presenter.
                editingTransaction.setProductPrice(0);
                manifestPresenter.updateTransaction(editingTransaction);

                break;
            case 1: // 编辑
                keyboardView.setVisibility(View.VISIBLE);
                // The keyboard gets a one-item list, so onItemsChanged only needs products.get(0).
                // The price precision controls how prices are entered.
                List<Manifest.ManifestTransaction> list = new ArrayList<>();
                list.add(editingTransaction);
                List<CartItem> transactionList = CartItem.fromTransactions(list);
                int precision = manifestPresenter.getPricePrecision();
                keyboardView.setProducts(transactionList, precision);
                keyboardView.refresh();
                break;
            case 2: // 删除
                // Removing from the local list first keeps later positions aligned with the
                // adapter.
                transactions.remove(position);
                manifestPresenter.removeTransaction(editingTransaction);
                break;
        }
        // With this swipe-menu library, returning true leaves the menu open instead of closing it.
        return true;
    }

    @Override
    public void onPriceChanged(double price) {

    }

    @Override
    public void onAmountChanged(double cost, double amount) {
        // Only the second value is shown; cost is ignored here.
        finalCostView.setAmount(amount);
    }

    @Override
    public void onOrderChanged(int orderType, String orderId) {

    }

    @Override
    public void showManifestInfo(int manifestType, String orderId, long manifestTime, String remark) {
        updateTitle(manifestType);

        orderIdView.setText(orderId);

        // manifestTime is epoch milliseconds; it is written in the same pattern that onClick
        // parses.
        Date date = new Date(manifestTime);
        dateView.setText(DateUtils.formatDate(date, "yyyy-MM-dd\r\nHH:mm:ss"));

        updateRemarkState(remark);
    }

    private void updateTitle(int type) {
        // Type 0 gets the purchase title and 1 the sale title. Any other value leaves the title as
        // it was.
        if (type == 0) {
            titleView.setText(getString(R.string.choose_product_purchase));
        } else if (type == 1) {
            titleView.setText(getString(R.string.choose_product_sale));
        }
    }

    @Override
    public void showTransactions(int manifestType, List<Manifest.ManifestTransaction> transactions) {
        // The adapter is built once over a private copy of the list. Later calls refill that same
        // list in place and hand it to the adapter, so positions in onMenuItemClick stay aligned
        // with what is shown.
        if (adapter == null) {
            this.transactions = new ArrayList<>();
            this.transactions.addAll(transactions);
            adapter = new CartAdapter(context, this.transactions);
            manifestListView.setAdapter(adapter);
        } else {
            this.transactions.clear();
            this.transactions.addAll(transactions);
            adapter.setTransactions(this.transactions);
        }
    }

    @Override
    protected void bindPresenter(BasePresenter basePresenter) {
        super.bindPresenter(basePresenter);
        // PresenterBinder calls this once per bound class. The instanceof checks route each
        // presenter to its field.
        if (basePresenter instanceof ManifestLoadPresenter) {
            presenter = (ManifestLoadPresenter) basePresenter;
        } else if (basePresenter instanceof ManifestEditPresenter) {
            manifestPresenter = (ManifestEditPresenter) basePresenter;
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public void onCancel() {
        // Only hides the keyboard; editingTransaction keeps its last value.
        keyboardView.setVisibility(View.GONE);
    }

    /**
     * The operate service goes to the edit presenter only, which applies the updates.
     */
    @Override
    public void setOperateService(ManifestOperateService manifestService) {
        manifestPresenter.setOperateService(manifestService);
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onItemsChanged(List<CartItem> products) {
        // An empty list is ignored. Count, price and discount are copied onto the stored row
        // rather than replacing it, so the row in transactions changes in place before the
        // presenter is told.
        if (products.size() > 0) {
            CartItem cartItem = products.get(0);
            Manifest.ManifestTransaction transaction = cartItem.getTransaction();
            editingTransaction.setProductCount(transaction.getProductCount());
            editingTransaction.setProductPrice(transaction.getProductPrice());
            editingTransaction.setProductDiscount(transaction.getProductDiscount());
            manifestPresenter.updateTransaction(editingTransaction);
        }
    }

    /**
     * No extras are passed; the manifest comes from the load presenter.
     */
    public static void launch(final Context context) {
        context.startActivity(new Intent(context, SaleManifestActivity.class));
    }
}
