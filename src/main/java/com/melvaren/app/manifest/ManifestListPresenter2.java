/*
 * Shows the pending manifests of a bound ManifestOperateService in a list view, and sends restore
 * and discard requests for single manifests to that service. The list is loaded on bindService
 * (attach is the same call) and reloaded whenever one of the three broadcast actions from
 * getPermissions arrives. When the view passed in is not a ManifestListView, the list is never
 * shown and handleIntent returns early.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ManifestOperateHelper;
import com.melvaren.app.presenter.OperateServicePresenter;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.view.ManifestListView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.List;

/**
 * 待处理交易列表功能实现
 */
public class ManifestListPresenter2 extends BasePresenter implements OperateServicePresenter, ManifestOperateHelper {

    private ManifestListView listView;
    protected ManifestOperateService manifestService;

    public ManifestListPresenter2(BaseView view) {
        super(view);
        // The view is kept only when it is a list view; otherwise listView stays null and every
        // display path is skipped.
        if (view instanceof ManifestListView) {
            listView = (ManifestListView) view;
        }
    }

    @Override
    public void bindService(ManifestOperateService service) {
        manifestService = service;
        if (listView != null) {
            List<Manifest> list = manifestService.getPendingManifests();
            listView.showManifests(list);
        }
    }

    @Override
    public void attach(ManifestOperateService service) {
        bindService(service);
    }

    @Override
    public void select(String manifestId) {
        // select and delete need bindService to have run first, because both call manifestService
        // directly.
        manifestService.restorePendingManifest(manifestId);
    }

    @Override
    public void delete(String manifestId) {
        manifestService.discardPendingManifest(manifestId);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                "action.pendingManifest",
                "action.addManifestFinished",
                "action.switchAccountBook"
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        // Until a service is bound, or after release() clears the view, incoming broadcasts are
        // dropped before the base handler sees them.
        if (listView == null || manifestService == null) {
            return;
        }

        super.handleIntent(intent);

        String action = intent.getAction();
        // The first action is compared ignoring case; the other two must match exactly.
        if ("action.pendingManifest".equalsIgnoreCase(action)
                || "action.addManifestFinished".equals(action)
                || "action.switchAccountBook".equals(action)) {

            List<Manifest> list = manifestService.getPendingManifests();
            listView.showManifests(list);

        }
    }

    @Override
    public void release() {
        listView = null;
        super.release();
    }
}
