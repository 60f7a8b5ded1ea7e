package com.melvaren.app.widget;

import com.melvaren.app.bean.SkuBean;

/**
 * 规格弹窗确认选择时回调
 */
public interface OnSkuSelectedListener {

    /**
     * @param sku 选中的规格值(按规格类别分组), 没有选中时为空
     */
    void onSkuSelected(SkuBean sku);
}
