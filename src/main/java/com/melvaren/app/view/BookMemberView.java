package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.BookMember;

/**
 * 账簿的协同员
 */

public interface BookMemberView extends BaseView {

    /**
     * 显示账簿协同员
     *
     * @param member 协同员
     */
    void showMember(BookMember member);

    /**
     * 显示账簿协同员列表
     *
     * @param members 协同员列表
     */
    void showMembers(BookMember[] members);
}
