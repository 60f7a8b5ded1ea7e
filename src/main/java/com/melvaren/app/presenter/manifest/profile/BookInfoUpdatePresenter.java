/*
 * Reads the stored book info through a CursorLoader with id 0 and can write it back with
 * UpdateBookInfoTask. onLoadFinished parses the cursor into the bookInfo field. The task converts
 * that same field to ContentValues and updates the book-info URI. It reports progress, success or
 * failure to a ProfileEditView. release cancels any running task and destroys loader 0.
 */
package com.melvaren.app.presenter.manifest.profile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.progress.ProgressListener;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.profile.ProfileEditView;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

public class BookInfoUpdatePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>,
        ProgressListener {

    private LoaderManager loader;
    private ProfileEditView view;
    private BookInfo bookInfo;
    private UpdateBookInfoTask updateTask;

    public BookInfoUpdatePresenter(BaseView bc) {
        super(bc);

        // For any other BaseView the view stays null; every view call is null-checked, so the
        // presenter then runs without UI feedback.
        if (bc instanceof  ProfileEditView) {
            this.view = (ProfileEditView) bc;
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id == 0) {
            Uri bookInfoUri = ProviderUris.BookInfoUris.bookInfoUri(this.context.getPackageName());
            loader = new CursorLoader(this.context, bookInfoUri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (this.view != null) {
            this.view.showLoading();
        }
        // A null cursor, or any other loader id, keeps the previously parsed bookInfo.
        if (loader.getId() == 0 && data != null) {
            bookInfo = CursorModelParser.parseBookInfo(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void release() {
        super.release();

        if (this.updateTask != null) {
            this.updateTask.cancel(true);
            this.updateTask = null;
        }
        if (this.loader != null) {
            // Only the loader id that onCreateLoader handles is destroyed.
            this.loader.destroyLoader(0);
        }
    }

     class UpdateBookInfoTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Every hook dereferences this field, so it must be set before execute.
         */
        BookInfoUpdatePresenter presenter;

        @Override
        protected Boolean doInBackground(Void[] params) {
            return updateInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            publishResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (this.presenter.view != null) {
                // Shows the in-progress text through showError before the background write starts.
                this.presenter.view.showError("正在更新");
            }
        }

        protected Boolean updateInBackground(Void... params) {
            // Writes whatever bookInfo holds from the last load; edits must be made to that object
            // before the task runs.
            ContentValues values = ModelConverter.bookInfoToValues(this.presenter.bookInfo);
            Uri bookInfoUri = ProviderUris.BookInfoUris.bookInfoUri(this.presenter.context.getPackageName());
            ContentResolver resolver = this.presenter.context.getContentResolver();
            // Success means exactly one row changed; zero or several rows count as failure.
            return resolver.update(bookInfoUri, values, null, null) == 1;
        }

        protected void publishResult(Boolean result) {
            super.onPostExecute(result);
            if (this.presenter.view != null) {
                this.presenter.view.showLoading();
                // On success the loading state is hidden; on failure the fixed failure text is
                // shown instead.
                if (result) {
                    this.presenter.view.hideLoading();
                } else {
                    this.presenter.view.showMessage("更新失败");
                }
            }
        }
    }
}
