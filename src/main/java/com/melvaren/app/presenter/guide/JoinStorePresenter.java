package com.melvaren.app.presenter.guide;

import android.content.Intent;

import com.melvaren.app.presenter.Presenter;

/**
 * 引导页: 扫店铺二维码或输入邀请码加入店铺
 */
public interface JoinStorePresenter extends Presenter {

    /**
     * 处理扫码页返回的结果, 用扫到的二维码加入店铺
     */
    void handleScanResult(Intent data);

    /**
     * 用输入的邀请码加入店铺
     */
    void joinByInviteCode(String inviteCode);
}
