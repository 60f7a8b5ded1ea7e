package com.melvaren.app.sku;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.HashMap;
import java.util.List;

/**
 * 商品规格组合View
 */

public interface SkuValueMapView extends BaseView {

    /**
     * 显示规格组合
     *
     * @param valueMap 规格组合
     */
    void showSkuValueMap(HashMap<String, List<SKUValue>> valueMap);

}
