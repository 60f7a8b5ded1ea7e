package com.melvaren.app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * <p>Description: Bitmap使用缓存，加载一次后就一直使用这个接口从缓存中加载</p>
 */
public class BitmapCache {

    private static LruCache<String, Bitmap> cache = null;

    static {
        if (cache == null) {
            // The budget is in KB: a quarter of the heap limit. For example, 256 MB gives 65536
            // KB.
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
            cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return calculateSize(key, value);
                }

                /**
                 * @param key A {@link String} holding file path or url.
                 * @param value A {@link Bitmap} value to cache
                 * @return the size of cache item in K
                 */
                protected int calculateSize(String key, Bitmap value) {
                    // Size is in KB, rounded down. An ARGB_8888 image of 1000×1000 counts
                    // 4000×1000/1024 = 3906.
                    return value.getRowBytes() * value.getHeight() / 1024;
                }
            };
        }
    }

    /**
     * 获取缓存中的 {@link android.graphics.Bitmap} 对象
     *
     * @param key 生成Bitmap的 URL/文件路径 等
     * @param limitWidth 限制宽度
     * @param limitHeight 限制高度
     * @return {@link android.graphics.Bitmap} 对象
     */
    public static Bitmap getBitmap(String key, int limitWidth, int limitHeight) {
        Bitmap bitmap = cache.get(key);
        // The key alone decides a hit, so a later call with other limits gets the first decoded
        // size.
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeScaledFile(key, limitWidth, limitHeight);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * 显式添加缓存{@link android.graphics.Bitmap} 对象至缓存中
     *
     * @param key 生成Bitmap的 URL/文件路径 等
     * @param bitmap {@link android.graphics.Bitmap} 对象
     */
    public static void putBitmap(String key, Bitmap bitmap) {
        Bitmap oldBitmap = cache.put(key, bitmap); // 防止图片Bitmap替换时，旧的Bitmap无法释放
        // The replaced bitmap is recycled, so anyone still holding it must stop drawing it.
        if (oldBitmap != null && oldBitmap != bitmap) {
            oldBitmap.recycle();
        }
    }

}
