/*
 * Turns content-provider URIs into calls on the ManifestService obtained from a ServiceManager,
 * covering manifests, card records and balances, count manifests and account transactions. The
 * constructor maps URI patterns to integer codes. query, insert, delete and update each match the
 * URI to a code and switch on it. Most query branches pack their results as JSON strings in a
 * MatrixCursor, which buildCursor, fillOperatorNames and getOperatorName fill in with operator
 * display names. Writes call notifyChange on the related list URIs so that cursors watching those
 * URIs reload.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountTransaction;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.CardManifest;
import com.melvaren.lib.modcore.model.CountManifest;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.ManifestRecord;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.WhereArgsJsonBuilder;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;

public class ManifestProvider extends BaseProvider {

    /**
     * Shared by every CRUD method and by matchCode. A URI that fits no pattern yields NO_MATCH
     * (-1), which falls to each switch's default or to no case at all.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public ManifestProvider(Context context, String authority) {
        super(context);

        // 多单
        uriMatcher.addURI(authority, "manifests", 1);

        // 创建 manifestId
        uriMatcher.addURI(authority, "manifest/createManifestId/#", 7);

        // 单据(是否跟往来对象已经提交或保存过，传 customerUUID 和 type)
        uriMatcher.addURI(authority, "manifest/arAp/*", 11);

        // 近三天单据
        uriMatcher.addURI(authority, "manifests/recent3days", 2);

        // 本周单据
        uriMatcher.addURI(authority, "manifests/recentWeek", 3);

        // 退货
        uriMatcher.addURI(authority, "manifest/return", 6);

        // 收入支出
        uriMatcher.addURI(authority, "manifest/extraIncomeExpense", 12);

        // 资金流水(来往账目)
        uriMatcher.addURI(authority, "manifest/accountTransaction", 27);

        // ap（应付款）
        uriMatcher.addURI(authority, "manifests/ap/*", 8);

        // ar（应收款）
        uriMatcher.addURI(authority, "manifests/ar/*", 9);

        // ar, ap 状态查询
        uriMatcher.addURI(authority, "manifest/manifest/arAp", 10);

        // 所有卡的操作记录、充值或消费记录
        uriMatcher.addURI(authority, "manifest/allCardManifest", 20);

        // 根据卡id查询卡操作记录
        uriMatcher.addURI(authority, "manifest/allCardManifest/*", 21);

        // 所有卡余额
        uriMatcher.addURI(authority, "manifest/cardBalance", 22);

        // 根据卡查询余额
        uriMatcher.addURI(authority, "manifest/cardBalance/*", 23);

        // 卡退款
        uriMatcher.addURI(authority, "manifest/refundStoredValueCard", 24);

        // 按页加载 盘点单
        uriMatcher.addURI(authority, "manifest/countManifests/*", 25);

        // 获取 盘点单 完整详单
        uriMatcher.addURI(authority, "manifest/countManifest/*", 26);

        // 单据
        uriMatcher.addURI(authority, "manifest/*", 4);

        // 单据编号是否存在
        uriMatcher.addURI(authority, "manifest/name/*", 5);

        // 分页查询
        uriMatcher.addURI(authority, "manifests/#", 1);
        uriMatcher.addURI(authority, "manifests/recentWeek/#", 3);

    }

    @Override
    public int matchCode(Uri uri) {
        // Lets the base provider route a URI without holding its own matcher.
        return uriMatcher.match(uri);
    }

    @Override
    public Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // This empty, column-less cursor is what the caller gets for an unmatched code and for
        // branches that find nothing to return, such as a non-numeric page in case 25 or a
        // non-zero result code in case 27.
        MatrixCursor cursor = new MatrixCursor(new String[]{});

        if (serviceManager == null) {
            // Even with no services, the cursor registers for change notification, so a later
            // notifyChange on this URI can prompt the caller to query again.
            cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
        }

        ManifestService manifestService = serviceManager.getManifestService();
        ManifestRecord manifestRecord;

        switch (uriMatcher.match(uri)) {
            case 1: // 多单
                // For the bare "manifests" path the last segment is "manifests" itself, which is
                // not all digits, so the full list is loaded. For "manifests/3" the result is page
                // 3 with a page size of 10.
                String pageIndexValue = uri.getLastPathSegment();
                if (TextUtils.isDigitsOnly(pageIndexValue)) {
                    int pageIndex = Integer.parseInt(pageIndexValue);
                    ManifestCondition manifestCondition = new ManifestCondition();    // 设置条件
                    // Only the presence of selection is checked. The filter itself is read as JSON
                    // from selectionArgs[0] and replaces the default empty ManifestCondition.
                    if (selection != null) {
                        manifestCondition = JSON.parseObject(selectionArgs[0], ManifestCondition.class);
                    }
                    Manifest[] manifests = manifestService.getManifests(pageIndex, 10, manifestCondition);
                    manifestRecord = new ManifestRecord();
                    manifestRecord.setManifests(manifests);
                } else {
                    manifestRecord = manifestService.getAllManifestList();
                }
                cursor = buildCursor(serviceManager, manifestRecord);
                break;
            case 2: // 近三天单据
                manifestRecord = manifestService.getRecent3DaysManifestList();
                cursor = buildCursor(serviceManager, manifestRecord);
                break;
            case 3: // 本周单据
                manifestRecord = manifestService.getRecentWeekManifestList();
                cursor = buildCursor(serviceManager, manifestRecord);
                break;
            case 4: { // 获取单据
                String manifestId = uri.getLastPathSegment();
                Manifest manifest = manifestService.getManifest(manifestId);
                if (manifest != null) {
                    // The returned manifest's id must equal the requested one. If it differs, the
                    // record is null, and buildCursor then gives a cursor with columns but no
                    // rows.
                    if (manifestId.equals(manifest.getId())) {
                        manifestRecord = new ManifestRecord();
                        // A single manifest has no separate purchase or shipment totals, so its
                        // own amount fills both columns.
                        manifestRecord.setPurchasesAmount(manifest.getAmount());
                        manifestRecord.setShipmentAmount(manifest.getAmount());
                        manifestRecord.setManifests(new Manifest[]{manifest});
                    } else {
                        manifestRecord = null;
                    }
                    cursor = buildCursor(serviceManager, manifestRecord);
                } else {
                    // Returning here skips setNotificationUri, unlike the normal path at the end.
                    return cursor;
                }
            }
            break;
            case 7: // 生成 manifestId
                // The last segment is the manifest type, and # ensures it is numeric. The row's
                // manifest JSON carries only the newly generated id.
                int mType = Integer.parseInt(uri.getLastPathSegment());
                String id = manifestService.generateManifestId(mType);
                if (id != null) {
                    Log.i("manifestType", "---------" + id);
                    manifestRecord = new ManifestRecord();
                    Manifest manifest = new Manifest();
                    manifest.setId(id);
                    manifestRecord.setManifests(new Manifest[]{manifest});
                    cursor = buildCursor(serviceManager, manifestRecord);
                } else {
                    return cursor;
                }
                break;
            case 8: // ap
                String supplier = uri.getLastPathSegment();
                // An empty supplier gives a null record, so the cursor has the three columns and
                // no rows. Case 9 applies the same rule to customers.
                if (!TextUtils.isEmpty(supplier)) {
                    Manifest[] manifests = manifestService.getManifestsOfAccountPayable(supplier);
                    manifestRecord = new ManifestRecord();
                    manifestRecord.setManifests(manifests);
                } else {
                    manifestRecord = null;
                }
                cursor = buildCursor(serviceManager, manifestRecord);
                break;
            case 9: // ar
                String customer = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(customer)) {
                    Manifest[] manifests = manifestService.getManifestsOfAccountReceivable(customer);
                    manifestRecord = new ManifestRecord();
                    manifestRecord.setManifests(manifests);
                } else {
                    manifestRecord = null;
                }
                cursor = buildCursor(serviceManager, manifestRecord);
                break;
            case 11: // 单据(是否跟往来对象已经提交或保存过)
                // The segment holds two values joined by "|": "abc|2" calls isAlreadyARAP("abc",
                // 2). The answer is one row in an "isAlreadyArAp" column.
                String[] pathArray = uri.getLastPathSegment().split("\\|");
                boolean isARAP = manifestService.isAlreadyARAP(pathArray[0], Integer.valueOf(pathArray[1]));
                String[] columns = new String[]{"isAlreadyArAp"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(isARAP);
                // Returns right away without a notification URI, because this answer is a one-off
                // check rather than a list that others edit.
                return cursor;
            case 20: {
                // 所有会员卡操作记录
                CardManifest[] cardManifests = manifestService.getAllCardManifests();
                // Fills in operator names that are missing before serializing, so the whole array
                // goes out as one JSON string in a single row.
                fillOperatorNames(serviceManager, manifestService, cardManifests);
                String records = JSONObject.toJSONString(cardManifests);
                cursor = new MatrixCursor(new String[]{"cardManifest"});
                cursor.newRow().add(records);
            }
            break;
            case 21: {
                // 根据会员卡编码查询会员卡操作记录
                String cardId = uri.getLastPathSegment();
                CardManifest[] cardManifests = manifestService.getCardManifests(cardId);
                fillOperatorNames(serviceManager, manifestService, cardManifests);
                String records = JSONObject.toJSONString(cardManifests);
                cursor = new MatrixCursor(new String[]{"cardManifest"});
                cursor.newRow().add(records);
            }
            break;
            case 22: {
                // 所有会员卡余额
                String records = JSONObject.toJSONString(manifestService.getAllCardBalances());
                cursor = new MatrixCursor(new String[]{"cardBalance"});
                cursor.newRow().add(records);
            }
            break;
            case 23: {
                // 根据会员卡编码查询会员卡余额
                String cardId = uri.getLastPathSegment();
                // The balance is sent as its string form in the same "cardBalance" column that
                // case 22 fills with JSON.
                double balance = manifestService.getCardBalance(cardId);
                cursor = new MatrixCursor(new String[]{"cardBalance"});
                cursor.newRow().add(String.valueOf(balance));
            }
            break;
            case 25: {
                // 按页加载 盘点单
                String pageIndex2 = uri.getLastPathSegment();
                if (TextUtils.isDigitsOnly(pageIndex2)) {
                    // Each count manifest gets its operator name from getOperatorName, so a zero
                    // operatorID yields an empty name.
                    CountManifest[] countManifests = manifestService.getCountManifests(Integer.parseInt(pageIndex2), 10);
                    for (CountManifest countManifest : countManifests) {
                        countManifest.operator = getOperatorName(serviceManager, countManifest.operatorID);
                    }
                    cursor = new MatrixCursor(new String[]{"countManifest"});
                    cursor.newRow().add(JSON.toJSONString(countManifests));
                }
            }
            break;
            case 26: {
                // 获取 盘点单 完整详单
                String manifestId = uri.getLastPathSegment();
                CountManifest countManifest = manifestService.getCountManifest(manifestId);
                // A missing count manifest gives a "countManifest" cursor with no rows, so callers
                // see the same column either way.
                if (countManifest == null) {
                    cursor = new MatrixCursor(new String[]{"countManifest"});
                    break;
                }
                countManifest.operator = getOperatorName(serviceManager, countManifest.operatorID);
                CountingTransaction[] countingTransactions = countManifest.countingTransactions;
                if (countingTransactions != null && countingTransactions.length > 0) {
                    SKUService skuService = serviceManager.getSkuService();
                    for (CountingTransaction countingTransaction : countingTransactions) {

                        // sku
                        SKUValue[] skuValues = skuService.getGoodsSku(countingTransaction.productSKUUUID).getSkuValues();
                        if (skuValues.length > 0) {
                            String sku = "";
                            // The SKU values are joined with leading dashes and the first one is
                            // then dropped: values Red and L give "-Red-L", then "Red-L". An empty
                            // array leaves productSkuValue unchanged.
                            for (int i = 0; i < skuValues.length; i++) {
                                sku += "-" + skuValues[i].getSkuValue();
                            }
                            countingTransaction.productSkuValue = sku.substring(1);
                        }
                    }
                }
                cursor = new MatrixCursor(new String[]{"countManifest"});
                if (countManifest != null) {
                    cursor.newRow().add(JSON.toJSONString(new CountManifest[]{countManifest}));
                }
            }
            break;
            case 27: {
                // 资金流水(来往账目)
                String where = selection;
                String[] whereArgs = selectionArgs;
                org.json.JSONObject whereObj = WhereArgsJsonBuilder.buildJsonArgs(where, whereArgs);
                // The "offset" where-arg is used as the page index, with 10 rows per page. A
                // missing key gives 0 for the page and an empty string for the account.
                int pageIndex3 = whereObj.optInt("offset");
                String accountUUID = whereObj.optString("accountUUID");
                // 收入、支出合计由服务写入这两个单元素数组
                double[] inAmount = {0.00};
                double[] outAmount = {0.00};
                ArrayList<AccountTransaction> accountTransactions = new ArrayList<>();
                // A result of 0 means success. The service also fills the two totals and the
                // transaction list, which go out as one row of three columns.
                int resultCode = manifestService.loadManifestPayByAccount(pageIndex3, 10, accountUUID, inAmount, outAmount, accountTransactions);
                if (resultCode == 0) {
                    cursor = new MatrixCursor(new String[]{"inAmount", "outAmount", "accountTransaction"});
                    MatrixCursor.RowBuilder rowBuilder1 = cursor.newRow();
                    rowBuilder1.add(inAmount[0]);
                    rowBuilder1.add(outAmount[0]);
                    rowBuilder1.add(JSON.toJSONString(accountTransactions));
                }
            }
            break;
            default:
                break;
        }

        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    /**
     * 填充会员卡操作员姓名
     *
     * @param serviceManager ServiceManager
     * @param manifestService ManifestService
     * @param cardManifests 会员卡操作记录
     */
    private void fillOperatorNames(ServiceManager serviceManager, ManifestService manifestService, CardManifest[] cardManifests) {
        // Only records without an operator name are filled. The name is looked up from the
        // operator on each record's parent manifest, and a missing manifest leaves the record as
        // it was.
        for (CardManifest record : cardManifests) {
            if (TextUtils.isEmpty(record.operatorName)) {
                Manifest manifest = manifestService.getManifest(record.manifestID);
                if (manifest != null) {
                    record.operatorName = getOperatorName(serviceManager, manifest.getOperatorId());
                }
            }
        }
    }

    /**
     * 将 ManifestRecord 转成 Cursor
     *
     * @param serviceManager ServiceManager
     * @param manifestRecord ManifestRecord
     * @return Cursor
     */
    private MatrixCursor buildCursor(ServiceManager serviceManager, ManifestRecord manifestRecord) {
        // Every row repeats the record-level purchase and shipment totals beside one manifest's
        // JSON, so a caller can read the totals from any row.
        String[] columns = new String[]{
                "purchasesAmount",
                "shipmentAmount",
                "manifest"
        };
        MatrixCursor cursor = new MatrixCursor(columns);
        if (manifestRecord != null) {
            double purchasesAmount = manifestRecord.getPurchasesAmount();
            double shipmentAmount = manifestRecord.getShipmentAmount();
            Manifest[] manifests = manifestRecord.getManifests();
            for (Manifest manifest : manifests) {
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(purchasesAmount);
                rowBuilder.add(shipmentAmount);

                // Sets the operator name on the manifest object itself before it is serialized, so
                // the JSON holds the display name.
                String operatorName = getOperatorName(serviceManager, manifest.getOperatorId());
                manifest.setOperator(operatorName);

                rowBuilder.add(JSONObject.toJSONString(manifest));
            }
        }
        return cursor;
    }

    /**
     * 根据 operatorId 获取操作人名称
     *
     * @param serviceManager ServiceManager
     * @param operatorId operatorId
     * @return 操作人名称
     */
    private String getOperatorName(ServiceManager serviceManager, int operatorId) {
        // Falls back in order through remarks, nickname, phone and user id, taking the first one
        // that is not empty. An id of 0 or an unknown member gives "".
        String operatorName = "";
        if (operatorId != 0) {
            BookMember member = serviceManager.getPermissionService().getBookMemberByUserId(String.valueOf(operatorId));
            if (member != null) {
                operatorName = member.getRemarks();
                if (TextUtils.isEmpty(operatorName)) {
                    operatorName = member.getNickname();
                    if (TextUtils.isEmpty(operatorName)) {
                        operatorName = member.getPhone();
                        if (TextUtils.isEmpty(operatorName)) {
                            operatorName = member.getUserId();
                        }
                    }
                }
            }
        }
        return operatorName;
    }

    @Override
    public Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values) {
        if (serviceManager == null) {
            return null;
        }

        ManifestService manifestService = serviceManager.getManifestService();
        int uriCode = uriMatcher.match(uri);

        int type;
        long operateTime;
        double amount;
        String remark;
        switch (uriCode) {
            // Has no action here: it creates nothing and returns null.
            case 1: // 创建单据
                break;
            case 6: // 创建退货单
                String manifestId = "";
                // Missing keys fall back to an empty id and type 0, which are passed to
                // returnManifest3 unchecked.
                if (values.containsKey("id")) {
                    manifestId = values.getAsString("id");
                }

                type = 0;
                if (values.containsKey("type")) {
                    type = values.getAsInteger("type");
                }

                int rowCount = manifestService.returnManifest3(type, manifestId);
                // The manifest list is notified whatever the result. A negative row count returns
                // null to signal failure.
                context.getContentResolver().notifyChange(ProviderUris.ManifestUris.manifestsUri(packageName), null);
                return rowCount >= 0 ? ProviderUris.ManifestUris.manifestsUri(packageName) : null;
            case 12: // 创建收付款单
                String toAccountUUID;
                // The default cash account is always fetched, because each supported type puts it
                // on one side of the transfer.
                String defaultAccountUUID = manifestService.getDefaultCashRMBAccountUUID2();
                String fromAccountUUID;
                type = 0;
                if (values.containsKey("type")) {
                    type = values.getAsInteger("type");
                }

                // Type 22 moves money from the default cash account to the given account. Type 21
                // moves it from the given account into the default account. Any other type, or a
                // missing account key for the type, creates nothing and returns null.
                if (type == 22 && values.containsKey("toAccountUUID")) {
                    fromAccountUUID = defaultAccountUUID; //默认账户
                    toAccountUUID = values.getAsString("toAccountUUID");    //指定账户
                } else if (type == 21 && values.containsKey("fromAccountUUID")) {
                    toAccountUUID = defaultAccountUUID; //默认账户
                    fromAccountUUID = values.getAsString("fromAccountUUID"); //指定账户
                } else {
                    break;
                }

                operateTime = 0;
                if (values.containsKey("operateTime")) {
                    operateTime = values.getAsLong("operateTime");  // 时间
                }

                amount = 0;
                if (values.containsKey("amount")) {
                    amount = values.getAsDouble("amount");    // 金额
                }

                remark = "";
                if (values.containsKey("remark")) {
                    remark = values.getAsString("remark");   // 备注
                }

                // Without a current book member, the operator id is 0. Otherwise the member's user
                // id string is parsed as an int.
                int bookMemberId = serviceManager.getBookMember() != null ? Integer.parseInt(serviceManager.getBookMember().getUserId()) : 0;

                int result2 = manifestService.addIncomeExpenses(type, amount, operateTime, fromAccountUUID, toAccountUUID, bookMemberId, remark);
                if (result2 == 0) {
                    // Watchers of account transactions are notified, while the returned URI is the
                    // income/expense path.
                    context.getContentResolver().notifyChange(ProviderUris.ManifestUris.accountTransactionUri(packageName), null);
                    return ProviderUris.ManifestUris.extraIncomeExpenseUri(packageName);
                }
                break;
        }
        return null;
    }

    @Override
    protected int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs) {
        if (serviceManager == null) {
            return 0;
        }
        ManifestService manifestService = serviceManager.getManifestService();
        // Only code 1 deletes anything. Every other code returns 0.
        int uriCode = uriMatcher.match(uri);
        int result = 0;
        switch (uriCode) {
            case 1:
                org.json.JSONObject whereObj = WhereArgsJsonBuilder.buildJsonArgs(selection, selectionArgs);
                String manifestId = whereObj.optString("id");
                // The where-args are turned into JSON so that the id and type can be read by key,
                // not by position.
                int type = Integer.valueOf(whereObj.optString("type"));
                if (TextUtils.isEmpty(manifestId)) {
                    // An empty id gives -1002 without calling the service or notifying.
                    result = -1002;
                } else {
                    result = manifestService.deleteManifest2(type, manifestId);
                    if (result == 0) {
                        // The service reports success as 0. This maps it to 1, a one-row count in
                        // ContentProvider style, while other results are passed back as they are.
                        result = 1;
                    }
                    context.getContentResolver().notifyChange(ProviderUris.ManifestUris.manifestsUri(packageName), null);
                }
                break;
        }

        return result;
    }

    @Override
    protected int update(ServiceManager serviceManager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (serviceManager == null) {
            return 0;
        }

        ManifestService manifestService = serviceManager.getManifestService();

        int result = 0;

        switch (uriMatcher.match(uri)) {
            case 24:// 卡退款
                // Each missing key falls back to an empty string or 0 before refundCard is called.
                String customerId = "";
                if (values.containsKey("customerUUid")) {
                    customerId = values.getAsString("customerUUid");
                }
                String accountId = "";
                if (values.containsKey("paymentAccountUUid")) {
                    accountId = values.getAsString("paymentAccountUUid");
                }
                double totalAmount = 0;
                if (values.containsKey("amount")) {
                    totalAmount = values.getAsDouble("amount");
                }
                result = manifestService.refundCard(customerId, accountId, totalAmount);
                if (result == 0) {
                    result = 1;
                    ContentResolver cResolver = context.getContentResolver();
                    // A refund changes both the card operation records and the balances, so both
                    // URIs are notified.
                    cResolver.notifyChange(ProviderUris.ManifestUris.allCardManifestUri(context.getPackageName()), null);
                    cResolver.notifyChange(ProviderUris.ManifestUris.cardBalanceUri(context.getPackageName()), null);
                }
                break;
            default:
                // Any code other than card refund is left to the base provider's update.
                result = super.update(serviceManager, uri, values, selection, selectionArgs);
                break;
        }

        return result;
    }
}
