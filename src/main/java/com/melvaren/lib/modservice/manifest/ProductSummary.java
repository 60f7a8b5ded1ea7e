/*
 * Turns a list of manifest lines into a one-line summary of product names: names are deduplicated
 * in first-seen order, up to three are joined by commas after a fixed prefix, and "..." is
 * appended when there are more than three. A null list gives an empty string, while an empty list
 * gives the prefix alone.
 */
package com.melvaren.lib.modservice.manifest;

import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 单据商品名称摘要，一个工具类
 */

public class ProductSummary {

    public static String buildProductSummary(List<ManifestTransaction> list) {
        String summary = "";
        if (list != null) {
            List<String> temp = new ArrayList<>();
            for (ManifestTransaction transaction : list) {
                String name = transaction.getProductName();
                // List.contains uses equals, so repeated names appear once, in the order first
                // seen.
                if (!temp.contains(name)) {
                    temp.add(name);
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("此单商品包括");
            if (temp.size() > 0) {
                sb.append(temp.get(0));
            }
            if (temp.size() > 1) {
                sb.append(",");
                sb.append(temp.get(1));
            }
            if (temp.size() > 2) {
                sb.append(",");
                sb.append(temp.get(2));
            }
            // A fourth distinct name is never shown; it only adds the ellipsis.
            if (temp.size() > 3) {
                sb.append("...");
            }
            summary = sb.toString();
        }
        return summary;
    }
}
