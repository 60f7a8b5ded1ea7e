/*
 * Shows the three online payment channels as a list and lets the merchant start opening the WeChat
 * one. initData builds one PayWayItem per channel with status -1 and gives the list to a
 * PayWayAdapter. onResume calls OnlineAccountService.queryAccountStatus. handleIntent copies the
 * statuses from the action.queryAccountStatus intent into those same items and refreshes the
 * adapter. The click listener from bindListeners reads the statuses to decide where a WeChat tap
 * leads, while taps on the other two channels only show a toast.
 */
package com.melvaren.app.ui.applypayway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.ui.WebViewActivity;
import com.melvaren.lib.modservice.service.OnlineAccountService;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.request.ApiConfig;
import com.melvaren.useragent.result.AccountStatusResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线支付方式 列表
 */
public class OnlinePayWayListActivity extends BaseActivity {
    private ListView listView;

    /**
     * These labels also serve as item keys. handleIntent and the click listener find a channel by
     * comparing item.name with these strings, so initData must give each item its label.
     */
    private final String wechatLabel = "微信";
    private final String alipayLabel = "支付宝";
    private final String unionpayLabel = "银联";

    /**
     * The adapter and handleIntent share these objects. Statuses are changed in place on them, and
     * the list shows the change only after notifyDataSetChanged.
     */
    private List<PayWayItem> payWays;
    private PayWayAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, OnlinePayWayListActivity.class));
    }

    @Override
    protected void handleIntent(Intent intent) {
        // 查询三种支付通道账户状态
        if ("action.queryAccountStatus".equals(intent.getAction())) {
            AccountStatusResult result = intent.getParcelableExtra("extra.result");
            // A null result takes this branch. The toast shows the extra.resultDesc text, and
            // every item keeps the status it had.
            if (result == null) {
                String resultDesc = intent.getStringExtra("extra.resultDesc");
                ToastUtils.showToast(context, resultDesc);
            } else {
                for (PayWayItem item : payWays) {
                    // An item whose name matches none of the three labels reaches the continue and
                    // keeps its status unchanged.
                    int status = -1;
                    if (wechatLabel.equals(item.name)) {
                        status = result.getWeixinStatus();
                    } else if (alipayLabel.equals(item.name)) {
                        status = result.getAlipayStatus();
                    } else if (unionpayLabel.equals(item.name)) {
                        status = result.getUnionPayStatus();
                    } else {
                        continue;
                    }
                    // Only 1, 2, 3 and 4 are kept as they are, and any other value becomes 0. For
                    // example, a WeChat status of 5 or -1 in the result is stored as 0, and the
                    // click listener answers 0 by opening the apply web page.
                    if (status == 4) {
                        item.status = 4;
                    } else if (status == 3) {
                        item.status = 3;
                    } else if (status == 1) {
                        item.status = 1;
                    } else if (status == 2) {
                        item.status = 2;
                    } else {
                        item.status = 0;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    protected String getPageName() {
        return "在线支付列表";
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.content_lv);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleText("结算");
        payWays = new ArrayList<>();
        PayWayItem wechat = new PayWayItem();
        wechat.name = wechatLabel;
        wechat.icon = R.drawable.icon_online_pay_way_wepay;
        wechat.title = "微信支付通道";
        wechat.description = "由微信提供结算服务";
        // A status of -1 means nothing is known yet. Until the first query result arrives, a
        // WeChat tap falls to the default case and does nothing.
        wechat.status = -1;
        payWays.add(wechat);

        PayWayItem alipay = new PayWayItem();
        alipay.name = alipayLabel;
        alipay.icon = R.drawable.icon_online_pay_way_alipay;
        alipay.title = "支付宝支付通道";
        alipay.description = "由支付宝提供结算服务";
        alipay.status = -1;
        payWays.add(alipay);

        PayWayItem unionpay = new PayWayItem();
        unionpay.name = unionpayLabel;
        unionpay.icon = R.drawable.icon_online_pay_way_unionpay;
        unionpay.title = "银联支付通道";
        unionpay.description = "由银联提供结算服务";
        unionpay.status = -1;
        payWays.add(unionpay);

        adapter = new PayWayAdapter(context, payWays);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        adapter.setOnPayWayClickListener(new PayWayClickListener() {
            @Override
            public void onPayWayClick(PayWayItem item, View view) {
                if (wechatLabel.equals(item.name)) {
                    // Only statuses 0 and 3 lead anywhere. Status 0 opens the apply web page and 3
                    // opens ApplyWeixinPayWayActivity, while 1, 2, 4 and the initial -1 are
                    // ignored.
                    switch (item.status) {
                        case 0:
                            AbstractSession account = UserManager.getInstance(context).getCurrentUser();
                            // The apply URL carries the business (current book) id, which only a
                            // signed-in SyncUserAgent has. Any other session gets a login prompt.
                            if (account instanceof SyncUserAgent) {
                                String sourceId = ((SyncUserAgent) account).getCurrentBookId();
                                // The URL is BASE_URL, then the fixed path, then bid set to the
                                // current book id. For example, a book id of 42 gives BASE_URL +
                                // "weixin/sl/apply?bid=42".
                                String url = ApiConfig.BASE_URL + "weixin/sl/apply?bid=" + sourceId;
                                WebViewActivity.startWithTheme(context, 0, url, "开通微信支付");
                            } else {
                                ToastUtils.showToast(context, "请先登录.");
                            }
                            break;
                        case 3:
                            ApplyWeixinPayWayActivity.start(context);
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtils.showToast(context, "尚未支持,敬请期待");
                }
            }
        });
    }

    /**
     * initData must run before bindListeners, which attaches the click listener to the
     * adapter created in initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list_view);

        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The query runs on every resume, not only at creation, so the statuses are refreshed
        // whenever the screen comes back to the front, such as after the apply page closes.
        OnlineAccountService.queryAccountStatus(context);
    }

    /**
     * The only action returned here is the one handleIntent checks for. Any other intent it
     * receives is passed to the base class.
     */
    @Override
    protected String[] getActions() {
        return new String[]{"action.queryAccountStatus"};
    }
}
