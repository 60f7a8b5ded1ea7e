package com.melvaren.app.ui.applypayway;

/**
 * 在线支付通道列表的一项
 */
public class PayWayItem {

    /**
     * 通道名称, 也用来对应查询结果中的状态
     */
    public String name;

    /**
     * 图标资源
     */
    public int icon;

    public String title;

    public String description;

    /**
     * 开通状态: -1 查询中, 0 未开通, 1 审核中, 2 已开通, 3 待绑定, 4 未通过
     */
    public int status;
}
