/*
 * Image helpers for locating a picture directory, mapping avatar paths to drawables, and decoding
 * or scaling bitmaps. decodeScaledFile checks that the file exists and hands off to
 * decodeSampledFile. That method reads the image bounds first and uses calculateSampleSize to pick
 * a power-of-two subsample before the real decode. scaleBitmap instead resizes an already decoded
 * bitmap to exact limits.
 */
package com.melvaren.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * <p>Description: 处理图片的工具类</p>
 */
public class BitmapUtils {

    private final static String TAG = BitmapUtils.class.getName();

    // Pictures文件路径
    private static File pictureDir;

    /**
     * The directory is resolved once and cached in the static field. It prefers the app's external
     * pictures directory and falls back to a Pictures folder under internal files; synchronized
     * keeps concurrent first calls from racing on the field. Every call still checks that the
     * directory exists or can be created, and returns null otherwise.
     */
    public static synchronized File getPictureDir(Context context) {
        if (pictureDir == null) {
            pictureDir = context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES);

            if (pictureDir == null) {
                pictureDir = context.getFilesDir();
                if (pictureDir != null) {
                    pictureDir = new File(pictureDir, "Pictures");
                }
            }
        }

        if (isPictureDirReady()) {
            return pictureDir;
        } else {
            Log.w(TAG, "获取保存图片的根目录为null");
        }
        return null;
    }

    /**
     * 获取根目录是否存在, 不存在或无法创建
     *
     * @return 是否存在根目录
     */
    private static boolean isPictureDirReady() {
        return pictureDir != null && (pictureDir.exists() || pictureDir.mkdirs());

    }

    /**
     * 获取缩放后的图片
     *
     * @param imagePath  图片绝对路径
     * @param limitWidth  限制宽度
     * @param limitHeight 限制高度
     * @return 图片
     */
    public static Bitmap decodeScaledFile(String imagePath, float limitWidth, float limitHeight) {
        Bitmap bitmap = null;
        if (new File(imagePath).exists()) {
            bitmap = decodeSampledFile(imagePath, (int) limitWidth, (int) limitHeight);
        }
        return bitmap;
    }

    /**
     * 头像地址对应的 drawable
     * @param context Context
     * @param imagePath 头像地址, 形如 file://avatar_1
     * @return 同名 drawable 的资源 id, 没有则为 0
     */
    public static int getAvatarDrawableId(Context context, String imagePath) {
        int drawableId = 0;
        if (imagePath != null && imagePath.startsWith("file://")) {
            int start = "file://".length();
            String sub = imagePath.substring(start);
            drawableId = ResourceUtils.getDrawableId(context, sub);
        }

        return drawableId;
    }

    /**
     * 将图片缩放至指定大小
     *
     * @param bitmap 将要缩放的图片
     * @param limitWidth 限制宽度
     * @param limitHeight 限制高度
     * @return 返回新的图片对象
     */
    public static synchronized Bitmap scaleBitmap(Bitmap bitmap, float limitWidth, float limitHeight) {

        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();

        float proportionWidth = 0;
        float proportionHeight = 0;

        if (limitWidth > 0) {
            proportionWidth = 1.0f * width / limitWidth;
        }

        if (limitHeight > 0) {
            proportionHeight = 1.0f * height / limitHeight;
        }

        // The larger ratio wins, so the result fits both limits with its aspect kept: 400x200 into
        // 100x100 gives ratios 4 and 2, a scale of 1/4, and an output of 100x50. A limit of zero
        // or less leaves its ratio at 0, so only the other dimension decides.
        float proportion = Math.max(proportionWidth, proportionHeight);
        proportion = 1 / proportion;
        matrix.postScale(proportion, proportion);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 计算图片缩放比例
     *
     * @param options Scaled Options
     * @param reqWidth 要求的宽度
     * @param reqHeight 要求的高度
     * @return Scaled Scale
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 图片原本的大小
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Doubles while both halved sides, divided by the sample, stay above the request, so
            // the decoded image never falls below it. For 4000x3000 asking 500x500, the halves are
            // 2000x1500 and the sample goes from 1 to 2 to 4. It stops because 2000/4 is not above
            // 500, so the image decodes at 1000x750.
            while ((halfHeight / sampleSize) > reqHeight && (halfWidth / sampleSize) > reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    /**
     * 根据宽高生成指定大小的缩略图
     *
     * @param filePath 图片地址
     * @param sampleWidth 指定的宽度
     * @param sampleHeight 指定的高度
     * @return 图片缩略图
     * @see {@link Bitmap}
     */
    public static Bitmap decodeSampledFile(String filePath, int sampleWidth, int sampleHeight) {
        //第一次解析将inJustDecodeBounds设置为true，获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight, so the sample
        // size is known before any pixel memory is allocated.
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateSampleSize(options, sampleWidth, sampleHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);

    }
}
