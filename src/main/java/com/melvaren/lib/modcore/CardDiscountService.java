/*
 * Manages discount tiers in card_discount, each with a lower and upper amount bound, a discount, a
 * status and the ids and times of who created and last changed it. The service is built from a
 * ServiceManager. It reads the path once and, on every insert and edit, the current user id that
 * stamps the operator fields. insertCardDiscount returns the new uuid, or an empty string on
 * failure, while edit and remove return 0 only when exactly one row matched. listCardDiscounts
 * returns the tiers ordered by their lower bound.
 */
package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;

import com.melvaren.lib.modcore.model.CardDiscount;

import java.util.Arrays;
import java.util.List;

public class CardDiscountService {

    private String databasePath;
    private ServiceManager serviceManager;

    public CardDiscountService(ServiceManager serviceManager) {

        // A null ServiceManager throws NullPointerException here, before the path check.
        if (serviceManager.getDatabasePath() == null || serviceManager.getDatabasePath().length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = serviceManager.getDatabasePath();
        this.serviceManager = serviceManager;
    }

    /**
     * 插入一个card折扣
     */
    public String insertCardDiscount(CardDiscount entity) {

        // Integer.parseInt throws NumberFormatException for a null or non-numeric id before
        // anything is written. A user id of 0 leaves the entity's operator ids as given, while id
        // "12" sets both to 12.
        int userId = Integer.parseInt(this.serviceManager.getUserId());
        if (userId != 0) {
            entity.createOperatorID = userId;
            entity.modifyOperatorID = userId;
        }
        int status = entity.status;
        double upperAmount = entity.amountUpper;
        double lowerAmoutn = entity.amountLower;
        double discount = entity.discount;
        int createUser = entity.createOperatorID;
        int modifyUser = entity.modifyOperatorID;
        // createTime and modifyTime are taken from the entity as they are; nothing here sets them.
        int createTime = entity.createTime;
        int modifyTime = entity.modifyTime;

        String uuid = addCardDiscount(databasePath, status, upperAmount, lowerAmoutn, discount, createUser, modifyUser, createTime, modifyTime);
        // 新档位的uuid写回实体
        if (!uuid.isEmpty()) {
            entity.UUID = uuid;
        }
        return uuid;
    }

    /**
     * 编辑card折扣
     */
    public int editCardDiscount(CardDiscount entity) {

        // Only modifyOperatorID is stamped, but updateCardDiscount writes every column, so the
        // entity's createOperatorID and createTime replace the stored ones.
        int userId = Integer.parseInt(this.serviceManager.getUserId());
        if (userId != 0) {
            entity.modifyOperatorID = userId;
        }
        String uuid = entity.UUID;
        int status = entity.status;
        double upperAmount = entity.amountUpper;
        double lowerAmoutn = entity.amountLower;
        double discount = entity.discount;
        int createUser = entity.createOperatorID;
        int modifyUser = entity.modifyOperatorID;
        int createTime = entity.createTime;
        int modifyTime = entity.modifyTime;

        return updateCardDiscount(databasePath, uuid, status, upperAmount, lowerAmoutn, discount, createUser, modifyUser, createTime, modifyTime);
    }

    /**
     * 删除一个card折扣
     */
    public int removeCardDiscount(String uuid) {
        return deleteCardDiscount(databasePath, uuid);
    }

    /**
     * 获取所有card折扣列表
     */
    public List<CardDiscount> listCardDiscounts() {
        // Arrays.asList returns a list of constant size backed by the array, so add and remove on
        // it throw UnsupportedOperationException.
        return Arrays.asList(queryCardDiscount(databasePath));
    }

    private static ContentValues cardDiscountValues(int status, double upperAmount, double lowerAmoutn, double discount, int createUser, int modifyUser, int createTime, int modifyTime) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("amountUpper", upperAmount);
        values.put("amountLower", lowerAmoutn);
        values.put("discount", discount);
        values.put("createOperatorID", createUser);
        values.put("modifyOperatorID", modifyUser);
        values.put("createTime", createTime);
        values.put("modifyTime", modifyTime);
        return values;
    }

    /** Returns the new tier's uuid, or "" when the row could not be written. */
    private String addCardDiscount(String databasePath, int status, double upperAmount, double lowerAmoutn, double discount, int createUser, int modifyUser, int createTime, int modifyTime) {
        ContentValues values = cardDiscountValues(status, upperAmount, lowerAmoutn, discount, createUser, modifyUser, createTime, modifyTime);
        String uuid = TradeBook.newUuid();
        values.put("uuid", uuid);
        // insert returns -1 on failure, which becomes the empty string; the generated uuid is
        // returned only when the row was written.
        return BaseServiceManager.database(databasePath).insert("card_discount", null, values) == -1 ? "" : uuid;
    }

    private int updateCardDiscount(String databasePath, String uuid, int status, double upperAmount, double lowerAmoutn, double discount, int createUser, int modifyUser, int createTime, int modifyTime) {
        ContentValues values = cardDiscountValues(status, upperAmount, lowerAmoutn, discount, createUser, modifyUser, createTime, modifyTime);
        int rows = BaseServiceManager.database(databasePath).update("card_discount", values, "uuid = ?", new String[]{TradeBook.nonNull(uuid)});
        return rows == 1 ? 0 : -1;
    }

    private int deleteCardDiscount(String databasePath, String uuid) {
        // The tier is removed by uuid; exactly one deleted row gives 0, and an unknown uuid gives
        // -1.
        int rows = BaseServiceManager.database(databasePath).delete("card_discount", "uuid = ?", new String[]{TradeBook.nonNull(uuid)});
        return rows == 1 ? 0 : -1;
    }

    /** Tiers in ascending order of their lower bound, so the first one holds the smallest amount. */
    private CardDiscount[] queryCardDiscount(String databasePath) {
        // Ties on amountLower fall back to _id, so tiers with equal lower bounds keep _id order.
        Cursor c = BaseServiceManager.database(databasePath).rawQuery("SELECT * FROM card_discount ORDER BY amountLower, _id", null);
        try {
            // The array is sized from getCount before reading, and each moveToNext fills the next
            // slot.
            CardDiscount[] result = new CardDiscount[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                CardDiscount entity = new CardDiscount();
                entity.UUID = c.getString(c.getColumnIndexOrThrow("uuid"));
                entity.status = c.getInt(c.getColumnIndexOrThrow("status"));
                entity.amountUpper = c.getDouble(c.getColumnIndexOrThrow("amountUpper"));
                entity.amountLower = c.getDouble(c.getColumnIndexOrThrow("amountLower"));
                entity.discount = c.getDouble(c.getColumnIndexOrThrow("discount"));
                entity.createOperatorID = c.getInt(c.getColumnIndexOrThrow("createOperatorID"));
                entity.modifyOperatorID = c.getInt(c.getColumnIndexOrThrow("modifyOperatorID"));
                entity.createTime = c.getInt(c.getColumnIndexOrThrow("createTime"));
                entity.modifyTime = c.getInt(c.getColumnIndexOrThrow("modifyTime"));
                result[i] = entity;
            }
            return result;
        } finally {
            c.close();
        }
    }

}
