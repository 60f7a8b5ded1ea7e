package com.melvaren.useragent.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户开通的专业版(商家功能)信息
 */
public class MMRMember implements Parcelable {

    /**
     * 用户ID
     */
    public String label = "";
    /**
     * 专业版等级
     */
    public int level = 0;
    /**
     * 专业版状态, 0 为未开通
     */
    public int memberType = 0;
    /**
     * 到期日期
     */
    public String memberId = "";
    /**
     * 到期时间戳
     */
    public long updateTime = 0;

    public MMRMember() {
    }

    protected MMRMember(Parcel in) {
        label = in.readString();
        level = in.readInt();
        memberType = in.readInt();
        memberId = in.readString();
        updateTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(level);
        dest.writeInt(memberType);
        dest.writeString(memberId);
        dest.writeLong(updateTime);
    }

    public static final Creator<MMRMember> CREATOR = new Creator<MMRMember>() {
        @Override
        public MMRMember createFromParcel(Parcel in) {
            return new MMRMember(in);
        }

        @Override
        public MMRMember[] newArray(int size) {
            return new MMRMember[size];
        }
    };
}
