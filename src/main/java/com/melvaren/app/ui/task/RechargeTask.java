/*
 * Tops up a card for the manifest's counterparty off the UI thread and toasts the outcome.
 * doInBackground delegates to recharge, which works entirely through the shared
 * ManifestOperateService. onPostExecute passes the integer result to showRechargeResult, where -1
 * is the only failure value.
 */
package com.melvaren.app.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.melvaren.app.util.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public class RechargeTask extends AsyncTask<Void, Void, Integer> {

    private ManifestOperateService manifestService;
    private Context context;

    public RechargeTask(Context context, ManifestOperateService service) {
        this.context = context;
        this.manifestService = service;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return recharge(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showRechargeResult(result);
    }

    /**
     * 充值动作
     */
    protected Integer recharge(Void... params) {
        // -1 is the failure value from rechargeCard and also the result when no service was
        // supplied.
        int rechargeResult = -1;
        if (manifestService != null) {
            Contacts contacts = manifestService.getCounterParty();
            String note = manifestService.getManifestOwner();
            // The owner string is stored as the manifest note and is also passed to rechargeCard
            // as its note.
            manifestService.setManifestNote(note);
            Manifest.ManifestTransaction transaction =
                    (Manifest.ManifestTransaction) manifestService.getTransactions().get(0);
            // Only the first transaction is used, so the list must be non-empty or get(0) throws.
            // The amount is price times count, e.g. 50.0 × 2 gives 100.0.
            double amount = transaction.getProductPrice() * transaction.getProductCount();
            rechargeResult = manifestService.rechargeCard(contacts, note, amount);
        }
        return rechargeResult;
    }

    /**
     * 显示 充值结果
     */
    protected void showRechargeResult(Integer result) {
        super.onPostExecute(result);
        // Any value other than -1 counts as success.
        if (result != -1) {
            ToastUtils.showToast(context, "充值成功");
        } else {
            ToastUtils.showToast(context, "充值失败");
        }
    }
}
