/*
 * A text view that is shown when its permission code passes. When it fails, the view is removed
 * from layout or, if fallbackText is non-empty, shows that text. setCheckPermission stores the
 * code, registers for onStart callbacks and checks at once. setText applies the same test at every
 * text change.
 */
package com.melvaren.app.widget.permission;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melvaren.useragent.PermissionHelper;
import com.melvaren.useragent.callback.StartCallback;

/**
 * 人员权限控制的文本显示控件。当权限不匹配时，会隐藏，或者显示备用文本
 */
public class MMRTextView extends TextView implements StartCallback {

    private int permissionCode = 0;
    private String fallbackText;

    public MMRTextView(Context context) {
        super(context);
    }

    public MMRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMRTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置权限检查
     *
     * @param permissionCode 权限
     */
    public void setCheckPermission(int permissionCode) {
        this.permissionCode = permissionCode;
        PermissionHelper.addListener(this);
        onStart();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text set while the permission fails is replaced by a non-empty fallback; with no
        // fallback the text goes through unchanged.
        if (!PermissionHelper.checkPermission(permissionCode) && !TextUtils.isEmpty(fallbackText)) {
            text = fallbackText;
        }
        super.setText(text, type);
    }

    @Override
    public void onStart() {
        post(new Runnable() {
            @Override
            public void run() {
                if (PermissionHelper.checkPermission(permissionCode)) {
                    MMRTextView.this.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(fallbackText)) {
                    MMRTextView.this.setVisibility(View.GONE);
                } else {
                    MMRTextView.this.setText(fallbackText);
                }
            }
        });
    }

}
