/*
 * Binds to ManifestOperateService and hands the local service object to a ServiceBindView. dismiss
 * binds on first use, or passes an already held service straight to the view. The connection
 * callback then delivers the service, or closes the view when none is returned. release unbinds
 * when a bind was accepted and drops both references.
 */
package com.melvaren.app.manifest;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 货单服务的 Presenter
 */

public class ManifestServicePresenter extends BasePresenter
        implements RefreshPresenter {

    private ServiceBindView view;

    private ManifestOperateService service;

    private boolean bound;

    /**
     * The LocalBinder cast relies on a binder from the same process. The service is stored before
     * the view check, so a later dismiss can reuse it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ManifestOperateService.LocalBinder localBinder = (ManifestOperateService.LocalBinder) binder;
            service = localBinder.getService();
            if (view == null) {
                return;
            }
            if (service == null) {
                view.finish();
                return;
            }
            view.bindService(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect so the next dismiss binds again.
            service = null;
        }
    };

    public ManifestServicePresenter(ServiceBindView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void dismiss() {
        if (service == null) {
            // BIND_AUTO_CREATE creates the service if it is not already running.
            boolean success = context.bindService(ManifestOperateService.createIntent(context),
                    serviceConnection, Context.BIND_AUTO_CREATE);
            // The OR keeps bound true after any earlier success, so a later failed bind does not
            // hide a live binding.
            bound |= success;
            // A refused bind closes the screen, since no service will arrive.
            if (!success && view != null) {
                view.finish();
            }
        } else if (view != null) {
            view.bindService(service);
        }
    }

    @Override
    public void release() {
        // Unbinds whenever a bind request was accepted.
        if (bound) {
            context.unbindService(serviceConnection);
            // Resetting the flag keeps a second release from unbinding again, which unbindService
            // would reject for a connection that is no longer registered.
            bound = false;
        }
        service = null;
        view = null;
        super.release();
    }
}
