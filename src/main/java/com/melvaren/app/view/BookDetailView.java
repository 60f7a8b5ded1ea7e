package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.BookInfo;

/**
 * 账簿详细信息
 */

public interface BookDetailView extends BaseView {

    /**
     * 显示账簿详细信息
     *
     * @param bookInfo 账簿详细信息
     */
    void showBookInfo(BookInfo bookInfo);

}
