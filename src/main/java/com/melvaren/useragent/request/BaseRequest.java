package com.melvaren.useragent.request;

import com.melvaren.lib.common.net.HttpResult;
import com.melvaren.lib.common.net.PostRequest;

/**
 * 接口请求的基类: 创建带客户端信息的请求, 并保存最近一次请求的结果。
 */
public class BaseRequest {

    /**
     * 最近一次请求的结果, 尚未请求时为null
     */
    protected HttpResult result = null;

    /**
     * 新建一个请求, 已带上客户端信息: device(设备ID)、appVersion、channel, 以及当前店铺主机 host
     */
    public PostRequest createRequest() {
        PostRequest postRequest = new PostRequest();
        postRequest.addParam("device", ApiConfig.deviceId);
        postRequest.addParam("appVersion", ApiConfig.appVersion);
        postRequest.addParam("channel", ApiConfig.channel);
        if (ApiConfig.bookHost.length() > 0) {
            postRequest.addParam("host", ApiConfig.bookHost);
        }
        return postRequest;
    }

    public HttpResult getResult() {
        return result;
    }
}
