package com.melvaren.app.bean;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘上编辑的一行货单(数量、单价、折扣都写在 transaction 上)
 */
public class CartItem {

    private Manifest.ManifestTransaction transaction;

    public CartItem(Manifest.ManifestTransaction transaction) {
        this.transaction = transaction;
    }

    public Manifest.ManifestTransaction getTransaction() {
        return transaction;
    }

    /**
     * 每行复制一份包成 CartItem, 顺序不变; 键盘改的是副本, 原来的行不变
     */
    public static List<CartItem> fromTransactions(List<Manifest.ManifestTransaction> transactions) {
        List<CartItem> items = new ArrayList<>();
        for (Manifest.ManifestTransaction transaction : transactions) {
            items.add(new CartItem(transaction.clone()));
        }
        return items;
    }

    public static List<Manifest.ManifestTransaction> toTransactions(List<CartItem> items) {
        List<Manifest.ManifestTransaction> transactions = new ArrayList<>();
        if (items != null) {
            for (CartItem item : items) {
                transactions.add(item.getTransaction());
            }
        }
        return transactions;
    }
}
