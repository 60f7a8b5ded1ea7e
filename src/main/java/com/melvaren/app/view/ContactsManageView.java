package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Contacts;

import java.util.List;

/**
 * Active and deleted customers arrive through separate calls, showContacts and
 * showDeletedContacts.
 */
public interface ContactsManageView extends BaseView {

    /**
     * 显示客户
     *
     * @param contacts 客户列表
     */
    void showContacts(List<Contacts> contacts);

    /**
     * 显示已删除的客户
     *
     * @param contacts 客户列表
     */
    void showDeletedContacts(List<Contacts> contacts);

    /**
     * 显示无数据的空页面
     */
    void showEmpty();

    /**
     * 显示正在加载
     */
    void showLoading();

}
