/*
 * Member management view contract: a member list, an empty state, and separate message and error
 * texts.
 */
package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.BookMember;

import java.util.List;

/**
 * 管理协同员页面
 */

public interface ManageView extends BaseView {

    void showEmpty();

    void showMembers(List<BookMember> members);

    void showMessage(String message);

    void showError(String error);
}
