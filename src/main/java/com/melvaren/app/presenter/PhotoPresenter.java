package com.melvaren.app.presenter;

/**
 * 拍照/选图(TakePhotoPresenter)在 ReceiverFactory 中的键; 不加方法, 只有 Presenter 的约定
 */
public interface PhotoPresenter extends Presenter {
}
