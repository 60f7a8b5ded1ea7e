package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 显示最近的单据
 */

public interface ManifestListView extends BaseView {

    /**
     * 显示单据列表
     *
     * @param manifestList 单据列表
     */
    void showManifests(List<Manifest> manifestList);
}
