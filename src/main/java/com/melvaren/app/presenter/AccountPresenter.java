/*
 * Service-bound presenter that adds reset plus name, title, subtitle and count setters.
 */
package com.melvaren.app.presenter;

/**
 * 描述：Account
 */
public interface AccountPresenter extends OperateServicePresenter {

    String reset();

    void setName(String text);

    void setTitle(String title);

    void setCount(int count);

    void setSubtitle(String subtitle);
}
