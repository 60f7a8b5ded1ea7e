/*
 * Drives a detail screen from two cursor loaders and two background tasks that fill in missing SKU
 * values. Loader 104 reads book info and loader 112 reads one manifest by id; each result is
 * passed to the view. The presenter's showManifest starts a SkuFillTask that looks up SKU values
 * for each transaction and, once it finishes, sets detailLoaded. From then on showManifest only
 * calls view.showEmpty and showTransactions does nothing. release destroys both loaders and
 * cancels any running task.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ManifestPresenter;
import com.melvaren.app.view.BookView;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ProductSKU;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.UserManager;

import java.util.Arrays;
import java.util.List;

public class ManifestDetailPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ManifestPresenter {

    private final BookView view;
    /**
     * Task started by showTransactions. A new call cancels a running one and replaces it.
     */
    private SkuFillTask skuFillTask;
    /**
     * Task started by showManifest with reloadDetail set to true. No new one is started while this
     * one runs.
     */
    private SkuFillTask manifestFillTask;
    /**
     * Set only in SkuFillTask.onPostExecute of a reloadDetail task. Nothing resets it, so once
     * true it stays true for this presenter.
     */
    private boolean detailLoaded = false;

    public ManifestDetailPresenter(BookView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(104);
            loaderManager.destroyLoader(112);
        }
        if (skuFillTask != null && skuFillTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(false) does not interrupt the thread. doInBackground stops at its next
            // isCancelled check, so a getGoodsSku call already in progress finishes first.
            skuFillTask.cancel(false);
        }
        if (manifestFillTask != null && manifestFillTask.getStatus() == AsyncTask.Status.RUNNING) {
            manifestFillTask.cancel(false);
        }
        super.release();
    }

    @Override
    public void showError(String manifestId) {
        Bundle params = new Bundle();
        params.putString("extra_key_manifest_detail", manifestId);
        // initLoader reuses an existing loader 112 together with its old arguments. A different id
        // passed here therefore has no effect while that loader exists. showMessage uses
        // restartLoader so that a new id takes effect.
        loaderManager.initLoader(112, params, this);
    }

    @Override
    public void showMessage(String manifestId) {
        Bundle params = new Bundle();
        params.putString("extra_key_manifest_detail", manifestId);
        loaderManager.restartLoader(112, params, this);
    }

    @Override
    public void hideProgress() {
        // Loader 104 takes no arguments and queries the whole book-info URI.
        loaderManager.initLoader(104, null, this);
    }

    @Override
    public boolean validateItem(String manifestId, int manifestType) {
        ManifestService service = getManifestService();
        return service.isPayByOnline(manifestId, manifestType);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id == 104) {
            Uri bookInfoUri = ProviderUris.BookInfoUris.bookInfoUri(context.getPackageName());
            loader = new CursorLoader(context, bookInfoUri, null, null, null, null);
        } else if (id == 112) {
            // If args is missing or the id is empty, no loader is created and null is returned.
            if (args != null) {
                String manifestId = args.getString("extra_key_manifest_detail");
                if (!TextUtils.isEmpty(manifestId)) {
                    Uri manifestUri = ProviderUris.ManifestUris.manifestDirUri(activity.getPackageName());
                    // The manifest id is appended as a path segment, e.g. id "A1" queries
                    // manifestDirUri followed by "/A1".
                    Uri queryUri = Uri.withAppendedPath(manifestUri, manifestId);
                    loader = new CursorLoader(context, queryUri, null, null, null, null);
                }
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (id == 104) {
            if (view != null) {
                BookInfo info = CursorModelParser.parseBookInfo(data);
                view.showBookInfo(info);
            }
        } else if (id == 112) {
            if (view != null) {
                List<Manifest> manifestList = CursorModelParser.parseManifests(data);
                // Any count other than exactly one row, including an empty cursor, only calls
                // view.unregisterReceiver.
                if (manifestList.size() != 1) {
                    view.unregisterReceiver();
                } else {
                    view.showManifest(manifestList.get(0));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Returns null when there is no current user.
     */
    protected ManifestService getManifestService() {
        AbstractSession currentUser = UserManager.getInstance(context).getCurrentUser();
        return currentUser == null ? null : currentUser.getManager().getManifestService();
    }

    @Override
    public void showTransactions(List<Manifest.ManifestTransaction> transactions) {
        // Ignored once the detail fill has finished, so later transaction lists trigger no more
        // lookups.
        if (!detailLoaded) {
            if (skuFillTask != null && skuFillTask.getStatus() == AsyncTask.Status.RUNNING) {
                skuFillTask.cancel(false);
            }
            skuFillTask = new SkuFillTask(transactions);
            skuFillTask.execute();
        }
    }

    @Override
    public void showManifest(Manifest manifest) {
        if (detailLoaded) {
            view.showEmpty();
        } else {
            if (manifestFillTask == null || manifestFillTask.getStatus() != AsyncTask.Status.RUNNING) {
                // Arrays.asList wraps the manifest's own array. The task therefore sets SKU values
                // on the same transaction objects the manifest holds.
                List<Manifest.ManifestTransaction> list = Arrays.asList(manifest.getManifestTransactions());
                manifestFillTask = new SkuFillTask(list, true);
                manifestFillTask.execute();
            }
        }
    }

    /**
     * Fills in the SKU values of transactions that have none.
     */
    private class SkuFillTask extends AsyncTask<Void, Void, Void> {
        private List<Manifest.ManifestTransaction> transactions;
        /**
         * When true, completion marks the detail as loaded and calls view.showEmpty.
         */
        private boolean reloadDetail = false;

        public SkuFillTask(List<Manifest.ManifestTransaction> transactions, boolean reloadDetail) {
            this.transactions = transactions;
            this.reloadDetail = reloadDetail;
        }

        public SkuFillTask(List<Manifest.ManifestTransaction> transactions) {
            this(transactions, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Needs a current user; the SKU service is fetched on the background thread.
            SKUService goodsService = UserManager.getInstance(context).getCurrentUser().getManager().getSkuService();
            ProductSKU goodsSKU;
            for (Manifest.ManifestTransaction item : transactions) {
                // Checked for each item, so cancel(false) stops the loop between lookups.
                if (isCancelled()) {
                    break;
                }
                SKUValue[] skuValues = item.getSkuValues();
                // Items that already have at least one SKU value are skipped. Only items with null
                // or empty values are looked up by their product SKU UUID.
                if (skuValues != null && skuValues.length > 0) {
                    continue;
                }
                goodsSKU = goodsService.getGoodsSku(item.getProductSKUUUID());
                // If no SKU is found, the item keeps its null or empty values.
                if (goodsSKU != null) {
                    item.setSkuValues(goodsSKU.getSkuValues());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // AsyncTask calls onPostExecute on the main thread and skips it for a cancelled task.
            // So detailLoaded is set only by a reload fill that ran to the end.
            if (reloadDetail) {
                detailLoaded = true;
                view.showEmpty();
            }
            // hideLoading runs for both kinds of task.
            view.hideLoading();
        }
    }

}
