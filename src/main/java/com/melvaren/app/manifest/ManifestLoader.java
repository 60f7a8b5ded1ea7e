package com.melvaren.app.manifest;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ManifestLoadPresenter;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.view.KeyboardCallback;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 绑定单据服务, 按界面的类型交出: 服务本身(view.ManifestListener)、挂单列表
 * (listener.ManifestListener)、当前单据的内容和金额(KeyboardCallback).
 * 挂单或单据变化的广播到来时重新交出.
 */
public class ManifestLoader extends BasePresenter implements ManifestLoadPresenter {

    private BaseView view;
    private ManifestOperateService service;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ManifestOperateService.LocalBinder) binder).getService();
            if (view == null) {
                return;
            }
            if (view instanceof com.melvaren.app.view.ManifestListener) {
                ((com.melvaren.app.view.ManifestListener) view).setOperateService(service);
            }
            if (view instanceof com.melvaren.app.listener.ManifestListener) {
                ((com.melvaren.app.listener.ManifestListener) view).onOperateServiceReady(service);
            }
            showPendingManifests();
            showManifest();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public ManifestLoader(BaseView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void load() {
        boolean success = context.bindService(ManifestOperateService.createIntent(context),
                serviceConnection, Context.BIND_AUTO_CREATE);
        if (!success && view != null) {
            view.finish();
        }
    }

    private void showPendingManifests() {
        if (view instanceof com.melvaren.app.listener.ManifestListener && service != null) {
            ((com.melvaren.app.listener.ManifestListener) view).onManifestsLoaded(service.getPendingManifests());
        }
    }

    private void showManifest() {
        if (view instanceof KeyboardCallback && service != null) {
            KeyboardCallback callback = (KeyboardCallback) view;
            int type = service.getManifestType();
            // getManifestDate 返回单据日期(秒)
            callback.showManifestInfo(type, service.getManifestId(), 1000L * service.getManifestDate(),
                    service.getManifestDescription());
            callback.showTransactions(type, service.getTransactions());
            callback.onAmountChanged(service.getTotalAmount(), service.getTotalDiscount());
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.pendingManifest", "action.manifestChanged"};
    }

    @Override
    public void handleIntent(Intent intent) {
        if ("action.pendingManifest".equals(intent.getAction())) {
            showPendingManifests();
        } else if ("action.manifestChanged".equals(intent.getAction())) {
            showManifest();
        }
    }

    @Override
    public void release() {
        if (service != null) {
            context.unbindService(serviceConnection);
        }
        service = null;
        view = null;
        super.release();
    }
}
