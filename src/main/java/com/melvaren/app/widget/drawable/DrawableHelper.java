/*
 * Loads a typed array resource of drawable references into a Drawable array of the same length, in
 * array order. Each entry's resource id is read with 0 as its default, and the TypedArray is
 * recycled after the loop; getColorfulDrawables applies this to one fixed array resource.
 */
package com.melvaren.app.widget.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.melvaren.app.cashRegister.pad.R;

public class DrawableHelper {

    /**
     * 返回几个颜色值
     *
     * @param context context
     * @return Drawable[]
     */
    public static Drawable[] getColorfulDrawables(Context context) {
        return loadDrawables(context, R.array.colorful_drawable);
    }

    /**
     * 加载指定id的drawable资源
     *
     * @param context context
     * @param id      id
     */
    public static Drawable[] loadDrawables(Context context, int id) {
        TypedArray array = context.getResources().obtainTypedArray(id);
        int length = array.length();
        Drawable[] drawables = new Drawable[length];
        for (int position = 0; position < length; position++) {
            drawables[position] = context.getResources().getDrawable(array.getResourceId(position, 0));
        }
        array.recycle();
        return drawables;
    }
}
