package com.melvaren.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.AboutActivity;
import com.melvaren.app.ui.ScreenDriver;
import com.melvaren.app.ui.Screenshots;
import com.melvaren.app.ui.guide.GuideActivity;
import com.melvaren.app.ui.guidepage.ChooseRoleActivity;
import com.melvaren.app.ui.guidepage.ChooseStoreTypeActivity;
import com.melvaren.app.ui.guidepage.GuideJoinStoreActivity;
import com.melvaren.app.ui.guidepage.GuideStoreInfoActivity;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.StandIn;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.request.UserRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;


/**
 * 账号页面按各自的 start 方法打开, 连到替身服务器: 找回密码后用新密码登录; 修改头像、昵称保存到服务器; "我"页面的专业版状态; 关于我们的官网和加入我们; 引导、注册引导、隐私条款、选择角色。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ScreenDriver screens = new ScreenDriver();

    @Test
    public void resetPasswordWithSmsCodeThenLogin() throws Exception {
        String phone = "13900000021";
        SyncUserAgent owner = standIn.owner(app, phone);  // 本机用户注册了账号(密码 secret1), 店铺已迁到服务器
        owner.refreshUserInfo();  // 如首页启动时的 requestUserInfo: 本机资料里有了手机号
        String registCode = standIn.server.smsCode(phone);

        FindPasswordActivity.start(screens.host(), false);
        FindPasswordActivity find = screens.open(FindPasswordActivity.class);
        ScreenDriver.type(find, R.id.activity_find_password_phone_et, phone);
        screens.click(find, R.id.activity_find_password_next_btn);

        // 验证码页一打开就请求短信验证码
        AuthCodeActivity authCode = screens.open(AuthCodeActivity.class);
        screens.await(() -> !registCode.equals(standIn.server.smsCode(phone)));
        String first = standIn.server.smsCode(phone);
        Screenshots.save(authCode, "auth_code");
        ScreenDriver.type(authCode, R.id.activity_auth_code_auth_code_et, "000000");
        screens.click(authCode, R.id.activity_auth_code_next_btn);
        // 错误的验证码: 提示并发送新的验证码
        screens.await(() -> !first.equals(standIn.server.smsCode(phone)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("验证码输入错误"));
        String code = standIn.server.smsCode(phone);
        ScreenDriver.type(authCode, R.id.activity_auth_code_auth_code_et, code);
        screens.click(authCode, R.id.activity_auth_code_next_btn);

        ResetPasswordActivity reset = screens.open(ResetPasswordActivity.class);
        ScreenDriver.type(reset, R.id.activity_reset_password_et, "newpass2");
        ScreenDriver.type(reset, R.id.activity_reset_password_again_et, "newpass2");
        Screenshots.save(reset, "reset_password");
        screens.click(reset, R.id.activity_reset_password_complete_btn);
        screens.await(reset::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginSplashActivity.class.getName(), screens.nextStarted().getComponent().getClassName());

        // 旧密码已失效, 新密码可以登录
        assertTrue(!new UserRequest().login(phone, "secret1", true).isSuccess());
        LoginActivity.start(screens.host());
        LoginActivity login = screens.open(LoginActivity.class);
        assertEquals(phone, ScreenDriver.text(login, R.id.activity_login_name_et));  // 上次的手机号已填入
        ScreenDriver.type(login, R.id.activity_login_password_et, "newpass2");
        Screenshots.save(login, "login");
        screens.click(login, R.id.activity_login_btn);
        screens.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(MainActivity.class.getName(), screens.nextStarted().getComponent().getClassName());
        SyncUserAgent user = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        assertEquals(phone, user.getUserInfo().getPhone());
        assertNotEquals("", user.getCurrentBookId());
    }

    @Test
    public void avatarAndNicknameChangedOnProfileAreSavedAndMeShowsNoMembership() throws Exception {
        SyncUserAgent owner = standIn.owner(app, "13900000022");

        UserInfoActivity.start(screens.host());
        UserInfoActivity profile = screens.open(UserInfoActivity.class);
        screens.await(() -> owner.getUserInfo().getUserId().equals(ScreenDriver.text(profile, R.id.activity_user_info_id_tv)));

        Screenshots.save(profile, "user_info");
        // 点头像 → 选择头像页(当前头像无标记) → 选第 3 个
        screens.click(profile, R.id.activity_user_info_head_pic_ll);
        Intent chooseIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        ChooseAvatarActivity choose = Robolectric.buildActivity(ChooseAvatarActivity.class, chooseIntent).setup().get();
        GridView grid = choose.findViewById(R.id.activity_choose_head_pic_gv);
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertTrue(choose.isFinishing());
        shadowOf(profile).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        // 保存到服务器: 重新读取资料得到新头像
        UserInfo saved = new UserInfo();
        screens.await(() -> {
            new UserRequest().loadProfile(owner.getUserInfo().getToken(), saved);
            return "file://avatar_3".equals(saved.getAvatarUrl());
        });

        // 点名字 → 修改昵称, 点标题栏上的 保存 → 保存到服务器
        screens.click(profile, R.id.activity_user_info_edit_name_ll);
        Intent nameIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditNickNameActivity name = Robolectric.buildActivity(EditNickNameActivity.class, nameIntent).setup().get();
        ScreenDriver.type(name, R.id.activity_edit_name_et, "小麦");
        screens.tapMenu(name, "保存");
        assertTrue(name.isFinishing());
        shadowOf(profile).receiveResult(nameIntent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        screens.await(() -> {
            new UserRequest().loadProfile(owner.getUserInfo().getToken(), saved);
            return "小麦".equals(saved.getNickname());
        });

        // "我": 替身服务器上没有人开通专业版, 会员标记不出现
        final boolean[] answered = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answered[0] = true;
            }
        }, new IntentFilter("action.checkMMRMemberStatus"));
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        screens.await(() -> answered[0]);
        Screenshots.save(me, "me");
        assertNotEquals("银麦会员", ScreenDriver.text(me, R.id.me_member_tv));
        assertEquals(0, owner.getMember().memberType);
    }

    @Test
    public void aboutRowsOpenTheWebsiteAndTheJoinMail() throws Exception {
        AboutActivity.start(screens.host());
        AboutActivity about = screens.open(AboutActivity.class);
        Screenshots.save(about, "about");
        screens.click(about, R.id.activity_about_web_ll);
        assertEquals("http://www.example.com", screens.nextStarted().getDataString());
        screens.click(about, R.id.activity_about_join_ly);
        Intent chooser = screens.nextStarted();
        assertEquals("mailto:join@example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void onboardingScreensLeadOn() throws Exception {
        // 引导页: 翻到最后一页才有"立即体验", 未登录时进入登录首页
        GuideActivity.start(screens.host());
        GuideActivity guide = screens.open(GuideActivity.class);
        Screenshots.save(guide, "guide");
        ((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(2, false);
        screens.idle();
        assertEquals(View.GONE, guide.findViewById(R.id.guide_point_container_ll).getVisibility());
        Screenshots.save(guide, "guide_last_page");
        screens.click(guide, R.id.guide_experience_btn);
        LoginSplashActivity splash = screens.open(LoginSplashActivity.class);
        Screenshots.save(splash, "login_splash");

        // 注册引导: 三项说明, 注册和登录两个按钮
        RegisterGuideActivity registerGuide = Robolectric.buildActivity(RegisterGuideActivity.class).setup().get();
        View cloud = registerGuide.findViewById(R.id.activity_register_guide_cloud_save);
        assertEquals("云端备份", ((TextView) cloud.findViewById(R.id.activity_register_guide_item_title)).getText().toString());
        Screenshots.save(registerGuide, "register_guide");
        screens.click(registerGuide, R.id.activity_register_guide_register);
        assertEquals(RegisterActivity.class.getName(), screens.nextStarted().getComponent().getClassName());

        // 隐私条款页读取随应用提供的页面
        RegisterPrivacyActivity.start(screens.host());
        RegisterPrivacyActivity privacy = screens.open(RegisterPrivacyActivity.class);
        assertEquals("file:///android_asset/privacy_agreement.html",
                shadowOf((WebView) privacy.findViewById(R.id.activity_register_privacy_wv)).getLastLoadedUrl());
        Screenshots.save(privacy, "register_privacy");
        try (InputStream page = app.getAssets().open("privacy_agreement.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("隐私条款"));
        }

        // 选择角色: 选店员后下一步进入加入小店
        ChooseRoleActivity.launch(screens.host());
        ChooseRoleActivity role = screens.open(ChooseRoleActivity.class);
        screens.click(role, R.id.guide_role_clerk_iv);
        assertEquals(View.VISIBLE, role.findViewById(R.id.guide_role_clerk_choose_iv).getVisibility());
        assertEquals(View.GONE, role.findViewById(R.id.guide_role_manager_choose_iv).getVisibility());
        Screenshots.save(role, "choose_role");
        screens.click(role, R.id.guide_role_next_bt);
        assertEquals(GuideJoinStoreActivity.class.getName(), screens.nextStarted().getComponent().getClassName());
        // 选店长则先选店铺类型, 再填店铺名称和地址
        screens.click(role, R.id.guide_role_manager_iv);
        screens.click(role, R.id.guide_role_next_bt);
        Screenshots.save(screens.open(ChooseStoreTypeActivity.class), "guide_choose_type");
        GuideStoreInfoActivity.launch(screens.host());
        Screenshots.save(screens.open(GuideStoreInfoActivity.class), "guide_store_info");
    }
}
