/*
 * Base presenter contract: intent and activity-result handling, release, and required permissions.
 */
package com.melvaren.app.presenter;

import android.content.Intent;

/**
 * 描述：Presenter
 */
public interface Presenter {

    void handleIntent(Intent intent);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void release();

    String[] getPermissions();
}
