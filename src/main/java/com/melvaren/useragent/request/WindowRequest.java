package com.melvaren.useragent.request;

import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.useragent.bean.MMRSrvWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务窗列表请求
 */
public class WindowRequest extends BaseRequest {

    /**
     * @return 服务窗列表, 失败时为空列表
     */
    public ArrayList<MMRSrvWindow> fetchWindows(String token) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/windows");

        ArrayList<MMRSrvWindow> windows = new ArrayList<>();
        if ("success".equals(result.getStatus())) {
            try {
                JSONArray jList = new JSONObject(result.getData()).getJSONArray("list");
                for (int i = 0; i < jList.length(); i++) {
                    JSONObject jWindow = jList.getJSONObject(i);
                    MMRSrvWindow window = new MMRSrvWindow();
                    window.title = jWindow.optString("title");
                    window.url = jWindow.optString("url");
                    windows.add(window);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return windows;
    }
}
