package com.melvaren.useragent.request;

import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.lib.modcore.model.AccountBooksInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备授权与店员扫码登录。
 * 店主一方: authorizeMachine 授权收银设备加入店铺, loginMachine 店员登录收银设备;
 * 收银设备一方: queryAuthorize / queryLoginUid 查询二维码是否已被确认, 未确认时返回码为 20206。
 */
public class AuthorizeRequest extends BaseRequest {

    /**
     * 店主扫描设备的授权二维码, 把设备加入店铺
     * @param token token
     * @param bookId 店铺ID
     * @param qrCode 授权二维码内容
     * @return 是否授权成功
     */
    public boolean authorizeMachine(String token, String bookId, String qrCode) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("bid", bookId);
        postRequest.addParam("code", qrCode);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/authorizeMachine");

        return "success".equals(result.getStatus()) && result.getCode() == 10000;
    }

    /**
     * 店员扫描设备上的登录二维码, 以自己的身份登录该设备
     * @param token 店员的token
     * @param qrCode 登录二维码内容
     * @return 是否登录成功
     */
    public boolean loginMachine(String token, String qrCode) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("code", qrCode);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/loginMachine");

        return "success".equals(result.getStatus()) && result.getCode() == 10000;
    }

    /**
     * 查询授权二维码是否已被店主确认
     * @param token 设备用户的token
     * @param uuid 二维码中的uuid
     * @return 授权加入的店铺, 未授权或失败时为null
     */
    public AccountBooksInfo queryAuthorize(String token, String uuid) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("uuid", uuid);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/queryAuthorize");

        if ("success".equals(result.getStatus()) && result.getCode() == 10000) {
            try {
                JSONObject jBook = new JSONObject(result.getData());
                AccountBooksInfo bookInfo = new AccountBooksInfo();
                bookInfo.setAccountBooksId(jBook.getString("id"));
                bookInfo.setAccountBooksUri(jBook.getString("host"));
                bookInfo.setInterHost(jBook.getString("interHost"));
                return bookInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 查询登录二维码是否已被店员确认
     * @param token 设备用户的token
     * @param uuid 二维码中的uuid
     * @return 登录的店员ID, 未登录或失败时为null
     */
    public String queryLoginUid(String token, String uuid) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        postRequest.addParam("uuid", uuid);
        result = postRequest.post(ApiConfig.syncBaseUrl + "terminal/queryLoginUid");

        if ("success".equals(result.getStatus()) && result.getCode() == 10000) {
            try {
                return new JSONObject(result.getData()).getString("uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
