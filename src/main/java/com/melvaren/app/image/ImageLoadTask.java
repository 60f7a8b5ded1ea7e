/*
 * Loads a picture into an ImageView off the main thread. onPreExecute shows a placeholder, records
 * the target size and tags the view with the image name. doInBackground resolves a file path
 * through the image manager, or for names starting with "product_" through the local picture
 * directory, then reads it via BitmapCache and upscales a bitmap smaller than the target.
 * onPostExecute applies the bitmap only while the view's tag still equals the name, so a view
 * reused for another image is not overwritten by this task. When no bitmap arrives, a name of six
 * digits plus ".png" falls back to a bundled drawable. The view and context are held through weak
 * references.
 */
package com.melvaren.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.BitmapCache;
import com.melvaren.app.util.BitmapUtils;
import com.melvaren.app.util.ResourceUtils;
import com.melvaren.useragent.ImageManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图片加载任务。
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private String imageName;
    private boolean useOriginal;
    private WeakReference<ImageView> imageViewRef;
    private Drawable placeholder;
    private int targetWidth;
    private int targetHeight;
    private File cacheDir;
    private WeakReference<Context> contextRef;

    public ImageLoadTask(String imageName, ImageView imageView, boolean useOriginal) {
        this(imageName, imageView, useOriginal, null);
    }

    public ImageLoadTask(String imageName, ImageView imageView, boolean useOriginal, Drawable placeholder) {
        this.imageName = imageName;
        this.imageViewRef = new WeakReference<>(imageView);
        this.contextRef = new WeakReference<>(imageView.getContext());
        this.cacheDir = BitmapUtils.getPictureDir(imageView.getContext());
        this.useOriginal = useOriginal;
        this.placeholder = placeholder;
        if (this.placeholder == null) {
            // Uses the default product icon when no placeholder is given.
            this.placeholder = imageView.getContext().getResources().getDrawable(R.drawable.icon_product_default);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            imageView.setImageDrawable(placeholder);

            // An empty name cancels the task; AsyncTask then calls onCancelled instead of
            // onPostExecute, so the placeholder stays.
            if (TextUtils.isEmpty(imageName)) {
                //图片名称为空不加载。
                this.cancel(false);
            } else {
                //图片名称非空。

                //获取ImageView的高宽
                targetHeight = imageView.getHeight();
                targetWidth = imageView.getWidth();

                // A view that is not laid out yet reports 0; measure(0, 0) passes UNSPECIFIED for
                // both axes, giving the view's preferred size instead.
                if (targetHeight == 0 || targetWidth == 0) {
                    //尚未布局时，手动测量获取尺寸
                    imageView.measure(0, 0);
                    targetWidth = imageView.getMeasuredWidth();
                    targetHeight = imageView.getMeasuredHeight();
                }
            }

            // setBitmap later compares against this tag to detect that the view was reassigned to
            // another image.
            imageView.setTag(imageName);
        }

    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    protected Bitmap loadBitmap(Void... params) {

        ImageView imageView = imageViewRef.get();
        Context context = contextRef.get();

        // The view or context may have been collected since onPreExecute, or the task cancelled,
        // so everything is checked again on the background thread.
        if (imageView == null || context == null || isCancelled()) {
            //若imageView或context为null，或task已取消，不加载图片。
            return null;
        }

        String imagePath = "";

        ImageManager imageManager = ImageManager.create(context);
        if (imageManager != null) {
            if (useOriginal) {
                // Passing 0, 0 requests the image at its original size instead of the view size.
                imagePath = imageManager.resolveImagePath(imageName, 0, 0);
            } else {
                imagePath = imageManager.resolveImagePath(imageName, targetWidth, targetHeight);
            }
        }

        // The local directory is tried only when the manager returned no path and the name has the
        // "product_" prefix.
        if (TextUtils.isEmpty(imagePath) && imageName.startsWith("product_") && cacheDir != null) {
            File file = new File(cacheDir, imageName);
            if (file.exists()) {
                imagePath = file.getAbsolutePath();
            }
        }

        if (TextUtils.isEmpty(imagePath) || isCancelled()) {
            return null;
        }

        //读取并缓存图片。
        Bitmap bitmap = BitmapCache.getBitmap(imagePath, targetWidth, targetHeight);
        if (bitmap != null && !bitmap.isRecycled()) {
            //若读出的图片小于目标尺寸，进行缩放。
            if (targetHeight > bitmap.getHeight() || targetWidth > bitmap.getWidth()) {

                int maxWidth = 0, maxHeight = 0;
                // Example: target 200x100, bitmap 50x50: width ratio 4 is not below height ratio
                // 2, so only maxWidth=200 is set and maxHeight stays 0; the bound set is always
                // the dimension needing the larger scale.
                if ((float) targetWidth / bitmap.getWidth() < (float) targetHeight / bitmap.getHeight()) {
                    maxHeight = targetHeight;
                } else {
                    maxWidth = targetWidth;
                }

                bitmap = BitmapUtils.scaleBitmap(bitmap, maxWidth, maxHeight);
                if (bitmap != null) {
                    // The scaled bitmap replaces the cached one under the same path, so later
                    // loads skip rescaling.
                    BitmapCache.putBitmap(imagePath, bitmap);
                }
            }
        }

        return bitmap;
    }

    protected void setBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        ImageView imageView = imageViewRef.get();

        // Nothing is applied unless the view still carries this task's name as its tag.
        if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(imageName)) {

            if (bitmap != null) {
                if (useOriginal) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            } else {

                // Example: "123456.png" becomes "product_123456.png" for a scaled load and
                // "product_123456_internal.png" for an original load; the imageName field itself
                // is overwritten, and a zero drawable id leaves the placeholder showing.
                if (imageName.matches("\\d{6}\\.png")) {
                    if (!useOriginal) {
                        imageName = "product_" + imageName;
                    } else {
                        int index = imageName.indexOf(".");
                        String endName = imageName.substring(index + 1);
                        imageName = "product_" + imageName.substring(0, index)
                                + "_internal." + endName;
                    }

                    Context context = contextRef.get();
                    if (context != null) {
                        int drawableId = ResourceUtils.getDrawableId(context, imageName);
                        if (drawableId != 0) {
                            imageView.setImageResource(drawableId);
                        }
                    }
                }

            }

        }

    }

}
