package com.melvaren.app.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * <p>Description: 手机电话拨号工具类</p>
 */
public class PhoneUtils {


    /**
     * 生成拨号跳转的Intent
     *
     * @param phone 手机号码
     * @return {@link Intent} 对象，若 phone 为空，则不创建
     */
    public static Intent getDialIntent(String phone) {
        // A null or empty phone returns null, so callers must check before starting it.
        // ACTION_DIAL opens the dialer without placing a call.
        return TextUtils.isEmpty(phone) ? null : new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    }

    /**
     * 是否手机号: 以 1 开头的 11 位数字
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
