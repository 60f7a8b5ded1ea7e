package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 描述：Manifest批量操作
 */
public interface ManifestBatchPresenter extends Presenter {

    /**
     * 过滤Manifest
     *
     * @param manifestList 源Manifest数据
     * @return 过滤后的Manifest列表
     */
    List<Manifest> filterManifests(List<Manifest> manifestList);

    /**
     * 将Manifest分组
     *
     * @param manifestList 源Manifest数据
     * @param category     分组类型
     * @return 分组后的Manifest列表
     */
    List<Object> groupManifests(List<Manifest> manifestList, String category);

    /**
     * 更新Manifest
     *
     * @param manifestList 需要更新的Manifest
     * @param fieldType    需要更新的字段
     */
    void updateManifest(Manifest manifestList, String fieldType);

    /**
     * 删除Manifest
     *
     * @param manifestNo 需要删除的Manifest的号码
     */
    void deleteManifest(String manifestNo);

    /**
     * 是否执行了修改
     *
     * @return 执行了修改?
     */
    boolean hasChanges();

}
