package com.melvaren.useragent.callback;

/**
 * 同步回调
 */

public interface SyncCallback {
    /**
     * 同步结果
     *
     * @param success 是否成功
     * @param msgCode 返回码
     * @param msgInfo 消息内容
     */
    boolean onResult(boolean success, String msgCode, String msgInfo);

    void onFinished();

    void onError();
}
