/*
 * Runs the cashier screen: four payment tabs drive a ViewPager of payment pages, and a receipt may
 * be printed after a successful transaction. Tab views in paymentViews and pager pages share
 * indexes 0 to 3: cash, the WeixinPayFragment page, credit, and stored card. switchToPage keeps
 * the tab selection, the pager position and the stored-card page's input state in step. Presenters
 * are bound in onAttach and come back through addListener, and they must be set before
 * onActivityCreated uses them and builds the pager. The cash page reports finished transactions to
 * transactionCallback, which shows a message and, depending on preferences, printer mode and the
 * cached connection state, sends the order to one or more printers.
 */
package com.melvaren.app.ui.cashier;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.adapter.TabAdapter;
import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.view.ChooseProductView;
import com.melvaren.app.helper.GoodChipPrinterHelper;
import com.melvaren.app.helper.PrinterMode;
import com.melvaren.app.helper.RTPrinterHelper;
import com.melvaren.app.library.resource.R;
import com.melvaren.app.presenter.AccountPresenter;
import com.melvaren.app.presenter.ActionPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.util.BluetoothUtils;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.util.MessageDispatcher;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.BookDetailView;
import com.melvaren.app.view.ReportView;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;
import com.melvaren.app.widget.bluetooth.ReceiptFormatter;
import com.melvaren.app.widget.bluetooth.ReceiptPrinter;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.app.widget.fragment.HorizontalFadeAnimation;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.List;

public class CashierDeskFragment extends AnimatedFragment implements View.OnClickListener,ReportView,
        ServiceBindView,BookDetailView{

    /**
     * Set by addListener when the binder hands back an ActionPresenter; onActivityCreated calls
     * it, so it must be set before then.
     */
    private ActionPresenter cashierPresenter;
    private RefreshPresenter productPresenter;
    /**
     * Used for service binding and for saving, restoring and clearing the current order id.
     */
    private AccountPresenter manifestPresenter;

    /**
     * Shared helper fetched in initPager; the print toggle uses it to connect, and
     * transactionCallback uses it to print.
     */
    private RTPrinterHelper printerHelper;
    /**
     * Shop info from showBookInfo, which is needed for receipts; the RTPrinterHelper print path
     * stops with a toast when it is null.
     */
    private BookInfo bookInfo;

    private TextView titleText;

    private View titleLeftButton;

    private ViewPager viewPager;

    /**
     * Tab views indexed like the pager pages: 0 cash, 1 the Weixin page, 2 credit, 3 stored card.
     * selectPayment leaves exactly one of them selected.
     */
    private View[] paymentViews = new View[4];

    private ImageView printIconView;

    private TextView printDescView;

    /**
     * Last value reported by printerStateCallback. It stays false until the first report, so until
     * then a tap on the print toggle tries to connect.
     */
    private boolean printerConnected;

    /**
     * Read from the arguments in onActivityCreated; types 18 and 19 limit payment to cash in
     * initPager.
     */
    private int manifestType = 1;

    /**
     * May be null. setManifestListener sets it and passes it to the credit and stored-card pages;
     * it is told each selected page index, and -1 on detach.
     */
    private ChooseProductView manifestListener;
    private TabAdapter pagerAdapter;

    /** 保存的当前订单id */
    private String savedManifestId;

    /**
     * 创建默认交易类型的实例
     */
    public static CashierDeskFragment newInstance() {
        return newInstance(1);
    }

    /**
     * 创建实例
     */
    public static CashierDeskFragment newInstance(int manifestType) {
        Bundle bundle = new Bundle();
        // This key must match the one read back in onActivityCreated.
        bundle.putInt("extra_key_manifest_type",manifestType);
        CashierDeskFragment fragment = new CashierDeskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cr_fragment_cashier_desk, container, false);
        titleText = (TextView) rootView.findViewById(R.id.common_backable_fragment_title_tv);
        titleLeftButton = rootView.findViewById(R.id.common_backable_fragment_title_left_btn);
        viewPager = (ViewPager) rootView.findViewById(R.id.fragment_cashier_desk_vp);
        paymentViews[0] = rootView.findViewById(R.id.fragment_cashier_desk_cash_pay);
        paymentViews[1] = rootView.findViewById(R.id.fragment_cashier_desk_weixin_pay);
        paymentViews[2] = rootView.findViewById(R.id.fragment_cashier_desk_pay_credit_tv);
        paymentViews[3] = rootView.findViewById(R.id.fragment_cashier_desk_stored_card_tv);

        printIconView = (ImageView) rootView.findViewById(R.id.fragment_cashier_desk_print_icon);
        printDescView = (TextView) rootView.findViewById(R.id.fragment_cashier_desk_print_desc);

        //看是否配置小票打印机
        if (PrinterMode.isNoneMode()) {
            // With no receipt printer configured the print toggle is hidden, and its click handler
            // also returns early in this mode.
            printDescView.setVisibility(View.GONE);
            printIconView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // Presenters are bound before super.onAttach; each one comes back through addListener and
        // is stored according to its type.
        PresenterBinder.attach(this, ActionPresenter.class, RefreshPresenter.class, AccountPresenter.class);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        if (manifestListener != null) {
            // -1 tells the listener that no payment page is selected any more.
            manifestListener.onPageSelected(-1);
        }
        clearManifest();
        super.onDetach();
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        if (presenter instanceof ActionPresenter) {
            cashierPresenter = (ActionPresenter) presenter;
        } else if (presenter instanceof RefreshPresenter) {
            productPresenter = (RefreshPresenter) presenter;
        } else if (presenter instanceof AccountPresenter) {
            manifestPresenter = (AccountPresenter) presenter;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments exist only when the fragment was made by one of the newInstance methods;
        // otherwise getArguments() is null here.
        manifestType = arguments.getInt("extra_key_manifest_type", 1);

        // These calls rely on addListener having stored the presenters during onAttach.
        cashierPresenter.finish();
        productPresenter.dismiss();
        // The pager and printer helper are set up before click listeners are bound, so no click
        // can reach onClick before printerHelper exists.
        initPager();
        bindListeners();
    }

    @Override
    protected AnimationConfig registerReceiver() {
        // Each show and hide of this fragment uses a horizontal fade.
        return new HorizontalFadeAnimation();
    }

    private void initPager() {
        titleText.setText("收银台");

        // This page order fixes the indexes used by paymentViews, selectPayment and the
        // instantiateItem calls below (1 Weixin page, 2 credit, 3 stored card).
        BaseFragment[] fragments = new BaseFragment[4];
        PayCashFragment cashPayFragment = PayCashFragment.newInstance();
        // Only the cash page is given transactionCallback, so only its transactions can lead to
        // printing here.
        cashPayFragment.setManifestListener(transactionCallback);
        fragments[0] = cashPayFragment;
        fragments[1] = WeixinPayFragment.newInstance();

        CreditPayFragment creditPayFragment = CreditPayFragment.newInstance();
        // manifestListener may still be null at this point; setManifestListener later pushes a new
        // value into pages 2 and 3.
        creditPayFragment.onContactSelected(manifestListener);
        fragments[2] =  creditPayFragment;

        StoredCardPayFragment storedCardPayFragment = StoredCardPayFragment.newInstance();
        storedCardPayFragment.onContactSelected(manifestListener);
        fragments[3] = storedCardPayFragment;

        pagerAdapter = new TabAdapter(getChildFragmentManager( ), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit larger than the page count keeps every created page loaded, however far the user
        // swipes.
        viewPager.setOffscreenPageLimit(fragments.length + 1);
        // Cash is the starting tab, which matches the pager's default page 0.
        paymentViews[0].setSelected(true);

        // 根据交易类型,修改支付方式显示
        switch (manifestType) {
            // Types 18 and 19 leave only cash enabled; any other type keeps the enabled states
            // from the layout.
            case 18:
            case 19: {
                setPaymentEnabled(0);
                break;
            }
        }

        //小票打印
        printerHelper = RTPrinterHelper.getInstance();
        // State updates are registered only when a printer mode is set; without them
        // printerConnected stays false.
        if (PrinterMode.isModeSet()) {
            printerHelper.addListener(printerStateCallback);
        }

        //根据设置决定是否默认打印
        boolean isPrint = AppPrefs.isShipmentCanPrint() && AppPrefs.isPurchaseCanPrint();
        printIconView.setSelected(isPrint);
    }

    /**
     * 设置可选的支付方式
     */
    private void setPaymentEnabled(int... index) {
        // All tabs are disabled first, and then only the given indexes are enabled, so
        // setPaymentEnabled(0) leaves cash as the only choice.
        for (View pay: paymentViews) {
            pay.setEnabled(false);
        }
        for (int i : index) {
            paymentViews[i].setEnabled(true);
        }
    }

    /**
     * 更新打印机状态
     */
    private void updatePrinterState(boolean connected) {
        // Cached so that onClick and transactionCallback can check the connection without asking
        // the helper.
        printerConnected = connected;
        if (printerConnected) {
            printIconView.setImageResource(R.drawable.icon_printer_connected_selector);
            printDescView.setText("打印单据");
        } else {
            printIconView.setImageResource(R.drawable.icon_print_error);
            printDescView.setText("打印机尚未连接");
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        titleLeftButton.setOnClickListener(this);
        titleLeftButton.setOnTouchListener(new TouchFeedbackListener());
        paymentViews[0].setOnClickListener(this);
        paymentViews[1].setOnClickListener(this);
        paymentViews[2].setOnClickListener(this);
        paymentViews[3].setOnClickListener(this);
        printDescView.setOnClickListener(this);
        printIconView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_backable_fragment_title_left_btn) {
            FragmentUtils.popChildFragment(this);
        } else if (id == R.id.fragment_cashier_desk_cash_pay) {
            switchToPage(0);
        } else if (id == R.id.fragment_cashier_desk_weixin_pay) {
            switchToPage(1);
        } else if (id == R.id.fragment_cashier_desk_pay_credit_tv) {
            switchToPage(2);
        }else if(id == R.id.fragment_cashier_desk_stored_card_tv){
            switchToPage(3);
        } else if (id == R.id.fragment_cashier_desk_print_desc || id == R.id.fragment_cashier_desk_print_icon) {
            if (PrinterMode.isNoneMode()) {
                return;
            }
            //如果已经连接，就不用管了，按照需要则标示为选中.其他情况，则去连接打印机
            if (printerConnected) {
                printIconView.setSelected(!printIconView.isSelected());
            } else {
                printerHelper.connect(printerErrorCallback);
            }
        }
    }

    /**
     * 切换到指定页
     */
    private void switchToPage(int position) {
        // The tabs are updated before the pager moves, so selectPayment still sees the previous
        // tab selection.
        selectPayment(position);
        viewPager.setCurrentItem(position);
    }

    /**
     * 切换支付方式
     */
    private void selectPayment(int index) {
        int size = paymentViews.length;

        // 切换方式时，如果上一个是刷卡页面，则通知刷卡页面
        StoredCardPayFragment fragment = (StoredCardPayFragment) viewPager.getAdapter().instantiateItem(viewPager, 3);
        if (paymentViews[3].isSelected() && index != 3 && fragment != null) {
            fragment.resumeInput();
        }

        // 切换到刷卡页面时，挂起刷卡
        if (index == 3 && fragment != null) {
            fragment.suspendInput();
        }

        if (manifestListener != null) {
            // The listener hears every chosen index, including a tap on the tab that is already
            // selected.
            manifestListener.onPageSelected(index);
        }

        for (int i = 0; i < size; i++) {
            paymentViews[i].setSelected(index == i);
        }
    }

    @Override
    public void showManifests(List<Manifest> manifests) {

    }

    @Override
    public void showSummary(double totalSaleAmount, double totalShipmentCount, double totalPurchaseAmount, double totalRestockCount) {

    }

    @Override
    public void showAmount(String key, double amount) {

    }

    @Override
    public void showBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
        // 未命名的店铺与收银页顶部一样以店铺号作店名, 小票上欢迎光临下面才不空
        AbstractSession session = UserManager.getInstance(getContext()).getCurrentUser();
        // Example: with an empty book name and a SyncUserAgent session, the name becomes
        // getCurrentBookId(); with any other session the name stays empty.
        if (bookInfo != null && TextUtils.isEmpty(bookInfo.getBookName()) && session instanceof SyncUserAgent) {
            bookInfo.setBookName(((SyncUserAgent) session).getCurrentBookId());
        }
    }

    @Override
    public void showManifests(int manifestType, String manifestId, long date, String fullName, List<Manifest.ManifestTransaction> transactions) {

    }

    /**
     * 返回交易回调
     */
    public interface ManifestCallback {

        /**
         * Called with null when the transaction failed, and with the completed order otherwise.
         */
        void onManifestReady(Manifest manifest);
    }

    /**
     * 交易回调
     */
    private ManifestCallback transactionCallback = new ManifestCallback() {
        @Override
        public void onManifestReady(Manifest manifest) {
            if (manifest == null) {
                MessageDispatcher.sendMessage(getContext(),"交易失败");
            } else {
                MessageDispatcher.sendMessage(getContext(),"交易成功");

                // Nothing is printed unless shipment printing is enabled in preferences.
                if (AppPrefs.isShipmentCanPrint()) {
                    // printManifest runs before the mode checks, so a device connected through
                    // PrinterConnectionManager gets a receipt in any mode. Passing false turns off
                    // its toasts.
                    printManifest(manifest, false);
                    if(PrinterMode.isNoneMode()){
                        return;
                    }
                    // Bluetooth mode also sends the order through GoodChipPrinterHelper, which is
                    // not preceded by the bookInfo check used below.
                    if (PrinterMode.isBluetoothMode()) {
                        GoodChipPrinterHelper.getInstance().printOrder(bookInfo, manifest, new ReceiptFormatter.PrintOptions());
                    }
                    //还要看是否已打开默认打印更好
                    if (printerConnected && printIconView.isSelected()) {
                        if (bookInfo == null) {
                            ToastUtils.showToast(activity,"小店信息缺失，无法打印");
                            return;
                        }
                        ReceiptFormatter.PrintOptions options = new ReceiptFormatter.PrintOptions();
                        printerHelper.printOrder(bookInfo, manifest, options,printerErrorCallback);
                    }
                }
            }
        }
    };

    /**
     * 打印订单数据
     */
    private void printManifest(Manifest manifest, boolean printPriceAndTotal) {
        // getDefaultAdapter returns null on a device without Bluetooth; the enabled check is left
        // to BluetoothUtils.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 未开启蓝牙
        if (!BluetoothUtils.isBluetoothEnabled(bluetoothAdapter)) {
            // printPriceAndTotal only decides whether failures are shown as toasts; the
            // printReceipt call itself passes fixed true, true.
            if (printPriceAndTotal) {
                ToastUtils.showToast(getContext(),"蓝牙已经关闭");
            }
            // 蓝牙已开启
        } else {
            PrinterConnectionManager printerManager = PrinterConnectionManager.getInstance();
            // 有连接到设备
            if (printerManager.hasConnections()) {
                ReceiptPrinter printer = ReceiptPrinter.getInstance();
                printer.printReceipt(bookInfo, manifest, true, true, null);
                // 无连接到设备
            } else {
                if (printPriceAndTotal) {
                    ToastUtils.showToast(getContext(),"未链接打印机");
                }
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are always forwarded to page 1 (the Weixin page), whichever page is showing.
        // This needs pagerAdapter, which exists only after initPager.
        Object currentFragment = pagerAdapter.instantiateItem(viewPager, 1);
        if (currentFragment instanceof WeixinPayFragment) {
            ((WeixinPayFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void bindService(ManifestOperateService manifestService) {
        // Only the account presenter receives the service.
        manifestPresenter.bindService(manifestService);
    }

    /**
     * 保存当前订单
     */
    public void saveManifestId() {
        // reset() returns the id that restoreManifest and clearManifest use later.
        savedManifestId = manifestPresenter.reset();
    }

    /**
     * 恢复当前订单
     */
    public void restoreManifest() {
        // Nothing is restored when no id was saved or when saveManifestId stored an empty value.
        if (!TextUtils.isEmpty(savedManifestId)) {
            manifestPresenter.setTitle(savedManifestId);
        }
    }

    /**
     * 清除保存的订单
     */
    public void clearManifest() {
        if (!TextUtils.isEmpty(savedManifestId)) {
            manifestPresenter.setName(savedManifestId);
        }
        // Types 18 and 19 are cleared whether or not an id was saved; these are the same types
        // that limit payment to cash in initPager.
        manifestPresenter.setCount(18);
        manifestPresenter.setCount(19);
    }

    /**
     * 刷新储值卡页面
     */
    public void refreshStoredCard() {
        // This does nothing before initPager has created the adapter.
        if (pagerAdapter != null) {
            StoredCardPayFragment fragment = (StoredCardPayFragment) pagerAdapter.instantiateItem(viewPager, 3);
            if (fragment != null) {
                fragment.resumePresenter();
            }
        }
    }

    /**
     * 设置订单回调
     */
    public void setManifestListener(ChooseProductView manifestListener) {
        this.manifestListener = manifestListener;

        // If the pager already exists, the new listener is pushed into the credit and stored-card
        // pages; otherwise initPager passes it on when it creates them.
        if (pagerAdapter != null) {
            Object fragment = pagerAdapter.instantiateItem(viewPager, 2);
            if (fragment instanceof CreditPayFragment) {
                ((CreditPayFragment) fragment).onContactSelected(this.manifestListener);
            }

            Object fragment1 = pagerAdapter.instantiateItem(viewPager, 3);
            if (fragment1 instanceof StoredCardPayFragment) {
                ((StoredCardPayFragment) fragment1).onContactSelected(this.manifestListener);
            }
        }
    }


    /**
     * 刷新当前页
     * <p>
     * 只有微信收款界面可以刷新
     */
    public void refreshCurrentPage() {
        // Only the Weixin page is refreshed, and only when its user-visible hint is already true;
        // the refresh sets the hint to true again.
        Object weixinPayFragment = pagerAdapter.instantiateItem(viewPager, 1);
        if (weixinPayFragment instanceof WeixinPayFragment) {
            if (((WeixinPayFragment) weixinPayFragment).getUserVisibleHint()) {
                ((WeixinPayFragment) weixinPayFragment).setUserVisibleHint(true);
            }
        }
    }

    /**
     * 通知刷卡界面停止刷新订单
     * */
    public void refreshCardFragment(){
        // pagerAdapter is used directly here, so this must be called only after initPager.
        StoredCardPayFragment fragment = (StoredCardPayFragment)pagerAdapter.instantiateItem(viewPager, 3);
        if(fragment != null){
            fragment.stopPresenter();
        }
    }
    /**
     * 小票打印机信息监听器
     */
    private RTPrinterHelper.StateListener printerStateCallback = new RTPrinterHelper.StateListener() {

        @Override
        public void onStateChanged(boolean connected) {
            // Runs for each connection state reported by the helper once initPager has registered
            // this listener.
            updatePrinterState(connected);
        }
    };

    /**
     * 尝试连接打印机，看是否可以连接上.
     */
    private RTPrinterHelper.ConnectionListener printerErrorCallback = new RTPrinterHelper.ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean result) {
            // Only a failed connection attempt produces a message.
            if (!result) {
                ToastUtils.showToast(activity,"打印机连接失败");
            }
        }
    };

}
