package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Contacts;

/**
 * Shows a contact or just a name for editing.
 */
public interface ContactEditPresenter extends Presenter {

    /**
     * 显示联系人
     *
     * @param contact 联系人
     */
    void showContact(Contacts contact);

    /**
     * 显示名称
     *
     * @param name 名称
     */
    void showName(String name);

}
