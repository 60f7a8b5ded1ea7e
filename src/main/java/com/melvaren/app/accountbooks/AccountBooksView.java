package com.melvaren.app.accountbooks;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.AccountBooksInfo;

import java.util.List;

/**
 * 账本列表View
 */
public interface AccountBooksView extends BaseView {

    /**
     * 显示加载
     */
    void showLoading();

    /**
     * 显示错误信息
     *
     * @param message 信息内容
     */
    void showError(String message);

    /**
     * 显示账本列表
     *
     * @param accountBooksList 账本列表
     */
    void showAccountBooks(List<AccountBooksInfo> accountBooksList);

}
