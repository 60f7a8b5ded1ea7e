/*
 * Loads the book's members from the content provider in the background and keeps them in step with
 * the broadcast replies. loadMembers queries the members URI and publishes the result to the view.
 * When the user is logged in, it keeps a copy in members and starts a status query. The status
 * reply is merged against that copy. A removal reply either reloads the list or shows the error
 * text. loadTask stays non-null from creation until publishMembers, which blocks overlapping
 * loads.
 */
package com.melvaren.app.presenter.manifest.member;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.DialogPresenter;
import com.melvaren.app.view.BookMemberListView;
import com.melvaren.lib.common.utils.AccountUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookMemberPresenter extends BasePresenter implements DialogPresenter {

    private BookMemberListView view;
    private AsyncTask<Void, Void, List<BookMember>> loadTask = null;
    private List<BookMember> members = new ArrayList<>();

    public BookMemberPresenter(BookMemberListView view) {
        super(view);
        this.view = view;
    }

    public void loadMembers() {
        // A pending task blocks a second load; loadTask is cleared only in publishMembers.
        if (this.view == null || this.loadTask != null) {
            return;
        }
        loadTask = new AsyncTask<Void, Void, List<BookMember>>() {
            @Override
            protected List<BookMember> doInBackground(Void[] params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<BookMember> result) {
                publishMembers(result);
            }

            protected List<BookMember> loadInBackground(Void... params) {
                List<BookMember> bookMemberList = null;
                // A task cancelled before it starts returns early without querying the provider.
                if (isCancelled()) {
                    return null;
                }
                Uri cashRegistersUri = ProviderUris.BookMemberUris.cashRegistersUri(BookMemberPresenter.this.context.getPackageName());
                Cursor cursor = BookMemberPresenter.this.context.getContentResolver().query(cashRegistersUri, null, null, null, null);
                BookMember[] bookMembers = CursorModelParser.parseBookMembers(cursor);
                if (cursor != null) {
                    cursor.close();
                }
                // A null parse result, such as from a null cursor, leaves the returned list null.
                if (bookMembers != null) {
                    bookMemberList = new ArrayList<>();
                    Collections.addAll(bookMemberList, bookMembers);
                }
                return bookMemberList;
            }

            protected void publishMembers(List<BookMember> members) {
                super.onPostExecute(members);
                if (BookMemberPresenter.this.view != null) {
                    Context context = BookMemberPresenter.this.context;
                    if (AccountUtils.isLoggedIn(context)) {
                        // A null result is stored as an empty list so the status merge always has
                        // a list to walk. When the user is logged out, members keeps its previous
                        // contents.
                        BookMemberPresenter.this.members = members != null ? new ArrayList<BookMember>(members) : new ArrayList<BookMember>();
                        //当前为登录状态，开始请求查询子账户在线状态
                        UserService.startQueryCashRegisterStatus(context);
                    }
                    // The view receives the raw result, which may be null.
                    BookMemberPresenter.this.view.showMembers(members);
                }
                BookMemberPresenter.this.loadTask = null;
            }
        };
        this.loadTask.execute();
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.queryCashRegisterStatus", "action.removeBookMember"};
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.removeBookMember".equals(action)) {
            // 移除请求回调
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (result) {
                // 移除成功，重新加载成员
                loadMembers();
            } else {
                // 移除失败，提示错误信息
                String resultDesc = intent.getStringExtra("extra.resultDescription");
                if (this.view != null) {
                    this.view.showMessage(resultDesc);
                }
            }
        } else if ("action.queryCashRegisterStatus".equals(action)) {
            // 在线状态请求回调
            if (this.view != null) {
                // A failed status reply leaves the displayed list as it was.
                boolean result = intent.getBooleanExtra("extra.result", false);
                if (!result) {
                    return;
                }
                // Each matched entry is removed from this list, so it ends up holding only members
                // that were not among those loaded.
                List<BookMember> onlineMembers = intent.getParcelableArrayListExtra("extra.bookMemberList");
                List<BookMember> filteredMembers = new ArrayList<>();
                // keep known members that are reported, in their loaded order
                for (BookMember member : this.members) {
                    boolean flag = false;
                    for (BookMember online : onlineMembers) {
                        if (online.getUserId().equals(member.getUserId())) {
                            flag = true;
                            onlineMembers.remove(online);
                            break;
                        }
                    }
                    if (flag) {
                        filteredMembers.add(member);
                    }
                }
                // Only the view is updated; members keeps the last loaded list, so the next reply
                // is merged against that list again.
                filteredMembers.addAll(onlineMembers);
                this.view.showMembers(filteredMembers);
            }
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    public void release() {
        if (this.loadTask != null) {
            // After cancel the view is nulled, so a finishing task makes no view calls even though
            // loadTask is not cleared here.
            this.loadTask.cancel(true);
        }
        this.view = null;
        super.release();
    }
}
