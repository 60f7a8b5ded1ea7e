/*
 * Backup presenter that takes credentials and offers start, stop, pause and resume.
 */
package com.melvaren.app.presenter;

/**
 * 描述：备份Presenter
 */
public interface BackupPresenter extends Presenter {

    void setCredentials(String userName, String userPass);

    void start();

    void stop();

    void pause();

    void resume();
}
