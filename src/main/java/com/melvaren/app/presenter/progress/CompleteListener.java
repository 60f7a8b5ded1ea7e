package com.melvaren.app.presenter.progress;

import com.melvaren.app.presenter.Presenter;

/**
 * Marker interface: extends Presenter and declares no members of its own.
 */
public interface CompleteListener extends Presenter {
}
