/*
 * Shows the cashier's draft sale: a swipeable list of cart transactions, up to four manifest tabs,
 * and a summary of total, discount, erased change, member and final amounts. Presenters are handed
 * in through addListener after PresenterBinder.attach runs in onAttach, and the cashier view
 * arrives separately through onContactSelected. onCreateView looks up the views, and
 * onActivityCreated wires the tabs and listeners and asks the presenters for their first data.
 * Presenters then call the show* methods to update the list, tabs and totals; when PrinterMode
 * reports Bluetooth mode, those methods also forward the values through CallbackDispatcher. Each
 * tab container's tag holds the id of the manifest it shows, and the tabs' selected and visibility
 * flags decide which tab is current.
 */
package com.melvaren.app.ui.cashier;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.view.ChooseProductView;
import com.melvaren.app.res.common.R;
import com.melvaren.app.helper.PrinterMode;
import com.melvaren.app.presenter.AccountPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.presenter.SalePresenter;
import com.melvaren.app.presenter.LoadingPresenter;
import com.melvaren.app.presenter.TransactionPresenter;
import com.melvaren.app.presenter.listener.ViewActions;
import com.melvaren.app.accountbooks.AccountBooksLoadView;
import com.melvaren.app.bean.ManifestEntry;
import com.melvaren.app.ui.cart.adapter.CartAdapter;
import com.melvaren.app.util.CallbackDispatcher;
import com.melvaren.app.util.DensityUtil;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.util.MessageDispatcher;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.ReportView;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.app.view.StatisticsView;
import com.melvaren.app.view.StatusView;
import com.melvaren.app.view.ManifestInputView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 草稿流水 页面
 */
public class SaleManifestFragment extends AnimatedFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AccountBooksLoadView, ReportView, StatisticsView, ServiceBindView, StatusView, ManifestInputView {

    // 布局基础
    private CartAdapter transactionAdapter;
    private ViewGroup rootView;
    private Animation rotateAnimation;
    private SwipeMenuListView cartListView;
    private View emptyView;
    private View syncButton;
    private View syncCircle;
    /**
     * Four tab slots, indexed 0 to 3 in layout order a to d. initTabs sets each close button's tag
     * to its container, and a container's tag holds its manifest id string.
     */
    private View[] tabContainers = new View[4];
    private View[] tabCloseButtons = new View[4];
    private TextView storeNameView;

    // 底部动作区
    private View discountButton;
    private View checkoutButton;
    private View eraseChangeButton;
    private View vipButton;
    private View pendingButton;

    // 底部合计区
    private MoneyTextView totalAmountView;
    private MoneyTextView discountAmountView;
    private MoneyTextView eraseChangeAmountView;
    private MoneyTextView vipAmountView;
    private MoneyTextView finalAmountView;
    private View discountDeleteButton;
    private View vipDeleteButton;
    private View eraseDeleteButton;
    private TextView discountTextView;
    private TextView vipTextView;

    // 状态变量
    private boolean syncing;
    /**
     * Last id received in showToggle, which reloadCurrentManifests passes to
     * manifestPresenter.setSubtitle.
     */
    private String selectedId;
    private double currentRate = 1.0;
    /**
     * The fragment's own copy of the shown transactions. Swipe-menu and row-click positions index
     * into this list, so it must match the adapter's data, which showTransactions keeps in step.
     */
    private List<ManifestTransaction> transactions = new ArrayList<>();
    /**
     * The discount, discount-delete and erase buttons are enabled only when both this and
     * hasCartItems are true; see updateButtonsEnabled.
     */
    private boolean actionsEnabled = true;
    private boolean hasCartItems = false;

    // presenter、listener、callback
    private ChooseProductView cashierPresenter;
    private SalePresenter summaryPresenter;
    private TransactionSelectListener transactionListener;
    private RefreshPresenter dataPresenter;
    private TransactionPresenter transactionPresenter;
    private AccountPresenter manifestPresenter;
    private LoadingPresenter syncPresenter;
    private ViewActions pendingPresenter;

    /**
     * Receives the rate and resulting amount from the discount keyboard and passes both to
     * summaryPresenter.setRange.
     */
    private DiscountKeyboardFragment.OnDiscountConfirmListener discountCallback = new DiscountKeyboardFragment.OnDiscountConfirmListener() {
        @Override
        public void onDiscountConfirmed(double rate, double real) {
            if (summaryPresenter != null) {
                summaryPresenter.setRange(rate, real);
            }
        }
    };

    /**
     * Receives the erase amount from the erase keyboard and passes it to
     * summaryPresenter.addAmount.
     */
    private EraseKeyboardFragment.OnEraseConfirmListener eraseChangeCallback = new EraseKeyboardFragment.OnEraseConfirmListener() {
        @Override
        public void onAmountConfirmed(double amount) {
            if (summaryPresenter != null) {
                summaryPresenter.addAmount(amount);
            }
        }
    };


    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static SaleManifestFragment newInstance() {
        Bundle bundle = new Bundle();
        SaleManifestFragment fragment = new SaleManifestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the returned view to the
        // container.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sale_manifest, container, false);

        //拿到相应的控件
        cartListView = (SwipeMenuListView) rootView.findViewById(R.id.choose_product_shopping_cart_lv);
        emptyView = rootView.findViewById(R.id.choose_product_shopping_cart_empty_view);
        storeNameView = (TextView) rootView.findViewById(R.id.fragment_shopping_cart_store_name_tv);
        syncButton = rootView.findViewById(R.id.fragment_shopping_cart_sync_btn);
        syncCircle = rootView.findViewById(R.id.fragment_shopping_cart_sync_circle);
        discountButton = rootView.findViewById(R.id.shopping_cart_functions_discount_btn);
        checkoutButton = rootView.findViewById(R.id.shopping_cart_functions_checkout_btn);
        eraseChangeButton = rootView.findViewById(R.id.shopping_cart_functions_erase_change_btn);
        vipButton = rootView.findViewById(R.id.shopping_cart_functions_vip_btn);
        pendingButton = rootView.findViewById(R.id.shopping_cart_functions_pending_manifest_btn);

        // 草稿
        tabContainers[0] = rootView.findViewById(R.id.manifest_tab_container_a);
        tabCloseButtons[0] = rootView.findViewById(R.id.manifest_pending_close_btn_a);
        tabContainers[1] = rootView.findViewById(R.id.manifest_tab_container_b);
        tabCloseButtons[1] = rootView.findViewById(R.id.manifest_pending_close_btn_b);
        tabContainers[2] = rootView.findViewById(R.id.manifest_tab_container_c);
        tabCloseButtons[2] = rootView.findViewById(R.id.manifest_pending_close_btn_c);
        tabContainers[3] = rootView.findViewById(R.id.manifest_tab_container_d);
        tabCloseButtons[3] = rootView.findViewById(R.id.manifest_pending_close_btn_d);

        // 合计
        totalAmountView = (MoneyTextView) rootView.findViewById(R.id.manifest_sum_total_amount_tv);
        discountAmountView = (MoneyTextView) rootView.findViewById(R.id.manifest_sum_discount_amount_tv);
        eraseChangeAmountView = (MoneyTextView) rootView.findViewById(R.id.manifest_sum_erase_change_amount_tv);
        vipAmountView = (MoneyTextView) rootView.findViewById(R.id.manifest_sum_vip_amount_tv);
        vipTextView = (TextView) rootView.findViewById(R.id.manifest_sum_vip_tv);
        finalAmountView = (MoneyTextView) rootView.findViewById(R.id.manifest_sum_final_amount_tv);

        discountTextView = (TextView) rootView.findViewById(R.id.manifest_sum_discount_tv);

        discountDeleteButton = rootView.findViewById(R.id.manifest_sum_discount_delete_btn);
        vipDeleteButton = rootView.findViewById(R.id.manifest_sum_vip_delete_btn);
        eraseDeleteButton = rootView.findViewById(R.id.manifest_sum_erase_delete_btn);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        Log.d("ehart", "onAttach");
        // The six presenter fields are filled in addListener. They must be set before
        // onActivityCreated, which calls dataPresenter and pendingPresenter without null checks.
        PresenterBinder.attach(this, RefreshPresenter.class, TransactionPresenter.class, SalePresenter.class,
                AccountPresenter.class, LoadingPresenter.class, ViewActions.class);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        Log.d("ehart", "onDetach");
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initTabs must come first because it tags the close buttons with their containers, which
        // the close listeners added in bindListeners read. The two presenter calls then request
        // the initial state.
        initTabs();
        bindListeners();
        dataPresenter.dismiss();
        pendingPresenter.refresh();
    }

    @Override
    public void bindService(ManifestOperateService service) {
        manifestPresenter.bindService(service);
        transactionPresenter.attachService(service);
        summaryPresenter.attachService(service);
    }

    private void initTabs() {
        // The first tab starts selected, so the first record shown by showRecord is stored on tab
        // a.
        tabContainers[0].setSelected(true);
        for (int i = 0, length = tabCloseButtons.length; i < length; i++) {
            tabCloseButtons[i].setTag(tabContainers[i]);
        }

        initCartList();
    }

    private void initCartList() {
        cartListView.setMenuCreator(createSwipeMenuCreator());
        // The adapter starts with an empty list and is filled later by showTransactions.
        transactionAdapter = new CartAdapter(getContext(), new ArrayList<ManifestTransaction>());
        cartListView.setAdapter(transactionAdapter);
        cartListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The creator adds a single menu item, so the index is not checked. Any tap on the
                // swipe menu passes the row's transaction to transactionPresenter.showTransaction.
                ManifestTransaction transaction = transactions.get(position);
                transactionPresenter.showTransaction(transaction);
                // Posting the close defers it until after the current click has been handled.
                cartListView.post(new Runnable() {
                    @Override
                    public void run() {
                        cartListView.smoothCloseMenu();
                    }
                });
                return true;
            }
        });
    }

    /**
     * 创建swipe菜单Creator
     *
     * @return SwipeMenuCreator对象
     */
    protected SwipeMenuCreator createSwipeMenuCreator() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one swipe item: 70 dp wide, with a dark-gray background and the
                // delete icon.
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                deleteItem.setBackground(R.color.x_dark_gray);
                deleteItem.setWidth(DensityUtil.dpToPx(activity, 70));
                deleteItem.setIcon(R.drawable.cr_icon_manifest_delete);
                menu.addMenuItem(deleteItem);
            }
        };
    }

    private void bindListeners() {
        TouchFeedbackListener feedbackListener = new TouchFeedbackListener();

        syncButton.setOnClickListener(this);
        syncButton.setOnTouchListener(feedbackListener);

        for (int i = 0, length = tabContainers.length; i < length; i++) {
            tabContainers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected does nothing.
                    if (v.isSelected()) {
                        return;
                    }

                    // Any child fragment is popped before switching. A tab without an id tag stays
                    // unselected; otherwise every tab is deselected, this one is selected, and its
                    // id goes to manifestPresenter.setTitle.
                    FragmentUtils.popChildFragment(SaleManifestFragment.this);
                    String id = (String) v.getTag();
                    if (!TextUtils.isEmpty(id)) {
                        View[] tabs = tabContainers;
                        for (View tab : tabs) {
                            tab.setSelected(false);
                        }
                        v.setSelected(true);
                        manifestPresenter.setTitle(id);
                    }
                }
            });

            tabCloseButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing hides and deselects the tab and passes its id to
                    // manifestPresenter.setName. The tag itself is left in place.
                    View tab = (View) v.getTag();
                    tab.setSelected(false);
                    tab.setVisibility(View.GONE);
                    String oldId = (String) tab.getTag();
                    if (!TextUtils.isEmpty(oldId)) {
                        manifestPresenter.setName(oldId);
                    }

                    // Nothing more is done while another visible tab is still selected. Otherwise
                    // the nearest visible tab to the left is chosen: closing tab 2 while tabs 0
                    // and 1 are visible picks tab 1.
                    View selectedTab = findSelectedTab();
                    if (selectedTab == null) {
                        FragmentUtils.popChildFragment(SaleManifestFragment.this);
                        View closestSelection = null;
                        for (int i = 0, length = tabContainers.length; i < length; i++) {
                            if (tabContainers[i] == tab) {
                                break;
                            }
                            if (tabContainers[i].isShown()) {
                                closestSelection = tabContainers[i];
                            }
                        }

                        if (closestSelection == null) {
                            // With nothing to the left, the search runs from the end back toward
                            // the closed tab and keeps the last hit, which is the nearest tab to
                            // the right. Closing tab 0 with tabs 2 and 3 visible picks tab 2.
                            for (int i = tabContainers.length - 1; i >= 0; i--) {
                                if (tabContainers[i] == tab) {
                                    break;
                                }
                                if (tabContainers[i].isShown()) {
                                    closestSelection = tabContainers[i];
                                }
                            }
                        }

                        if (closestSelection != null) {
                            // performClick runs the tab's own click listener, so selection and
                            // setTitle happen just as for a user tap. When no visible tab is left,
                            // selectEmptyTab opens a fresh slot instead.
                            closestSelection.performClick();
                        } else {
                            selectEmptyTab();
                        }
                    }
                }
            });
            tabCloseButtons[i].setOnTouchListener(feedbackListener);
        }

        discountButton.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);
        eraseChangeButton.setOnClickListener(this);
        vipButton.setOnClickListener(this);
        pendingButton.setOnClickListener(this);
        discountDeleteButton.setOnClickListener(this);
        vipDeleteButton.setOnClickListener(this);
        eraseDeleteButton.setOnClickListener(this);

        discountButton.setOnTouchListener(feedbackListener);
        checkoutButton.setOnTouchListener(feedbackListener);
        eraseChangeButton.setOnTouchListener(feedbackListener);
        vipButton.setOnTouchListener(feedbackListener);
        pendingButton.setOnTouchListener(feedbackListener);

        // Row taps go to onItemClick; only the buttons above get touch feedback.
        cartListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shopping_cart_functions_checkout_btn) {
            // 结算
            if (cashierPresenter != null) {
                cashierPresenter.toggleCashierDesk();
            }
        } else if (id == R.id.shopping_cart_functions_discount_btn) {
            // 打折
            if (cashierPresenter != null) {
                cashierPresenter.showDiscountKeyboard(discountCallback, totalAmountView.getAmount());
            }
        } else if (id == R.id.shopping_cart_functions_erase_change_btn) {
            // 抹零
            if (cashierPresenter != null) {
                // The erase keyboard starts from the amount before any erase already applied. For
                // example, a final amount of 98.00 with -2.00 shown as erased gives 100.00.
                double payable = finalAmountView.getAmount() + Math.abs(eraseChangeAmountView.getAmount());
                cashierPresenter.showEraseKeyboard(payable, eraseChangeCallback);
            }
        } else if (id == R.id.shopping_cart_functions_vip_btn) {
            // 会员
            selectVip();
        } else if (id == R.id.shopping_cart_functions_pending_manifest_btn) {
            // 开单
            if (cashierPresenter != null) {
                // Opening a new pending bill re-enables the summary presenter and pops any child
                // fragment.
                cashierPresenter.openPending();
            }
            if (summaryPresenter != null) {
                summaryPresenter.setEnabled(true);
            }
            FragmentUtils.popChildFragment(this);
        } else if (id == R.id.fragment_shopping_cart_sync_btn) {
            // 同步
            startSync();
        } else if (id == R.id.manifest_sum_erase_delete_btn) {
            // 删除 抹零
            summaryPresenter.reset();
            eraseDeleteButton.setVisibility(View.INVISIBLE);
        } else if (id == R.id.manifest_sum_discount_delete_btn) {
            // 删除 打折
            summaryPresenter.setAmount(1.0);
            discountDeleteButton.setVisibility(View.INVISIBLE);
        } else if (id == R.id.manifest_sum_vip_delete_btn) {
            // 删除 会员: 与选择会员一样设置订单的往来单位, 设为无
            if (summaryPresenter != null) {
                // Clearing the member sets an empty Contacts object rather than null, then blanks
                // the member label and shows a zero amount.
                summaryPresenter.setContact(new Contacts());
            }
            showAmount("", 0.0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands the tapped row's product UUID, count, discount and price, plus the transaction
        // itself, to the listener when one is set.
        ManifestTransaction transaction = transactions.get(position);
        double discount = transaction.getProductDiscount();
        double price = transaction.getProductPrice();
        double count = transaction.getProductCount();
        if (transactionListener != null) {
            transactionListener.onTransactionSelected(transaction.getProductUUID(), count, discount, price, transaction);
        }
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        // The first four types are checked in order and exclusively, so an object implementing
        // several of them fills only the first matching field. LoadingPresenter and ViewActions
        // are checked independently, so one object may fill both fields.
        if (presenter instanceof RefreshPresenter) {
            dataPresenter = (RefreshPresenter) presenter;
        } else if (presenter instanceof TransactionPresenter) {
            transactionPresenter = (TransactionPresenter) presenter;
        } else if (presenter instanceof SalePresenter) {
            summaryPresenter = (SalePresenter) presenter;
        } else if (presenter instanceof AccountPresenter) {
            manifestPresenter = (AccountPresenter) presenter;
        } else {
            if (presenter instanceof LoadingPresenter) {
                syncPresenter = (LoadingPresenter) presenter; // 同步
            }
            if (presenter instanceof ViewActions) {
                pendingPresenter = (ViewActions) presenter;
            }
        }
    }

    @Override
    public void showRecord(int type, String id, long updateTime, String updateUser) {
        // The id is stored on the first selected tab, which is made visible. If no tab is
        // selected, the id is not stored anywhere.
        for (View tab : tabContainers) {
            if (tab.isSelected()) {
                tab.setTag(id);
                tab.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Cart actions stay disabled until showTransactions enables them based on whether the list
        // is empty.
        setCartActionsEnabled(false);
    }

    @Override
    public void showManifest(int type, String id, long updateTime, String updateUser, String name, double discount, boolean timesVipEnabled) {
        // The member label is reset to the manifest's name with a zero amount before the record is
        // shown.
        showAmount(name, 0.0);
        showRecord(type, id, updateTime, updateUser);
    }

    @Override
    public void showTransactions(int type, List<ManifestTransaction> transactions) {
        // The incoming list is copied into the fragment's own list, and the adapter is given that
        // list, so click positions and adapter rows stay aligned.
        this.transactions.clear();
        this.transactions.addAll(transactions);
        if (transactionAdapter != null) {
            transactionAdapter.setTransactions(this.transactions);
        }

        if (PrinterMode.isBluetoothMode()) {
            CallbackDispatcher.dispatchTransactions(activity, this.transactions);
        }

        // An empty cart disables the pending, member and checkout actions and shows the empty view
        // instead of the list.
        setCartActionsEnabled(!this.transactions.isEmpty());
        setCartVisible(!this.transactions.isEmpty());
    }

    @Override
    public void showGroups(List<ManifestEntry> groups, int type) {
    }

    @Override
    public void showSummary(double totalAmount, double discountRate, double changeErased, double finalAmount) {
        // The erase delete button is visible only for a nonzero erase, and the erase is displayed
        // as a negative amount.
        if (changeErased == 0.0) {
            eraseDeleteButton.setVisibility(View.INVISIBLE);
        } else {
            eraseDeleteButton.setVisibility(View.VISIBLE);
        }
        eraseChangeAmountView.setAmount(-1 * changeErased);

        // For example, a total of 200.00 at rate 0.85 gives a discount of 30.00, which is
        // displayed as -30.00.
        double discountAmount = totalAmount * (1 - discountRate);
        discountAmountView.setAmount(-1 * discountAmount);
        // A rate of 1.0 or more means no discount, so the label is blanked and the delete button
        // hidden.
        if (discountRate >= 1.0) {
            discountTextView.setText("");
            discountDeleteButton.setVisibility(View.INVISIBLE);
        } else {
            // The percentage is rounded to the nearest integer. A rate of 0.85 gives "85折", and 0.8 gives 80,
            // which is divided down to "8折".
            double percents = 100 * discountRate;
            int percent = (int) Math.round(percents);
            if (percent % 10 == 0) {
                percent /= 10;
            }
            discountTextView.setText("(" + String.valueOf(percent) + "折)");
            discountDeleteButton.setVisibility(View.VISIBLE);
        }


        if (cashierPresenter != null) {
            // As with the erase button, the erased change is added back. A final amount of 168.00
            // with 2.00 erased passes a payable amount of 170.00.
            double payable = Math.abs(changeErased) + finalAmount;
            cashierPresenter.updateAmounts(totalAmount, payable);
        }

        totalAmountView.setAmount(totalAmount);
        finalAmountView.setAmount(finalAmount);

        if (PrinterMode.isBluetoothMode()) {
            // The discount label and the erase value are read back from the views, so the erase is
            // sent as the negative amount shown.
            String discount = discountTextView.getText().toString();
            double erased = eraseChangeAmountView.getAmount();
            CallbackDispatcher.dispatchSummary(activity, totalAmount, discount, discountAmount, erased, finalAmount);
        }
    }

    @Override
    public void showCount(int count) {
    }

    @Override
    public void showAmount(String name, double amount) {
        // A non-empty name is shown as "(name)". The member amount is displayed negated, and that
        // negative value is what Bluetooth mode forwards.
        String vipName = TextUtils.isEmpty(name) ? "" : "(" + name + ")";
        vipTextView.setText(vipName);
        vipAmountView.setAmount(-1 * amount);

        if (PrinterMode.isBluetoothMode()) {
            CallbackDispatcher.dispatchAmount(activity, vipTextView.getText().toString(), vipAmountView.getAmount());
        }
    }

    @Override
    public void showToggle(String id, boolean closed) {
        // The id is kept for reloadCurrentManifests. When an id is given and closed is true, an
        // empty tab is opened; if all four slots are visible, the id goes to
        // manifestPresenter.setTitle instead.
        selectedId = id;
        if (!TextUtils.isEmpty(id) && closed) {
            if (!selectEmptyTab()) {
                manifestPresenter.setTitle(id);
            }
        }
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void selectVip() {
        if (cashierPresenter != null) {
            cashierPresenter.toggleVipList();
        }
    }

    @Override
    public void onContactSelected(BaseView view) {
        // Only a ChooseProductView is accepted; any other view leaves cashierPresenter unchanged.
        if (view instanceof ChooseProductView) {
            cashierPresenter = (ChooseProductView) view;
        }
    }

    public void setContact(Contacts contact) {
        if (summaryPresenter != null) {
            summaryPresenter.setContact(contact);
        }
        // A null contact clears the label. Bluetooth mode forwards the label with a zero amount.
        String str = "";
        if (contact != null) {
            str = "(" + contact.getName() + ")";
        }
        vipTextView.setText(str);
        if (PrinterMode.isBluetoothMode()) {
            CallbackDispatcher.dispatchAmount(activity, str, 0);
        }
    }

    @Override
    public void onAccountBooksLoaded(String selectedId, List<AccountBooksInfo> accountBooks) {
        // The selectedId parameter is compared against each book, so it must be non-null. The loop
        // does not stop at a match, so the last matching book's name is the one left on screen.
        for (AccountBooksInfo book : accountBooks) {
            if (selectedId.equals(book.getAccountBooksId())) {
                String name = book.getAccountBookName();
                storeNameView.setText(name);
                if (PrinterMode.isBluetoothMode()) {
                    CallbackDispatcher.dispatchMessage(activity, name);
                }
            }
        }
    }

    /* 同步 */
    @Override
    public void showLoading2() {
        // The rotation animation is loaded once and reused. Disabling the button keeps a second
        // sync from starting while one runs.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotating_anti_clockwise);
        }
        if (syncCircle != null) {
            syncCircle.startAnimation(rotateAnimation);
        }
        syncButton.setEnabled(false);
    }

    @Override
    public void hideLoading2() {
        // While a user-started sync is running, this does nothing; showStatus clears syncing first
        // so that its call here stops the spinner.
        if (!syncing) {
            if (syncCircle != null) {
                syncCircle.clearAnimation();
            }
            syncButton.setEnabled(true);
        }
    }


    public void setEnabledState(boolean enabled) {
        // Only the discount and erase buttons depend on this flag.
        actionsEnabled = enabled;
        updateButtonsEnabled();
    }

    public void refreshManifests() {
        // 回到收银页: 暂存当前单据后重新载入, 原单继续(没有时开新单)
        summaryPresenter.submit();
        reloadCurrentManifests();
    }

    public void reloadCurrentManifests() {
        if (manifestPresenter != null) {
            manifestPresenter.setSubtitle(selectedId);
        }
    }

    private void updateButtonsEnabled() {
        // Each of these needs both outside permission (actionsEnabled) and a non-empty cart
        // (hasCartItems).
        discountButton.setEnabled(actionsEnabled && hasCartItems);
        discountDeleteButton.setEnabled(actionsEnabled && hasCartItems);
        eraseChangeButton.setEnabled(actionsEnabled && hasCartItems);
    }

    public void refreshState() {
        // Refreshes pending data and starts loading without setting syncing or showing the sync
        // spinner.
        if (pendingPresenter != null) {
            pendingPresenter.refresh();
        }
        if (syncPresenter != null) {
            syncPresenter.showLoading();
        }
    }

    public void scrollToTransaction(final String id) {
        if (transactionAdapter != null) {
            // The row position is computed immediately, but selection waits 500 ms. If the id is
            // not found, the list jumps to the last row; if the adapter is empty, the list does
            // not move.
            transactionAdapter.highlight(id);
            final int position = indexOfTransaction(id);
            cartListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (position >= 0) {
                        cartListView.setSelection(position);
                    } else if (transactionAdapter.getCount() > 0) {
                        cartListView.setSelection(transactionAdapter.getCount() - 1);
                    }
                }
            }, 500);
        }
    }

    private void setCartActionsEnabled(boolean enabled) {
        // Pending, member and checkout follow the flag directly. The flag is also stored as
        // hasCartItems, so the discount and erase buttons update too.
        pendingButton.setEnabled(enabled);
        vipButton.setEnabled(enabled);
        checkoutButton.setEnabled(enabled);
        hasCartItems = enabled;
        updateButtonsEnabled();
    }

    private void setCartVisible(boolean show) {
        if (show) {
            cartListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            cartListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    private boolean selectEmptyTab() {
        boolean flag = false;
        View selectTab = null;
        // Takes the first slot that is not shown, in index order. When all four are visible it
        // changes nothing and returns false, which showToggle uses to fall back to setTitle.
        for (View tab : tabContainers) {
            if (!tab.isShown()) {
                selectTab = tab;
                break;
            }
        }
        if (selectTab != null) {
            View[] tabs = tabContainers;
            for (View tab : tabs) {
                tab.setSelected(false);
            }
            selectTab.setVisibility(View.VISIBLE);
            selectTab.setSelected(true);
            // Opening a fresh slot also calls summaryPresenter.cancel.
            summaryPresenter.cancel();
            flag = true;
        }
        return flag;
    }

    // 同步
    private void startSync() {
        // Marks the sync as user-started so that hideLoading2 keeps the spinner running until
        // showStatus arrives.
        if (syncPresenter != null) {
            syncPresenter.showLoading();
        }
        syncing = true;
        showLoading2();
    }

    @Override
    public void showStatus(int status, String msg) {
        // Status 1 reports no internet, 0 asks the user to log in again, 2 reports a failure with
        // msg, and 3 reports success. Any other value only stops the spinner.
        syncing = false;
        hideLoading2();
        if (status == 1) {
            ToastUtils.showToastRes(getContext(), R.string.refresh_failed_no_internet);
        } else if (status == 0) {
            ToastUtils.showToast(getContext(), "同步异常，请重新登录");
        } else if (status == 2) {
            MessageDispatcher.sendMessage(getContext(), "同步失败:" + msg);
        } else if (status == 3) {
            MessageDispatcher.sendMessage(getContext(), "同步成功");
        }
    }

    private View findSelectedTab() {
        View[] tabs = tabContainers;
        for (View tab : tabs) {
            // A tab counts only if it is both shown and selected; a selected but hidden tab is
            // ignored.
            if (tab.isShown() && tab.isSelected()) {
                return tab;
            }
        }
        return null;
    }

    @Override
    public void showManifests(List<Manifest> manifests) {
        // Only manifests of type 0 or 1 are placed in tabs.
        List<Manifest> manifestList = new ArrayList<>();
        for (Manifest manifest : manifests) {
            int type = manifest.getType();
            if (type == 1 || type == 0) {
                manifestList.add(manifest);
            }
        }

        for (View tab : tabContainers) {
            // Visible, unselected tabs whose id is no longer in the list are cleared and hidden.
            // The selected tab is kept even when its manifest is missing.
            if (!tab.isShown() || tab.isSelected()) {
                continue;
            }
            String id = (String) tab.getTag();
            int index = indexOfManifest(id, manifestList);
            if (index == -1) {
                tab.setTag("");
                tab.setVisibility(View.GONE);
            }
        }

        // Manifests already shown in a tab are removed, so only new ones remain; the loop stops
        // early once the list is empty.
        for (View tab : tabContainers) {
            if (manifestList.isEmpty()) {
                break;
            }
            if (tab.isShown()) {
                String id = (String) tab.getTag();
                int index = indexOfManifest(id, manifestList);
                if (index != -1) {
                    manifestList.remove(index);
                }
            }
        }

        // Each remaining manifest takes the first hidden slot, and manifests beyond the free slots
        // get no tab. For example, with tabs A (selected) and B, and a list of A and C, B is
        // hidden and C takes slot 1.
        for (Manifest manifest : manifestList) {
            for (View tab : tabContainers) {
                if (!tab.isShown()) {
                    tab.setTag(manifest.getId());
                    tab.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Shows the record and then its transactions.
     */
    @Override
    public void showManifests(int type, String id, long updateTime, String updateUser, List<ManifestTransaction> transactions) {
        // showRecord disables cart actions; showTransactions then enables them again if the list
        // is not empty.
        showRecord(type, id, updateTime, updateUser);
        showTransactions(type, transactions);
    }

    /**
     * Closes the tab of the given manifest and opens an empty tab.
     */
    @Override
    public void showExistingManifest(Manifest manifest) {
        if (manifest == null) {
            return;
        }
        // Only the first tab whose tag equals the manifest id is cleared, hidden and deselected.
        // manifest.getId() must be non-null, and selectEmptyTab runs whether or not a tab matched.
        for (View tab : tabContainers) {
            String id = (String) tab.getTag();
            if (manifest.getId().equals(id)) {
                tab.setTag("");
                tab.setVisibility(View.GONE);
                tab.setSelected(false);
                break;
            }
        }
        selectEmptyTab();
    }

    private int indexOfManifest(String id, List<Manifest> manifests) {
        // A null id always gives -1. Otherwise this is a linear search comparing manifest ids.
        if (id != null) {
            for (int i = 0, size = manifests.size(); i < size; i++) {
                if (id.equals(manifests.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * One listener at a time; each call replaces the previous one, and null stops row taps from
     * being reported.
     */
    public void setTransactionListener(TransactionSelectListener listener) {
        transactionListener = listener;
    }

    private int indexOfTransaction(String id) {
        // Linear search over the adapter rows by product UUID; each row's UUID must be non-null.
        if (transactionAdapter != null) {
            for (int i = 0, size = transactionAdapter.getCount(); i < size; i++) {
                ManifestTransaction transaction = transactionAdapter.getTransaction(i);
                if (transaction != null && transaction.getProductUUID().equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }



    /**
     * 交易记录listener
     */
    public interface TransactionSelectListener {
        /**
         * Called from onItemClick with the tapped row's product UUID, count, discount and price,
         * plus the transaction itself.
         */
        void onTransactionSelected(String id, double count, double discount, double price, ManifestTransaction transaction);
    }
}
