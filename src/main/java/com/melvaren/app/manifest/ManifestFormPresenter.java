/*
 * Restores, resumes, stashes or discards a pending manifest through the inherited manifestService,
 * and pushes restored data to a ReportView. setTitle and verifyAndSubmit differ only in calling
 * restorePendingManifest or resumePendingManifest. On success, and while a view is attached,
 * submitManifest sends the header, transactions, totals and counterparty to the view. setSubtitle
 * starts a new manifest of type 1 when resuming fails.
 */
package com.melvaren.app.manifest;

import com.melvaren.app.presenter.AccountPresenter;
import com.melvaren.app.view.ReportView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

public class ManifestFormPresenter extends ManifestListPresenter2 implements AccountPresenter {

    private ReportView view;

    public ManifestFormPresenter(ReportView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        // Both callers of submitManifest check view, so clearing it stops any view updates after
        // release.
        view = null;
        super.release();
    }

    @Override
    public void setTitle(String manifestSerialNumber) {
        boolean resumeResult = manifestService.restorePendingManifest(manifestSerialNumber);
        if (resumeResult && view != null) {
            submitManifest(manifestSerialNumber);
        }
    }

    public boolean verifyAndSubmit(String manifestSerialNumber) {
        boolean result = manifestService.resumePendingManifest(manifestSerialNumber);
        if (result && view != null) {
            submitManifest(manifestSerialNumber);
        }
        return result;
    }

    @Override
    public void setSubtitle(String manifestSerialNumber) {
        // Example: if resumePendingManifest returns false and the service exists, beginManifest(1)
        // is called. If it returns true, the resumed data has already been shown.
        if (!verifyAndSubmit(manifestSerialNumber) && manifestService != null) {
            manifestService.beginManifest(1);
        }
    }

    @Override
    public void setName(String manifestSerialNumber) {
        manifestService.discardPendingManifest(manifestSerialNumber);
    }

    @Override
    public String reset() {
        return manifestService.stashCurrentManifest();
    }

    @Override
    public void setCount(int item) {
        if (manifestService == null) {
            return;
        }
        // Clears only when the current manifest type equals the argument, e.g. setCount(2) while
        // the type is 1 leaves the manifest untouched.
        if (manifestService.getManifestType() != item) {
            return;
        }
        manifestService.clearCurrentManifest();
    }

    private void submitManifest(String pendingManifestNumber) {
        int manifestType = manifestService.getManifestType();// 单据类型
        // The stored date is multiplied by 1000, so the value passed on is in milliseconds, e.g.
        // 1500000000 becomes 1500000000000.
        long dateInSecond = 1000L * manifestService.getManifestDate();// 日期
        String counterParty = manifestService.getManifestDescription();
        List<Manifest.ManifestTransaction> transactions = manifestService.getTransactions();// 交易列表
        view.showManifests(manifestType, pendingManifestNumber, dateInSecond, counterParty, transactions);// 显示列表

        double amount = manifestService.getTotalAmount();
        double discount = manifestService.getDiscount();
        double changeAmount = manifestService.getChangeAmount();
        double totalDiscount = manifestService.getTotalDiscount();
        view.showSummary(amount, discount, changeAmount, totalDiscount);// 显示概要

        Contacts contacts = manifestService.getCounterParty();// 往来单位
        // Counterparty details are shown only when one is set, and the debt amount passed is
        // always 0.0.
        if (contacts != null) {
            String name = contacts.getName();
            double debtAmount = 0.0;
            view.showAmount(name, debtAmount);// 显示往来单位信息
        }
    }

}
