/*
 * Keeps a list of book members in step with broadcast results from the user service. handleIntent
 * dispatches on the Intent action: a query result stores the member list and shows it, and a
 * status change flips the disable flag on matching members of that stored list and shows it again.
 * A remove action starts a new status query. The stored list is shared between these branches, so
 * a status change only takes effect after a successful query has filled it. After release clears
 * the view, every branch skips its view updates.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.MenuPresenter;
import com.melvaren.app.view.ManageView;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.service.UserService;

import java.util.ArrayList;

public class BookMemberPresenter2 extends BasePresenter implements MenuPresenter {

    private ManageView view;
    private ArrayList<BookMember> bookMembers;

    public BookMemberPresenter2(ManageView view) {
        super(view);
        this.view = view;
    }

    /**
     * Requeries member status rather than removing anything locally. With no network it shows the
     * empty state instead, and it does nothing once the view has been released.
     */
    public void removeBookMember() {
        if (view == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            UserService.startQueryBookMemberStatus(context);
        } else {
            view.showEmpty();
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                "action.queryBookMemberStatus",
                "action.changeBookMemberStatus",
                "action.removeBookMember",
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        boolean result = intent.getBooleanExtra("extra.result", false);
        // 查询账本成员状态
        if ("action.queryBookMemberStatus".equals(action)) {
            if (view != null) {
                if (result) {
                    bookMembers = intent.getParcelableArrayListExtra("extra.bookMemberList");
                    view.showMembers(bookMembers);
                } else {
                    String resultDescription = intent.getStringExtra("extra.resultDescription");
                    view.showMessage(resultDescription);
                }
            }
        }
        // 改变账本成员状态
        else if ("action.changeBookMemberStatus".equals(action)) {
            if (view != null) {
                if (result) {
                    String userId = intent.getStringExtra("extra.userId");
                    boolean isDisable = intent.getBooleanExtra("extra.disableBookMember", false);
                    // Before any successful query there is no list to update, so the change is
                    // dropped without touching the view.
                    if (bookMembers == null) {
                        return;
                    }
                    for (BookMember bookMember : bookMembers) {
                        // Every member with that id is updated, not just the first one found.
                        if (userId.equals(bookMember.getUserId())) {
                            bookMember.setDisable(isDisable);
                        }
                    }
                    view.showMembers(bookMembers);
                } else {
                    String resultDescription = intent.getStringExtra("extra.resultDescription");
                    view.showError(resultDescription);
                }
            }
        } else if ("action.removeBookMember".equals(action)) {
            removeBookMember();
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }

}
