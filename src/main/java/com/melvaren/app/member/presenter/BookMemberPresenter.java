/*
 * Reports member-removal results and works out which actions the view may offer for one book
 * member. handleIntent turns the "action.removeBookMember" broadcast into a success or failure
 * message, with a fallback text when no description is sent. MemberLoadTask looks up the member by
 * user ID and then its role by role UUID on a background thread, storing both on the presenter.
 * Its onPostExecute then derives reset, remove and self-exit flags from the current user and owner
 * status. release() clears the view and asks a pending task to cancel without interrupting it.
 */
package com.melvaren.app.member.presenter;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.cart.ChangeListener;
import com.melvaren.app.members.MemberPermissionView;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.PermissionHelper;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

/**
 * 成员角色信息的处理
 */
public class BookMemberPresenter extends BasePresenter implements ChangeListener {

    private MemberPermissionView view;

    /**
     * Kept so that release() can cancel the task.
     */
    private MemberLoadTask loadTask;

    /**
     * Written by the task's background step and read in onPostExecute on the main thread.
     */
    private BookMember bookMember;
    private Role role;

    public BookMemberPresenter(MemberPermissionView view) {
        super(view);
        this.view = view;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.removeBookMember"};
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // This action is handled fully here and is not passed to the base class; every other
        // action is.
        if ("action.removeBookMember".equals(action)) {
            if (view == null) {
                return;
            }
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (result) {
                view.onResult(true, "删除成功");
            } else {
                String description = intent.getStringExtra("extra.resultDescription");
                if (TextUtils.isEmpty(description)) {
                    // An empty or missing description is replaced by this fixed failure text.
                    description = "删除失败,只有店长可以删除成员";
                }
                view.onResult(false, description);
            }
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    public void release() {
        view = null;
        if (loadTask != null) {
            // cancel(false) lets a running doInBackground finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so the view is not updated.
            loadTask.cancel(false);
        }
        super.release();
    }

    private class MemberLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * The task reads the context and writes its results through this presenter reference.
         */
        BookMemberPresenter presenter;
        private String userId;

        @Override
        protected Void doInBackground(Void... params) {
            String packageName = presenter.context.getPackageName();
            // 通过userId查询用户角色信息
            Uri memberUri = Uri.withAppendedPath(ProviderUris.BookMemberUris.bookMemberByUserIdUri(packageName), userId);
            ContentResolver cr = presenter.context.getContentResolver();
            Cursor queryCursor = cr.query(memberUri, null, null, null, null);
            BookMember[] bookMember = CursorModelParser.parseBookMembers(queryCursor);
            if (queryCursor != null) {
                queryCursor.close();
            }
            // If no row is found, a placeholder member holding only the user ID is used, so the
            // role lookup and the later flag checks still have a member.
            if (bookMember == null || bookMember.length == 0) {
                presenter.bookMember = new BookMember();
                presenter.bookMember.setUserId(userId);
            } else {
                // When several rows match, only the first is used.
                presenter.bookMember = bookMember[0];
            }

            // 通过角色ID查询角色信息
            Uri roleByUuidUri = ProviderUris.RoleUris.roleByUuidUri(packageName);
            String roleUUID = presenter.bookMember.getRoleUUID();
            roleByUuidUri = Uri.withAppendedPath(roleByUuidUri, roleUUID);
            Cursor queryCursor2 = cr.query(roleByUuidUri, null, null, null, null);
            Role[] roles = CursorModelParser.parseRoles(queryCursor2);
            if (queryCursor2 != null) {
                queryCursor2.close();
            }
            // A null parse result gives a default role named "店员"; otherwise the first parsed role
            // is used.
            if (roles == null) {
                presenter.role = new Role();
                presenter.role.setRoleName("店员");
            } else {
                presenter.role = roles[0];
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skips the view update when the presenter was released while the task ran.
            if (presenter.view == null || presenter.role == null) {
                return;
            }
            // True whenever PermissionHelper reports that the current user does not hold the owner
            // role.
            boolean isShopAssistant = !PermissionHelper.isOwnerRole();
            AbstractSession currentUser = UserManager.getInstance(presenter.context).getCurrentUser();
            boolean resetEnabled = false;
            boolean myselfEnabled = false;
            //判断是否是当前用户
            if (currentUser instanceof SyncUserAgent) {
                String currentUserId = ((SyncUserAgent) currentUser).getUserInfo().getUserId();
                myselfEnabled = presenter.bookMember.getUserId().equals(currentUserId);
                if (myselfEnabled) {
                    //是自己,启用重置
                    resetEnabled = true;
                } else {
                    // Reset is allowed on your own record or when you are the owner; for example,
                    // an owner viewing another member gets true, while an assistant viewing
                    // another member gets false.
                    if (!isShopAssistant) {
                        //不是自己,却是店长时,才可以重置
                        resetEnabled = true;
                    }
                }
                //是自己且不是店长时,退出账本功能才生效
                myselfEnabled = myselfEnabled && isShopAssistant;
            }
            //是否启用移除功能
            boolean removeEnabled = false;
            String roleName = presenter.role.getRoleName();
            // Removal is allowed only for an owner viewer and a target whose role name is not
            // "店长"; for example, an owner viewing an assistant gets true.
            if (isShopAssistant) {
                removeEnabled = false;
            } else if ("店长".equals(roleName)) {
                removeEnabled = false;
            } else {
                removeEnabled = true;
            }

            presenter.view.showMemberPermissions(presenter.bookMember, presenter.role, resetEnabled, removeEnabled, myselfEnabled);
        }
    }
}
