package com.melvaren.useragent.result;

/**
 * 微信付款码支付结果。状态: "success" 已付款, "wait" 等待付款人确认, 其余为失败原因
 */
public class PayResult {

    private String payStatus = "";
    private double totalFee = 0;
    private String tradeNo = "";

    public String getStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * @param totalFee 金额, 单位为元
     */
    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
