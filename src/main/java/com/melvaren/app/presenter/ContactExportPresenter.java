/*
 * Presenter that exports a contact to a given file.
 */
package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Contacts;

import java.io.File;

public interface ContactExportPresenter extends Presenter {

    void exportContact(Contacts contact, File contactFile);
}
