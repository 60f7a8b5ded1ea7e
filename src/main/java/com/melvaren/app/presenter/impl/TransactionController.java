package com.melvaren.app.presenter.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.ui.task.ManifestPrintTask;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.lib.modservice.service.WxSettleService;

/**
 * 交易控制: 用所选的支付方式提交 ManifestOperateService 中的当前单据(结算欠款或货单).
 * 提交的结果由服务的广播(action.manifestARAPFinished / action.addManifestFinished)通知界面.
 */
public class TransactionController extends BasePresenter {

    private ManifestOperateService operateService;

    /**
     * 微信收款时扫码的请求码, -1 表示没有等待中的扫码
     */
    private int scanRequestCode = -1;

    /**
     * 微信收款的结果; 收款成功后以微信账户提交单据
     */
    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (operateService == null) {
                return;
            }
            if (intent.getBooleanExtra("extra.result", false)) {
                operateService.setManifestNote(operateService.getManifestCreator());
                new ManifestPrintTask(context, operateService).execute();
            } else {
                ToastUtils.showToast(context, intent.getStringExtra("extra.resultDesc"));
            }
        }
    };

    public TransactionController(BaseView view) {
        super(view);
        LocalBroadcastManager.getInstance(context).registerReceiver(wxPayReceiver, new IntentFilter("action.wxPay"));
    }

    public void setManifestOperateService(ManifestOperateService service) {
        this.operateService = service;
    }

    /**
     * 现金收付: 以现金账户提交
     */
    public void pay() {
        if (operateService == null) {
            return;
        }
        operateService.setManifestNote(operateService.getManifestOwner());
        new ManifestPrintTask(context, operateService).execute();
    }

    /**
     * 微信收付: 先扫顾客的付款码, 扫码结果在 handleActivityResult 中以 requestCode 返回
     */
    public void payWithMode(int requestCode) {
        scanRequestCode = requestCode;
        ScanQRCodeActivity.startForResult(activity, requestCode, "微信收款", "请扫描顾客微信付款码");
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != scanRequestCode) {
            return false;
        }
        scanRequestCode = -1;
        String qrCode = data == null ? null : data.getStringExtra("extra.qrCode");
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(qrCode) || operateService == null) {
            ToastUtils.showToast(context, "二维码有误,请重新扫描");
        } else {
            WxSettleService.startWxPay(context, qrCode, operateService.getManifestId(), operateService.getTotalDiscount());
        }
        return true;
    }

    @Override
    public void release() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(wxPayReceiver);
        operateService = null;
        super.release();
    }
}
