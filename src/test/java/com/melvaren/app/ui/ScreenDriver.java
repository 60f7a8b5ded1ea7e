package com.melvaren.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * 界面测试的帮助方法: 按页面自己的方式打开页面, 输入、点击, 运行 startService 启动的服务和主线程。
 */
public class ScreenDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /** 调用页面 start 方法的一个普通 Activity(如同从别的页面打开)。 */
    public Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** 取出最近一次 startActivity 的 Intent, 按它打开该页面。 */
    public <T extends Activity> T open(Class<T> type) throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public Intent nextStarted() throws Exception {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    public static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
    }

    /** 点标题栏上显示的菜单项(按它的文字); 菜单没有显示在标题栏上则失败。 */
    public void tapMenu(Activity activity, String title) throws Exception {
        View item = find(activity.findViewById(com.melvaren.app.cashRegister.pad.R.id.toolbar), title);
        assertTrue("标题栏上没有菜单 " + title, item != null && item.isShown());
        item.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 运行 startService 启动的服务和主线程, 直到条件成立(最多 30 秒)。 */
    public void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("等待超时; 提示: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void idle() throws Exception {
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
