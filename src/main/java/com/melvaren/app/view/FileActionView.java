package com.melvaren.app.view;

import java.io.File;

/**
 * 文件列表操作
 */
public interface FileActionView extends BaseView {

    /**
     * 显示文件
     *
     * @param file 文件对象
     */
    void showFile(File file);

    /**
     * 显示消息
     *
     * @param message 消息
     */
    void showMessage(String message);

    /**
     * 分享文件
     *
     * @param file 文件对象
     */
    void shareFile(File file);

    /**
     * 导入文件
     *
     * @param file 文件对象
     */
    void importFile(File file);

}
