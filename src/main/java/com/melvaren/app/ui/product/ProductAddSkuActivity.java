/*
 * Lets the user choose which SKU values a product carries, grouped by SKU type, and writes the
 * difference back through the content provider. A loader fetches all SKU types. loadSkuValues then
 * queries each type's values into loadedSkuValues, and each type present in the values passed in
 * through the intent gets a row of toggleable value views. More types can be added from the wheel
 * picker, and new values from a dialog. Toggling a view updates selectedSkuValues, which on save
 * is compared with initialSkuValues to fill addedSkuValues and removedSkuValues before product-SKU
 * links are inserted and deleted. initData must run before the loader delivers, since
 * onLoadFinished reads the maps it creates.
 */
package com.melvaren.app.ui.product;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.OnCompleteClickedListener;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.TypeViewGroup;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductAddSkuActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, OnCompleteClickedListener {

    // SKU 类别
    private static final int SKU_TYPE_LOADER_ID = 1;

    /**
     * Holds one inflated row per SKU type shown; rows are only appended, in the order types are
     * loaded or picked.
     */
    private LinearLayout skuContainer;
    /**
     * Lists the loaded SKU type names; its completion callback lands in onCompleteClicked with the
     * chosen index.
     */
    private WheelSelectView wheelSelectView;

    // 添加SKU按钮
    private View addButton;

    // 商品
    Product product;
    // 当前的 sku value
    Map<String, List<SKUValue>> selectedSkuValues;
    // 新增的 sku value
    private List<SKUValue> addedSkuValues;
    // 移除的 sku value
    private List<SKUValue> removedSkuValues;

    // 已添加到界面的SKU类别UUID
    private List<String> addedSkuTypeUUIDs;

    // 已经加载的 sku types
    private List<SKUType> skuTypes;
    // 已经加载的 sku values
    private Map<String, List<SKUValue>> loadedSkuValues;

    /**
     * SKU values passed in through the intent, grouped by type UUID; they decide which rows appear
     * on load and are the baseline computeChanges compares against.
     */
    private Map<String, List<SKUValue>> initialSkuValues;

    /**
     * Builds one type row: a header with the type name, an add button that opens
     * showAddValueDialog, and one toggle view per value. Values found in selectedValues are
     * pre-selected and copied into selectedSkuValues. The type UUID is recorded even when values
     * is null or empty, so onCompleteClicked will not add the same type twice.
     */
    private View createSkuItemView(final String typeUUID, final String typeName, List<SKUValue> values, final List<SKUValue> selectedValues) {

        final View view = LayoutInflater.from(this).inflate(R.layout.item_product_sku, skuContainer, false);

        final TypeViewGroup tvg = (TypeViewGroup) view.findViewById(R.id.item_product_sku_vg);
        View addView = view.findViewById(R.id.item_product_sku_add);
        TouchFeedbackListener pfl = new TouchFeedbackListener();
        addView.setOnTouchListener(pfl);
        // 添加: 为这个规格类型新建一个规格值
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                showAddValueDialog(typeUUID, typeName, tvg);
            }
        });

        TextView tv = (TextView) view.findViewById(R.id.item_product_sku_header);
        tv.setText(typeName);

        addedSkuTypeUUIDs.add(typeUUID);

        if (values == null || values.size() == 0) {
            return view;
        }
        for (int i = 0, size = values.size(); i < size; ++i) {
            final SKUValue v = values.get(i);
            TextView textView = addValueView(tvg, v);

            if (selectedValues != null) {
                for (SKUValue value : selectedValues) {
                    // Matching is by value text, not UUID, and the loaded value v is what gets
                    // stored, so later UUID comparisons use the provider's object.
                    if (value.getSkuValue().equals(v.getSkuValue())) {
                        textView.setSelected(true);
                        addSelectedValue(v.getSkuTypeUUID(), v);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Appends one toggle view for v to the row. Its click listener flips the view's selected state
     * and mirrors it into selectedSkuValues under v's type UUID, so the view and the map stay in
     * step.
     */
    private TextView addValueView(TypeViewGroup tvg, final SKUValue v) {
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_product_sku_tv_gray_and_red, tvg, false);
        textView.setText(v.getSkuValue());
        tvg.addView(textView);

        // 绑定事件
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // 切换选中状态
                boolean selected = !clicked.isSelected();
                clicked.setSelected(selected);
                if (selected) {
                    addSelectedValue(v.getSkuTypeUUID(), v);
                } else {
                    removeSelectedValue(v.getSkuTypeUUID(), v);
                }
            }
        });
        return textView;
    }

    /**
     * 输入新的规格值名称, 保存后加到该类型的一行里并选中; 名称为空或已存在时不保存
     */
    private void showAddValueDialog(final String typeUUID, final String typeName, final TypeViewGroup tvg) {
        final EditText nameEdit = new EditText(this);
        nameEdit.setId(R.id.select_list_name_et);
        nameEdit.setSingleLine();
        nameEdit.setHint(typeName);
        new AlertDialog.Builder(this)
                .setTitle("添加" + typeName)
                .setView(nameEdit)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The comparison uses String.equals on the trimmed text, so "Red" and
                        // "red" count as different values.
                        String name = nameEdit.getText().toString().trim();
                        List<SKUValue> values = loadedSkuValues.get(typeUUID);
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.showToast(context, "请输入名称");
                            return;
                        }
                        for (SKUValue value : values) {
                            if (name.equals(value.getSkuValue())) {
                                ToastUtils.showToast(context, "\"" + name + "\"已存在");
                                return;
                            }
                        }
                        ContentValues skuValue = new ContentValues();
                        skuValue.put("typeUUID", typeUUID);
                        skuValue.put("value", name);
                        // After the insert, loadSkuValues re-queries every type and replaces each
                        // cached list, so the new value comes back with its provider-assigned
                        // UUID. The loop then finds it by name, adds its view to this row and
                        // selects it.
                        getContentResolver().insert(ProviderUris.SkuValueUris.skuValuesUri(getPackageName()), skuValue);
                        loadSkuValues();
                        for (SKUValue value : loadedSkuValues.get(typeUUID)) {
                            if (name.equals(value.getSkuValue())) {
                                addValueView(tvg, value).setSelected(true);
                                addSelectedValue(typeUUID, value);
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Concatenates all per-type lists into one new ArrayList in the map's key order; an empty map
     * gives an empty list. Returning an ArrayList is what lets the save handler cast the result.
     */
    private List<SKUValue> flattenSkuValues(Map<String, List<SKUValue>> values) {
        List<SKUValue> results = new ArrayList<>();
        for (String typeUUID : values.keySet()) {
            results.addAll(values.get(typeUUID));
        }
        return results;
    }

    /**
     * Opens this screen for a result. The product and current SKU values travel as parcelable
     * extras under the keys initData reads, and the saved selection comes back under the same
     * value key.
     */
    public static void start(Activity activity, int requestCode, Product product, ArrayList<SKUValue> skuValues) {
        Intent intent = new Intent(activity, ProductAddSkuActivity.class);
        intent.putExtra("extra_key_product", product);
        intent.putExtra("extra_key_sku_value", skuValues);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Appends to the type's list, creating it on first use; there is no duplicate check, so a
     * value is stored once per call.
     */
    private void addSelectedValue(String typeUUID, SKUValue value) {
        if (selectedSkuValues.containsKey(typeUUID)) {
            selectedSkuValues.get(typeUUID).add(value);
        } else {
            List<SKUValue> values = new ArrayList<>();
            values.add(value);
            selectedSkuValues.put(typeUUID, values);
        }
    }

    /**
     * Names come out in the same order as types, so the wheel's selected index maps straight back
     * to skuTypes in onCompleteClicked.
     */
    private String[] getSkuTypeNames(List<SKUType> types) {
        String[] names = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            names[i] = types.get(i).getSkuTypeName();
        }
        return names;
    }

    /**
     * Buckets values by their type UUID and keeps input order within each bucket; for example
     * [S(size), red(color), M(size)] gives size→[S, M] and color→[red].
     */
    private Map<String, List<SKUValue>> groupByTypeUUID(List<SKUValue> skuValues) {
        Map<String, List<SKUValue>> values = new HashMap<>();
        for (SKUValue skuValue : skuValues) {
            String typeUUID = skuValue.getSkuTypeUUID();
            if (values.containsKey(typeUUID)) {
                values.get(typeUUID).add(skuValue);
            } else {
                List<SKUValue> svs = new ArrayList<>();
                svs.add(skuValue);
                values.put(typeUUID, svs);
            }
        }
        return values;
    }

    /**
     * Removal goes through List.remove, which relies on SKUValue equality; a type with no list is
     * ignored.
     */
    final void removeSelectedValue(String typeUUID, SKUValue value) {
        if (selectedSkuValues.containsKey(typeUUID)) {
            selectedSkuValues.get(typeUUID).remove(value);
        }
    }

    /**
     * Reads the extras written by start and creates every working collection fresh; it runs from
     * initViews, before the loader starts.
     */
    protected void initData() {
        product = getIntent().getParcelableExtra("extra_key_product");
        ArrayList<SKUValue> skuValues = getIntent().getParcelableArrayListExtra("extra_key_sku_value");
        initialSkuValues = groupByTypeUUID(skuValues);
        loadedSkuValues = new HashMap<>();
        skuTypes = new ArrayList<>();
        selectedSkuValues = new HashMap<>();
        addedSkuValues = new ArrayList<>();
        removedSkuValues = new ArrayList<>();
        addedSkuTypeUUIDs = new ArrayList<>();
    }

    /**
     * Runs one synchronous provider query per loaded type, building the URI by appending the type
     * UUID to the type-values base URI string. Each parsed value is stamped with its type's UUID
     * and name, because the rows and the selection map key on them. The list replaces whatever was
     * cached for that type, and the cursor is closed after parsing when non-null.
     */
    private void loadSkuValues() {
        ContentResolver cr = getContentResolver();
        for (SKUType type : skuTypes) {
            Uri uri = Uri.parse(ProviderUris.SkuValueUris.typeSkuValuesUri(getPackageName()) + type.getSkuTypeUUID());
            Cursor cursor = cr.query(uri, null, null, null, null);
            List<SKUValue> values = CursorModelParser.parseSkuValues(cursor);
            for (SKUValue value : values) {
                value.setSkuTypeUUID(type.getSkuTypeUUID());
                value.setSkuType(type.getSkuTypeName());
            }
            loadedSkuValues.put(type.getSkuTypeUUID(), values);

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the diff from computeChanges. Each added value becomes an inserted link row holding
     * the product SKU UUID and the value UUID, and each removed value deletes the row matching
     * both UUIDs. One ContentValues is reused, with its two keys overwritten on every pass.
     */
    private void saveSkuValueChanges() {
        ContentValues values = new ContentValues();
        ContentResolver cr = getContentResolver();
        for (SKUValue value : addedSkuValues) {
            values.put("productSKUUUID", product.getSkuUUID());
            values.put("skuValueUUID", value.getSkuValueUUID());
            Uri uri = ProviderUris.ProductUris.skusUri(getPackageName());
            cr.insert(uri, values);
        }
        for (SKUValue value : removedSkuValues) {
            values.put("productSKUUUID", product.getSkuUUID());
            values.put("skuValueUUID", value.getSkuValueUUID());
            String where = "productSKUUUID = ? AND skuValueUUID = ? ";
            Uri uri = ProviderUris.ProductUris.skusUri(getPackageName());
            cr.delete(uri, where, new String[]{product.getSkuUUID(), value.getSkuValueUUID()});
        }
    }

    /**
     * 将之前的选项和新的选择进行对比，生成新增和移除的
     */
    private void computeChanges() {
        // processed collects initial values that are still selected, and any initial value absent
        // from it counts as removed. Matching is by value UUID. Example: initial {A, B} and
        // selected {B, C} give added {C}, processed {B}, removed {A}.
        List<SKUValue> processed = new ArrayList<>();
        List<SKUValue> selectedValues = flattenSkuValues(selectedSkuValues);
        List<SKUValue> initialValues = flattenSkuValues(initialSkuValues);
        for (SKUValue selected : selectedValues) {
            boolean isAdded = true;
            for (SKUValue initial : initialValues) {
                if (selected.getSkuValueUUID().equals(initial.getSkuValueUUID())) {
                    if (!processed.contains(initial)) {
                        processed.add(initial);
                    }
                    isAdded = false;
                }
            }
            if (isAdded) {
                addedSkuValues.add(selected);
            }
        }

        for (SKUValue initial : initialValues) {
            boolean isRemoved = true;
            for (SKUValue processedValue : processed) {
                if (processedValue.getSkuValueUUID().equals(initial.getSkuValueUUID())) {
                    isRemoved = false;
                }
            }
            if (isRemoved) {
                removedSkuValues.add(initial);
            }
        }
    }

    /**
     * Only SKU_TYPE_LOADER_ID yields a loader, over all SKU types; any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case SKU_TYPE_LOADER_ID: {
                Uri uri = ProviderUris.SkuTypeUris.skuTypesUri(getPackageName());
                loader = new CursorLoader(context, uri, null, null, null, null);
                break;
            }
            default:
                break;
        }
        return loader;
    }

    /**
     * 添加SKU类型
     *
     * @param index 选中的类型下标
     * @param entry 选中的类型名称
     */
    @Override
    public void onCompleteClicked(int index, String entry) {

        // index comes from the wheel, which lists skuTypes in order; out-of-range indexes and
        // types already on screen are ignored.
        if (index < 0 || index >= this.skuTypes.size()) {
            return;
        }
        SKUType skuType = this.skuTypes.get(index);

        if (addedSkuTypeUUIDs.contains(skuType.getSkuTypeUUID())) {
            return;
        }

        // A picked type's row starts with nothing selected, since null is passed as
        // selectedValues.
        List<SKUValue> skuValueList = loadedSkuValues.get(skuType.getSkuTypeUUID());

        this.skuContainer.addView(createSkuItemView(skuType.getSkuTypeUUID(), skuType.getSkuTypeName(),
                skuValueList, null));

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Once types arrive, values load synchronously and a row is built for each incoming type that
     * still has loaded values. A type with none loaded gets no row, and on save its initial values
     * count as removed. The row's type name comes from the first loaded value, which loadSkuValues
     * stamped.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case SKU_TYPE_LOADER_ID: {
                skuTypes = CursorModelParser.parseSkuTypes(cursor);
                loadSkuValues();
                for (String skuTypeUUID : initialSkuValues.keySet()) {
                    if (loadedSkuValues.containsKey(skuTypeUUID) && loadedSkuValues.get(skuTypeUUID).size() > 0) {
                        skuContainer.addView(createSkuItemView(
                                loadedSkuValues.get(skuTypeUUID).get(0).getSkuTypeUUID(),
                                loadedSkuValues.get(skuTypeUUID).get(0).getSkuType(),
                                loadedSkuValues.get(skuTypeUUID),
                                initialSkuValues.get(skuTypeUUID)));
                    }
                }

                break;
            }
        }
    }


    @Override
    protected String getPageName() {
        return "ProductAddSkuActivity";
    }

    /**
     * Binds the add button, row container and wheel; it must run before initViews and
     * initListeners, which use them.
     */
    @Override
    protected void findViews() {
        super.findViews();
        addButton = findViewById(R.id.activity_product_add_sku_add);
        skuContainer = (LinearLayout) findViewById(R.id.activity_product_add_sku_container);
        wheelSelectView = (WheelSelectView) findViewById(R.id.activity_product_add_sku_ws);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initData();
        // initData has already run at this point, which matters because the loader's result reads
        // initialSkuValues and the other collections.
        getSupportLoaderManager().initLoader(SKU_TYPE_LOADER_ID, null, this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        addButton.setOnClickListener(this);

        wheelSelectView.setOnCompleteClickedListener(this);
    }

    /**
     * The add button resets the wheel and fills it with the current type names; before the loader
     * delivers, skuTypes is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_product_add_sku_add: {

                wheelSelectView.reset();
                wheelSelectView.showItems("类型", getSkuTypeNames(skuTypes));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Order matters: views are bound first, then data and the loader are set up, then listeners
     * attach to the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_add_sku);
        findViews();
        initActionBar();
        initViews();
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Destroys the type loader so no result is delivered after the screen goes away.
        getSupportLoaderManager().destroyLoader(SKU_TYPE_LOADER_ID);
        super.onDestroy();
    }

    /**
     * Save computes the diff and writes it, then returns the full current selection to the caller
     * in the intent this screen was started with, under the same extra key, before finishing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_save: {
                computeChanges();
                saveSkuValueChanges();
                Intent data = getIntent();
                data.putParcelableArrayListExtra("extra_key_sku_value",
                        (ArrayList<SKUValue>) flattenSkuValues(selectedSkuValues));
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
