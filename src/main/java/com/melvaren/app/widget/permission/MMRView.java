/*
 * A plain view that is shown or made GONE by a permission code checked through PermissionHelper.
 * setCheckPermission stores the code, registers this view as a StartCallback and checks at once.
 * Every later onStart repeats the check.
 */
package com.melvaren.app.widget.permission;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melvaren.useragent.PermissionHelper;
import com.melvaren.useragent.callback.StartCallback;

/**
 * 根据权限控制的View
 */
public class MMRView extends View implements StartCallback {

    private int permissionCode = 0;

    public MMRView(Context context) {
        super(context);
    }

    public MMRView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMRView(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public void onStart() {
        // Posted to the UI message queue, so the check and visibility change run on the UI thread
        // wherever onStart was called.
        post(new Runnable() {
            @Override
            public void run() {
                if (PermissionHelper.checkPermission(permissionCode)) {
                    MMRView.this.setVisibility(View.VISIBLE);
                } else {
                    MMRView.this.setVisibility(View.GONE);
                }
            }
        });
    }

}
