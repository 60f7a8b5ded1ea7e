/*
 * Keeps one shared account manager that tracks the active session: a local LegacySession, or a
 * SyncUserAgent tied to a per-user database. On construction it reads the last used user id from
 * the account directory and reopens that user, or falls back to the local session. Registration
 * and login send a UserRequest, save the returned UserInfo into that user's database through
 * openDatabase, and then call switchUser to make it current. On failure they go back to the
 * earlier session. switchUser and switchToLocalUser replace the shared currentUser and database
 * fields under lock while the previous session holds its write lock.
 */
package com.melvaren.useragent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.analytics.FlurryTracker;
import com.melvaren.lib.common.net.HttpResult;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.UserDataOpService;
import com.melvaren.lib.modcore.UserServiceManager;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.helper.StoragePaths;
import com.melvaren.useragent.storage.BookFileSync;
import com.melvaren.useragent.request.UserRequest;
import com.melvaren.useragent.result.LoginResult;
import com.melvaren.useragent.result.RegisterResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserManager {

    private static final String TAG = "UserManager";

    /**
     * Null until getInstance first runs, and null again after release.
     */
    private static UserManager instance = null;

    /**
     * 应用程序上下文
     */
    private Context appContext;

    private StoragePaths storage = null;
    /**
     * Open database of the current synced user. switchUser sets it; switchToLocalUser closes it
     * and sets it to null; release closes it.
     */
    private UserServiceManager database = null;

    /**
     * 当前账号在使用
     */
    private AbstractSession currentUser = null;
    /**
     * Guards currentUser and database in getCurrentUser, getCurrentUserInfo, switchUser and
     * switchToLocalUser. register, login and listUsers read currentUser without taking it.
     */
    private final Object lock = new Object();

    /**
     * storage and appContext must both be set before initCurrentUser, because it reads the account
     * directory and may build a LegacySession from them.
     */
    public UserManager(Context context) {
        this.storage = new StoragePaths(context);

        this.appContext = context.getApplicationContext();

        initCurrentUser();
    }

    /**
     * The context is used only by the call that creates the instance. Later calls ignore their
     * argument and return the existing manager.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Closes the current session and database, then drops the instance. The next getInstance
     * builds a new manager that reads the last user id again.
     */
    public static void release() {
        if (instance != null) {
            if (instance.currentUser != null) {
                instance.currentUser.close();
            }
            if (instance.database != null) {
                instance.database.close();
            }
        }
        instance = null;
    }

    /**
     * 初始化当前用户信息
     */
    private void initCurrentUser() {
        // An empty or missing id selects the local session with the fixed id "00000". Otherwise
        // switchUser's result is stored directly, so a failed switch leaves currentUser null.
        String lastUserId = BookFileSync.readLastUserId(storage.getAccountDir().getAbsolutePath());
        if (TextUtils.isEmpty(lastUserId)) {
            currentUser = new LegacySession(appContext, storage);
            com.melvaren.lib.modcore.ServiceManager.setCurrentUserId("00000");
        } else {
            currentUser = switchUser(lastUserId);
        }
    }

    /**
     * @return 返回新建的用户，注册失败返回null
     */
    public UserInfo autoRegister() {
        // The timed event covers only the network request, not the local save below.
        FlurryTracker.logEvent("/T/UserManager/autoRegister", true);
        UserRequest request = new UserRequest();
        UserInfo info = request.getUserInfo();
        FlurryTracker.endTimedEvent("/T/UserManager/autoRegister");
        if (info != null) {
            String newUserId = info.getUserId();
            // The new user is saved to its own database but not made current. A null return means
            // the request, the database open or the save failed; updateUserInfo2 returning 0 means
            // success.
            UserServiceManager serviceManager = openDatabase(newUserId);
            if (serviceManager != null) {
                UserDataOpService dataOpService = serviceManager.getUserDataOpService();
                if (dataOpService.updateUserInfo2(info) == 0) {
                    return info;
                } else {
                    Log.d(TAG, "保存静默注册结果失败. userInfo: " + info.toString());
                }
            } else {
                Log.d(TAG, "初始化目录结构及打开数据库失败");
            }
        }
        return null;
    }

    public boolean removeUserData(String userId) {
        // Deletes the stored files for userId under the account directory and returns
        // BookFileSync's result.
        return BookFileSync.removeUserData(storage.getAccountDir().getAbsolutePath(), userId);
    }

    public boolean checkRegistered(String account, boolean mobile) {
        UserRequest request = new UserRequest();
        // Returns whatever sendRegisterCode reports for the account.
        return request.sendRegisterCode(account, mobile);
    }

    public boolean sendVerifyCode(String account, boolean mobile) {
        UserRequest request = new UserRequest();
        return request.sendPasswordCode(account, mobile);
    }

    public String fetchPassword(String account, String verifyCode) {
        UserRequest request = new UserRequest();
        return request.checkCode(account, verifyCode, "getpwd");
    }

    public String resetPassword(String account, String password, String verifyCode) {
        UserRequest request = new UserRequest();
        return request.resetPassword(account, password, verifyCode);
    }

    public boolean isOnline() {
        UserRequest request = new UserRequest();
        // True only when getRandomCode returns exactly 1.
        return request.getRandomCode() == 1;
    }

    public RegisterResult register(String account, String password, String verifyCode) {
        UserInfo anyInfo = new UserInfo();
        // With a local session, anyInfo stays an empty UserInfo, so its user id is empty and the
        // branch below runs a fresh auto-registration.
        if (currentUser instanceof SyncUserAgent) {
            anyInfo = ((SyncUserAgent) currentUser).getUserInfo();
        }
        FlurryTracker.logEvent("/T/UserManager/userRegister", true);
        try {
            RegisterResult result = new RegisterResult();
            String name = anyInfo.getDisplayName();
            // A fresh anonymous user is created when there is no user id, or when the current user
            // already has a display name and so is bound to an account. An unbound synced user is
            // reused as it is.
            if (TextUtils.isEmpty(anyInfo.getUserId())
                    || !TextUtils.isEmpty(name)) {
                Log.d(TAG, "未系统自动注册或当前用户已经绑定,重新进行系统注册后再绑定");
                String oldUId = anyInfo.getUserId();
                anyInfo = autoRegister();
                if (anyInfo != null) {
                    // If the new user cannot be loaded, the earlier session is restored. An empty
                    // oldUId means the earlier session was local.
                    AbstractSession temp = switchUser(anyInfo.getUserId());
                    if (temp == null) {
                        result.setSuccess(false);
                        result.setMessage("新注册用户切换失败");
                        if (TextUtils.isEmpty(oldUId)) {
                            switchToLocalUser();
                        } else {
                            switchUser(oldUId);
                        }
                        return result;
                    }
                    SyncUserAgent syncUser = (SyncUserAgent) temp;
                    FlurryTracker.logEvent("/T/UserManager/migrateBook", true);
                    // Moves the local books into the new user. Server code 20003 passes the
                    // server's own message through; other failures get a generic message and the
                    // same restore as above.
                    boolean success = syncUser.migrateLocalBook(appContext);
                    FlurryTracker.endTimedEvent("/T/UserManager/migrateBook");
                    if (!success) {
                        HttpResult res = syncUser.getLastResult();
                        if (res != null && 20003 == res.getCode()) {
                            result.setMessage(res.getMessage());
                        } else {
                            result.setMessage("初始化数据失败");
                        }
                        result.setSuccess(false);
                        if (TextUtils.isEmpty(oldUId)) {
                            switchToLocalUser();
                        } else {
                            switchUser(oldUId);
                        }
                        return result;
                    }
                } else {
                    result.setSuccess(false);
                    result.setMessage("注册失败");
                    return result;
                }
            } else {
                // Here the current user is an unbound synced user. Books are migrated only when it
                // has no current book yet, and a failure does not switch sessions.
                if (currentUser instanceof SyncUserAgent) {
                    SyncUserAgent syncUser = (SyncUserAgent) currentUser;
                    String bookId = syncUser.getCurrentBookId();
                    if (TextUtils.isEmpty(bookId)) {
                        FlurryTracker.logEvent("/T/UserManager/migrateBook", true);
                        boolean success = syncUser.migrateLocalBook(appContext);
                        FlurryTracker.endTimedEvent("/T/UserManager/migrateBook");
                        if (!success) {
                            HttpResult res = syncUser.getLastResult();
                            if (res != null && 20003 == res.getCode()) {
                                result.setMessage(res.getMessage());
                            } else {
                                result.setMessage("初始化数据失败");
                            }
                            result.setSuccess(false);
                            return result;
                        }
                    }
                } else {
                    result.setSuccess(false);
                    result.setMessage("注册失败,初始化异常");
                    return result;
                }
            }
            // Example: from the local session, autoRegister creates user X, switchUser and
            // migrateLocalBook run for X, and registerRemote then binds the account to X.
            String userId = anyInfo.getUserId();
            FlurryTracker.logEvent("/T/UserManager/bindUser", true);
            result = registerRemote(userId, account, password, verifyCode);
            FlurryTracker.endTimedEvent("/T/UserManager/bindUser");
            if (result.isSuccess()) {
                // Switching again after a successful bind reloads the session so it picks up the
                // user info that registerRemote just saved.
                AbstractSession temp = switchUser(userId);
                if (temp == null) {
                    result.setSuccess(false);
                    result.setMessage("无法加载用户" + account + ",请重新登录");
                }
            }
            return result;
        } finally {
            // Runs on every return path, so the userRegister timed event is always closed.
            FlurryTracker.endTimedEvent("/T/UserManager/userRegister");
        }
    }

    /**
     * A server failure is returned untouched. A server success is kept only if the returned
     * UserInfo can be saved into that user's database. A failed open or save turns it into a
     * failure with a message.
     */
    private RegisterResult registerRemote(String userId, String account, String password, String verifyCode) {
        UserRequest request = new UserRequest();
        RegisterResult result = request.register(userId, account, password, verifyCode);
        if (result.isSuccess()) {
            UserInfo info = result.getUserInfo();
            UserServiceManager serviceManager = openDatabase(info.getUserId());
            if (serviceManager != null) {
                UserDataOpService opService = serviceManager.getUserDataOpService();
                if (opService.updateUserInfo2(info) == 0) {
                    result.setSuccess(true);
                    result.setUserInfo(info);
                } else {
                    Log.d(TAG, "保存注册结果失败. userInfo: " + info.toString());
                    result.setSuccess(false);
                    result.setMessage("保存注册信息失败");
                }
            } else {
                Log.d(TAG, "初始化目录结构及打开数据库失败");
                result.setSuccess(false);
                result.setMessage("初始化用户失败");
            }
        }
        return result;
    }

    public LoginResult login(String account, String password) {
        FlurryTracker.logEvent("/T/UserManager/login", true);
        // loginSimple has already saved the server's UserInfo locally before any session switch.
        LoginResult loginResult = loginSimple(account, password);
        FlurryTracker.endTimedEvent("/T/UserManager/login");
        if (loginResult.isSuccess()) {
            AbstractSession former = currentUser;
            String userId = loginResult.getUserInfo().getUserId();
            SyncUserAgent syncUser;
            // switchUser returns a SyncUserAgent or null. On null, the session is unchanged and
            // the rollback below still runs.
            if ((syncUser = (SyncUserAgent) switchUser(userId)) == null) {
                loginResult.setSuccess(false);
                loginResult.setMessage("无法切换到登录账户");
            } else {
                String currentBookId = syncUser.getCurrentBookId();
                // No current book id yet means this database has never been synced, which picks
                // fixDataAfterSync over syncCurrentBook below.
                boolean firstTimeLogin = TextUtils.isEmpty(currentBookId);
                FlurryTracker.logEvent("/T/UserManager/login/connect", true);
                boolean loginValid = syncUser.syncAccountBooks(appContext);
                FlurryTracker.endTimedEvent("/T/UserManager/login/connect");
                Log.d(TAG, "login#connect#result:" + loginValid);

                if (!loginValid) {
                    loginResult.setSuccess(false);
                    HttpResult result = syncUser.getLastResult();
                    // The server message is used only when the last result's status is not
                    // "success"; otherwise the fallback text is used.
                    if (result != null && !result.getStatus().equals("success")) {
                        loginResult.setMessage(result.getMessage());
                    }
                    if (TextUtils.isEmpty(loginResult.getMessage())) {
                        loginResult.setMessage("连接店铺失败,无法获取店铺基本信息");
                    }
                }
                if (!loginResult.isSuccess()) {
                    HttpResult result = syncUser.getLastResult();
                    // A null last result is reported as a network error. Codes 20003 and 20004
                    // replace the message with the server's own. The new session is then logged
                    // out before the rollback below.
                    if (result == null) {
                        loginResult.setMessage("网络错误，请重试");
                    } else if (20003 == result.getCode() || result.getCode() == 20004) {
                        loginResult.setMessage(result.getMessage());
                    }
                    syncUser.logout();
                } else {
                    // 如果是第一次登录数据库
                    if (firstTimeLogin) {
                        // Only a nonzero error code from fixDataAfterSync is logged; it does not
                        // fail the login.
                        ServiceManager dataHandler = syncUser.getManager();
                        if (dataHandler != null) {
                            int errorCode = dataHandler.getSyncService().fixDataAfterSync();
                            if (errorCode != 0) {
                                Log.d(TAG, "fixDataAfterSync result: " + errorCode);
                            }
                        }
                    } else {
                        // A user who has synced before refreshes only the current book.
                        syncUser.syncCurrentBook();
                    }
                }
            }
            // Any failure after a successful server login first returns to the session that was
            // current before the login. It then deletes the local data for that user id, unless
            // that id belongs to the restored session.
            if (!loginResult.isSuccess()) {
                String formerId = null;
                // Example: the session was user A and A's login fails after the switch. The code
                // switches back to A, formerId equals userId, and A's data is kept.
                if (former == null || former instanceof LegacySession) {
                    switchToLocalUser();
                } else {
                    formerId = ((SyncUserAgent) former).getUserInfo().getUserId();
                    switchUser(formerId);
                }
                if (!userId.equals(formerId)) {
                    removeUserData(userId);
                }
            }
        }
        return loginResult;
    }

    public String loginForUserId(String account, String password) {
        // With createIfInvalid true, authenticate saves nothing locally. This only returns the
        // server's user id, or null on failure, and never changes the session.
        LoginResult loginResult = authenticate(account, password, true);
        if (loginResult.isSuccess()) {
            UserInfo userInfo = loginResult.getUserInfo();
            return userInfo.getUserId();
        }
        return null;
    }

    private LoginResult loginSimple(String account, String password) {
        return authenticate(account, password, false);
    }

    /**
     * The UserInfo is saved locally only when the login succeeded and createIfInvalid is false. A
     * failed open or save turns the success into a failure.
     */
    private LoginResult authenticate(String account, String password, boolean createIfInvalid) {
        UserRequest request = new UserRequest();
        LoginResult loginResult = request.login(account, password, createIfInvalid);
        if (loginResult.isSuccess() && !createIfInvalid) {
            UserInfo userInfo = loginResult.getUserInfo();
            UserServiceManager dbManager = openDatabase(userInfo.getUserId());
            if (dbManager != null) {
                UserDataOpService opService = dbManager.getUserDataOpService();
                if (opService.updateUserInfo2(userInfo) != 0) {
                    Log.d(TAG, "更新登录结果失败. userInfo: " + userInfo.toString());
                    loginResult.setSuccess(false);
                    loginResult.setMessage("更新登录信息失败");
                }
            } else {
                Log.d(TAG, "初始化目录结构及打开数据库失败");
                loginResult.setSuccess(false);
                loginResult.setMessage("初始化用户失败");
            }
        }
        return loginResult;
    }

    public AbstractSession getCurrentUser() {
        synchronized (lock) {
            // May be null if the startup switch to the last user failed.
            return currentUser;
        }
    }

    public UserInfo getCurrentUserInfo() {
        synchronized (lock) {
            // Null while the local session is active.
            UserInfo info = null;
            if (currentUser instanceof SyncUserAgent) {
                SyncUserAgent agent = (SyncUserAgent) currentUser;
                info = agent.getUserInfo();
            }
            return info;
        }
    }

    public AbstractSession switchToLocalUser() {
        synchronized (lock) {
            // When already local, the session is kept and only the current user id is set again.
            if (currentUser instanceof LegacySession) {
                Log.d(TAG, "switchLocalUser#当前已经是本地用户了");
            } else {
                AbstractSession former = currentUser;
                try {
                    // 加写锁
                    if (former != null) {
                        // The previous session's write lock is held while its database and session
                        // close; the finally block releases it even if a close throws.
                        former.lockWrite();
                    }

                    if (database != null) {
                        database.close();
                        database = null;
                    }
                    if (currentUser != null) {
                        currentUser.close();
                    }

                    currentUser = new LegacySession(appContext, storage);
                } finally {
                    if (former != null) {
                        former.unlockWrite();
                    }
                }
            }
            // Set on both paths, so the id is "00000" whenever this returns.
            com.melvaren.lib.modcore.ServiceManager.setCurrentUserId("00000");
            return currentUser;
        }
    }

    /**
     * 切换到指定用户，失败返回null
     */
    public AbstractSession switchUser(String userId) {
        synchronized (lock) {
            // Stays empty for a local or null session, so any target id counts as a different user
            // below.
            String preUid = "";
            if (currentUser instanceof SyncUserAgent) {
                SyncUserAgent agent = (SyncUserAgent) currentUser;
                preUid = agent.getUserInfo().getUserId();
            }
            SyncUserAgent syncUser = null;
            // If the open fails, null is returned and the current session and database are
            // untouched.
            UserServiceManager serviceManager = openDatabase(userId);
            if (serviceManager != null) {
                UserDataOpService opService = serviceManager.getUserDataOpService();
                if (opService == null) {
                    // The newly opened manager is closed because it cannot be used without an op
                    // service.
                    serviceManager.close();
                    Log.e(TAG, "init user data op service fail.");
                } else {
                    UserInfo userInfo = opService.getUserInfo();
                    // With no stored UserInfo, null is returned and the session is not changed.
                    if (userInfo != null) {
                        AbstractSession former = currentUser;
                        try {
                            // 加写锁
                            if (former != null) {
                                former.lockWrite();
                            }

                            // The old database and session are closed only when the target id
                            // differs from the current synced user. For the same id they are
                            // simply replaced.
                            if (!preUid.equals(userInfo.getUserId())) {
                                if (database != null) {
                                    database.close();
                                }
                                if (currentUser != null) {
                                    currentUser.close();
                                }
                            }
                            database = serviceManager;

                            syncUser = new SyncUserAgent(opService, userInfo, storage);
                            currentUser = syncUser;
                            com.melvaren.lib.modcore.ServiceManager.setCurrentUserId(userId);

                            // Saved so the next constructor reopens this user through
                            // initCurrentUser.
                            BookFileSync.saveLastUserId(storage.getAccountDir().getAbsolutePath(), userId);
                        } finally {
                            if (former != null) {
                                former.unlockWrite();
                            }
                        }
                    }
                }
            }
            return syncUser;
        }
    }

    public List<UserInfo> listUsers() {
        List<UserInfo> users = new ArrayList<UserInfo>();
        // listFiles returns null when the account directory cannot be read, and the method then
        // returns an empty list.
        File[] files = storage.getAccountDir().listFiles();
        if (files != null) {
            String currentUserId = "";
            if (currentUser instanceof SyncUserAgent) {
                currentUserId = ((SyncUserAgent) currentUser).getUserInfo().getUserId();
            }
            // Each subdirectory name is treated as a user id. Directories whose database fails to
            // open, or that hold no UserInfo, are skipped.
            for (File f : files) {
                if (f.isDirectory()) {
                    String name = f.getName();
                    UserServiceManager serviceManager = openDatabase(name);
                    if (serviceManager != null) {
                        UserDataOpService opService = serviceManager.getUserDataOpService();
                        if (opService != null) {
                            UserInfo info = opService.getUserInfo();
                            if (info != null) {
                                users.add(info);
                            }
                        }
                        // Every manager opened here is closed except the one whose name matches
                        // the current user id.
                        if (!name.equals(currentUserId)) {
                            serviceManager.close();
                        }
                    }
                }
            }
        }
        return users;
    }

    private UserServiceManager openDatabase(String userId) {
        String accountInfoPath = storage.getAccountInfoPath(userId);
        // The database path comes from storage for this id. A null result is logged and returned
        // to the caller, which must check it.
        UserServiceManager serviceManager = UserServiceManager.open(accountInfoPath);
        if (serviceManager == null) {
            Log.i(TAG, "open database fail. user id = " + userId);
        }
        return serviceManager;
    }

}
