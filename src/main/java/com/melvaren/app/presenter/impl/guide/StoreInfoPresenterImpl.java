package com.melvaren.app.presenter.impl.guide;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.guide.StoreInfoPresenter;
import com.melvaren.app.util.LocationUtils;
import com.melvaren.app.view.guide.StoreInfoView;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.PermissionHelper;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

/**
 * 填写店铺信息并开店: 账号还没有店铺时先在服务器上开店(本机数据迁入), 再写入店名、地址和店铺类型
 */
public class StoreInfoPresenterImpl extends BasePresenter implements StoreInfoPresenter, AMapLocationListener {

    private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    private StoreInfoView view;

    private boolean locating;

    public StoreInfoPresenterImpl(StoreInfoView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void initData() {
        view.setStoreTypeName(ChooseStoreTypePresenterImpl.storeType);
    }

    @Override
    public void prepareLocate() {
        if (ContextCompat.checkSelfPermission(context, LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 结果回到 BaseActivity.onRequestPermissionsResult(请求码 100), 授权后再点一次开始定位
            ActivityCompat.requestPermissions(activity, new String[]{LOCATION}, 100);
        }
    }

    @Override
    public void startLocate() {
        if (ContextCompat.checkSelfPermission(context, LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locating = true;
            LocationUtils.startLocationListening(context, this);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        LocationUtils.stopLocationListening(this);
        locating = false;
        if (view != null && location != null) {
            view.setAddress(location.getProvince() + location.getCity() + location.getDistrict());
        }
    }

    @Override
    public void onInputChanged() {
        // 手动填了地址后停止定位, 以免定位结果覆盖所填的地址
        if (locating && !TextUtils.isEmpty(view.getAddress())) {
            LocationUtils.stopLocationListening(this);
            locating = false;
        }
    }

    @Override
    public void saveStoreInfo() {
        final String name = view.getStoreName().trim();
        final String address = view.getAddress().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
            view.showMessage("请填写店铺名称和地址");
            return;
        }
        view.showLoading("正在开店...");
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return createStore(appContext, name, address, ChooseStoreTypePresenterImpl.storeType);
            }

            @Override
            protected void onPostExecute(String error) {
                if (view == null) {
                    return;
                }
                view.dismissLoading();
                if (error == null) {
                    view.toMain();
                } else {
                    view.showMessage(error);
                }
            }
        }.execute();
    }

    /**
     * @return 失败的原因, 成功返回 null
     */
    private String createStore(Context context, String name, String address, String storeType) {
        AbstractSession session = UserManager.getInstance(context).getCurrentUser();
        if (!(session instanceof SyncUserAgent)) {
            return "请先登录账号";
        }
        SyncUserAgent user = (SyncUserAgent) session;
        if (TextUtils.isEmpty(user.getCurrentBookId()) && !user.migrateLocalBook(context)) {
            String error = user.getLastError();
            return TextUtils.isEmpty(error) ? "开店失败,请稍后重试" : error;
        }
        ServiceManager manager = user.getManager();
        BookInfo bookInfo = manager == null ? null : manager.getBookInfoService().getBookInfo();
        if (bookInfo == null) {
            return "读取店铺信息失败";
        }
        bookInfo.setBookName(name);
        bookInfo.setBookAddress(address);
        if (!TextUtils.isEmpty(storeType)) {
            bookInfo.setBookType(storeType);
        }
        if (manager.getBookInfoService().editBookInfo(bookInfo) != 0) {
            return "保存店铺信息失败";
        }
        user.pushBook(user.getCurrentBookId());
        PermissionHelper.refreshRole(context);
        ProviderUris.notifyAllChanged(context);
        return null;
    }

    @Override
    public void release() {
        LocationUtils.stopLocationListening(this);
        view = null;
        super.release();
    }
}
