package com.melvaren.useragent.request;

import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.useragent.result.AccountStatusResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺在线收款通道状态查询
 */
public class AccountStatusRequest extends BaseRequest {

    /**
     * @return 各收款通道状态, 失败时为null
     */
    public AccountStatusResult fetchAccountStatus(String token, String bookId) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        result = postRequest.post(ApiConfig.financeBaseUrl + "weixin/sl/account/status");

        if ("success".equals(result.getStatus())) {
            try {
                JSONObject jResult = new JSONObject(result.getData());
                AccountStatusResult status = new AccountStatusResult();
                status.setWeixinStatus(jResult.getInt("weixinStatus"));
                status.setAlipayStatus(jResult.getInt("alipayStatus"));
                status.setUnionPayStatus(jResult.getInt("unionPayStatus"));
                return status;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
