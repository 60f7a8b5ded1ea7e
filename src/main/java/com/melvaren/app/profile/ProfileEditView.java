/*
 * Callbacks for profile editing: a loading indicator that can be hidden, plus error and message
 * text.
 */
package com.melvaren.app.profile;

import com.melvaren.app.view.BaseView;

public interface ProfileEditView extends BaseView {

    void showLoading();

    void showError(String tips);

    void hideLoading();

    void showMessage(String message);

}
