package com.melvaren.app.presenter.contacts;

import com.melvaren.app.presenter.Presenter;

/**
 * 描述：联系人View接口
 */

public interface ContactsView extends Presenter {
}
