/*
 * Abstract base that takes the activity, context and loader manager from the container view it is
 * built for. It gives no-op defaults for intent and result handling and an empty permission list.
 * release drops all three references.
 */
package com.melvaren.app.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AppCompatActivity;

import com.melvaren.app.view.BaseView;

/**
 * 描述：基类Presenter
 */
public abstract class BasePresenter implements Presenter {

    /* 应用程序的活动 */
    protected AppCompatActivity activity;

    /* 持有的上下文 */
    protected Context context;

    /* 持有的加载器管理类 */
    protected LoaderManager loaderManager;

    /**
     * Takes activity, context and loader manager from the container. Any container that is not an
     * AppCompatActivity or Fragment throws.
     */
    public BasePresenter(BaseView containerView) {
        // The container must be a BaseView that is also an AppCompatActivity or a support
        // Fragment.
        if (containerView instanceof AppCompatActivity) {
            bindActivity((AppCompatActivity) containerView);
        } else if (containerView instanceof Fragment) {
            bindFragment((Fragment) containerView);
        } else {
            throw new RuntimeException("view must be instance of AppCompatActivity or Fragment.");
        }
    }

    private void bindActivity(AppCompatActivity activity) {
        this.activity = activity;
        this.context = this.activity;
        this.loaderManager = this.activity.getSupportLoaderManager();
    }

    private void bindFragment(Fragment fragment) {
        // Throws ClassCastException if the fragment's host is not an AppCompatActivity, and sets
        // null fields if the fragment is not yet attached.
        this.activity = (AppCompatActivity) fragment.getActivity();
        this.context = fragment.getContext();
        this.loaderManager = fragment.getLoaderManager();
    }

    @Override
    public void handleIntent(Intent intent) {
        // do nothing
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing
        return false;
    }

    @Override
    public void release() {
        // Subclasses must not use these fields after release, because all three are null.
        activity = null;
        context = null;
        loaderManager = null;
    }

    @Override
    public String[] getPermissions() {
        // An empty array asks for no runtime permissions.
        return new String[0];
    }
}
