package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Contacts;

import java.util.List;

/**
 * 选择联系人
 */

public interface ContactsPickerView extends BaseView {

    /**
     * 显示Contacts列表
     *
     * @param contacts Contacts列表
     */
    void showContacts(List<Contacts> contacts);
}
