package com.melvaren.app.presenter;

import android.app.Activity;

/**
 * 账号登录
 */
public interface LoginPresenter extends Presenter {

    /**
     * 读取上次登录的手机号, 交给界面填入
     */
    void loadData();

    /**
     * 手机号格式不对时提示, 返回是否可用
     */
    boolean checkPhone(String phone);

    /**
     * 没有网络时提示, 返回是否有网络
     */
    boolean checkNetwork(Activity activity);

    /**
     * 用手机号和密码登录, 结果以广播 action.login 返回
     */
    void login(Activity activity, String phone, String password);
}
