/*
 * Relays the outcome of a product import, carried in an Intent, to its ResultView as a pass flag
 * and a description text.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ImportPresenter;
import com.melvaren.app.view.ResultView;

/**
 * 导入产品结果的Receiver。
 */

public class ImportProductReceiver extends BasePresenter implements ImportPresenter {

    private ResultView listener;

    /**
     * 构建一个{@link BasePresenter}。
     *
     * @param listener 关联的视图。
     */
    public ImportProductReceiver(ResultView listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.importProduct"};
    }

    @Override
    public void handleIntent(Intent intent) {
        // The action is compared ignoring case, and a null action fails the test. resultDesc is
        // null when the extra is absent, and the view receives it unchanged.
        if ("action.importProduct".equalsIgnoreCase(intent.getAction())) {
            boolean ifPass = intent.getBooleanExtra("extra.result", false);
            String resultDesc = intent.getStringExtra("extra.resultDesc");

            if (listener != null) {
                listener.showResult(ifPass, resultDesc);
            }
        }
    }
}
