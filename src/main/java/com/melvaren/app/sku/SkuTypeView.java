/*
 * Callback that hands the view a list of SKU types to display.
 */
package com.melvaren.app.sku;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.SKUType;

import java.util.List;

public interface SkuTypeView extends BaseView {

    /**
     * 显示规格类型
     *
     * @param skuTypes 规格类型
     */
    void showSkuTypes(List<SKUType> skuTypes);

}
