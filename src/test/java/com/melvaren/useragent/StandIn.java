package com.melvaren.useragent;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.stubs.StandInServer;
import com.melvaren.useragent.request.ApiConfig;
import com.melvaren.useragent.request.UserRequest;
import com.melvaren.useragent.result.LoginResult;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Starts the stand-in server and points ApiConfig at it (setting mmr.server) for one test; forgets
 * the current user afterwards. owner() registers this device's user with the SMS code the stand-in
 * sent (UserManager.register: the local book moves to a new book on the server); account() makes
 * another person's account through the app's own requests, as that person's phone would.
 */
public class StandIn extends ExternalResource {

    public final StandInServer server = new StandInServer();

    @Override
    protected void before() throws Throwable {
        System.setProperty(ApiConfig.SERVER_PROPERTY, server.start());
        ApiConfig.useTestServers(false);
    }

    @Override
    protected void after() {
        UserManager.release();
        forgetBroadcastReceivers();
        server.stop();
        System.clearProperty(ApiConfig.SERVER_PROPERTY);
        ApiConfig.useTestServers(false);
    }

    /**
     * LocalBroadcastManager is a static singleton that outlives the test: without this, activities a
     * test left undestroyed still receive the next test's broadcasts.
     */
    public static void forgetBroadcastReceivers() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public SyncUserAgent owner(Context context, String phone) {
        UserManager users = UserManager.getInstance(context);
        users.checkRegistered(phone, false);
        if (!users.register(phone, "secret1", server.smsCode(phone)).isSuccess()) {
            throw new AssertionError("注册失败");
        }
        return (SyncUserAgent) users.getCurrentUser();
    }

    /** Registers the phone with the SMS code the stand-in sent and signs in: the user's id and token. */
    public UserInfo account(String phone, String password) {
        UserRequest request = new UserRequest();
        UserInfo device = request.getUserInfo();
        request.sendRegisterCode(phone, false);
        request.register(device.getUserId(), phone, password, server.smsCode(phone));
        LoginResult login = request.login(phone, password, false);
        return login.getUserInfo();
    }
}
