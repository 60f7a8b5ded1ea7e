package com.melvaren.app.listener;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.BookInfo;

/**
 * 说明: 接收店铺信息(打印小票用)
 */
public interface BookInfoListener extends BaseView {

    void setBookInfo(BookInfo bookInfo);
}
