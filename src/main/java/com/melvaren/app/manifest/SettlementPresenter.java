package com.melvaren.app.manifest;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PaymentPresenter;
import com.melvaren.app.ui.task.ManifestPrintTask;
import com.melvaren.app.view.SettlementView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.lib.modservice.service.WxSettleService;

/**
 * 微信结算: 绑定单据服务后让界面提交付款码, 用付款码发起微信收款(WxSettleService),
 * 收款成功后以微信账户保存单据.
 */
public class SettlementPresenter extends BasePresenter implements PaymentPresenter {

    private SettlementView view;
    private ManifestOperateService manifestService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            manifestService = ((ManifestOperateService.LocalBinder) service).getService();
            if (view != null) {
                view.submitQrCode(manifestService.getTotalDiscount());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            manifestService = null;
        }
    };

    public SettlementPresenter(SettlementView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void start() {
        boolean bind = context.bindService(ManifestOperateService.createIntent(context), serviceConnection,
                Context.BIND_AUTO_CREATE);
        if (!bind && view != null) {
            view.finish();
        }
    }

    @Override
    public void pay(String qrCode) {
        if (manifestService == null) {
            return;
        }
        WxSettleService.startWxPay(context, qrCode, manifestService.getManifestId(), manifestService.getTotalDiscount());
        if (view != null) {
            view.showLoading();
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.wxPay", "action.addManifestFinished"};
    }

    @Override
    public void handleIntent(Intent intent) {
        if ("action.wxPay".equals(intent.getAction())) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (result && manifestService != null) {
                // 收款成功, 以微信账户保存单据
                manifestService.setManifestNote(manifestService.getManifestCreator());
                new ManifestPrintTask(context, manifestService).execute();
            }
            if (view != null) {
                view.showResult(result, intent.getStringExtra("extra.resultDesc"));
            }
        } else if ("action.addManifestFinished".equals(intent.getAction()) && view != null) {
            Manifest manifest = intent.getParcelableExtra("extra.manifest");
            view.onManifestSaved(manifest);
        }
    }

    @Override
    public void release() {
        if (manifestService != null) {
            context.unbindService(serviceConnection);
        }
        view = null;
        super.release();
    }
}
