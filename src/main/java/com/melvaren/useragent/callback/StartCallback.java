package com.melvaren.useragent.callback;

/**
 * 同步开始回调
 */

public interface StartCallback {
    void onStart();
}
