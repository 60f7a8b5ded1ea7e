package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 *
 */
public class UserInfo implements Parcelable {

    private String userId;// 用户ID(麦号)
    private String token;// 登录凭证
    private String nickname;// 昵称
    private String phone;// 手机号
    private String email;// 邮箱
    private String avatarUrl;// 头像
    private String city;// 城市
    private String job;// 行业
    /**
     * Set from the login or register name, or from a provider cursor. Not stored in the user
     * database; getDisplayName falls back to nickname, then phone.
     */
    private String displayName;// 显示名称
    private boolean isLogin = false;// 是否已登录(有凭证且已绑定账号)

    public UserInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected UserInfo(Parcel in) {
        userId = in.readString();
        token = in.readString();
        nickname = in.readString();
        phone = in.readString();
        email = in.readString();
        avatarUrl = in.readString();
        city = in.readString();
        job = in.readString();
        displayName = in.readString();
        isLogin = in.readByte() != 0;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    /**
     * The set display name, else the nickname, else the phone. Empty for a user that has only been
     * registered silently (no bound account yet).
     */
    public String getDisplayName() {
        if (displayName != null && displayName.length() > 0) {
            return displayName;
        }
        if (nickname != null && nickname.length() > 0) {
            return nickname;
        }
        return phone == null ? "" : phone;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * 登录/注册时的用户名，作为显示名称
     */
    public void setUserName(String userName) {
        this.displayName = userName;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * Used in log lines, so the token is left out.
     */
    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", nickname=" + nickname + ", isLogin=" + isLogin + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(nickname);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(avatarUrl);
        dest.writeString(city);
        dest.writeString(job);
        dest.writeString(displayName);
        dest.writeByte((byte) (isLogin ? 1 : 0));
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
