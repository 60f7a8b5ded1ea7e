/*
 * Fills a profile field view from two sources, a location fix and the stored book info, and saves
 * edits back. onLocationChanged turns the fix into a province-city-district string for the view.
 * Loader id 0 parses the book info and puts its address into the form. SaveBookLocationTask copies
 * form values into bookInfo on the UI thread. It then updates the provider row in the background
 * and reports save or failure to the view. The presenter registers for no broadcasts.
 */
package com.melvaren.app.presenter.manifest.profile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.progress.FailureListener;
import com.melvaren.app.util.LocationUtils;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.profile.ProfileFieldView;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

public class BookLocationPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>,
        AMapLocationListener, FailureListener {

    private LoaderManager loader;
    private ProfileFieldView view;
    private BookInfo bookInfo;

    private SaveBookLocationTask saveTask;

    public BookLocationPresenter(BaseView bc) {
        super(bc);

        if (bc instanceof ProfileFieldView) {
            this.view = (ProfileFieldView) bc;
        }

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Listening stops before the null check, so each listening session handles a single fix,
        // even an empty one.
        LocationUtils.stopLocationListening(this);

        if (aMapLocation == null) {
            return;
        }

        String province = aMapLocation.getProvince();
        String city = aMapLocation.getCity();
        String district = aMapLocation.getDistrict();

        // The parts are joined with no separator; for example, "A", "B" and "C" give "ABC".
        String address = province.concat(city).concat(district);
        if (this.view != null) {
            this.view.clearForm();
            // The form is cleared and the joined address is passed through showNameError.
            this.view.showNameError(address);
        }

    }

    @Override
    public String[] getPermissions() {
        // No actions are requested, which matches the empty handleIntent.
        return new String[0];
    }

    @Override
    public void handleIntent(Intent intent) {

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
        int loaderId = loader.getId();
        if (this.view != null) {
            // The form is cleared on every load, before any data is checked.
            this.view.clearForm();
        }
        if (loaderId == 0 && data != null) {
            bookInfo = CursorModelParser.parseBookInfo(data);

            // If parsing yields nothing, the form stays cleared.
            if (this.bookInfo == null) {
                return;
            }
            if (this.view != null) {
                this.view.setEmail(this.bookInfo.getBookAddress());
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void release() {
        super.release();

        // Stops location updates so the location callback does not keep reaching a released
        // presenter.
        LocationUtils.stopLocationListening(this);

        if (this.saveTask != null) {
            this.saveTask.cancel(true);
            this.saveTask = null;
        }
        if (this.loader != null) {
            this.loader.destroyLoader(0);
        }
    }

    class SaveBookLocationTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Must be assigned before execute, because every hook reads the view, bookInfo and context
         * through it.
         */
        BookLocationPresenter presenter;

        @Override
        protected Boolean doInBackground(Void[] params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            publishResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no view attached nothing is copied into bookInfo, and the background step still
            // saves bookInfo as loaded.
            if (this.presenter.view == null) {
                return;
            }
            this.presenter.view.showCodeError("正在更新");
            String address = presenter.view.getEmail();
            String phone = presenter.view.getPhone();
            // Copying on the UI thread before doInBackground means the write sees the current form
            // values; without a loaded bookInfo nothing is copied.
            if (this.presenter.bookInfo != null) {
                this.presenter.bookInfo.setBookAddress(address);
                // The value from getPhone is stored through setBookName.
                this.presenter.bookInfo.setBookName(phone);
            }

        }

        protected Boolean saveInBackground(Void... params) {
            ContentValues values = ModelConverter.bookInfoToValues(this.presenter.bookInfo);
            Uri bookInfoUri = ProviderUris.BookInfoUris.bookInfoUri(this.presenter.context.getPackageName());
            ContentResolver resolver = this.presenter.context.getContentResolver();
            // Success means exactly one row changed; zero or several rows count as failure.
            return resolver.update(bookInfoUri, values, null, null) == 1;
        }

        protected void publishResult(Boolean result) {
            super.onPostExecute(result);

            if (this.presenter.view == null) {
                return;
            }
            // The form is cleared before the outcome is shown, in both cases.
            this.presenter.view.clearForm();

            if (result) {
                this.presenter.view.save();    //通知页面已保存账本信息
            } else {
                // On failure the failure text is written into the phone field.
                this.presenter.view.setPhone("更新失败");
            }
        }
    }
}
