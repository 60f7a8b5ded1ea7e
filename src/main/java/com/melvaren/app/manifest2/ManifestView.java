package com.melvaren.app.manifest2;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 清单 View
 */
public interface ManifestView extends BaseView {

    /**
     * 显示清单
     *
     * @param manifestList 清单列表
     */
    void showManifests(List<Manifest> manifestList);

    /**
     * 响应操作结果
     *
     * @param isSuccess 是否成功
     * @param message   消息
     */
    void onResult(boolean isSuccess, String message);

    /**
     * 上拉加载 添加清单
     *
     * @param manifestList 清单列表
     */
    void appendManifests(List<Manifest> manifestList);

    /**
     * 显示空View
     */
    void showEmpty();

    /**
     * 隐藏空View
     */
    void hideEmpty();

}
