/*
 * Calls the payment endpoints under ApiConfig.financeBaseUrl to bind a receiving account, charge a
 * scanned auth code, query that charge and refund it. Amounts go out in hundredths of a yuan, as
 * yuan times 100 rounded to an int, and totalFee comes back divided by 100. Each call stores its
 * response in the inherited result field and maps a success body into a PayResult or RefundResult.
 * Most failures return null, but micropay reports an exception status or an unparsable success
 * body as the wait status instead.
 */
package com.melvaren.useragent.request;

import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.useragent.result.PayResult;
import com.melvaren.useragent.result.RefundResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest extends BaseRequest {

    /**
     * 激活收款账户
     * @param token token
     * @param partnerAccount 卖家微信支付服务商号
     * @param bookId 账套id
     * @return 是否激活成功
     */
    public boolean bindAccount(String token, String partnerAccount, String bookId) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bindId", partnerAccount);
        // The book id is sent under the mchid key and the partner account under bindId.
        postRequest.addParam("mchid", bookId);

        result = postRequest.post(ApiConfig.financeBaseUrl + "weixin/sl/account/bind");

        return "success".equals(result.getStatus());
    }

    /**
     * 调用支付接口
     * @param token token
     * @param partnerAccount 卖家微信支付服务商号
     * @param authCode 二维码认证码
     * @param orderId 订单id
     * @param realCash 实付金额
     * @param goodsName 商品名称
     * @return 支付接口结果
     */
    public PayResult micropay(String token, String partnerAccount, String authCode, String orderId, double realCash, String goodsName) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bindId", partnerAccount);
        postRequest.addParam("authCode", authCode);
        // goodsName must be non-null. Names over 13 chars are cut to 13 and get two dots added, so
        // a 20-char name becomes 15 chars.
        if (goodsName.length() > 13) {
            goodsName = goodsName.substring(0, 13) + "..";
        }
        postRequest.addParam("goodsName", goodsName);
        postRequest.addParam("transId", orderId);
        // Rounding matters here: 19.99 * 100 is 1998.9999999999998 as a double, which a plain int
        // cast would turn into 1998, while Math.round gives 1999.
        postRequest.addParam("totalFee", (int) Math.round(realCash * 100));

        result = postRequest.post(ApiConfig.financeBaseUrl + "weixin/sl/micropay/pay");

        if ("success".equals(result.getStatus())) {
            try {
                JSONObject data = new JSONObject(result.getData());
                PayResult payResult = new PayResult();
                payResult.setPayStatus(data.getString("payStatus"));
                // Converts back to yuan, so 1999 becomes 19.99. tradeNo uses optString, so a
                // missing trade number gives an empty string rather than a parse failure.
                payResult.setTotalFee(data.getDouble("totalFee") / 100);
                payResult.setTradeNo(data.optString("tradeNo"));
                return payResult;
            } catch (JSONException e) {
                //解析异常
                PayResult payResult = new PayResult();
                // A success body that fails to parse is handled like the exception status below:
                // the result carries wait instead of being null.
                payResult.setPayStatus("wait");
                return payResult;
            }
        } else if ("exception".equals(result.getStatus())) {
            // Only a status other than success or exception reaches the null return.
            PayResult payResult = new PayResult();
            payResult.setPayStatus("wait");
            return payResult;
        }

        return null;
    }

    /**
     * 交易查询
     * @param token token
     * @param partnerAccount 卖家微信支付服务商号
     * @param payNo 交易单号
     * @param orderId 订单id
     * @return 支付接口结果
     */
    public PayResult queryOrder(String token, String partnerAccount, String payNo, String orderId) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bindId", partnerAccount);
        postRequest.addParam("transId", orderId);
        postRequest.addParam("tradeNo", payNo);

        result = postRequest.post(ApiConfig.financeBaseUrl + "weixin/sl/micropay/orderquery");

        if ("success".equals(result.getStatus())) {
            try {
                JSONObject data = new JSONObject(result.getData());
                PayResult payResult = new PayResult();
                // Here tradeNo is required through getString, unlike in micropay, so a body
                // without it returns null.
                payResult.setTradeNo(data.getString("tradeNo"));
                payResult.setPayStatus(data.getString("payStatus"));
                payResult.setTotalFee(data.getDouble("totalFee") / 100);
                return payResult;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 订单退款
     * @param token token
     * @param partnerAccount 卖家微信支付服务商号
     * @param payNo 交易单号
     * @param orderId 订单id
     * @param refundOrderId 退款订单id
     * @param refundCash 退款金额, 单位为元
     * @return 退款结果
     */
    public RefundResult refund(String token, String partnerAccount, String payNo, String orderId
            , String refundOrderId, double refundCash) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bindId", partnerAccount);
        postRequest.addParam("tradeNo", payNo);
        postRequest.addParam("payTransId", orderId);
        postRequest.addParam("refundTransId", refundOrderId);
        // The refund amount is converted the same way as the charge, so 5.5 yuan sends 550.
        postRequest.addParam("refundFee", (int) Math.round(refundCash * 100));
        result = postRequest.post(ApiConfig.financeBaseUrl + "weixin/sl/micropay/refund");

        if ("success".equals(result.getStatus())) {
            try {
                JSONObject data = new JSONObject(result.getData());
                RefundResult refund = new RefundResult();
                refund.setRefundStatus(data.getString("refundStatus"));
                // refundFee is stored as the integer the server returns, without the division by
                // 100 applied to totalFee.
                refund.setRefundFee(data.getInt("refundFee"));
                refund.setRefundNo(data.getString("refundNo"));
                refund.setPayTransId(data.getString("payTransId"));
                refund.setRefundTransId(data.getString("refundTransId"));
                return refund;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
