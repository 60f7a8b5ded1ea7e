/*
 * Shows the details of one manifest and lets the user return it or print it. The manifest comes
 * from the arguments bundle in onActivityCreated, which wires the listeners and passes the
 * manifest id to the presenter. The presenter then drives the screen through the view callbacks:
 * showManifest binds the header, the item list and the totals, showBookInfo stores the data needed
 * for printing, and showEmpty runs the print paths. onAttach binds the ManifestPresenter, and
 * addListener keeps it, before onActivityCreated uses it. The manifest, bookInfo and presenter
 * fields are shared by the click handlers, the binders and the printing code.
 */
package com.melvaren.app.ui.weixinreturn;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.res.gen.R;
import com.melvaren.app.helper.GoodChipPrinterHelper;
import com.melvaren.app.helper.PrinterMode;
import com.melvaren.app.helper.RTPrinterHelper;
import com.melvaren.app.presenter.ManifestPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.BluetoothUtils;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.BookView;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;
import com.melvaren.app.widget.bluetooth.ReceiptFormatter;
import com.melvaren.app.widget.bluetooth.ReceiptPrinter;
import com.melvaren.app.ui.cart.adapter.CartAdapter;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.Arrays;
import java.util.List;

/**
 * 货单详情界面
 */
public class ManifestDetailFragment extends AnimatedFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener , BookView{

    /**
     * Stores the manifest under "extra_key_manifest", the same key that onActivityCreated reads
     * back.
     */
    public static ManifestDetailFragment newInstance(Manifest manifest) {
        Bundle args = new Bundle();
        args.putParcelable("extra_key_manifest", manifest);
        ManifestDetailFragment fragment = new ManifestDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set first from the arguments and then replaced by every showManifest call; the click
     * handlers and all print paths read it.
     */
    private Manifest manifest;
    /**
     * Assigned only in showBookInfo and passed to every print path, so it stays null until the
     * presenter delivers it.
     */
    private BookInfo bookInfo;
    /**
     * Created in bindTransactions, so it is null before the first showManifest; hideLoading and
     * loadVisibleTransactions check for that.
     */
    private CartAdapter transactionAdapter;

    private TextView idText;
    private TextView dateText;
    private TextView vipText;
    private TextView operatorText;
    private ListView itemList;
    private MoneyTextView totalAmountView;
    private TextView discountText;
    private MoneyTextView discountAmountView;
    private MoneyTextView finalPriceView;
    private TextView payWayText;
    private TextView returnButton;
    private TextView printButton;
    private LinearLayout eraseLayout;
    private MoneyTextView eraseAmountView;


    /**
     * Obtained in onCreateView and used by printByRtPrinter for both the Bluetooth and the USB
     * modes.
     */
    private RTPrinterHelper printerHelper;
    /**
     * Assigned in addListener when a ManifestPresenter arrives; every presenter call in this class
     * goes through it.
     */
    private ManifestPresenter printerPresenter;
    /**
     * Held in a field so the print callback can dismiss the same dialog that printManifest opened.
     */
    private Dialog printDialog;

    /**
     * Set through onContactSelected; while it is null, confirming a return does nothing at all.
     */
    private OnReturnListener onReturnListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manifest_detail, container, false);

        idText = (TextView) view.findViewById(R.id.manifest_detail_id);
        dateText = (TextView) view.findViewById(R.id.manifest_detail_date);
        vipText = (TextView) view.findViewById(R.id.manifest_detail_vip_tv);
        operatorText = (TextView) view.findViewById(R.id.manifest_detail_operator_tv);
        itemList = (ListView) view.findViewById(R.id.manifest_detail_lv);
        totalAmountView = (MoneyTextView) view.findViewById(R.id.manifest_detail_total_amount_tv);
        discountText = (TextView) view.findViewById(R.id.manifest_detail_discount_tv);
        discountAmountView = (MoneyTextView) view.findViewById(R.id.manifest_detail_discount_amount_tv);
        payWayText = (TextView) view.findViewById(R.id.manifest_detail_pay_way_tv);
        finalPriceView = (MoneyTextView) view.findViewById(R.id.manifest_detail_final_price);
        returnButton = (TextView) view.findViewById(R.id.manifest_detail_return_btn);
        printButton = (TextView) view.findViewById(R.id.manifest_detail_print_btn);
        eraseLayout = (LinearLayout) view.findViewById(R.id.manifest_detail_erase_amount_ly);
        eraseAmountView = (MoneyTextView) view.findViewById(R.id.manifest_detail_erase_amount_tv);
        printerHelper = RTPrinterHelper.getInstance();

        return view;
    }


    @Override
    public void onAttach(Context context) {
        // Asks PresenterBinder for a ManifestPresenter for this fragment; addListener keeps it
        // once it is delivered.
        PresenterBinder.attach(this, ManifestPresenter.class);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // getHandler returns null once the view is detached, so it is checked first. Clearing the
        // handler also drops the one-second re-enable that showEmpty posts.
        if (printButton != null && printButton.getHandler() != null) {
            printButton.getHandler().removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void addListener(Presenter presenter) {
        // Passes the presenter to the base class first, then keeps a typed reference only when it
        // is a ManifestPresenter.
        super.addListener(presenter);
        if (presenter instanceof ManifestPresenter) {
            this.printerPresenter = (ManifestPresenter) presenter;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no manifest in the arguments, nothing is wired and the presenter is not called, so
        // the screen stays unbound.
        manifest = (Manifest) getArguments().get("extra_key_manifest");
        if (manifest != null) {
            initViews();
            printerPresenter.hideProgress();
            // Hands the manifest id to the presenter through showError after hideProgress.
            printerPresenter.showError(manifest.getId());
        }
    }

    public void loadManifestById(String manifestId) {
        // Forwards the id to the presenter's showMessage; nothing on screen changes until a
        // callback arrives.
        printerPresenter.showMessage(manifestId);
    }

    @Override
    public void showManifest(Manifest manifest) {
        // The order matters: bindTransactions creates the adapter that loadVisibleTransactions
        // needs, so calling it last lets the first batch of rows load right away.
        this.manifest = manifest;
        bindHeader();
        bindTransactions();
        bindAmounts();// 绘制底部金额
        loadVisibleTransactions();
    }

    private void initViews() {
        // Registration is undone in onDestroy; while it is active, every preference change
        // re-evaluates whether printing is enabled.
        AppPrefs.registerListener(this);
        // One touch-feedback instance serves both buttons.
        TouchFeedbackListener touchListener = new TouchFeedbackListener();
        returnButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        returnButton.setOnTouchListener(touchListener);
        printButton.setOnTouchListener(touchListener);
        itemList.setOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manifest_detail_return_btn: {
                // 如果货单已经退了，则进行提示
                if (manifest.isReturned()) {
                    ToastUtils.showToast(activity, "已经退过单了");
                } else {
                    // Only the confirm button gets a handler; cancel passes null and just closes
                    // the dialog.
                    DialogUtils.showTwoButtonDialog(activity, "退单", "确认退单吗?", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (onReturnListener != null) {
                                String orderId = manifest.getId();
                                // The order id goes to validateItem with a count of 1, and its
                                // boolean result is reported as success; the id argument of
                                // onReturned is always the empty string here.
                                boolean result = printerPresenter.validateItem(orderId, 1);
                                onReturnListener.onReturned(manifest, "", result);
                            }
                        }
                    }, null);
                }
                break;
            }
            case R.id.manifest_detail_print_btn: {
                // Printing is ignored until a manifest is known.
                if (manifest == null) {
                    break;
                }
                // Only hands the manifest to the presenter; the actual printing runs in showEmpty.
                printerPresenter.showManifest(manifest);
                break;
            }
            default:
                break;
        }
    }

    private void printByRtPrinter(RTPrinterHelper.ConnectionListener listener) {
            // Uses default PrintOptions; the listener decides whether connection failures are
            // reported.
            ReceiptFormatter.PrintOptions printOptions = new ReceiptFormatter.PrintOptions();
            printerHelper.printOrder(bookInfo, manifest, printOptions, listener);
    }

    /**
     * 打印货单
     *
     */
    private void printManifest(final boolean showError) {
        // The Bluetooth check and the connection check both return early whatever showError says;
        // showError only decides whether a toast explains why nothing printed.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!BluetoothUtils.isBluetoothEnabled(adapter)) {
            if (showError) {
                ToastUtils.showToast(getContext(), "蓝牙已经关闭");
            }
            return;
        }

        PrinterConnectionManager printer = PrinterConnectionManager.getInstance();
        if (!printer.hasConnections()) {
            if (showError) {
                ToastUtils.showToast(getContext(), "未链接打印机");
            }
            return;
        }

        // The loading dialog appears only after both checks pass, so an early return never leaves
        // a dialog open.
        printDialog = LoadingDialogs.showLoading(getContext(), "正在进行打印");

        final ReceiptPrinter receiptPrinter = ReceiptPrinter.getInstance();
        // The same preference value is passed for both flags of printReceipt.
        boolean canPrint = isPrintEnabled();
        receiptPrinter.printReceipt(bookInfo, manifest, canPrint, canPrint, new PrinterConnectionManager.ConnectionCallback() {
            @Override
            public void onFinished() {
                // Posting through a view puts the dismissal on the UI thread, 300 ms after the
                // printer reports it is done.
                idText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(printDialog);
                    }
                }, 300);

            }

            @Override
            public void onFailure(final BluetoothDevice device) {
                // The callback may come from a background thread, so the toast hops to the UI
                // thread, and it is skipped once the fragment has no activity. A device with an
                // empty name gets the generic failure text.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (showError) {
                                if (TextUtils.isEmpty(device.getName())) {
                                    ToastUtils.showToast(getContext(), " 打印失败");
                                } else {
                                    ToastUtils.showToast(getContext(), "设备 " + device.getName() + " 打印失败");
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in initViews, so the listener is not called after the
        // fragment is destroyed.
        AppPrefs.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Ignores the key and re-reads the print preference on any change.
        printButton.setEnabled(AppPrefs.isManifestDetailCanPrint());
    }

    /**
     * The timestamp in seconds is cast to int before formatting, and each label is prefixed with
     * fixed text.
     */
    private void bindHeader() {
        // 单号
        idText.setText("单号  " + manifest.getId());

        // 日期
        String dateStr = DateUtils.formatTimestamp((int) manifest.getDateInSecond(), "yyyy-MM-dd");
        dateText.setText("日期  " + dateStr);

        // 开单人
        operatorText.setText("开单人  " + manifest.getOperator());

        // 会员
        String vipStr = String.format("会员  %s", String.valueOf(manifest.getBuyerName()));
        vipText.setText(vipStr);
    }

    private void bindTransactions() {
        // The array is wrapped as a fixed-size list, and each showManifest replaces the adapter
        // rather than updating the old one.
        List<Manifest.ManifestTransaction> transactions = Arrays.asList(manifest.getManifestTransactions());
        transactionAdapter = new CartAdapter(getContext(), transactions);
        itemList.setAdapter(transactionAdapter);
    }

    private void bindAmounts() {
        // 商品总价
        totalAmountView.setAmount(manifest.getAmount());
        //整单折扣优惠
        double discountRatio = manifest.getDiscount();

        String discountStr;
        // Any ratio of 1 or more shows the no-discount label. Otherwise 0.95 gives 95 and shows
        // 95折, and 0.5 gives 50 and shows 5折.
        if (discountRatio >= 1) {
            discountStr = "(不打折)";
        } else {
            // A ratio of 0.8 gives 80 and shows 8折; 0.85 gives 85 and shows 85折. The product
            // is rounded to the nearest whole number.
            int discount = (int) Math.round(discountRatio * 100);
            discountStr = "(" + String.valueOf(discount % 10 == 0 ? discount / 10 : discount) + "折)";
        }
        discountText.setText(discountStr);
        // The saved amount is total × (1 − ratio) and is shown negated: a total of 200 at 0.8
        // saves 40 and displays −40.
        double discountAmount = manifest.getAmount() * (1 - manifest.getDiscount());
        discountAmountView.setAmount(-1 * discountAmount);

        // 结算方式
        payWayText.setText(manifest.getManifestPayMethod());

        // 实收
        double finalPrice = manifest.calculateFinalAmount();
        if (manifest.isHasManifestPayed()) { // 如果是现结，则显示实收
            finalPriceView.setAmount(finalPrice);
        } else { // 如果是欠单，则显示0.00
            finalPriceView.setAmount(0);
        }

        //抹零
        double eraseAmount = manifest.getEraseAmount();
        // An erase amount of zero or less hides the whole row.
        if (eraseAmount <= 0) {
            eraseLayout.setVisibility(View.GONE);
        } else {
            eraseLayout.setVisibility(View.VISIBLE);
            eraseAmountView.setAmount(eraseAmount);
        }
    }

    @Override
    public void showBookInfo(BookInfo datas) {
        // Kept only for printing, where it is passed to every printer helper.
        this.bookInfo = datas;
    }

    @Override
    public void unregisterReceiver() {
        // Tells the user the manifest number was not accepted.
        ToastUtils.showToast(activity, "货单号有误");
    }

    private boolean isPrintEnabled() {
        // Read on each call, so a preference change takes effect on the next print.
        return AppPrefs.isManifestDetailCanPrint();
    }
    
    /**
     * Notified after the user confirms a return; success carries the result of validateItem.
     */
    public interface OnReturnListener {
        /**
         * 退单后调用<br/>
         *
         */
        void onReturned(Manifest manifest, String manifestId, boolean success);
    }

    public void onContactSelected(OnReturnListener listener) {
        // Stores the listener that receives the outcome of a return.
        this.onReturnListener = listener;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Rows are requested only once scrolling stops, not on every scroll frame.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                loadVisibleTransactions();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    // passes the visible transactions, plus one item on each side, to the presenter
    private void loadVisibleTransactions() {
        // Caps the fallback range used before the list has been laid out.
        final int visibleCount = 10;
        if (transactionAdapter != null && itemList != null) {
            List<Manifest.ManifestTransaction> datas = transactionAdapter.getTransactions();
            if (datas == null || datas.size() <= 0) {
                return;
            }

            int firstVisiblePosition = itemList.getFirstVisiblePosition();
            int lastVisiblePosition = itemList.getLastVisiblePosition();
            // getLastVisiblePosition is −1 before the list has any children, so the last index
            // falls back to the smaller of size − 1 and 10. With 25 items it becomes 10; with 4
            // items it becomes 3.
            if (lastVisiblePosition < 0) {
                lastVisiblePosition = datas.size() - 1 <= visibleCount ? datas.size() - 1 :  visibleCount;
            }

            // Widens the range by one row on each side and clamps it to the list. With 25 items,
            // first 0 and fallback last 10 become 0 and 11, so subList(0, 12) sends 12 items; with
            // 15 items, first 5 and last 14 become 4 and 14.
            firstVisiblePosition = (firstVisiblePosition >= 1) ? firstVisiblePosition - 1 : 0;
            lastVisiblePosition = (lastVisiblePosition + 1 < datas.size() - 1) ? lastVisiblePosition + 1 : datas.size() - 1;
            // The subList is a view backed by the adapter's list, not a separate copy.
            printerPresenter.showTransactions(datas.subList(firstVisiblePosition, lastVisiblePosition + 1));
        }
    }

    @Override
    public void hideLoading() {
        if (transactionAdapter != null) {
            // Redraws the rows from the adapter's current data; it does nothing before the first
            // showManifest.
            transactionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used only in USB mode; a failed connection shows a toast, and a successful one is silent.
     */
    private RTPrinterHelper.ConnectionListener printerCallback = new RTPrinterHelper.ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean result) {
            if (!result) {
                ToastUtils.showToast(activity, "打印机连接失败");
            }
        }
    };

    @Override
    public void showEmpty() {
        // The PrinterConnectionManager path always runs first and shows its errors only in none mode. The
        // mode checks then add the RT and GoodChip paths.
        printManifest(PrinterMode.isNoneMode());
        if (PrinterMode.isModeSet()) {
            if (PrinterMode.isBluetoothMode()) {
                printByRtPrinter(null);
                // In Bluetooth mode the RT helper prints without a listener, and the GoodChip
                // helper prints the same order as well.
                GoodChipPrinterHelper.getInstance().printOrder(bookInfo, manifest, new ReceiptFormatter.PrintOptions());
            } else if (PrinterMode.isUsbMode()) {
                printByRtPrinter(printerCallback);
            }
        }

        // The button stays disabled for one second, so a second tap in that window is ignored;
        // onDetach clears the re-enable if the fragment goes away first.
        printButton.setEnabled(false);
        printButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                printButton.setEnabled(true);
            }
        }, 1000);
    }
}
