/*
 * Converts model objects to and from ContentValues, the key-value rows passed between the service
 * and its callers. Most readers copy a field only when its key is present, so absent keys leave
 * the model's defaults in place. Contacts are written and read column by column, with
 * relationships as a JSON array string. BookInfo, Warehouse, ProductItem and ProductUnit travel as
 * one fastjson string under a single key. Product accepts either that whole-object form or
 * separate columns. The other writers build rows for card discounts and transfers.
 */
package com.melvaren.lib.modservice.converter;

import android.content.ContentValues;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.model.Account;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Warehouse;

import java.util.List;

/**
 * 实体类数据转换工具类
 */
public class ModelConverter {


    /**
     * Writes every contact field under a key of the same name, except cardID, which goes under
     * "cardId". valuesToContacts reads the same keys, so a round trip restores these fields.
     */
    public static ContentValues contactsToValues(Contacts contacts) {

        ContentValues contentValues = new ContentValues();

        String avatar = contacts.getAvatar();
        contentValues.put("avatar", avatar);

        int birthday = contacts.getBirthday();
        contentValues.put("birthday", birthday);

        String name = contacts.getName();
        contentValues.put("name", name);

        String uuid = contacts.getUuid();
        contentValues.put("uuid", uuid);

        String company = contacts.getCompany();
        contentValues.put("company", company);

        String companyAddress = contacts.getCompanyAddress();
        contentValues.put("companyAddress", companyAddress);

        int gender = contacts.getGender();
        contentValues.put("gender", gender);

        String memo = contacts.getMemo();
        contentValues.put("memo", memo);

        String phone = contacts.getPhone();
        contentValues.put("phone", phone);

        //读取卡信息
        contentValues.put("cardId", contacts.cardID);
        contentValues.put("cardStatus", contacts.cardStatus);
        contentValues.put("cardDiscount", contacts.cardDiscount);

        // The relationships array becomes one JSON array string, because a ContentValues value
        // cannot hold a String array.
        String[] strings = contacts.getRelationships();
        String json = JSONArray.toJSONString(strings);
        contentValues.put("relationships", json);

        return contentValues;
    }

    /**
     * Each field is set only when its key exists, so a partial row gives a Contacts whose other
     * fields keep their defaults. The keys match those written by contactsToValues.
     */
    public static Contacts valuesToContacts(ContentValues contentValues) {

        Contacts contacts = new Contacts();

        if (contentValues.containsKey("relationships")) {
            String relationShipsStr = contentValues.getAsString("relationships");
            // If parseArray returns null, strings stays null, the loop guard skips filling it and
            // relationships is set to null; ["a","b"] gives a two-element array.
            JSONArray array = JSONArray.parseArray(relationShipsStr);
            String[] strings = array == null ? null : new String[array.size()];
            for (int i = 0; array != null && i < array.size(); i++) {
                strings[i] = array.getString(i);
            }
            contacts.setRelationships(strings);
        }

        if (contentValues.containsKey("uuid")) {
            contacts.setUuid(contentValues.getAsString("uuid"));
        }

        if (contentValues.containsKey("birthday")) {
            contacts.setBirthday(contentValues.getAsInteger("birthday"));
        }

        if (contentValues.containsKey("name")) {
            contacts.setName(contentValues.getAsString("name"));
        }

        if (contentValues.containsKey("avatar")) {
            contacts.setAvatar(contentValues.getAsString("avatar"));
        }

        if (contentValues.containsKey("company")) {
            contacts.setCompany(contentValues.getAsString("company"));
        }

        if (contentValues.containsKey("companyAddress")) {
            contacts.setCompanyAddress(contentValues.getAsString("companyAddress"));
        }

        if (contentValues.containsKey("gender")) {
            contacts.setGender(contentValues.getAsInteger("gender"));
        }

        if (contentValues.containsKey("memo")) {
            contacts.setMemo(contentValues.getAsString("memo"));
        }

        if (contentValues.containsKey("phone")) {
            contacts.setPhone(contentValues.getAsString("phone"));
        }

        if (contentValues.containsKey("cardId")) {
            // Reads "cardId" into the cardID field, the same key contactsToValues writes.
            contacts.cardID = contentValues.getAsString("cardId");
        }

        if (contentValues.containsKey("cardStatus")) {
            contacts.cardStatus = contentValues.getAsInteger("cardStatus");
        }

        if (contentValues.containsKey("cardDiscount")) {
            // The discount is read as a Double, matching the double put by contactsToValues.
            contacts.cardDiscount = contentValues.getAsDouble("cardDiscount");
        }

        return contacts;
    }

    /**
     * Serialises the whole BookInfo with fastjson into one JSON string under "bookInfo";
     * valuesToBookInfo parses it back.
     */
    public static ContentValues bookInfoToValues(BookInfo bookInfo) {

        ContentValues values = new ContentValues();

        String json = JSONObject.toJSONString(bookInfo);
        values.put("bookInfo", json);

        return values;
    }

    /**
     * Returns a default Warehouse when there is no "warehouse" key; otherwise the object parsed
     * from that JSON string, the form warehouseToValues writes, replaces it.
     */
    public static Warehouse valuesToWarehouse(ContentValues values) {

        Warehouse warehouse = new Warehouse();
        if (values.containsKey("warehouse")) {
            String whJSON = values.getAsString("warehouse");
            warehouse = JSONObject.parseObject(whJSON, Warehouse.class);
        }
        return warehouse;
    }

    /**
     * Same pattern as valuesToWarehouse for the "productItem" key; there is no column-by-column
     * path for this type.
     */
    public static ProductItem valuesToProductItem(ContentValues values) {

        ProductItem productItem = new ProductItem();

        if (values.containsKey("productItem")) {
            String piJSON = values.getAsString("productItem");
            productItem = JSONObject.parseObject(piJSON, ProductItem.class);
        }

        return productItem;
    }

    /**
     * Same whole-object JSON pattern, under the "productUnit" key.
     */
    public static ProductUnit valuesToProductUnit(ContentValues values) {

        ProductUnit productUnit = new ProductUnit();

        if (values.containsKey("productUnit")) {
            String puJSON = values.getAsString("productUnit");
            productUnit = JSONObject.parseObject(puJSON, ProductUnit.class);
        }

        return productUnit;
    }

    /**
     * Counterpart of valuesToWarehouse: the whole Warehouse becomes one JSON string under
     * "warehouse".
     */
    public static ContentValues warehouseToValues(Warehouse warehouse) {

        ContentValues values = new ContentValues();

        String whJSON = JSONObject.toJSONString(warehouse);

        values.put("warehouse", whJSON);

        return values;
    }

    /**
     * Reads a product whose columns carry a suffix; suffix "_to", for example, reads "uuid_to" and
     * "sortIndex_to". Only uuid and sortIndex are filled.
     */
    public static Product valuesToProductWithSuffix(ContentValues values, String suffix) {

        Product goods = new Product();

        // Unlike the other readers, a missing suffixed uuid yields null instead of an empty
        // object, and sortIndex is read only when the uuid is present.
        if (values.containsKey("uuid" + suffix)) {
            goods.setUuid(values.getAsString("uuid" + suffix));

            if (values.containsKey("sortIndex" + suffix)) {
                goods.setSortIndex(values.getAsInteger("sortIndex" + suffix));
            }
        } else {
            goods = null;
        }

        return goods;
    }

    /**
     * Accepts two row forms: a full Product JSON under "product", or one column per field.
     */
    public static Product valuesToProduct(ContentValues values) {

        Product product = new Product();

        // When "product" is present every separate column is ignored, even if it holds a different
        // value.
        if (values.containsKey("product")) {
            String productJSON = values.getAsString("product");
            product = JSON.parseObject(productJSON, Product.class);
        } else {

            if (values.containsKey("name")) {
                product.setName(values.getAsString("name"));
            }

            if (values.containsKey("type")) {
                product.setType(values.getAsString("type"));
            }

            if (values.containsKey("memo")) {
                product.setMemo(values.getAsString("memo"));
            }

            if (values.containsKey("property")) {
                product.setProperty(values.getAsString("property"));
            }

            if (values.containsKey("imageName")) {
                product.setImageName(values.getAsString("imageName"));
            }

            if (values.containsKey("unit")) {
                product.setUnit(values.getAsString("unit"));
            }
            if (values.containsKey("code")) {
                product.setCode(values.getAsString("code"));
            }

            if (values.containsKey("categoryPath")) {
                product.setCategoryPath(values.getAsString("categoryPath"));
            }

            if (values.containsKey("sellPrice")) {
                // sellPrice is read as a Double; the remaining columns except the two hidden flags
                // and sortIndex are strings.
                product.setSellPrice(values.getAsDouble("sellPrice"));
            }

            if (values.containsKey("currency")) {
                product.setCurrency(values.getAsString("currency"));
            }
            // Both hidden flags are read with getAsBoolean only when present, so an absent flag
            // keeps the Product default.
            if (values.containsKey("isGoodsHidden")) {
                product.setIsGoodsHiden(values.getAsBoolean("isGoodsHidden"));
            }
            if (values.containsKey("isSKUHidden")) {
                product.setIsSKUHidden(values.getAsBoolean("isSKUHidden"));
            }
            if (values.containsKey("uuid")) {
                product.setUuid(values.getAsString("uuid"));
            }
            if (values.containsKey("unitUUID")) {
                product.setUnitUUID(values.getAsString("unitUUID"));
            }
            if (values.containsKey("categoryUUID")) {
                product.setCategoryUUID(values.getAsString("categoryUUID"));
            }

            // The "productSKUUUID" column fills the product's SKU uuid through setSkuUUID.
            if (values.containsKey("productSKUUUID")) {
                product.setSkuUUID(values.getAsString("productSKUUUID"));
            }
            if (values.containsKey("productBarCode")) {
                product.setProductBarCode(values.getAsString("productBarCode"));
            }
            if (values.containsKey("productMerchantCode")) {
                product.setProductMerchantCode(values.getAsString("productMerchantCode"));
            }
            if (values.containsKey("sortIndex")) {
                product.setSortIndex(values.getAsInteger("sortIndex"));
            }
        }

        return product;
    }

    /**
     * Maps the short columns valueUUID, value, typeUUID and type onto the SKUValue fields. Here
     * "type" is the SKU type, not the product type that valuesToProduct reads from a column of the
     * same name.
     */
    public static SKUValue valuesToSkuValue(ContentValues values) {
        SKUValue skuValue = new SKUValue();
        if (values.containsKey("valueUUID")) {
            skuValue.setSkuValueUUID(values.getAsString("valueUUID"));
        }
        if (values.containsKey("value")) {
            skuValue.setSkuValue(values.getAsString("value"));
        }
        if (values.containsKey("typeUUID")) {
            skuValue.setSkuTypeUUID(values.getAsString("typeUUID"));
        }
        if (values.containsKey("type")) {
            skuValue.setSkuType(values.getAsString("type"));
        }
        return skuValue;
    }

    /**
     * Inverse of bookInfoToValues; a row without "bookInfo" gives a default BookInfo.
     */
    public static BookInfo valuesToBookInfo(ContentValues values) {
        BookInfo bookInfo = new BookInfo();
        if (values.containsKey("bookInfo")) {
            String json = values.getAsString("bookInfo");
            bookInfo = JSONObject.parseObject(json, BookInfo.class);
        }
        return bookInfo;
    }

    /**
     * Copies member profile columns one by one. Absent keys leave BookMember defaults, and "star"
     * is the only column read as an integer, with every other column read as a string.
     */
    public static BookMember valuesToBookMember(ContentValues values) {
        BookMember member = new BookMember();

        if (values.containsKey("userId")) {
            member.setUserId(values.getAsString("userId"));
        }
        if (values.containsKey("avatarUrl")) {
            member.setAvatarUrl(values.getAsString("avatarUrl"));
        }
        if (values.containsKey("nickname")) {
            member.setNickname(values.getAsString("nickname"));
        }
        if (values.containsKey("roleUUID")) {
            member.setRoleUUID(values.getAsString("roleUUID"));
        }
        if (values.containsKey("phone")) {
            member.setPhone(values.getAsString("phone"));
        }
        if (values.containsKey("province")) {
            member.setProvince(values.getAsString("province"));
        }
        if (values.containsKey("city")) {
            member.setCity(values.getAsString("city"));
        }
        if (values.containsKey("region")) {
            member.setRegion(values.getAsString("region"));
        }
        if (values.containsKey("street")) {
            member.setStreet(values.getAsString("street"));
        }
        if (values.containsKey("signature")) {
            member.setSignature(values.getAsString("signature"));
        }
        if (values.containsKey("remarks")) {
            member.setRemarks(values.getAsString("remarks"));
        }
        if (values.containsKey("post")) {
            member.setPost(values.getAsString("post"));
        }
        if (values.containsKey("star")) {
            member.setStar(values.getAsInteger("star"));
        }
        if (values.containsKey("email")) {
            member.setEmail(values.getAsString("email"));
        }
        if (values.containsKey("extensionPhone")) {
            member.setExtensionPhone(values.getAsString("extensionPhone"));
        }
        if (values.containsKey("weixin")) {
            member.setWeixin(values.getAsString("weixin"));
        }
        if (values.containsKey("qq")) {
            member.setQq(values.getAsString("qq"));
        }
        return member;
    }

    /**
     * Builds a Role from its uuid and name plus the permission and display flags. Each flag is
     * read with getAsBoolean only when its key is present, so a missing flag keeps the Role
     * default.
     */
    public static Role valuesToRole(ContentValues values) {
        Role role = new Role();
        if (values.containsKey("roleUUID")) {
            role.setRoleUUID(values.getAsString("roleUUID"));
        }
        if (values.containsKey("roleName")) {
            role.setRoleName(values.getAsString("roleName"));
        }
        if (values.containsKey("canAddPurchaseManifest")) {
            role.setCanAddPurchaseManifest(values.getAsBoolean("canAddPurchaseManifest"));
        }
        if (values.containsKey("canAddShipmentManifest")) {
            role.setCanAddShipmentManifest(values.getAsBoolean("canAddShipmentManifest"));
        }
        if (values.containsKey("canReturnManifest")) {
            role.setCanReturnManifest(values.getAsBoolean("canReturnManifest"));
        }
        if (values.containsKey("canDeleteManifest")) {
            role.setCanDeleteManifest(values.getAsBoolean("canDeleteManifest"));
        }
        if (values.containsKey("displayCostPrice")) {
            role.setDisplayCostPrice(values.getAsBoolean("displayCostPrice"));
        }
        if (values.containsKey("displayThisMonthPurchase")) {
            role.setDisplayThisMonthPurchase(values.getAsBoolean("displayThisMonthPurchase"));
        }
        if (values.containsKey("displayInventory")) {
            role.setDisplayInventory(values.getAsBoolean("displayInventory"));
        }
        if (values.containsKey("displayThisMonthShipment")) {
            role.setDisplayThisMonthShipment(values.getAsBoolean("displayThisMonthShipment"));
        }
        if (values.containsKey("canTransferManifest")) {
            role.setCanTransferManifest(values.getAsBoolean("canTransferManifest"));
        }
        if (values.containsKey("canAssemblingManifest")) {
            role.setCanAssemblingManifest(values.getAsBoolean("canAssemblingManifest"));
        }
        if (values.containsKey("canDismountManifest")) {
            role.setCanDismountManifest(values.getAsBoolean("canDismountManifest"));
        }
        if (values.containsKey("displayPurchaseAnalysis")) {
            role.setDisplayPurchaseAnalysis(values.getAsBoolean("displayPurchaseAnalysis"));
        }
        if (values.containsKey("displayShipmentAnalysis")) {
            role.setDisplayShipmentAnalysis(values.getAsBoolean("displayShipmentAnalysis"));
        }
        if (values.containsKey("displayProfitAnalysis")) {
            role.setDisplayProfitAnalysis(values.getAsBoolean("displayProfitAnalysis"));
        }
        if (values.containsKey("displayInventoryAnalysis")) {
            role.setDisplayInventoryAnalysis(values.getAsBoolean("displayInventoryAnalysis"));
        }
        if (values.containsKey("canModifyCategory")) {
            role.setCanModifyCategory(values.getAsBoolean("canModifyCategory"));
        }
        if (values.containsKey("canModifyGoods")) {
            role.setCanModifyGoods(values.getAsBoolean("canModifyGoods"));
        }
        if (values.containsKey("canModifyUnit")) {
            role.setCanModifyUnit(values.getAsBoolean("canModifyUnit"));
        }
        if (values.containsKey("canUsePrinter")) {
            role.setCanUsePrinter(values.getAsBoolean("canUsePrinter"));
        }
        return role;
    }

    /**
     * Account columns use capitalised keys such as "AccountName" and "Uuid". ContentValues keys
     * are case-sensitive, so a lower-case column would be skipped.
     */
    public static Account valuesToAccount(ContentValues values) {
        Account account = new Account();
        if (values.containsKey("AccountDomain")) {
            account.setAccountDomain(values.getAsString("AccountDomain"));
        }
        if (values.containsKey("AccountName")) {
            account.setAccountName(values.getAsString("AccountName"));
        }
        if (values.containsKey("AccountType")) {
            account.setAccountType(values.getAsString("AccountType"));
        }
        if (values.containsKey("AccountMemo")) {
            account.setAccountMemo(values.getAsString("AccountMemo"));
        }
        if (values.containsKey("AccountProperty")) {
            account.setAccountProperty(values.getAsString("AccountProperty"));
        }
        if (values.containsKey("AccountCode")) {
            account.setAccountCode(values.getAsString("AccountCode"));
        }
        if (values.containsKey("AccountCategoryPath")) {
            account.setAccountCategoryPath(values.getAsString("AccountCategoryPath"));
        }
        if (values.containsKey("BindGoodsSchema")) {
            // BindGoodsSchema, BalanceTime, AccountMark and AccountCurrency are read as integers.
            // The balance amount and price are doubles, and the other columns are strings.
            account.setBindGoodsSchema(values.getAsInteger("BindGoodsSchema"));
        }
        if (values.containsKey("BindGoodsDomain")) {
            account.setBindGoodsDomain(values.getAsString("BindGoodsDomain"));
        }
        if (values.containsKey("BindGoodsName")) {
            account.setBindGoodsName(values.getAsString("BindGoodsName"));
        }
        if (values.containsKey("BindGoodsType")) {
            account.setBindGoodsType(values.getAsString("BindGoodsType"));
        }
        if (values.containsKey("BindGoodsUnit")) {
            account.setBindGoodsUnit(values.getAsString("BindGoodsUnit"));
        }
        if (values.containsKey("BindGoodsCode")) {
            account.setBindGoodsCode(values.getAsString("BindGoodsCode"));
        }
        if (values.containsKey("BalanceGoodsAmount")) {
            account.setBalanceGoodsAmount(values.getAsDouble("BalanceGoodsAmount"));
        }
        if (values.containsKey("BalanceGoodsPrice")) {
            account.setBalanceGoodsPrice(values.getAsDouble("BalanceGoodsPrice"));
        }
        if (values.containsKey("BalanceTime")) {
            account.setBalanceTime(values.getAsInteger("BalanceTime"));
        }
        if (values.containsKey("BalanceGoodsCurrency")) {
            account.setBalanceGoodsCurrency(values.getAsString("BalanceGoodsCurrency"));
        }
        if (values.containsKey("Uuid")) {
            account.setUuid(values.getAsString("Uuid"));
        }
        if (values.containsKey("AccountMark")) {
            account.setAccountMark(values.getAsInteger("AccountMark"));
        }
        if (values.containsKey("AccountCurrency")) {
            account.setAccountCurrency(values.getAsInteger("AccountCurrency"));
        }
        if (values.containsKey("AccountParentUUID")) {
            account.setAccountParentUUID(values.getAsString("AccountParentUUID"));
        }
        return account;
    }

    /**
     * Returns null for a null list instead of an empty row; an empty list still yields "[]" under
     * "CardDiscount".
     */
    public static ContentValues cardDiscountsToValues(List<CardDiscount> list) {
        ContentValues values = null;
        if (list != null) {
            String json = JSONObject.toJSONString(list);
            values = new ContentValues();
            values.put("CardDiscount", json);
        }
        return values;
    }

    /**
     * Builds a transfer row: transferTime goes to "operateTime", money to "amount",
     * inputAccountUUID to "fromAccountUUID" and outputAccountUUID to "toAccountUUID".
     */
    public static ContentValues transferToValues(int type, double money, long transferTime, String inputAccountUUID,
                                                 String outputAccountUUID, String remark) {

        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("operateTime", transferTime);
        values.put("fromAccountUUID", inputAccountUUID);
        values.put("toAccountUUID", outputAccountUUID);
        values.put("amount", money);
        values.put("remark", remark);

        return values;
    }

}
