package com.melvaren.app.ui.sku;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

/**
 * 规格管理: 列出商品规格 (如颜色、尺码), 可添加、改名、删除; 已被商品使用的规格不能删除.
 */
public class SkuTypeListActivity extends SelectListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SkuTypeListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    protected String getTitleText() {
        return "规格";
    }

    @Override
    protected void readExtras() {
    }

    @Override
    protected void setupTitle() {
        titleView.setText(getTitleText());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(activityContext, ProviderUris.SkuTypeUris.skuTypesUri(getPackageName()),
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<SelectableItem> items = new ArrayList<>();
        for (SKUType skuType : CursorModelParser.parseSkuTypes(data)) {
            items.add(new SelectableItem(skuType.getSkuTypeName(), skuType.getSkuTypeUUID(), false));
        }
        setItems(items);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected void saveCategory(String rawName, String name) {
        ContentValues values = new ContentValues();
        values.put("skuTypeName", name);
        Uri uri = ProviderUris.SkuTypeUris.skuTypesUri(getPackageName());
        if (TextUtils.isEmpty(rawName)) {
            getContentResolver().insert(uri, values);
        } else {
            SelectableItem item = findItemByName(rawName);
            if (item != null) {
                values.put("skuTypeUUID", item.getUuid());
                getContentResolver().update(uri, values, null, null);
            }
        }
    }

    @Override
    protected String deleteItem(SelectableItem item) {
        Uri uri = Uri.parse(ProviderUris.SkuTypeUris.skuTypesDirUri(getPackageName()) + "uuid/" + item.getUuid());
        if (getContentResolver().delete(uri, null, null) == -1003) {
            return "\"" + item.getName() + "\"被商品使用,无法删除.";
        }
        return "";
    }
}
