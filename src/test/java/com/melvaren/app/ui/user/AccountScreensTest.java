package com.melvaren.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * 账号页面按各自的 start 方法打开, 连到替身服务器: 找回密码后用新密码登录; 修改头像保存到服务器; "我"页面的专业版状态。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    @Test
    public void resetPasswordWithSmsCodeThenLogin() throws Exception {
        String phone = "13900000021";
        SyncUserAgent owner = standIn.owner(app, phone);  // 本机用户注册了账号(密码 secret1), 店铺已迁到服务器
        owner.refreshUserInfo();  // 如首页启动时的 requestUserInfo: 本机资料里有了手机号
        String registCode = standIn.server.smsCode(phone);

        FindPasswordActivity.start(host(), false);
        FindPasswordActivity find = open(FindPasswordActivity.class);
        type(find, R.id.activity_find_password_phone_et, phone);
        click(find, R.id.activity_find_password_next_btn);

        // 验证码页一打开就请求短信验证码
        AuthCodeActivity authCode = open(AuthCodeActivity.class);
        await(() -> !registCode.equals(standIn.server.smsCode(phone)));
        String first = standIn.server.smsCode(phone);
        type(authCode, R.id.activity_auth_code_auth_code_et, "000000");
        click(authCode, R.id.activity_auth_code_next_btn);
        // 错误的验证码: 提示并发送新的验证码
        await(() -> !first.equals(standIn.server.smsCode(phone)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("验证码输入错误"));
        String code = standIn.server.smsCode(phone);
        type(authCode, R.id.activity_auth_code_auth_code_et, code);
        click(authCode, R.id.activity_auth_code_next_btn);

        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        type(reset, R.id.activity_reset_password_et, "newpass2");
        type(reset, R.id.activity_reset_password_again_et, "newpass2");
        click(reset, R.id.activity_reset_password_complete_btn);
        await(reset::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginSplashActivity.class.getName(), nextStarted().getComponent().getClassName());

        // 旧密码已失效, 新密码可以登录
        assertTrue(!new UserRequest().login(phone, "secret1", true).isSuccess());
        LoginActivity.start(host());
        LoginActivity login = open(LoginActivity.class);
        assertEquals(phone, text(login, R.id.activity_login_name_et));  // 上次的手机号已填入
        type(login, R.id.activity_login_password_et, "newpass2");
        click(login, R.id.activity_login_btn);
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        SyncUserAgent user = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        assertEquals(phone, user.getUserInfo().getPhone());
        assertNotEquals("", user.getCurrentBookId());
    }

    @Test
    public void avatarChosenOnProfileIsSavedAndMeShowsNoMembership() throws Exception {
        SyncUserAgent owner = standIn.owner(app, "13900000022");

        UserInfoActivity.start(host());
        UserInfoActivity profile = open(UserInfoActivity.class);
        await(() -> owner.getUserInfo().getUserId().equals(text(profile, R.id.activity_user_info_id_tv)));

        // 点头像 → 选择头像页(当前头像无标记) → 选第 3 个
        click(profile, R.id.activity_user_info_head_pic_ll);
        Intent chooseIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        ChooseAvatarActivity choose = Robolectric.buildActivity(ChooseAvatarActivity.class, chooseIntent).setup().get();
        GridView grid = choose.findViewById(R.id.activity_choose_head_pic_gv);
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertTrue(choose.isFinishing());
        shadowOf(profile).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        // 保存到服务器: 重新读取资料得到新头像
        UserInfo saved = new UserInfo();
        await(() -> {
            new UserRequest().loadProfile(owner.getUserInfo().getToken(), saved);
            return "file://avatar_3".equals(saved.getAvatarUrl());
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
        await(() -> answered[0]);
        assertNotEquals("银麦会员", text(me, R.id.me_member_tv));
        assertEquals(0, owner.getMember().memberType);
    }

    // ---- 帮助方法 ----

    /** 调用页面 start 方法的一个普通 Activity(如同从别的页面打开)。 */
    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** 取出最近一次 startActivity 的 Intent, 按它打开该页面。 */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private Intent nextStarted() throws Exception {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
    }

    /** 运行 startService 启动的服务和主线程, 直到条件成立(最多 30 秒)。 */
    private void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("等待超时; 提示: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void idle() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class) Class.forName(name)).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
