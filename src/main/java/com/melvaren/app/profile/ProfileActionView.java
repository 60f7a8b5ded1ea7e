package com.melvaren.app.profile;

import com.melvaren.app.view.BaseView;

/**
 * Notified once any profile action finishes; no result is passed.
 */
public interface ProfileActionView extends BaseView {

    /**
     * Called when any action has be done
     */
    void onDone();

}
