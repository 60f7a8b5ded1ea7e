package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.Contacts;

/**
 * Wrapper over native contact records, bound to one database path.
 */
public class ContactsService {

    private String databasePath;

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
        // relationships is passed to native code as a String array. getRelationshipOptions returns
        // the list of available relationships.
        String[] relationships = contacts.getRelationships();
        int gender = contacts.getGender();
        int birthday = contacts.getBirthday();
        String company = contacts.getCompany();
        String companyAddr = contacts.getCompanyAddress();
        String memo = contacts.getMemo();
        // The card fields are read directly as fields, not through getters.
        String cardId = contacts.cardID;
        int cardStatus = contacts.cardStatus;
        double cardDiscount = contacts.cardDiscount;

        // Positional binding applies here too. avatar, name and phone are adjacent Strings, as are
        // company, companyAddr and memo, and they must keep addContacts' order.
        return addContacts(databasePath,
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
     * 修改往来单位
     * @param contacts 要修改的往来单位实体类
     * @return 底层库返回的结果码
     */
    public int editContacts(Contacts contacts) {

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

        // Same order as addContacts, with uuid first after the path.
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
        return deleteContacts(databasePath, uuid);
    }

    /**
     *  往来单位列表
     * @return 所有往来单位列表
     */
    public Contacts[] listContacts() {
        return queryContactsNative(databasePath);
    }

    /**
     *  寻找一个往来单位
     * @param uuid 要寻找的往来单位uuid
     * @return 对应的往来单位
     */
    public Contacts findContacts(String uuid){
        return queryContactsNative(databasePath, uuid);
    }

    /**
     * 获取可用关系列表
     * @return 所有关系列表
     */
    public String[] getRelationshipOptions() {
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
        // Lets callers check before calling removeContacts. removeContacts itself does not make
        // this check.
        return isContactsCanBeDeleted(databasePath, uuid);
    }

    private native String[] getAvailableRelationship(String databasePath);

    private native boolean isContactsCanBeDeleted(String databasePath, String uuid);

    /**
     * Overloaded native method: JNI needs signature-qualified long symbol names for both
     * overloads.
     */
    private native Contacts queryContactsNative(String databasePath, String uuid);

    private native Contacts[] queryContactsNative(String databasePath);

    private native int addContacts(String databasePath,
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
                                   double cardDiscount);

    private native int deleteContacts(String databasePath, String uuid);

    private native int updateContacts(String databasePath,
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
                                      double cardDiscount);
}
