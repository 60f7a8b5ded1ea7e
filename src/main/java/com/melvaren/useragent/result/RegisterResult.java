package com.melvaren.useragent.result;

import android.os.Parcel;

/**
 * 注册(绑定手机号)结果, 内容与登录结果相同
 */
public class RegisterResult extends LoginResult {

    public RegisterResult() {
    }

    protected RegisterResult(Parcel in) {
        super(in);
    }

    public static final Creator<RegisterResult> CREATOR = new Creator<RegisterResult>() {
        @Override
        public RegisterResult createFromParcel(Parcel in) {
            return new RegisterResult(in);
        }

        @Override
        public RegisterResult[] newArray(int size) {
            return new RegisterResult[size];
        }
    };
}
