package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 往来单位（客户、供应商、会员）
 */
public class Contacts implements Parcelable, Cloneable {

    /** 唯一标识码 */
    public String uuid = "";

    /** 头像 */
    private String avatar = "";

    /** 名称 */
    private String name = "";

    /** 电话 */
    private String phone = "";

    /** 关系（客户、供应商…） */
    private String[] relationships = new String[0];

    /** 性别 */
    private int gender;

    /** 生日（时间戳，秒） */
    private int birthday;

    /** 公司 */
    private String company = "";

    /** 公司地址 */
    private String companyAddress = "";

    /** 备注 */
    private String memo = "";

    /** 储值卡卡号 */
    public String cardID = "";

    /** 储值卡状态 */
    public int cardStatus;

    /** 储值卡折扣，1为不打折 */
    public double cardDiscount = 1;

    public Contacts() {
    }

    protected Contacts(Parcel in) {
        uuid = in.readString();
        avatar = in.readString();
        name = in.readString();
        phone = in.readString();
        relationships = in.createStringArray();
        gender = in.readInt();
        birthday = in.readInt();
        company = in.readString();
        companyAddress = in.readString();
        memo = in.readString();
        cardID = in.readString();
        cardStatus = in.readInt();
        cardDiscount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(avatar);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeStringArray(relationships);
        dest.writeInt(gender);
        dest.writeInt(birthday);
        dest.writeString(company);
        dest.writeString(companyAddress);
        dest.writeString(memo);
        dest.writeString(cardID);
        dest.writeInt(cardStatus);
        dest.writeDouble(cardDiscount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Contacts> CREATOR = new Creator<Contacts>() {
        @Override
        public Contacts createFromParcel(Parcel in) {
            return new Contacts(in);
        }

        @Override
        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String[] getRelationships() {
        return relationships;
    }

    public void setRelationships(String[] relationships) {
        this.relationships = relationships;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * The relationships array is copied, so the copy can change it without touching this contact.
     */
    @Override
    public Contacts clone() {
        try {
            Contacts obj = (Contacts) super.clone();
            if (relationships != null) {
                obj.relationships = relationships.clone();
            }
            return obj;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
