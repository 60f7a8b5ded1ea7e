/*
 * Save view contract reporting whether a save succeeded, with a message.
 */
package com.melvaren.app.view;

/**
 * 保存
 */

public interface SaveView extends BaseView {

    void showSaveResult(boolean isSuccessful, String message);
}
