/*
 * Wraps the account endpoints under ApiConfig.passportBaseUrl: login, registration, verification
 * codes, password reset, profile load and update, a random number, and merchant membership. Each
 * method posts form fields through createRequest and stores the response in the inherited result
 * field before reading it. Login and register always return a result object that carries a success
 * flag plus either a UserInfo or a message. The other methods signal failure in their own ways:
 * null, an empty string, -1, the server message, or the raw response code.
 */
package com.melvaren.useragent.request;

import android.util.Log;

import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.bean.MMRMember;
import com.melvaren.useragent.result.LoginResult;
import com.melvaren.useragent.result.RegisterResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户接口请求
 */
public class UserRequest extends BaseRequest {

    /**
     * Log tag used by getUserInfo.
     */
    private final String tag = "UserRequest";

    /**
     * 登录
     * @param accountId 账号id
     * @param password 密码
     * @param checked 是否仅检查
     */
    public LoginResult login(String accountId, String password, boolean checked) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("name", accountId);
        postRequest.addParam("password", password);
        // With checked true the onlyCheck flag is added; otherwise the field is left out entirely
        // rather than sent as 0.
        if (checked) {
            postRequest.addParam("onlyCheck", 1);
        }

        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/login");

        LoginResult loginResult = new LoginResult();
        if ("success".equals(result.getStatus())) {
            try {
                JSONObject jResult = new JSONObject(result.getData());
                String userId = jResult.getString("id");
                // id is required, but token uses optString, so a reply without a token still
                // succeeds, with an empty token.
                String token = jResult.optString("token");

                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(userId);
                userInfo.setToken(token);
                // The user name comes from the accountId argument, not from the response.
                userInfo.setUserName(accountId);

                loginResult.setSuccess(true);
                loginResult.setUserInfo(userInfo);
            } catch (JSONException e) {
                // A parse error becomes a failed result with a fixed message instead of the server
                // message.
                loginResult.setSuccess(false);
                loginResult.setMessage("解析异常");
            }
        } else {
            loginResult.setSuccess(false);
            loginResult.setMessage(result.getMessage());
        }

        return loginResult;
    }

    /**
     * 获取用户信息
     * @return 用户信息
     */
    public UserInfo getUserInfo() {
        PostRequest postRequest = createRequest();
        // Posts to terminal/join with no added fields, so only what createRequest supplies is
        // sent. Both id and token must be present, or null is returned.
        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/join");

        if ("success".equals(result.getStatus())) {
            try {
                JSONObject jResult = new JSONObject(result.getData());
                String userId = jResult.getString("id");
                String token = jResult.getString("token");
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(userId);
                userInfo.setToken(token);
                return userInfo;
            } catch (JSONException ignored) {
                // the response may carry a token, so it is not logged
                Log.i(tag, "join fail.");
            }
        }

        return null;
    }

    /**
     * 注册
     * @param mobile 手机号码
     * @param userName 用户名字
     * @param password 密码
     * @param verifyCode 验证码
     * @return 注册的回执
     */
    public RegisterResult register(String mobile, String userName, String password, String verifyCode) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("id", mobile);
        postRequest.addParam("name", userName);
        postRequest.addParam("password", password);
        postRequest.addParam("code", verifyCode);
        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/reg1");

        RegisterResult regResult = new RegisterResult();
        if ("success".equals(result.getStatus())) {
            try {
                JSONObject jResult = new JSONObject(result.getData());
                String userId = jResult.getString("id");
                // Unlike login, the token is required here, so a reply without it fails with the
                // parse error message.
                String token = jResult.getString("token");

                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(userId);
                userInfo.setToken(token);
                userInfo.setUserName(userName);

                regResult.setSuccess(true);
                regResult.setUserInfo(userInfo);
            } catch (JSONException e) {
                regResult.setSuccess(false);
                regResult.setMessage("解析异常");
            }
        } else {
            regResult.setSuccess(false);
            regResult.setMessage(result.getMessage());
        }

        return regResult;
    }

    /**
     * 发送验证码(内部)
     * @param mobile 手机号
     * @param type 类型:"regist"为注册类型,"getpwd"为重置密码
     */
    private boolean sendCode(String mobile, String type, boolean isSound) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("cellphone", mobile);
        postRequest.addParam("type", type);
        if (isSound) {//发送声音验证码
            postRequest.addParam("voice", 1);
        }

        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/code");

        return "success".equals(result.getStatus());//返回是否发送成功
    }

    /**
     * 发送注册验证码
     * @param mobile 手机号码
     */
    public boolean sendRegisterCode(String mobile, boolean isSound) {
        // Fixes the type to regist, the same value checkCode takes for registration codes.
        return sendCode(mobile, "regist", isSound);
    }

    /**
     * 发送密码验证码
     * @param mobile 手机号
     */
    public boolean sendPasswordCode(String mobile, boolean isSound) {
        return sendCode(mobile, "getpwd", isSound);
    }

    /**
     * 验证验证码
     * @param mobile 手机号
     * @param smsCode 短信验证码
     * @param type 类型:"regist"为注册类型,"getpwd"为重置密码
     * @return 成功时返回标识符,失败为空
     */
    public String checkCode(String mobile, String smsCode, String type) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("cellphone", mobile);
        postRequest.addParam("type", type);
        postRequest.addParam("code", smsCode);
        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/codeCheck");

        if ("success".equals(result.getStatus())) {
            try {
                JSONObject jResult = new JSONObject(result.getData());
                // Every failure, whether a bad status or a parse error, returns the empty string
                // below, never null.
                return jResult.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 重置密码
     * @param mobile 手机号
     * @param password 密码
     * @param verifyCode 验证码
     * @return 重置密码的返回
     */
    public String resetPassword(String mobile, String password, String verifyCode) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("name", mobile);
        postRequest.addParam("password", password);
        postRequest.addParam("code", verifyCode);

        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/pwd1");

        if ("success".equals(result.getStatus())) {
            // Success is reported as the string "true" and any other outcome returns the server
            // message, so the return must be compared with "true" to tell success from a message.
            return String.valueOf(true);
        } else {
            return result.getMessage();
        }

    }

    /**
     * Fills the given userInfo in place from the profile reply and returns the raw response code
     * in every case. On a non-success status userInfo is left untouched; on success it must be
     * non-null.
     */
    public int loadProfile(String token, UserInfo userInfo) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/profile");

        if ("success".equals(result.getStatus())) {
            try {
                // Only the JSONObject constructor can throw here, because every field is read with
                // optString; missing fields become empty strings rather than an error.
                JSONObject jResult = new JSONObject(result.getData());
                userInfo.setToken(token);
                userInfo.setNickname(jResult.optString("nickname"));
                userInfo.setPhone(jResult.optString("cellphone"));
                userInfo.setEmail(jResult.optString("email"));
                userInfo.setAvatarUrl(jResult.optString("avatarUrl"));
                userInfo.setCity(jResult.optString("city"));
                userInfo.setJob(jResult.optString("job"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result.getCode();
    }

    /**
     * Sends nickname, avatarUrl, city and job as one nested JSON object in the update field, and
     * returns the raw response code. Phone and email are not included.
     */
    public int updateProfile(String token, UserInfo userInfo) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickname", userInfo.getNickname());
            jsonObject.put("avatarUrl", userInfo.getAvatarUrl());
            jsonObject.put("city", userInfo.getCity());
            jsonObject.put("job", userInfo.getJob());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest.addParam("update", jsonObject);
        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/updateProfile");

        return result.getCode();
    }

    /**
     * 获取随机数
     */
    public int getRandomCode() {
        // Stays -1 when the status is not success, or when rand is missing or not an int.
        int code = -1;
        PostRequest postRequest = createRequest();
        // The type is always regist for this call.
        postRequest.addParam("type", "regist");
        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/rand");

        if ("success".equals(result.getStatus())) {
            try {
                JSONObject jResult = new JSONObject(result.getData());
                code = jResult.getInt("rand");
            } catch (JSONException ignored) {
            }
        }

        return code;
    }

    /**
     * 获取用户开通的商家功能信息
     */
    public MMRMember getMember(String token) {
        PostRequest postRequest = createRequest();
        postRequest.addParam("token", token);
        result = postRequest.post(ApiConfig.passportBaseUrl + "terminal/member");

        if ("success".equalsIgnoreCase(result.getStatus())) {
            try {
                MMRMember member = new MMRMember();
                JSONObject jResult = new JSONObject(result.getData());
                // Fields are mapped across names: userId into label, status into memberType,
                // endTime into memberId and endTimestamp into updateTime. Any missing key makes
                // the method return null.
                member.label = jResult.getString("userId");
                member.level = jResult.getInt("level");
                member.memberType = jResult.getInt("status");
                member.memberId = jResult.getString("endTime");
                member.updateTime = jResult.getLong("endTimestamp");
                return member;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
