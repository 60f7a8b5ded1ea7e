package com.melvaren.lib.modcore.model;

/**
 * 商品多单位映射: one secondary unit of a product and how many base units it holds.
 */
public class ProductUnit {
    /**
     * 商品UUID
     */
    public String goodsUUID = "";
    /**
     * 单位UUID
     */
    public String unitUUID = "";
    /**
     * 单位比率: base units in one of this unit (箱 = 12 个 gives 12)
     */
    public double ratio = 1;

    public ProductUnit() {
    }
}
