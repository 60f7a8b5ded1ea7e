package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.CardDiscount;

public class CardDiscountService {

    private String databasePath;
    private ServiceManager serviceManager;

    /**
     * The path is read from the manager once and kept, so this service keeps using that value. A
     * null serviceManager throws NullPointerException.
     */
    public CardDiscountService(ServiceManager serviceManager) {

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

        // getUserId must hold a decimal integer; otherwise Integer.parseInt throws
        // NumberFormatException, including on null. A user id of 0 leaves the entity's operator
        // IDs as the caller set them.
        int userId = Integer.parseInt(this.serviceManager.getUserId());
        if (userId != 0) {
            // This changes the caller's entity, and both operator IDs stay overwritten after the
            // call.
            entity.createOperatorID = userId;
            entity.modifyOperatorID = userId;
        }
        int status = entity.status;
        double upperAmount = entity.amountUpper;
        double lowerAmoutn = entity.amountLower;
        double discount = entity.discount;
        int createUser = entity.createOperatorID;
        int modifyUser = entity.modifyOperatorID;
        int createTime = entity.createTime;
        int modifyTime = entity.modifyTime;

        return addCardDiscount(databasePath, status, upperAmount, lowerAmoutn, discount, createUser, modifyUser, createTime, modifyTime);
    }

    /**
     * 编辑card折扣
     */
    public int editCardDiscount(CardDiscount entity) {

        int userId = Integer.parseInt(this.serviceManager.getUserId());
        if (userId != 0) {
            // On edit only the modifier is replaced; createOperatorID is sent as the entity
            // already holds it.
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
    public CardDiscount[] listCardDiscounts() {
        return queryCardDiscount(databasePath);
    }

    private native String addCardDiscount(String databasePath, int status, double upperAmount, double lowerAmoutn, double discount, int createUser, int modifyUser, int createTime, int modifyTime);

    private native int updateCardDiscount(String databasePath, String uuid, int status, double upperAmount, double lowerAmoutn, double discount, int createUser, int modifyUser, int createTime, int modifyTime);

    private native int deleteCardDiscount(String databasePath, String uuid);

    private native CardDiscount[] queryCardDiscount(String databasePath);

}
