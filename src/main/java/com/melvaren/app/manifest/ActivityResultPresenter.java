/*
 * Turns an activity result into a call on the result view. When the result is OK and carries an
 * Intent, its two string extras are shown and the result counts as handled. Anything else goes to
 * the base class.
 */
package com.melvaren.app.manifest;

import android.app.Activity;
import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ConfirmPresenter;
import com.melvaren.app.view.MessageResultView;

/**
 * ActivityResult Presenter
 */
public class ActivityResultPresenter extends BasePresenter implements ConfirmPresenter {

    private MessageResultView view;

    private int requestCode = -1;

    public ActivityResultPresenter(MessageResultView view) {
        super(view);
        this.view = view;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isHandled = false;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String contents = data.getStringExtra("extra.result");
            String defaultValue = data.getStringExtra("extra.defaultValue");
            if (view != null) {
                view.showResult(requestCode, contents, defaultValue);
            }
            isHandled = true;
        }

        // Base handling runs only when this class did not handle the result; the short-circuit
        // skips it after a successful one.
        return isHandled || super.handleActivityResult(requestCode, resultCode, data);
    }
}
