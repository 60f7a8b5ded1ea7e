/*
 * Stand-in for the AMap location SDK (com.amap.api.location, not served by any registry): a
 * location fix with its address parts. Only the members the app calls.
 */
package com.amap.api.location;

public class AMapLocation {

    private String province = "";
    private String city = "";
    private String district = "";
    private double longitude;
    private double latitude;

    public AMapLocation(String province, String city, String district, double longitude, double latitude) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
