/*
 * Stores contact records in the contacts table: name, phone and company details, a list of
 * relationships saved as a JSON array with fastjson, and card fields (id, status, discount).
 * insertContacts relies on addContacts having stored the new uuid in lastInsertedUuid. Rows marked
 * isSystem = 1 are left out of listContacts, cannot be removed by deleteContacts and make
 * canDeleteContacts false, though findContacts still returns them. removeContacts does not run the
 * manifest and card-balance checks; those run only when canDeleteContacts is called.
 */
package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.List;

/**
 * Contact records in the book database's contacts table, bound to one database path.
 */
public class ContactsService {

    private String databasePath;

    /** uuid of the row the last addContacts made */
    private String lastInsertedUuid;

    public ContactsService(String databasePath) {

        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    /**
     * 添加一个往来单位
     * @param contacts 要添加的往来单位实体类
     * @return 底层库返回的结果码
     */
    public int insertContacts(Contacts contacts) {

        String avatar = contacts.getAvatar();
        String name = contacts.getName();
        String phone = contacts.getPhone();
        // relationships is passed on as a String array (stored as JSON). getRelationshipOptions returns
        // the list of available relationships.
        String[] relationships = contacts.getRelationships();
        int gender = contacts.getGender();
        int birthday = contacts.getBirthday();
        String company = contacts.getCompany();
        String companyAddr = contacts.getCompanyAddress();
        String memo = contacts.getMemo();
        // The card fields are read from public fields rather than getters.
        String cardId = contacts.cardID;
        int cardStatus = contacts.cardStatus;
        double cardDiscount = contacts.cardDiscount;

        // Arguments bind by position, in the same order that contactsValues takes them.
        int result = addContacts(databasePath,
                avatar,
                name,
                phone,
                relationships,
                gender,
                birthday,
                company,
                companyAddr,
                memo,
                cardId,
                cardStatus,
                cardDiscount);
        // 新往来单位的uuid写回实体
        if (result == 0) {
            // lastInsertedUuid is assigned only when the insert succeeded, so a 0 result always
            // has a new uuid to copy; on -1 the contact keeps its old uuid.
            contacts.setUuid(lastInsertedUuid);
        }
        return result;
    }

    /**
     * 修改往来单位
     * @param contacts 要修改的往来单位实体类
     * @return 底层库返回的结果码
     */
    public int editContacts(Contacts contacts) {

        // The uuid selects the row; a uuid matching none gives -1 from updateContacts.
        String uuid = contacts.getUuid();
        String avatar = contacts.getAvatar();
        String name = contacts.getName();
        String phone = contacts.getPhone();
        String[] relationships = contacts.getRelationships();
        int gender = contacts.getGender();
        int birthday = contacts.getBirthday();
        String company = contacts.getCompany();
        String companyAddr = contacts.getCompanyAddress();
        String memo = contacts.getMemo();
        String cardId = contacts.cardID;
        int cardStatus = contacts.cardStatus;
        double cardDiscount = contacts.cardDiscount;

        return updateContacts(databasePath,
                uuid,
                avatar,
                name,
                phone,
                relationships,
                gender,
                birthday,
                company,
                companyAddr,
                memo,
                cardId,
                cardStatus,
                cardDiscount);
    }

    /**
     *  删除往来单位
     * @param uuid 要删除的往来单位uuid
     * @return 底层库返回的结果码
     */
    public int removeContacts(String uuid) {
        // deleteContacts only matches rows with isSystem = 0, so a system contact deletes nothing
        // and gives -1. Manifests and the card balance are not checked here; canDeleteContacts
        // checks them.
        return deleteContacts(databasePath, uuid);
    }

    /**
     *  往来单位列表
     * @return 所有往来单位列表
     */
    public Contacts[] listContacts() {
        // An array in _id order without system contacts, empty when there are none.
        return queryContactsNative(databasePath);
    }

    /**
     *  寻找一个往来单位
     * @param uuid 要寻找的往来单位uuid
     * @return 对应的往来单位
     */
    public Contacts findContacts(String uuid){
        // null when no row has the uuid; system contacts are returned here too.
        return queryContactsNative(databasePath, uuid);
    }

    /**
     * 获取可用关系列表
     * @return 所有关系列表
     */
    public String[] getRelationshipOptions() {
        // The same three relationship names come back on every call, in a new array each time, so
        // a caller may change its copy.
        return getAvailableRelationship(databasePath);
    }

    /**
     * 判断一个往来单位能否被删除
     * @param uuid 往来单位uuid
     * @return
     * true:可删除<br/>
     * false:不可删除
     */
    public boolean canDeleteContacts(String uuid) {
        return isContactsCanBeDeleted(databasePath, uuid);
    }

    private String[] getAvailableRelationship(String databasePath) {
        return new String[]{"客户", "供应商", "同事"};
    }

    /**
     * A contact can be deleted when it is not a system contact, no manifest names it and its card
     * has no balance left.
     */
    private boolean isContactsCanBeDeleted(String databasePath, String uuid) {
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        // The checks run in order and the first that matches returns false without running the
        // rest.
        if (TradeBook.exists(db, "SELECT 1 FROM contacts WHERE uuid = ? AND isSystem = 1", uuid)) {
            return false;
        }
        // Any manifest naming the contact blocks deletion, whatever its type.
        if (TradeBook.exists(db, "SELECT 1 FROM manifest WHERE contactUUID = ?", uuid)) {
            return false;
        }
        // The card balance counts as empty below 0.005 in absolute value: 0.004 allows deletion,
        // 0.01 does not.
        return Math.abs(TradeBook.cardBalance(db, uuid)) < 0.005;
    }

    private Contacts queryContactsNative(String databasePath, String uuid) {
        Cursor c = BaseServiceManager.database(databasePath).rawQuery(
                "SELECT * FROM contacts WHERE uuid = ?", new String[]{TradeBook.nonNull(uuid)});
        try {
            // null when no row matches; the cursor is closed in finally either way.
            return c.moveToFirst() ? readContacts(c) : null;
        } finally {
            c.close();
        }
    }

    /** System contacts (默认客户、默认供应商) are left out of the list. */
    private Contacts[] queryContactsNative(String databasePath) {
        Cursor c = BaseServiceManager.database(databasePath).rawQuery(
                "SELECT * FROM contacts WHERE isSystem = 0 ORDER BY _id", null);
        try {
            // The array is sized from getCount before reading, and each moveToNext fills the next
            // slot.
            Contacts[] result = new Contacts[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                result[i] = readContacts(c);
            }
            return result;
        } finally {
            c.close();
        }
    }

    /**
     * Package-private and static, so other classes in the package can map a contacts cursor row
     * with it. Columns are found by name, so a missing one throws IllegalArgumentException.
     */
    static Contacts readContacts(Cursor c) {
        Contacts contacts = new Contacts();
        contacts.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
        contacts.setAvatar(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("avatar"))));
        contacts.setName(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("name"))));
        contacts.setPhone(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("phone"))));
        String relationships = c.getString(c.getColumnIndexOrThrow("relationships"));
        // A NULL column gives an empty array; stored text such as ["A","B"] becomes a two-element
        // array.
        List<String> list = relationships == null ? null : JSON.parseArray(relationships, String.class);
        contacts.setRelationships(list == null ? new String[0] : list.toArray(new String[0]));
        contacts.setGender(c.getInt(c.getColumnIndexOrThrow("gender")));
        contacts.setBirthday(c.getInt(c.getColumnIndexOrThrow("birthday")));
        contacts.setCompany(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("company"))));
        contacts.setCompanyAddress(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("companyAddress"))));
        contacts.setMemo(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("memo"))));
        contacts.cardID = TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("cardId")));
        contacts.cardStatus = c.getInt(c.getColumnIndexOrThrow("cardStatus"));
        contacts.cardDiscount = c.getDouble(c.getColumnIndexOrThrow("cardDiscount"));
        return contacts;
    }

    private static ContentValues contactsValues(String avatar, String name, String phone,
                                                String[] relationships, int gender, int birthday,
                                                String company, String companyAddr, String memo,
                                                String cardId, int cardStatus, double cardDiscount) {
        ContentValues values = new ContentValues();
        values.put("avatar", avatar);
        values.put("name", name);
        values.put("phone", phone);
        // A null array is stored as the JSON text of an empty array, so readContacts later gets an
        // empty array back.
        values.put("relationships", JSON.toJSONString(relationships == null ? new String[0] : relationships));
        values.put("gender", gender);
        values.put("birthday", birthday);
        values.put("company", company);
        values.put("companyAddress", companyAddr);
        values.put("memo", memo);
        values.put("cardId", cardId);
        values.put("cardStatus", cardStatus);
        values.put("cardDiscount", cardDiscount);
        return values;
    }

    /** The new contact's uuid is written back to the contacts object passed to insertContacts. */
    private int addContacts(String databasePath,
                            String avatar,
                            String name,
                            String phone,
                            String[] relationships,
                            int gender,
                            int birthday,
                            String company,
                            String companyAddr,
                            String memo,
                            String cardId,
                            int cardStatus,
                            double cardDiscount) {
        ContentValues values = contactsValues(avatar, name, phone, relationships, gender, birthday,
                company, companyAddr, memo, cardId, cardStatus, cardDiscount);
        String uuid = TradeBook.newUuid();
        values.put("uuid", uuid);
        // insert reports failure as -1 instead of throwing; lastInsertedUuid is then left as it
        // was.
        if (BaseServiceManager.database(databasePath).insert("contacts", null, values) == -1) {
            return -1;
        }
        lastInsertedUuid = uuid;
        return 0;
    }

    private int deleteContacts(String databasePath, String uuid) {
        int rows = BaseServiceManager.database(databasePath).delete("contacts",
                "uuid = ? AND isSystem = 0", new String[]{TradeBook.nonNull(uuid)});
        // Exactly one deleted row is success; an unknown uuid or a system contact deletes none.
        return rows == 1 ? 0 : -1;
    }

    private int updateContacts(String databasePath,
                               String uuid,
                               String avatar,
                               String name,
                               String phone,
                               String[] relationships,
                               int gender,
                               int birthday,
                               String company,
                               String companyAddr,
                               String memo,
                               String cardId,
                               int cardStatus,
                               double cardDiscount) {
        ContentValues values = contactsValues(avatar, name, phone, relationships, gender, birthday,
                company, companyAddr, memo, cardId, cardStatus, cardDiscount);
        int rows = BaseServiceManager.database(databasePath).update("contacts", values,
                "uuid = ?", new String[]{TradeBook.nonNull(uuid)});
        // Exactly one changed row is success; an unknown uuid gives -1.
        return rows == 1 ? 0 : -1;
    }
}
