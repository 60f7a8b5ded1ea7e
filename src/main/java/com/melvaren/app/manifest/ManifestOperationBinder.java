package com.melvaren.app.manifest;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ManifestPresenter;
import com.melvaren.app.ui.product.ManifestOperationView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.List;

/**
 * 创建时即绑定货单服务, 绑定后把服务交给界面(ManifestOperationView.onManifestOperated).
 * 界面只请求它, 不调用 ManifestPresenter 的显示方法, 这些方法这里不做事.
 */
public class ManifestOperationBinder extends BasePresenter implements ManifestPresenter {

    private ManifestOperationView view;

    private ManifestOperateService service;

    private boolean bound;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ManifestOperateService.LocalBinder) binder).getService();
            if (view != null) {
                view.onManifestOperated(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public ManifestOperationBinder(ManifestOperationView view) {
        super(view);
        this.view = view;
        bound = context.bindService(ManifestOperateService.createIntent(context), serviceConnection,
                Context.BIND_AUTO_CREATE);
        if (!bound) {
            view.finish();
        }
    }

    @Override
    public void showManifest(Manifest manifest) {
        // 不用
    }

    @Override
    public void showError(String errorInfo) {
        // 不用
    }

    @Override
    public void showMessage(String msg) {
        // 不用
    }

    @Override
    public void showTransactions(List<Manifest.ManifestTransaction> transactions) {
        // 不用
    }

    @Override
    public boolean validateItem(String dataString, int type) {
        // 不用
        return false;
    }

    @Override
    public void hideProgress() {
        // 不用
    }

    @Override
    public void release() {
        if (bound) {
            context.unbindService(serviceConnection);
        }
        bound = false;
        service = null;
        view = null;
        super.release();
    }
}
