/*
 * Builds one manifest in memory, either new or loaded from an existing manifest, and saves it
 * through the session's ManifestService. Ordinary lines live in an insertion-ordered map keyed by
 * product UUID, unit UUID and sorted SKU UUIDs, so adding a line with an existing key replaces the
 * old one. Each add or removal of an ordinary line, and each discount change, drops the cached
 * total and zeroes the erase amount, so erase amounts must be set after the lines are final.
 * Service calls hold the session's read or write lock, released in finally, and stop early when
 * the session has no manager. Once arap records are set, the id and payable amount come from those
 * records instead of the lines.
 */
package com.melvaren.lib.modservice.manifest;

import android.text.TextUtils;

import com.melvaren.lib.common.util.StringUtil;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.ManifestARAP;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * @desc 单据编辑器，用于新建、修改单据
 */
@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
public class ManifestEditor implements Cloneable {

    // Delegates to copy(), so clone() and copy() return the same deep copy.
    @Override
    public Object clone() {
        return this.copy();
    }

    // Starts a blank manifest of the given type, dated now in whole seconds, with discount 1.0,
    // warehouse 0 and no erase amount.
    public ManifestEditor(AbstractSession context, int type) {
        this.context = context;
        // 类型8为盘点单据
        if (type == 8) {
            // Replaces the map the field initializer already created; ordinary lines of a type 8
            // manifest still go to transactions.
            this.countingTransactions = new LinkedHashMap<>();
        }
        manifest = new Manifest();
        manifest.setType(type);
        manifest.setDateInSecond(System.currentTimeMillis() / 1000L);
        manifest.setDiscount(1.0);
        manifest.sourceWarehouseID = 0L;
        transactions = new LinkedHashMap<>();
        eraseAmount = 0.0;
    }

    /**
     * 设置往来单位UUID
     *
     * @param uuid 往来单位唯一标示
     */
    public void setContactUuid(String uuid) {
        // 类型0的单据，往来单位为卖方
        if (manifest.getType() == 0) {
            manifest.setSellerUUID(uuid);
        } else {
            manifest.setBuyerUUID(uuid);
        }
        // getContact() may build a placeholder carrying the new UUID, which then matches; a cached
        // contact whose UUID differs is dropped so the next getContact() rebuilds one from the new
        // UUID.
        if (!uuid.equals(getContact().getUuid())) {
            contact = null;
        }
    }

    /**
     * @return 往来单位UUID
     */
    public String getContactUuid() {
        return (manifest.getType() == 0) ? manifest.getSellerUUID()
                : manifest.getBuyerUUID();
    }

    /**
     * 设置往来单位
     *
     * @param contact 往来单位
     */
    public void setContact(Contacts contact) {
        // The contact's UUID and name go to the seller fields for type 0 and to the buyer fields
        // for every other type; a null contact throws NullPointerException at getUuid().
        this.contact = contact;
        if (this.manifest.getType() == 0) {
            this.manifest.setSellerUUID(this.contact.getUuid());
            this.manifest.setSellerName(this.contact.getName());
        } else {
            this.manifest.setBuyerUUID(this.contact.getUuid());
            this.manifest.setBuyerName(this.contact.getName());
        }
    }

    public Contacts getContact() {
        // Lazily builds a placeholder holding only the current contact UUID, so callers never get
        // null but may get a contact without a name.
        if (contact == null) {
            contact = new Contacts();
            contact.setUuid(getContactUuid());
        }
        return contact;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;

        // Each comparison fetches an account identifier from the service under a read lock. Both
        // credit accounts mark the manifest unpaid; every other method marks it paid, and a method
        // matching none of the five identifiers is marked paid without changing the stored method
        // label.
        if (this.payMethod.equalsIgnoreCase(getCreditPurchaseName())) {
            this.manifest.setHasManifestPayed(false);
            this.manifest.setManifestPayMethod("赊购");
        } else if (this.payMethod.equalsIgnoreCase(getCreditSaleName())) {
            this.manifest.setHasManifestPayed(false);
            this.manifest.setManifestPayMethod("赊销");
        } else {
            this.manifest.setHasManifestPayed(true);
            if (this.payMethod.equalsIgnoreCase(getCashName())) {
                this.manifest.setManifestPayMethod("现金");
            } else if (this.payMethod.equalsIgnoreCase(getWechatName())) {
                this.manifest.setManifestPayMethod("微信");
            } else if (this.payMethod.equalsIgnoreCase(getStoredValueName())) {
                this.manifest.setManifestPayMethod("储值卡");
            }
        }
    }

    public String getManifestId() {
        String manifestId;
        // Records with ids A1 and B2 build ",A1,B2", and substring(1) drops the leading comma to
        // give "A1,B2".
        if (arapRecords != null && arapRecords.length > 0) {
            String ids = "";
            for (ManifestARAP arap : arapRecords) {
                ids += "," + arap.getManifestID();
            }
            manifestId = ids.substring(1);
        } else {
            manifestId = manifest.getId();
            // The generated id is written back, so later calls and save() reuse it. If generation
            // yields "" because the session has no manager, "" is stored and the next call tries
            // again.
            if (TextUtils.isEmpty(manifestId)) {
                manifestId = generateManifestId(manifest.getType());
                manifest.setId(manifestId);
            }
        }
        return manifestId;
    }

    private String generateManifestId(int type) {
        String id = "";
        try {
            context.lockRead();
            ServiceManager manager = context.getManager();
            if (manager == null) {
                // Returns an empty id; finally still releases the read lock.
                return id;
            }

            id = manager.getManifestService().generateManifestId(type);
        } finally {
            context.unlockRead();
        }

        return id;
    }

    public int getType() {
        return manifest.getType();
    }

    public void setDiscount(double discount) {
        // Clearing the cached total also zeroes eraseAmount through resetTotalCache().
        resetTotalCache();
        // Values outside (0, 1] fall back to 1.0: 0.85 is kept, while 0 and 1.2 become 1.0.
        if (discount > 1.0 || discount <= 0.0) {
            discount = 1.0;
        }
        manifest.setDiscount(discount);

        if (eraseAmount >= 0.001) {
            getFraction();
        }
    }

    public boolean isExisting() {
        return existing;
    }

    public double getDiscount() {
        return manifest.getDiscount();
    }

    public long getDateInSecond() {
        return manifest.getDateInSecond();
    }

    public void setSourceWarehouseId(long sourceWarehouseId) {
        manifest.sourceWarehouseID = sourceWarehouseId;
    }

    public long getSourceWarehouseId() {
        return manifest.sourceWarehouseID;
    }

    public String getManifestRemark() {
        return manifest.getManifestRemark();
    }

    public void setManifestRemark(String remark) {
        manifest.setManifestRemark(remark);
    }

    public void setDateInSecond(long dateInSecond) {
        manifest.setDateInSecond(dateInSecond);
    }

    /**
     * @param productInfo  商品
     * @param goodsSkuList sku
     * @return List<ManifestTransaction> 以商品和所有的SKU组成同一种商品并列列表元素
     */
    public List<ManifestTransaction> buildTransactions(Product productInfo,
                                                                    HashMap<String, List<SKUValue>> goodsSkuList) {
        // Expands the SKU option lists into their Cartesian product, one line per combination.
        // Lines returned here are not added to the editor; callers pass them to addTransaction(s)
        // after setting counts.
        List<ManifestTransaction> transactions = new ArrayList<>();
        if (goodsSkuList != null && !goodsSkuList.isEmpty()) {
            List<String> keys = new ArrayList<>();
            keys.addAll(goodsSkuList.keySet());
            // 首先计算出sku容量
            int capacity = 1;
            for (String key : keys) {
                List<SKUValue> list = goodsSkuList.get(key);
                capacity *= list.size();
            }
            int size = keys.size();
            int span = 1;
            for (int i = 0; i < size; i++) {
                String key = keys.get(i);
                List<SKUValue> list = goodsSkuList.get(key);
                int suv = list.size();
                for (int j = 0; j < capacity; j++) {
                    ManifestTransaction transaction;
                    // 第一次，需要建立对象
                    if (i == 0) {
                        transaction = new ManifestTransaction();
                        transaction.setProduct(productInfo);
                        // 商品折扣
                        transaction.setProductDiscount(1.0);
                        // New lines take the manifest's current source warehouse, so set it before
                        // building lines.
                        transaction.warehouseID = manifest.sourceWarehouseID;

                        // Type 0 lines start at the product's last purchase price, every other
                        // type at its sell price.
                        if (manifest.getType() == 0) {
                            transaction.setProductPrice(productInfo.getLastPurchasePrice());
                        } else {
                            transaction.setProductPrice(productInfo.getSellPrice());
                        }

                        // One slot per option key; pass i fills slot size-1-i, so the first key in
                        // the map's iteration order ends up last.
                        transaction.setSkuValues(new SKUValue[size]);
                        transaction.setSkuUUIDs(new String[size]);
                        // 只需要add一次
                        transactions.add(transaction);
                    } else {
                        // Later passes reuse line j created on the first pass and fill another
                        // slot of it.
                        transaction = transactions.get(j);
                    }
                    // With key A of 2 values and key B of 3, capacity is 6 and size 2. Pass 0
                    // (span 1) gives A indexes 0,1,0,1,0,1. Pass 1 (span 2) computes ((2+j)/2)%3,
                    // giving B indexes 1,1,2,2,0,0, so the six lines cover all six A×B pairs once.
                    int k = i * size + j;
                    int index = (k / span) % suv;
                    SKUValue value = list.get(index);
                    transaction.getSkuValues()[size - 1 - i] = value;
                    transaction.getSkuUUIDs()[size - 1 - i] = value.getSkuValueUUID();
                }
                // span becomes the product of the sizes of the lists already placed, so the next
                // key changes value once per span lines.
                span *= suv;
            }
        } else {
            // 非SKU类商品处理
            ManifestTransaction transaction = new ManifestTransaction();
            transaction.setProduct(productInfo);
            transaction.setProductDiscount(1.0);
            transaction.warehouseID = manifest.sourceWarehouseID;

            if (manifest.getType() == 0) {
                transaction.setProductPrice(productInfo.getLastPurchasePrice());
            } else {
                transaction.setProductPrice(productInfo.getSellPrice());
            }

            transactions.add(transaction);
        }
        // A line that already exists in the editor under the same key keeps its entered price,
        // count and discount, so rebuilding a product's lines shows what was already entered.
        for (ManifestTransaction trans : transactions) {
            String key = getTransactionKey(trans);
            ManifestTransaction cached = this.transactions.get(key);
            if (cached != null) {
                trans.setProductPrice(cached.getProductPrice());
                trans.setProductCount(cached.getProductCount());
                trans.setProductDiscount(cached.getProductDiscount());
            }
        }
        return transactions;
    }

    /**
     * 将SKU属性填充进单据商品实体中，并加入当前单据
     *
     * @param m 单据
     */
    public void fillSkuValues(Manifest m) {
        // Replaces each line's SKU values with those of its product SKU record and rebuilds the
        // UUID array in the same order; lines without a product SKU UUID keep what they had.
        // addTransactions then drops lines whose count is not above zero.
        try {
            context.lockRead();
            ServiceManager manager = context.getManager();
            if (manager == null) {
                return;
            }
            SKUService service = manager.getSkuService();
            List<ManifestTransaction> transactions = Arrays.asList(m.getManifestTransactions());
            for (ManifestTransaction tran : transactions) {
                String productSkuId = tran.getProductSKUUUID();
                if (!TextUtils.isEmpty(productSkuId)) {
                    SKUValue[] s = service.getGoodsSku(productSkuId).getSkuValues();
                    if (s != null) {
                        tran.setSkuValues(s);
                        String[] uuids = new String[s.length];
                        for (int i = 0; i < s.length; i++) {
                            SKUValue hs = s[i];
                            uuids[i] = hs.getSkuValueUUID();
                        }
                        tran.setSkuUUIDs(uuids);
                    }
                }
            }
            addTransactions(transactions);
        } finally {
            context.unlockRead();
        }
    }

    /**
     * 加载已有单据
     *
     * @param m 要加载的单据
     */
    public void loadManifest(Manifest m) {
        // Marks the editor as editing, so save() calls editManifest with the loaded id instead of
        // addManifest.
        existing = true;

        manifest.setDateInSecond(m.getDateInSecond());
        manifest.setId(m.getId());
        manifest.setDiscount(m.getDiscount());
        manifest.setManifestRemark(m.getManifestRemark());

        eraseAmount = m.getEraseAmount();
        manifest.sourceWarehouseID = m.sourceWarehouseID;

        Contacts contacts = new Contacts();
        if (m.getType() == 0) {
            contacts.setName(m.getSellerName());
            contacts.setUuid(m.getSellerUUID());
        } else {
            contacts.setName(m.getBuyerName());
            contacts.setUuid(m.getBuyerUUID());
        }
        // The source side of m is chosen by m's type, while setContact writes into this manifest's
        // side chosen by this editor's type.
        setContact(contacts);

        try {
            context.lockRead();
            ServiceManager manager = context.getManager();
            if (manager == null) {
                // With no manager, the header and contact stay loaded but no lines are added.
                return;
            }
            SKUService service = manager.getSkuService();
            List<ManifestTransaction> transactions = Arrays.asList(m.getManifestTransactions());
            for (ManifestTransaction tran : transactions) {
                String productSkuId = tran.getProductSKUUUID();
                if (!TextUtils.isEmpty(productSkuId)) {
                    SKUValue[] s = service.getGoodsSku(productSkuId).getSkuValues();
                    if (s != null) {
                        tran.setSkuValues(s);
                        String[] uuids = new String[s.length];
                        for (int i = 0; i < s.length; i++) {
                            SKUValue hs = s[i];
                            uuids[i] = hs.getSkuValueUUID();
                        }
                        tran.setSkuUUIDs(uuids);
                    }
                }
            }
            addTransactions(transactions);
            // putTransaction inside addTransactions zeroes eraseAmount through clearCache, so it
            // is restored from m after the lines are in.
            eraseAmount = m.getEraseAmount();
        } finally {
            context.unlockRead();
        }
    }

    /**
     * 向当前单据中添加多个数量大于0的items
     *
     * @param transactions 商品库存操作记录
     */
    public void addTransactions(List<ManifestTransaction> transactions) {
        // A null list adds nothing.
        if (transactions == null) {
            return;
        }
        for (ManifestTransaction transaction : transactions) {
            // Lines with count zero or below are skipped; a line whose key already exists replaces
            // the stored one.
            if (transaction.getProductCount() > 0) {
                putTransaction(getTransactionKey(transaction), transaction);
            }
        }
    }

    /**
     * 向当前单据中添加一个item，数量不大于0时移除
     *
     * @param transaction 商品库存操作记录
     */
    public void addTransaction(ManifestTransaction transaction) {
        // Also serves as update: a count of zero or below removes the line stored under the same
        // key.
        String key = getTransactionKey(transaction);
        if (transaction.getProductCount() > 0) {
            putTransaction(key, transaction);
        } else {
            removeKey(key);
        }
    }

    public void removeTransaction(ManifestTransaction transaction) {
        removeKey(getTransactionKey(transaction));
    }

    public void removeTransactionsByKey(String key) {
        // Removes every key that contains the given text, so passing a product UUID removes all
        // its unit and SKU variants. For type 8 the counting map is pruned without clearing the
        // total or erase amount.
        if (manifest.getType() == 8) {
            // Keys are copied first so entries can be removed while iterating.
            List<String> keys = new ArrayList<>(countingTransactions.keySet());
            for (String k : keys) {
                if (k.contains(key)) {
                    countingTransactions.remove(k);
                }
            }
        } else {
            List<String> keys = new ArrayList<>(transactions.keySet());
            for (String k : keys) {
                if (k.contains(key)) {
                    removeKey(k);
                }
            }
        }
    }

    private void removeKey(String key) {
        transactions.remove(key);
        clearCache();
    }

    private void putTransaction(String key, ManifestTransaction transaction) {
        // Only a SyncUserAgent session sets an operator; the current book member wins, otherwise
        // the logged-in user's id is used.
        if (context instanceof SyncUserAgent) {
            // 设置当前操作人ID
            BookMember member = ((SyncUserAgent) context).getCurrentMember();
            if (member != null) {
                // A user id that is not a decimal integer makes Integer.parseInt throw
                // NumberFormatException before the line is stored.
                transaction.setOperatorID(Integer.parseInt(member.getUserId()));
            } else {
                transaction.setOperatorID(Integer.parseInt(((SyncUserAgent) context).getUserInfo().getUserId()));
            }
        }
        transactions.put(key, transaction);
        clearCache();
    }

    /**
     * 清空当前交易信息缓存（标识缓存、合计值和抹零金额）
     */
    private void clearCache() {
        // Run after every put or remove of an ordinary line.
        keyCache = null;
        resetTotalCache();
    }

    private void resetTotalCache() {
        // -1.0 marks the total as unknown, so getTotal() recomputes it.
        cachedTotal = -1.0;
        resetEraseAmount();
    }

    public List<ManifestTransaction> getTransactions() {
        // A new list in insertion order; the line objects themselves are the ones held by the
        // editor.
        List<ManifestTransaction> list = new ArrayList<>();
        list.addAll(transactions.values());
        return list;
    }

    /**
     * 获取盘点单据所有商品信息记录
     *
     * @return List<CountingTransaction>
     */
    public List<CountingTransaction> getCountingTransactions() {
        List<CountingTransaction> list = new ArrayList<>();
        list.addAll(countingTransactions.values());
        return list;
    }

    // Holds the rounded line total; -1.0 means not yet computed.
    private double cachedTotal = -1.0;

    /**
     * 合计
     *
     * @return 本条单据金额
     */
    public double getTotal() {
        // Only a positive cached value is served, so a total of 0.00 is recomputed on every call.
        if (cachedTotal > 0.0) {
            return cachedTotal;
        }
        double total = 0.0;
        for (ManifestTransaction transaction : transactions.values()) {
            double count = transaction.getProductCount();
            double productPrice = transaction.getProductPrice();
            double discount = transaction.getProductDiscount();
            // A line discount of 0 counts as no discount, so 2 × 5.00 adds 10.00 and with discount
            // 0.8 adds 8.00.
            discount = (discount == 0 ? 1 : discount);
            total += discount * (count * productPrice);
        }
        // BigDecimal.valueOf takes the double's shortest decimal form before rounding half-up to
        // cents, e.g. 3 × 1.50 × 0.9 = 4.05.
        BigDecimal bd = BigDecimal.valueOf(total);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        total = bd.doubleValue();
        this.cachedTotal = total;
        return total;
    }

    public double getPayableAmount() {
        double result;
        if (arapRecords == null) {
            // A manifest discount of 0 likewise counts as 1.0.
            double discount = manifest.getDiscount() == 0.0 ? 1.0 : manifest.getDiscount();
            result = getTotal() * discount;
            // A total of 100.00 with discount 0.95 and erase 0.40 gives 94.60 after rounding
            // half-up to cents.
            result -= eraseAmount;
        } else {
            double sum = 0.0;
            for (ManifestARAP arap : arapRecords) {
                // Settling arap records pays the sum of their amounts; lines, discount and erase
                // amount are ignored.
                sum += arap.manifestARAPAmount;
            }
            result = sum;
        }
        result = BigDecimal.valueOf(result).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return result;
    }

    /**
     * @return 商品信息条数
     */
    public int getTransactionCount() {
        return transactions.values().size();
    }

    // Account identifier as passed to setPayMethod; save() refuses to run while it is null or
    // empty.
    private String payMethod;

    private HashSet<String> keyCache = null;

    // Set only by loadManifest; chooses editManifest over addManifest in save().
    private boolean existing;

    // Ordinary lines keyed by getTransactionKey(); the LinkedHashMap keeps insertion order for
    // getTransactions().
    private HashMap<String, ManifestTransaction> transactions = new LinkedHashMap<String, ManifestTransaction>();

    /**
     * 商品信息集合，用于盘点单据
     */
    private HashMap<String, CountingTransaction> countingTransactions = new LinkedHashMap<String, CountingTransaction>();

    // Amount subtracted from the payable amount; zeroed whenever the lines or the discount change.
    private double eraseAmount = 0.0;

    /**
     * 保存操作:新增或修改单据
     *
     * @return Manifest 保存成功时的单据，失败时为null
     */
    public Manifest save() {
        List<ManifestTransaction> transactionList = getTransactions();
        // 没有添加商品或没有选择相应的付款方式
        if (transactionList.isEmpty() || TextUtils.isEmpty(payMethod)) {
            return null;
        }
        ManifestTransaction[] transactions = new ManifestTransaction[transactionList.size()];
        transactionList.toArray(transactions);
        // 已有单据则修改，否则新增
        int type = manifest.getType();
        long dateInSecond = manifest.getDateInSecond();
        // 未取过单号时在此生成, so the returned manifest carries the id it is saved under
        String id = getManifestId();
        double discount = manifest.getDiscount();
        String manifestRemark = manifest.getManifestRemark();
        String contactUuid = getContactUuid();

        try {
            // The id is fetched above, before the write lock is taken; everything the service
            // needs is passed as plain values.
            context.lockWrite();
            ServiceManager manager = context.getManager();
            if (manager == null) {
                return null;
            }
            int result;
            ManifestService service = manager.getManifestService();
            if (existing) {
                result = service.editManifest(transactions, type, dateInSecond, id,
                        discount, manifestRemark, eraseAmount, contactUuid, payMethod);
            } else {
                result = service.addManifest(transactions, type, dateInSecond, id,
                        discount, manifestRemark, eraseAmount, contactUuid, payMethod);
            }
            // Any non-zero service result means failure; the manifest is left unchanged and null
            // is returned.
            if (result != 0) {
                return null;
            }
            // Only after a successful save does the manifest get the saved lines, the rounded
            // total and the erase amount.
            manifest.setManifestTransactions(transactions);
            manifest.setAmount(getTotal());
            manifest.setEraseAmount(eraseAmount);
            // Drops the manager's cached data so later reads see the saved manifest.
            manager.invalidateCache();
        } finally {
            context.unlockWrite();
        }

        return manifest;
    }

    /**
     * 设置要结算的欠款单据
     */
    public void setArapRecords(ManifestARAP[] arapRecords) {
        // A non-null array switches getManifestId() and getPayableAmount() to these records.
        this.arapRecords = arapRecords;
    }

    /**
     * @return 是否操作成功
     */
    public boolean submitArap() {
        String contactName = getContactUuid();
        // Needs a contact UUID and at least one record; otherwise nothing is sent and false is
        // returned.
        if (TextUtils.isEmpty(contactName) || arapRecords == null || arapRecords.length == 0) {
            return false;
        }
        // Stays "0" unless the session is a SyncUserAgent that supplies a member or user id.
        String operatorID = "0";
        int result;
        try {
            context.lockWrite();
            ServiceManager manager = context.getManager();
            if (manager == null) {
                return false;
            }
            ManifestService service = manager.getManifestService();
            if (context instanceof SyncUserAgent) {
                BookMember member = ((SyncUserAgent) context).getCurrentMember();
                if (member != null) {
                    operatorID = member.getUserId();
                } else {
                    operatorID = ((SyncUserAgent) context).getUserInfo().getUserId();
                }
            }
            result = service.calculateManifestARAP(contactName, payMethod, operatorID, arapRecords);
        } finally {
            context.unlockWrite();
        }
        // Only a service result of 0 counts as success.
        return result == 0;
    }

    public void setEraseAmount(double amount) {
        // Stored as given, but the next line or discount change resets it to 0.
        this.eraseAmount = amount;
    }

    /**
     * @return 抹零金额（小于1的小数部分）
     */
    public double getFraction() {
        return getFractionDigits(0);
    }

    /**
     * @param digits 一并抹去的整数位数
     * @return 抹零金额（小于10的digits次方）
     */
    public double getFractionDigits(int digits) {
        // Zeroed first so the payable amount below is computed without any earlier erase.
        eraseAmount = 0.0;
        double payableAmount = getPayableAmount();
        // Payable 123.45 with digits 1 becomes 12.345, whose fractional part 0.345 scales back to
        // about 3.45, leaving 120 to pay; with digits 0 the result is about 0.45. Floating point
        // makes these values approximate.
        for (int i = 0; i < digits; i++) {
            payableAmount /= 10;
        }
        // The int cast truncates toward zero, so a negative payable amount such as -2.5 gives an
        // erase amount of -0.5.
        int intPart = (int) payableAmount;
        eraseAmount = payableAmount - intPart;
        for (int i = 0; i < digits; i++) {
            eraseAmount *= 10;
        }
        return eraseAmount;
    }

    /**
     * 重置抹零金额
     */
    public void resetEraseAmount() {
        eraseAmount = 0.0;
    }

    public double getEraseAmount() {
        return eraseAmount;
    }

    /**
     * 增加一个充值记录
     *
     * @param contact   充值会员
     * @param payMethod 付款方式
     * @param amount    应收金额
     * @return 操作结果，0成功，非0失败
     */
    public int addArap(Contacts contact, String payMethod, double amount) {
        // Returns -1 when the session has no manager, otherwise the service's result.
        try {
            context.lockWrite();
            ServiceManager manager = context.getManager();
            if (manager == null) {
                return -1;
            }
            return manager.getManifestService().rechargeCard(contact.getUuid(), payMethod, amount);
        } finally {
            context.unlockWrite();
        }
    }

    /**
     * 增加一个退卡记录
     *
     * @param contact 退卡会员
     * @param account 退款账户
     * @param amount  退款金额
     * @return 操作结果，0成功，非0失败
     */
    public int removeArap(Contacts contact, String account, double amount) {
        try {
            context.lockWrite();
            ServiceManager manager = context.getManager();
            if (manager == null) {
                return -1;
            }
            String accountUuid = account;
            return manager.getManifestService().refundCard(contact.getUuid(), accountUuid, amount);
        } finally {
            context.unlockWrite();
        }
    }

    /**
     * 构造副本
     *
     * @return 编辑器副本
     */
    public ManifestEditor copy() {
        // Returns null only if super.clone() throws CloneNotSupportedException.
        ManifestEditor result = null;
        try {
            // super.clone() copies every field as it is; the lines below give the copy its own
            // manifest, contact, line map and arap array.
            result = (ManifestEditor) super.clone();
            result.context = this.context;
            result.keyCache = null;
            // The copy starts with no cached total and recomputes it on first use.
            result.cachedTotal = -1.0;
            if (this.manifest == null) {
                result.manifest = null;
            } else {
                result.manifest = this.manifest.clone();
            }
            if (this.contact == null) {
                result.contact = null;
            } else {
                result.contact = this.contact.clone();
            }
            // The copy's lines go into a plain HashMap, so their iteration order in the copy is
            // not tied to insertion order.
            result.transactions = new HashMap<>();
            if (this.transactions != null) {
                Set<Entry<String, ManifestTransaction>> set = transactions.entrySet();
                for (Entry<String, ManifestTransaction> entry : set) {
                    String key = entry.getKey();
                    ManifestTransaction value = entry.getValue();
                    if (value != null) {
                        ManifestTransaction t = value.clone();
                        result.transactions.put(key, t);
                    } else {
                        result.transactions.put(key, null);
                    }
                }
            }
            if (this.arapRecords != null) {
                int len = this.arapRecords.length;
                // The array is cloned and then each record is cloned as well, so edits to the
                // copy's records do not reach the original.
                result.arapRecords = this.arapRecords.clone();
                for (int i = 0; i < len; i++) {
                    ManifestARAP arap = this.arapRecords[i];
                    if (arap != null) {
                        ManifestARAP arapCopy = arap.clone();
                        result.arapRecords[i] = arapCopy;
                    } else {
                        result.arapRecords[i] = null;
                    }
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }

    private AbstractSession context;

    private Contacts contact;

    private Manifest manifest;

    private ManifestARAP[] arapRecords;

    public Manifest toManifest() {
        List<ManifestTransaction> transactionList = new ArrayList<>(transactions.values());
        ManifestTransaction[] transactions = new ManifestTransaction[transactionList.size()];
        transactions = transactionList.toArray(transactions);
        // Stores the current lines and the rounded total in the manifest and returns that same
        // object rather than a copy.
        manifest.setManifestTransactions(transactions);
        manifest.setAmount(getTotal());
        return manifest;
    }

    /**
     * 以SKU分类其各自的库存。
     *
     * @param inventoryDetail 商品详情
     * @param items           商品信息列表
     * @return 库存信息Map，以商品标识为键，sku商品的库存量为值
     */
    public Map<String, String> getInventoryByKey(InventoryDetail inventoryDetail, List<ManifestTransaction> items) {

        Map<String, String> map = new HashMap<>();

        SKUInventory[] skuInventories = inventoryDetail.getSkuInventories();
        // No inventory records or no items gives an empty map.
        if (skuInventories == null || skuInventories.length == 0 || items == null || items.size() == 0) {
            return map;
        }

        // The first item's SKU count decides which inventory records are kept, so all items should
        // share the same number of SKU values.
        int size = items.get(0).getSkuValues().length;
        int digits = inventoryDetail.getUnitDigitCount();
        // 将商品的库存与拼装的字符串建立映射
        Map<String, String> inventoryMap = mapInventory(skuInventories, size, digits);
        // 单据商品
        Map<String, String> transactionMap = mapTransactionKeys(items);
        // Only combinations present both in inventory and among the items reach the result.
        Set<String> set1 = inventoryMap.keySet();
        Set<String> set2 = transactionMap.keySet();
        Set<String> set = new HashSet<>();
        set.addAll(set1);
        set.retainAll(set2);
        // An inventory record "Red-L" and an item with values L and Red both sort to "L-Red", so
        // that item's transaction key maps to the formatted stock count.
        for (String key : set) {
            map.put(transactionMap.get(key), inventoryMap.get(key));
        }
        return map;
    }

    /**
     * 根据商品的各个规格，获取每个规格下商品计价单元(个/提/箱)下的销售价格。
     *
     * @param p 商品
     * @return Map<String, Double>
     */
    public Map<String, Double> getItemPrices(Product p) {
        Map<String, Double> itemPrices = new HashMap<>();
        ProductItem[] items = p.productItems;
        // Item prices are collected only for type 1 manifests; other types get an empty map.
        if (manifest.getType() == 1 && items != null && items.length != 0) {
            for (ProductItem pi : items) {
                // Keys follow the transaction key format, so they match a line with the same
                // product UUID, unit UUID and SKU UUIDs; a later item with the same key overwrites
                // an earlier one.
                String key = getProductKey(p, pi.skuUUIDs);

                itemPrices.put(key, pi.itemPrice);
            }
        }
        return itemPrices;
    }

    /**
     * @param p        商品
     * @param skuUUIDs SKU属性
     * @return 新的标识
     */
    private String getProductKey(Product p, String[] skuUUIDs) {
        return buildKey(p.uuid, p.unitUUID, skuUUIDs);
    }

    private String buildKey(String productUuid, String unitUuid, String[] skuUUIDs) {
        String key = productUuid + unitUuid;
        if (skuUUIDs != null) {
            // Sorts the caller's array in place, so the ProductItem's skuUUIDs order changes too.
            Arrays.sort(skuUUIDs);
            for (String skuUUID : skuUUIDs) {
                key += skuUUID;
            }
        }
        return key;
    }

    /**
     * @param transaction 单据商品
     * @return 新的标识
     */
    public String getTransactionKey(ManifestTransaction transaction) {
        String productUUID = transaction.getProductUUID();
        String unitUUID = transaction.getProductUnitUUID();
        // Product UUID "P", unit UUID "U" and SKU UUIDs s2, s1 give "PUs1s2"; a line without SKU
        // UUIDs keys on "PU" alone, and a null UUID is concatenated as the text "null".
        String key = productUUID + unitUUID;
        String[] uuids = transaction.getSkuUUIDs();
        if (uuids != null) {
            // Sorting makes the key independent of the order in which the SKU values were chosen.
            Arrays.sort(uuids);
            for (String uuid : uuids) {
                key += uuid;
            }
        }
        return key;
    }


    /**
     * 将商品的库存换成拼装字符串为键的集合
     *
     * @return Map<String, String>
     */
    private Map<String, String> mapInventory(SKUInventory[] arr, int size, int digits) {
        Map<String, String> map = new HashMap<>();
        List<SKUInventory> items = Arrays.asList(arr);
        for (SKUInventory tmp : items) {
            // Inventory SKU strings are split on '-', so they match only when each part equals an
            // SKU value name.
            String[] keys = tmp.getProductSkuValue().split("-");
            // Records with a different number of parts than the items' SKU count are skipped.
            if (keys.length != size) {
                continue;
            }
            List<String> list = Arrays.asList(keys);
            // Sorting the parts makes "Red-L" and "L-Red" the same key.
            Collections.sort(list);
            String newKey = StringUtil.join("-", list);
            map.put(newKey, formatNumber(tmp.currentTotalCount, digits));
        }
        return map;
    }

    /**
     * 映射商品标识，批量构造新的商品标识
     *
     * @param items 商品信息列表
     * @return 商品映射表，以拼装字符串为键，原商品标识为值
     */
    private Map<String, String> mapTransactionKeys(List<ManifestTransaction> items) {
        Map<String, String> map = new HashMap<>();
        for (ManifestTransaction i : items) {
            List<String> keys = getSkuValueNames(Arrays.asList(i.getSkuValues()));
            Collections.sort(keys);
            String newKey = StringUtil.join("-", keys);
            // Two items with the same set of value names share one key, and the later item's
            // transaction key wins.
            map.put(newKey, getTransactionKey(i));
        }
        return map;
    }

    /**
     * 获取SKU规格的内容
     *
     * @param list SKU规格列表
     * @return 所有规格名称
     */
    private List<String> getSkuValueNames(List<SKUValue> list) {
        List<String> values = new ArrayList<>();
        for (SKUValue v : list) {
            values.add(v.getSkuValue());
        }
        return values;
    }

    public String getPurchaseLabel() {
        try {
            context.lockRead();
            // Each account lookup below holds the read lock only for its single service call.
            return context.getManager().getManifestService().getDefaultSupplierUUID2();
        } finally {
            context.unlockRead();
        }
    }

    public String getSaleLabel() {
        try {
            context.lockRead();
            return context.getManager().getManifestService().getDefaultCustomUUID2();
        } finally {
            context.unlockRead();
        }
    }

    public String getCashName() {
        try {
            context.lockRead();
            return context.getManager().getManifestService().getDefaultCashRMBAccountUUID2();
        } finally {
            context.unlockRead();
        }
    }

    public String getCreditPurchaseName() {
        try {
            context.lockRead();
            return context.getManager().getManifestService().getCreditBuyingAccountUUID2();
        } finally {
            context.unlockRead();
        }
    }

    public String getCreditSaleName() {
        try {
            context.lockRead();
            return context.getManager().getManifestService().getCreditSaleAccountUUID2();
        } finally {
            context.unlockRead();
        }
    }

    public String getWechatName() {
        try {
            context.lockRead();
            // Returns an empty string when WeChat Pay is disabled for the account.
            if (!context.getManager().getAccountService().isWeiXinPayEnabled())
                return "";
            return context.getManager().getManifestService().getWeiXinPayAccountUUID2();
        } finally {
            context.unlockRead();
        }
    }

    public String getStoredValueName() {
        try {
            context.lockRead();
            return context.getManager().getManifestService().getCardAccountUUID2();
        } finally {
            context.unlockRead();
        }
    }

    /**
     * 数字只保留number个小数位
     */
    private String formatNumber(double value, int number) {
        // The pattern is "0" plus a point and number zeros, e.g. number 2 gives "0.00", which
        // formats 3.456 as "3.46"; number 0 prints whole numbers only.
        StringBuilder sb = new StringBuilder("0");
        if (number != 0) {
            sb.append(".");
            for (int i = 0; i < number; i++) {
                sb.append("0");
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat(sb.toString());
        return decimalFormat.format(value);
    }
}
