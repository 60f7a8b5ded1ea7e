package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账簿成员
 *
 * type 0 is a person (店长/店员), type 1 a cash register (收银台子账户). disable comes from the
 * server's member list and is not stored in the book database.
 */
public class BookMember implements Parcelable {

    private int id;// 本地行ID
    private String userId;// 用户ID
    private String avatarUrl;// 头像
    private String nickname;// 昵称
    private String roleUUID;// 角色编号
    private String phone;// 手机号
    private String province;// 省
    private String city;// 市
    private String region;// 区
    private String street;// 街道
    private String signature;// 签名
    private String remarks;// 备注名
    private String post;// 职位
    private int star;// 星级
    private String email;// 邮箱
    private String extensionPhone;// 分机号
    private String weixin;// 微信
    private String qq;// QQ
    private int type;// 成员类型：0 成员，1 收银台
    private boolean disable;// 是否被禁用

    public BookMember() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected BookMember(Parcel in) {
        id = in.readInt();
        userId = in.readString();
        avatarUrl = in.readString();
        nickname = in.readString();
        roleUUID = in.readString();
        phone = in.readString();
        province = in.readString();
        city = in.readString();
        region = in.readString();
        street = in.readString();
        signature = in.readString();
        remarks = in.readString();
        post = in.readString();
        star = in.readInt();
        email = in.readString();
        extensionPhone = in.readString();
        weixin = in.readString();
        qq = in.readString();
        type = in.readInt();
        disable = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRoleUUID() {
        return roleUUID;
    }

    public void setRoleUUID(String roleUUID) {
        this.roleUUID = roleUUID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExtensionPhone() {
        return extensionPhone;
    }

    public void setExtensionPhone(String extensionPhone) {
        this.extensionPhone = extensionPhone;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(avatarUrl);
        dest.writeString(nickname);
        dest.writeString(roleUUID);
        dest.writeString(phone);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(region);
        dest.writeString(street);
        dest.writeString(signature);
        dest.writeString(remarks);
        dest.writeString(post);
        dest.writeInt(star);
        dest.writeString(email);
        dest.writeString(extensionPhone);
        dest.writeString(weixin);
        dest.writeString(qq);
        dest.writeInt(type);
        dest.writeByte((byte) (disable ? 1 : 0));
    }

    public static final Creator<BookMember> CREATOR = new Creator<BookMember>() {
        @Override
        public BookMember createFromParcel(Parcel in) {
            return new BookMember(in);
        }

        @Override
        public BookMember[] newArray(int size) {
            return new BookMember[size];
        }
    };
}
