/*
 * Updates a CodeView's background drawable when the stored store-background choice changes. The
 * constructor registers with AppPrefs and release unregisters, so changes are heard until release.
 * On each change, the key is compared with the one derived from preferenceKey, the stored index is
 * mapped to one of five drawables, and the resource id goes to showCode.
 */
package com.melvaren.app.manifest;

import android.content.SharedPreferences;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.view.CodeView;

/**
 * 简述：背景图 Presenter
 */
public class BackgroundImagePresenter extends BasePresenter
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private CodeView view;
    private String preferenceKey;

    /**
     * The stored index selects a drawable; indexes 0 to 4 are valid.
     */
    private int[] backgroundResources = new int[]{
            R.drawable.bg_manage_01
            , R.drawable.bg_manage_02
            , R.drawable.bg_manage_03
            , R.drawable.bg_manage_04
            , R.drawable.bg_manage_05};

    public BackgroundImagePresenter(CodeView view) {
        super(view);
        this.view = view;
        AppPrefs.registerListener(this);
    }


    @Override
    public void release() {
        AppPrefs.unregisterListener(this);
        view = null;
        super.release();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other preference key are ignored.
        if (AppPrefs.storeBgKey(preferenceKey).equals(key)) {
            int storeBgIndex = AppPrefs.getStoreBg(preferenceKey);
            int resourceId = backgroundResources[0];

            // An index of 5 or more falls back to the first drawable. For example, 7 gives
            // bg_manage_01 and 2 gives bg_manage_03.
            if (storeBgIndex < backgroundResources.length) {
                resourceId = backgroundResources[storeBgIndex];
            }
            if (view != null) {
                view.showCode(resourceId);
            }
        }
    }
}
