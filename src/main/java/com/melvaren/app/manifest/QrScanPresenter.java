/*
 * Passes the code returned by a QR scan activity to a TextView2. handleActivityResult claims any
 * result whose request code equals the stored requestCode and shows "extra.qrCode" only for
 * RESULT_OK. It returns false for other codes so the caller can route them elsewhere.
 */
package com.melvaren.app.manifest;

import android.app.Activity;
import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.CheckoutPresenter;
import com.melvaren.app.view.TextView2;

/**
 * 二维码扫描结果Presenter
 */

public class QrScanPresenter extends BasePresenter implements CheckoutPresenter {
    private TextView2 view;
    /**
     * Incoming request codes are compared with this value to decide whether the result belongs
     * here.
     */
    private int requestCode;

    public QrScanPresenter(TextView2 view) {
        super(view);
        this.view = view;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String qrCode = data.getStringExtra("extra.qrCode");
                view.showText(qrCode);
            }
            // A matching result is consumed even when it was cancelled, so no other handler sees
            // it.
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
