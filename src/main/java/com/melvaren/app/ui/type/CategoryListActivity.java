/*
 * Lists product categories from the content provider, either for browsing or for picking one to
 * return to the caller. Two loaders run: id 1 turns category rows into selectable items, and id 10
 * fills the product list used to decide whether a category may be deleted. The mode sits in a
 * static flag set by start or startForResult and copied into selectable by readExtras. In select
 * mode, clicking an item or adding a category returns its name and uuid with RESULT_OK.
 * saveCategory inserts when there is no previous name and otherwise updates the row, keeping its
 * stored property and memo.
 */
package com.melvaren.app.ui.type;

import android.app.Activity;
import android.content.ContentResolver;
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

import com.melvaren.app.ui.sku.SelectListActivity;
import com.melvaren.app.ui.sku.SelectableItem;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

public class CategoryListActivity extends SelectListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    protected List<Product> products;
    /**
     * Static, so it is not tied to an intent: the most recent start or startForResult call decides
     * the mode of the next instance created.
     */
    private static boolean selectMode = false;

    public static void start(Context context) {
        selectMode = false;
        context.startActivity(new Intent(context, CategoryListActivity.class));
    }

    public static void startForResult(Activity activity, int requestCode, String selectedName) {
        //设置为选择模式
        selectMode = true;
        Intent intent = new Intent(activity, CategoryListActivity.class);
        intent.putExtra("extra_key_select_name", selectedName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageName() {
        return "CategoryListActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is allocated before the loaders start, because the product loader's callback
        // clears and fills it.
        products = new ArrayList<>();
        initLoaders();
    }

    @Override
    protected void setupTitle() {
        titleView.setText("类型");
    }

    @Override
    protected void readExtras() {
        selectable = selectMode;
        // Null when the screen was opened with start, so no item is preselected.
        selectedName = getIntent().getStringExtra("extra_key_select_name");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 1 loads categories and id 10 loads products; any other id yields no loader.
        if (id == 1) {
            String rawPackageName = getPackageName();
            Uri uri = ProviderUris.CategoryUris.categoriesUri(rawPackageName);
            return new CursorLoader(this.activityContext, uri, null, null, null, null);
        } else if (id == 10) {
            String rawPackageName = getPackageName();
            Uri uri = ProviderUris.ProductUris.productsUri(rawPackageName);
            return new CursorLoader(this.activityContext, uri, null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                List<SelectableItem> items = new ArrayList<>();
                // Column indexes are looked up once, before the rows are walked.
                int indexUUID = data.getColumnIndex("uuid");
                int indexCategory = data.getColumnIndex("name");
                while (data.moveToNext()) {
                    String name = data.getString(indexCategory);
                    String uuid = data.getString(indexUUID);

                    items.add(new SelectableItem(name, uuid, false));
                    // With duplicate names the last match wins; for rows A, B, A and selectedName
                    // A, selectedIndex ends as 2.
                    if (selectable && name.equals(selectedName)) {
                        selectedIndex = items.size() - 1;
                    }
                }

                setItems(items);
                break;
            case 10:
                // The product list is replaced as a whole on each delivery, so it always mirrors
                // the latest cursor.
                products.clear();
                List<Product> list = CursorModelParser.parseProducts(data);
                products.addAll(list);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected void onItemClick(SelectableItem item, int position) {
        // The result is written into this activity's own launch intent, so it still carries
        // extra_key_select_name next to the category name and uuid.
        if (selectMode) {
            Intent data = getIntent();
            data.putExtra("extra_key_select_category_name", items.get(position).getName());
            data.putExtra("extra_key_select_category_uuid", items.get(position).getUuid());
            setResult(Activity.RESULT_OK, data);

            finish();
        } else {
            super.onItemClick(item, position);
        }
    }

    @Override
    protected void onItemAction(SelectableItem item, int position) {

    }

    @Override
    protected String deleteItem(SelectableItem item) {
        // Returns an empty string when the row was deleted, and a message naming the category when
        // it is still in use.
        String toast = "";
        if (isCategoryUnused(item)) {
            // The uuid is appended as the last path segment of the by-uuid category URI.
            Uri deleteUri = Uri.withAppendedPath(ProviderUris.CategoryUris.categoryByUuidUri(getPackageName()),
                    item.getUuid());
            ContentResolver contentResolver = getContentResolver();
            contentResolver.delete(deleteUri, null, null);
        } else {
            toast = "\"" + item.getName() + "\"被其他商品使用,无法删除.";
        }
        return toast;
    }

    @Override
    protected String getHeaderText() {
        return "类型";
    }

    @Override
    protected void saveCategory(String rawName, String item) {
        ContentValues values = new ContentValues();
        values.put("name", item);

        ContentResolver contentResolver = getContentResolver();
        // An empty rawName means a new category; a rawName equal to the new name means nothing
        // changed, so nothing is written.
        if (TextUtils.isEmpty(rawName)) {//添加
            contentResolver.insert(ProviderUris.CategoryUris.categoriesUri(getPackageName()), values);
            if (selectMode) {
                Intent data = getIntent();
                data.putExtra("extra_key_select_category_name", item);
                // The insert's returned Uri is not used, so the uuid is found again by querying
                // every category and taking the first row with the same name; with duplicate
                // names, the earliest matching row's uuid is returned.
                Cursor cursor = contentResolver.query(ProviderUris.CategoryUris.categoriesUri(getPackageName()), null, null,
                        null, null);
                // If the query yields no cursor, the method returns without setting a result or
                // finishing.
                if (cursor == null) return;
                while (cursor.moveToNext()) {
                    String categoryName = cursor.getString(cursor.getColumnIndex("name"));
                    if (item.equals(categoryName)) {
                        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                        data.putExtra("extra_key_select_category_uuid", uuid);
                        break;
                    }
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }

        } else if (!rawName.equals(item)) {//修改
            // The row is found by its old name; if no item has that name, no update happens.
            SelectableItem selectableItem = findItemByName(rawName);
            if (selectableItem != null) {
                values.put("uuid", selectableItem.getUuid());
                String property = "";
                String memo = "";
                Cursor cursor = contentResolver.query(ProviderUris.CategoryUris.categoriesUri(getPackageName()), null, null,
                        null, null);
                // Property and memo are copied from the stored row so the update does not blank
                // them; if several rows share the uuid, the last one wins.
                for (Category category : CursorModelParser.parseCategories(cursor)) {
                    if (selectableItem.getUuid().equals(category.getUuid())) {
                        property = category.getProperty();
                        memo = category.getMemo();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // The uuid travels inside the values rather than in a selection, because update is
                // called with a null where clause.
                values.put("property", property);
                values.put("memo", memo);
                contentResolver.update(ProviderUris.CategoryUris.categoriesUri(this.getPackageName()), values, null, null);
            }
        }
    }

    /**
     * A category counts as in use if its name is the currently selected name or if any loaded
     * product carries its uuid; empty uuids never match. For example, a product with category uuid
     * u1 blocks deleting the item with uuid u1. Before the product loader has delivered, only the
     * name check applies. With no arguments, the method returns true.
     */
    public boolean isCategoryUnused(SelectableItem... items) {
        for (SelectableItem item : items) {
            String uuid = item.getUuid();
            if (item.getName().equals(selectedName)) {
                return false;
            }
            for (Product product : products) {
                String categoryUUid = product.getCategoryUUID();
                if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(categoryUUid) && uuid.equals(categoryUUid)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected void initLoaders() {
        // Both loaders report to this activity; initLoader reuses an existing loader with the same
        // id instead of creating a new one.
        getSupportLoaderManager().initLoader(1, null, this);
        getSupportLoaderManager().initLoader(10, null, this);
    }

}
