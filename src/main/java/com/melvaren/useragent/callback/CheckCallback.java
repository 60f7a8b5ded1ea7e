package com.melvaren.useragent.callback;

/**
 * 文件校验回调
 */

public interface CheckCallback {
    boolean onCheck(boolean success, String prefix);
}
