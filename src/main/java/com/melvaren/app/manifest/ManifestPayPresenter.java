/*
 * Runs a WeChat payment for the manifest held by a bound ManifestOperateService. clearResults
 * binds the service. onServiceConnected stores it and shows its discounted total, or finishes the
 * view when no service comes back. showResult starts WxSettleService.startWxPay with an auth code,
 * the manifest id and that total, and the action.wxPay broadcast reports the outcome. On success
 * the manifest note is set to its creator and a ManifestPrintTask runs. release unbinds the
 * service.
 */
package com.melvaren.app.manifest;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.SearchPresenter;
import com.melvaren.app.ui.task.ManifestPrintTask;
import com.melvaren.app.view.ManifestEditView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.lib.modservice.service.WxSettleService;

public class ManifestPayPresenter extends BasePresenter implements SearchPresenter
{
    private ManifestEditView view;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. showResult and the
     * action.wxPay case use it without a check, so both need a connected service.
     */
    private ManifestOperateService manifestService;

    public ManifestPayPresenter(ManifestEditView view)
    {
        super(view);
        this.view = view;
    }

    @Override
    public void clearResults()
    {
        Intent intent = ManifestOperateService.createIntent(context);
        // BIND_AUTO_CREATE creates the service if needed. A false return means no connection will
        // follow, so the view finishes.
        boolean bind = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bind && view != null)
        {
            view.finish();
        }
    }

    @Override
    public void showResult(String authCode)
    {
        String manifestId = this.manifestService.getManifestId();
        double totalDiscountAmount = this.manifestService.getTotalDiscount();
        // The outcome returns as action.wxPay in handleIntent.
        WxSettleService.startWxPay(context, authCode, manifestId, totalDiscountAmount);
        if (view != null)
        {
            view.showLoading();
        }
    }

    @Override
    public String[] getPermissions()
    {
        return new String[]{"action.wxPay", "action.addManifestFinished",
                "action.manifestARAPFinished", "action.manifestChanged"};
    }

    @Override
    public void handleIntent(Intent intent)
    {
        // A string switch on a null action throws NullPointerException. Actions not listed fall
        // through with no effect.
        switch (intent.getAction())
        {
            case "action.wxPay":
                boolean result = intent.getBooleanExtra("extra.result", false);
                // desc is passed to the view whether the payment succeeded or not.
                String desc = intent.getStringExtra("extra.resultDesc");
                if (result)
                {
                    // The creator name is written into the manifest note before the print task
                    // receives the service.
                    String name = this.manifestService.getManifestCreator();
                    this.manifestService.setManifestNote(name);
                    new ManifestPrintTask(context, this.manifestService).execute();
                }
                if (view != null)
                {
                    view.showResult(result, desc);
                }
                break;
            case "action.addManifestFinished":
                if (view != null)
                {
                    Manifest manifest = intent.getParcelableExtra("extra.manifest");
                    view.showManifest(manifest);
                }
                break;
            case "action.manifestARAPFinished":
                if (view != null)
                {
                    view.hideLoading();
                }
                break;
            case "action.manifestChanged":
                // Only this case checks the service for null, so changes before binding are
                // ignored.
                if (view != null && this.manifestService != null)
                {
                    double totalDiscountAmount = this.manifestService.getTotalDiscount();
                    view.showAmount(totalDiscountAmount);
                }
                break;
        }
    }

    @Override
    public void release()
    {
        // Needs a successful bind in clearResults first; Android throws IllegalArgumentException
        // when unbinding a connection that is not bound.
        context.unbindService(serviceConnection);
        super.release();
    }

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast holds only for the in-process LocalBinder that ManifestOperateService
            // returns.
            ManifestOperateService.LocalBinder binder = (ManifestOperateService.LocalBinder) service;
            manifestService = binder.getService();

            if (manifestService == null)
            {
                if (view != null)
                {
                    view.finish();
                }
            }
            else
            {
                if (view != null)
                {
                    double totalDiscountAmount = manifestService.getTotalDiscount();
                    view.showAmount(totalDiscountAmount);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Android calls this when the service's process is lost, not on unbindService.
            manifestService = null;
        }
    };

}
