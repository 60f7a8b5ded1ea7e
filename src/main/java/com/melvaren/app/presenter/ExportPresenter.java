package com.melvaren.app.presenter;

/**
 * 描述：导出Presenter
 */
public interface ExportPresenter extends Presenter {
}
