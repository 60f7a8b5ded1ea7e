package com.melvaren.lib.common.utils;

import android.content.Context;

import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

/**
 * 账号工具类
 */
public class AccountUtils {

    /**
     * 当前是否以在线账号登录(当前会话为同步账号,而不是本地账本)
     */
    public static boolean isLoggedIn(Context context) {
        return UserManager.getInstance(context).getCurrentUser() instanceof SyncUserAgent;
    }
}
