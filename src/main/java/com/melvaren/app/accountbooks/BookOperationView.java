package com.melvaren.app.accountbooks;

import com.melvaren.app.view.BaseView;

/**
 * 操作书簿的View
 */

public interface BookOperationView extends BaseView {

    /**
     * 响应操作结果
     *
     * @param success 是否操作成功
     * @param message 结果消息
     */
    void onActionResult(boolean success, String message);

}
