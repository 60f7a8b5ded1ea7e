/*
 * Validates a contact, fills its empty optional fields and saves it to the contact provider on a
 * background task, first uploading an avatar file when one is given. exportContact rejects a
 * contact without a name or relationships, replaces null optional fields with empty strings and
 * then starts SaveContactTask. The task's worker thread waits for the upload callback before
 * converting the contact to values, so the saved avatar field holds the value the callback
 * returned. An empty uuid selects an insert and a non-empty one an update. release cancels a
 * running task without interrupting it.
 */
package com.melvaren.app.manifest;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ContactExportPresenter;
import com.melvaren.app.view.NumberInputView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.ImageManager;
import com.melvaren.useragent.callback.CheckCallback;

import java.io.File;

/**
 * 保存联系人数据服务。
 */
public class ContactSavePresenter extends BasePresenter implements ContactExportPresenter {

    private NumberInputView view;
    private SaveContactTask saveTask;
    private DeleteContactTask deleteTask;

    public ContactSavePresenter(NumberInputView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void exportContact(Contacts contact, File file) {
        // Name and relationships are required and fail with NullPointerException. An empty phone
        // becomes "", while the other optional fields are replaced only when null.
        if (TextUtils.isEmpty(contact.getName())) {
            throw new NullPointerException("名称不能为空");
        }
        if (TextUtils.isEmpty(contact.getPhone())) {
            contact.setPhone("");
        }
        if (contact.getRelationships() == null || contact.getRelationships().length == 0) {
            throw new NullPointerException("关系不能为空");
        }
        if (contact.getUuid() == null) {
            contact.setUuid("");
        }
        if (contact.getAvatar() == null) {
            contact.setAvatar("");
        }
        if (contact.getCompany() == null) {
            contact.setCompany("");
        }
        if (contact.getCompanyAddress() == null) {
            contact.setCompanyAddress("");
        }
        if (contact.getMemo() == null) {
            contact.setMemo("");
        }

        // Each call starts a new task and overwrites saveTask, so release can cancel only the most
        // recent one.
        saveTask = new SaveContactTask(contact, file);
        saveTask.execute();
    }

    @Override
    public void release() {
        if (saveTask != null) {
            if (saveTask.getStatus() == AsyncTask.Status.RUNNING) {
                // cancel(false) does not interrupt the worker, so a save already under way still
                // reaches the provider. Cancellation only keeps onPostExecute from being called.
                saveTask.cancel(false);
            }
        }
        if (deleteTask != null) {
            if (deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
                deleteTask.cancel(false);
            }
        }
        super.release();
    }

    private class SaveContactTask extends AsyncTask<Void, Void, Boolean> {

        private Contacts contact;
        private File avatarFile;
        /**
         * Starts true so that a save without an avatar file skips the wait loop. saveContact sets
         * it false before an upload, and the callback sets it back.
         */
        private boolean avatarUploaded = true;

        public SaveContactTask(Contacts contact, File file) {
            this.contact = contact;
            this.avatarFile = file;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveContact(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleSaveResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the worker starts. With a file to upload it
            // unregisters the view's receiver; otherwise it hides loading.
            if (avatarFile != null) {
                view.unregisterReceiver();
            } else {
                view.hideLoading();
            }
        }

        protected Boolean saveContact(Void... params) {
            if (avatarFile != null) {
                avatarUploaded = false;

                String avatarId = contact.getAvatar();
                ImageManager imageManager = ImageManager.create(context);
                // With no ImageManager the flag goes back to true so the loop below does not wait
                // forever, and the contact keeps its old avatar id.
                if (imageManager != null) {
                    imageManager.uploadImage(avatarId, avatarFile, new CheckCallback() {
                        @Override
                        public boolean onCheck(boolean isValid, String value) {
                            // The callback stores the returned value as the avatar whether or not
                            // it is valid, and it always ends the wait. A valid result also clears
                            // the file.
                            contact.setAvatar(value);
                            avatarUploaded = true;
                            if (isValid) {
                                avatarFile = null;
                            }

                            return isValid;
                        }
                    });
                } else {
                    avatarUploaded = true;
                }
            }

            // 等待头像上传回调完成
            while (!avatarUploaded) {
                SystemClock.sleep(1000);
            }

            ContentValues values = ModelConverter.contactsToValues(contact);
            ContentResolver resolver = context.getContentResolver();

            Boolean resultBool;
            if (TextUtils.isEmpty(contact.getUuid())) {
                Uri uri = resolver.insert(ProviderUris.ContactUris.contactsUri(context.getPackageName()),
                        values);
                resultBool = uri != null;
            } else {
                int updatedCount = resolver.update(ProviderUris.ContactUris.contactsUri(context.getPackageName()),
                        values,
                        null,
                        null);
                // An update succeeds only when exactly one row changed.
                resultBool = updatedCount == 1;
            }

            return resultBool;
        }

        protected void handleSaveResult(Boolean result) {
            super.onPostExecute(result);
            if (view != null) {
                view.submitInput();

                if (result) {
                    view.showError();
                } else {
                    view.clearInput();
                }
            }
        }

    }

    class DeleteContactTask extends AsyncTask<Void, Void, Integer> {
        ContactSavePresenter presenter;
        private Contacts contact;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return deleteContact(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleDeleteResult(result);
        }

        protected Integer deleteContact(Void... params) {
            // Cancellation is checked before the URI is built and again right before the delete; a
            // cancelled task returns -1 without deleting.
            if (isCancelled()) {
                return -1;
            }

            Uri uri = ProviderUris.ContactUris.contactByUuidUri(presenter.context.getPackageName());
            uri = Uri.withAppendedPath(uri, contact.getUuid());

            return isCancelled() ? -1 : presenter.context.getContentResolver().delete(uri, null, null);
        }

        protected void handleDeleteResult(Integer result) {
            super.onPostExecute(result);
            if (presenter.view != null) {
                presenter.view.submitInput();
                presenter.view.showCount(result);
            }
        }
    }
}
