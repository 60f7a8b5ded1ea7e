/*
 * Callbacks for showing count manifests: a loading state, a single manifest, or the full list
 * passed together with the subset still awaiting confirmation or counting.
 */
package com.melvaren.app.counting;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.CountManifest;

import java.util.List;

public interface CountManifestView extends BaseView {

    /**
     * 显示加载
     */
    void showLoading();

    /**
     * 显示盘点单
     */
    void showCountManifest(CountManifest countManifest);

    /**
     * 显示盘点单列表
     *
     * @param countManifests    盘点单列表
     * @param pendingManifests  待确认和待盘点的盘点列表
     */
    void showCountManifests(List<CountManifest> countManifests, List<CountManifest> pendingManifests);

}
