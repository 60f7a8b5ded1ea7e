package com.melvaren.app.ui.product;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.type.CategoryListActivity;
import com.melvaren.app.ui.unit.UnitListActivity;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增或编辑商品: 名称、条码、售价、分类、单位; 新增时另填期初库存数量和成本价。
 * 保存经内容提供者写入, 商品列表随变更通知刷新。
 */
public class ProductAddActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CATEGORY = 1;
    private static final int REQUEST_UNIT = 2;

    private EditText nameEt;
    private EditText barcodeEt;
    private EditText priceEt;
    private TextView categoryTv;
    private TextView unitTv;
    private View beginningLayout;
    private EditText beginningCountEt;
    private EditText beginningPriceEt;

    // 编辑的商品, 新增时为 null
    private Product product;
    private String categoryUUID = "";
    private String categoryName = "";
    private String unitUUID = "";
    private String unitName = "";

    /**
     * 打开商品编辑
     *
     * @param product 要编辑的商品, 为 null 时新增商品
     */
    public static void a(Context context, Product product) {
        Intent intent = new Intent(context, ProductAddActivity.class);
        intent.putExtra("extra_key_product", product);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return product == null ? "新增商品" : "编辑商品";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_add);
        product = getIntent().getParcelableExtra("extra_key_product");
        findViews();
        initViews();
        initListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();
        nameEt = (EditText) findViewById(R.id.product_add_name_et);
        barcodeEt = (EditText) findViewById(R.id.product_add_barcode_et);
        priceEt = (EditText) findViewById(R.id.product_add_price_et);
        categoryTv = (TextView) findViewById(R.id.product_add_category_tv);
        unitTv = (TextView) findViewById(R.id.product_add_unit_tv);
        beginningLayout = findViewById(R.id.product_add_beginning_ll);
        beginningCountEt = (EditText) findViewById(R.id.product_add_beginning_count_et);
        beginningPriceEt = (EditText) findViewById(R.id.product_add_beginning_price_et);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBar();
        if (product != null) {
            nameEt.setText(product.getName());
            barcodeEt.setText(product.getProductBarCode());
            priceEt.setText(String.valueOf(product.getSellPrice()));
            categoryUUID = product.getCategoryUUID();
            categoryName = product.getCategoryPath();
            unitUUID = product.getUnitUUID();
            unitName = product.getUnit();
            // 期初库存只在新增时填写
            beginningLayout.setVisibility(View.GONE);
        }
        categoryTv.setText(categoryName);
        unitTv.setText(unitName);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        categoryTv.setOnClickListener(this);
        unitTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_add_category_tv:
                CategoryListActivity.startForResult(this, REQUEST_CATEGORY, categoryName);
                break;
            case R.id.product_add_unit_tv:
                UnitListActivity.startForResult(this, REQUEST_UNIT, unitName);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CATEGORY) {
            categoryName = data.getStringExtra("extra_key_select_category_name");
            categoryUUID = data.getStringExtra("extra_key_select_category_uuid");
            categoryTv.setText(categoryName);
        } else if (requestCode == REQUEST_UNIT) {
            unitName = data.getStringExtra("extra_key_select_unit_name");
            unitUUID = data.getStringExtra("extra_key_select_unit_uuid");
            unitTv.setText(unitName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static double parseNumber(EditText editText) {
        try {
            return Double.parseDouble(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 名称必填; 新增时写入一条期初库存(无规格), 编辑时沿用原有的期初库存
     */
    final void save() {
        String name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(context, "请输入商品名称");
            return;
        }
        String pkg = getPackageName();
        boolean saved;
        if (product == null) {
            BeginningInventoryInfo info = new BeginningInventoryInfo();
            info.unitUUID = unitUUID;
            info.unitName = unitName;
            info.beginningCount = parseNumber(beginningCountEt);
            info.beginningPrice = parseNumber(beginningPriceEt);
            List<BeginningInventoryInfo> opening = new ArrayList<>();
            opening.add(info);

            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("sellPrice", parseNumber(priceEt));
            values.put("unit", unitName);
            values.put("unitUUID", unitUUID);
            values.put("categoryUUID", categoryUUID);
            values.put("categoryPath", categoryName);
            values.put("productBarCode", barcodeEt.getText().toString().trim());
            values.put("beginningInventoryInfoList", JSON.toJSONString(opening));
            saved = getContentResolver().insert(ProviderUris.ProductUris.productsUri(pkg), values) != null;
        } else {
            Product edited = product.clone();
            edited.setName(name);
            edited.setSellPrice(parseNumber(priceEt));
            edited.setProductBarCode(barcodeEt.getText().toString().trim());
            edited.setCategoryUUID(categoryUUID);
            edited.setCategoryPath(categoryName);
            edited.setUnitUUID(unitUUID);
            edited.setUnit(unitName);

            String opening = "[]";
            Uri openingUri = Uri.parse("content://" + ProviderUris.authorityOf(pkg) + "/beginningInventoryInfo/" + product.getUuid());
            Cursor cursor = getContentResolver().query(openingUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    opening = cursor.getString(0);
                }
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put("product", JSON.toJSONString(edited));
            values.put("beginningInventoryInfoList", opening);
            saved = getContentResolver().update(ProviderUris.ProductUris.productsUri(pkg), values, null, null) > 0;
        }

        if (saved) {
            finish();
        } else {
            ToastUtils.showToast(context, "保存失败");
        }
    }
}
