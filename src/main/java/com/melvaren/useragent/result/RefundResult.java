package com.melvaren.useragent.result;

/**
 * 微信支付退款结果。状态: "success" 已退款, "fail" 退款失败, "error" 退款出错
 */
public class RefundResult {

    private String refundStatus = "";
    private int refundFee = 0;
    private String refundNo = "";
    private String payTransId = "";
    private String refundTransId = "";

    public String getStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    /**
     * @param refundFee 退款金额, 单位为分
     */
    public void setRefundFee(int refundFee) {
        this.refundFee = refundFee;
    }

    public void setRefundNo(String refundNo) {
        this.refundNo = refundNo;
    }

    public void setPayTransId(String payTransId) {
        this.payTransId = payTransId;
    }

    public void setRefundTransId(String refundTransId) {
        this.refundTransId = refundTransId;
    }
}
