package com.melvaren.app.accountbooks;

import com.melvaren.app.view.BaseView;

/**
 * 账本请求操作结果View
 */

public interface BookResultView extends BaseView {

    /**
     * 返回请求账本操作结果
     * @param success 是否成功
     * @param message 请求结果消息
     */
    void onResult(boolean success, String message);

}
