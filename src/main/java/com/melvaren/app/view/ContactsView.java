package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Contacts;

import java.util.List;

/**
 * 显示客户列表(默认部分)
 */
public interface ContactsView extends BaseView {
    /**
     * 客户更改事件回调
     */
    void onContactChanged(Contacts contacts);

    /**
     * 客户/供应商总/部分的状态回调
     */
    void onListStateChanged(boolean isWholeListEmpty);

    /**
     * 显示客户列表
     */
    void showContacts(List<Contacts> contacts);

    /**
     * Activity 与 Fragment 间的消息交互
     */
    void showMessage(String word);
}
