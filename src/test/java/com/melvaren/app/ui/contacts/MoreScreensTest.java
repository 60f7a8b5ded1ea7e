package com.melvaren.app.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.ScreenDriver;
import com.melvaren.app.ui.applypayway.OnlinePayWayListActivity;
import com.melvaren.app.ui.feedback.FeedbackActivity;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.StandIn;
import com.melvaren.useragent.TestBooks;
import com.melvaren.useragent.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * 通讯录 (新建客户), 反映问题 (提交到替身服务器) and 在线支付通道 (替身服务器上都未开通), each opened the way
 * its own code opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    /** The stand-in, started only by the tests that talk to the server. */
    private static class Server extends StandIn {
        boolean up;

        void up() throws Throwable {
            before();
            up = true;
        }

        void down() {
            if (up) {
                after();
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Server standIn = new Server();
    private final ScreenDriver screens = new ScreenDriver();

    @After
    public void tearDown() {
        standIn.down();
        UserManager.release();
    }

    @Test
    public void customerAddedFromTheListIsSavedAndListed() throws Exception {
        TestBooks.signedInOwner(app);
        UserManager.getInstance(app);
        ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class,
                new Intent(app, ContactsListActivity.class)).setup().get();
        screens.idle();
        assertEquals("0", ScreenDriver.text(list, R.id.communication_customer_count_tv));

        // 右上角 + → 新建联系人 (预选 客户)
        screens.tapMenu(list, "添加");
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_communication_create_contact_tv).performClick();
        ContactsEditActivity edit = screens.open(ContactsEditActivity.class);
        ScreenDriver.type(edit, R.id.contacts_edit_name_et, "张三");
        ScreenDriver.type(edit, R.id.contacts_edit_phone_et, "13900000001");
        screens.tapMenu(edit, "保存");
        assertTrue(edit.isFinishing());

        List<Contacts> saved;
        try (Cursor cursor = app.getContentResolver().query(
                ProviderUris.ContactUris.contactsUri(app.getPackageName()), null, null, null, null)) {
            saved = CursorModelParser.parseContacts(cursor);
        }
        assertEquals(1, saved.size());
        assertEquals("张三", saved.get(0).getName());
        assertEquals("13900000001", saved.get(0).getPhone());
        assertEquals("[客户]", java.util.Arrays.toString(saved.get(0).getRelationships()));

        ListView listView = list.findViewById(R.id.communication_lv);
        screens.await(() -> list.contactsAdapter != null && list.contactsAdapter.getCount() == 1);
        TextView name = list.contactsAdapter.getView(0, null, listView).findViewById(R.id.contacts_item_name_tv);
        assertEquals("张三", name.getText().toString());
        assertEquals("1", ScreenDriver.text(list, R.id.communication_customer_count_tv));
    }

    @Test
    public void feedbackReachesTheServer() throws Throwable {
        standIn.up();
        FeedbackActivity.launch(screens.host());
        FeedbackActivity feedback = screens.open(FeedbackActivity.class);
        ScreenDriver.type(feedback, R.id.feedback_phone_et, "13900000031");
        ScreenDriver.type(feedback, R.id.feedback_content_et, "扫码枪偶尔不响应");
        screens.click(feedback, R.id.feedback_commit_btn);

        screens.await(() -> !standIn.server.feedbacks().isEmpty());
        JSONObject sent = standIn.server.feedbacks().get(0);
        assertEquals("扫码枪偶尔不响应", sent.getString("feedbackInfo"));
        assertEquals("13900000031", sent.getString("cellPhone"));
        screens.await(feedback::isFinishing);
        assertEquals("提交成功, 感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatChannelShowsNotOpened() throws Throwable {
        standIn.up();
        standIn.owner(app, "13900000032");
        OnlinePayWayListActivity.start(screens.host());
        OnlinePayWayListActivity payWays = screens.open(OnlinePayWayListActivity.class);
        ListView listView = payWays.findViewById(R.id.content_lv);
        assertEquals("查询中", status(listView, 0));

        screens.await(() -> !"查询中".equals(status(listView, 0)));
        assertEquals("微信支付通道", ((TextView) listView.getAdapter().getView(0, null, listView)
                .findViewById(R.id.pay_way_title_tv)).getText().toString());
        assertEquals("未开通", status(listView, 0));
    }

    private static String status(ListView listView, int position) {
        return ((TextView) listView.getAdapter().getView(position, null, listView)
                .findViewById(R.id.pay_way_status_tv)).getText().toString();
    }
}
