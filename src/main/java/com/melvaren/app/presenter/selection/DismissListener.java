package com.melvaren.app.presenter.selection;

import com.melvaren.app.presenter.Presenter;

/**
 * Marker interface: extends Presenter and declares no members of its own.
 */
public interface DismissListener extends Presenter {
}
