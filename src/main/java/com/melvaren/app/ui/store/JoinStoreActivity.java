/*
 * Screen for joining a store by QR code: its button opens the scanner with request code 1, and a
 * successful scan result is passed back to this screen's caller before the screen closes.
 */
package com.melvaren.app.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;

public class JoinStoreActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_store);

        findViews();
        initData();

        titleView.setText(getString(R.string.join_store));
        toolbar.setBackgroundResource(R.color.join_store_bg);

        findViewById(R.id.activity_join_store_btn).setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1, the code onClick uses, is forwarded; a
        // cancelled scan leaves this screen open so the user can try again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected String getPageName() {
        return "加入小店";
    }

    @Override
    public void onClick(View v) {
        ScanQRCodeActivity.startForResult(this, 1);
    }
}
