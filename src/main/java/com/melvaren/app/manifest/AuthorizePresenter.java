/*
 * Drives a member-authorization screen from the current session held by UserManager. start picks
 * one of four outcomes: show a user-authorization QR link, show a book-login QR link, show the
 * current member, or navigate back. stop re-runs start, and so does a background sync that reports
 * a failed authority check. Each link's extracted code is handed to AuthorizeService, whose
 * broadcasts come back through handleIntent. A success there either moves from user to device
 * authorization or shows the member; a failure shows a description via showRole. release clears
 * the current member and stops AuthorizeService.
 */
package com.melvaren.app.manifest;

import android.content.Intent;
import android.text.TextUtils;

import com.melvaren.app.presenter.BackupPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.MemberDetailView;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.AuthorizeService;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.LegacySession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.helper.QrCodeHelper;

import java.util.List;

public class AuthorizePresenter extends BasePresenter implements BackupPresenter
{
    /**
     * Set to null in release, so every view call below is guarded by a null check.
     */
    private MemberDetailView view;

    public AuthorizePresenter(MemberDetailView view)
    {
        super(view);
        this.view = view;
    }

    @Override
    public void start()
    {
        UserManager userManager = UserManager.getInstance(context);
        AbstractSession session = userManager.getCurrentUser();
        // A legacy session continues only when exactly one user is stored. That user is switched
        // to, and authorization starts only if the switch yields a SyncUserAgent. Otherwise the
        // view is told to navigate back.
        if (session instanceof LegacySession)
        { // 旧用户
            List<UserInfo> userList = userManager.listUsers();
            if (userList.size() == 1)
            {
                session = userManager.switchUser(userList.get(0).getUserId());
                if (session instanceof SyncUserAgent)
                {
                    authorizeUser();
                }
                else
                {
                    if (view != null) view.navigateBack();
                }
            }
            else
            {
                if (view != null) view.navigateBack();
            }
        }
        else
        { // 新用户
            // Any session that is not a LegacySession is cast here. A null session then throws
            // NullPointerException on the next line, and any other session type throws
            // ClassCastException.
            SyncUserAgent userAgent = (SyncUserAgent) session;
            String bookId = userAgent.getCurrentBookId();
            // With no current book the user-authorization QR flow runs first. Its success later
            // leads to authorizeDevice through handleIntent.
            if (TextUtils.isEmpty(bookId))
            { // 无账本
                authorizeUser();
            }
            else
            {
                // A book with a known member shows it directly; without a member, the book-login
                // QR flow starts.
                BookMember member = userAgent.getCurrentMember();
                if (member != null)
                {
                    if (view != null) view.showMember(member);
                }
                else
                {
                    authorizeDevice();
                }
            }
        }
    }

    @Override
    public void stop()
    {
        // Re-runs the whole decision in start, using the session state at the moment of the call.
        start(); // 与开始状态相同
    }

    @Override
    public void pause()
    {
        // Dropping the current member before authorizeDevice forces a new book-login QR code, even
        // when a member was being shown.
        AbstractSession session = UserManager.getInstance(context).getCurrentUser();
        if (session instanceof SyncUserAgent)
        {
            ((SyncUserAgent) session).clearCurrentMember();
            authorizeDevice();
        }
    }

    @Override
    public void resume()
    {
        AuthorizeService.stopAuthorizing(context);
    }

    @Override
    public void setCredentials(String account, String password)
    {
        AbstractSession session = UserManager.getInstance(context).getCurrentUser();
        if (session instanceof LegacySession)
        { // 旧用户
            // Legacy sessions cannot log members in; only the toast appears and no request is
            // sent.
            ToastUtils.showToast(context, "您的设备尚未初始化");
        }
        else if (!NetworkUtils.isNetworkAvailable(activity))
        {
            // Offline, the message goes through showRole and AuthorizeService is never called.
            if (view != null) view.showRole("请检测网络设置");
        }
        else
        {
            // The outcome comes back as action.memberLogin in handleIntent.
            AuthorizeService.startMemberLogin(context, account, password);
        }
    }

    private void authorizeUser()
    {
        AbstractSession session = UserManager.getInstance(context).getCurrentUser();
        if (session instanceof LegacySession)
        {
            ToastUtils.showToast(context, "您的设备尚未初始化");
        }
        else
        {
            UserInfo userInfo = ((SyncUserAgent) session).getUserInfo();
            // The URL is built from the user id. The same URL is shown via showName, and the code
            // extracted from it is what AuthorizeService waits on, so the displayed code and the
            // awaited one match.
            String authorizeUrl = QrCodeHelper.buildAuthorizeUrl(userInfo.getUserId());
            // The wait is started only while a view is attached.
            if (view != null)
            {
                view.showName(authorizeUrl);
                String qrCode = QrCodeHelper.extractQrCode(authorizeUrl);
                AuthorizeService.startWaitForAuthorize(context, qrCode);
            }
        }
    }

    private void authorizeDevice()
    {
        AbstractSession session = UserManager.getInstance(context).getCurrentUser();
        if (session instanceof LegacySession)
        {
            ToastUtils.showToast(context, "您的设备尚未初始化");
        }
        else
        {
            SyncUserAgent userAgent = (SyncUserAgent) session;
            String bookId = userAgent.getCurrentBookId();
            // The URL is built from whatever getCurrentBookId returns, including when this is
            // reached from a successful action.waitForAuthorize.
            String loginUrl = QrCodeHelper.buildBookLoginUrl(bookId);
            if (view != null)
            {
                view.showPhone(loginUrl);
                String qrCode = QrCodeHelper.extractQrCode(loginUrl);
                // The result comes back as action.waitForMemberLogin.
                AuthorizeService.startWaitForMemberLogin(context, qrCode);
            }
        }
    }

    @Override
    public String[] getPermissions()
    {
        // These four actions are exactly the ones handleIntent branches on.
        return new String[]{"action.syncBackground", "action.waitForAuthorize",
                "action.waitForMemberLogin", "action.memberLogin"};
    }

    @Override
    public void handleIntent(Intent intent)
    {
        String action = intent.getAction();
        if ("action.waitForAuthorize".equals(action))
        {
            // A missing extra defaults to false and counts as failure. A successful user
            // authorization moves on to device login.
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (result)
            {
                authorizeDevice();
            }
            else
            {
                // The description may be null; it is passed to showRole as it is.
                String desc = intent.getStringExtra("extra.resultDescription");
                if (view != null)
                {
                    view.showRole(desc);
                }
            }
        }
        else if ("action.waitForMemberLogin".equals(action))
        {
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (result)
            {
                if (view != null)
                {
                    UserManager userManager = UserManager.getInstance(context);
                    // The cast assumes a SyncUserAgent session. getCurrentMember may return null,
                    // which is passed to showMember unchanged.
                    SyncUserAgent syncUserAgent = (SyncUserAgent) userManager.getCurrentUser();
                    BookMember bookMember = syncUserAgent.getCurrentMember();
                    view.showMember(bookMember);
                }
            }
            else
            {
                String desc = intent.getStringExtra("extra.resultDescription");
                if (view != null)
                {
                    view.showRole(desc);
                }
            }
        }
        else if ("action.syncBackground".equals(action))
        {
            // Uses its own extra key. Only a false or missing authority result re-runs start;
            // success is ignored.
            boolean result = intent.getBooleanExtra("extra.authorityResult", false);
            if (!result)
            {
                start();
            }
        }
        else if ("action.memberLogin".equals(action))
        {
            if (view != null)
            {
                boolean result = intent.getBooleanExtra("extra.result", false);
                // desc starts as the success text. On failure it is replaced by the service
                // description, or by the failure text when that description is null or empty.
                String desc = "登录成功";
                if (!result)
                {
                    desc = intent.getStringExtra("extra.resultDescription");
                    if (TextUtils.isEmpty(desc)) desc = "登录失败";
                }
                if (result)
                {
                    UserManager userManager = UserManager.getInstance(context);
                    SyncUserAgent syncUserAgent = (SyncUserAgent) userManager.getCurrentUser();
                    BookMember bookMember = syncUserAgent.getCurrentMember();
                    view.showMember(bookMember);
                }
                else
                {
                    view.showRole(desc);
                }
            }
        }
    }

    @Override
    public void release()
    {
        // The current member is cleared so a later start cannot reuse it, then the service is
        // stopped outright with stopService.
        AbstractSession session = UserManager.getInstance(context).getCurrentUser();
        if (session instanceof SyncUserAgent)
        {
            ((SyncUserAgent) session).clearCurrentMember();
        }
        Intent intent = new Intent(context, AuthorizeService.class);
        context.stopService(intent);
        // The view is cleared before the base release runs.
        view = null;
        super.release();
    }

}
