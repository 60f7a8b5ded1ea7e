/*
 * Turns Android Cursor rows from content queries into the app's model objects, using fastjson for
 * columns that hold JSON text. Two row layouts appear. In one, each row becomes one model, built
 * from plain columns or from a single JSON object column. In the other, only the first row is
 * read, and one or more of its columns hold whole JSON arrays or report objects. Most loops first
 * call resetCursor so that moveToNext starts at row 0 wherever the caller left the cursor. Some
 * methods fill caller-owned output objects and lists and return an int status. The analysis
 * parsers spread three record groups across rows, sized by count columns on the first row. No
 * method here closes the cursor.
 */
package com.melvaren.lib.modservice.converter;

import android.database.Cursor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.model.Account;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.AccountTransaction;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modcore.model.CardManifest;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
import com.melvaren.lib.modcore.model.CounterPartyARAPReport;
import com.melvaren.lib.modcore.model.CountManifest;
import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.CustomReport;
import com.melvaren.lib.modcore.model.CustomReportSummary;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modcore.model.ManageInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.account.AccountSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static methods and no fields, so each result depends solely on the cursor and output
 * arguments passed in.
 */
public class CursorModelParser {

    /**
     * Moves to position -1, just before the first row, so a following moveToNext lands on row 0.
     * The return value of moveToPosition is ignored, so true only means the cursor was non-null.
     * That lets callers fold the null check and the rewind into one condition.
     */
    private static boolean resetCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.moveToPosition(-1);
            return true;
        }

        return false;
    }

    /**
     * 解析往来对象的应收应付: counterParties 的一行有 arapReport (JSON对象)、arList 和 apList
     * (JSON数组). 报表写入 report, 两个列表追加到 arList 和 apList. 成功返回0, 没有数据返回-1.
     */
    public static int parseARAPReport(Cursor cursor, CounterPartyARAPReport report,
                                      List<CounterPartyARAP> arList, List<CounterPartyARAP> apList) {
        // The checks short-circuit in order: a null cursor, a missing arapReport column
        // (getColumnIndex gives -1), then an empty cursor. Any of them returns -1 before report or
        // either list is touched. Only the first row is ever read.
        if (!resetCursor(cursor) || cursor.getColumnIndex("arapReport") < 0 || !cursor.moveToFirst()) {
            return -1;
        }
        // fastjson binds the JSON to a fresh object, and its six amounts are then copied into the
        // caller's report. Reassigning the parameter would be invisible to the caller, because
        // Java passes the reference by value.
        CounterPartyARAPReport parsed = JSONObject.parseObject(
                cursor.getString(cursor.getColumnIndex("arapReport")), CounterPartyARAPReport.class);
        // If parsing yields null, report keeps its earlier values, but both lists are still filled
        // and 0 is still returned.
        if (parsed != null) {
            report.setTotalAPAmount(parsed.getTotalAPAmount());
            report.setTotalARAmount(parsed.getTotalARAmount());
            report.setThisMonthAPAmountNew(parsed.getThisMonthAPAmountNew());
            report.setThisMonthAPAmountPayed(parsed.getThisMonthAPAmountPayed());
            report.setThisMonthARAmountNew(parsed.getThisMonthARAmountNew());
            report.setThisMonthARAmountPayed(parsed.getThisMonthARAmountPayed());
        }
        // addAll appends, so entries already in arList and apList stay. Reusing the same lists
        // across two calls therefore holds both results. Unlike arapReport, the arList and apList
        // columns are not checked for existence before use.
        arList.addAll(JSONArray.parseArray(cursor.getString(cursor.getColumnIndex("arList")), CounterPartyARAP.class));
        apList.addAll(JSONArray.parseArray(cursor.getString(cursor.getColumnIndex("apList")), CounterPartyARAP.class));
        return 0;
    }

    /* 解析清单列表 */
    public static List<Manifest> parseManifests(Cursor cursor) {
        // Each row contributes exactly one element, in row order, so row n becomes list index n. A
        // null cursor yields an empty list, never null.
        List<Manifest> manifestList = new ArrayList<>();
        if (resetCursor(cursor)) {
            // The column index is the same for every row, so it is looked up once before the loop.
            int indexOfManifest = cursor.getColumnIndex("manifest");
            while (cursor.moveToNext()) {
                String manifest = cursor.getString(indexOfManifest);
                // The parse result is added as it comes back, so the list length matches the
                // number of rows read.
                Manifest m = JSONObject.parseObject(manifest, Manifest.class);
                manifestList.add(m);
            }
        }
        return manifestList;
    }

    /**
     * Builds one AccountBooksInfo per row. Scalar columns are copied straight into setters, and
     * only the bookInfo column holds nested JSON.
     */
    public static List<AccountBooksInfo> parseAccountBooksInfos(Cursor cursor) {

        List<AccountBooksInfo> accounts = new ArrayList<>();

        // A null cursor skips the loop and returns an empty list. Otherwise the rewind makes the
        // loop cover every row, even if the caller had already advanced the cursor.
        if (resetCursor(cursor)) {
            int indexAccountBooksId = cursor.getColumnIndex("accountBooksId");
            int indexAccountBooksName = cursor.getColumnIndex("accountBooksName");
            int indexRoleUUID = cursor.getColumnIndex("roleUUID");
            int indexAccountBooksUri = cursor.getColumnIndex("accountBooksUri");
            int indexStatus = cursor.getColumnIndex("status");
            int indexInterHost = cursor.getColumnIndex("interHost");
            int indexBookInfo = cursor.getColumnIndex("bookInfo");

            while (cursor.moveToNext()) {
                AccountBooksInfo accountBooksInfo = new AccountBooksInfo();

                accountBooksInfo.setAccountBooksId(cursor.getString(indexAccountBooksId));
                accountBooksInfo.setAccountBookName(cursor.getString(indexAccountBooksName));
                accountBooksInfo.setRoleUUID(cursor.getString(indexRoleUUID));
                accountBooksInfo.setAccountBooksUri(cursor.getString(indexAccountBooksUri));
                // status is the only numeric field and is read with getInt. The rest are read as
                // strings.
                accountBooksInfo.setStatus(cursor.getInt(indexStatus));
                accountBooksInfo.setInterHost(cursor.getString(indexInterHost));

                // bookInfo carries a whole JSON object rather than separate columns, so it goes
                // through fastjson into a BookInfo.
                String bookInfoString = cursor.getString(indexBookInfo);
                accountBooksInfo.setBookInfo(JSONObject.parseObject(bookInfoString, BookInfo.class));

                accounts.add(accountBooksInfo);
            }
        }

        return accounts;
    }

    /**
     * One Unit per row. decimalDigits and sortIndex are read as ints, and the other four fields as
     * strings.
     */
    public static List<Unit> parseUnits(Cursor cursor) {

        List<Unit> units = new ArrayList<>();

        if (resetCursor(cursor)) {
            int indexUUID = cursor.getColumnIndex("uuid");
            int indexDecimalDigits = cursor.getColumnIndex("decimalDigits");
            int indexName = cursor.getColumnIndex("name");
            int indexMemo = cursor.getColumnIndex("memo");
            int indexProperty = cursor.getColumnIndex("property");
            int indexSortIndex = cursor.getColumnIndex("sortIndex");

            while (cursor.moveToNext()) {
                Unit unit = new Unit();

                unit.setUuid(cursor.getString(indexUUID));
                unit.setDecimalDigits(cursor.getInt(indexDecimalDigits));
                unit.setName(cursor.getString(indexName));
                unit.setMemo(cursor.getString(indexMemo));
                unit.setProperty(cursor.getString(indexProperty));
                unit.setSortIndex(cursor.getInt(indexSortIndex));

                units.add(unit);
            }
        }

        return units;
    }

    /**
     * Same row-per-object pattern as parseUnits, with the same columns except decimalDigits.
     */
    public static List<Category> parseCategories(Cursor cursor) {

        List<Category> categories = new ArrayList<>();

        if (resetCursor(cursor)) {
            int indexUUID = cursor.getColumnIndex("uuid");
            int indexName = cursor.getColumnIndex("name");
            int indexMemo = cursor.getColumnIndex("memo");
            int indexProperty = cursor.getColumnIndex("property");
            int indexSortIndex = cursor.getColumnIndex("sortIndex");

            while (cursor.moveToNext()) {
                Category category = new Category();

                category.setUuid(cursor.getString(indexUUID));
                category.setName(cursor.getString(indexName));
                category.setMemo(cursor.getString(indexMemo));
                category.setProperty(cursor.getString(indexProperty));
                category.setSortIndex(cursor.getInt(indexSortIndex));

                categories.add(category);
            }
        }

        return categories;
    }

    /**
     * Always returns a non-null UserInfo. For a null or empty cursor, its fields stay as the
     * UserInfo constructor leaves them.
     */
    public static UserInfo parseUserInfo(Cursor cursor) {

        UserInfo userInfo = new UserInfo();

        if (resetCursor(cursor)) {
            int indexOfDisplayName = cursor.getColumnIndex("displayName");
            int indexOfIsLogin = cursor.getColumnIndex("isLogin");
            int indexOfUserId = cursor.getColumnIndex("userId");
            int indexToken = cursor.getColumnIndex("token");
            int indexOfName = cursor.getColumnIndex("nickname");
            int indexOfMobilePhone = cursor.getColumnIndex("phone");
            int indexOfEMail = cursor.getColumnIndex("email");
            int indexOfHead = cursor.getColumnIndex("avatarUrl");
            int indexOfCity = cursor.getColumnIndex("city");
            int indexOfIndustry = cursor.getColumnIndex("job");

            // moveToFirst is absolute, so only row 0 is read whatever the rewind did. Any extra
            // rows are ignored.
            if (cursor.moveToFirst()) {
                userInfo.setDisplayName(cursor.getString(indexOfDisplayName));
                // isLogin is stored as text. Boolean.parseBoolean returns true only for "true" in
                // any letter case, so null, "1" or "yes" all give false.
                userInfo.setIsLogin(Boolean.parseBoolean(cursor.getString(indexOfIsLogin)));
                userInfo.setNickname(cursor.getString(indexOfName));
                userInfo.setUserId(cursor.getString(indexOfUserId));
                userInfo.setToken(cursor.getString(indexToken));
                userInfo.setPhone(cursor.getString(indexOfMobilePhone));
                userInfo.setEmail(cursor.getString(indexOfEMail));
                userInfo.setAvatarUrl(cursor.getString(indexOfHead));
                userInfo.setCity(cursor.getString(indexOfCity));
                userInfo.setJob(cursor.getString(indexOfIndustry));
            }
        }

        return userInfo;
    }

    /**
     * Returns an array whose length equals the row count. A null cursor gives a zero-length array
     * rather than null.
     */
    public static BookMember[] parseBookMembers(Cursor cursor) {

        BookMember[] bookMembers;

        if (cursor == null) {
            bookMembers = new BookMember[0];
        } else {
            // The null case is already handled, so the return value is not needed here. The rewind
            // still matters because the loop relies on starting from row 0.
            resetCursor(cursor);
            int size = cursor.getCount();
            bookMembers = new BookMember[size];

            int indexOfUserId = cursor.getColumnIndex("userId");
            int indexOfAvatarUrl = cursor.getColumnIndex("avatarUrl");
            int indexOfNickName = cursor.getColumnIndex("nickname");
            int indexOfRoleUUID = cursor.getColumnIndex("roleUUID");
            int indexOfPhone = cursor.getColumnIndex("phone");
            int indexOfProvince = cursor.getColumnIndex("province");
            int indexOfCity = cursor.getColumnIndex("city");
            int indexOfRegion = cursor.getColumnIndex("region");
            int indexOfStreet = cursor.getColumnIndex("street");
            int indexOfSignature = cursor.getColumnIndex("signature");
            int indexOfRemarks = cursor.getColumnIndex("remarks");
            int indexOfPost = cursor.getColumnIndex("post");
            int indexOfStar = cursor.getColumnIndex("star");
            int indexOfEmail = cursor.getColumnIndex("email");
            int indexOfExtension = cursor.getColumnIndex("extensionPhone");
            int indexOfWeiXin = cursor.getColumnIndex("weixin");
            int indexOfQq = cursor.getColumnIndex("qq");
            int indexOfType = cursor.getColumnIndex("type");

            while (cursor.moveToNext()) {
                BookMember bookMember = new BookMember();

                bookMember.setUserId(cursor.getString(indexOfUserId));
                bookMember.setAvatarUrl(cursor.getString(indexOfAvatarUrl));
                bookMember.setNickname(cursor.getString(indexOfNickName));
                bookMember.setRoleUUID(cursor.getString(indexOfRoleUUID));
                bookMember.setPhone(cursor.getString(indexOfPhone));
                bookMember.setProvince(cursor.getString(indexOfProvince));
                bookMember.setCity(cursor.getString(indexOfCity));
                bookMember.setRegion(cursor.getString(indexOfRegion));
                bookMember.setStreet(cursor.getString(indexOfStreet));
                bookMember.setSignature(cursor.getString(indexOfSignature));
                bookMember.setRemarks(cursor.getString(indexOfRemarks));
                bookMember.setPost(cursor.getString(indexOfPost));
                // star and type are read as ints; every other member field is read as a string.
                bookMember.setStar(cursor.getInt(indexOfStar));
                bookMember.setEmail(cursor.getString(indexOfEmail));
                bookMember.setExtensionPhone(cursor.getString(indexOfExtension));
                bookMember.setWeixin(cursor.getString(indexOfWeiXin));
                bookMember.setQq(cursor.getString(indexOfQq));
                bookMember.setType(cursor.getInt(indexOfType));

                // Inside the loop, getPosition runs from 0 to getCount()-1, so each slot matches
                // its row and the array has no gaps. For example, 3 rows fill indexes 0, 1 and 2
                // of a length-3 array.
                bookMembers[cursor.getPosition()] = bookMember;
            }
        }
        return bookMembers;
    }

    /**
     * Uses the same positional array layout as parseBookMembers. However, a null cursor returns
     * null instead of an empty array, so callers must check for null.
     */
    public static Role[] parseRoles(Cursor cursor) {
        Role[] roles = null;

        if (cursor == null) {
            roles = null;
        } else {
            resetCursor(cursor);
            int size = cursor.getCount();
            roles = new Role[size];

            int indexOfRoleUUID = cursor.getColumnIndex("roleUUID");
            int indexOfRoleName = cursor.getColumnIndex("roleName");
            int indexOfCanAddPurchaseManifest = cursor.getColumnIndex("canAddPurchaseManifest");
            int indexOfCanAddShipmentManifest = cursor.getColumnIndex("canAddShipmentManifest");
            int indexOfCanReturnManifest = cursor.getColumnIndex("canReturnManifest");
            int indexOfCanDeleteManifest = cursor.getColumnIndex("canDeleteManifest");
            int indexOfDisplayCostPrice = cursor.getColumnIndex("displayCostPrice");
            int indexOfDisplayThisMonthPurchase = cursor.getColumnIndex("displayThisMonthPurchase");
            int indexOfDisplayInventory = cursor.getColumnIndex("displayInventory");
            int indexOfDisplayThisMonthShipment = cursor.getColumnIndex("displayThisMonthShipment");
            int indexOfCanTransferManifest = cursor.getColumnIndex("canTransferManifest");
            int indexOfCanAssemblingManifest = cursor.getColumnIndex("canAssemblingManifest");
            int indexOfCanDismountManifest = cursor.getColumnIndex("canDismountManifest");
            int indexOfDisplayPurchaseAnalysis = cursor.getColumnIndex("displayPurchaseAnalysis");
            int indexOfDisplayShipmentAnalysis = cursor.getColumnIndex("displayShipmentAnalysis");
            int indexOfDisplayProfitAnalysis = cursor.getColumnIndex("displayProfitAnalysis");
            int indexOfDisplayInventoryAnalysis = cursor.getColumnIndex("displayInventoryAnalysis");
            int indexOfCanModifyCategory = cursor.getColumnIndex("canModifyCategory");
            int indexOfCanModifyGoods = cursor.getColumnIndex("canModifyGoods");
            int indexOfCanModifyUnit = cursor.getColumnIndex("canModifyUnit");
            int indexOfCanUsePrinter = cursor.getColumnIndex("canUsePrinter");

            while (cursor.moveToNext()) {
                Role role = new Role();
                role.setRoleUUID(cursor.getString(indexOfRoleUUID));
                role.setRoleName(cursor.getString(indexOfRoleName));
                // Every permission flag is stored as text. Boolean.valueOf yields TRUE only for
                // "true" in any letter case, and FALSE for null or anything else, such as "1".
                role.setCanAddPurchaseManifest(Boolean.valueOf(cursor.getString(indexOfCanAddPurchaseManifest)));
                role.setCanAddShipmentManifest(Boolean.valueOf(cursor.getString(indexOfCanAddShipmentManifest)));
                role.setCanReturnManifest(Boolean.valueOf(cursor.getString(indexOfCanReturnManifest)));
                role.setCanDeleteManifest(Boolean.valueOf(cursor.getString(indexOfCanDeleteManifest)));
                role.setDisplayCostPrice(Boolean.valueOf(cursor.getString(indexOfDisplayCostPrice)));
                role.setDisplayThisMonthPurchase(Boolean.valueOf(cursor.getString(indexOfDisplayThisMonthPurchase)));
                role.setDisplayInventory(Boolean.valueOf(cursor.getString(indexOfDisplayInventory)));
                role.setDisplayThisMonthShipment(Boolean.valueOf(cursor.getString(indexOfDisplayThisMonthShipment)));
                role.setCanTransferManifest(Boolean.valueOf(cursor.getString(indexOfCanTransferManifest)));
                role.setCanAssemblingManifest(Boolean.valueOf(cursor.getString(indexOfCanAssemblingManifest)));
                role.setCanDismountManifest(Boolean.valueOf(cursor.getString(indexOfCanDismountManifest)));
                role.setDisplayPurchaseAnalysis(Boolean.valueOf(cursor.getString(indexOfDisplayPurchaseAnalysis)));
                role.setDisplayShipmentAnalysis(Boolean.valueOf(cursor.getString(indexOfDisplayShipmentAnalysis)));
                role.setDisplayProfitAnalysis(Boolean.valueOf(cursor.getString(indexOfDisplayProfitAnalysis)));
                role.setDisplayInventoryAnalysis(Boolean.valueOf(cursor.getString(indexOfDisplayInventoryAnalysis)));
                role.setCanModifyCategory(Boolean.valueOf(cursor.getString(indexOfCanModifyCategory)));
                role.setCanModifyGoods(Boolean.valueOf(cursor.getString(indexOfCanModifyGoods)));
                role.setCanModifyUnit(Boolean.valueOf(cursor.getString(indexOfCanModifyUnit)));
                role.setCanUsePrinter(Boolean.valueOf(cursor.getString(indexOfCanUsePrinter)));

                // Same positional fill as parseBookMembers: the slot index is the row position, so
                // the array holds roles in row order.
                roles[cursor.getPosition()] = role;
            }
        }
        return roles;
    }

    /**
     * 从游标首行解析product
     *
     * @param cursor 游标
     * @return Product
     */
    public static Product parseProduct(Cursor cursor) {
        // Starts from an empty Product, so a null or empty cursor still yields a non-null object.
        // When a first row exists, that object is replaced by whatever parseObject returns for the
        // product column.
        Product product = new Product();
        // No rewind is needed because moveToFirst positions absolutely.
        if (cursor != null && cursor.moveToFirst()) {
            int indexOfProduct = cursor.getColumnIndex("product");
            String productString = cursor.getString(indexOfProduct);
            product = JSONObject.parseObject(productString, Product.class);
        }
        return product;
    }

    /**
     * 从游标首行解析product的列表
     *
     * @param cursor 游标
     */
    public static List<Product> parseProducts(Cursor cursor) {
        // Unlike parseManifests, the whole list comes from one JSON array stored in the first
        // row's product column, and later rows are ignored.
        List<Product> products = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            int indexOfProduct = cursor.getColumnIndex("product");
            String productsString = cursor.getString(indexOfProduct);
            // The default empty list is replaced outright by the parseArray result, so the return
            // value is whatever fastjson produced for that text.
            products = JSONArray.parseArray(productsString, Product.class);
        }
        return products;
    }

    /**
     * 解析SKU值的列表
     *
     * @param cursor 游标
     * @return List<SKUValue>
     */
    public static List<SKUValue> parseSkuValues(Cursor cursor) {
        // One SKUValue per row, pairing each type UUID and name with a value UUID and its text.
        List<SKUValue> skuValues = new ArrayList<>();

        // Checking getCount first skips the column lookups for an empty cursor. Column indexes do
        // not depend on position, so looking them up before the rewind is fine.
        if (cursor != null && cursor.getCount() > 0) {

            int skuTypeUUIDIndex = cursor.getColumnIndex("typeUUID");
            int skuValueUUIDIndex = cursor.getColumnIndex("valueUUID");
            int skuTypeIndex = cursor.getColumnIndex("type");
            int skuValueIndex = cursor.getColumnIndex("value");

            // The rewind is required because the caller may have moved the cursor. Without it, the
            // loop would begin after the current row and drop earlier rows.
            resetCursor(cursor);
            while (cursor.moveToNext()) {
                SKUValue skuValue = new SKUValue();
                skuValue.setSkuTypeUUID(cursor.getString(skuTypeUUIDIndex));
                skuValue.setSkuValueUUID(cursor.getString(skuValueUUIDIndex));
                skuValue.setSkuType(cursor.getString(skuTypeIndex));
                skuValue.setSkuValue(cursor.getString(skuValueIndex));
                skuValues.add(skuValue);
            }
        }
        return skuValues;
    }

    /**
     * 解析SKU类型的列表
     *
     * @param cursor 游标
     * @return List<SKUType>
     */
    public static List<SKUType> parseSkuTypes(Cursor cursor) {
        // One SKUType per row. The sort position comes from the skuSortIndex column as an int,
        // while UUID and name are strings.
        List<SKUType> typeList = new ArrayList<>();


        if (cursor != null && cursor.getCount() > 0) {
            int skuTypeUUIDIndex = cursor.getColumnIndex("skuTypeUUID");
            int skuTypeNameIndex = cursor.getColumnIndex("skuTypeName");
            int skuTypeSortIndex = cursor.getColumnIndex("skuSortIndex");

            // Rewinds before looping for the same reason as in parseSkuValues.
            resetCursor(cursor);
            while (cursor.moveToNext()) {
                SKUType sku = new SKUType();
                sku.setSkuTypeUUID(cursor.getString(skuTypeUUIDIndex));
                sku.setSkuTypeName(cursor.getString(skuTypeNameIndex));
                sku.setSkuSortIndex(cursor.getInt(skuTypeSortIndex));
                typeList.add(sku);
            }
        }

        return typeList;
    }


    /**
     * One InventoryDetail per row, parsed from that row's inventoryDetail JSON column, in row
     * order.
     */
    public static List<InventoryDetail> parseInventoryDetails(Cursor cursor) {


        ArrayList<InventoryDetail> list = new ArrayList<>();

        if (resetCursor(cursor)) {
            int indexOfInventoryDetail = cursor.getColumnIndex("inventoryDetail");

            while (cursor.moveToNext()) {

                String inventoryDetail = cursor.getString(indexOfInventoryDetail);

                InventoryDetail detail = JSONObject.parseObject(inventoryDetail, InventoryDetail.class);


                list.add(detail);

            }
        }


        return list;
    }

    /**
     * One Contacts object per row. Plain columns are copied, and the relationships column is
     * turned from JSON text into a String array.
     */
    public static List<Contacts> parseContacts(Cursor cursor) {


        List<Contacts> contacts = new ArrayList<>();

        if (resetCursor(cursor)) {

            // An empty cursor skips the column lookups and the loop, and returns an empty list.
            if (cursor.getCount() > 0) {
                int indexOfBirthday =
                        cursor.getColumnIndex("birthday");
                int indexOfName =
                        cursor.getColumnIndex("name");
                int indexOfAvatar =
                        cursor.getColumnIndex("avatar");
                int indexOfCompany =
                        cursor.getColumnIndex("company");
                int indexOfCompanyAddress =
                        cursor.getColumnIndex("companyAddress");
                int indexOfGender =
                        cursor.getColumnIndex("gender");
                int indexOfMemo =
                        cursor.getColumnIndex("memo");
                int indexOfPhone =
                        cursor.getColumnIndex("phone");
                int indexOfRelationships =
                        cursor.getColumnIndex("relationships");
                int indexOfUUID =
                        cursor.getColumnIndex("uuid");
                int indexOfCardId =
                        cursor.getColumnIndex("cardId");
                int indexOfCardStatus =
                        cursor.getColumnIndex("cardStatus");
                int indexOfCardDiscount =
                        cursor.getColumnIndex("cardDiscount");

                while (cursor.moveToNext()) {

                    // birthday is read as an int, not as date text, and gender and cardStatus are
                    // ints as well.
                    int mBirthday = cursor.getInt(indexOfBirthday);
                    String mName = cursor.getString(indexOfName);
                    String mAvatar = cursor.getString(indexOfAvatar);
                    String mCompany = cursor.getString(indexOfCompany);
                    String mCompanyAddress = cursor.getString(indexOfCompanyAddress);
                    int mGender = cursor.getInt(indexOfGender);
                    String mMemo = cursor.getString(indexOfMemo);
                    String mPhone = cursor.getString(indexOfPhone);
                    int mCardStatus = cursor.getInt(indexOfCardStatus);
                    // cardDiscount is read as a double straight from the column.
                    double mCardDiscount = cursor.getDouble(indexOfCardDiscount);

                    String relationshipsString = cursor.getString(indexOfRelationships);

                    /* relationships列存放JSON数组，不是数组时置为null */
                    String[] mRelationships = null;
                    // JSONArray.parse is fastjson's generic parse, which may return an array, an
                    // object or a scalar depending on the text, so the result is type-checked. For
                    // example, ["friend","client"] becomes a String array of length 2, while text
                    // holding an object leaves mRelationships null.
                    Object obj = com.alibaba.fastjson.JSONArray.parse(relationshipsString);
                    if (obj instanceof com.alibaba.fastjson.JSONArray) {
                        com.alibaba.fastjson.JSONArray jsonArray =
                                (com.alibaba.fastjson.JSONArray) obj;
                        // The String array is sized from the parsed array, so each JSON element
                        // gets exactly one slot at the same index.
                        mRelationships = new String[jsonArray.size()];
                        for (int j = 0; j < jsonArray.size(); j++) {
                            // getString gives each element's string form, so a numeric element
                            // such as 5 is stored as "5".
                            mRelationships[j] = jsonArray.getString(j);
                        }
                    }

                    String mUUID = cursor.getString(indexOfUUID);
                    String mCardId = cursor.getString(indexOfCardId);

                    Contacts contactModel = new Contacts();

                    contactModel.setBirthday(mBirthday);
                    contactModel.setName(mName);
                    contactModel.setAvatar(mAvatar);
                    contactModel.setCompany(mCompany);
                    contactModel.setCompanyAddress(mCompanyAddress);
                    contactModel.setGender(mGender);
                    contactModel.setMemo(mMemo);
                    contactModel.setPhone(mPhone);
                    contactModel.setRelationships(mRelationships);
                    contactModel.setUuid(mUUID);
                    // The card fields are assigned directly as public fields rather than through
                    // setters.
                    contactModel.cardID = mCardId;
                    contactModel.cardStatus = mCardStatus;
                    contactModel.cardDiscount = mCardDiscount;

                    contacts.add(contactModel);
                }

            }
        }


        return contacts;
    }

    /**
     * Returns null when the cursor is null or has no rows. parseProduct and parseInventoryReport
     * return an empty object in that case instead.
     */
    public static BookInfo parseBookInfo(Cursor cursor) {

        BookInfo bookInfo = null;

        if (cursor != null && cursor.moveToFirst()) {
            int indexOfBookInfo =
                    cursor.getColumnIndex("bookInfo");
            String bookInfoString = cursor.getString(indexOfBookInfo);

            bookInfo = JSONObject.parseObject(bookInfoString, BookInfo.class);

        }

        return bookInfo;
    }


    /**
     * Reads the whole list from one JSON array in the first row. It returns an empty list when the
     * cursor is null, the cardManifest column is missing, or there are no rows.
     */
    public static List<CardManifest> parseCardManifests(Cursor cursor) {
        List<CardManifest> list = new ArrayList<>();

        if (resetCursor(cursor)) {
            int indexOfCardManifest =
                    cursor.getColumnIndex("cardManifest");

            // getColumnIndex returns -1 for an absent column. Checking for it keeps getString from
            // being called with that index.
            if (-1 != indexOfCardManifest) {
                if (cursor.moveToFirst()) {
                    String cardManifests = cursor.getString(indexOfCardManifest);
                    // JSONObject.parseArray is the same static fastjson parseArray that other
                    // methods reach through JSONArray.
                    list = JSONObject.parseArray(cardManifests, CardManifest.class);
                }
            }
        }

        return list;
    }

    /**
     * Same single-row JSON-array pattern as parseCardManifests, but reads the cardBalance column
     * into StoredValueCardBalance items.
     */
    public static List<StoredValueCardBalance> parseCardBalances(Cursor cursor) {
        List<StoredValueCardBalance> list = new ArrayList<>();

        if (resetCursor(cursor)) {
            int indexOfCardBalance =
                    cursor.getColumnIndex("cardBalance");

            if (-1 != indexOfCardBalance) {
                if (cursor.moveToFirst()) {
                    String cardBalances = cursor.getString(indexOfCardBalance);
                    list = JSONObject.parseArray(cardBalances, StoredValueCardBalance.class);
                }
            }
        }
        return list;
    }

    /**
     * Same single-row JSON-array pattern. The column is looked up as spelled, "CardDiscount", and
     * its index is kept in indexOfCardManifest.
     */
    public static List<CardDiscount> parseCardDiscounts(Cursor cursor) {
        List<CardDiscount> list = new ArrayList<>();

        if (resetCursor(cursor)) {
            int indexOfCardManifest =
                    cursor.getColumnIndex("CardDiscount");

            if (-1 != indexOfCardManifest) {
                if (cursor.moveToFirst()) {
                    String cardDiscounts = cursor.getString(indexOfCardManifest);
                    list = JSONObject.parseArray(cardDiscounts, CardDiscount.class);
                }
            }
        }

        return list;
    }


    /**
     * Same single-row JSON-array pattern, reading the countManifest column into CountManifest
     * items. The empty list is returned when the column or the rows are absent.
     */
    public static List<CountManifest> parseCountManifests(Cursor cursor) {

        List<CountManifest> countManifestList = new ArrayList<>();

        if (resetCursor(cursor)) {
            int indexOfCountManifest =
                    cursor.getColumnIndex("countManifest");

            if (-1 != indexOfCountManifest) {
                if (cursor.moveToFirst()) {
                    String manifestString = cursor.getString(indexOfCountManifest);

                    countManifestList = JSONObject.parseArray(manifestString, CountManifest.class);
                }
            }
        }

        return countManifestList;
    }


    public static ManageInfo parseManageInfo(Cursor cursor) {

        ManageInfo manageInfo = null;

        /*
        添加默认值
         */
        manageInfo = new ManageInfo();
        // The 350.0 manage index applies only when the cursor is null or empty. When a first row
        // exists, the object is replaced entirely by the parsed one, so this value does not carry
        // over into it.
        manageInfo.setManageIndex(350.0);

        if (cursor != null && cursor.moveToFirst()) {
            int indexOfManageInfo =
                    cursor.getColumnIndex("manageInfo");
            String manageInfoString = cursor.getString(indexOfManageInfo);
            manageInfo = JSONObject.parseObject(manageInfoString, ManageInfo.class);
        }


        return manageInfo;
    }


    /**
     * Reads two JSON payloads from the first row: the summary object and the customReport array.
     * It returns 0 after filling and 1 when the cursor is null or empty, whereas parseARAPReport
     * uses -1 for no data.
     */
    public static int parseCustomReportSummary(Cursor cursor, CustomReportSummary summary, List<CustomReport> list) {

        if (cursor != null && cursor.moveToFirst()) {

            int indexCustomReportSummary =
                    cursor.getColumnIndex("customReportSummary");
            int indexCustomReport =
                    cursor.getColumnIndex("customReport");

            String strCustomReportSummary = cursor.getString(indexCustomReportSummary);
            CustomReportSummary customReportSummary = JSONObject.parseObject(strCustomReportSummary, CustomReportSummary.class);

            // The parsed summary reaches the caller through copyCustomReportSummary on the
            // caller's object, so the caller's reference stays valid.
            summary.copyCustomReportSummary(customReportSummary);

            String strCustomReport = cursor.getString(indexCustomReport);
            List<CustomReport> customReportList = JSONArray.parseArray(strCustomReport, CustomReport.class);

            // Appends to the caller's list, so existing entries are kept ahead of the new ones.
            list.addAll(customReportList);

            return 0;
        }

        return 1;
    }

    /**
     * The first row holds four JSON payloads: the detail report object, plus manifest, category
     * and product arrays. The arrays are appended to the three caller lists. It returns 0 on
     * success and 1 for a null or empty cursor.
     */
    public static int parseCustomDetailReport(Cursor cursor, CustomDetailReport detailReport,
                                              List<Manifest> manifestList,
                                              List<CustomCategoryReport> categoryList,
                                              List<CustomProductReport> productList) {


        if (cursor != null && cursor.moveToFirst()) {


            int indexCustomDetailReport =
                    cursor.getColumnIndex("customDetailReport");
            int indexManifest =
                    cursor.getColumnIndex("manifest");
            int indexCustomCategoryReport =
                    cursor.getColumnIndex("customCategoryReport");
            // The product list is read from the column named "customReport", the same name
            // parseCustomReportSummary reads as a CustomReport array.
            int indexCustomProductReport =
                    cursor.getColumnIndex("customReport");


            String strCustomDetailReport = cursor.getString(indexCustomDetailReport);
            CustomDetailReport customDetailReport = JSONObject.parseObject(strCustomDetailReport, CustomDetailReport.class);
            // Copying into the caller's detailReport keeps the caller's reference in use, as with
            // the summary parser.
            detailReport.copyCustomDetailReport(customDetailReport);

            String strManifest = cursor.getString(indexManifest);
            List<Manifest> manifests = JSONArray.parseArray(strManifest, Manifest.class);
            manifestList.addAll(manifests);

            String strCustomCategoryReport = cursor.getString(indexCustomCategoryReport);
            List<CustomCategoryReport> categoryReportList = JSONArray.parseArray(strCustomCategoryReport, CustomCategoryReport.class);
            categoryList.addAll(categoryReportList);

            String strCustomProductReport = cursor.getString(indexCustomProductReport);
            List<CustomProductReport> productReportList = JSONArray.parseArray(strCustomProductReport, CustomProductReport.class);
            productList.addAll(productReportList);

            return 0;
        }

        return 1;
    }


    /**
     * Return-report counterpart of parseCustomDetailReport. It shares the customDetailReport and
     * manifest columns but reads customCategoryReturnReport and customProductReturnReport into the
     * return-report types.
     */
    public static int parseCustomDetailReturnReport(Cursor cursor, CustomDetailReport detailReport,
                                                    List<Manifest> manifestList,
                                                    List<CustomCategoryReturnReport> categoryReturnList,
                                                    List<CustomProductReturnReport> productReturnList) {


        if (cursor != null && cursor.moveToFirst()) {

            int indexCustomDetailReport =
                    cursor.getColumnIndex("customDetailReport");
            int indexManifest =
                    cursor.getColumnIndex("manifest");
            int indexCustomCategoryReturnReport =
                    cursor.getColumnIndex("customCategoryReturnReport");
            int indexCustomProductReturnReport =
                    cursor.getColumnIndex("customProductReturnReport");


            String strCustomDetailReport = cursor.getString(indexCustomDetailReport);
            CustomDetailReport customDetailReport = JSONObject.parseObject(strCustomDetailReport, CustomDetailReport.class);
            detailReport.copyCustomDetailReport(customDetailReport);

            String strManifest = cursor.getString(indexManifest);
            List<Manifest> manifests = JSONArray.parseArray(strManifest, Manifest.class);
            // Each addAll appends, so passing lists that already hold entries keeps those entries
            // ahead of the parsed ones.
            manifestList.addAll(manifests);

            String strCustomCategoryReturnReport = cursor.getString(indexCustomCategoryReturnReport);
            List<CustomCategoryReturnReport> categoryReturnReportList = JSONArray.parseArray(strCustomCategoryReturnReport, CustomCategoryReturnReport.class);
            categoryReturnList.addAll(categoryReturnReportList);

            String strCustomProductReturnReport = cursor.getString(indexCustomProductReturnReport);
            List<CustomProductReturnReport> productReturnReportList = JSONArray.parseArray(strCustomProductReturnReport, CustomProductReturnReport.class);
            productReturnList.addAll(productReturnReportList);

            return 0;
        }

        return 1;
    }

    /**
     * The whole warehouse list comes from one JSON array in the first row's warehouse column. A
     * null or empty cursor yields an empty list.
     */
    public static List<Warehouse> parseWarehouses(Cursor cursor) {
        List<Warehouse> warehouses = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            int indexOfWarehouse =
                    cursor.getColumnIndex("warehouse");

            String warehousesString = cursor.getString(indexOfWarehouse);

            warehouses = JSONArray.parseArray(warehousesString, Warehouse.class);

        }

        return warehouses;
    }

    /**
     * Returns a fresh InventoryReport when there is no row. Otherwise the object comes from
     * parsing the first row's inventoryReport JSON.
     */
    public static InventoryReport parseInventoryReport(Cursor cursor) {

        InventoryReport inventoryReport = new InventoryReport();

        if (cursor != null && cursor.moveToFirst()) {
            int indexOfInventoryReport =
                    cursor.getColumnIndex("inventoryReport");
            String inventoryReportString = cursor.getString(indexOfInventoryReport);
            inventoryReport = JSONObject.parseObject(inventoryReportString, InventoryReport.class);

        }

        return inventoryReport;
    }

    /**
     * Reads the JSON array from the column spelled "Account". A null or empty cursor gives an
     * empty list.
     */
    public static List<Account> parseAccounts(Cursor cursor) {
        List<Account> accounts = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            int indexOfAccount = cursor.getColumnIndex("Account");

            String accountsString = cursor.getString(indexOfAccount);

            accounts = JSONArray.parseArray(accountsString, Account.class);
        }

        return accounts;
    }

    /**
     * Mixes both layouts on the first row. inAmount and outAmount are numeric columns copied into
     * income and expense, and accountTransaction is a JSON array parsed into the transaction list.
     * With no row, the summary keeps AccountSummary's defaults.
     */
    public static AccountSummary parseAccountTransactionStat(Cursor cursor) {

        AccountSummary summary = new AccountSummary();

        if (cursor != null && cursor.moveToFirst()) {
            int indexOfInamount =
                    cursor.getColumnIndex("inAmount");
            int indexOfOutamount =
                    cursor.getColumnIndex("outAmount");
            int indexOfAccountTransaction =
                    cursor.getColumnIndex("accountTransaction");
            summary.income = cursor.getDouble(indexOfInamount);
            summary.expense = cursor.getDouble(indexOfOutamount);

            String accountTransactionString = cursor.getString(indexOfAccountTransaction);

            List<AccountTransaction> transactions = JSONArray.parseArray(accountTransactionString, AccountTransaction.class);
            summary.transactions = transactions;
        }

        return summary;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent. The
     * analysis parsers therefore fail immediately instead of reading index -1. The lookup repeats
     * on every call, so per-row reads each look up their column again.
     */
    private static double doubleOf(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * String counterpart of doubleOf, with the same throw-on-missing-column rule.
     */
    private static String stringOf(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * 进货/出货分析 (calculate/analysisPurchase、analysisShipment, 列见 CalculateUris.salesColumns):
     * 第 i 行带着日期、分类、商品三组各自的第 i 条, 每组的条数在每行重复, 超出条数的是占位.
     * 没有行时返回 null.
     */
    public static PurchaseShipmentReport parsePurchaseShipmentReport(Cursor cursor) {
        // A null or empty cursor returns null. After that, the cursor sits on row 0, which the
        // counts and the do-while loop rely on.
        if (!resetCursor(cursor) || !cursor.moveToFirst()) {
            return null;
        }
        PurchaseShipmentReport report = new PurchaseShipmentReport();
        // The three record counts are read as doubles from the first row and truncated by the
        // cast, so 3.0 gives a length-3 array. Each array is sized once, before any rows are
        // walked.
        PurchaseShipmentReport.AmountReport[] amounts =
                new PurchaseShipmentReport.AmountReport[(int) doubleOf(cursor, "mountRecordCount")];
        PurchaseShipmentReport.CategoryReport[] categories =
                new PurchaseShipmentReport.CategoryReport[(int) doubleOf(cursor, "categoryRecordCount")];
        PurchaseShipmentReport.ProductReport[] products =
                new PurchaseShipmentReport.ProductReport[(int) doubleOf(cursor, "productRecordCount")];
        // The overall total is taken from the first row only.
        report.setTotalAmount(doubleOf(cursor, "totalAmount"));
        // A do-while is used because moveToFirst already placed the cursor on row 0. A plain while
        // with moveToNext would skip that row.
        do {
            // The 0-based row position doubles as the record index for all three groups. For
            // example, with counts 2, 4 and 1 over 4 rows: row 0 fills all three groups, row 1
            // fills amounts and categories, and rows 2 and 3 fill only categories. If there are
            // fewer rows than a count, that group's trailing slots stay null.
            int i = cursor.getPosition();
            // Positions at or past a group's count hold placeholders and are skipped, so shorter
            // groups are not overwritten.
            if (i < amounts.length) {
                amounts[i] = new PurchaseShipmentReport.AmountReport();
                // amountDate is read as a long through an inline lookup, because doubleOf only
                // returns doubles.
                amounts[i].setTime(cursor.getLong(cursor.getColumnIndexOrThrow("amountDate")));
                amounts[i].setTotalAmount(doubleOf(cursor, "amountCash"));
            }
            if (i < categories.length) {
                categories[i] = new PurchaseShipmentReport.CategoryReport();
                categories[i].setCategoryName(stringOf(cursor, "categoryName"));
                categories[i].setTotalCount(doubleOf(cursor, "categoryNum"));
                categories[i].setTotalAmount(doubleOf(cursor, "categoryCash"));
            }
            if (i < products.length) {
                products[i] = new PurchaseShipmentReport.ProductReport();
                products[i].setProductName(stringOf(cursor, "productName"));
                products[i].setTotalCount(doubleOf(cursor, "productNum"));
                products[i].setTotalAmount(doubleOf(cursor, "productCash"));
                products[i].setUnitName(stringOf(cursor, "productUnitName"));
                // Unit digits arrive as a double and are truncated to int by the cast.
                products[i].setUnitDigits((int) doubleOf(cursor, "productUnitDigits"));
            }
        } while (cursor.moveToNext());
        // The arrays are attached only after the loop, so the report always receives them at their
        // full, count-derived length.
        report.setAmountReports(amounts);
        report.setCategoryReports(categories);
        report.setProductReports(products);
        return report;
    }

    /**
     * 毛利分析 (calculate/analysisGrossProfit, 列见 CalculateUris.profitColumns): 与进货/出货分析
     * 同样逐行展开, 总毛利在 totalProfit 列, 总毛利率在 totalProfitRate 列. 没有行时返回 null.
     */
    public static ProfitReport parseProfitReport(Cursor cursor) {
        // Same null-on-empty rule as parsePurchaseShipmentReport, leaving the cursor on row 0 for
        // the counts.
        if (!resetCursor(cursor) || !cursor.moveToFirst()) {
            return null;
        }
        ProfitReport report = new ProfitReport();
        // Sized from the same three count columns as the purchase and shipment analysis, truncated
        // from double to int by the cast.
        ProfitReport.AmountReport[] amounts =
                new ProfitReport.AmountReport[(int) doubleOf(cursor, "mountRecordCount")];
        ProfitReport.CategoryReport[] categories =
                new ProfitReport.CategoryReport[(int) doubleOf(cursor, "categoryRecordCount")];
        ProfitReport.ProductReport[] products =
                new ProfitReport.ProductReport[(int) doubleOf(cursor, "productRecordCount")];
        // Total profit and total profit rate are single values read from the first row.
        report.setTotalProfitValue(doubleOf(cursor, "totalProfit"));
        report.setTotalProfitRate(doubleOf(cursor, "totalProfitRate"));
        // Same do-while walk: the position is the index into each group, and positions past a
        // group's count are skipped.
        do {
            int i = cursor.getPosition();
            if (i < amounts.length) {
                amounts[i] = new ProfitReport.AmountReport();
                amounts[i].setTime(cursor.getLong(cursor.getColumnIndexOrThrow("amountDate")));
                amounts[i].setTotalAmount(doubleOf(cursor, "amountCash"));
                // Each date record carries its profit and rate alongside the cash amount, unlike
                // the purchase and shipment date records.
                amounts[i].setTotalProfit(doubleOf(cursor, "amountProfit"));
                amounts[i].setProfitRate(doubleOf(cursor, "amountProfitRate"));
            }
            if (i < categories.length) {
                categories[i] = new ProfitReport.CategoryReport();
                categories[i].setCategoryName(stringOf(cursor, "categoryName"));
                categories[i].setTotalAmount(doubleOf(cursor, "categoryCash"));
                categories[i].setTotalProfit(doubleOf(cursor, "categoryProfit"));
                categories[i].setProfitRate(doubleOf(cursor, "categoryProfitRate"));
            }
            // Product profit records carry no count or unit columns, only name, cash, profit and
            // rate.
            if (i < products.length) {
                products[i] = new ProfitReport.ProductReport();
                products[i].setProductName(stringOf(cursor, "productName"));
                products[i].setTotalAmount(doubleOf(cursor, "productCash"));
                products[i].setTotalProfit(doubleOf(cursor, "productProfit"));
                products[i].setProfitRate(doubleOf(cursor, "productProfitRate"));
            }
        } while (cursor.moveToNext());
        report.setAmountReports(amounts);
        report.setCategoryReports(categories);
        report.setProductReports(products);
        return report;
    }

    /**
     * 库存分析的商品行 (analysis/product): 每行一个商品.
     */
    public static List<InventoryReport.ProductReport> parseProductReports(Cursor cursor) {
        // A null cursor yields an empty list. Otherwise every row, in order, becomes one product
        // record.
        List<InventoryReport.ProductReport> reports = new ArrayList<>();
        if (!resetCursor(cursor)) {
            return reports;
        }
        // Because of the rewind, moveToNext starts at row 0 however the cursor was positioned
        // beforehand.
        while (cursor.moveToNext()) {
            InventoryReport.ProductReport report = new InventoryReport.ProductReport();
            // Every column is read through doubleOf or stringOf, so a missing column throws
            // instead of producing a partial record.
            report.setTotalAmount(doubleOf(cursor, "productTotalAmount"));
            report.setTotalCount(doubleOf(cursor, "productTotalCount"));
            report.setRate(doubleOf(cursor, "productRate"));
            report.setProductName(stringOf(cursor, "productName"));
            report.setCategoryName(stringOf(cursor, "productCategoryName"));
            report.setProductUUID(stringOf(cursor, "productUUID"));
            report.setUnitName(stringOf(cursor, "productUnitName"));
            // Unit digits are read as a double and truncated to int, as in the purchase and
            // shipment product records.
            report.setUnitDigits((int) doubleOf(cursor, "productUnitDigits"));
            reports.add(report);
        }
        return reports;
    }
}
