package com.melvaren.app.listener;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 说明: 当前单据的金额和内容改变
 */
public interface ManifestChangeListener {

    void onTotalsChanged(double totalCost, double discount, double finalCost, double paid);

    void onManifestChanged(int type, String manifestId, long manifestTimeInSecond, String remark,
                           List<Manifest.ManifestTransaction> transactions);
}
