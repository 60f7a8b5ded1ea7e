/*
 * Pages count manifests in from the content provider and reloads the whole list when a new
 * manifest is reported added. loadManifests runs one LoadManifestTask at a time. The task queries
 * the list URI, using the number of manifests already held as the offset, and the UI thread
 * appends the new page to the shared manifests list. A separate CursorLoader with id 400 fetches a
 * single manifest named by the "manifestId" argument. release destroys that loader, cancels the
 * task and drops the view, so late callbacks skip all view work.
 */
package com.melvaren.app.presenter.manifest.counting;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.selection.SelectionListener;
import com.melvaren.app.counting.CountManifestView;
import com.melvaren.lib.modcore.model.CountManifest;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

public class CountManifestPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, SelectionListener {


    private CountManifestView view;
    private LoadManifestTask loadTask;
    private List<CountManifest> manifests;


    public CountManifestPresenter(final CountManifestView view) {
        super(view);

        this.view = view;
        this.manifests = new ArrayList<>();
    }

    public void loadManifests() {
        // Two tasks running at once would read the same manifests.size() offset and append the
        // same page twice, so a new task starts only when none is running.
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadTask = new LoadManifestTask();
            loadTask.execute();
        }
    }


    private void destroyManifestLoader() {
        // Uses the same id that onCreateLoader and onLoadFinished check, so only the
        // single-manifest loader is torn down.
        loaderManager.destroyLoader(400);
    }

    @Override
    public void release() {
        destroyManifestLoader();
        if (loadTask != null) {
            // A cancelled AsyncTask does not reach onPostExecute, so a page still in flight is
            // never appended after release.
            loadTask.cancel(true);
            loadTask = null;
        }
        view = null;
        super.release();
    }


    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.addCountManifestFinished".equalsIgnoreCase(action)) {
            if (view != null) {
                view.showLoading();
            }
            // Emptying the list first resets the paging offset to zero, so the reload starts again
            // from the first page.
            this.manifests.clear();
            this.loadManifests();
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.addCountManifestFinished"};
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (400 == id) {
            Uri manifestUri = ProviderUris.ManifestUris.countManifestUri(this.context.getPackageName());
            // The args bundle must carry "manifestId"; its value is appended to the manifest URI
            // as the last path segment.
            Uri uri = Uri.withAppendedPath(manifestUri, args.getString("manifestId"));
            loader = new CursorLoader(this.context, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (400 == loader.getId()) {
            List<CountManifest> manifestList = CursorModelParser.parseCountManifests(data);
            if (this.view != null) {
                // An empty cursor reaches the view as null rather than as an empty manifest;
                // otherwise only the first parsed row is shown.
                if (manifestList.isEmpty()) {
                    this.view.showCountManifest(null);
                } else {
                    this.view.showCountManifest(manifestList.get(0));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * 异步加载报单列表
     */
    private class LoadManifestTask extends AsyncTask<Void, Void, List<CountManifest>> {

        @Override
        protected List<CountManifest> doInBackground(Void... params) {
            // Starts empty so a missing context or a null cursor yields an empty page instead of
            // null.
            List<CountManifest> manifests = new ArrayList<>();

            if (context != null) {
                String packageName = context.getPackageName();
                Uri manifestsUri = ProviderUris.ManifestUris.countManifestsUri(packageName);
                // the number of already loaded manifests is passed as the offset
                Uri uri = Uri.withAppendedPath(manifestsUri, String.valueOf(CountManifestPresenter.this.manifests.size()));
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    manifests = CursorModelParser.parseCountManifests(cursor);
                    // The cursor is closed here because this task opened it; a CursorLoader does
                    // not manage it.
                    cursor.close();
                }
            }

            return manifests;
        }

        @Override
        protected void onPostExecute(List<CountManifest> manifests) {
            super.onPostExecute(manifests);

            if (view != null) {
                // Results are merged only while a view is attached, so a page that arrives after
                // release is dropped without touching the list.
                CountManifestPresenter.this.manifests.addAll(manifests);
                // The view gets both the whole accumulated list and just the page that was added.
                view.showCountManifests(CountManifestPresenter.this.manifests, manifests);
            }
            // Clearing the reference lets the next loadManifests call build a fresh task.
            loadTask = null;
        }
    }


}
