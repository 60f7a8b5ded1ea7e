package com.melvaren.app.presenter;

/**
 * 经营信息(ManageInfoPresenter)在 ReceiverFactory 中的键; 不加方法, 只有 Presenter 的约定
 */
public interface ManagementPresenter extends Presenter {
}
