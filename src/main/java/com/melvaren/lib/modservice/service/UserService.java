/*
 * Runs account, login and shop-membership operations on the IntentService worker thread, one
 * queued Intent at a time. Static helpers build an Intent with an action string and extras and
 * call startService. onHandleIntent dispatches on the action to a handler. The handler reads the
 * extras and calls the current UserManager session; server work needs that session to be a
 * SyncUserAgent. It then writes result extras onto the same Intent and sends it back through
 * LocalBroadcastManager, so callers listen for the action they sent. Actions that replace the
 * signed-in user first stop the manifest service and background sync, and several restart sync
 * afterwards.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.lib.common.analytics.FlurryTracker;
import com.melvaren.lib.common.net.HttpResult;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.PermissionHelper;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.bean.MMRMember;
import com.melvaren.useragent.result.LoginResult;
import com.melvaren.useragent.result.RegisterResult;

import java.util.ArrayList;

/**
 * An action that matches no branch of the dispatch chain falls through silently, with no
 * broadcast, so a caller waiting for that action gets no reply.
 */
public class UserService extends IntentService {

    /**
     * Returned from every bind; LocalBinder declares no members, so a bound client gets only a
     * plain Binder handle, and all real work still goes through startService intents.
     */
    private LocalBinder binder = new LocalBinder();

    public UserService() {
        // The string passed to the IntentService constructor names its single worker thread.
        super("UserService");
    }

    /**
     * The reply broadcast carries extra.userInfo, which is null whenever any user already exists
     * on the device (see getUserInfo).
     */
    public static void startAutoRegister(Context context) {

        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.autoRegister");
        context.startService(intent);

    }

    /**
     * The handler for this action stops the manifest service and background sync, refreshes the
     * user from the server, then restarts background sync.
     */
    public static void startRequestUserInfo(Context context) {

        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.requestUserInfo");
        context.startService(intent);
    }

    /**
     * Shares handleQueryBookMembers with the cash-register query; only the member-type filter
     * applied inside that handler differs.
     */
    public static void startQueryBookMemberStatus(Context context) {

        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.queryBookMemberStatus");
        context.startService(intent);
    }

    /**
     * Same handler as startQueryBookMemberStatus, but the action string makes the handler drop
     * members of type 0 instead of type 1.
     */
    public static void startQueryCashRegisterStatus(Context context) {

        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.queryCashRegisterStatus");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();

        if ("action.autoRegister".equals(action)) {  /* 检查注册并返回用户信息 */

            this.handleAutoRegister(intent);

        } else if ("action.switchLocalUser".equals(action)) {  /* 切换到本地用户 */

            this.handleSwitchLocalUser(intent);

        } else if ("action.requestRegistCode".equals(action)) {  /* 请求注册验证码 */

            this.handleRequestRegistCode(intent);

        } else if ("action.requestResetPwdCode".equals(action)) {  /* 请求重置密码验证码 */

            this.handleRequestResetPwdCode(intent);

        } else if ("action.checkResetPwdCode".equals(action)) {  /* 验证重置密码验证码 */

            this.handleCheckResetPwdCode(intent);

        } else if ("action.resetPwd".equals(action)) {  /* 重置密码 */

            this.handleResetPwd(intent);

        } else if ("action.userRegister".equals(action)) {  /* 注册 */

            // Background work is stopped before the session changes, so no manifest operation or
            // sync is running while the current user is replaced.
            this.stopServices();

            this.handleUserRegister(intent);

            // Sync is restarted whatever the registration result was, for both the new user and
            // the unchanged one.
            MMRDataService.startBackgroundSync(this);

        } else if ("action.login".equals(action)) {  /* 登录 */

            this.stopServices();

            this.handleLogin(intent);

            MMRDataService.startBackgroundSync(this);

        } else if ("action.logout".equals(action)) {  /* 退出登录 */

            // Unlike login and register, logout does not restart background sync afterwards.
            this.stopServices();

            this.handleLogout(intent);

        } else if ("action.migrate".equals(action)) {  /* 迁移本地数据 */

            // Migration also leaves background sync stopped when it finishes.
            this.stopServices();

            this.handleMigrate(intent);

        } else if ("action.joinAccountBook".equals(action)) {  /* 加入账本 */

            this.stopServices();

            this.handleJoinAccountBook(intent);

            MMRDataService.startBackgroundSync(this);

        } else if ("action.removeBookMember".equals(action)) {  /* 删除店铺成员 */

            this.handleRemoveBookMember(intent);

        } else if ("action.updateUserInfo".equals(action)) {  /* 更新用户信息 */

            this.handleUpdateUserInfo(intent);

        } else if ("action.requestUserInfo".equals(action)) {  /* 获取用户信息 */

            // Refreshing user info may log the session out (see handleRequestUserInfo), so
            // background work is stopped first and restarted after.
            this.stopServices();

            this.handleRequestUserInfo(intent);

            MMRDataService.startBackgroundSync(this);

        } else if ("action.validateUser".equalsIgnoreCase(action)) {  /* 检测用户登录有效性 */

            this.handleValidateUser(intent);

        } else if ("action.mustRegister".equals(action)) {  /* 必须注册接口 */

            this.handleMustRegister(intent);

        } else if ("action.queryBookMemberStatus".equals(action)) {  /* 获取账本成员状态 */

            this.handleQueryBookMembers(intent);

        } else if ("action.changeBookMemberStatus".equals(action)) {  /* 修改账本成员状态 */

            this.handleChangeBookMemberStatus(intent);

        } else if ("action.checkMMRMemberStatus".equals(action)) {  /* 获取当前用户专业版验证 */

            this.handleCheckMMRMemberStatus(intent);

        } else if ("action.queryCashRegisterStatus".equals(action)) { /* 获取收银员状态 */

            // Same handler as the book-member query; the handler rereads the action to pick which
            // member type to filter out.
            this.handleQueryBookMembers(intent);

        } else if ("action.invite".equals(action)) {

            this.handleInvite(intent);
        }
    }

    /**
     * Asks the server to invite a phone number into the current shop. Replies with extra.result
     * and extra.resultDescription, which is empty on success and the session's last error on a
     * server refusal.
     */
    private void handleInvite(Intent intent) {

        String phone = intent.getStringExtra("extra.phone");

        String resultDesc;
        boolean result;

        // An empty or null phone never reaches the server; the reply asks for the invitee's phone
        // number.
        if (TextUtils.isEmpty(phone)) {

            result = false;
            resultDesc = "请输入被邀请店员的手机号";

        } else {

            AbstractSession user = UserManager.getInstance(this).getCurrentUser();
            // Only a SyncUserAgent session can invite; any other session type, such as a local
            // user, gets a please-log-in message.
            if (user instanceof SyncUserAgent) {
                SyncUserAgent sua = (SyncUserAgent) user;

                result = sua.inviteMember(phone);
                resultDesc = result ? "" : sua.getLastError();

            } else {

                result = false;
                resultDesc = "请先登录小铺通账号";
            }

        }

        // Extras are added to the received Intent itself, so the broadcast keeps the original
        // action and request extras alongside the result.
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", resultDesc);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Stops the manifest operation service and background sync together. The session-changing
     * branches of onHandleIntent call this before their handler runs.
     */
    private void stopServices() {

        this.stopService(ManifestOperateService.createIntent(this));

        MMRDataService.stopBackgroundSync(this);
    }

    /**
     * Broadcasts whatever getUserInfo produced, including null when nothing was auto-registered.
     */
    private void handleAutoRegister(Intent intent) {

        UserInfo userInfoEntity = this.getUserInfo();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.userInfo", userInfoEntity);
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * Returns a new user only when the device has no users yet. With one or more users listed it
     * skips autoRegister and returns null.
     */
    public UserInfo getUserInfo() {

        UserManager userManager = UserManager.getInstance(this);
        UserInfo userInfoEntity = null;

        // 只有在本机还没有任何用户时才自动注册
        if (userManager.listUsers().isEmpty()) {

            userInfoEntity = userManager.autoRegister();

        }

        return userInfoEntity;
    }

    /**
     * Checks credentials through loginForUserId and reports only whether a non-empty id came back;
     * the id itself is not put in the broadcast.
     */
    private void handleValidateUser(Intent intent) {

        String userName = intent.getStringExtra("extra.userName");
        String userPassword = intent.getStringExtra("extra.userPassword");

        String result = UserManager.getInstance(this).loginForUserId(userName, userPassword);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        // A null or empty id counts as invalid, so extra.result is false.
        intent.putExtra("extra.result", !TextUtils.isEmpty(result));
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reports UserManager.isOnline() unchanged as extra.result; no other work is done.
     */
    private void handleMustRegister(Intent intent) {

        boolean result = UserManager.getInstance(this).isOnline();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.result", result);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Enables or disables one shop member on the server. The broadcast sits in finally, so every
     * exit path, including the early return below, still replies.
     */
    private void handleChangeBookMemberStatus(Intent intent) {

        boolean result = false;
        String resultDesc = "";

        try {
            UserManager userManager = UserManager.getInstance(this);
            AbstractSession user = userManager.getCurrentUser();

            if (user instanceof SyncUserAgent) {

                String userId = intent.getStringExtra("extra.userId");

                // A missing extra.userId returns early, but finally still sends result false with
                // a parameter-error description.
                if (TextUtils.isEmpty(userId)) {
                    resultDesc = "参数错误";
                    return;
                }

                // With no extra.disableBookMember the flag defaults to false, and that value is
                // passed to updateMemberStatus.
                boolean disableBookMember = intent.getBooleanExtra("extra.disableBookMember", false);

                SyncUserAgent sua = (SyncUserAgent) user;
                result = sua.updateMemberStatus(userId, disableBookMember);
                // When the session is not a SyncUserAgent this branch is skipped and the reply is
                // false with an empty description.
                resultDesc = result ? "" : sua.getLastError();

            }
        } finally {

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

            intent.putExtra("extra.result", result);
            intent.putExtra("extra.resultDescription", resultDesc);

            broadcastManager.sendBroadcast(intent);
        }

    }

    /**
     * Fetches the current user's MMRMember record and broadcasts it as extra.professionalStatus;
     * the finally block always sends extra.result and extra.resultDescription.
     */
    private void handleCheckMMRMemberStatus(Intent intent) {

        boolean result = false;
        String resultDesc = "";

        try {
            UserManager userManager = UserManager.getInstance(this);
            AbstractSession user = userManager.getCurrentUser();

            if (user instanceof SyncUserAgent) {
                SyncUserAgent sua = (SyncUserAgent) user;
                MMRMember mmrmember = sua.getMember();

                // A null member means failure, and the session's last error becomes the
                // description; a non-SyncUserAgent session replies false with an empty
                // description.
                result = mmrmember != null;
                if (result) {
                    intent.putExtra("extra.professionalStatus", mmrmember);
                } else {
                    resultDesc = sua.getLastError();
                }
            }
        } finally {

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

            intent.putExtra("extra.result", result);
            intent.putExtra("extra.resultDescription", resultDesc);

            broadcastManager.sendBroadcast(intent);
        }

    }

    /**
     * Fetches the shop member list and broadcasts it as extra.bookMemberList. When a
     * ServiceManager is present, it filters the list by type and swaps in locally stored member
     * objects where they exist.
     */
    private void handleQueryBookMembers(Intent intent) {

        UserManager userManager = UserManager.getInstance(this);
        AbstractSession user = userManager.getCurrentUser();

        if (user instanceof SyncUserAgent) {
            SyncUserAgent sua = (SyncUserAgent) user;
            ArrayList<BookMember> bookMembers = sua.getMembers(true, false);

            // A null list from getMembers means the server call failed, and the reply carries the
            // session's last error instead of a list.
            boolean result = bookMembers != null;

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

            intent.putExtra("extra.result", result);

            if (result) {
                ServiceManager manager = sua.getManager();

                // Without a ServiceManager the server list is sent as-is, with no type filtering,
                // whichever of the two actions was requested.
                if (manager == null) {

                    intent.putParcelableArrayListExtra("extra.bookMemberList", bookMembers);

                } else {

                    String intentAction = intent.getAction();
                    boolean isQueryCashRegister = "action.queryCashRegisterStatus".equals(intentAction);

                    ArrayList<BookMember> localResult = new ArrayList<>();
                    PermissionService permissionService = manager.getPermissionService();

                    for (BookMember userMember : bookMembers) {
                        // For the cash-register query, members of type 0 are skipped; for the
                        // book-member query, members of type 1 are skipped. For example, server
                        // members A of type 0 and B of type 1 yield [B] for the cash-register
                        // query and [A] otherwise.
                        if (isQueryCashRegister) {

                            if (userMember.getType() == 0) {
                                continue;
                            }

                        } else {

                            if (userMember.getType() == 1) {
                                continue;
                            }

                        }

                        // A local record is used only if its user id matches the server's,
                        // ignoring case; otherwise the server object is kept as it is.
                        BookMember localMember = permissionService.getBookMember(userMember.getUserId());
                        if (localMember == null || !userMember.getUserId().equalsIgnoreCase(localMember.getUserId())) {

                            localResult.add(userMember);

                        } else {

                            // The local record supplies the other member data, but the disabled
                            // flag is always taken from the server copy, so a server-side status
                            // change shows up even when a local record exists.
                            localMember.setDisable(userMember.isDisable());
                            localResult.add(localMember);

                        }
                    }

                    intent.putParcelableArrayListExtra("extra.bookMemberList", localResult);
                }
            } else {
                intent.putExtra("extra.resultDescription", sua.getLastError());
            }

            broadcastManager.sendBroadcast(intent);

        } else {

            // A non-SyncUserAgent session gets false with a please-log-in message; no member
            // lookup is attempted.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

            intent.putExtra("extra.result", false);
            intent.putExtra("extra.resultDescription", "请先登录小铺通账号");
            broadcastManager.sendBroadcast(intent);
        }

    }

    /**
     * extra.userVoice defaults to false, and both static helpers that start this action leave it
     * unset.
     */
    private void handleRequestRegistCode(Intent intent) {

        String userName = intent.getStringExtra("extra.userName");
        boolean userVoice = intent.getBooleanExtra("extra.userVoice", false);

        // The broadcast result is exactly what requestRegistCode returns, which is the boolean
        // from checkRegistered.
        boolean result = this.requestRegistCode(userName, userVoice);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.result", result);
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * Public, so code holding the service instance can call it directly and skip the broadcast
     * path.
     */
    public boolean requestRegistCode(String userName, boolean userVoice) {

        return UserManager.getInstance(this).checkRegistered(userName, userVoice);
    }

    private void handleRequestResetPwdCode(Intent intent) {

        String userName = intent.getStringExtra("extra.userName");
        boolean userVoice = intent.getBooleanExtra("extra.userVoice", false);

        boolean result = this.requestResetPwdCode(userName, userVoice);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.result", result);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the password-reset verification code; this is the first of three steps, followed by
     * checkResetPwdCode and then resetPwd.
     */
    public boolean requestResetPwdCode(String userName, boolean userVoice) {

        UserManager userManager = UserManager.getInstance(this);
        return userManager.sendVerifyCode(userName, userVoice);

    }

    /**
     * Exchanges the SMS code for a check code. The check code is broadcast as extra.checkCode, and
     * the caller must send it back with the resetPwd action.
     */
    private void handleCheckResetPwdCode(Intent intent) {

        String userName = intent.getStringExtra("extra.userName");
        String code = intent.getStringExtra("extra.code");

        String checkCode = this.checkResetPwdCode(userName, code);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        // Success means fetchPassword returned a non-empty string; on failure extra.checkCode may
        // be null or empty.
        intent.putExtra("extra.result", !TextUtils.isEmpty(checkCode));
        intent.putExtra("extra.checkCode", checkCode);
        broadcastManager.sendBroadcast(intent);
    }

    public String checkResetPwdCode(String userName, String code) {

        UserManager userManager = UserManager.getInstance(this);
        return userManager.fetchPassword(userName, code);
    }

    /**
     * Resets the password with the check code from the previous step.
     */
    private void handleResetPwd(Intent intent) {

        String userName = intent.getStringExtra("extra.userName");
        String userPassword = intent.getStringExtra("extra.userPassword");
        String checkCode = intent.getStringExtra("extra.checkCode");

        String resultDesc = this.resetPwd(userName, userPassword, checkCode);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        // Success is true only when resetPassword returns exactly the string "true". Any other
        // value, including null, is false and is passed back unchanged as the description.
        intent.putExtra("extra.result", "true".equals(resultDesc));
        intent.putExtra("extra.resultDescription", resultDesc);
        broadcastManager.sendBroadcast(intent);

    }

    public String resetPwd(String userName, String userPassword, String checkCode) {
        UserManager userManager = UserManager.getInstance(this);
        return userManager.resetPassword(userName, userPassword, checkCode);
    }

    /**
     * Registers an account. On success it refreshes role permissions and notifies user-related
     * content URIs before the RegisterResult is broadcast, so listeners see updated data first.
     */
    private void handleUserRegister(Intent intent) {

        String userName = intent.getStringExtra("extra.userName");
        String userPassword = intent.getStringExtra("extra.userPassword");
        String code = intent.getStringExtra("extra.code");

        RegisterResult userRegisterResult;

        // An empty user name or password builds a blank RegisterResult with only an error message
        // set, so isSuccess below decides whether the role refresh runs.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPassword)) {
            userRegisterResult = new RegisterResult();
            userRegisterResult.setMessage("用户名或密码不能为空");
        } else {
            userRegisterResult = this.registerUser(userName, userPassword, code);
        }

        if (userRegisterResult.isSuccess()) {
            PermissionHelper.refreshRole(this);
            this.notifyUserChanged();
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.userRegisterResult", userRegisterResult);
        broadcastManager.sendBroadcast(intent);

    }

    public RegisterResult registerUser(String userName, String userPassword, String code) {

        UserManager userManager = UserManager.getInstance(this);
        return userManager.register(userName, userPassword, code);

    }

    /**
     * Same flow as registration: validate inputs, call login, and refresh roles and notify URIs
     * only when the LoginResult reports success.
     */
    private void handleLogin(Intent intent) {

        String userName = intent.getStringExtra("extra.userName");
        String userPassword = intent.getStringExtra("extra.userPassword");

        LoginResult loginResult;

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPassword)) {
            loginResult = new LoginResult();
            loginResult.setMessage("用户名或密码不能为空");
        } else {
            loginResult = this.login(userName, userPassword);
        }

        if (loginResult.isSuccess()) {
            PermissionHelper.refreshRole(this);
            this.notifyUserChanged();
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.loginResult", loginResult);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Wraps the UserManager login call in a timed analytics event named after this service's login
     * path.
     */
    public LoginResult login(String userName, String userPassword) {

        UserManager userManager = UserManager.getInstance(this);

        final String EVENT_NAME = "/T/UserService/userlogin";

        // Passing true starts a timed event; the matching endTimedEvent after the call closes it,
        // so the event records how long the login took.
        FlurryTracker.logEvent(EVENT_NAME, true);
        LoginResult result = userManager.login(userName, userPassword);
        FlurryTracker.endTimedEvent(EVENT_NAME);

        return result;
    }

    /**
     * Notifies content observers only when the logout succeeded; the boolean is broadcast as
     * extra.result either way.
     */
    private void handleLogout(Intent intent) {

        boolean result = this.logout();
        if (result) {
            this.notifyUserChanged();
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.result", result);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Logs out only a SyncUserAgent session; any other session returns false and nothing is
     * changed.
     */
    public boolean logout() {

        UserManager userManager = UserManager.getInstance(this);
        AbstractSession session = userManager.getCurrentUser();
        boolean result = false;

        if (session instanceof SyncUserAgent) {

            SyncUserAgent your = (SyncUserAgent) session;

            // Local books are pushed to the server before logout only when the device has a
            // network connection; offline, logout proceeds without pushing.
            if (NetworkUtils.isNetworkConnected(this)) {
                your.pushAllBooks();
            }

            result = your.logout();
        }

        return result;
    }

    /**
     * Switching to the local user is treated as always successful, so roles are refreshed and
     * observers notified on every call.
     */
    private void handleSwitchLocalUser(Intent intent) {

        boolean result = this.switchLocalUser();

        if (result) {
            PermissionHelper.refreshRole(this);
            this.notifyUserChanged();
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.switchUserResult", result);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns true unconditionally after switchToLocalUser; no failure is reported from here.
     */
    public boolean switchLocalUser() {
        UserManager userManager = UserManager.getInstance(this);
        userManager.switchToLocalUser();

        return true;
    }

    /**
     * Moves local books into the account given by extra.userId. If the move fails, it rolls back
     * to the local user and deletes that account's data. Replies with extra.migrateResult and
     * extra.resultDescription.
     */
    private void handleMigrate(Intent intent) {

        String userId = intent.getStringExtra("extra.userId");
        UserManager userManager = UserManager.getInstance(this);
        AbstractSession session = userManager.getCurrentUser();
        boolean result = false;
        String resultDesc = "";

        // Already signed in as a SyncUserAgent means nothing to migrate; the reply is true with an
        // already-logged-in description.
        if (session instanceof SyncUserAgent) {

            result = true;
            resultDesc = "当前已登录";

        } else {
            if (!TextUtils.isEmpty(userId)) {

                // switchUser makes userId the current session. Comparing the returned object with
                // the previous one tells whether a different session was actually obtained.
                AbstractSession newSession = userManager.switchUser(userId);

                if (newSession != session) {
                    SyncUserAgent your = (SyncUserAgent) newSession;
                    if (your != null) {

                        result = your.migrateLocalBook(this);

                        if (!result) {
                            HttpResult httpResult = your.getLastResult();
                            // Only a server failure with code 20003 passes its message through as
                            // the description; other failures leave it empty.
                            if (httpResult != null && httpResult.getCode() == 20003) {

                                resultDesc = httpResult.getMessage();
                            }
                        }
                    }
                }

                // 迁移失败时切回本地用户并清除该用户数据
                if (!result && newSession != null) {
                    // Rollback example: a migration that returns false after a successful switch
                    // goes back to the local user and erases the data for userId. The same happens
                    // when switchUser returned the previous session unchanged.
                    userManager.switchToLocalUser();
                    userManager.removeUserData(userId);
                }
            }
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.migrateResult", result);
        intent.putExtra("extra.resultDescription", resultDesc);
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * Joins a shop with a QR code or an SMS invite code. A result code of 1 is success; other
     * codes map to user messages.
     */
    private void handleJoinAccountBook(Intent intent) {

        String result = "";
        boolean success;

        // The code starts at -3006, so if neither code extra is present it stays at -3006. The
        // parameter-invalid message set below then stops the code-to-message mapping from
        // overwriting it.
        int resultCode = -3006;

        String qrCode = intent.getStringExtra("extra.qrCode");
        String smsCode = intent.getStringExtra("extra.smsCode");

        // The QR code takes priority; the SMS code is used only when the QR code extra is null or
        // empty.
        if (!TextUtils.isEmpty(qrCode)) {

            resultCode = this.joinByQrCode(qrCode);

        } else if (!TextUtils.isEmpty(smsCode)) {

            resultCode = this.joinBySmsCode(smsCode);

        } else {
            result = "参数无效";
        }

        success = resultCode == 1;
        // Example: joinBySmsCode returns -3005, so success is false and the description becomes
        // the already-a-member message.
        if (TextUtils.isEmpty(result)) {
            if (resultCode == -5) {
                result = "验证失败,请重新登录";
            } else if (resultCode == -3005) {
                result = "您已是此店铺的一员";
            } else if (resultCode == -120) {
                result = "您使用的版本过低，请尽快升级";
            } else if (resultCode == -3) {
                result = "网络错误，请重试";
            } else if (resultCode == -3006) {
                result = "二维码无效,请重新扫描";
            } else if (resultCode == -3009) {
                result = "邀请码无效或手机号无授权";
            } else if (resultCode == -3008) {
                result = "已超过人数上限";
            } else if (!success) {
                result = "加入店铺失败";
            }
        }

        // On success roles are refreshed, all provider URIs are notified, and the account book URI
        // is notified explicitly.
        if (success) {

            PermissionHelper.refreshRole(this);
            ProviderUris.notifyAllChanged(this);
            getContentResolver().notifyChange(ProviderUris.UserInfoUris.AccountBookInfoUris.
                    accountBookInfoUri(getPackageName()), null);
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.result", success);
        intent.putExtra("extra.resultDescription", result);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns 0 without any server call when the current session is not a SyncUserAgent;
     * handleJoinAccountBook treats 0 as failure.
     */
    public int joinByQrCode(String qrCode) {

        int resultCode = 0;
        UserManager userManager = UserManager.getInstance(this);
        AbstractSession session = userManager.getCurrentUser();

        if (session instanceof SyncUserAgent) {
            SyncUserAgent sua = (SyncUserAgent) session;
            resultCode = sua.joinBookByQrCode(this, qrCode);
        }

        return resultCode;
    }

    /**
     * Same as joinByQrCode, but uses the SMS invite code; it also returns 0 for a
     * non-SyncUserAgent session.
     */
    public int joinBySmsCode(String smsCode) {

        int resultCode = 0;
        UserManager userManager = UserManager.getInstance(this);
        AbstractSession session = userManager.getCurrentUser();

        if (session instanceof SyncUserAgent) {
            SyncUserAgent sua = (SyncUserAgent) session;
            resultCode = sua.joinBookBySms(this, smsCode);
        }

        return resultCode;
    }

    /**
     * Revokes a shop member's access. A missing extra.userId replies false with an empty
     * description and makes no server call.
     */
    public void handleRemoveBookMember(Intent intent) {

        boolean result = false;
        String resultDesc = "";

        String userId = intent.getStringExtra("extra.userId");
        if (!TextUtils.isEmpty(userId)) {

            result = this.removeBookMember(userId);
            // Any false from removeBookMember, including one caused by a non-SyncUserAgent
            // session, gets the same message saying only the shop owner can remove members.
            if (!result) {
                resultDesc = "删除店铺成员失败,只有店长可以删除成员";
            }
        }

        // Provider URIs are notified only after a successful removal.
        if (result) {
            ProviderUris.notifyAllChanged(this);
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", resultDesc);
        broadcastManager.sendBroadcast(intent);
    }

    public boolean removeBookMember(String userId) {
        UserManager userManager = UserManager.getInstance(this);
        AbstractSession session = userManager.getCurrentUser();
        boolean result = false;

        if (session instanceof SyncUserAgent) {
            SyncUserAgent sua = (SyncUserAgent) session;
            result = sua.revokeMember(this, userId);
        }

        return result;
    }

    /**
     * Saves the user profile from extra.userInfo to the server. updateUser codes map to messages:
     * 1 is success, -5 means logged in on another device, -3 is a network problem, and anything
     * else is a generic save failure.
     */
    public void handleUpdateUserInfo(Intent intent) {

        UserManager userManager = UserManager.getInstance(this);
        AbstractSession session = userManager.getCurrentUser();
        boolean result = false;
        String resultDesc;

        if (session instanceof SyncUserAgent) {
            SyncUserAgent sua = (SyncUserAgent) session;
            UserInfo userInfoEntity = intent.getParcelableExtra("extra.userInfo");

            int code = sua.updateUser(userInfoEntity);
            if (code == 1) {
                result = true;
                resultDesc = "";
            } else if (code == -5) {
                resultDesc = "您的账号已在其他设备登录,请重新登录.";
            } else if (code == -3) {
                resultDesc = "请检查网络连接,稍候再试.";
            } else {
                resultDesc = "用户信息保存失败";
            }
        } else {
            // A non-SyncUserAgent session is asked to log in again and no update is attempted.
            resultDesc = "请重新登录";
        }


        // Only a successful save notifies observers of the user info URI.
        if (result) {
            this.getContentResolver().notifyChange(ProviderUris.UserInfoUris.userInfoUri(this.getPackageName()), null);
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", resultDesc);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Refreshes the current user from the server. If the refresh returns null, the session is
     * logged out and callers are told it was signed in on another device.
     */
    public void handleRequestUserInfo(Intent intent) {

        UserManager userManager = UserManager.getInstance(this);
        AbstractSession session = userManager.getCurrentUser();

        UserInfo userInfo = null;
        String result = "";

        if (session instanceof SyncUserAgent) {
            SyncUserAgent sua = (SyncUserAgent) session;

            userInfo = sua.refreshUserInfo();
        } else {
            result = "请重新登录";
        }

        if (userInfo != null) {
            this.getContentResolver().notifyChange(ProviderUris.UserInfoUris.userInfoUri(this.getPackageName()), null);
        } else if (session instanceof SyncUserAgent) {
            SyncUserAgent sua = (SyncUserAgent) session;
            sua.logout();
            result = "您的账号已在其他设备登录,请重新登录.";
            this.getContentResolver().notifyChange(ProviderUris.UserInfoUris.userInfoUri(this.getPackageName()), null);
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        // extra.result is true only when fresh user info arrived; extra.userInfo is null
        // otherwise, including for non-SyncUserAgent sessions.
        intent.putExtra("extra.result", userInfo != null);
        intent.putExtra("extra.resultDescription", result);
        intent.putExtra("extra.userInfo", userInfo);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Declares no methods, so binding gives clients no way to call into the service.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * Notifies the user info URI, the account book URI and every provider URI. Login,
     * registration, logout and local-user switching call this after a change.
     */
    private void notifyUserChanged() {
        this.getContentResolver().notifyChange(ProviderUris.UserInfoUris.userInfoUri(this.getPackageName()), null);
        this.getContentResolver().notifyChange(ProviderUris.UserInfoUris.AccountBookInfoUris.accountBookInfoUri(this.getPackageName()), null);
        ProviderUris.notifyAllChanged(this);
    }

    /**
     * 请求重置密码的短信验证码, 结果以广播 action.requestResetPwdCode 返回
     */
    public static void requestResetPwdCode(Context context, String phone) {
        // No extra.userVoice is added, so handleRequestResetPwdCode reads its default of false.
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.requestResetPwdCode");
        intent.putExtra("extra.userName", phone);
        context.startService(intent);
    }

    /**
     * 验证重置密码的短信验证码, 结果以广播 action.checkResetPwdCode 返回(extra.checkCode)
     */
    public static void checkResetPwdCode(Context context, String phone, String code) {
        Intent intent = new Intent(context, UserService.class);
        // The phone number goes in as extra.userName, which is the key handleCheckResetPwdCode
        // reads.
        intent.setAction("action.checkResetPwdCode");
        intent.putExtra("extra.userName", phone);
        intent.putExtra("extra.code", code);
        context.startService(intent);
    }

    /**
     * 用验证通过的 checkCode 重置密码, 结果以广播 action.resetPwd 返回
     */
    public static void resetPassword(Context context, String phone, String password, String checkCode) {
        // checkCode must be the extra.checkCode value from a successful checkResetPwdCode reply.
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.resetPwd");
        intent.putExtra("extra.userName", phone);
        intent.putExtra("extra.userPassword", password);
        intent.putExtra("extra.checkCode", checkCode);
        context.startService(intent);
    }

    /**
     * 保存用户资料到服务器, 结果以广播 action.updateUserInfo 返回
     */
    public static void updateUserInfo(Context context, UserInfo userInfo) {
        // The handler reads this back with getParcelableExtra under the same extra.userInfo key.
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.updateUserInfo");
        intent.putExtra("extra.userInfo", userInfo);
        context.startService(intent);
    }

    /**
     * 退出登录, 结果以广播 action.logout 返回
     */
    public static void logout(Context context) {
        // Handled after stopServices, and background sync is not restarted afterwards.
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.logout");
        context.startService(intent);
    }

    /**
     * 验证账号密码(不登录), 结果以广播 action.validateUser 返回
     */
    public static void validateUser(Context context, String phone, String password) {
        // The reply's extra.result is true when the credentials map to a non-empty user id; the
        // current session is not changed here.
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.validateUser");
        intent.putExtra("extra.userName", phone);
        intent.putExtra("extra.userPassword", password);
        context.startService(intent);
    }

    /**
     * 账号登录, 结果以广播 action.login 返回(extra.loginResult)
     */
    public static void login(Context context, String phone, String password) {
        // This action stops the manifest service and background sync, runs handleLogin, then
        // restarts sync whether or not the login succeeded.
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.login");
        intent.putExtra("extra.userName", phone);
        intent.putExtra("extra.userPassword", password);
        context.startService(intent);
    }

    /**
     * 请求注册短信验证码, 结果以广播 action.requestRegistCode 返回
     */
    public static void requestRegistCode(Context context, String phone) {
        // Sent without extra.userVoice, so the handler passes false to checkRegistered.
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.requestRegistCode");
        intent.putExtra("extra.userName", phone);
        context.startService(intent);
    }

    /**
     * 用短信验证码注册账号, 结果以广播 action.userRegister 返回(extra.userRegisterResult)
     */
    public static void userRegister(Context context, String phone, String password, String code) {
        // Empty phone or password is rejected in handleUserRegister before any server call; code
        // may be null and is passed through as given.
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.userRegister");
        intent.putExtra("extra.userName", phone);
        intent.putExtra("extra.userPassword", password);
        intent.putExtra("extra.code", code);
        context.startService(intent);
    }

    /**
     * 扫描店铺二维码加入店铺, 结果以广播 action.joinAccountBook 返回
     */
    public static void joinAccountBook(Context context, String qrCode) {
        // Only extra.qrCode is set, so handleJoinAccountBook takes the QR branch.
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.joinAccountBook");
        intent.putExtra("extra.qrCode", qrCode);
        context.startService(intent);
    }

    /**
     * 用短信邀请码加入店铺, 结果以广播 action.joinAccountBook 返回
     */
    public static void joinAccountBookByInviteCode(Context context, String inviteCode) {
        // Only extra.smsCode is set, so the QR branch is skipped and the invite code is used.
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.joinAccountBook");
        intent.putExtra("extra.smsCode", inviteCode);
        context.startService(intent);
    }

    /**
     * 查询当前用户的专业版状态, 结果以广播 action.checkMMRMemberStatus 返回
     */
    public static void checkMMRMemberStatus(Context context) {
        // No extras are needed; the handler reads everything from the current session.
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("action.checkMMRMemberStatus");
        context.startService(intent);
    }

}
