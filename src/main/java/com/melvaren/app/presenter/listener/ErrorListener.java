package com.melvaren.app.presenter.listener;

import com.melvaren.app.presenter.Presenter;

/**
 * Marker interface: extends Presenter and declares no members of its own.
 */
public interface ErrorListener extends Presenter {
}
