package com.melvaren.lib.modservice.util;

import com.melvaren.lib.modcore.model.Manifest;

import java.math.BigDecimal;
import java.util.List;

/**
 * 单据商品的文字摘要, 如 "可乐×2，雪碧×1.5"
 */
public class TransactionFormatter {

    public static String format(List<Manifest.ManifestTransaction> transactions) {
        StringBuilder builder = new StringBuilder();
        for (Manifest.ManifestTransaction transaction : transactions) {
            if (builder.length() > 0) {
                builder.append("，");
            }
            String count = new BigDecimal(String.valueOf(transaction.getProductCount())).stripTrailingZeros().toPlainString();
            builder.append(transaction.getProductName()).append("×").append(count);
        }
        return builder.toString();
    }
}
