/*
 * Receives a location fix from the map location SDK and stops further updates. It then hands
 * province, city, district and coordinates to a TransferView.
 */
package com.melvaren.app.manifest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.MemberPresenter;
import com.melvaren.app.util.LocationUtils;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.view.TransferView;

/**
 * 描述: 定位结果处理
 */
public class LocationPresenter extends BasePresenter implements AMapLocationListener, MemberPresenter {


    private TransferView view;

    public LocationPresenter(BaseView baseView) {
        super(baseView);
        // The view is kept only when the given view is a TransferView. For any other view,
        // location results are read but never shown.
        if (baseView instanceof TransferView) {
            view = (TransferView) baseView;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // 停止定位
        LocationUtils.stopLocationListening(this);

        // Listening stops before the fix is handled, so only the first delivered fix reaches the
        // view.
        String province = "";
        String city = "";
        String district = "";
        double longitude = 0.0;
        double latitude = 0.0;
        // A null location leaves empty place names and 0.0 for both coordinates.
        if (aMapLocation != null) {
            province = aMapLocation.getProvince();
            city = aMapLocation.getCity();
            district = aMapLocation.getDistrict();
            longitude = aMapLocation.getLongitude();
            latitude = aMapLocation.getLatitude();
        }

        if (view != null) {
            view.showTransfer(province, city, district, longitude, latitude);
        }
    }
}
