/*
 * Passes the result of a member-status check, carried in an Intent, on to its MemberView.
 * handleIntent reads the pass flag and the member parcel, and release() drops the view so that
 * later intents reach nothing.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.CheckoutPresenter;
import com.melvaren.app.view.MemberView;
import com.melvaren.useragent.bean.MMRMember;

/**
 * 检查专业版成员状态的Receiver。
 */

public class CheckMemberStatusReceiver extends BasePresenter implements CheckoutPresenter {

    private MemberView listener;

    /**
     * 构建一个{@link BasePresenter}。
     *
     * @param listener 关联的视图。
     */
    public CheckMemberStatusReceiver(MemberView listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.checkMMRMemberStatus"};
    }

    @Override
    public void handleIntent(Intent intent) {
        if ("action.checkMMRMemberStatus".equals(intent.getAction())) {
            boolean ifPass = intent.getBooleanExtra("extra.result", false);
            // A failed check still hands the view a fresh, empty MMRMember. On success the parcel
            // replaces it, and it is null if the Intent lacks that extra.
            MMRMember member = new MMRMember();
            if (ifPass) {
                member = intent.getParcelableExtra("extra.professionalStatus");
            }

            if (listener != null) {
                listener.showMember(ifPass, member);
            }
        }
    }

    @Override
    public void release() {
        // The view is cleared before the base release runs.
        listener = null;
        super.release();
    }

}
