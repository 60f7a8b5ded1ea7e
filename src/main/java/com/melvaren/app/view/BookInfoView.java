package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.BookInfo;

/**
 * 显示账簿详细信息
 */

public interface BookInfoView extends BaseView {

    /**
     * @param bookInfo 账簿信息
     */
    void showBookInfo(BookInfo bookInfo);

}
