/*
 * Forwards the result of deleting the current account book to the view. handleIntent lets the base
 * class see each intent. For "action.deleteCurrentAccountBook" it then passes the broadcast's
 * boolean result and description unchanged to onActionResult. Once release() clears the view,
 * nothing is forwarded.
 */
package com.melvaren.app.accountbook.presenter;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.listener.ErrorListener;
import com.melvaren.app.accountbooks.BookOperationView;

/**
 * 删除账本的处理器
 */
public class DeleteAccountBookPresenter extends BasePresenter implements ErrorListener {

    private BookOperationView view;

    public DeleteAccountBookPresenter(BookOperationView view) {
        super(view);
        this.view = view;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.deleteCurrentAccountBook"};
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (view == null) {
            return;
        }

        String action = intent.getAction();
        if ("action.deleteCurrentAccountBook".equals(action)) {
            // A missing result extra counts as a failure, and the description may be null.
            boolean result = intent.getBooleanExtra("extra.result", false);
            String description = intent.getStringExtra("extra.resultDescription");
            view.onActionResult(result, description);
        }
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
