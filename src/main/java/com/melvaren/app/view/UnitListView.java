/*
 * View contract that displays a list of Unit models.
 */
package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Unit;

import java.util.List;

/**
 * 商品单位列表视图
 */

public interface UnitListView extends BaseView {

    void showUnits(List<Unit> units);

}
