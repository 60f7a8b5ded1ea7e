package com.melvaren.useragent.request;

import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.lib.modcore.model.ManageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经营指数与经营分析(云端计算)查询
 */
public class ManageRequest extends BaseRequest {

    /**
     * @return 经营指数及其更新时间(秒), 失败时为null
     */
    public ManageInfo fetchEfficiency(String token, String bookId) {
        JSONObject data = fetch("terminal/manageIndex", token, bookId);
        if (data != null) {
            ManageInfo info = new ManageInfo();
            info.setManageIndex(data.optDouble("manageIndex"));
            info.updateDate = data.optInt("updateDate");
            return info;
        }
        return null;
    }

    /**
     * @return 各项经营分析及其更新时间(秒), 失败时为null
     */
    public ManageInfo fetchManageDetail(String token, String bookId) {
        JSONObject data = fetch("terminal/manageDetail", token, bookId);
        if (data != null) {
            ManageInfo info = new ManageInfo();
            info.inventoryTurnover = data.optDouble("inventoryTurnover");
            info.saleRate = data.optDouble("saleRate");
            info.assetEffiency = data.optDouble("assetEffiency");
            info.billingLevel = data.optDouble("billingLevel");
            info.cashGet = data.optDouble("cashGet");
            info.profitability = data.optDouble("profitability");
            info.debtCapacity = data.optDouble("debtCapacity");
            info.updateDate = data.optInt("updateDate");
            return info;
        }
        return null;
    }

    private JSONObject fetch(String path, String token, String bookId) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        result = postRequest.post(ApiConfig.syncBaseUrl + path);

        if ("success".equals(result.getStatus())) {
            try {
                return new JSONObject(result.getData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
