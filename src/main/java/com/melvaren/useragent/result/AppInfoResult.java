package com.melvaren.useragent.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用最新版本信息
 */
public class AppInfoResult implements Parcelable {

    private String appName = "";
    private int versionCode = 0;
    private String version = "";
    private String downloadUrl = "";

    public AppInfoResult() {
    }

    protected AppInfoResult(Parcel in) {
        appName = in.readString();
        versionCode = in.readInt();
        version = in.readString();
        downloadUrl = in.readString();
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeInt(versionCode);
        dest.writeString(version);
        dest.writeString(downloadUrl);
    }

    public static final Creator<AppInfoResult> CREATOR = new Creator<AppInfoResult>() {
        @Override
        public AppInfoResult createFromParcel(Parcel in) {
            return new AppInfoResult(in);
        }

        @Override
        public AppInfoResult[] newArray(int size) {
            return new AppInfoResult[size];
        }
    };
}
