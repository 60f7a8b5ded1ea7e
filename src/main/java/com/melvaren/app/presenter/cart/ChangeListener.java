package com.melvaren.app.presenter.cart;

import com.melvaren.app.presenter.Presenter;

/**
 * Marker interface: extends Presenter and declares no members of its own.
 */
public interface ChangeListener extends Presenter {
}
