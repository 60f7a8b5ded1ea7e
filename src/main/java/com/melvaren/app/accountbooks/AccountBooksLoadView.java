package com.melvaren.app.accountbooks;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.AccountBooksInfo;

import java.util.List;

/**
 * 加载账本ViewInterface
 */
public interface AccountBooksLoadView extends BaseView {

    /**
     * 账本加载成功回调
     *
     * @param bookId       账本Id
     * @param accountBooks 账本列表
     */
    void onAccountBooksLoaded(String bookId, List<AccountBooksInfo> accountBooks);

}
