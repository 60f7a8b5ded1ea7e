/*
 * Acts as the per-user session that ties local account-book records, per-book databases and the
 * sync server together. Local records come from UserDataOpService, each book's database is opened
 * lazily through getManager and cached by parsed book id, and currentBookId picks the book that
 * most member, invite and sync calls act on. Joining, migrating and connecting a book follow one
 * pattern: a server request, a local record, a database fetched or built through SyncAgent, then
 * adding the user as a book member and pushing, with files and the server relation undone when a
 * step fails. Book switches, syncs and pushes run between the lockWrite and unlockWrite calls
 * inherited from AbstractSession, and the sync listener also calls them around each SyncAgent run.
 */
package com.melvaren.useragent;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.melvaren.lib.common.analytics.FlurryTracker;
import com.melvaren.lib.common.net.HttpResult;
import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.lib.common.utils.FileUtils;
import com.melvaren.lib.modcore.BookInfoService;
import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.UserDataOpService;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.sync.SyncAgent;
import com.melvaren.sync.SyncStrategy;
import com.melvaren.useragent.bean.MMRMember;
import com.melvaren.useragent.bean.MMRSrvWindow;
import com.melvaren.useragent.request.ApiConfig;
import com.melvaren.useragent.request.AuthorizeRequest;
import com.melvaren.useragent.request.BaseRequest;
import com.melvaren.useragent.request.BookRequest;
import com.melvaren.useragent.request.UserRequest;
import com.melvaren.useragent.request.WindowRequest;
import com.melvaren.useragent.storage.BookFileSync;
import com.melvaren.useragent.storage.FileCopier;
import com.melvaren.useragent.helper.DatabaseBackupManager;
import com.melvaren.useragent.helper.QrCodeHelper;
import com.melvaren.useragent.helper.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SyncUserAgent extends AbstractSession {

    /**
     * Resolves the per-user directories and file paths for book databases, sync caches and temp
     * files; every file operation in this class gets its paths here.
     */
    protected StoragePaths paths;

    /**
     * Local store of the user record and account-book records; most methods use it without a null
     * check, and only some public entry points test it first.
     */
    private UserDataOpService dataOp;

    /**
     * Logged-in user whose token goes with every server request; an empty token is what the sync
     * and push entry points report as -5.
     */
    private UserInfo userInfo = null;
    /**
     * Open book databases keyed by Integer.parseInt of the book id; filled by getManager, emptied
     * per book by closeBook and all at once by close.
     */
    private SparseArray<ServiceManager> managers = new SparseArray<>();
    /**
     * Book that the current-book methods act on; an empty string means none is selected, and
     * getManager() then returns null.
     */
    private String currentBookId = "";
    /**
     * Message of the last failed server request, set only by some methods and never cleared on
     * success, so it is meaningful only right after a failure.
     */
    private String lastError = "";

    /**
     * Attached to every SyncAgent made by createSyncTask, so lockWrite is called when the agent
     * starts and unlockWrite when it finishes.
     */
    private SyncAgent.SyncCallback syncListener = new SyncAgent.SyncCallback() {
        @Override
        public void start() {
            lockWrite();
        }

        @Override
        public void finish() {
            unlockWrite();
        }
    };

    /**
     * Picks a current book at once; the selectDefaultBook result is dropped, so currentBookId may
     * stay empty when no book is connected, or point at a book whose database failed to open.
     */
    public SyncUserAgent(UserDataOpService dataOp, UserInfo userInfo, StoragePaths paths) {
        this.dataOp = dataOp;
        this.userInfo = userInfo;
        this.paths = paths;
        selectDefaultBook();
    }

    public ArrayList<MMRSrvWindow> getSrvWindows() {
        // Server-only call with the user's token; no local state is read or changed.
        return new WindowRequest().fetchWindows(userInfo.getToken());
    }

    public MMRMember getMember() {
        // Server-only call with the user's token; the result is not stored.
        return new UserRequest().getMember(userInfo.getToken());
    }

    /**
     * Lists the current book's members from the server. A null list from the request returns null
     * with lastError set from its result; otherwise a new, possibly empty, filtered list is
     * returned.
     */
    public ArrayList<BookMember> getMembers(boolean skipSelf, boolean skipAdmin) {
        BookRequest request = new BookRequest();

        String token = userInfo.getToken();
        List<BookMember> members = request.getRelationList(token, currentBookId);

        ArrayList<BookMember> memberSet = null;
        if (members == null) {
            lastError = request.getResult().getMessage();
        } else {
            memberSet = new ArrayList<>();
            String selfId = userInfo.getUserId();

            for (BookMember member : members) {
                // && binds tighter than ||, so a member is skipped when (skipAdmin and its type is
                // 1) or (skipSelf and its user id equals ours); with both flags false every member
                // is kept.
                if (skipAdmin && member.getType() == 1
                        || skipSelf && selfId.equals(member.getUserId())) {
                    continue;
                }
                memberSet.add(member);
            }
        }
        return memberSet;
    }

    /**
     * 更新成员状态
     * @param memberId 成员ID
     */
    public boolean updateMemberStatus(String memberId, boolean enabled) {
        BookRequest request = new BookRequest();

        String token = userInfo.getToken();
        String bookId = currentBookId;
        // The server call takes a disabled flag, so enabled=true is sent as false and the reverse;
        // on failure lastError takes the request message.
        boolean disabled = !enabled;

        boolean success = request.setRelationStatus(token, bookId, memberId, disabled);
        if (!success) {
            lastError = request.getResult().getMessage();
        }
        return success;
    }

    /**
     * Calls authorizeMachine with the current book id as operator and the given book id as target;
     * returns 1 on success, otherwise the toErrorCode value, and touches no local record or file.
     */
    public int exitBook(String bookId) {
        String token = userInfo.getToken();
        String operator = currentBookId;

        int resultCode;
        AuthorizeRequest request = new AuthorizeRequest();
        if (!request.authorizeMachine(token, operator, bookId)) {
            HttpResult result = request.getResult();
            resultCode = toErrorCode(result);
        } else {
            resultCode = 1;
        }

        return resultCode;
    }

    /**
     * Maps a failed server result to this class's negative codes: null gives -3, 20003 or 20004
     * give -120, 20102 or 20323 give -5, 20002 gives -3006, 20203 gives -6, 20207 gives -3007,
     * anything else -4000. Example: a result with code 20102 returns -5, the same code the sync
     * methods return for an empty token.
     */
    private int toErrorCode(HttpResult result) {
        int resultCode;
        if (result == null) {
            resultCode = -3;
        } else if (result.getCode() == 20003
                || result.getCode() == 20004) {
            resultCode = -120;
        } else if (result.getCode() == 20102
                || result.getCode() == 20323) {
            resultCode = -5;
        } else if (result.getCode() == 20002) {
            resultCode = -3006;
        } else if (result.getCode() == 20203) {
            resultCode = -6;
        } else if (result.getCode() == 20207) {
            resultCode = -3007;
        } else {
            resultCode = -4000;
        }
        return resultCode;
    }

    /**
     * 加入账本扫码
     * @param context context
     * @param code 二维码
     * @return int
     */
    public int joinBookByCode(Context context, String code) {
        // An invalid code returns -3006 before any network call, the same value toErrorCode gives
        // for server code 20002.
        if (!QrCodeHelper.isValidQrCode(code)) {
            return -3006;
        }

        int resultCode;

        String token = userInfo.getToken();
        String authorizeCode = QrCodeHelper.getUuid(code);
        // Stays empty until the server names a book, so the cleanup at the end runs only once a
        // book id is known.
        String bookId = "";

        AccountBooksInfo connectBooks;
        AuthorizeRequest request = new AuthorizeRequest();
        // 返回 20206 时重新查询,直到二维码失效或线程被中断
        do {
            // Thread.interrupted() also clears the thread's interrupt flag, so a caller that
            // interrupts to stop this poll will not see the flag set afterwards.
            connectBooks = request.queryAuthorize(token, authorizeCode);
        } while (request.getResult().getCode() == 20206
                && QrCodeHelper.isValidQrCode(code)
                && !Thread.interrupted());

        // connectBooks holds the last poll's answer; a null there, including a poll that stopped
        // because the code expired or the thread was interrupted, is mapped through toErrorCode.
        if (connectBooks == null) {
            resultCode = toErrorCode(request.getResult());
        } else {
            bookId = connectBooks.getAccountBooksId();

            // A missing record is added as a joining book; an existing one keeps its status and
            // only takes the new URI and inter host. Both store calls use 0 for success.
            AccountBooksInfo host = dataOp.getAccountBooksInfo(bookId);
            boolean alreadyConnected = false;
            if (host == null) {
                resultCode = dataOp.addJoiningAccountBooks(connectBooks);
            } else {
                host.setAccountBooksUri(connectBooks.getAccountBooksUri());
                host.setInterHost(connectBooks.getInterHost());
                resultCode = dataOp.updateAccountBooksInfo2(host);

                alreadyConnected = host.getStatus() == AccountBooksInfo.STATUS_CONNECTED;
            }

            // A record that was already connected just becomes current (1, or -1 if it cannot be
            // opened) and skips the download and member steps; the status checked is the one read
            // before the update.
            if (alreadyConnected) {
                resultCode = openBook(bookId) == null ? -1 : 1;
            } else if (resultCode != 0) {
                resultCode = -1;
            } else if (!connectBookData(context, connectBooks, true)) {
                resultCode = -4;
            } else {
                ServiceManager manager = openBook(bookId);
                if (manager == null) {
                    resultCode = -1;
                } else {
                    PermissionService permissionService = manager.getPermissionService();
                    // The device joins as its own member with the book's default role, the device
                    // model as nickname and remarks, and type 1, so getManager and activateMember,
                    // which require type 0, do not make this row the current member.
                    BookMember member = newSelfMember();
                    member.setRoleUUID(permissionService.getDefaultRoleUUID2());
                    member.setPhone(userInfo.getPhone());
                    member.setNickname(Build.MODEL);
                    member.setEmail(userInfo.getEmail());
                    member.setAvatarUrl(userInfo.getAvatarUrl());
                    member.setCity(userInfo.getCity());
                    member.setType(1);
                    member.setRemarks(Build.MODEL);

                    if (permissionService.addBookMember2(member) != 0) {
                        resultCode = -1;
                    } else {
                        // A push other than 1 or 3 is only reported to analytics; the join still
                        // returns 1 because the member row is already stored locally.
                        resultCode = pushBook(bookId);
                        if (resultCode != 1
                                && resultCode != 3) {
                            FlurryTracker.logError("/F/SyncUserAgent/waitForAuthorize", "push 失败:个人信息添加后push失败", null);
                        }
                        resultCode = 1;
                    }
                }
            }
        }

        // Any failure after a book id is known undoes the join: the manager is closed (clearing
        // currentBookId if it was this book), the book directory deleted, the server relation
        // left, and the local record removed only when the server leave succeeds. Example:
        // connectBookData failing gives -4, the files are removed and -4 is returned.
        if (resultCode != 1
                && !TextUtils.isEmpty(bookId)) {
            String userId = userInfo.getUserId();

            closeBook(bookId);
            FileUtils.deleteRecursively(paths.getBookDir(userId, bookId));

            if (new BookRequest().leaveBook(token, bookId, userId)) {
                dataOp.removeAccountBooksInfo(bookId);
            }
        }
        return resultCode;
    }

    /**
     * Logs in through UserManager only to learn the user id for the credentials, then makes that
     * user the current member of the current book; an empty id returns false without touching the
     * book.
     */
    public boolean restoreBook(Context context, String account, String password) {
        UserManager userManager = UserManager.getInstance(context);
        String userId = userManager.loginForUserId(account, password);
        if (TextUtils.isEmpty(userId))
            return false;

        return activateMember(userId);
    }

    /**
     * Calls loginMachine for the given book and returns 1 or the toErrorCode value; local records
     * and files stay as they are.
     */
    public int deleteBook(String bookId) {
        int resultCode;

        String token = userInfo.getToken();
        AuthorizeRequest request = new AuthorizeRequest();
        if (!request.loginMachine(token, bookId)) {
            HttpResult result = request.getResult();
            resultCode = toErrorCode(result);
        } else {
            resultCode = 1;
        }

        return resultCode;
    }

    /**
     * Polls like joinBookByCode, but asks which user id logged in with the code; true only when
     * that id is a type-0 member of the current book.
     */
    public boolean acceptInvite(String code) {
        if (!QrCodeHelper.isValidQrCode(code)) {
            return false;
        }

        String token = userInfo.getToken();
        String authorizeCode = QrCodeHelper.getUuid(code);

        String userId;
        AuthorizeRequest request = new AuthorizeRequest();
        // 返回 20206 时重新查询,直到二维码失效或线程被中断
        do {
            userId = request.queryLoginUid(token, authorizeCode);
        } while (request.getResult().getCode() == 20206
                && QrCodeHelper.isValidQrCode(code)
                && !Thread.interrupted());

        boolean result = false;
        if (!TextUtils.isEmpty(userId)) {
            result = activateMember(userId);
        }
        return result;
    }

    /**
     * Looks the user up in the current book's member table; only a type-0 row becomes the current
     * member, while a missing book, missing row or other type returns false and leaves the current
     * member as it was.
     */
    private boolean activateMember(String userId) {
        boolean result = false;

        ServiceManager manager = getManager();
        if (manager != null) {
            BookMember selfMember = manager.getPermissionService().getBookMember(userId);
            if (selfMember != null && selfMember.getType() == 0) {
                manager.setCurrentMember(selfMember);
                result = true;
            }
        }
        return result;
    }

    public BookMember getCurrentMember() {
        ServiceManager manager = getManager();
        // Null when no book is current or its database cannot be opened.
        return manager == null ? null : manager.getCurrentMember();
    }

    public void clearCurrentMember() {
        // Clears the current member of the current book only; other cached managers keep theirs.
        ServiceManager manager = getManager();
        if (manager != null) {
            manager.setCurrentMember((BookMember) null);
        }
    }

    @Override
    public ServiceManager getManager() {
        // The empty check avoids getManager(String), which would also return null but is the path
        // that parses the id.
        return TextUtils.isEmpty(currentBookId) ? null : getManager(currentBookId);
    }

    /**
     * Returns connected records first, then disabled ones, in one new array, treating a null list
     * from the store as empty. Each book's database is opened and cached on demand to copy in its
     * name, BookInfo and the user's role; a book whose database cannot be opened is returned as
     * stored.
     */
    @Override
    public AccountBooksInfo[] getAccountBooks() {
        if (dataOp == null) {
            return new AccountBooksInfo[0];
        }

        AccountBooksInfo[] connectBooks = dataOp.listConnectedAccountBooksInfos();
        if (connectBooks == null) {
            connectBooks = new AccountBooksInfo[0];
        }

        AccountBooksInfo[] connectingBooks = dataOp.listDisabledAccountBooksInfos();
        if (connectingBooks == null) {
            connectingBooks = new AccountBooksInfo[0];
        }

        AccountBooksInfo[] allBooks = new AccountBooksInfo[connectBooks.length + connectingBooks.length];
        System.arraycopy(connectBooks, 0, allBooks, 0, connectBooks.length);
        System.arraycopy(connectingBooks, 0, allBooks, connectBooks.length, connectingBooks.length);

        String userId = userInfo.getUserId();
        for (AccountBooksInfo book: allBooks) {
            ServiceManager manager = getManager(book.getAccountBooksId());
            if (manager != null) {

                BookInfo bookInfo = manager.getBookInfoService().getBookInfo();
                if (bookInfo != null) {
                    book.setAccountBookName(bookInfo.getBookName());
                    book.setBookInfo(bookInfo);
                }

                BookMember member = manager.getPermissionService().getBookMember(userId);
                if (member != null) {
                    book.setRoleUUID(member.getRoleUUID());
                }
            }
        }
        return allBooks;
    }

    /**
     * Closes every cached manager even after one fails and reports true only when each close
     * returned 0; the cache is emptied either way, but currentBookId is kept, so the next
     * getManager reopens that database.
     */
    @Override
    public boolean close() {
        boolean allClosed = true;
        int size = managers.size();
        for (int i = 0; i < size; i++) {
            int code = managers.valueAt(i).close();
            allClosed = allClosed && code == 0;
        }
        managers.clear();
        return allClosed;
    }

    public HttpResult getLastResult() {
        // Delegates to SyncAgent's static last result rather than any request made in this class.
        return SyncAgent.getLastResult();
    }

    public String getLastError() {
        return lastError;
    }

    /**
     * Only books whose local record has STATUS_CONNECTED can be opened; without a local record
     * (e.g. "" when no book was current) null is returned. Under the write lock, a successful
     * open switches the current book, the API host and BookFileSync to this book. If the manager
     * cannot be opened, null is returned and the current book stays as it was.
     */
    public ServiceManager openBook(String bookId) {
        AccountBooksInfo info = dataOp.getAccountBooksInfo(bookId);
        if (info == null || info.getStatus() != AccountBooksInfo.STATUS_CONNECTED) {
            return null;
        }

        ServiceManager newManager;
        try {
            // The switch of current book, API host and BookFileSync is done between lockWrite and
            // unlockWrite, the same pair that brackets syncs, pushes and book removal here.
            lockWrite();

            newManager = getManager(bookId);
            if (newManager != null) {
                currentBookId = bookId;

                ApiConfig.setUserAgent(info.getInterHost());
                BookFileSync.setCurrentBook(paths.getBooksDir(userInfo.getUserId()).getAbsolutePath(), bookId);
            }
        } finally {
            unlockWrite();
        }

        return newManager;
    }

    /**
     * Ids of connected books only, in store order; empty when the store returns null.
     */
    public List<String> getBookIds() {
        ArrayList<String> bookIds = new ArrayList<>();
        AccountBooksInfo[] books = dataOp.listConnectedAccountBooksInfos();
        if (books != null) {
            for (AccountBooksInfo book: books) {
                bookIds.add(book.getAccountBooksId());
            }
        }
        return bookIds;
    }

    public String getBookDbPath(String bookId) {
        File bookDir = paths.getBookDir(userInfo.getUserId(), bookId);
        // Appends a fixed database file name to the book directory; null when paths gives no
        // directory.
        return bookDir == null ? null : bookDir.getAbsolutePath() + File.separator + "jinchuhuobook.bdb";
    }

    /**
     * Book ids must be decimal strings that fit an int, since Integer.parseInt throws
     * NumberFormatException otherwise; for example "1024" is cached under key 1024. An empty id
     * returns null.
     */
    public ServiceManager getManager(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }

        int hashBookId = Integer.parseInt(bookId);
        ServiceManager manager = managers.get(hashBookId);
        if (manager == null) {
            String dbPath = getBookDbPath(bookId);
            // The database is opened only when DatabaseBackupManager.replaceWithBackup returns
            // true for its path; false returns null without caching, so the next call tries again.
            if (!DatabaseBackupManager.replaceWithBackup(dbPath)) {
                return null;
            }

            manager = ServiceManager.open(dbPath);
            if (manager != null) {
                // A newly opened book makes the user its current member only for a type-0 member
                // row, and only non-null managers enter the cache.
                BookMember member = manager.getPermissionService().getBookMember(userInfo.getUserId());
                if (member != null && member.getType() == 0) {
                    manager.setCurrentMember(member);
                }
                managers.put(hashBookId, manager);
            }
        }
        return manager;
    }

    /**
     * Clears the current selection if it is this book, then closes and evicts its cached manager;
     * files and the local record are left as they are.
     */
    private void closeBook(String bookId) {
        if (currentBookId.equals(bookId))
            currentBookId = "";

        int hashBookId = Integer.parseInt(bookId);
        ServiceManager manager = managers.get(hashBookId);
        if (manager != null) {
            manager.close();
            managers.remove(hashBookId);
        }
    }

    public boolean removeCurrentBook() {
        // With no current book removeBook returns false and nothing changes.
        return removeBook(currentBookId);
    }

    /**
     * Under the write lock it deletes the local record, closes the manager and deletes the book
     * directory; the first failing step returns false while finally still unlocks. Only after all
     * three succeed is a new default book selected, and that result is returned.
     */
    private boolean removeBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }

        try {
            lockWrite();

            if (dataOp.removeAccountBooksInfo(bookId) != 0) {
                return false;
            }
            closeBook(bookId);

            File bookDir = paths.getBookDir(userInfo.getUserId(), bookId);
            if (!FileUtils.deleteRecursively(bookDir))
                return false;
        } finally {
            unlockWrite();
        }

        return selectDefaultBook();
    }

    public String getCurrentBookId() {
        return currentBookId;
    }

    /**
     * Sends the profile to the server first: 10000 saves it locally and into each connected book
     * (1 or -4), 20102 or 20323 give -5, any other code -3, and a null argument -4 without a
     * request.
     */
    public int updateUser(UserInfo newUserInfo) {
        int code;
        if (newUserInfo == null) {
            code = -4;
        } else {
            String token = userInfo.getToken();
            code = new UserRequest().updateProfile(token, newUserInfo);
            if (code == 10000) {
                code = applyUserInfo(newUserInfo);
            } else if (code == 20102
                    || code == 20323) {
                code = -5;
            } else {
                code = -3;
            }
        }
        return code;
    }

    /**
     * Saves the profile, reloads userInfo from the store so later calls use the stored copy, then
     * rewrites the user's own member row (display name, email, avatar, city) in every connected
     * book, opening databases as needed. These member edits are written locally only; nothing is
     * pushed here.
     */
    private int applyUserInfo(UserInfo newUserInfo) {
        int code;
        int result = dataOp.updateUserInfo2(newUserInfo);
        if (result == 0) {
            userInfo = dataOp.getUserInfo();

            String userId = userInfo.getUserId();
            AccountBooksInfo[] books = dataOp.listAccountBooksInfosByStatus(AccountBooksInfo.STATUS_CONNECTED);
            if (books == null) {
                books = new AccountBooksInfo[0];
            }
            for (AccountBooksInfo book: books) {
                ServiceManager manager = getManager(book.getAccountBooksId());
                if (manager != null) {
                    PermissionService permissionService = manager.getPermissionService();

                    BookMember self = permissionService.getBookMember(userId);
                    self.setNickname(userInfo.getDisplayName());
                    self.setEmail(userInfo.getEmail());
                    self.setAvatarUrl(userInfo.getAvatarUrl());
                    self.setCity(userInfo.getCity());
                    permissionService.updateBookMember(self);
                }
            }

            code = 1;
        } else {
            code = -4;
        }
        return code;
    }

    /**
     * Loads the server profile into a fresh object and copies six profile fields onto the current
     * userInfo, keeping its id and token. The reloaded stored user is returned only when the
     * server gives 10000 and the local save 0; otherwise null, and after a failed save the
     * in-memory userInfo already holds the copied fields.
     */
    public UserInfo refreshUserInfo() {
        UserInfo newUserInfo = new UserInfo();
        String token = userInfo.getToken();
        int result = new UserRequest().loadProfile(token, newUserInfo);
        if (result == 20102
                || result == 20323) {
            return null;
        }

        if (result == 10000) {
            userInfo.setNickname(newUserInfo.getNickname());
            userInfo.setPhone(newUserInfo.getPhone());
            userInfo.setEmail(newUserInfo.getEmail());
            userInfo.setAvatarUrl(newUserInfo.getAvatarUrl());
            userInfo.setCity(newUserInfo.getCity());
            userInfo.setJob(newUserInfo.getJob());

            result = dataOp.updateUserInfo2(userInfo);
            if (result == 0) {
                userInfo = dataOp.getUserInfo();
                return userInfo;
            }
        }

        return null;
    }

    /**
     * With no connected book nothing is selected, and true comes back only when the store has no
     * books at all, so disabled or connecting books alone give false. Otherwise it takes the first
     * connected book where the user's role has the hard-coded UUID, then BookFileSync's choice
     * among the connected ids, then the first connected book. Example: connected [A, B] with that
     * role only in B picks B.
     */
    private boolean selectDefaultBook() {
        AccountBooksInfo[] allBooks = dataOp.listAccountBooksInfosByStatus(AccountBooksInfo.STATUS_CONNECTED);
        if (allBooks == null || allBooks.length == 0) {
            AccountBooksInfo[] allBooks2 = dataOp.listAccountBooksInfos();
            return allBooks2 == null || allBooks2.length == 0;
        }

        String selectBookId = null;

        String userId = userInfo.getUserId();
        for (AccountBooksInfo info: allBooks) {
            // Checking roles opens and caches each connected book in turn; a book that cannot be
            // opened or where the user has no role is skipped.
            ServiceManager manager = getManager(info.getAccountBooksId());
            if (manager == null) {
                continue;
            }

            Role role = manager.getPermissionService().getUserRole(userId);
            if (role == null) {
                continue;
            }

            if ("05A7D86A-99B7-11E5-A26A-6D60D60F6875".equals(role.getRoleUUID())) {
                selectBookId = info.getAccountBooksId();
                break;
            }
        }

        if (selectBookId == null) {
            String bookIds[] = new String[allBooks.length];
            for (int i = 0; i < bookIds.length; i++) {
                bookIds[i] = allBooks[i].getAccountBooksId();
            }
            selectBookId = BookFileSync.selectBook(paths.getBooksDir(userInfo.getUserId()).getAbsolutePath(), bookIds);
        }

        if (TextUtils.isEmpty(selectBookId)) {
            selectBookId = allBooks[0].getAccountBooksId();
        }
        // The API host comes from the chosen record before its database is opened.
        for (AccountBooksInfo info : allBooks) {
            if (info.getAccountBooksId().equals(selectBookId)) {
                ApiConfig.setUserAgent(info.getInterHost());
                break;
            }
        }

        ServiceManager manager = getManager(selectBookId);
        // currentBookId is set even when the database failed to open; the return value reports
        // whether it opened.
        currentBookId = selectBookId;
        return manager != null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Allowed only when the user's role in the current book has the same UUID that
     * selectDefaultBook prefers, checked under the read lock. The server delete must succeed
     * before local removal runs, and removeCurrentBook's result is not checked, so true means the
     * server delete succeeded.
     */
    public boolean deleteCurrentBook() {
        if (userInfo == null || dataOp == null) {
            lastError = "尚未初始化";
            return false;
        }

        String userId = userInfo.getUserId();

        // getManager with an empty currentBookId returns null, so this also covers having no
        // current book.
        ServiceManager manager = getManager(currentBookId);
        if (manager == null) {
            lastError = "店铺初始化失败";
            return false;
        }

        try {
            lockRead();

            Role role = manager.getPermissionService().getUserRole(userId);
            if (role == null || !"05A7D86A-99B7-11E5-A26A-6D60D60F6875".equals(role.getRoleUUID())) {
                lastError = "只有店长可以删除店铺";
                return false;
            }
        } finally {
            unlockRead();
        }

        String token = userInfo.getToken();
        BookRequest request = new BookRequest();

        if (!request.deleteBook(token, currentBookId)) {
            lastError = request.getResult().getMessage();
            return false;
        }
        removeCurrentBook();
        return true;
    }

    /**
     * 迁移账本
     * @param context
     * @return
     */
    public boolean migrateBooks(Context context) {
        // Reuses a connected book already carrying the book-type string that migrateLocalBook
        // writes, making it current; only without one is a new local migration run. Returns
        // whether a book ended up open.
        if (userInfo == null || dataOp == null) {
            Log.e("SyncUserAgent", "please init before migrate.");
            return false;
        }

        String registerBookId = "";
        for (String bookId : getBookIds()) {
            ServiceManager manager = getManager(bookId);
            if (manager != null) {
                BookInfoService bookInfoService = manager.getBookInfoService();
                BookInfo bookInfo = bookInfoService.getBookInfo();
                if (bookInfo != null && "系统注册初始化001".equals(bookInfo.getBookType())) {
                    registerBookId = bookId;
                    break;
                }
            }
        }

        ServiceManager manager;
        if (!TextUtils.isEmpty(registerBookId)) {
            manager = openBook(registerBookId);
        } else {
            if (migrateLocalBook(context)) {
                manager = getManager();
            } else {
                manager = null;
            }
        }
        return manager != null;
    }

    /**
     * 把设备上的账本转移到服务器上
     * @return boolean result
     */
    public boolean migrateLocalBook(Context context) {
        if (userInfo == null || dataOp == null) {
            Log.e("SyncUserAgent", "please init before migrate.");
            return false;
        }

        // A book left in STATUS_MIGRATING by an earlier attempt is reused instead of creating
        // another one on the server.
        AccountBooksInfo[] migrating = dataOp.listAccountBooksInfosByStatus(AccountBooksInfo.STATUS_MIGRATING);

        AccountBooksInfo books;
        if (migrating.length > 0) {
            books = migrating[0];
        } else {
            books = createMigrationBook();

            if (books == null) {
                Log.e("SyncUserAgent", "create sync account book fail.");
                return false;
            }
        }

        boolean result = false;

        try {
            lockWrite();

            String defaultBookPath = paths.getDefaultBookPath();
            File defaultBookFile = new File(defaultBookPath);
            // Aborts only when FileCopier.copyAssetBook fails and a file remains at the default
            // path, which is deleted first; a failed copy that leaves no file goes on to the
            // migration.
            if (!FileCopier.copyAssetBook(context, defaultBookFile) && defaultBookFile.exists()) {
                defaultBookFile.delete();
                return false;
            }

            String bookId = books.getAccountBooksId();

            FlurryTracker.logEvent("/T/SyncUserAgent/migrateBook", true);
            // Builds the new book from the default book on the sync server and, on success, marks
            // its record connected; a failure returns false with the default book file left in
            // place.
            boolean migrateSuccess = migrateToSyncServer(bookId, books.getAccountBooksUri());
            FlurryTracker.endTimedEvent("/T/SyncUserAgent/migrateBook");

            if (!migrateSuccess) {
                return false;
            }

            ServiceManager manager = getManager(bookId);
            if (manager == null) {
                return false;
            }

            PermissionService permissionService = manager.getPermissionService();
            String managerRole = permissionService.createDefaultManagerRole();
            String clerkRole = permissionService.createDefaultSalesClerkRole();

            // Both default roles must be created for the user to be added with the manager role;
            // if either is empty no member is added and the migration continues.
            if (!TextUtils.isEmpty(managerRole) && !TextUtils.isEmpty(clerkRole)) {
                BookMember member = newSelfMember();
                member.setRoleUUID(managerRole);

                int permission = permissionService.addBookMember2(member);
                if (permission != 0) {
                    return false;
                }
            }

            BookInfoService bookInfoService = manager.getBookInfoService();
            BookInfo bookInfo = bookInfoService.getBookInfo();
            // The book-type string written here is what migrateBooks searches for later; result is
            // true only when this write returns 0.
            if (bookInfo == null) {
                bookInfo = new BookInfo();
                bookInfo.setBookType("系统注册初始化001");
                result = bookInfoService.insertBookInfo(bookInfo) == 0;
            } else {
                bookInfo.setBookType("系统注册初始化001");
                result = bookInfoService.editBookInfo(bookInfo) == 0;
            }

            // Pushed before result is checked, and the push code is ignored.
            pushBook(bookId);

            // On success the book becomes current and the default book file is removed; otherwise
            // the manager is closed and its database file deleted while the local record stays.
            if (result) {
                openBook(books.getAccountBooksId());
                if (defaultBookFile.exists()) {
                    defaultBookFile.delete();
                }
            } else {
                closeBook(books.getAccountBooksId());
                File localBook = new File(manager.getDbPath());
                if (localBook.exists()) {
                    localBook.delete();
                }
            }
        } finally {
            unlockWrite();
        }

        return result;
    }

    /**
     * 退出登录
     * @return boolean
     */
    public boolean logout() {
        // Logs out locally only, by storing an empty token that the sync and push entry points
        // then report as -5; no server call is made and open books stay cached.
        if (userInfo == null || dataOp == null) {
            return false;
        }

        userInfo.setToken("");
        int result = dataOp.updateUserInfo2(userInfo);
        return result == 0;
    }

    /**
     * Returns -1 without a user, -5 for an empty token and 2 when the store lists no connected
     * books. Otherwise each connected book is synced under the write lock and the last book's code
     * is returned, stopping early on -1 (no sync agent) or -5, which also clears and saves the
     * token. Example: A gives 1 and B gives 2, so only A is fixed and refreshed, and 2 is
     * returned.
     */
    public int syncAllBooks() {
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return -1;
        }

        String authToken = userInfo.getToken();
        if (TextUtils.isEmpty(authToken)) {
            Log.d("SyncUserAgent", "userId = " + userInfo.getUserId() + " has logout. Won't sync.");
            return -5;
        }

        AccountBooksInfo[] accountBooks = dataOp.listConnectedAccountBooksInfos();
        if (accountBooks == null) {
            return 2;
        }

        int code = 1;

        SyncStrategy syncStrategy = new SyncStrategy();
        try {
            lockWrite();
            for (AccountBooksInfo book: accountBooks) {
                FlurryTracker.logEvent("/T/SyncUserAgent/syncAllBooks/syncSingleBook", true);

                String bookId = book.getAccountBooksId();

                SyncAgent syncAgent = createSyncTask(bookId);
                if (syncAgent == null) {
                    code = -1;
                    break;
                }

                PostRequest postRequest = new BaseRequest().createRequest();
                postRequest.addParam("token", authToken);
                code = syncStrategy.syncData(syncAgent, postRequest);
                if (code == -5) {
                    userInfo.setToken("");
                    dataOp.updateUserInfo2(userInfo);
                } else if (code > 0 && code != 2) {
                    ServiceManager manager = getManager(bookId);
                    if (manager == null) {
                        code = -1;
                        break;
                    }
                    checkManagerData(manager);
                    manager.refresh();
                }

                FlurryTracker.endTimedEvent("/T/SyncUserAgent/syncAllBooks/syncSingleBook");

                if (code == -5) {
                    break;
                }
            }
        } finally {
            unlockWrite();
        }

        return code;
    }

    /**
     * Same checks and post-sync handling as syncAllBooks for currentBookId alone; -1 when no sync
     * agent can be built, and -6 is returned from inside the try, where finally still unlocks.
     */
    public int syncCurrentBook() {
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return -1;
        }

        String authToken = userInfo.getToken();
        if (TextUtils.isEmpty(authToken)) {
            Log.d("SyncUserAgent", "userId = " + userInfo.getUserId() + " has logout. Won't sync.");
            return -5;
        }

        int code = -1;

        SyncStrategy syncStrategy = new SyncStrategy();
        try {
            lockWrite();

            PostRequest postRequest = new BaseRequest().createRequest();
            postRequest.addParam("token", authToken);

            SyncAgent syncAgent = createSyncTask(currentBookId);
            if (syncAgent != null) {
                code = syncStrategy.syncData(syncAgent, postRequest);
            }

            if (code == -5) {
                userInfo.setToken("");
                dataOp.updateUserInfo2(userInfo);
            } else if (code == -6) {
                return -6;
            } else if (code > 0 && code != 2) {
                ServiceManager manager = getManager();
                checkManagerData(manager);
                manager.refresh();
            }
        } finally {
            unlockWrite();
        }

        return code;
    }

    /**
     * Both steps always run and each logs a non-zero code; false means either failed, though the
     * callers here do not read the result.
     */
    private boolean checkManagerData(ServiceManager manager) {
        boolean valid = true;

        int code = manager.getDataFixService().fixDataAfterSync();
        if (code != 0) {
            Log.d("SyncUserAgent", "fixDataAfterSync result: " + code);
            valid = false;
        }

        code = manager.getManifestService().checkAndBalance();
        if (code != 0) {
            Log.w("SyncUserAgent", "balance result: " + code);
            valid = false;
        }

        return valid;
    }

    /**
     * Pushes each connected book under the write lock and stops at the first negative code; past
     * the user, token and null-list checks it returns 1, so per-book failures are not reported.
     */
    public int pushAllBooks() {
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return -1;
        }

        String authToken = userInfo.getToken();
        if (TextUtils.isEmpty(authToken)) {
            Log.d("SyncUserAgent", "userId = " + userInfo.getUserId() + " has logout. Won't sync.");
            return -5;
        }

        AccountBooksInfo[] accountBooks = dataOp.listAccountBooksInfosByStatus(AccountBooksInfo.STATUS_CONNECTED);
        if (accountBooks == null) {
            return 2;
        }

        try {
            lockWrite();
            for (AccountBooksInfo book: accountBooks) {
                String bookId = book.getAccountBooksId();
                int code = pushBook(bookId);
                if (code < 0) {
                    break;
                }
            }
        } finally {
            unlockWrite();
        }

        return 1;
    }

    /**
     * Runs SyncStrategy.pushWithRetry on the current book with an extra auto=1 parameter, without
     * the write lock or the user and token checks of the manual sync methods; -1 when no sync
     * agent can be built, and -5 clears the stored token.
     */
    public int autoPullCurrentBook() {
        int code = -5;

        String authToken = userInfo.getToken();

        SyncAgent syncAgent = createSyncTask(currentBookId);
        if (syncAgent == null) {
            code = -1;
        } else {
            PostRequest postRequest = new BaseRequest().createRequest();
            postRequest.addParam("token", authToken);
            postRequest.addParam("auto", 1);

            SyncStrategy syncStrategy = new SyncStrategy();
            code = syncStrategy.pushWithRetry(syncAgent, postRequest);

            if (code == -5) {
                userInfo.setToken("");
                dataOp.updateUserInfo2(userInfo);
            } else if (code == -6) {
                code = -6;
            } else if (code == -7) {
                code = -7;
            }
        }
        return code;
    }

    /**
     * Runs SyncStrategy.pullWithRetry on the current book with auto=1; as in syncCurrentBook,
     * positive codes other than 2 trigger the repair, balance check and refresh, and -5 clears the
     * stored token.
     */
    public int autoPushCurrentBook() {
        int code = -5;

        String authToken = userInfo.getToken();

        SyncAgent syncAgent = createSyncTask(currentBookId);
        if (syncAgent == null) {
            code = -1;
        } else {
            PostRequest postRequest = new BaseRequest().createRequest();
            postRequest.addParam("token", authToken);
            postRequest.addParam("auto", 1);

            SyncStrategy syncStrategy = new SyncStrategy();
            code = syncStrategy.pullWithRetry(syncAgent, postRequest);

            if (code == -5) {
                userInfo.setToken("");
                dataOp.updateUserInfo2(userInfo);
            } else if (code == -6) {
                code = -6;
            } else if (code > 0 && code != 2) {
                ServiceManager manager = getManager();
                checkManagerData(manager);
                manager.refresh();
            }

        }
        return code;
    }

    /**
     * Waits for the push result; the join, migration and member-change paths all push this way.
     */
    public int pushBook(String bookId) {
        return pushBookData(bookId, true);
    }

    /**
     * Returns -4 when no sync agent can be built, otherwise SyncAgent.pushData's code; -5 also
     * clears and saves the token, other negatives return at once, and non-negative codes are
     * logged. The initial -5 is overwritten on both branches.
     */
    public int pushBookData(String bookId, boolean waitResult) {
        int code = -5;

        String authToken = userInfo.getToken();

        SyncAgent syncAgent = createSyncTask(bookId);
        if (syncAgent == null) {
            code = -4;
        } else {
            PostRequest postRequest = new BaseRequest().createRequest();
            postRequest.addParam("token", authToken);
            code = syncAgent.pushData(postRequest, waitResult);

            if (code == -5) {
                userInfo.setToken("");
                dataOp.updateUserInfo2(userInfo);
            } else if (code == -6) {
                code = -6;
            } else if (code < 0) {
                return code;
            } else {
                Log.d("SyncUserAgent", "pushToSyncServer result: " + bookId + " code: " + code);
            }
        }
        return code;
    }

    /**
     * 短信邀请成员加入当前店铺
     * @param phone 被邀请人的手机号
     */
    public boolean inviteMember(String phone) {
        // Sends an SMS invite for the current book to the phone number; on failure lastError takes
        // the server message.
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return false;
        }

        BookRequest request = new BookRequest();
        boolean result = request.inviteBySms(userInfo.getToken(), currentBookId, phone);
        if (!result) {
            lastError = request.getResult().getMessage();
        }
        return result;
    }

    /**
     * 加入账本短信
     * @param context
     * @param smsCode 短信邀请码
     * @return
     */
    public int joinBookBySms(Context context, String smsCode) {
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return -1;
        }

        // The server join returns the book, a missing local record is added, the database is
        // fetched, the book opened, the user added with a hard-coded role UUID and the change
        // pushed. Failures map like toErrorCode except that 20204 gives -3008 and 20208 gives
        // -3009, with lastError set when a result exists.
        FlurryTracker.logEvent("/T/SyncUserAgent/joinAccountBookBySms", true);

        String token = userInfo.getToken();
        // Snapshot of the current book so a failure can switch back to it, since openBook of the
        // joined book replaces the field.
        String currentBookId = this.currentBookId;
        String connectingBookId = "";
        int code = -1;

        FlurryTracker.logEvent("/T/SyncUserAgent/joinAccountBookBySms/join", true);
        BookRequest request = new BookRequest();
        AccountBooksInfo books = request.joinByCode(token, smsCode);
        FlurryTracker.endTimedEvent("/T/SyncUserAgent/joinAccountBookBySms/join");
        if (books == null) {
            HttpResult result = request.getResult();
            if (result == null) {
                code = -3;
            } else if (result.getCode() == 20003
                    || result.getCode() == 20004) {
                code = -120;
            } else if (result.getCode() == 20102
                    || result.getCode() == 20323) {
                code = -5;
            } else if (result.getCode() == 20204) {
                code = -3008;
            } else if (result.getCode() == 20208) {
                code = -3009;
            } else {
                code = -4000;
            }

            FlurryTracker.logError("/F/SyncUserAgent/joinAccountBookBySms", "join 失败:服务器返回加入失败", null);
            if (result != null) {
                this.lastError = result.getMessage();
            }
        } else {
            AccountBooksInfo hostInfo = dataOp.getAccountBooksInfo(books.getAccountBooksId());
            // A record already present but not connected is reused as stored; an already connected
            // book gives -3005 with connectingBookId still empty, so the cleanup below leaves its
            // files alone.
            if (hostInfo == null && dataOp.addJoiningAccountBooks(books) != 0) {
                code = -1;
            } else if (hostInfo != null && hostInfo.getStatus() == AccountBooksInfo.STATUS_CONNECTED) {
                code = -3005;
            } else {
                connectingBookId = books.getAccountBooksId();
                FlurryTracker.logEvent("/T/SyncUserAgent/joinAccountBookBySms/connectBook", true);
                boolean connected = connectBook(context, books);
                FlurryTracker.endTimedEvent("/T/SyncUserAgent/joinAccountBookBySms/connectBook");
                if (!connected) {
                    code = -4;
                    FlurryTracker.logError("/F/SyncUserAgent/joinAccountBookBySms", "connect 失败:连接失败,无法获取到账本数据", null);
                } else {
                    ServiceManager manager = openBook(books.getAccountBooksId());
                    if (manager == null) {
                        code = -1;
                        FlurryTracker.logError("/F/SyncUserAgent/joinAccountBookBySms", "open 失败:无法打开返回来的账本数据库", null);
                    } else {
                        BookMember member = newSelfMember();
                        // SMS joins always get this fixed role UUID, while the QR path takes the
                        // role from the book record.
                        member.setRoleUUID("05AC9D96-99B7-11E5-A26A-6D60D60F6875");
                        member.setPhone(userInfo.getPhone());
                        member.setNickname(userInfo.getDisplayName());
                        member.setEmail(userInfo.getEmail());
                        member.setAvatarUrl(userInfo.getAvatarUrl());
                        member.setCity(userInfo.getCity());

                        int permission = manager.getPermissionService().addBookMember2(member);
                        if (permission != 0) {
                            code = -1;

                            FlurryTracker.logError("/F/SyncUserAgent/joinAccountBookBySms", "join 失败:无法添加个人信息到成员表里", null);
                        } else {
                            FlurryTracker.logEvent("/T/SyncUserAgent/joinAccountBookBySms/push", true);
                            permission = pushBook(connectingBookId);
                            FlurryTracker.endTimedEvent("/T/SyncUserAgent/joinAccountBookBySms/push");
                            if (permission != 1
                                    && permission != 3) {
                                FlurryTracker.logError("/F/SyncUserAgent/joinAccountBookBySms", "push 失败:个人信息添加后push失败", null);
                            }

                            // A push other than 1 or 3 is only logged; the member row is stored
                            // locally, so the join counts as done.
                            code = 1;
                        }
                    }
                }
            }
        }

        // On failure only the book file is deleted, not its directory or cached manager; the
        // server relation is left, the record removed only after a successful leave, and the
        // previously current book is opened again.
        if (code != 1) {
            if (!TextUtils.isEmpty(connectingBookId)) {
                String bookFile = paths.getBookFilePath(userInfo.getUserId(), connectingBookId);
                new File(bookFile).delete();
                if (new BookRequest().leaveBook(token, connectingBookId, userInfo.getUserId())) {
                    dataOp.removeAccountBooksInfo(connectingBookId);
                }
            }
            openBook(currentBookId);
        }

        FlurryTracker.endTimedEvent("/T/SyncUserAgent/joinAccountBookBySms");

        return code;
    }

    /**
     * 加入账本二维码
     * @param context context
     * @param qrCode 二维码
     * @return int result
     */
    public int joinBookByQrCode(Context context, String qrCode) {
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return -1;
        }

        // Joins through a QR code with the same connect, open, add-member and push steps and the
        // same rollback as joinBookBySms, with a timed analytics event around each step.
        FlurryTracker.logEvent("/T/SyncUserAgent/joinAccountBook", true);

        FlurryTracker.logEvent("/T/SyncUserAgent/joinAccountBook/parseQRCode", true);
        // The book id is read from the extracted code; an empty code or id, or an invalid code,
        // ends the outer timed event and returns -3006 without a server call.
        qrCode = QrCodeHelper.extractQrCode(qrCode);
        String bookId = QrCodeHelper.getBookId(qrCode);
        FlurryTracker.endTimedEvent("/T/SyncUserAgent/joinAccountBook/parseQRCode");

        if (TextUtils.isEmpty(qrCode) || TextUtils.isEmpty(bookId) || !QrCodeHelper.isValidQrCode(qrCode)) {
            FlurryTracker.endTimedEvent("/T/SyncUserAgent/joinAccountBook");
            return -3006;
        }

        String token = userInfo.getToken();
        String currentBookId = this.currentBookId;
        String connectingBookId = "";
        int code = -1;
        boolean joined = true;
        AccountBooksInfo booksInfo = dataOp.getAccountBooksInfo(bookId);
        // Only a book with no local record is joined on the server; a record that exists but is
        // not connected goes straight to connecting, and a connected one gives -3005.
        if (booksInfo == null) {
            //server join
            FlurryTracker.logEvent("/T/SyncUserAgent/joinAccountBook/join", true);
            BookRequest request = new BookRequest();
            booksInfo = request.joinBook(token, qrCode);
            FlurryTracker.endTimedEvent("/T/SyncUserAgent/joinAccountBook/join");
            if (booksInfo == null) {
                HttpResult result = request.getResult();
                // Same mapping as toErrorCode for null, 20003/20004 and 20102/20323, but 20204
                // gives -3008; unlike the SMS path, lastError is not set here.
                if (result == null) {
                    code = -3;
                } else if (result.getCode() == 20003
                        || result.getCode() == 20004) {
                    code = -120;
                } else if (result.getCode() == 20102
                        || result.getCode() == 20323) {
                    code = -5;
                } else if (result.getCode() == 20204) {
                    code = -3008;
                } else {
                    code = -4000;
                }

                FlurryTracker.logError("/F/SyncUserAgent/joinAccountBook", "join 失败:服务器返回加入失败", null);
                joined = false;
            } else {
                if (dataOp.addJoiningAccountBooks(booksInfo) != 0) {
                    code = -1;
                    joined = false;
                }
            }
        } else if (booksInfo.getStatus() == AccountBooksInfo.STATUS_CONNECTED) {
            code = -3005;
            joined = false;
        }

        if (joined) {
            connectingBookId = booksInfo.getAccountBooksId();
            FlurryTracker.logEvent("/T/SyncUserAgent/joinAccountBook/connectBook", true);
            boolean connected = connectBook(context, booksInfo);
            FlurryTracker.endTimedEvent("/T/SyncUserAgent/joinAccountBook/connectBook");
            if (!connected) {
                code = -4;
                FlurryTracker.logError("/F/SyncUserAgent/joinAccountBook", "connect 失败:连接失败,无法获取到账本数据", null);
            } else {
                ServiceManager manager = openBook(booksInfo.getAccountBooksId());
                if (manager == null) {
                    code = -1;
                    FlurryTracker.logError("/F/SyncUserAgent/joinAccountBook", "open 失败:无法打开返回来的账本数据库", null);
                } else {
                    BookMember member = newSelfMember();
                    // The role comes from the book record: the server's join answer for a new
                    // book, or the stored record otherwise.
                    member.setRoleUUID(booksInfo.getRoleUUID());
                    member.setPhone(userInfo.getPhone());
                    member.setNickname(userInfo.getDisplayName());
                    member.setEmail(userInfo.getEmail());
                    member.setAvatarUrl(userInfo.getAvatarUrl());
                    member.setCity(userInfo.getCity());

                    int permission = manager.getPermissionService().addBookMember2(member);
                    if (permission != 0) {
                        code = -1;

                        FlurryTracker.logError("/F/SyncUserAgent/joinAccountBook", "join 失败:无法添加个人信息到成员表里", null);
                    } else {
                        FlurryTracker.logEvent("/T/SyncUserAgent/joinAccountBook/push", true);
                        permission = pushBook(connectingBookId);
                        FlurryTracker.endTimedEvent("/T/SyncUserAgent/joinAccountBook/push");
                        if (permission != 1
                                && permission != 3) {
                            FlurryTracker.logError("/F/SyncUserAgent/joinAccountBook", "push 失败:个人信息添加后push失败", null);
                        }

                        code = 1;
                    }
                }
            }
        }

        // Same rollback as joinBookBySms: delete the book file, leave on the server, drop the
        // record only after a successful leave, and reopen the earlier book.
        if (code != 1) {
            if (!TextUtils.isEmpty(connectingBookId)) {
                String bookFile = paths.getBookFilePath(userInfo.getUserId(), connectingBookId);
                new File(bookFile).delete();
                if (new BookRequest().leaveBook(token, connectingBookId, userInfo.getUserId())) {
                    dataOp.removeAccountBooksInfo(connectingBookId);
                }
            }
            openBook(currentBookId);
        }

        FlurryTracker.endTimedEvent("/T/SyncUserAgent/joinAccountBook");

        return code;
    }

    /**
     * 账本成员操作：删除成员
     * @param memberId 成员的UserId
     * @return boolean result
     */
    public boolean revokeMember(Context context, String memberId) {
        // Removes the member on the server first, then from the local member table, then pushes;
        // true only when both removals succeed, and the push code is ignored. A server failure
        // leaves local data unchanged and does not set lastError.
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return false;
        }

        try {
            lockWrite();

            boolean result = new BookRequest().leaveBook(userInfo.getToken(), currentBookId, memberId);
            if (!result) {
                return false;
            }

            ServiceManager manager = getManager();
            PermissionService permissionService = manager.getPermissionService();
            result = permissionService.deleteBookMember2(memberId) == 0;
            if (!result) {
                return false;
            }

            pushBook(currentBookId);
        } finally {
            unlockWrite();
        }

        return true;
    }

    /**
     * 退出账本
     * @return boolean result
     */
    public boolean exitCurrentBook() {
        // Removes the user's own member row and pushes it with one retry, then leaves on the
        // server with one retry. If either still fails the saved row is added back locally and
        // false is returned, without pushing that restored row. After a server leave the record,
        // manager and files are removed and a default book reselected, with that result ignored.
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return false;
        }

        try {
            lockWrite();

            String userId = userInfo.getUserId();
            ServiceManager manager = getManager();
            if (manager == null) {
                return false;
            }

            PermissionService permissionService = manager.getPermissionService();

            // Read before the delete so the row can be restored if the push or server leave fails.
            BookMember member = permissionService.getBookMember(userId);
            boolean result = permissionService.deleteBookMember2(userId) == 0;
            if (!result) {
                return false;
            }

            result = pushBook(currentBookId) > 0;
            if (!result) {
                result = pushBook(currentBookId) > 0;
            }
            if (!result) {
                //如果推送自身也不成功,本地进行数据的回滚
                permissionService.addBookMember2(member);
                return false;
            }

            BookRequest request = new BookRequest();
            result = request.leaveBook(userInfo.getToken(), currentBookId, userId);
            if (!result) {
                result = request.leaveBook(userInfo.getToken(), currentBookId, userId);
            }
            if (!result) {
                //服务器退出失败,本地数据回滚
                permissionService.addBookMember2(member);
                return false;
            }

            removeBook(currentBookId);
        } finally {
            unlockWrite();
        }

        return true;
    }

    /**
     * Needs both an openable database and a sync cache directory for the book, otherwise null;
     * each agent gets syncListener, so its run is bracketed by lockWrite and unlockWrite.
     */
    public SyncAgent createSyncTask(String bookId) {
        SyncAgent syncAgent = null;
        ServiceManager manager = getManager(bookId);
        if (manager != null) {
            File cacheDir = paths.getSyncCacheDir(userInfo.getUserId(), bookId);
            if (cacheDir != null) {
                syncAgent = new SyncAgent(manager, cacheDir.getAbsolutePath());
                syncAgent.setListener(syncListener);
            }
        }
        return syncAgent;
    }

    /**
     * 创建一本用来作为账本迁移用的账本文件
     * @return AccountBooksInfo
     */
    private AccountBooksInfo createMigrationBook() {
        // Creates a book on the server and stores it as STATUS_MIGRATING so a later
        // migrateLocalBook picks it up. On either failure null is returned and lastError takes the
        // request's message, also when the request succeeded and only the local store failed.
        AccountBooksInfo info = null;

        if (userInfo != null) {
            BookRequest request = new BookRequest();
            AccountBooksInfo newBook = request.createBook(userInfo.getToken());
            if (newBook != null) {
                newBook.setStatus(AccountBooksInfo.STATUS_MIGRATING);
                if (dataOp.getOrAddAccountBooksInfo(newBook) != null) {
                    return newBook;
                }
            }

            lastError = request.getResult().getMessage();
        }
        return info;
    }

    /**
     * Needs the sync init dir, the book dir and the sync cache dir, and any missing one returns
     * false; SyncAgent.migrateData then builds the book file from the default book, and only code
     * 1 goes on.
     */
    private boolean migrateToSyncServer(String bookId, String bookUri) {
        boolean success;

        if (userInfo == null) {
            success = false;
        } else {
            String massBookPath = paths.getDefaultBookPath();

            File syncInitDir = paths.getSyncInitDir();
            if (syncInitDir == null) {
                Log.d("SyncUserAgent", "创建初始缓存目录失败. ");
                success = false;
            } else {
                File bookDir = paths.getBookDir(userInfo.getUserId(), bookId);
                if (bookDir == null) {
                    Log.d("SyncUserAgent", "创建账本目录失败. booksId: " + bookId);
                    success = false;
                } else {
                    String toBookPath = paths.getBookFilePath(userInfo.getUserId(), bookId);
                    File newBook = new File(toBookPath);

                    File syncDir = paths.getSyncCacheDir(userInfo.getUserId(), bookId);
                    if (syncDir == null) {
                        Log.d("SyncUserAgent", "创建同步缓存目录失败. booksId: " + bookId);
                        success = false;
                    } else {
                        PostRequest postRequest = new BaseRequest().createRequest();
                        postRequest.addParam("token", userInfo.getToken());
                        int code = SyncAgent.migrateData(bookUri, massBookPath, bookId, syncInitDir.getAbsolutePath(), toBookPath, postRequest);
                        if (code != 1) {
                            Log.e("SyncUserAgent", "migrateToSyncServer fail. code: " + code);
                            success = false;
                            // Failures from here on delete the new book file; once getManager has
                            // succeeded its manager stays in the cache.
                            if (newBook.exists()) {
                                newBook.delete();
                            }
                        } else {
                            ServiceManager newManager = getManager(bookId);
                            if (newManager == null) {
                                Log.e("SyncUserAgent", "initServiceManager fail after migrate.");
                                success = false;
                                if (newBook.exists()) {
                                    newBook.delete();
                                }
                            } else {
                                SyncAgent syncAgent = createSyncTask(bookId);
                                success = syncAgent != null && syncAgent.verifyData();
                                if (!success) {
                                    Log.e("SyncUserAgent", "init update status fail after migrate.");
                                    if (newBook.exists()) {
                                        newBook.delete();
                                    }
                                } else {
                                    // Only id, URI (the new local file path) and CONNECTED status
                                    // are set on the fresh object passed to
                                    // updateAccountBooksInfo2.
                                    AccountBooksInfo info = new AccountBooksInfo();
                                    info.setAccountBooksId(bookId);
                                    info.setAccountBooksUri(toBookPath);
                                    info.setStatus(AccountBooksInfo.STATUS_CONNECTED);
                                    success = dataOp.updateAccountBooksInfo2(info) == 0;
                                    if (!success) {
                                        Log.d("SyncUserAgent", String.format("保存账本关联信息失败. books: %s, path: %s", info.getAccountBooksId(), info.getAccountBooksUri()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return success;
    }

    /**
     * Stops at the first false: refresh local records from the server, connect pending books, then
     * select a default book.
     */
    public boolean syncAccountBooks(Context context) {
        return syncBookList() && connectPendingBooks(context) && selectDefaultBook();
    }

    /**
     * Mirrors the server's book list into the store. Local books missing from the server, with ids
     * compared ignoring case, are removed with their files, each removal also reselecting a
     * default book. Every server book is then added or updated with its URI and inter host, and
     * any store failure returns false partway through.
     */
    public boolean syncBookList() {
        if (userInfo == null) {
            return false;
        }

        List<AccountBooksInfo> currentBooks = new BookRequest().getConnectedBooks(userInfo.getToken());
        if (currentBooks == null) {
            return false;
        }

        AccountBooksInfo[] hostBooks = dataOp.listAccountBooksInfos();
        for (AccountBooksInfo hostBook: hostBooks) {
            boolean needRemove = true;
            for (AccountBooksInfo currentBook: currentBooks) {
                if (hostBook.getAccountBooksId().equalsIgnoreCase(currentBook.getAccountBooksId())) {
                    needRemove = false;
                    break;
                }
            }

            if (needRemove) {
                removeBook(hostBook.getAccountBooksId());
            }
        }

        AccountBooksInfo info;
        for (AccountBooksInfo book: currentBooks) {
            info = dataOp.getOrAddAccountBooksInfo(book);
            if (info == null) {
                return false;
            }

            info.setAccountBooksUri(book.getAccountBooksUri());
            info.setInterHost(book.getInterHost());

            // Status only flips between CONNECTED and DISABLE: a connected book the server lists
            // as DISABLE is disabled, a disabled one listed with any other status becomes
            // connected, and other local states such as CONNECTING are kept.
            int oldStatus = info.getStatus();
            int connectStatus = book.getStatus();
            if (oldStatus == AccountBooksInfo.STATUS_CONNECTED
                    && connectStatus == AccountBooksInfo.STATUS_DISABLE) {
                info.setStatus(AccountBooksInfo.STATUS_DISABLE);
            } else if (oldStatus == AccountBooksInfo.STATUS_DISABLE
                    && connectStatus != AccountBooksInfo.STATUS_DISABLE) {
                info.setStatus(AccountBooksInfo.STATUS_CONNECTED);
            }

            if (dataOp.updateAccountBooksInfo2(info) != 0) {
                return false;
            }
        }
        return true;
    }

    public boolean connectPendingBooks(Context context) {
        // Connects pending books without force.
        return connectConnectingBooks(context, false);
    }

    /**
     * Tries each CONNECTING record and logs failures, returning true even when some or all fail
     * and when the store lists none; connectBookData already marks a success as connected, so
     * setConnected runs a second time here.
     */
    public boolean connectConnectingBooks(Context context, boolean force) {
        if (userInfo == null) {
            Log.e("SyncUserAgent", "connectConnectingBook fail. there isn't user info.");
            return false;
        }

        AccountBooksInfo[] accountBooksInfos = dataOp.listAccountBooksInfosByStatus(AccountBooksInfo.STATUS_CONNECTING);
        if (accountBooksInfos == null) {
            return true;
        }

        for (AccountBooksInfo info: accountBooksInfos) {
            if (connectBookData(context, info, force)) {
                dataOp.setConnected(info.getAccountBooksId());
            } else {
                Log.e("SyncUserAgent", "connectConnectingBook fail.");
            }
        }

        return true;
    }

    boolean connectBook(Context context, AccountBooksInfo info) {
        // Fetches the book without force; used by the SMS and QR join paths.
        return connectBookData(context, info, false);
    }

    /**
     * Copies the empty database from FileCopier.copyEmptyDatabase into the book's temp dir as a
     * template, then SyncAgent.connect builds the local book file from the server URI; only code 1
     * followed by setConnected returning 0 counts. The template is deleted in every case, and on
     * failure so is any partly written book file.
     */
    boolean connectBookData(Context context, AccountBooksInfo info, boolean force) {
        String userId = userInfo.getUserId();
        String userToken = userInfo.getToken();
        String booksId = info.getAccountBooksId();
        String bookUri = info.getAccountBooksUri();
        String toBookPath = paths.getBookFilePath(userId, booksId);

        PostRequest postRequest = new BaseRequest().createRequest();
        postRequest.addParam("token", userToken);

        File tempDir = paths.getTempDir(userId, booksId);
        File tempBook = new File(tempDir, "empty.sqlite");

        boolean success;
        if (!FileCopier.copyEmptyDatabase(context, tempBook)) {
            Log.e("SyncUserAgent", "upgrade empty databases fail. ");
            success = false;
        } else {
            int code = SyncAgent.connect(bookUri, tempBook.getAbsolutePath(), booksId, toBookPath, postRequest, force);
            success = code == 1;
            if (success) {
                success = dataOp.setConnected(booksId) == 0;
            }
        }

        if (tempBook.exists()) {
            tempBook.delete();
        }

        if (!success) {
            File book = new File(toBookPath);
            if (book.exists()) {
                book.delete();
            }
        }
        return success;
    }

    /**
     * 创建一个跟自己信息一模一样的人
     * @return
     */
    private BookMember newSelfMember() {
        // Copies the user's id and profile fields into a new member; role and type are left for
        // the caller to set.
        BookMember self = new BookMember();
        self.setUserId(userInfo.getUserId());
        self.setNickname(userInfo.getDisplayName());
        self.setPhone(userInfo.getPhone());
        self.setEmail(userInfo.getEmail());
        self.setAvatarUrl(userInfo.getAvatarUrl());
        self.setCity(userInfo.getCity());
        return self;
    }
}
