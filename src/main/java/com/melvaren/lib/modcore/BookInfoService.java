package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.BookInfo;

/**
 * Wrapper for the book info of one database. queryBookInfo takes no key and returns a single
 * BookInfo for the path.
 */
public class BookInfoService {

    private String databasePath;

    /**
     * Package-private, so only code in com.melvaren.lib.modcore can create this service. A null
     * or empty path is rejected before it is stored.
     */
    BookInfoService(String databasePath) {

        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    /**
     * 添加账簿信息
     *
     * @param entity 要添加的账簿实体类
     * @return 底层库返回的结果码
     */
    public int insertBookInfo(BookInfo entity) {

        String bookName = entity.getBookName();
        String bookAddress = entity.getBookAddress();
        String bookType = entity.getBookType();
        boolean enableNegativeInventory = entity.isEnableNegativeInventory();
        String shopImageName = entity.getShopImageName();
        boolean isHighInventoryEnabled = entity.isAlertHighInventory();
        boolean isLowInventoryEnabled = entity.isAlertLowInventory();
        double highInventoryValue = entity.getHighInventoryValue();
        double lowInventoryValue = entity.getLowInventoryValue();
        // bookStatus is read as a field rather than through a getter, unlike the values above.
        int bookStatus = entity.bookStatus;

        // Arguments bind to addBookInfo by position. The two alert flags are adjacent booleans and
        // the two thresholds are adjacent doubles, so swapping either pair compiles without error.
        return addBookInfo(databasePath,
                bookName,
                bookAddress,
                bookType,
                enableNegativeInventory,
                shopImageName,
                isHighInventoryEnabled,
                isLowInventoryEnabled,
                highInventoryValue,
                lowInventoryValue,
                bookStatus);
    }

    /**
     * 编辑账簿信息
     *
     * @param bookInfo 需要编辑的账簿实体类
     * @return 底层库返回的结果码
     */
    public int editBookInfo(BookInfo bookInfo) {

        String bookName = bookInfo.getBookName();
        String bookAddress = bookInfo.getBookAddress();
        String bookType = bookInfo.getBookType();
        boolean enableNegativeInventory = bookInfo.isEnableNegativeInventory();
        String shopImageName = bookInfo.getShopImageName();
        boolean isHighInventoryEnabled = bookInfo.isAlertHighInventory();
        boolean isLowInventoryEnabled = bookInfo.isAlertLowInventory();
        double highInventoryValue = bookInfo.getHighInventoryValue();
        double lowInventoryValue = bookInfo.getLowInventoryValue();
        int status = bookInfo.bookStatus;
        // No key is passed here. The native code decides which record to update from the database
        // path alone.
        return updateBookInfo(databasePath,
                bookName,
                bookAddress,
                bookType,
                enableNegativeInventory,
                shopImageName,
                isHighInventoryEnabled,
                isLowInventoryEnabled,
                highInventoryValue,
                lowInventoryValue,
                status);
    }

    /**
     * 查询账套信息
     *
     * @return 账套信息
     */
    public BookInfo getBookInfo() {
        return queryBookInfo(databasePath);
    }

    /**
     * The names address, type and status differ from the Java locals, but only the order matters
     * to the binding.
     */
    private native int addBookInfo(String databasePath,
                                   String bookName,
                                   String address,
                                   String type,
                                   boolean enableNegativeInventory,
                                   String shopImageName,
                                   boolean isHighInventoryEnabled,
                                   boolean isLowInventoryEnabled,
                                   double highInventoryValue,
                                   double lowInventoryValue,
                                   int status);

    private native BookInfo queryBookInfo(String databasePath);

    private native int updateBookInfo(String databasePath,
                                      String bookName,
                                      String address,
                                      String type,
                                      boolean enableNegativeInventory,
                                      String shopImageName,
                                      boolean isHighInventoryEnabled,
                                      boolean isLowInventoryEnabled,
                                      double highInventoryValue,
                                      double lowInventoryValue,
                                      int status);


}
