/*
 * Shows a stock item's details: image, name, category, unit, on-hand quantity, total cost value
 * and per-SKU inventory rows, plus an optional manufacturer code, barcode and remark. The
 * InventoryDetail comes from the intent. When it already carries SKU inventories, the views are
 * filled at once. Otherwise a loader re-reads the detail by product UUID, and onLoadFinished fills
 * the views. Cost figures appear only when PermissionHelper allows cost prices.
 */
package com.melvaren.app.ui.product;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.PermissionHelper;

import java.util.List;

/**
 * 商品详情
 */

public class ProductDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ImageView iconIv;
    private TextView nameTv;
    private TextView categoryTv;
    private TextView unitTv;
    private TextView countTv;
    private MoneyTextView totalPriceTv;
    private LinearLayout skuRootLl;
    /**
     * Parent for per-SKU rows; rows are appended on each showSkuInventories call and never removed
     * in this code.
     */
    private LinearLayout skuContainerLl;
    private TextView skuAverageCostTitleTv;

    private TextView manufactureTv;
    private TextView barcodeTv;
    private TextView remarkTv;

    /**
     * Detail being shown, taken from the intent and replaced by the first loaded row when the
     * loader returns one.
     */
    private InventoryDetail inventoryDetail;
    /**
     * Set only when the loader is started; it stays null when the intent already had SKU data.
     */
    private Dialog loadingDialog;

    /**
     * 创建SKU库存视图
     */
    private View createSkuInventoryView(LayoutInflater inflater, ViewGroup parent, SKUInventory skuInventory) {
        // A blank SKU value text shows the no-SKU label. Quantity is purchases minus shipments,
        // formatted with the product's unit digit count; for example 10 − 3.5 with one digit shows
        // 6.5. The average cost view hides without cost permission.
        View inventoryView = inflater.inflate(R.layout.activity_product_detail_sku_item, parent, false);
        TextView valuesTv = (TextView) inventoryView.findViewById(R.id.product_detail_sku_item_values_tv);
        TextView countTv = (TextView) inventoryView.findViewById(R.id.product_detail_sku_item_count_tv);
        MoneyTextView averageCostTv = (MoneyTextView) inventoryView.findViewById(R.id.product_detail_sku_item_average_cost_tv);
        MoneyTextView shipmentSkuTv = (MoneyTextView) inventoryView.findViewById(R.id.product_detail_sku_item_shipment_tv);

        if (TextUtils.isEmpty(skuInventory.getProductSkuValue())) {
            valuesTv.setText(R.string.no_sku);
        } else {
            valuesTv.setText(skuInventory.getProductSkuValue());
        }

        double quantity = skuInventory.getCurrentTotalPurchasesCount() - skuInventory.getCurrentTotalShipmentCount();
        String str = NumberFormatUtils.formatDecimals(quantity, inventoryDetail.getUnitDigitCount());
        countTv.setText(str);

        // 平均成本（按条件显示）
        if (PermissionHelper.canDisplayCostPrice()) {
            averageCostTv.setVisibility(View.VISIBLE);
            double averageCost = skuInventory.getAverageCostPrice();
            averageCostTv.setAmount(averageCost);
        } else {
            averageCostTv.setVisibility(View.GONE);
        }


        // 出货价
        shipmentSkuTv.setAmount(skuInventory.getShipmentPrice());

        return inventoryView;
    }

    /**
     * 显示库存量
     */
    private void showSkuInventories() {
        // The whole SKU section hides when there are no inventories or the first one has empty SKU
        // value text. Otherwise the cost column header follows the same permission check as each
        // row's cost view.
        LayoutInflater inflater = LayoutInflater.from(this);
        SKUInventory[] skuInventories = inventoryDetail.getSkuInventories();
        if (skuInventories == null || skuInventories.length == 0 || TextUtils.isEmpty(skuInventories[0].getProductSkuValue())) {
            skuRootLl.setVisibility(View.GONE);
        } else {
            skuRootLl.setVisibility(View.VISIBLE);
            if (PermissionHelper.canDisplayCostPrice()) {
                skuAverageCostTitleTv.setVisibility(View.VISIBLE);
            } else {
                skuAverageCostTitleTv.setVisibility(View.GONE);
            }
            for (SKUInventory inventory : skuInventories) {
                View view = createSkuInventoryView(inflater, skuContainerLl, inventory);
                skuContainerLl.addView(view);
            }

        }

    }

    /**
     * Ignores id and queries the inventory URI for the row whose uuid equals the product UUID of
     * the detail passed in.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String uuid = inventoryDetail.getProductUUID();
        String selection = "uuid=? ";
        String[] selectionArgs = {uuid};
        Uri uri = ProviderUris.InventoryUris.inventoryUri(getPackageName());
        return new CursorLoader(this, uri, null, selection, selectionArgs, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Keeps the existing detail if nothing is parsed. The loading dialog is dismissed and the
     * views are filled either way.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<InventoryDetail> details = CursorModelParser.parseInventoryDetails(cursor);
        if (details != null && details.size() > 0) {
            inventoryDetail = details.get(0);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        initViews();
    }

    @Override
    protected String getPageName() {
        return "库存商品详情";
    }


    @Override
    protected void findViews() {
        super.findViews();
        iconIv = (ImageView) findViewById(R.id.product_detail_icon_iv);
        nameTv = (TextView) findViewById(R.id.product_detail_name_tv);
        categoryTv = (TextView) findViewById(R.id.product_detail_category_tv);
        unitTv = (TextView) findViewById(R.id.product_detail_unit_tv);
        countTv = (TextView) findViewById(R.id.product_detail_count_tv);
        totalPriceTv = (MoneyTextView) findViewById(R.id.product_detail_total_price_tv);
        skuRootLl = (LinearLayout) findViewById(R.id.product_detail_sku_root_ll);
        skuContainerLl = (LinearLayout) findViewById(R.id.product_detail_sku_container_ll);
        skuAverageCostTitleTv = (TextView) findViewById(R.id.product_detail_sku_title_average_cost);
        manufactureTv = (TextView) findViewById(R.id.product_detail_manufacture_tv);
        barcodeTv = (TextView) findViewById(R.id.product_detail_barcode_tv);
        remarkTv = (TextView) findViewById(R.id.product_detail_remark_tv);
    }

    /**
     * Fills every view from inventoryDetail, so the detail must be set first; onCreate or
     * onLoadFinished calls it. Total value is quantity times average cost, e.g. 6.5 × 2.00 gives
     * 13.00, and is shown only with cost permission. Manufacturer code, barcode and remark go into
     * their format strings only when non-empty; otherwise those views keep their layout text.
     */
    @Override
    protected void initViews() {
        super.initViews();

        titleView.setText("库存商品详情");

        String imgName = inventoryDetail.getProductImageName();
        Drawable fallback = context.getResources().getDrawable(R.drawable.inventory_detail_normal);
        ImageLoadTask loader = new ImageLoadTask(imgName, iconIv, true, fallback);
        loader.execute();

        nameTv.setText(inventoryDetail.getProductName());
        categoryTv.setText(inventoryDetail.getProductCategory());
        unitTv.setText(inventoryDetail.getProductUnit());

        double quantity = inventoryDetail.getCurrentTotalPurchasesCount() - inventoryDetail.getCurrentTotalShipmentCount();
        int digitCount = inventoryDetail.getUnitDigitCount();

        String str = NumberFormatUtils.formatDecimals(quantity, digitCount);
        countTv.setText(str);
        if (PermissionHelper.canDisplayCostPrice()) {
            totalPriceTv.setVisibility(View.VISIBLE);
            totalPriceTv.setAmount(quantity * inventoryDetail.getAverageCostPrice());
        } else {
            totalPriceTv.setVisibility(View.GONE);
        }
        showSkuInventories();

        if (!TextUtils.isEmpty(inventoryDetail.getProductMerchantCode())) {
            String manufacture = String.format(getString(R.string.product_detail_manufacture)
                    , inventoryDetail.getProductMerchantCode());
            manufactureTv.setText(manufacture);
        }

        if (!TextUtils.isEmpty(inventoryDetail.getProductBarCode())) {
            String barcode = String.format(getString(R.string.product_detail_barcode), inventoryDetail.getProductBarCode());
            barcodeTv.setText(barcode);
        }

        if (!TextUtils.isEmpty(inventoryDetail.getProductRemark())) {
            String remark = String.format(getString(R.string.product_detail_remark), inventoryDetail.getProductRemark());
            remarkTv.setText(remark);
        }
    }


    /**
     * Views are bound before initViews can run, and a missing detail extra finishes the screen at
     * once. When the detail has no SKU inventories they are fetched by loader, with a loading
     * dialog shown meanwhile; onCreateLoader ignores the id 0 passed here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        findViews();
        initListeners();
        inventoryDetail = getIntent().getParcelableExtra("extra.itemDetail");
        if (inventoryDetail == null) {
            finish();
            return;
        }

        if (inventoryDetail.getSkuInventories() == null || inventoryDetail.getSkuInventories().length == 0) {
            getSupportLoaderManager().initLoader(0, null, this);
            loadingDialog = LoadingDialogs.showLoading(this, null);
        } else {
            initViews();
        }
    }
}
