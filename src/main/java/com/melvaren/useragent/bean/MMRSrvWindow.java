package com.melvaren.useragent.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务窗: 服务器下发给用户的一个服务入口(标题和网页地址)
 */
public class MMRSrvWindow implements Parcelable {

    public String title = "";
    public String url = "";

    public MMRSrvWindow() {
    }

    protected MMRSrvWindow(Parcel in) {
        title = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    public static final Creator<MMRSrvWindow> CREATOR = new Creator<MMRSrvWindow>() {
        @Override
        public MMRSrvWindow createFromParcel(Parcel in) {
            return new MMRSrvWindow(in);
        }

        @Override
        public MMRSrvWindow[] newArray(int size) {
            return new MMRSrvWindow[size];
        }
    };
}
