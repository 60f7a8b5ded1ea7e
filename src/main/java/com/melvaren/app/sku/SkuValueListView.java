package com.melvaren.app.sku;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.List;

/**
 * 商品规格值View
 */

public interface SkuValueListView extends BaseView {

    /**
     * 显示规格值
     * @param skuValueList  规格值列表
     */
    void showSkuValues(List<SKUValue> skuValueList);

}
