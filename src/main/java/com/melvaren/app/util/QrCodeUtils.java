/*
 * Renders a string as a QR code bitmap. The content is scanned for characters above 0xFF to choose
 * a character-set hint, then encoded with ZXing into a bit matrix. That matrix is copied module by
 * module into an ARGB bitmap, with black for set bits and white for the rest.
 */
package com.melvaren.app.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码工具类
 */
public class QrCodeUtils {

    private static final String TAG = QrCodeUtils.class.getSimpleName();

    /**
     * 构造二维码
     *
     * @param source String
     * @param width  二维码图片宽
     * @param height 二维码图片高
     * @return 二维码Bitmap
     * @throws WriterException 生成二维码异常
     */
    public static Bitmap createQrCode(String source, int width, int height) throws WriterException {
        // Null content and content the writer rejects with IllegalArgumentException both return a
        // null bitmap, so callers must check for null.
        if (source == null) {
            return null;
        }

        // For text that is all Latin-1, the hint map stays null and the writer keeps its default
        // character set.
        Map<EncodeHintType, String> encodeHints = null;
        String encoding = detectCharset(source);
        if (encoding != null) {
            encodeHints = new EnumMap<EncodeHintType, String>(EncodeHintType.class);
            encodeHints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(source, BarcodeFormat.QR_CODE, width, height, encodeHints);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // Pixels are laid out row by row, one int per module, at index y times width plus x.
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

        return bitmap;
    }

    private static String detectCharset(CharSequence contents) {// 检查编码, 含非 Latin-1 字符时使用 UTF-8
        int contentsLength = contents.length();
        boolean charsetRequired = false;
        // The scan stops at the first character above 0xFF; empty input returns null.
        for (int i = 0; i < contentsLength; i++) {
            if (contents.charAt(i) > 0xff) {
                charsetRequired = true;
                break;
            }
        }
        return charsetRequired ? "UTF-8" : null;
    }
}
