/*
 * Lays out plain-text receipts and report tables for a fixed-width printer, measuring every width
 * in GBK bytes so a Chinese character takes two columns and ASCII one. buildReceipt walks a
 * manifest from a centred header through the id, date, party, item rows, total, discount and paid
 * amount, then an optional wrapped remark, to a centred footer. buildTable prints a centred title,
 * a header and rows whose value cells are right-aligned into equal columns, then a total line.
 * Both build on byteLength for widths, appendPadding for runs of spaces or dashes and
 * appendCentered for centred lines, while truncateGbk cuts the remark into line-sized pieces. No
 * state is kept between calls; PrintOptions carries the width and the show flags.
 */
package com.melvaren.app.widget.bluetooth;

import android.text.TextUtils;

import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receipt formatter.
 * <p/>
 * Builds a plain-text receipt (30-char line width by default) from a
 * {@link BookInfo} / {@link Manifest} pair. All formatting options are
 * packed into {@link PrintOptions}.
 */
public class ReceiptFormatter {

    /**
     * 打印控制参数.
     */
    public static class PrintOptions {
        /** 每行最大字符数(GBK字节), 默认30. */
        public int lineWidth = 30;
        /** 是否显示供应商 */
        public boolean showSeller = true;
        /** 是否显示客户 */
        public boolean showBuyer = true;
        /** 是否显示供应商单据(类型0)的备注 */
        public boolean showSellerRemark = true;
        /** 是否显示客户单据的备注 */
        public boolean showBuyerRemark = true;
    }

    private static void appendNewline(StringBuilder receipt) {
        receipt.append("\n");
    }

    /**
     * A zero or negative count appends nothing, so a computed gap below one simply adds no
     * padding.
     */
    private static void appendPadding(StringBuilder receipt, int number, String padding) {
        for (int i = 0; i < number; i++) {
            receipt.append(padding);
        }
    }

    /**
     * 按GBK字节数截取字符串, 不截断半个字符.
     */
    private static String truncateGbk(String text, int maxBytes) {
        if (text == null) {
            return null;
        }

        String newString = null;
        try {
            byte[] bytes = text.getBytes("GBK");
            if(bytes.length <= maxBytes){
                return text;
            }
            if(maxBytes <= 0){
                return null;
            }
            // Decodes only the first maxBytes bytes; if the cut splits a two-byte character, the
            // last decoded char differs from the original char at the same index and is dropped,
            // so "ab中" (4 bytes) with a limit of 3 gives "ab".
            newString = new String(bytes,0,maxBytes,"GBK");
            int newStringLength = newString.length();
            char c = text.charAt(newStringLength - 1);
            char c2 = newString.charAt(newStringLength - 1);
            if (c != c2) {
                // When the only decoded char is the split one, nothing fits and null is returned,
                // which ends the remark loop in buildReceipt.
                if(newStringLength <2){
                    return null;
                }
                return newString.substring(0,newStringLength-1);
            }
            return newString;
        } catch (Exception e) {
            // Any exception is printed and whatever newString holds is returned, null unless
            // decoding already ran.
            e.printStackTrace();
        }

        return newString;

    }

    /**
     * A null text throws inside the try and is caught, so it measures 0, as does an encoding
     * failure.
     */
    private static int byteLength(String text) {
        int len = 0;
        try {
            byte[] bytes = text.getBytes("GBK");
            len = bytes.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return len;
    }

    /**
     * Left-pads with half the spare width, rounded down, then ends the line: at width 30 the
     * 8-byte "欢迎光临" gets 11 spaces. Text wider than the line is appended without padding.
     */
    private static void appendCentered(StringBuilder receipt, int lineWidth, String text) {
        int textLen = byteLength(text);
        if (textLen > lineWidth) {
            receipt.append(text);
        } else {
            int prefixSpaceCount = (lineWidth - textLen) / 2;
            appendPadding(receipt, prefixSpaceCount, " ");
            receipt.append(text).append("\n");
        }
    }

    /**
     * 构建当前单据的小票(支持自定义打印选项).
     *
     * @param bookInfo 帐本信息
     * @param manifest 当前单据
     * @param options  打印控制参数
     * @return StringBuilder 小票内容
     */
    public static StringBuilder buildReceipt(BookInfo bookInfo, Manifest manifest, PrintOptions options) {
        // A missing book info is replaced with a blank name and address, so the header centres an
        // empty name.
        if (bookInfo == null) {
            bookInfo = new BookInfo();
            bookInfo.setBookName("");
            bookInfo.setBookAddress("");
        }

        // options must not be null; its lineWidth drives every column position below.
        final int lineWidth = options.lineWidth;

        // header
        StringBuilder receipt = new StringBuilder();
        appendCentered(receipt, lineWidth, "欢迎光临");
        appendCentered(receipt, lineWidth, bookInfo.getBookName());
        receipt.append("\n");
        receipt.append("\n");
        // 单号
        int labelLen = byteLength("单号:");
        receipt.append("单号:");
        String manifestId = manifest.getId();
        // An id too wide for the rest of the line keeps only its outer dash-separated parts, as in
        // "A-***-C", and only when it splits into exactly three parts; otherwise it prints whole.
        if (byteLength(manifestId) > (lineWidth - labelLen)) {
            // 单号过长时隐藏中间一段
            String[] noArr = manifestId.split("-");
            if (noArr.length == 3) {
                receipt.append(noArr[0]).append("-").append("***").append("-").append(noArr[2]);
            } else {
                receipt.append(manifestId);
            }
        } else {
            receipt.append(manifestId);
        }
        receipt.append("\n");
        // 日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The long multiplier keeps the seconds-to-milliseconds product in long arithmetic.
        String manifestDateStr = sdf.format(new Date(manifest.getDateInSecond() * 1000L));
        receipt.append("日期:").append(manifestDateStr).append("\n");

        // 类型0为供应商单据
        if (manifest.getType() == 0) {
            // 供应商
            if (options.showSeller) {
                receipt.append("供应商:");
                String sellerName = manifest.getSellerName();
                // An empty or null name falls back to a default label, so the text after the colon
                // is never blank; buyers get the same treatment below.
                if (TextUtils.isEmpty(sellerName)) {
                    sellerName = "默认供应商";
                }
                receipt.append(sellerName);
                appendNewline(receipt);
            }
        } else {
            // 客户
            if (options.showBuyer) {
                receipt.append("客户:");
                String buyerName = manifest.getBuyerName();
                if (TextUtils.isEmpty(buyerName)) {
                    buyerName = "默认客户";
                }
                receipt.append(buyerName);
                appendNewline(receipt);
            }
        }

        appendPadding(receipt, lineWidth, "-");
        receipt.append("\n");

        // 各列右边界按行宽比例计算
        int boundaryA = (int) (lineWidth * 14 / 30f) - 1;
        int boundaryB = (int) (lineWidth * 22 / 30f) - 1;
        int boundaryC = lineWidth - 1;

        // Each heading is 4 bytes, so gaps of boundaryA - 7, boundaryB - boundaryA - 4 and
        // boundaryC - boundaryB - 4 end 数量, 单价 and 金额 exactly on their boundaries; at width 30 the
        // gaps are 6, 4 and 4.
        receipt.append("商品");
        appendPadding(receipt, boundaryA - 7, " ");
        receipt.append("数量");
        appendPadding(receipt, boundaryB - boundaryA - 4, " ");
        receipt.append("单价");
        appendPadding(receipt, boundaryC - boundaryB - 4, " ");
        receipt.append("金额\n");

        // list transactions.
        double total = 0D;
        Manifest.ManifestTransaction[] transactions = manifest.getManifestTransactions();
        if (transactions != null && transactions.length > 0) {
            for (Manifest.ManifestTransaction transaction : transactions) {
                // 商品名空格sku
                StringBuilder nameBuilder = new StringBuilder();
                nameBuilder.append(transaction.getProductName());

                SKUValue[] skuValues = transaction.getSkuValues();
                String bookName;
                if (skuValues != null && skuValues.length > 0) {
                    nameBuilder.append(" ");
                    for (SKUValue value : skuValues) {
                        String skuValue = value.getSkuValue();
                        if (!TextUtils.isEmpty(skuValue)) {
                            nameBuilder.append(skuValue).append(";");
                        }
                    }
                    // Dropping the last char removes the trailing ';', or the lone space when
                    // every SKU value is empty: "T恤" with values 红 and L becomes "T恤 红;L".
                    bookName = nameBuilder.substring(0, nameBuilder.length() - 1);
                } else {
                    bookName = nameBuilder.toString().trim();
                }

                // Price times discount times count gives the line amount: price 10 at discount 0.8
                // for 3 items is 8.00 each and 24.00 in all; total sums these unrounded amounts.
                double productDiscountPrice = transaction.getProductPrice() * transaction.getProductDiscount();
                double itemCount = transaction.getProductCount();
                double amount = productDiscountPrice * itemCount;
                total += amount;

                // 商品名称宽度
                int bookNameByteLen = byteLength(bookName);
                /* 数量 */
                // 按单位的小数位数格式化
                String quantityNum = NumberFormatUtils.formatDecimals(itemCount, transaction.getUnitDigits());
                String quantityStr = quantityNum + transaction.getProductUnit();
                // Each *Len is the start column that puts the string's last byte on its boundary;
                // quantity "3件" is 3 bytes, so at width 30 it starts at 13 - 3 + 1 = 11.
                int quantityLen = boundaryA - byteLength(quantityStr) + 1;
                /* 单价 */
                String priceStr = NumberFormatUtils.formatDecimals(productDiscountPrice, 2);
                int priceLen = boundaryB - byteLength(priceStr) + 1;
                /* 金额 */
                String amountStr = NumberFormatUtils.formatDecimals(amount, 2);
                int amountLen = boundaryC - byteLength(amountStr) + 1;

                // 输出商品名
                receipt.append(bookName);
                // A name reaching the quantity's start column pushes the rest of the row onto a
                // new line, padded from column 0.
                if (bookNameByteLen >= quantityLen) {
                    // 商品名太长，后续参数另起一行打印
                    receipt.append("\n");
                    appendPadding(receipt, quantityLen, " ");
                } else {
                    appendPadding(receipt, quantityLen - bookNameByteLen, " ");
                }
                receipt.append(quantityStr); // 输出数量
                // After the quantity the cursor sits at boundaryA + 1; the price needs at least
                // one space before it or it moves to a new line. "8.00" starts at 21 - 4 + 1 = 18,
                // so 18 - 14 = 4 spaces are added.
                if (priceLen <= boundaryA + 1) {
                    receipt.append("\n");
                    appendPadding(receipt, priceLen, " ");
                } else {
                    appendPadding(receipt, priceLen - boundaryA - 1, " ");
                }
                receipt.append(priceStr); // 输出单价
                // Same rule for the amount against boundaryB + 1: "24.00" starts at 29 - 5 + 1 =
                // 25, after 3 spaces.
                if (amountLen <= boundaryB + 1) {
                    receipt.append("\n");
                    appendPadding(receipt, amountLen, " ");
                } else {
                    appendPadding(receipt, amountLen - boundaryB - 1, " ");
                }
                receipt.append(amountStr); // 输出金额

                receipt.append("\n");
            }
        }

        // boundaryC + 1 equals lineWidth, so this rule spans the full width.
        appendPadding(receipt, boundaryC + 1, "-");
        receipt.append("\n");
        receipt.append("总计:");
        String totalStr = "￥" + NumberFormatUtils.formatDecimals(total, 2);
        // The 5 subtracted is the width of the label "总计:", so the value ends on the last column;
        // the discount and paid lines use the same rule, e.g. "8折" (3 bytes) gets 30 - 3 - 5 = 22
        // spaces.
        appendPadding(receipt, lineWidth - byteLength(totalStr) - 5, " ");
        receipt.append(totalStr).append("\n");

        // 折扣
        receipt.append("折扣:");
        // The fraction is rounded to the nearest percent, and whole tens print in tenths: 1.0 gives 不打折,
        // 0.8 gives 8折, 0.85 gives 85折.
        int discountPercent = (int) Math.round(100 * manifest.getDiscount());
        String discountStr;
        if (discountPercent == 100) {
            discountStr = "不打折";
        } else {
            if (discountPercent % 10 == 0) {
                discountPercent = discountPercent / 10;
            }
            discountStr = discountPercent + "折";
        }

        appendPadding(receipt, lineWidth - byteLength(discountStr) - 5, " ");
        receipt.append(discountStr).append("\n");

        if (manifest.getType() == 0) {
            receipt.append("实付:");
        } else {
            receipt.append("实收:");
        }
        // 注意：如果单据没有付款，则金额为0
        double p = (manifest.isHasManifestPayed() ? manifest.calculateFinalAmount() : 0);
        String finalAmountStr = "￥" + NumberFormatUtils.formatDecimals(p, 2);
        appendPadding(receipt, lineWidth - byteLength(finalAmountStr) - 5, " ");
        receipt.append(finalAmountStr);
        appendNewline(receipt);

        // comment
        boolean showRemark = (manifest.getType() == 0) ? options.showSellerRemark : options.showBuyerRemark;
        if (showRemark) {
            String remark = manifest.getManifestRemark();
            if (!TextUtils.isEmpty(remark)) {

                appendPadding(receipt, lineWidth, "-");
                appendNewline(receipt);

                receipt.append("备注:");


                // The first line loses 5 bytes to "备注:"; later lines get the full width.
                int firstLineWidth = (lineWidth - 5);
                int start = 0;

                // Each pass cuts the rest of the remark to a line-sized piece and advances start
                // by its char count: at width 30, 20 Chinese characters (40 bytes) print as 12 on
                // the first line (the 25-byte cut splits the 13th) and 8 on the next.
                while (start < remark.length()) {
                    String subReamark = remark.substring(start);
                    String val;
                    if (start == 0) {
                        val = truncateGbk(subReamark, firstLineWidth);
                    } else {
                        val = truncateGbk(subReamark, lineWidth);
                    }

                    // An empty piece means not even one character fits, so the loop stops instead
                    // of repeating with start unchanged.
                    if (TextUtils.isEmpty(val)) {
                        break;
                    }

                    receipt.append(val);
                    appendNewline(receipt);
                    start = start + val.length();
                }
            }
        }

        appendPadding(receipt, lineWidth, "-");
        receipt.append("\n");

        // footer.
        appendCentered(receipt, lineWidth, "谢谢惠顾,欢迎下次光临!");
        appendCentered(receipt, lineWidth, "星云科技提供技术支持");
        appendCentered(receipt, lineWidth, "www.receipt-support.example");
        receipt.append(" \n").append(" \n").append(" \n");

        return receipt;
    }

    /**
     * 报表小票: 居中的标题, 表头和各行; 每行第一格靠左, 其余各格右对齐到各自的列尾, 放不下时另起一行;
     * 最后是合计行.
     *
     * @param header 表头, 与每行格数相同
     * @param total  合计行文字, 如 "合计:￥32.00"
     */
    public static StringBuilder buildTable(String title, String[] header, List<String[]> rows, String total,
                                           int lineWidth) {
        // rows must not be null; the header and every row share appendTableRow's layout, and total
        // is printed as given without alignment.
        StringBuilder receipt = new StringBuilder();
        appendCentered(receipt, lineWidth, title);
        appendPadding(receipt, lineWidth, "-");
        appendNewline(receipt);
        appendTableRow(receipt, header, lineWidth);
        for (String[] row : rows) {
            appendTableRow(receipt, row, lineWidth);
        }
        appendPadding(receipt, lineWidth, "-");
        appendNewline(receipt);
        receipt.append(total).append("\n");
        receipt.append(" \n").append(" \n").append(" \n");
        return receipt;
    }

    /**
     * 第 j 个数值格 (从1起, 共 k 个) 的列尾: 第一格后面的宽度由数值格等分, 最后一格止于行尾.
     */
    private static void appendTableRow(StringBuilder receipt, String[] row, int lineWidth) {
        // Value cells share 16/30 of the width in integer steps: at width 30 two values get 8
        // columns each and end before columns 22 and 30; three get 5 each and end before 20, 25
        // and 30.
        int valueCount = row.length - 1;
        // A row holding only its first cell gets no value cells.
        int columnWidth = valueCount == 0 ? 0 : (lineWidth * 16 / 30) / valueCount;
        receipt.append(row[0]);
        // position is the column just after the last byte written on the current line.
        int position = byteLength(row[0]);
        for (int j = 1; j <= valueCount; j++) {
            int end = lineWidth - (valueCount - j) * columnWidth;
            int start = end - byteLength(row[j]);
            // A cell that would start at or before the cursor wraps to a fresh line and is padded
            // from column 0; an empty first cell never forces a wrap. For {"苹果","3斤","24.00"} at
            // width 30: 15 spaces, "3斤" ending before 22, 3 spaces, "24.00" ending before 30.
            if (position > 0 && start <= position) {
                // 放不下, 另起一行
                appendNewline(receipt);
                position = 0;
            }
            appendPadding(receipt, start - position, " ");
            receipt.append(row[j]);
            position = end;
        }
        appendNewline(receipt);
    }
}
