/*
 * Handles the final steps for a manifest held by a ManifestOperateService: showing its amounts,
 * starting the task that completes it and reacting to broadcast results. bindService must be
 * called before showAmount or refresh, because both use the service without a null check. refresh
 * picks RefundCardTask, RechargeTask or ManifestPrintTask by manifest type. handleIntent updates
 * or closes the view when a matching action arrives.
 */
package com.melvaren.app.manifest;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvaren.app.presenter.AmountPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.ui.task.ManifestPrintTask;
import com.melvaren.app.ui.task.RechargeTask;
import com.melvaren.app.ui.task.RefundCardTask;
import com.melvaren.app.view.ManifestDetailView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public class ManifestOperatePresenter extends BasePresenter implements AmountPresenter {

    /**
     * Set only by bindService.
     */
    private ManifestOperateService operateService;

    /**
     * The task fields are kept so that refresh does not start a second task of the same kind while
     * one is running.
     */
    private ManifestPrintTask dataTask;
    private RechargeTask rechargeTask;
    private RefundCardTask refundTask;

    private ManifestDetailView view;

    public ManifestOperatePresenter(ManifestDetailView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void bindService(ManifestOperateService service) {
        this.operateService = service;
        refreshSummary();
    }

    private void refreshSummary() {
        // Skipped after release or before a service is bound.
        if(view == null || operateService == null){
            return;
        }

        int manifestType = operateService.getManifestType();
        double totalDiscount = operateService.getTotalDiscount();
        view.showItemAmount(manifestType, totalDiscount);
    }

    @Override
    public void showAmount(double amount) {
        if (view != null) {
            // Subtracts the total discount and clamps at zero, e.g. amount 100 with discount 30
            // shows 70, while amount 50 with discount 80 shows 0.0.
            double discount = amount - operateService.getTotalDiscount();
            if (discount < 0) {
                discount = 0.0;
            }

            view.showTotal(discount);
        }
    }

    @Override
    public void refresh() {
        int manifestType = operateService.getManifestType();

        // The manifest note is overwritten with the owner value before any task starts.
        operateService.setManifestNote(operateService.getManifestOwner());

        // Types 19 and 18 go to their own tasks. If that task is already running the call does
        // nothing, whereas the default branch calls view.hideLoading in that case.
        if (19 == manifestType) {
            if (refundTask == null || refundTask.getStatus() != AsyncTask.Status.RUNNING) {
                refundTask = new RefundCardTask(context, operateService);
                refundTask.execute();
            }
        } else if (18 == manifestType) {
            if (rechargeTask == null || rechargeTask.getStatus() != AsyncTask.Status.RUNNING) {
                rechargeTask = new RechargeTask(context, operateService);
                rechargeTask.execute();
            }
        } else if (dataTask == null || dataTask.getStatus() != AsyncTask.Status.RUNNING) {
            // An empty counterparty name is filled before printing: from the manifest number for
            // types 0 and 5, otherwise from the remark.
            if (TextUtils.isEmpty(operateService.getCounterPartyName())) {
                if(0 == manifestType || 5 == manifestType){
                    operateService.setCounterPartyName(operateService.getManifestNo());
                }else {
                    operateService.setCounterPartyName(operateService.getManifestRemark());
                }
            }
            dataTask = new ManifestPrintTask(context, operateService);
            dataTask.execute();
        } else {
            view.hideLoading();
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                "action.addManifestFinished",
                "action.manifestARAPFinished",
                "action.manifestChanged",
                "action.cardManifestRecharge",
                "action.refundStoredValueCard"
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.addManifestFinished".equals(action)) {
            if (view != null) {
                Manifest manifest = intent.getParcelableExtra("extra.manifest");
                view.showManifest(manifest);
            }
        } else if ("action.manifestARAPFinished".equals(action)) {
            if (view != null) {
                view.finish();
            }
        } else if ("action.manifestChanged".equals(action)) {
            if (view != null && operateService != null) {
                int manifestType = operateService.getManifestType();
                double totalDiscount = operateService.getTotalDiscount();
                view.showItemAmount(manifestType, totalDiscount);
            }
        } else if ("action.cardManifestRecharge".equalsIgnoreCase(action)
                || "action.refundStoredValueCard".equalsIgnoreCase(action)) {
            if (view != null) {
                view.finish();
            }
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    public void release() {
        // The handlers that use the view check it first, so intents that arrive after release
        // leave the view alone.
        view = null;
        super.release();
    }

}
