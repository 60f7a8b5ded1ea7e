package com.melvaren.lib.common.net;

/**
 * 一次请求的结果: 服务器回复 {status, code, desc, data}, 或 PostRequest 在本地填入的网络异常。
 * status 为 "success"、"failure" 或 "exception"; desc 即提示信息(getMessage/setMessage 读写同一字段);
 * data 为回复中 data 字段的字符串; response 为回复的完整JSON文本。
 */
public class HttpResult {

    private String status = "";
    private int code = 0;
    private String desc = "";
    private String data = "";
    private String response = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMessage() {
        return desc;
    }

    public void setMessage(String message) {
        this.desc = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
