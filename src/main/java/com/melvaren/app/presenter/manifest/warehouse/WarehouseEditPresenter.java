/*
 * Drives a warehouse view from a content provider. CursorLoaders fetch either every warehouse or
 * one warehouse by id, and the parsed rows are pushed to the view. Insert, update and delete each
 * run in an AsyncTask that reaches the provider through a weakly held Context and reports a
 * success or failure message through the presenter's view. The loader callbacks and the add task
 * check the view for null. release sets it to null after destroying both loaders and cancelling
 * any task that is present.
 */
package com.melvaren.app.presenter.manifest.warehouse;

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

import com.melvaren.app.presenter.BackupRestorePresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.view.WarehouseView;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p>
 * Description: 仓库编辑的View逻辑处理类
 */
public class WarehouseEditPresenter extends BasePresenter
        implements LoaderManager.LoaderCallbacks<Cursor>, BackupRestorePresenter {
    private WarehouseView view;

    // LoadId常量
    private static final int LOADER_WAREHOUSES = 600;
    /**
     * Loader ids 600 and 601 pick the query in onCreateLoader and the handling in onLoadFinished,
     * so they must stay distinct.
     */
    private static final int LOADER_WAREHOUSE_ID = 601;

    public WarehouseEditPresenter(WarehouseView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        // Both loaders are destroyed before the view is dropped, so the loader callbacks stop for
        // this presenter.
        loaderManager.destroyLoader(LOADER_WAREHOUSES);
        loaderManager.destroyLoader(LOADER_WAREHOUSE_ID);

        // 销毁时取消任务
        if (addTask != null) {
            addTask.cancel(true);
        }
        if (updateTask != null) {
            updateTask.cancel(true);
        }
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }

        // 释放view
        this.view = null;

        super.release();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for an unknown id, and for the single-warehouse id when args is null, since
        // the id to append comes only from args.
        CursorLoader cursorLoader = null;

        if (LOADER_WAREHOUSES == id) {
            Uri uri = ProviderUris.WarehouseUris.warehousesUri(context.getPackageName());
            cursorLoader = new CursorLoader(context, uri, null, null, null, null);
        } else if (LOADER_WAREHOUSE_ID == id) {
            Uri uri = ProviderUris.WarehouseUris.warehouseByIdUri(context.getPackageName());
            if (args != null) {
                // The warehouse id stored in args under the key "id" is appended as the last path
                // segment of the by-id uri.
                uri = Uri.withAppendedPath(uri, args.getString("id"));
                cursorLoader = new CursorLoader(context, uri, null, null, null, null);
            }
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loadId = loader.getId();
        if (LOADER_WAREHOUSES == loadId) {
            List<Warehouse> warehouseList = CursorModelParser.parseWarehouses(data);
            if (view != null) {
                view.showWarehouses(warehouseList);
            }
        } else if (LOADER_WAREHOUSE_ID == loadId) {
            List<Warehouse> warehouseList = CursorModelParser.parseWarehouses(data);
            // A single-warehouse result is shown only when exactly one row parsed; zero or several
            // rows leave the view untouched.
            if (warehouseList.size() == 1) {
                Warehouse warehouse = warehouseList.get(0);
                if (view != null) {
                    view.showWarehouse(warehouse);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /*--------------------添加功能-----------------------*/
    private AddWarehouseTask addTask;

    /**
     * Inserts the warehouse field on a background thread, then reports the outcome on the main
     * thread through onPostExecute; contextRef, warehouse and presenter must be set before
     * execute.
     */
    class AddWarehouseTask extends AsyncTask {

        private WeakReference<Context> contextRef;
        private Warehouse warehouse;

        WarehouseEditPresenter presenter;

        @Override
        protected Object doInBackground(Object[] params) {
            return insertWarehouse((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showInsertResult((Uri) o);
        }

        protected Uri insertWarehouse(Void... params) {
            Uri uri = null;
            Context context = contextRef.get();
            if (context != null) {
                uri = ProviderUris.WarehouseUris.warehousesUri(context.getPackageName());
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = ModelConverter.warehouseToValues(warehouse);
                // insert returns the new row's uri, or null when nothing was inserted; a collected
                // Context also leaves uri null, and showInsertResult reports null as failure.
                uri = resolver.insert(uri, values);
            }
            return uri;
        }

        protected void showInsertResult(Uri uri) {
            if (presenter.view != null) {
                if (uri == null) {
                    presenter.view.showResult(false, "添加失败");
                } else {
                    presenter.view.showResult(true, "添加成功");
                }
            }
        }
    }

    /*--------------------删除功能-----------------------*/
    private DeleteWarehouseTask deleteTask;

    /**
     * Deletes the warehouse whose id is appended to the by-id uri, returning the deleted row
     * count, or -1 when the Context has been collected.
     */
    class DeleteWarehouseTask extends AsyncTask {

        private WeakReference<Context> contextRef;
        private String warehouseId;

        WarehouseEditPresenter presenter;

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteWarehouse((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDeleteResult((Integer) o);
        }

        protected Integer deleteWarehouse(Void... params) {
            int num;
            Context context = contextRef.get();
            if (context != null) {
                Uri uri = ProviderUris.WarehouseUris.warehouseByIdUri(context.getPackageName());
                uri = Uri.withAppendedPath(uri, warehouseId);
                ContentResolver resolver = context.getContentResolver();
                num = resolver.delete(uri, null, null);
            } else {
                num = -1;
            }
            return num;
        }

        /**
         * -1 means the Context was gone; zero deleted rows is reported as the warehouse still
         * holding stock; any positive count is success.
         */
        protected void showDeleteResult(Integer num) {
            if (num == -1) {
                presenter.view.showResult(false, "删除失败");
            } else if (num == 0) {
                presenter.view.showResult(false, "该仓库有库存，无法删除");
            } else {
                presenter.view.showResult(true, "删除成功");
            }
        }
    }

    /*--------------------编辑修改-----------------------*/
    private UpdateWarehouseTask updateTask;

    /**
     * Writes the warehouse values through update on the warehouses uri with no selection,
     * returning the affected row count, or -1 when the Context has been collected.
     */
    class UpdateWarehouseTask extends AsyncTask {

        private WeakReference<Context> contextRef;
        private Warehouse warehouse;

        WarehouseEditPresenter presenter;

        @Override
        protected Object doInBackground(Object[] params) {
            return updateWarehouse((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showUpdateResult((Integer) o);
        }

        protected Integer updateWarehouse(Void... params) {
            int num;
            Context context = contextRef.get();
            if (context != null) {
                Uri uri = ProviderUris.WarehouseUris.warehousesUri(context.getPackageName());
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = ModelConverter.warehouseToValues(warehouse);
                num = resolver.update(uri, values, null, null);
            } else {
                num = -1;
            }
            return num;
        }

        protected void showUpdateResult(Integer num) {
            // Only -1 is reported as failure; any other count, including zero rows updated, is
            // shown as success.
            if (num == -1) {
                presenter.view.showResult(false, "更新失败");
            } else {
                presenter.view.showResult(true, "更新成功");
            }
        }
    }
}
