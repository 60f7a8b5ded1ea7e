package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.BookMember;

import java.util.List;

/**
 * 账簿协同员列表
 */

public interface BookMemberListView extends BaseView {
    /**
     * 显示账簿协同员列表
     *
     * @param bookMemberList 协同员列表
     */
    void showMembers(List<BookMember> bookMemberList);

    /**
     * 显示提示信息
     *
     * @param message 提示信息
     */
    void showMessage(String message);
}
