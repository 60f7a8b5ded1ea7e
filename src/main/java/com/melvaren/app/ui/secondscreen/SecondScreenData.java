/*
 * Holds one sale's snapshot for the secondary display: the transaction list, totals, discount and
 * VIP text and amounts, book name and avatar resource. Totals and VIP fields are set in groups by
 * setTotals and setVip. Strings start empty and the avatar starts at INVALID_AVATAR, so a reader
 * can tell which values were never set.
 */
package com.melvaren.app.ui.secondscreen;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

public class SecondScreenData {
    /**
     * Marks that no avatar was chosen; SecondScreenPresentation.bindSaleData skips setAvatar when
     * it reads this value.
     */
    public static final int INVALID_AVATAR = -1;

    List<Manifest.ManifestTransaction> transactions;
    double totalAmount;
    String discountText = "";
    double discountAmount;
    double eraseAmount;
    double shouldPayAmount;
    String vipText = "";
    double vipAmount;
    String bookName = "";
    int avatarRes = INVALID_AVATAR;

    public List<Manifest.ManifestTransaction> getTransactions() {
        return transactions;
    }

    /**
     * Needs a non-null object with a non-null, non-empty transaction list. For example, an empty
     * list gives false, and bindSaleData then returns without applying any of the snapshot,
     * amounts included.
     */
    public static boolean isValid(SecondScreenData data) {
        return data != null && data.getTransactions() != null && data.getTransactions().size() > 0;
    }

    public void setTotals(double totalAmount, String discountText,
                           double discountAmount, double eraseAmount, double shouldPayAmount) {
        this.totalAmount = totalAmount;
        this.discountText = discountText;
        this.discountAmount = discountAmount;
        this.eraseAmount = eraseAmount;
        this.shouldPayAmount = shouldPayAmount;
    }

    public void setVip(String vip, double vipAmount) {
        this.vipText = vip;
        this.vipAmount = vipAmount;
    }

    public void setTransactions(List<Manifest.ManifestTransaction> transactions) {
        this.transactions = transactions;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getDiscountText() {
        return discountText;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getEraseAmount() {
        return eraseAmount;
    }

    public double getShouldPayAmount() {
        return shouldPayAmount;
    }

    public String getVipText() {
        return vipText;
    }

    public double getVipAmount() {
        return vipAmount;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getAvatarRes() {
        return avatarRes;
    }

    public void setAvatarRes(int avatarRes) {
        this.avatarRes = avatarRes;
    }
}
