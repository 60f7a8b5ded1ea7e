/*
 * Presenter bound to a placeholder view; it holds the view only until release clears it, and then
 * lets the base class release its own state.
 */
package com.melvaren.app.manifest;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.TabPresenter;
import com.melvaren.app.view.PlaceholderView;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactListPresenter extends BasePresenter implements TabPresenter {

    private PlaceholderView view;
    private List<Contacts> contacts = new ArrayList<>();

    public ContactListPresenter(PlaceholderView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }

}
