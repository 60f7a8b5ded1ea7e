package com.melvaren.lib.modservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.TestBooks;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private final List<Intent> received = new ArrayList<>();

    @After
    public void tearDown() {
        UserManager.release();
    }

    private void listen(String action) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
    }

    /** Runs the main looper until a broadcast arrives; background tasks post their results to it. */
    private Intent awaitBroadcast() throws InterruptedException {
        return awaitBroadcasts(1);
    }

    private Intent awaitBroadcasts(int count) throws InterruptedException {
        for (int i = 0; i < 500 && received.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, received.size());
        return received.get(count - 1);
    }

    private int count(android.net.Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void clearingDataEmptiesTheCatalogueAndKeepsTheMembers() throws Exception {
        TestBooks.signedInOwner(app);
        UserManager.getInstance(app);
        ContentValues category = new ContentValues();
        category.put("name", "饮料");
        app.getContentResolver().insert(ProviderUris.CategoryUris.categoriesUri(pkg), category);
        assertEquals(1, count(ProviderUris.CategoryUris.categoriesUri(pkg)));
        listen("com.melvaren.app.clear.end");

        Robolectric.buildService(ClearDatabaseService.class).create().startCommand(0, 1);
        awaitBroadcast();

        assertEquals(0, count(ProviderUris.CategoryUris.categoriesUri(pkg)));
        try (Cursor cursor = app.getContentResolver().query(ProviderUris.BookMemberUris.bookMembersUri(pkg), null, null, null, null)) {
            assertEquals(TestBooks.USER_ID, CursorModelParser.parseBookMembers(cursor)[0].getUserId());
        }
        try (Cursor cursor = app.getContentResolver().query(ProviderUris.BookInfoUris.bookInfoUri(pkg), null, null, null, null)) {
            assertEquals("街角小店", CursorModelParser.parseBookInfo(cursor).getBookName());
        }
    }

    @Test
    public void backgroundSyncStartsAgainAfterItsLoopEndedWithoutNetwork() throws Exception {
        TestBooks.signedInOwner(app);
        UserManager.getInstance(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        listen("action.syncBackground");
        ServiceController<MMRDataService> service = Robolectric.buildService(MMRDataService.class).create();
        Intent sync = new Intent(app, MMRDataService.class).setAction("action.syncBackground");

        service.withIntent(sync).startCommand(0, 1);
        awaitBroadcast();
        // 断网时循环即刻结束; 之后再次启动的后台同步要再跑一次
        service.withIntent(sync).startCommand(0, 2);
        awaitBroadcasts(2);
    }

    @Test
    public void localBookUpgradeRunsToItsEndAndUnlocksWrites() throws Exception {
        final AbstractSession session = UserManager.getInstance(app).getCurrentUser();
        listen("action.upgradeFinish");

        Robolectric.buildService(DbUpgradeService.class).create();
        Intent result = awaitBroadcast();

        assertTrue(result.getBooleanExtra("extra.result", false));
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                session.lockWrite();
                session.unlockWrite();
            }
        });
        writer.start();
        writer.join(2000);
        assertTrue("writes stay locked after the upgrade", !writer.isAlive());
        assertNotNull(session.getManager().getBookInfoService());
    }
}
