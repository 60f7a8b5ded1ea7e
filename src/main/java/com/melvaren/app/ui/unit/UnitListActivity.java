/*
 * Lists units and either returns a chosen unit to the caller or opens the editor for it. Two
 * loaders run side by side: loader 1 fills units and the displayed items, and loader 2 fills
 * products, which are kept only to block deleting units that products still use. The static
 * selectMode is written by startForResult or start before the activity exists, then read in
 * readExtras and the click handlers, so the screen must be opened through those launchers. Adding
 * in select mode goes through the editor with request code 0, and its result is passed straight
 * back to this screen's caller.
 */
package com.melvaren.app.ui.unit;

import android.app.Activity;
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
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位列表界面
 */
public class UnitListActivity extends SelectListActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static so the launchers can set it before the instance exists; it is shared by every
     * instance, so the most recent launch decides the mode.
     */
    private static boolean selectMode;

    private final int initialLoaderId = 1;
    /**
     * Null until loader 1 first delivers; kept in the same order as the displayed items, so a
     * click position indexes both lists.
     */
    private List<Unit> units;
    /**
     * Created empty in onCreate and refilled whole on each product load, so deletion checks see
     * only the latest snapshot.
     */
    private List<Product> products;


    /**
     * 启动{@link UnitListActivity},并且期望返回数据
     */
    public static void startForResult(Activity activity, int requestCode, String selectedName) {
        selectMode = true;
        Intent intent = new Intent(activity, UnitListActivity.class);
        intent.putExtra("extra_key_select_name", selectedName);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动{@link UnitListActivity}
     */
    public static void start(Context context) {
        selectMode = false;
        Intent intent = new Intent(context, UnitListActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        products = new ArrayList<>();
        initLoaders();
    }

    @Override
    protected void setupTitle() {
        titleView.setText("单位");
    }

    @Override
    protected void readExtras() {
        selectable = selectMode;
        selectedName = getIntent().getStringExtra("extra_key_select_name");
    }

    @Override
    protected String getTitleText() {
        return "单位";
    }

    @Override
    protected void onAddClicked() {
        if (selectMode) {
            // Request code 0 is the one onActivityResult watches for, so a unit created here is
            // returned to this screen's caller.
            UnitModifyActivity.startForResult(this, 0, null, (ArrayList<String>) getUnitNamesExcept(null));
        } else {
            UnitModifyActivity.start(activityContext, null, (ArrayList<String>) getUnitNamesExcept(null));
        }
    }

    /**
     * Collects every loaded unit name other than excepted, which the editor uses to reject
     * duplicate names. With units 个 and 箱 and excepted "箱", it returns [个]; a null excepted
     * removes nothing. It returns null rather than an empty list when units have not loaded yet.
     */
    private List<String> getUnitNamesExcept(String excepted) {
        List<String> unitNames = null;
        if (units != null) {
            unitNames = new ArrayList<>();
            for (Unit unit : units) {
                if (!unit.getName().equals(excepted)) {
                    unitNames.add(unit.getName());
                }
            }
        }
        return unitNames;
    }

    /**
     * 初始化 loaders
     */
    protected void initLoaders() {
        LoaderManager loaderManager = getSupportLoaderManager();
        // Ids 1 and 2 must match the cases in onCreateLoader and onLoadFinished, which tell units
        // from products by id.
        loaderManager.initLoader(initialLoaderId, null, this);
        loaderManager.initLoader(initialLoaderId + 1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 1) {
            return new CursorLoader(activityContext, ProviderUris.UnitUris.unitsUri(getPackageName()), null, null, null, null);
        }
        if (id == 2) {
            return new CursorLoader(activityContext, ProviderUris.ProductUris.productsUri(getPackageName()), null, null, null, null);
        }
        return null;
    }

    /**
     * 删除单位
     *
     * @param item {@link SelectableItem}
     * @return 无法删除时返回提示信息, 删除成功返回空字符串, 而不是null
     */
    @Override
    protected String deleteItem(SelectableItem item) {
        String errorMessage = "";
        if (isUnitDeletable(item)) {
            // The row is addressed by appending the item's uuid to the by-uuid base URI.
            Uri uri = Uri.withAppendedPath(ProviderUris.UnitUris.unitByUuidUri(getPackageName()), item.getUuid());
            getContentResolver().delete(uri, null, null);

        } else {
            errorMessage = "\"" + item.getName() + "\"" + "被其他商品使用,无法删除.";
        }
        return errorMessage;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                //单位
                units = CursorModelParser.parseUnits(data);
                List<SelectableItem> selectableItems = new ArrayList<>();
                for (Unit unit : units) {
                    selectableItems.add(new SelectableItem(unit.getName(), unit.getUuid(), false));
                    // select
                    if (selectable && unit.getName().equals(selectedName)) {
                        selectedIndex = selectableItems.size() - 1;
                    }
                }
                setItems(selectableItems);
                break;
            case 2:
                // Clearing first makes each load replace the product list rather than add to it.
                products.clear();
                List<Product> productList = CursorModelParser.parseProducts(data);
                products.addAll(productList);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onItemClick(SelectableItem item, int position) {
        if (selectMode) {
            // Reuses the launching intent as the result, adding the chosen item's name and uuid
            // under the keys the caller reads.
            Intent data = getIntent();
            data.putExtra("extra_key_select_unit_name", items.get(position).getName());
            data.putExtra("extra_key_select_unit_uuid", items.get(position).getUuid());
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        // Edits the clicked unit and passes every other name, so the unit may keep its own name
        // but cannot take another unit's.
        UnitModifyActivity.start(this, units.get(position), (ArrayList<String>) getUnitNamesExcept(units.get(position).getName()));
    }

    @Override
    protected void onItemAction(SelectableItem item, int position) {

    }

    @Override
    protected void onItemAdded(String name, String uuid) {

    }

    /**
     * 判断单位能否删除
     *
     * @param skus sku
     * @return 可以删除返回true, 否则返回false
     */
    public boolean isUnitDeletable(SelectableItem... skus) {
        // A unit cannot be deleted while it is the one the caller passed as selected, or while any
        // product's unit UUID equals its uuid. An empty UUID on either side never counts as a
        // match. The method returns true only when every given item passes both checks, and it
        // also returns true when no items are given.
        for (SelectableItem sku : skus) {
            String tarUnitUUID = sku.getUuid();
            if (sku.getName().equals(selectedName)) {
                return false;
            }
            for (Product product : products) {
                String unitUUID = product.getUnitUUID();
                if (!TextUtils.isEmpty(tarUnitUUID) && !TextUtils.isEmpty(unitUUID) && tarUnitUUID.equals(unitUUID)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected String getPageName() {
        return "UnitListActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Copies the editor's name and uuid extras onto this screen's own intent and
                // finishes, so the original caller gets the new unit as if it had been picked
                // here.
                if (resultCode == RESULT_OK && data != null) {
                    Intent intent = getIntent();
                    String unitName = data.getStringExtra("extra_key_select_unit_name");
                    String unitUuid = data.getStringExtra("extra_key_select_unit_uuid");
                    intent.putExtra("extra_key_select_unit_name", unitName);
                    intent.putExtra("extra_key_select_unit_uuid", unitUuid);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
