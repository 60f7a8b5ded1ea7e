package com.melvaren.app.presenter;

/**
 * 店铺设置: 当前使用的版本
 */
public interface StoreSettings extends Presenter {

    /**
     * 个人版: 本机用户, 没有登录账号
     */
    boolean isPersonalEdition();

    /**
     * 店员版: 已登录账号, 但在当前店铺不是店长
     */
    boolean isClerkEdition();
}
