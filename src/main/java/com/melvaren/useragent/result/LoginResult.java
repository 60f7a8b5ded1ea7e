package com.melvaren.useragent.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvaren.lib.modcore.model.UserInfo;

/**
 * 登录结果: 是否成功、失败提示、成功时的用户信息
 */
public class LoginResult implements Parcelable {

    private boolean success = false;
    private String message = "";
    private UserInfo userInfo = null;

    public LoginResult() {
    }

    protected LoginResult(Parcel in) {
        success = in.readByte() != 0;
        message = in.readString();
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(message);
        dest.writeParcelable(userInfo, flags);
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult(in);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
