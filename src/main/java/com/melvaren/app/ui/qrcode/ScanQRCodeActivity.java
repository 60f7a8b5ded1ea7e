/*
 * Opens the camera, decodes the first barcode seen and returns its text to the caller. Callers
 * start it through one of the static helpers with a request code, and the optional title and
 * subtitle extras decide whether the header texts show. The camera and result handler are bound in
 * onResume and released in onPause; the beep player is likewise closed on pause and recreated on
 * resume. On a hit, the camera stops, the beep plays, and a RESULT_OK intent with the launch
 * extras plus "extra.qrCode" is set, with finish following 300 ms later.
 */
package com.melvaren.app.ui.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.helper.sound.SoundPlayer;
import com.melvaren.app.helper.sound.SoundRes;
import com.melvaren.app.cashRegister.pad.R;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * 扫描二维码并回传结果
 */
public class ScanQRCodeActivity extends BaseActivity implements ZBarScannerView.ResultHandler {
    // textview标题
    private TextView titleText;
    // textview副标题
    private TextView subTitleText;
    // 返回按钮
    private View returnButton;

    // zbar扫描view
    private ZBarScannerView scannerView;

    // 扫描发声
    private SoundPlayer beepHelper;

    /**
     * The result goes to the fragment's own onActivityResult. getActivity() is used, so the
     * fragment has to be attached. No title extras are set, so both header texts stay hidden.
     */
    public static void startScan(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ScanQRCodeActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The result comes back to the activity's onActivityResult under requestCode, with the
     * scanned text in "extra.qrCode". Both title views stay hidden.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScanQRCodeActivity.class), requestCode);
    }

    /**
     * As above, with a title and a subtitle shown over the scanner.
     */
    public static void startForResult(Activity activity, int requestCode, String title, String subTitle) {
        Intent intent = new Intent(activity, ScanQRCodeActivity.class);
        intent.putExtra("extra.title", title);
        intent.putExtra("extra.subTitle", subTitle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageName() {
        return "扫描二维码";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置Content
        setContentView(R.layout.activity_scan_qr_code);
        // 初始化View
        initViews();
        // 初始化ActionBar
        initActionBar();

        // 设置返回按钮
        initExtras();

        // 初始化扫描提示音
        createBeepPlayer();
        // 关闭闪光灯
        scannerView.setFlash(false);

        requestPermission(Manifest.permission.CAMERA, "扫描二维码需要相机权限,请您授权允许");
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleText = (TextView) findViewById(R.id.scan_qr_code_title_tv);
        subTitleText = (TextView) findViewById(R.id.scan_qr_code_sub_title_tv);
        scannerView = (ZBarScannerView) findViewById(R.id.scan_qr_code_scanner);
        returnButton = findViewById(R.id.scan_qr_code_return);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // TextUtils.isEmpty is true for null as well as "", so a missing extra hides the view.
        String title = getIntent().getStringExtra("extra.title");
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        String subTitle = getIntent().getStringExtra("extra.subTitle");
        if (TextUtils.isEmpty(subTitle)) {
            subTitleText.setVisibility(View.GONE);
        } else {
            subTitleText.setVisibility(View.VISIBLE);
            subTitleText.setText(subTitle);
        }
    }

    @Override
    protected void initExtras() {

        // finish() here sets no result, so the caller receives Activity.RESULT_CANCELED with no
        // data.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanQRCodeActivity.this.finish();
            }
        });
    }

    /**
     * 初始化扫描提示音
     */
    private void createBeepPlayer() {
        beepHelper = new SoundPlayer(this, SoundRes.getScanSoundRes());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause nulls beepHelper, so returning to the foreground needs a new player.
        if (beepHelper == null){
            createBeepPlayer();
        }
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is cleared together with stopping the camera, so no decode is handled while
        // the activity is paused.
        scannerView.setResultHandler(null);
        scannerView.stopCamera();
        if (beepHelper != null){
            beepHelper.close();
            // Nulling the field marks the player as released, so onResume recreates it and
            // onDestroy skips it.
            beepHelper = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (beepHelper != null){
            beepHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public void handleResult(Result result) {
        // The camera is stopped first so that no second decode reaches handleResult during the 300
        // ms before finish.
        scannerView.stopCamera();
        // 提示二维码结果
        beepHelper.play();
        // 回传结果
        Intent resultIntent = new Intent();
        // The launch extras, such as the title and subtitle, are copied so the caller gets them
        // back next to the code.
        resultIntent.putExtras(getIntent());
        resultIntent.putExtra("extra.qrCode", result.getContents());
        setResult(RESULT_OK, resultIntent);


        // 延迟关闭
        scannerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The result was already set above, so this delayed finish() delivers it to the
                // caller.
                finish();
            }
        }, 300);
    }
}
