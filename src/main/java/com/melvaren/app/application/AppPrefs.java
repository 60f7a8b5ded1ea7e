/*
 * Wraps one SharedPreferences file behind static getters and setters for print switches, product
 * list style, store backgrounds, the update-check time, the last login account, the feedback type
 * and a packed map of management statistics. init must run before any other call, because every
 * private read and write helper goes through the static sp field. Readers pass a default for keys
 * never written: true for the print switches, and 0, false or an empty string otherwise. Writers
 * use apply(), so the in-memory value changes at once and the disk write happens in the
 * background.
 */
package com.melvaren.app.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.melvaren.app.application.model.PairValue;

import java.util.HashMap;
import java.util.Map;

/**
 * App偏好设置
 */
@SuppressWarnings({"unused", "SameParameterValue"})
public class AppPrefs {

    // Null until init runs; registerListener and unregisterListener also use it directly.
    private static SharedPreferences sp;

    /**
     * 获取商铺名对应背景
     *
     * @param storeName 商铺名
     * @return 关联图片索引
     */
    public static int getStoreBg(String storeName) {
        // Reads the index under storeBgKey, e.g. store name "North" reads key "store_bg_North";
        // gives 0 if it was never written.
        return readInt(storeBgKey(storeName), 0);
    }

    public static String storeBgKey(String storeName) {
        // Each store name gets its own key, appended as given, so a null name yields
        // "store_bg_null".
        return "store_bg_" + storeName;
    }

    /**
     * 设置销售单是否可打印
     *
     * @param shipmentPrinted 可打印则为true
     */
    public static void setShipmentCanPrint(boolean shipmentPrinted) {
        writeBoolean(KEY_SHIPMENT_CAN_PRINT, shipmentPrinted);
    }

    /**
     * 判断销售单是否可打印
     *
     * @return 可打印则为true
     */
    public static boolean isShipmentCanPrint() {
        // Defaults to true, so printing is allowed until it is turned off.
        return readBoolean(KEY_SHIPMENT_CAN_PRINT, true);
    }

    /**
     * 设置进货单是否可打印
     *
     * @param purchasePrinted 可打印则为true
     */
    public static void setPurchaseCanPrint(boolean purchasePrinted) {
        writeBoolean(KEY_PURCHASE_CAN_PRINT, purchasePrinted);
    }

    /**
     * 判断进货单是否可打印
     *
     * @return 可打印则为true
     */
    public static boolean isPurchaseCanPrint() {
        return readBoolean(KEY_PURCHASE_CAN_PRINT, true);
    }

    /**
     * 设置清单详情是否可打印
     *
     * @param manifestDetailPrinted 可打印则为true
     */
    public static void setManifestDetailCanPrint(boolean manifestDetailPrinted) {
        writeBoolean(KEY_MANIFEST_DETAIL_CAN_PRINT, manifestDetailPrinted);
    }

    /**
     * 判断清单详情是否可打印
     *
     * @return 可打印则为true
     */
    public static boolean isManifestDetailCanPrint() {
        return readBoolean(KEY_MANIFEST_DETAIL_CAN_PRINT, true);
    }

    /**
     * 货单小票的内容: 商品名、单价、备注、数量, 未设置时都打印
     */
    public static boolean isPrintProductName() {
        // These four keys are written inline rather than through the constants at the bottom of
        // the class, so any writer must use the same literal strings.
        return readBoolean("print_product_name", true);
    }

    public static boolean isPrintPrice() {
        return readBoolean("print_price", true);
    }

    public static boolean isPrintRemark() {
        return readBoolean("print_remark", true);
    }

    public static boolean isPrintQuantity() {
        return readBoolean("print_quantity", true);
    }

    /**
     * 删除经营情况
     *
     * @param dateType 要删除的项的键
     */
    public static void removeManageInfo(String dateType) {
        // Reads the whole packed string, drops one key and rewrites everything; if the key is
        // absent the string is still rewritten, in HashMap iteration order.
        Map<String, PairValue> infoMap = loadManageInfo();
        infoMap.remove(dateType);
        saveManageInfo(infoMap);
    }

    /**
     * 加载经营情况
     *
     * @return map
     */
    private static Map<String, PairValue> loadManageInfo() {
        Map<String, PairValue> infoMap = new HashMap<>();
        String content = readString(KEY_MANAGE_INFO);
        // An unset value reads as "", which yields an empty map.
        if (!TextUtils.isEmpty(content)) {
            // The stored form is entries joined by ';', each 'key:count:ratio', e.g.
            // "day:3:0.5;week:10:1.25" gives day→(3, 0.5) and week→(10, 1.25).
            String infoArr[] = content.split(";");
            for (String aInfoArr : infoArr) {
                String info[] = aInfoArr.split(":");
                // Entries with fewer than three fields are skipped and fields past the third are
                // ignored, so keys must not contain ':' or ';'.
                if (info.length >= 3) {
                    String key = info[0];
                    int count;
                    float ratio;
                    try {
                        count = Integer.parseInt(info[1]);
                        ratio = Float.parseFloat(info[2]);
                    } catch (NumberFormatException e) {
                        // An unparsable count or ratio, e.g. "day:x:0.5", skips only that entry
                        // instead of failing the whole load.
                        continue;
                    }
                    PairValue value = new PairValue(count, ratio);
                    // When a key repeats, its last occurrence wins.
                    infoMap.put(key, value);
                }
            }
        }
        return infoMap;
    }

    /**
     * 保存经营情况
     *
     * @param infoMap 要保存的map
     */
    private static void saveManageInfo(Map<String, PairValue> infoMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, PairValue> mapEntry : infoMap.entrySet()) {
            String key = mapEntry.getKey();
            PairValue value = mapEntry.getValue();
            int count = value.getCount();
            float ratio = value.getRatio();
            // Writes the same key:count:ratio form that loadManageInfo reads; the float is
            // appended as text, e.g. 1.25f becomes "1.25".
            sb.append(key);
            sb.append(":");
            sb.append(count);
            sb.append(":");
            sb.append(ratio);
            sb.append(";");
        }
        if (sb.length() > 0) {
            // Drops the trailing ';'; an empty map writes "", which loads back as an empty map.
            sb.deleteCharAt(sb.length() - 1);
        }
        writeString(KEY_MANAGE_INFO, sb.toString());
    }

    /**
     * 设置商品列表显示样式
     * {@code isDisplayBig}如果为true，表示大图显示，否则为小图显示
     */
    public static void setProductDisplayBig(boolean isDisplayBig) {
        writeBoolean(KEY_IS_DISPLAY_BIG, isDisplayBig);
    }

    /**
     * 判断商品列表当前处于什么样的显示模式
     *
     * @return 为true表示当前为大图显示模式，否则为小图显示模式
     */
    public static boolean isProductDisplayBig() {
        // Defaults to false, so the small-image layout is used until it is switched.
        return readBoolean(KEY_IS_DISPLAY_BIG, false);
    }

    /**
     * 记录最近一次检查软件更新的时间
     */
    public static void updateLastCheckTime() {
        // Stores whole seconds since the epoch as an int, e.g. 12,345 ms becomes 12.
        int currentTime = (int) (System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS);
        writeInt(KEY_LAST_CHECK_UPDATE_TIME, currentTime);
    }

    /**
     * 获取最近一次检查软件更新的时间
     *
     * @return 如果为0表示以前从未检查过，否则返回之前最近一次检查的具体时间
     */
    public static int getLastCheckUpdateTime() {
        return readInt(KEY_LAST_CHECK_UPDATE_TIME, 0);
    }

    public static void setLastDeviceLoginAccount(String account) {
        writeString(KEY_LAST_DEVICE_LOGIN_ACCOUNT, account);
    }

    public static String getLastDeviceLoginAccount() {
        // Returns "" rather than null when nothing was saved.
        return readString(KEY_LAST_DEVICE_LOGIN_ACCOUNT, "");
    }

    /**
     * 销售单是否打印客户信息
     */
    public static boolean isManifestShipmentCustomerInfoEnabled() {
        // Defaults to true, as do the other print switches below.
        return readBoolean(KEY_SHIPMENT_PRINT_CUSTOMER, true);
    }

    public static void setManifestShipmentCustomerInfoEnabled(boolean enabled) {
        writeBoolean(KEY_SHIPMENT_PRINT_CUSTOMER, enabled);
    }

    /**
     * 销售单是否打印备注
     */
    public static boolean isManifestShipmentRemarkEnabled() {
        return readBoolean(KEY_SHIPMENT_PRINT_REMARK, true);
    }

    public static void setManifestShipmentRemarkEnabled(boolean enabled) {
        writeBoolean(KEY_SHIPMENT_PRINT_REMARK, enabled);
    }

    /**
     * 进货单是否打印供应商信息
     */
    public static boolean isManifestPurchaseSupplierEnabled() {
        return readBoolean(KEY_PURCHASE_PRINT_SUPPLIER, true);
    }

    public static void setManifestPurchaseSupplierEnabled(boolean enabled) {
        writeBoolean(KEY_PURCHASE_PRINT_SUPPLIER, enabled);
    }

    /**
     * 进货单是否打印备注
     */
    public static boolean isManifestPurchaseRemarkEnabled() {
        return readBoolean(KEY_PURCHASE_PRINT_REMARK, true);
    }

    public static void setManifestPurchaseRemarkEnabled(boolean enabled) {
        writeBoolean(KEY_PURCHASE_PRINT_REMARK, enabled);
    }

    /**
     * 上次选择的反馈类型
     */
    public static int getFeedbackType() {
        // 0 when no type was ever chosen.
        return readInt(KEY_FEEDBACK_TYPE, 0);
    }

    public static void setFeedbackType(int type) {
        writeInt(KEY_FEEDBACK_TYPE, type);
    }

    public static void init(Context context) {
        // Later calls keep the first instance, so only the context from the first call matters.
        if (sp == null) {
            String fileName = "jinchuhuo";
            // MODE_PRIVATE limits the file to this app.
            sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Requires init to have run, since sp is dereferenced directly.
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sp.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // Changing any of these strings leaves data already saved under the old key unread.
    private static final String KEY_SHIPMENT_CAN_PRINT = "keyShipmentCanPrint";
    private static final String KEY_PURCHASE_CAN_PRINT = "keyPurchaseCanPrint";
    private static final String KEY_MANIFEST_DETAIL_CAN_PRINT = "keyManifestDetailCanPrint";
    private static final String KEY_MANAGE_INFO = "key_manage_info";
    private static final String KEY_IS_DISPLAY_BIG = "isProductDisplayBig";
    private static final String KEY_LAST_CHECK_UPDATE_TIME = "lastCheckUpdateTime";
    private static final String KEY_LAST_DEVICE_LOGIN_ACCOUNT = "key_last_device_login_account";
    private static final String KEY_SHIPMENT_PRINT_CUSTOMER = "keyShipmentPrintCustomer";
    private static final String KEY_SHIPMENT_PRINT_REMARK = "keyShipmentPrintRemark";
    private static final String KEY_PURCHASE_PRINT_SUPPLIER = "keyPurchasePrintSupplier";
    private static final String KEY_PURCHASE_PRINT_REMARK = "keyPurchasePrintRemark";
    private static final String KEY_FEEDBACK_TYPE = "keyFeedbackType";

    private static boolean readBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    private static void writeBoolean(String key, boolean value) {
        // Each write opens its own editor and applies a single key.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static String readString(String key) {
        // Missing strings read as "", which loadManageInfo treats as no data.
        return readString(key, "");
    }

    private static String readString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    private static void writeString(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static int readInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    private static void writeInt(String key, int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
