package com.melvaren.app.manifest;

import android.content.Intent;
import android.text.TextUtils;

import com.melvaren.app.listener.KeyboardActionListener;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.CashPayPresenter;
import com.melvaren.app.ui.task.ManifestPrintTask;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 现金收银: 显示应收(应付)金额, 按实收金额算找零, 以现金账户保存单据并打印小票.
 */
public class CashPaymentPresenter extends BasePresenter implements CashPayPresenter {

    private KeyboardActionListener view;
    private ManifestOperateService operateService;

    public CashPaymentPresenter(KeyboardActionListener view) {
        super(view);
        this.view = view;
    }

    @Override
    public void setOperateService(ManifestOperateService service) {
        this.operateService = service;
        if (view == null) {
            return;
        }
        // 已保存的单据不能再次结账
        if (service.isManifestSettled()) {
            view.onRepeatCheckout();
        }
        view.updateAmountLabels(service.getManifestType(), service.getTotalDiscount());
    }

    @Override
    public void setPayAmount(double amount) {
        if (view == null || operateService == null) {
            return;
        }
        double change = amount - operateService.getTotalDiscount();
        view.onChangeAmount(change > 0 ? change : 0);
    }

    @Override
    public void save() {
        if (operateService == null) {
            return;
        }
        operateService.setManifestNote(operateService.getManifestOwner());
        // 没有往来对象时记在散客(进货记在默认供应商)名下
        if (TextUtils.isEmpty(operateService.getCounterPartyName())) {
            int manifestType = operateService.getManifestType();
            if (0 == manifestType || 5 == manifestType) {
                operateService.setCounterPartyName(operateService.getManifestNo());
            } else {
                operateService.setCounterPartyName(operateService.getManifestRemark());
            }
        }
        new ManifestPrintTask(context, operateService) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // 成功时由 action.addManifestFinished 通知
                if (!result && view != null) {
                    view.onManifestSaved(null);
                }
            }
        }.execute();
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.addManifestFinished"};
    }

    @Override
    public void handleIntent(Intent intent) {
        if ("action.addManifestFinished".equals(intent.getAction()) && view != null) {
            Manifest manifest = intent.getParcelableExtra("extra.manifest");
            view.onManifestSaved(manifest);
        }
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
