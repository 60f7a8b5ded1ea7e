package com.melvaren.app.card;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.CardManifest;

import java.util.List;

/**
 * 卡清单View
 */

public interface CardManifestView extends BaseView {

    /**
     * 显示卡清单
     *
     * @param manifests 卡清单列表
     */
    void showCards(List<CardManifest> manifests);

}
