/*
 * Refunds a card for the manifest's counterparty off the UI thread and toasts the outcome.
 * doInBackground delegates to refundCard, which reads the counterparty, note and amount from the
 * shared ManifestOperateService. onPostExecute passes the service's integer result to
 * showRefundCardResult, where only -1 means failure.
 */
package com.melvaren.app.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.melvaren.app.util.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public class RefundCardTask extends AsyncTask<Void, Void, Integer> {

    private ManifestOperateService manifestService;
    private Context context;

    public RefundCardTask(Context context, ManifestOperateService service) {
        this.context = context;
        this.manifestService = service;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return refundCard(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showRefundCardResult(result);
    }

    /**
     * 退卡 动作
     */
    protected Integer refundCard(Void... params) {
        // Starts at -1 so a missing service is reported the same way as a failed refund.
        int refundResult = -1;
        if (manifestService != null) {
            Contacts contacts = manifestService.getCounterParty();
            String note = manifestService.getManifestOwner();
            // The owner string becomes the manifest note and is passed on to refundCard as the
            // note.
            manifestService.setManifestNote(note);
            Manifest.ManifestTransaction transaction =
                    (Manifest.ManifestTransaction) manifestService.getTransactions().get(0);
            // Uses only the first transaction, whose price times count is the refund, e.g. 30.0 ×
            // 3 gives 90.0. An empty transaction list makes get(0) throw.
            double amount = transaction.getProductPrice() * transaction.getProductCount();
            refundResult = manifestService.refundCard(contacts, note, amount);
        }
        return refundResult;
    }

    /**
     * 显示 退卡结果
     */
    protected void showRefundCardResult(Integer result) {
        super.onPostExecute(result);
        // Every result except -1 is shown as a successful refund.
        if (result != -1) {
            ToastUtils.showToast(context, "退卡成功");
        } else {
            ToastUtils.showToast(context, "退卡失败");
        }
    }
}
