package com.melvaren.app.presenter.impl.user;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.MePresenter;
import com.melvaren.app.view.MeView;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.bean.MMRMember;

/**
 * "我"页面的专业版状态: 向服务器查询(action.checkMMRMemberStatus), 已开通且未到期才显示会员
 */
public class MePresenterImpl extends BasePresenter implements MePresenter {

    private MeView view;

    public MePresenterImpl(MeView view) {
        super(view);
        this.view = view;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.checkMMRMemberStatus"};
    }

    @Override
    public void loadData() {
        view.setBackgroundNormal();
        // 只有登录的账号才有专业版
        if (UserManager.getInstance(context).getCurrentUser() instanceof SyncUserAgent) {
            UserService.checkMMRMemberStatus(context);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (view == null || !"action.checkMMRMemberStatus".equals(intent.getAction())) {
            return;
        }
        MMRMember member = intent.getBooleanExtra("extra.result", false)
                ? (MMRMember) intent.getParcelableExtra("extra.professionalStatus") : null;
        // memberType 是服务器的 status(0 为未开通), updateTime 是到期时间戳(秒)
        if (member != null && member.memberType != 0 && member.updateTime * 1000L > System.currentTimeMillis()) {
            view.showMember(member.label);
        } else {
            view.setBackgroundNormal();
        }
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
