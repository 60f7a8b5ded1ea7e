/*
 * Settings presenter type that adds nothing to Presenter.
 */
package com.melvaren.app.presenter;

public interface SettingsPresenter extends Presenter {
}
