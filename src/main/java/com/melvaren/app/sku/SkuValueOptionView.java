/*
 * Callback that hands the view a list of SKU values to show as selectable options.
 */
package com.melvaren.app.sku;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.List;

public interface SkuValueOptionView extends BaseView {

    /**
     * 显示规格的选项
     *
     * @param skuValues 选项值
     */
    void showSkuValueOptions(List<SKUValue> skuValues);

}
