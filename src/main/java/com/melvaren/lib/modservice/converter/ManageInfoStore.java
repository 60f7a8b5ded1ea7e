/*
 * Keeps two per-user records for a ManageInfo in the private SharedPreferences file "service.pre"
 * as colon-separated strings, and rebuilds one ManageInfo from both. saveManageInfo writes the
 * index and update date, saveAnalysisInfo writes seven analysis values followed by the update
 * date, and getManageInfo relies on exactly that field order. Each key is a constant prefix with
 * the user ID appended, so users never share an entry.
 */
package com.melvaren.lib.modservice.converter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melvaren.lib.modcore.model.ManageInfo;

public class ManageInfoStore {
    private static final String KEY_MANAGE_INFO = "key_manage_info";
    private static final String KEY_ANALYSIS_INFO = "key_analysis_info";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("service.pre", Context.MODE_PRIVATE);
    }

    // ManageIndex, UpdateDate之间用":"间隔
    public static ManageInfo getManageInfo(Context context, String userID) {
        ManageInfo info = new ManageInfo();

        // Both reads default to "" so that a missing entry and an empty one take the same branch
        // below.
        String manageSaved = getPreferences(context).getString(KEY_MANAGE_INFO + userID, "");
        String analysisSaved = getPreferences(context).getString(KEY_ANALYSIS_INFO + userID, "");

        if (TextUtils.isEmpty(manageSaved)) {
            // With no saved manage record the index defaults to 350 and the date to 0.
            info.setManageIndex(350D);
            info.updateDate = 0;
        } else {
            // A stored "350.0:20" gives index 350.0 and date 20; a string without a colon or with
            // a non-numeric part throws here.
            String[] split = manageSaved.split(":");
            info.setManageIndex(Double.valueOf(split[0]));
            info.updateDate = Integer.valueOf(split[1]);
        }

        if (TextUtils.isEmpty(analysisSaved)) {
            // A missing analysis record forces the combined date to 0 even when the manage record
            // had one.
            info.updateDate = 0;
        } else {
            String[] split = analysisSaved.split(":");
            info.inventoryTurnover = Double.valueOf(split[0]);
            info.saleRate = Double.valueOf(split[1]);
            info.assetEffiency = Double.valueOf(split[2]);
            info.billingLevel = Double.valueOf(split[3]);
            info.cashGet = Double.valueOf(split[4]);
            info.profitability = Double.valueOf(split[5]);
            info.debtCapacity = Double.valueOf(split[6]);
            int analyInfoUpdateDate = Integer.valueOf(split[7]);
            // The result keeps the earlier of the two dates: manage date 20 and analysis date 15
            // give 15.
            if (info.updateDate > analyInfoUpdateDate) {
                info.updateDate = analyInfoUpdateDate;
            }
        }

        return info;
    }

    public static void saveManageInfo(Context context, String userID, ManageInfo info) {
        // ManageIndex, UpdateDate之间用":"间隔
        String data = info.getManageIndex() + ":" + info.updateDate;
        getPreferences(context).edit().putString(KEY_MANAGE_INFO + userID, data).apply();
    }

    public static void saveAnalysisInfo(Context context, String userID, ManageInfo info) {
        // The field order here must match the split indexes 0 to 7 in getManageInfo, with the date
        // last.
        String data = info.inventoryTurnover + ":" + info.saleRate + ":" + info.assetEffiency + ":" + info.billingLevel
                + ":" + info.cashGet + ":" + info.profitability + ":" + info.debtCapacity + ":" + info.updateDate;

        getPreferences(context).edit().putString(KEY_ANALYSIS_INFO + userID, data).apply();
    }
}
