/*
 * Reports the outcome of enabling a new account book to the view. handleIntent lets the base class
 * see each intent first. For "action.enableNewAccountBook" it then passes the broadcast's boolean
 * result and its description to onResult.
 */
package com.melvaren.app.accountbook.presenter;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.listener.StateListener;
import com.melvaren.app.accountbooks.BookResultView;

/**
 * 账本启用的处理
 */
public class EnableAccountBookPresenter extends BasePresenter implements StateListener {

    private BookResultView view;

    /**
     * 账本启用的处理器
     */
    public EnableAccountBookPresenter(BookResultView view) {
        super(view);
        this.view = view;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.enableNewAccountBook"};
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);

        if (view == null) {
            return;
        }

        String action = intent.getAction();
        if ("action.enableNewAccountBook".equals(action)) {
            // A missing result extra is read as false, and a missing description arrives as null.
            boolean result = intent.getBooleanExtra("extra.result", false);
            String description = intent.getStringExtra("extra.resultDescription");
            view.onResult(result, description);
        }
    }


}
