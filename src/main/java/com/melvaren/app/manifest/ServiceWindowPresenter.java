/*
 * Forwards every intent to the base presenter first. For "action.listServiceWindow" it then passes
 * the result flag, an error description and a service-window list to the ServerWindowView.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.InventoryPresenter;
import com.melvaren.app.view.ServerWindowView;

import java.util.ArrayList;

/**
 * 描述: 窗口列表
 */
public class ServiceWindowPresenter extends BasePresenter implements InventoryPresenter {

    ServerWindowView view;

    public ServiceWindowPresenter(ServerWindowView view) {
        super(view);
        this.view = view;
    }

    @Override
    public String[] getPermissions() {
        return new String[] { "action.listServiceWindow" };
    }

    @Override
    public void release() {
        this.view = null;
        super.release();
    }

    @Override
    public void handleIntent(Intent intent) {
        // The base class sees every intent before this handler does, including the matched action.
        super.handleIntent(intent);

        String action = intent.getAction();
        if ("action.listServiceWindow".equals(action)) {
            if (view != null) {
                boolean result = intent.getBooleanExtra("extra.result", false);

                String resultDesc = "";
                ArrayList listServiceWindow = new ArrayList<>();
                // On success the list comes from "extra.srvWindowList" and the description stays
                // empty. On failure the list stays empty and the description is read from
                // "extra.resultDesc".
                if (result) {
                    listServiceWindow = intent.getParcelableArrayListExtra("extra.srvWindowList");
                } else {
                    resultDesc = intent.getStringExtra("extra.resultDesc");
                }

                view.showServerWindows(result, resultDesc, listServiceWindow);
            }
        }
    }
}
