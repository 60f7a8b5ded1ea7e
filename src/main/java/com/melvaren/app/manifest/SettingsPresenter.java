/*
 * Presenter for a blank view that only holds the view until release clears it and hands over to
 * the base class.
 */
package com.melvaren.app.manifest;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.DrawerPresenter;
import com.melvaren.app.view.BlankView;

public class SettingsPresenter extends BasePresenter implements DrawerPresenter {

    private BlankView view;

    public SettingsPresenter(BlankView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
