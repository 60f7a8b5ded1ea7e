/*
 * Routes content-provider calls on account URIs to the session's AccountService. The constructor
 * registers paths under the given authority with a UriMatcher, and each operation matches the URI
 * to pick a branch. Each branch builds service arguments from ContentValues or from selection
 * pairs turned into JSON. A service result of 0 counts as success and is followed by change
 * notifications on the affected URIs. Queries build in-memory MatrixCursors: one row per account
 * in a fixed 21-column layout, or a single JSON cell. BaseProvider takes the session lock and
 * supplies the ServiceManager before any of these methods runs.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melvaren.lib.modcore.AccountService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Account;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.converter.WhereArgsJsonBuilder;

import org.json.JSONObject;

public class AccountProvider extends BaseProvider {

    /**
     * Match codes given to the UriMatcher; each picks one branch in insert, update or query, so
     * they must stay distinct from each other and from UriMatcher.NO_MATCH, which is -1.
     */
    private final int CODE_ACCOUNT = 0;
    private final int CODE_ACCOUNT_UUID = 1;
    private final int CODE_BEGIN_BALANCE = 2;
    private final int CODE_TRANSFER = 3;
    private final int CODE_CASH_SUB_ACCOUNT = 4;
    private final int CODE_EXTRA_INCOME = 5;
    private final int CODE_EXTRA_EXPENSE = 6;


    /**
     * Created with NO_MATCH, so a URI matching no registered path yields -1 and reaches no case in
     * insert or update and the default case in query.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public AccountProvider(Context context, String authority) {
        super(context);
        uriMatcher.addURI(authority, "account", CODE_ACCOUNT);
        uriMatcher.addURI(authority, "account/transferAccount/", CODE_TRANSFER);
        uriMatcher.addURI(authority, "account/modifyAccountBeginBalance/", CODE_BEGIN_BALANCE);
        uriMatcher.addURI(authority, "account/addCashSubAccount", CODE_CASH_SUB_ACCOUNT);
        uriMatcher.addURI(authority, "account/extraIncome", CODE_EXTRA_INCOME);
        uriMatcher.addURI(authority, "account/extraExpense", CODE_EXTRA_EXPENSE);
        // The * wildcard matches one path segment of any text, so account/uuid/abc maps to
        // CODE_ACCOUNT_UUID and query later reads abc as the account UUID.
        uriMatcher.addURI(authority, "account/uuid/*", CODE_ACCOUNT_UUID);
    }

    @Override
    public int matchCode(Uri uri) {
        return uriMatcher.match(uri);
    }

    /**
     * Only CODE_ACCOUNT and CODE_CASH_SUB_ACCOUNT insert anything; every other code returns null,
     * as does a service result other than 0.
     */
    @Override
    protected Uri insert(ServiceManager manager, Uri uri, ContentValues values) {
        // BaseProvider passes a null manager when the session has none; nothing is inserted then.
        if (manager == null) {
            return null;
        }

        Uri newUri = null;
        AccountService registerService = manager.getAccountService();
        int code = matchCode(uri);
        switch (code) {
            case CODE_ACCOUNT:
                Account account = ModelConverter.valuesToAccount(values);
                // The account id is read only after insertAccount returns 0, so the returned URI
                // carries the id held by the object after the call; id 7 gives the account URI
                // with /7 appended.
                int errorCodeAccount = registerService.insertAccount(account);
                if (errorCodeAccount == 0) {
                    int productId = account.getId();
                    context.getContentResolver().notifyChange(ProviderUris.AccountUris.accountUri(packageName), null);
                    newUri = ContentUris.withAppendedId(ProviderUris.AccountUris.accountUri(packageName), productId);
                }
                break;
            case CODE_CASH_SUB_ACCOUNT:
                // Both keys are optional: a missing name stays null and a missing balance stays 0,
                // and those values go to createCashSubAccount unchanged.
                String accountName = null;
                double modifyBeginningBalance = 0;
                if (values.containsKey("AccountName")) {
                    accountName = values.getAsString("AccountName");
                }
                if (values.containsKey("beginningBalance")) {
                    modifyBeginningBalance = values.getAsDouble("beginningBalance");
                }
                int createCashSubAcCode = registerService.createCashSubAccount(accountName, modifyBeginningBalance);
                if (createCashSubAcCode == 0) {
                    // Success notifies the manifests URI rather than the account URI, and returns
                    // the request URI itself because this service call yields no id.
                    context.getContentResolver().notifyChange(ProviderUris.ManifestUris.manifestsUri(packageName), null);
                    newUri = uri;
                }
                break;
        }
        return newUri;
    }

    /**
     * Ignores the match code and the selection: the last path segment of any URI is taken as the
     * account key, so account/uuid/abc removes abc. An empty segment removes nothing; success
     * returns 1 and notifies the account URI.
     */
    @Override
    protected int delete(ServiceManager manager, Uri uri, String selection, String[] selectionArgs) {
        if (manager == null) {
            return 0;
        }

        int removedProductCount = 0;
        AccountService service = manager.getAccountService();
        String productId = uri.getLastPathSegment();
        if (!TextUtils.isEmpty(productId)) {
            int errorCode = service.removeAccount(productId);
            if (errorCode == 0) {
                removedProductCount = 1;
                context.getContentResolver().notifyChange(ProviderUris.AccountUris.accountUri(packageName), null);
            }
        }

        return removedProductCount;
    }

    /**
     * Returns 1 when the chosen service call returns 0, otherwise 0; codes without a case here
     * return 0.
     */
    @Override
    protected int update(ServiceManager manager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (manager == null) {
            return 0;
        }

        int updatedCount = 0;
        AccountService service = manager.getAccountService();
        int code = matchCode(uri);

        switch (code) {
            case CODE_ACCOUNT:
                Account account = ModelConverter.valuesToAccount(values);
                // A null account from the converter skips the edit and leaves the count at 0.
                if (account != null) {
                    int errorCode = service.editAccount(account);
                    if (errorCode == 0) {
                        updatedCount = 1;
                        context.getContentResolver().notifyChange(ProviderUris.AccountUris.accountUri(packageName), null);
                    }
                }
                break;
            case CODE_TRANSFER:
                // Transfer arguments come from selection and selectionArgs turned into a JSON
                // object, not from values. For a missing key, optDouble yields NaN and optString
                // an empty string, and those values go to transferFunds unchanged.
                JSONObject transferObject = WhereArgsJsonBuilder.buildJsonArgs(selection, selectionArgs);
                double transferAmount = transferObject.optDouble("transferAmount");
                String remark = transferObject.optString("remark");
                String fromAccountUUID = transferObject.optString("fromAccountUUID");
                String toAccountUUID = transferObject.optString("toAccountUUID");
                // A result other than 0 leaves the count at 0 and sends no notification.
                int transferCode = service.transferFunds(fromAccountUUID, toAccountUUID, transferAmount, remark);
                if (transferCode == 0) {
                    context.getContentResolver().notifyChange(ProviderUris.ManifestUris.manifestsUri(packageName), null);
                    updatedCount = 1;
                }
                break;
            case CODE_BEGIN_BALANCE:
                JSONObject beginBalanceObject = WhereArgsJsonBuilder.buildJsonArgs(selection, selectionArgs);
                // Uses the same JSON keys as the transfer route: the new balance is read from
                // transferAmount and the account UUID from fromAccountUUID, so callers must build
                // the selection with those names.
                double modifyBeginningBalance = beginBalanceObject.optDouble("transferAmount");
                String accountBeginBalanceRemark = beginBalanceObject.optString("remark");
                String accountUUID = beginBalanceObject.optString("fromAccountUUID");
                int errorCodeBeginBalance = service.modifyBeginningBalance(accountUUID, modifyBeginningBalance, accountBeginBalanceRemark);
                if (errorCodeBeginBalance == 0) {
                    updatedCount = 1;
                    // Success notifies both the account transaction URI and the manifests URI.
                    context.getContentResolver().notifyChange(ProviderUris.ManifestUris.accountTransactionUri(packageName), null);
                    context.getContentResolver().notifyChange(ProviderUris.ManifestUris.manifestsUri(packageName), null);
                }
                break;
        }
        return updatedCount;
    }

    @Override
    protected Cursor query(ServiceManager manager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        if (manager == null) {
            return null;
        }
        AccountService service = manager.getAccountService();
        int code = matchCode(uri);
        // Column order must match the order of the row.add calls in addAccountRow, because
        // MatrixCursor fills each row's columns by position.
        String columnArray[] = {"AccountDomain", "AccountName",
                "AccountType", "AccountMemo",
                "AccountProperty", "AccountCode",
                "AccountCategoryPath", "BindGoodsSchema",
                "BindGoodsDomain", "BindGoodsName",
                "BindGoodsType", "BindGoodsUnit",
                "BindGoodsCode", "BalanceGoodsAmount",
                "BalanceGoodsPrice", "BalanceTime",
                "BalanceGoodsCurrency", "Uuid",
                "AccountMark", "AccountCurrency", "AccountParentUUID"};
        switch (code) {
            case CODE_ACCOUNT:
                Account[] accounts = service.listAccounts();
                // A null or empty list returns null rather than a cursor with no rows.
                if (accounts == null || accounts.length == 0) {
                    return null;
                }

                cursor = new MatrixCursor(columnArray);
                // One row per account, in the order listAccounts returns them.
                for (Account ac : accounts) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    addAccountRow(ac, row);
                }

                break;
            case CODE_ACCOUNT_UUID:
                String uuid = uri.getLastPathSegment();
                if (TextUtils.isEmpty(uuid)) {
                    return null;
                }

                // The cursor is created before the lookup; an unknown UUID still returns null, and
                // the unused cursor is dropped.
                cursor = new MatrixCursor(columnArray);
                Account account = service.findAccount(uuid);
                if (account == null) {
                    return null;
                }
                MatrixCursor.RowBuilder row = cursor.newRow();
                addAccountRow(account, row);
                break;

                case CODE_EXTRA_INCOME:
                    // The income and expense routes have the same shape: the income route passes
                    // true and the expense route false. The whole array is serialized with
                    // fastjson into one string and placed in a single row under the column
                    // Account.
                    Account[] accounts3 = service.listExtraIncomeExpenseAccounts(true);
                    String columnArray3[] = {"Account"};
                    if (accounts3 == null || accounts3.length == 0) {
                        return null;
                    }

                    cursor = new MatrixCursor(columnArray3);
                    MatrixCursor.RowBuilder row3 = cursor.newRow();
                    String jsonResult3 = JSON.toJSONString(accounts3);
                    row3.add(jsonResult3);
                    break;
                case CODE_EXTRA_EXPENSE:
                    Account[] accounts2 = service.listExtraIncomeExpenseAccounts(false);
                    String columnArray2[] = {"Account"};
                    if (accounts2 == null || accounts2.length == 0) {
                        return null;
                    }

                    cursor = new MatrixCursor(columnArray2);
                    MatrixCursor.RowBuilder row2 = cursor.newRow();
                    String jsonResult2 = JSON.toJSONString(accounts2);
                    row2.add(jsonResult2);
                    break;
            // Any other code, including CODE_TRANSFER and CODE_BEGIN_BALANCE, returns null from
            // query.
            default:
                return null;
        }


        // Only non-null cursors reach this point; each one is registered with the request URI so
        // observers can reload when a change is notified for it.
        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    /**
     * Writes the 21 values in the same order as columnArray in query; adding or moving a column
     * means changing both places.
     */
    private void addAccountRow(Account account, MatrixCursor.RowBuilder row) {
        row.add(account.getAccountDomain());
        row.add(account.getAccountName());
        row.add(account.getAccountType());
        row.add(account.getAccountMemo());
        row.add(account.getAccountProperty());
        row.add(account.getAccountCode());
        row.add(account.getAccountCategoryPath());
        row.add(account.getBindGoodsSchema());
        row.add(account.getBindGoodsDomain());
        row.add(account.getBindGoodsName());
        row.add(account.getBindGoodsType());
        row.add(account.getBindGoodsUnit());
        row.add(account.getBindGoodsCode());
        row.add(account.getBalanceGoodsAmount());
        row.add(account.getBalanceGoodsPrice());
        row.add(account.getBalanceTime());
        row.add(account.getBalanceGoodsCurrency());
        row.add(account.getUuid());
        row.add(account.getAccountMark());
        row.add(account.getAccountCurrency());
        row.add(account.getAccountParentUUID());
    }
}
