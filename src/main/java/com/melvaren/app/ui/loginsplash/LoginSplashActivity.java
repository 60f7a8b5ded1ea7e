/*
 * Shows the full-screen entry screen that offers login and registration, with a picture pager and
 * a text pager filled by fragment adapters. onCreate runs initViews, initData and initListeners in
 * that order, because the adapters and listeners are attached to the pagers that initViews looks
 * up. The two buttons open the register or login screen, and a later intent with action
 * "action.login" that carries a successful LoginResult closes this screen. Page switches requested
 * through switchPage go through one Handler, so only the latest request is applied, half a second
 * later.
 */
package com.melvaren.app.ui.loginsplash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.listener.ResultCallback;
import com.melvaren.app.ui.loginsplash.adapter.PicturePagerAdapter;
import com.melvaren.app.ui.loginsplash.adapter.TextPagerAdapter;
import com.melvaren.app.ui.user.LoginActivity;
import com.melvaren.app.ui.user.RegisterActivity;
import com.melvaren.useragent.result.LoginResult;

/**
 * Description：注册/登录页
 */

public class LoginSplashActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginSplashActivity.class);
        context.startActivity(intent);
    }

    private Button loginButton; //登录
    private Button registerButton; //注册

    ViewPager picturePager;
    ViewPager textPager;

    /**
     * Applies the delayed page changes queued by switchPage: a message with what 0 carries the
     * target pager in obj and the page index in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Object what = msg.obj;
                    int item = msg.arg1;
                    if (what != null) {
                        // The pager object decides the target: the picture pager is set to the
                        // item, any other non-null object is treated as the text pager, and a null
                        // obj is dropped.
                        if (what.equals(picturePager)) {
                            picturePager.setCurrentItem(item);
                        } else {
                            textPager.setCurrentItem(item);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 添加延时效果
     *
     * @param viewPager 目标page
     * @param position  目标位置
     */
    void switchPage(ViewPager viewPager, int position) {
        // Removing any pending what-0 message first makes rapid calls collapse: if switchPage asks
        // for page 1 and then page 2 within 500 ms, only page 2 is set. The pending message is
        // removed whichever pager it targeted.
        handler.removeMessages(0);
        Message message = Message.obtain(handler, 0);
        message.arg1 = position;
        message.obj = viewPager;
        handler.sendMessageDelayed(message, 500);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Only a successful login result closes the splash; a missing extra or a failed result
        // leaves it open.
        if ("action.login".equalsIgnoreCase(intent.getAction())) {
            LoginResult result = intent.getParcelableExtra("extra.loginResult");
            if (result != null && result.isSuccess()) {
                finish();
            }
        }
    }

    @Override
    protected String getTitleText() {
        return "注册/登录";
    }

    @Override
    protected void initViews() {
        super.initViews();
        picturePager = (ViewPager) findViewById(R.id.splash_register_pic_vp);
        textPager = (ViewPager) findViewById(R.id.splash_register_text_vp);
        registerButton = (Button) findViewById(R.id.splash_register_bt); //注册
        loginButton = (Button) findViewById(R.id.splash_login_bt); //登录
    }

    @Override
    protected void initData() {
        super.initData();
        // 设置适配器
        PicturePagerAdapter pictureAdapter = new PicturePagerAdapter(getSupportFragmentManager());
        picturePager.setAdapter(pictureAdapter);
        TextPagerAdapter textAdapter = new TextPagerAdapter(getSupportFragmentManager());
        textPager.setAdapter(textAdapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        picturePager.addOnPageChangeListener(new PicturePageChangeListener(this));
        textPager.addOnPageChangeListener(new TextPageChangeListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Buttons are told apart by view id; each opens a new screen on top without finishing
            // this one, which handleIntent closes after a successful login.
            case R.id.splash_register_bt:
                RegisterActivity.start(context);
                break;
            case R.id.splash_login_bt:
                LoginActivity.start(context);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen window flag hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_splash);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected String[] getActions() {
        super.getActions();
        // Declares the single action this screen reacts to; handleIntent checks the same string.
        return new String[]{"action.login"};
    }
}
