package com.melvaren.app.view;

import com.melvaren.useragent.bean.MMRSrvWindow;

import java.util.ArrayList;

/**
 * 服务器配置视图
 */

public interface ServerWindowView extends BaseView {
    /**
     * 显示服务器配置
     *
     * @param isSuccessful 是否请求成功
     * @param message      提示信息
     * @param srvWindows   服务器配置列表
     */
    void showServerWindows(boolean isSuccessful, String message, ArrayList<MMRSrvWindow> srvWindows);
}
