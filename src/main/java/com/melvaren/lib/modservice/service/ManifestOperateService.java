/*
 * Keeps one manifest being edited in memory for bound screens, and carries out manifest returns
 * that arrive as start intents. Clients bind through LocalBinder and call one of the begin methods
 * to put a new ManifestEditor in currentOperation. The setters then forward to that editor and
 * broadcast local intents such as action.manifestChanged. Finally finishManifest or finishArAp
 * saves the work and notifies content URIs so lists reload. An editor can be stashed in
 * pendingOperations under the current account key joined with its manifest id, then restored or
 * resumed later. A return paid online waits for an action.wxRefund broadcast before the return is
 * saved.
 */
package com.melvaren.lib.modservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestARAP;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.manifest.ManifestEditor;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Used both as a bound service for editing and as a started service for returns; all editing state
 * lives in this instance's fields, so it exists only while the instance does.
 */
public class ManifestOperateService extends Service {

    /**
     * Stashed editors keyed by currentAccountKey() concatenated with the manifest id, for example
     * book "b1" and manifest "M100" give "b1M100", so each account only lists its own; insertion
     * order is kept, so getPendingManifests returns them in the order their keys were first
     * stored.
     */
    private LinkedHashMap<String, ManifestEditor> pendingOperations = new LinkedHashMap<>();
    /**
     * The editor that the getters and setters work on; null before any begin call and after
     * finishManifest, clearCurrentManifest, a stash or a discard of it. Methods that check for
     * null fall back to defaults (empty string, 0, a discount of 1, empty lists or an empty
     * Contacts), while the rest dereference it directly and need a begin call first.
     */
    private ManifestEditor currentOperation;

    /**
     * Starts this service with the manifest to return and the payment transaction number; the
     * outcome comes back as a local broadcast of this same intent (action.returnManifest) carrying
     * extra.result and, on failure, extra.resultDesc.
     */
    public static void startReturnManifest(Context context, Manifest manifest, String transNo) {
        Intent intent = new Intent(context, ManifestOperateService.class);
        intent.setAction("action.returnManifest");
        intent.putExtra("extra.manifest", manifest);
        intent.putExtra("extra.transNo", transNo);
        context.startService(intent);
    }

    /**
     * Plain intent with no action, meant for binding; given to startService it would match no
     * branch in onStartCommand.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ManifestOperateService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so the action is read
        // null-safely before comparing it.
        String action = intent == null ? null : intent.getAction();
        if ("action.returnManifest".equals(action)) {
            handleReturnManifest(intent, startId);
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * 开始编辑单据
     *
     * @param manifestType 需要编辑的单据类型
     */
    public void beginManifest(int manifestType) {
        // 初始化单据编辑器
        AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        // Replaces any editor in progress without stashing it; call stashCurrentManifest first to
        // keep the old one.
        currentOperation = new ManifestEditor(session, manifestType);

        // 通知界面可以在单据中添加商品
        Intent intent = new Intent("action.addManifestStart");
        // Receivers of action.addManifestStart learn that a fresh editor exists and products can
        // be added to it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 从现有单据开始编辑单据
     *
     * @param manifest 现有单据
     */
    public void beginManifestFromSource(Manifest manifest) {
        int manifestType = manifest.getType();
        long sourceWarehouseID = manifest.sourceWarehouseID;

        // 初始化单据编辑器
        AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        currentOperation = new ManifestEditor(session, manifestType);
        // The source warehouse is copied onto the editor explicitly, and then the existing
        // manifest is loaded in full.
        currentOperation.setSourceWarehouseId(sourceWarehouseID);
        // Loads the whole existing manifest, unlike beginManifestCopy, which only fills SKU values
        // into a new one.
        currentOperation.loadManifest(manifest);

        // 通知界面可以在单据中添加商品
        Intent intent = new Intent("action.addManifestStart");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 以原单据为蓝本创建新单据。
     *
     * @param manifest 原单据
     */
    public void beginManifestCopy(Manifest manifest) {
        int manifestType = manifest.getType();

        // 初始化单据编辑器
        AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        currentOperation = new ManifestEditor(session, manifestType);
        // Only SKU values are taken from the source manifest; its warehouse is not copied, unlike
        // in beginManifestFromSource.
        currentOperation.fillSkuValues(manifest);

        // 通知界面可以在单据中添加商品
        Intent intent = new Intent("action.addManifestStart");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sets up a stored-value card recharge: type 18, the member as contact, and one placeholder
     * line of count 1 priced at the amount, so for 200.0 the line is 1 × 200.0. Unlike the begin
     * methods it sends no action.addManifestStart broadcast.
     */
    public void beginCardRecharge(Contacts contacts, double amount) {
        AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        // 18：会员卡充值单
        currentOperation = new ManifestEditor(session, 18);
        // 设置充值会员
        currentOperation.setContact(contacts);

        // 设置默认商品
        List<ManifestTransaction> transactions = new ArrayList<>();
        ManifestTransaction defaultProduct = new ManifestTransaction();
        defaultProduct.setProductCount(1.0);
        defaultProduct.setProductPrice(amount);
        transactions.add(defaultProduct);
        // The placeholder line goes in through addTransactions with no action.manifestChanged
        // broadcast.
        currentOperation.addTransactions(transactions);
    }

    /**
     * Posts the recharge with addArap on the editor prepared by beginCardRecharge. A result of -1
     * counts as failure and suppresses the broadcast and both URI notifications; any other value
     * is returned unchanged. currentOperation is dereferenced without a null check, so a begin
     * call must come first.
     */
    public int rechargeCard(Contacts contacts, String manifestNo, double amount) {
        int result = currentOperation.addArap(contacts, manifestNo, amount);

        if (result != -1) {
            // 通知界面已对会员卡进行充值
            Intent intent = new Intent("action.cardManifestRecharge");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            ContentResolver resolver = getContentResolver();
            // 1. 更新会员详情中会员卡的余额
            resolver.notifyChange(ProviderUris.ManifestUris.cardBalanceUri(getPackageName()), null);
            // 2. 更新会员详情中会员卡的充值记录
            resolver.notifyChange(ProviderUris.ManifestUris.allCardManifestUri(getPackageName()), null);
        }

        return result;
    }

    /**
     * 结算欠款: the listed debts of one contact become the current editor's ARAP records, which
     * finishArAp then posts with the chosen pay method.
     *
     * @param debtType 0 应付(付款单), 其他 应收(收款单)
     */
    public void settleARAP(int debtType, String contactUuid, ManifestARAP[] manifestARAPs) {
        AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        // 5：付款单, 4：收款单
        currentOperation = new ManifestEditor(session, debtType == 0 ? 5 : 4);
        currentOperation.setContactUuid(contactUuid);
        // The ARAP records are only stored on the editor here; nothing is posted until finishArAp
        // calls submitArap.
        currentOperation.setArapRecords(manifestARAPs);
    }

    /**
     * Counterpart of beginCardRecharge for refunds: type 19, the card holder as contact, the same
     * single line of count 1 priced at the amount, and no start broadcast.
     */
    public void beginCardRefund(Contacts contacts, double amount) {
        AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        // 19：会员卡退款单
        currentOperation = new ManifestEditor(session, 19);
        // 设置退款会员卡
        currentOperation.setContact(contacts);

        // 设置默认商品
        List<ManifestTransaction> transactions = new ArrayList<>();
        ManifestTransaction defaultProduct = new ManifestTransaction();
        defaultProduct.setProductCount(1.0);
        defaultProduct.setProductPrice(amount);
        transactions.add(defaultProduct);
        currentOperation.addTransactions(transactions);
    }

    /**
     * Like rechargeCard, but takes value off the card through removeArap; -1 is failure and skips
     * the broadcast and both card URI notifications.
     */
    public int refundCard(Contacts basicInfo, String manifestNo, double amount) {
        int result = currentOperation.removeArap(basicInfo, manifestNo, amount);
        if (result != -1) {
            // 通知界面会员卡已经退款
            Intent intent = new Intent("action.refundStoredValueCard");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            ContentResolver resolver = getContentResolver();
            // 1. 更新会员详情中会员卡的余额
            resolver.notifyChange(ProviderUris.ManifestUris.cardBalanceUri(getPackageName()), null);
            // 2. 更新会员详情中会员卡的充值记录
            resolver.notifyChange(ProviderUris.ManifestUris.allCardManifestUri(getPackageName()), null);
        }

        return result;
    }

    /**
     * Prefix for pendingOperations keys: the current book id for a SyncUserAgent session,
     * otherwise an empty string, in which case the key is just the manifest id.
     */
    private String currentAccountKey() {
        AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        if (session instanceof SyncUserAgent) {
            SyncUserAgent userAgent = (SyncUserAgent) session;
            String bookId = userAgent.getCurrentBookId();
            return bookId;
        }
        return "";
    }

    /**
     * Without a manifest, only this start id is stopped. A manifest paid online first needs a
     * refund through WxSettleService and is saved with returnManifest2 once the reply arrives; any
     * other manifest is returned at once with returnManifest3. Every path with a manifest ends by
     * broadcasting the incoming intent with extra.result and, on failure, extra.resultDesc.
     */
    private void handleReturnManifest(Intent intent, int startId) {
        Manifest manifest = intent.getParcelableExtra("extra.manifest");
        if (manifest == null) {
            // manifest为空，则直接stopService
            stopSelf(startId);
        } else {

            final String traceNo = manifest.getId();
            int type = manifest.getType();
            // The refund amount is the manifest's own final amount, computed before any
            // asynchronous work starts.
            final double totalAmount = manifest.calculateFinalAmount();

            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            final ManifestService manifestService = UserManager.getInstance(this)
                    .getCurrentUser().getManager().getManifestService();

            // Whether the manifest was paid online is looked up by its id and type, not read from
            // the intent.
            boolean payByOnline = manifestService.isPayByOnline(manifest.getId(), manifest.getType());
            // payByOnline为true则交易单号不能为空
            if (payByOnline) {
                // 调用网络退单接口，若退单失败，直接返回失败结果，若成功则继续退单
                final String transNo = intent.getStringExtra("extra.transNo");
                // A refund cannot be requested without the payment transaction number, so the
                // return fails at once with a prompt to scan it.
                if (TextUtils.isEmpty(transNo)) {
                    intent.putExtra("extra.result", false);
                    intent.putExtra("extra.resultDesc", "请扫描支付单号");
                    broadcastManager.sendBroadcast(intent);
                    return;
                }

                // The return id is generated up front so the refund reply can be matched by it,
                // and the same id is used when the return is saved.
                final String returnNo = manifestService.generateReturnManifestId();
                // Handles only the reply to its own refund (the same return id), and unregisters
                // itself before doing anything else. The reply is reported back by rebroadcasting
                // the original intent, so its action stays "action.returnManifest".
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent1) {
                        if (!returnNo.equals(intent1.getStringExtra("extra.returnManifestId"))) {
                            return;
                        }
                        broadcastManager.unregisterReceiver(this);
                        boolean isSuccess = intent1.getBooleanExtra("extra.result", false);
                        if (isSuccess) {
                            // The return is saved locally under returnNo only after the refund
                            // succeeded; 0 means saved, and then the manifest list URI is
                            // notified.
                            int result = manifestService.returnManifest2(manifest.getType(),
                                    manifest.getId(), returnNo);
                            if (result == 0) {
                                intent.putExtra("extra.result", true);
                                ContentResolver resolver = getContentResolver();
                                Uri uri = ProviderUris.ManifestUris.manifestsUri(getPackageName());
                                resolver.notifyChange(uri, null);
                            } else {
                                intent.putExtra("extra.result", false);
                                intent.putExtra("extra.resultDesc", "保存退单失败");
                            }
                        } else {
                            // On refund failure, the description from the refund reply is passed
                            // through unchanged.
                            String resultDesc = intent1.getStringExtra("extra.resultDesc");
                            intent.putExtra("extra.result", false);
                            intent.putExtra("extra.resultDesc", resultDesc);
                        }
                        // Every branch of the reply ends here, rebroadcasting the original intent
                        // with its result extras.
                        broadcastManager.sendBroadcast(intent);
                    }
                };

                IntentFilter intentFilter = new IntentFilter("action.wxRefund");
                // The receiver is registered before the refund starts, so a reply cannot arrive
                // while no one is listening for it.
                broadcastManager.registerReceiver(receiver, intentFilter);
                WxSettleService.startWxRefund(this, transNo, traceNo, returnNo, totalAmount);
            } else {
                // A return not paid online is saved synchronously; 0 is success.
                int result = manifestService.returnManifest3(type, traceNo);
                if (result == 0) {
                    intent.putExtra("extra.result", true);
                    ContentResolver resolver = getContentResolver();
                    Uri uri = ProviderUris.ManifestUris.manifestsUri(getPackageName());
                    resolver.notifyChange(uri, null);
                } else {
                    intent.putExtra("extra.result", false);
                    intent.putExtra("extra.resultDesc", "退单失败");
                }
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * This getter and the six below each forward to one editor getter without a null check, so
     * they need a begin call first; this one reads getPurchaseLabel, while the id itself comes
     * from getManifestId.
     */
    public String getManifestNo() {
        return currentOperation.getPurchaseLabel();
    }

    public String getManifestRemark() {
        return currentOperation.getSaleLabel();
    }

    public String getManifestOwner() {
        return currentOperation.getCashName();
    }

    public String getManifestAddress() {
        return currentOperation.getCreditPurchaseName();
    }

    public String getManifestStatus() {
        return currentOperation.getCreditSaleName();
    }


    public String getManifestCreator() {
        return currentOperation.getWechatName();
    }

    public String getManifestCategory() {
        return currentOperation.getStoredValueName();
    }

    /**
     * Stores the given string as the editor's contact uuid, which getCounterPartyName reads back,
     * and broadcasts action.counterPartyChanged; without an editor nothing happens.
     */
    public void setCounterPartyName(String name) {
        if (currentOperation != null) {
            currentOperation.setContactUuid(name);
            notifyCounterPartyChanged();
        }
    }

    public String getCounterPartyName() {
        return currentOperation == null ? "" : currentOperation.getContactUuid();
    }

    public void setCounterParty(Contacts contacts) {
        if (currentOperation != null) {
            currentOperation.setContact(contacts);
            notifyCounterPartyChanged();
        }
    }

    public Contacts getCounterParty() {
        // Without an editor a new empty Contacts is returned, so callers never receive null from
        // this path.
        return currentOperation == null ? new Contacts() : currentOperation.getContact();
    }

    public void setManifestNote(String mark) {
        if (currentOperation != null) {
            // The text is stored as the editor's pay method.
            currentOperation.setPayMethod(mark);
        }
    }

    public boolean isManifestSettled() {
        // True only when an editor exists and reports isExisting.
        return currentOperation != null && currentOperation.isExisting();
    }

    /**
     * 获取单号
     */
    public String getManifestId() {
        return currentOperation == null ? "" : currentOperation.getManifestId();
    }

    public int getManifestType() {
        return currentOperation == null ? 0 : currentOperation.getType();
    }

    /**
     * 设置整单折扣
     */
    public void setDiscount(double discount) {
        if (currentOperation != null) {
            // The erase amount is reset before the discount changes, so an amount set against the
            // old total is not kept with the new discount.
            currentOperation.resetEraseAmount();
            currentOperation.setDiscount(discount);
            notifyManifestChanged();
        }
    }

    public double getDiscount() {
        return currentOperation == null ? 1 : currentOperation.getDiscount();
    }

    /**
     * 获取单据日期(秒)
     */
    public long getManifestDate() {
        return currentOperation == null ? 0 : currentOperation.getDateInSecond();
    }

    /**
     * 设置采购仓库 采购退货，调整
     */
    public void setWarehouseId(long warehouseId) {
        // No null check: needs a begin call. getTargetWarehouseId reads this same source warehouse
        // id back.
        currentOperation.setSourceWarehouseId(warehouseId);
    }


    /**
     * 获取目标仓库ID 出货，调整
     */
    public long getTargetWarehouseId() {
        return currentOperation == null ? 0 : currentOperation.getSourceWarehouseId();
    }

    /**
     * 获取备注
     */
    public String getManifestDescription() {
        return currentOperation == null ? "" : currentOperation.getManifestRemark();
    }

    /**
     * 设置备注
     */
    public void setManifestDescription(String remark) {
        if (currentOperation != null) {
            currentOperation.setManifestRemark(remark);
            notifyManifestChanged();
        }
    }

    /**
     * 设置单据日期(秒), getManifestDate 读回
     */
    public void setManifestDate(long dateInSecond) {
        if (currentOperation != null) {
            currentOperation.setDateInSecond(dateInSecond);
            notifyManifestChanged();
        }
    }

    public List<ManifestTransaction> buildTransactions(Product product, HashMap<String, List<SKUValue>> skuMap) {
        // The returned list can be handed to setTransactions, which adds it through the editor's
        // addTransactions.
        return currentOperation == null ? new ArrayList<ManifestTransaction>()
                : currentOperation.buildTransactions(product, skuMap);
    }

    public void setTransactions(List<ManifestTransaction> transactions) {
        if (currentOperation != null) {
            currentOperation.addTransactions(transactions);
            notifyManifestChanged();
        }
    }

    /**
     * Sent by most editing methods (lines, discount, remark, date, rounding, restore) so that
     * bound screens redraw the manifest.
     */
    private void notifyManifestChanged() {
        Intent intent = new Intent("action.manifestChanged");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void notifyCounterPartyChanged() {
        Intent intent = new Intent("action.counterPartyChanged");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void addTransaction(ManifestTransaction transaction) {
        if (currentOperation != null) {
            currentOperation.addTransaction(transaction);
            notifyManifestChanged();
        }
    }

    public void removeTransaction(ManifestTransaction transaction) {
        if (currentOperation != null) {
            currentOperation.removeTransaction(transaction);
            notifyManifestChanged();
        }
    }

    /**
     * 清除商品交易
     */
    public void setManifestCode(String itemKey) {
        if (currentOperation != null) {
            // Removes the editor's lines stored under itemKey, then broadcasts the change.
            currentOperation.removeTransactionsByKey(itemKey);
            notifyManifestChanged();
        }
    }

    public List<ManifestTransaction> getTransactions() {
        return currentOperation == null ? new ArrayList<ManifestTransaction>()
                : currentOperation.getTransactions();
    }

    public List<CountingTransaction> getCountingTransactions() {
        return currentOperation == null ? new ArrayList<CountingTransaction>()
                : currentOperation.getCountingTransactions();
    }

    public double getTotalAmount() {
        return currentOperation == null ? 0 : currentOperation.getTotal();
    }

    public double getTotalDiscount() {
        // Returns the editor's payable amount.
        return currentOperation == null ? 0 : currentOperation.getPayableAmount();
    }

    public int getTransactionCount() {
        return currentOperation == null ? 0 : currentOperation.getTransactionCount();
    }

    /**
     * Saves the editor; if save returns null, the editor stays current and null is returned. On
     * success the pending copy of the saved id is dropped, the editor is cleared,
     * action.addManifestFinished carries the saved manifest, and the manifest and inventory URIs
     * are notified. Needs a begin call first, since currentOperation is not null-checked.
     */
    public Manifest finishManifest() {
        Manifest manifest = null;
        Manifest result = currentOperation.save();

        if (result != null) {
            // Uses the saved manifest's id so a stashed copy of it no longer shows as pending;
            // this also broadcasts action.pendingManifest and may already clear the editor.
            discardPendingManifest(result.getId());
            currentOperation = null;
            // 通知界面清除单据
            Intent intent = new Intent("action.addManifestFinished");
            intent.putExtra("extra.manifest", result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            ContentResolver resolver = getContentResolver();
            // 更新单据列表
            resolver.notifyChange(ProviderUris.ManifestUris.manifestsUri(getPackageName()), null);
            // 更新库存列表
            resolver.notifyChange(ProviderUris.InventoryUris.inventoryUri(getPackageName()), null);

            manifest = result;
        }

        return manifest;
    }

    /**
     * Posts the records stored by settleARAP; on success it notifies the manifest list, both the
     * receivable and payable lists, and both counter-party account URIs. The editor stays in
     * currentOperation whether or not the submit succeeds.
     */
    public boolean finishArAp() {
        if (currentOperation.submitArap()) {
            // 通知界面清除单据
            Intent intent = new Intent("action.manifestARAPFinished");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            ContentResolver resolver = getContentResolver();
            // 更新单据列表
            resolver.notifyChange(ProviderUris.ManifestUris.manifestsUri(getPackageName()), null);
            // 更新应收/应付单据列表
            resolver.notifyChange(ProviderUris.ManifestUris.arManifestsUri(getPackageName()), null);
            resolver.notifyChange(ProviderUris.ManifestUris.apManifestsUri(getPackageName()), null);
            // 更新应收/应付对象的账目
            resolver.notifyChange(ProviderUris.CounterPartyUris.counterPartyArUri(getPackageName()), null);
            resolver.notifyChange(ProviderUris.CounterPartyUris.counterPartyApUri(getPackageName()), null);

            return true;
        }
        return false;
    }

    /**
     * Moves the current editor into pendingOperations and clears it, returning its manifest id.
     * When there is no editor, or its id is empty, it returns an empty string and the editor stays
     * current.
     */
    public String stashCurrentManifest() {
        if (currentOperation == null) {
            return "";
        }

        String accountId = currentAccountKey();
        String manifestId = currentOperation.getManifestId();
        if (TextUtils.isEmpty(manifestId)) {
            return "";
        }

        // A second stash with the same id under the same account replaces the earlier entry for
        // that key.
        pendingOperations.put(accountId + manifestId, currentOperation);
        currentOperation = null;
        notifyPendingManifestChanged();
        return manifestId;

    }

    /**
     * Makes a copy of the stashed editor current and leaves the stored one in the map; returns
     * false when nothing is stashed under the current account and that number.
     */
    public boolean restorePendingManifest(String manifestNo) {
        String accountId = currentAccountKey();
        ManifestEditor operation = pendingOperations.get(accountId + manifestNo);
        if (operation != null) {
            if (currentOperation != null
                    && !currentOperation.getManifestId().equals(operation.getManifestId())) {
                stashCurrentManifest();
            }
            // A copy becomes current, not the stored editor, so edits made now do not reach the
            // stash entry until it is stashed again.
            currentOperation = operation.copy();
            notifyManifestChanged();
            return currentOperation != null;
        }
        return false;
    }

    /**
     * Restores the manifest and then removes its stash entry, so it is no longer listed as
     * pending; unlike discardPendingManifest, it sends no action.pendingManifest here.
     */
    public boolean resumePendingManifest(String manifestNo) {
        boolean result = restorePendingManifest(manifestNo);
        if (result) {
            String accountId = currentAccountKey();
            pendingOperations.remove(accountId + manifestNo);
        }
        return result;
    }

    public void clearCurrentManifest() {
        // Drops the editor without stashing it or broadcasting anything.
        currentOperation = null;
    }

    /**
     * Removes this number's stash entry under the current account and always broadcasts
     * action.pendingManifest, even when nothing was stored.
     */
    public void discardPendingManifest(String manifestNo) {
        String accountId = currentAccountKey();
        pendingOperations.remove(accountId + manifestNo);
        // The editor is cleared only when it is this same manifest, so discarding another pending
        // manifest leaves the current edit alone.
        if (currentOperation != null && manifestNo.equals(currentOperation.getManifestId())) {
            currentOperation = null;
        }
        notifyPendingManifestChanged();
    }

    public void notifyPendingManifestChanged() {
        Intent intent = new Intent("action.pendingManifest");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Returns a Manifest for each stashed editor of the current account; for account "b1", key
     * "b1M100" holding manifest M100 is listed, while "b2M100" stays in the map but is skipped.
     */
    public List<Manifest> getPendingManifests() {
        List<Manifest> manifests = new ArrayList<>();
        if (!pendingOperations.isEmpty()) {
            String accountId = currentAccountKey();
            for (Map.Entry<String, ManifestEditor> entry : pendingOperations.entrySet()) {
                // Entries are matched when the key is exactly the current account key plus the manifest id.
                if (entry.getKey().equals(accountId + entry.getValue().getManifestId())) {
                    manifests.add(entry.getValue().toManifest());
                }
            }
        }
        return manifests;
    }

    public void setRoundedAmount(double roundedAmount) {
        // No null check: needs an editor. Sets the erase amount that getChangeAmount reads back
        // and that setDiscount and clearTransactions reset.
        currentOperation.setEraseAmount(roundedAmount);
        notifyManifestChanged();
    }

    public void clearTransactions() {
        if (currentOperation != null) {
            // Only the erase amount is reset here; the lines themselves stay in the editor.
            currentOperation.resetEraseAmount();
            notifyManifestChanged();
        }
    }

    public double getChangeAmount() {
        return currentOperation == null ? 0 : currentOperation.getEraseAmount();
    }

    public Map<String, String> buildInventoryMap(InventoryDetail inventory, List<ManifestTransaction> transactions) {
        // This helper and the two below forward to the editor with no null check, so a begin call
        // must come first.
        return currentOperation.getInventoryByKey(inventory, transactions);
    }

    public Map<String, Double> buildProductPriceMap(Product product) {
        return currentOperation.getItemPrices(product);
    }

    public String formatTransaction(ManifestTransaction transaction) {
        return currentOperation.getTransactionKey(transaction);
    }

    private LocalBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        // Created on the first bind and reused afterwards, so every client gets the same binder
        // and, through it, this one service instance.
        if (binder == null) {
            binder = new LocalBinder();
        }
        return binder;
    }

    /**
     * Gives clients in the same process direct access to the service object, whose public methods
     * they then call.
     */
    public class LocalBinder extends Binder {

        public ManifestOperateService getService() {
            return ManifestOperateService.this;
        }
    }
}
