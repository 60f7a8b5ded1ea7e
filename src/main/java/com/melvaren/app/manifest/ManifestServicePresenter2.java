/*
 * Starts editing or creating a manifest once a ManifestOperateService is connected. The
 * ServiceConnection gets the service from its local binder and, depending on isEdit, either copies
 * the stored manifest for editing or begins a new one from it, then shows loading. A null service
 * finishes the view instead. release drops the view and unbinds only while a service is held.
 */
package com.melvaren.app.manifest;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ListItemPresenter;
import com.melvaren.app.manifest2.ManifestLoadView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 货单服务 Presenter。
 */
public class ManifestServicePresenter2 extends BasePresenter implements ListItemPresenter {

    private ManifestLoadView view;
    private ManifestOperateService service;

    private Manifest manifest;
    private boolean isEdit;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ManifestServicePresenter2.this.service = ((ManifestOperateService.LocalBinder) service).getService();
            // With no service there is nothing to work on, so the screen is closed.
            if (ManifestServicePresenter2.this.service == null) {
                if (view != null) {
                    view.finish();
                }
            } else {
                if (isEdit) {
                    updateManifest();
                } else {
                    insertManifest();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This clears the presenter's service field, which release checks before unbinding.
            service = null;
        }
    };

    public ManifestServicePresenter2(ManifestLoadView view) {
        super(view);
        this.view = view;
    }

    private void updateManifest() {
        service.beginManifestCopy(manifest);
        if (view != null) {
            view.showLoading();
        }
    }

    private void insertManifest() {
        service.beginManifestFromSource(manifest);
        if (view != null) {
            view.showLoading();
        }
    }

    @Override
    public void release() {
        view = null;
        if (service != null) {
            context.unbindService(serviceConnection);
        }
        super.release();
    }
}
