package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Contacts;

import java.util.List;

/**
 * 显示客户列表
 */

public interface ContactsListView extends BaseView {

    /**
     * 显示客户列表
     *
     * @param contactsList 客户列表
     */
    void showContacts(List<Contacts> contactsList);
}
