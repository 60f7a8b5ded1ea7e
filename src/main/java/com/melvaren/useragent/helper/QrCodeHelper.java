package com.melvaren.useragent.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.melvaren.lib.common.crypto.CryptoUtils;
import com.melvaren.lib.modcore.ServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码帮助类
 */

public class QrCodeHelper {
    /**
     * 是否有效的二维码
     *
     * @param qrCode 二维码内容
     * @return 是否有效
     */
    public static boolean isValidQrCode(String qrCode) {

        boolean isValid = false;

        if (!TextUtils.isEmpty(qrCode)) {

            JSONObject jsonObject = decodePayload(qrCode);

            String uuid = jsonObject.optString("uuid");
            if (!TextUtils.isEmpty(uuid)) {

                long expire = jsonObject.optLong("time");
                long now = System.currentTimeMillis() / 1000L;

                return now < expire;
            }
        }
        return isValid;
    }

    /**
     * 从url中截取重要字段
     *
     * @param url 二维码扫描结果
     * @return 业务逻辑url
     */
    public static String extractQrCode(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("qr");
    }

    private static JSONObject decodePayload(String qrCode) {

        String str = Uri.decode(qrCode);

        int index = str.indexOf("|");
        // 内容过短，不是本应用的二维码
        if (str.length() < index + 17) {
            return new JSONObject();
        }
        String iv = str.substring(index + 1, index + 17);
        String payload = str.substring(index + 17);
        String result = CryptoUtils.decrypt(payload, iv);

        JSONObject content = null;
        try {
            content = new JSONObject(result);
        } catch (JSONException e) {
            content = new JSONObject();
        }
        return content;
    }

    /**
     * 获取二维码中加密的 账本ID
     *
     * @param qrCode 二维码扫描结果
     * @return 账本ID
     */
    public static String getBookId(String qrCode) {

        JSONObject jsonObject = decodePayload(qrCode);

        String bookId = jsonObject.optString("bid");

        return bookId;
    }

    /**
     * 获取二维码中加密的 uuid
     *
     * @param qrCode 二维码扫描结果
     * @return 用以约束一次性解析二维码的uuid
     */
    public static String getUuid(String qrCode) {

        JSONObject jsonObject = decodePayload(qrCode);

        String uuid = jsonObject.optString("uuid");

        return uuid;
    }

    private static String buildQrUrl(JSONObject jsonObject) throws JSONException {
        long expire = System.currentTimeMillis() / 1000L + 2 * 60L;
        String uuid = ServiceManager.generateUUID();

        jsonObject.put("time", expire);
        jsonObject.put("uuid", uuid);

        String key = CryptoUtils.generateUniqueId();
        String payload = CryptoUtils.encrypt(jsonObject.toString(), key);

        String rawBodyUrl = "http://www.scanlink.example/?qr=";
        String envelope = CryptoUtils.getVersion() + "|" + key + payload;
        return (rawBodyUrl + Uri.encode(envelope));
    }

    /**
     * 生成授权二维码链接
     */
    public static String buildAuthorizeUrl(String uid) {
        String url;
        try {
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("uid", uid);

            url = buildQrUrl(bodyObj);

            url = url + String.format("&%s=%s", "action", "authorize");

        } catch (JSONException e) {
            url = "";
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 生成加入店铺的二维码链接(店员扫码后由 SyncUserAgent.joinBookByQrCode 加入); 没有店铺时返回空串
     */
    public static String buildJoinBookUrl(String bid) {
        if (TextUtils.isEmpty(bid)) {
            return "";
        }
        try {
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("bid", bid);
            return buildQrUrl(bodyObj) + String.format("&%s=%s", "action", "join");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String buildBookLoginUrl(String bid) {
        String url;
        try {
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("bid", bid);

            url = buildQrUrl(bodyObj);

            url = url + String.format("&%s=%s", "action", "bmlogin");

        } catch (JSONException e) {
            url = "";
            e.printStackTrace();
        }

        return url;
    }
}
