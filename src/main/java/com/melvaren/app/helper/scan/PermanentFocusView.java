/*
 * A plain view that binds itself to FocusManager when built, so placing it in a layout gives the
 * screen a view that holds focus and receives scanner key events.
 */
package com.melvaren.app.helper.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PermanentFocusView extends View {
    public PermanentFocusView(Context context) {
        this(context, null);
    }

    public PermanentFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermanentFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FocusManager.getInstance().bindView(this);
    }
}
