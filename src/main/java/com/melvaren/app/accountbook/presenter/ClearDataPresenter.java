/*
 * Shows and hides a progress indicator in the view while data clearing runs, driven by start and
 * end broadcasts. handleIntent passes each intent to the base class first. It then maps the start
 * action to showProgress and the end action to hideProgress. After release() clears the view, both
 * actions are ignored.
 */
package com.melvaren.app.accountbook.presenter;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.listener.ResultListener;
import com.melvaren.app.accountbooks.BookActionView;

/**
 * 清除数据的处理
 */
public class ClearDataPresenter extends BasePresenter implements ResultListener {

    private BookActionView view;

    public ClearDataPresenter(BookActionView view) {
        super(view);
        this.view = view;
    }

    @Override
    public String[] getPermissions() {
        // These are the same two action strings that handleIntent compares against.
        return new String[]{"com.melvaren.app.clear.start", "com.melvaren.app.clear.end"};
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (view == null) {
            return;
        }

        String action = intent.getAction();
        if ("com.melvaren.app.clear.start".equals(action)) {
            view.showProgress();
        } else if ("com.melvaren.app.clear.end".equals(action)) {
            view.hideProgress();
        }
    }


    @Override
    public void release() {
        // The view is cleared before the base release, so broadcasts that arrive later return
        // early.
        view = null;
        super.release();
    }
}
