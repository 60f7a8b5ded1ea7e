package com.melvaren.app.presenter.impl.guide;

import android.content.Intent;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.guide.JoinStorePresenter;
import com.melvaren.app.view.guide.JoinStoreView;
import com.melvaren.lib.modservice.service.UserService;

/**
 * 加入店铺: 扫到的店铺二维码或输入的邀请码交给 UserService 加入, 结果(action.joinAccountBook)成功后进入首页
 */
public class JoinStorePresenterImpl extends BasePresenter implements JoinStorePresenter {

    private JoinStoreView view;

    public JoinStorePresenterImpl(JoinStoreView view) {
        super(view);
        this.view = view;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.joinAccountBook"};
    }

    @Override
    public void handleScanResult(Intent data) {
        String qrCode = data.getStringExtra("extra.qrCode");
        if (TextUtils.isEmpty(qrCode)) {
            view.showMessage("二维码无效,请重新扫描");
            return;
        }
        view.showLoading("正在加入店铺...");
        UserService.joinAccountBook(context, qrCode);
    }

    @Override
    public void joinByInviteCode(String inviteCode) {
        view.showLoading("正在加入店铺...");
        UserService.joinAccountBookByInviteCode(context, inviteCode);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (view == null || !"action.joinAccountBook".equals(intent.getAction())) {
            return;
        }
        view.dismissLoading();
        if (intent.getBooleanExtra("extra.result", false)) {
            view.showMessage("加入店铺成功");
            view.toMain();
        } else {
            view.showMessage(intent.getStringExtra("extra.resultDescription"));
        }
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
