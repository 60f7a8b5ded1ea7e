/*
 * A linear layout that is shown or removed from layout by a permission code checked through
 * PermissionHelper. setCheckPermission stores the code, registers this view as a StartCallback and
 * checks at once; each later onStart repeats the check. Until setCheckPermission runs, the code is
 * 0 and no check happens.
 */
package com.melvaren.app.widget.permission;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvaren.useragent.PermissionHelper;
import com.melvaren.useragent.callback.StartCallback;

public class MMRLinearLayout extends LinearLayout implements StartCallback {

    private int permissionCode = 0;

    public MMRLinearLayout(Context context) {
        super(context);
    }

    public MMRLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMRLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The check runs through post on the UI message queue, so onStart may be called from any
        // thread; GONE also frees the view's layout space.
        post(new Runnable() {
            @Override
            public void run() {
                if (PermissionHelper.checkPermission(permissionCode)) {
                    MMRLinearLayout.this.setVisibility(View.VISIBLE);
                } else {
                    MMRLinearLayout.this.setVisibility(View.GONE);
                }
            }
        });
    }
}
