package com.melvaren.app.ui.product;

import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.util.PinyinHelper;
import com.melvaren.lib.modcore.model.Product;

/**
 * 商品列表的一行: 商品、商品的规格(加载后才有)和编辑模式下的选中状态
 */
public class ProductItem {

    public Product product;
    // 商品的规格, 由 LoadProductSkuTask 填入, 之前为 null
    public SkuBean sku;
    public boolean checked;

    private String pinyin;

    public ProductItem(Product product, boolean checked) {
        this.product = product;
        this.checked = checked;
    }

    /**
     * 商品名的拼音(小写、无声调), 首次使用时计算
     */
    public String getPinyin() {
        if (pinyin == null) {
            pinyin = PinyinHelper.toPinyin(product.getName());
        }
        return pinyin;
    }
}
