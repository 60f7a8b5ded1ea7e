package com.melvaren.app.view;

/**
 * 删除
 */

public interface DeleteView extends BaseView {

    /**
     * 显示删除的结果
     *
     * @param isSuccessful 是否请求成功
     * @param message      提示信息
     */
    void showDeleteResult(boolean isSuccessful, String message);
}
