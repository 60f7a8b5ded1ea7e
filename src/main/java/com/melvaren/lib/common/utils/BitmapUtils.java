/*
 * Decodes image files at reduced size and writes them back as JPEGs under a byte limit. Both paths
 * first read only the image bounds, pick a power-of-two sample size from them, and then decode the
 * pixels. compressBitmapToFile then re-encodes at falling quality until the file is small enough.
 */
package com.melvaren.lib.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final String logTag = BitmapUtils.class.getName();


    /**
     * Returns the largest power of two that keeps both halved dimensions above the targets; e.g.
     * 4000x3000 toward 1000x750 halves to 2000x1500, and 2000/2 is not above 1000, so the result
     * is 2 and the decode is 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int target_width, int target_height) {

        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (width > target_width || height > target_height) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > target_height && (halfWidth / inSampleSize) > target_width) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    public static Bitmap decodeSampledBitmap(String filePath, int target_width, int target_height) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels, and
        // calculateInSampleSize needs those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, target_width, target_height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Returns null if the file can't be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }


    public static void compressBitmapToFile(String filePath, int target_width, long target_size, File targetfile) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // The target height keeps the aspect ratio: a 4000x3000 source with target width 1000
        // gives a factor of 4.0 and a height of 750. The sampled decode is only as small as a
        // power of two allows.
        float proporty = options.outWidth * 1.0F / target_width;
        int target_height = (int) (options.outHeight / proporty);
        Bitmap bm = decodeSampledBitmap(filePath, target_width, target_height);

        FileOutputStream outStream = null;
        try {
            int quality = 100;
            outStream = new FileOutputStream(targetfile);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
            outStream.flush();
            outStream.close();
            long size = targetfile.length();
            // Lower the JPEG quality step by step until the file fits the target size
            while (size > target_size) {
                // Each pass lowers the quality by 5 (100, 95, 90, ...), rewrites the file and
                // measures its length again.
                quality = quality - 5;
                targetfile.delete();
                outStream = new FileOutputStream(targetfile);
                bm.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
                size = targetfile.length();
                outStream.flush();
                outStream.close();
            }

        } catch (Exception e) {
            Log.d(logTag, "压缩出现错误:" + e.getMessage());

        } finally {
            // Closes the last stream when an exception skipped the close in the loop; closing a
            // stream that is already closed has no effect.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
