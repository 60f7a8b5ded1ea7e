package com.melvaren.app.presenter;

/**
 * 描述：备份，恢复，和导出
 */
public interface BackupRestorePresenter extends Presenter {
}
