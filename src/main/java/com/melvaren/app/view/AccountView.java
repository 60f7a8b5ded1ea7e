/*
 * Account view contract taking a boolean result, a full account list, or the changed accounts.
 */
package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Account;

import java.util.List;

/**
 * 账户
 */

public interface AccountView extends BaseView {

    void showResult(Boolean result);

    void showAccounts(List<Account> accounts);

    void showAccountChanges(List<Account> accounts);
}
