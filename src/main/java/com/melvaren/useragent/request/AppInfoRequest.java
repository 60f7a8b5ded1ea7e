package com.melvaren.useragent.request;

import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.useragent.result.AppInfoResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用版本查询
 */
public class AppInfoRequest extends BaseRequest {

    /**
     * @param appName 应用标识, 如 "android-cashRegister-pad"
     * @return 最新版本信息, 失败时为null
     */
    public AppInfoResult fetchAppInfo(String appName) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("appName", appName);
        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/appInfo");

        if ("success".equals(result.getStatus())) {
            try {
                JSONObject jResult = new JSONObject(result.getData());
                AppInfoResult appInfo = new AppInfoResult();
                appInfo.setAppName(jResult.getString("appName"));
                appInfo.setVersionCode(jResult.getInt("versionCode"));
                appInfo.setVersion(jResult.getString("version"));
                appInfo.setDownloadUrl(jResult.getString("downloadUrl"));
                return appInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
