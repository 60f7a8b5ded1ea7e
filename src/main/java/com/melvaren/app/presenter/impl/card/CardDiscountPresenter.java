/*
 * Loads card top-up discount tiers with loader 300, caches them in discounts, and uses the cache
 * to validate a top-up amount and to find the discount rate for a given amount. clearAmount
 * restarts the load. Before the first load finishes, showIncrease reports that there is no data
 * and showDecrease falls back to a rate of 1. Three AsyncTask subclasses insert, delete and update
 * discount rows through the ContentResolver. Each sets its done flag on success and calls
 * onTaskFinished, which reports completion only once all three flags are set. release cancels the
 * tasks, destroys the loader and clears the view.
 */
package com.melvaren.app.presenter.impl.card;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.warehouse.WarehouseAmountView;
import com.melvaren.app.card.CardDiscountView;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * description：储值卡充值折扣Presenter
 */
public class CardDiscountPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, WarehouseAmountView {

    /**
     * Null until loader 300 delivers, then replaced on each load. showIncrease treats the
     * amountLower of the first element as the minimum top-up.
     */
    private List<CardDiscount> discounts;
    /**
     * These three flags are set in onPostExecute on the main thread and reset together only in
     * onTaskFinished.
     */
    private boolean addDone;
    private boolean deleteDone;
    private boolean updateDone;

    private CardDiscountView view;
    private AddDiscountsTask addTask;
    private DeleteDiscountsTask deleteTask;
    private UpdateDiscountsTask updateTask;

    public CardDiscountPresenter(CardDiscountView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void clearAmount() {
        // Destroying before init forces a fresh loader, so each call queries the provider again
        // instead of reusing the earlier loader.
        destroyLoader();
        loaderManager.initLoader(300, null, this);
    }

    @Override
    public void showIncrease(double amount) {
        // Example with a first-tier lower bound of 100: an amount of 50 shows the minimum message,
        // 20,000,000 exceeds the 10,000,000 cap and shows the maximum message, and 500 calls
        // view.unregisterReceiver. A null or empty list shows the no-data message.
        if (discounts != null && !discounts.isEmpty()) {
            double lower = discounts.get(0).amountLower;
            if (lower > amount) {
                if (view != null) {
                    view.showCardMessage("充值金额需大于或等于" + lower);
                }
            } else if (amount > 10000000.00) {
                if (view != null) {
                    view.showCardMessage("充值金额需要小于或等于" + 10000000.00);
                }
            } else {
                if (view != null) {
                    view.unregisterReceiver();
                }
            }
        } else {
            if (view != null) {
                view.showCardMessage("没有折扣数据,查询失败");
            }
        }
    }

    @Override
    public void showDecrease(double money) {
        // A default of 1 applies when the list is empty or no tier matches. Both tier bounds are
        // inclusive, and the first matching tier in list order wins. Example with tiers
        // [100,499]→0.95 and [500,999]→0.9: money 500 gives 0.9, money 50 gives 1, and 499.5 falls
        // between the tiers and gives 1.
        double discount = 1;
        if (discounts != null && !discounts.isEmpty()) {
            for (CardDiscount discountInfo : discounts) {
                double amountLower = discountInfo.amountLower;
                double amountUpper = discountInfo.amountUpper;
                if (money >= amountLower && money <= amountUpper) {
                    discount = discountInfo.discount;
                    break;
                }
            }
        }
        if (view != null) {
            view.showDiscount(discount);
        }
    }

    private void destroyLoader() {
        loaderManager.destroyLoader(300);
    }

    @Override
    public void release() {
        // Tasks are cancelled before the view is cleared; with cancel(true), AsyncTask calls
        // onCancelled instead of onPostExecute, so cancelled tasks never touch the presenter
        // flags.
        cancelTasks();
        destroyLoader();
        view = null;
        super.release();
    }

    private void cancelTasks() {
        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }
        if (addTask != null) {
            addTask.cancel(true);
            addTask = null;
        }
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        // Any other id yields a null loader.
        if (300 == id) {
            Uri uri = ProviderUris.CardDiscountUris.cardDiscountUri(context.getPackageName());
            loader = new CursorLoader(context, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        if (300 == id) {
            discounts = CursorModelParser.parseCardDiscounts(cursor);
            if (view != null) {
                view.showDiscounts(discounts);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The error channel is also used for completion: onTaskFinished passes an empty message.
     */
    private void showError(String message) {
        if (view != null) {
            view.showCardError(message);
        }
    }

    // Reports completion once the add, delete and update tasks have all finished
    private void onTaskFinished() {
        // A failed task shows its own error and leaves its flag unset, so completion fires only
        // after all three tasks have succeeded. The flags set by the other tasks stay set until
        // that happens.
        if (addDone && deleteDone && updateDone) {
            addDone = false;
            deleteDone = false;
            updateDone = false;
            showError("");
        }
    }

    /**
     * The discountsToAdd, contextRef and presenter fields are not null-checked, so they must be
     * assigned before execute.
     */
    class AddDiscountsTask extends AsyncTask<Void, Void, Uri> {

        List<CardDiscount> discountsToAdd;
        WeakReference<Context> contextRef;
        CardDiscountPresenter presenter;

        @Override
        protected Uri doInBackground(Void... params) {
            return insertDiscounts(params);
        }

        @Override
        protected void onPostExecute(Uri insertedUri) {
            onAdded(insertedUri);
        }

        /**
         * Returns null, which counts as failure, when the context has been collected or the
         * provider insert returns null. With an empty list it skips the insert and returns the
         * base URI, which counts as success.
         */
        protected Uri insertDiscounts(Void... params) {
            Uri insertedUri = null;
            Context context = contextRef.get();
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                insertedUri = ProviderUris.CardDiscountUris.cardDiscountUri(context.getPackageName());
                if (!discountsToAdd.isEmpty()) {
                    ContentValues values = ModelConverter.cardDiscountsToValues(discountsToAdd);
                    insertedUri = resolver.insert(insertedUri, values);
                }
            }
            return insertedUri;
        }

        protected void onAdded(Uri insertedUri) {
            super.onPostExecute(insertedUri);
            if (insertedUri == null) {
                presenter.showError("添加失败");
            } else {
                presenter.addDone = true;
                presenter.onTaskFinished();
            }
        }
    }

    /**
     * The discountsToDelete, contextRef and presenter fields must be assigned before execute. A
     * result of -1 means failure, while any other count, including 0, counts as success.
     */
    class DeleteDiscountsTask extends AsyncTask<Void, Void, Integer> {

        List<CardDiscount> discountsToDelete;
        WeakReference<Context> contextRef;
        CardDiscountPresenter presenter;

        @Override
        protected Integer doInBackground(Void... params) {
            return deleteDiscounts(params);
        }

        @Override
        protected void onPostExecute(Integer deletedRows) {
            onDeleted(deletedRows);
        }

        protected Integer deleteDiscounts(Void... params) {
            // Nothing to delete returns 0, which onDeleted treats as success without touching the
            // provider.
            if (discountsToDelete.isEmpty()) {
                return 0;
            }
            int deletedRows = -1;
            Context context = contextRef.get();
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                // The whole list is serialized with fastjson into a single JSON string and passed
                // as the one argument of the "CardDiscount = ?" selection; how the provider
                // matches it lies with the provider.
                String discount = JSONObject.toJSONString(discountsToDelete);
                Uri uri = ProviderUris.CardDiscountUris.cardDiscountUri(presenter.context.getPackageName());
                String selection = "CardDiscount = ?";
                String[] selectionArgs = {discount};
                deletedRows = resolver.delete(uri, selection, selectionArgs);
            }
            return deletedRows;
        }

        protected void onDeleted(Integer deletedRows) {
            super.onPostExecute(deletedRows);
            // Only the -1 sentinel, set when the context is gone, counts as failure here.
            if (deletedRows == -1) {
                presenter.showError("删除失败");
            } else {
                presenter.deleteDone = true;
                presenter.onTaskFinished();
            }
        }
    }

    /**
     * The discountsToUpdate, contextRef and presenter fields must be assigned before execute. As
     * with delete, only -1 is treated as failure.
     */
    class UpdateDiscountsTask extends AsyncTask<Void, Void, Integer> {

        List<CardDiscount> discountsToUpdate;
        WeakReference<Context> contextRef;
        CardDiscountPresenter presenter;

        @Override
        protected Integer doInBackground(Void... params) {
            return updateDiscounts(params);
        }

        @Override
        protected void onPostExecute(Integer updatedRows) {
            onUpdated(updatedRows);
        }

        protected Integer updateDiscounts(Void... params) {
            if (discountsToUpdate.isEmpty()) {
                return 0;
            }
            int updatedRows = -1;
            Context context = contextRef.get();
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = ProviderUris.CardDiscountUris.cardDiscountUri(context.getPackageName());
                ContentValues values = ModelConverter.cardDiscountsToValues(discountsToUpdate);
                // All converted values go in a single update with no selection, so which rows
                // change is decided by the provider for this URI.
                updatedRows = resolver.update(uri, values, null, null);
            }
            return updatedRows;
        }

        protected void onUpdated(Integer updatedRows) {
            super.onPostExecute(updatedRows);
            if (updatedRows == -1) {
                presenter.showError("更新失败");
            } else {
                presenter.updateDone = true;
                presenter.onTaskFinished();
            }
        }
    }
}
