package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 账簿视图(侧栏)
 */

public interface BookView extends BaseView {

    /**
     * 显示账簿详细信息
     *
     * @param bookInfo 账簿详细信息
     */
    void showBookInfo(BookInfo bookInfo);

    /**
     * 显示Manifest对象
     *
     * @param manifest Manifest对象
     */
    void showManifest(Manifest manifest);

    /**
     * 解除注册
     */
    void unregisterReceiver();

    /**
     * 隐藏 ProgressBar
     */
    void hideLoading();

    /**
     * 显示没有数据
     */
    void showEmpty();

}
