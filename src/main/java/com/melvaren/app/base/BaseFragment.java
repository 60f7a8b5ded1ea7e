/*
 * Base fragment that, like the activity base class, collects presenters and passes them intents
 * from a local broadcast receiver, and keeps an active flag that callers toggle. The receiver is
 * registered in onAttach with the actions the presenters report through getPermissions. onDetach
 * unregisters it and releases every presenter, while the presenters stay in the list, so a
 * fragment attached again registers them again.
 */
package com.melvaren.app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.view.BaseView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 说明: Fragment的基类
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * 页面名称
     */
    public String getPageName() {
        return "";
    }

    /**
     * 当前Fragment的Activity
     */
    protected Activity activity;

    /**
     * 广播接收器
     */
    private BroadcastReceiver receiver;

    /**
     * 是否为显示状态
     */
    protected boolean active = false;

    /**
     * 需要监听广播的Presenter
     */
    private List<Presenter> listeners = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The receiver is set up only when the context is an Activity, and the filter is built
        // here from the presenters added so far, so presenters added after attach contribute no
        // actions; any other context just falls back to getActivity().
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    dispatchIntent(intent);
                }
            };
            registerReceiver();
        } else if (activity == null) {
            this.activity = getActivity();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        // Unregistering first keeps intents from reaching presenters after they are released.
        unregisterReceiver();
        //释放所有监听者
        for (Presenter presenter : listeners) {
            presenter.release();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 添加监听的类
     */
    @Override
    public void addListener(Presenter presenter) {
        listeners.add(presenter);
    }

    protected void dispatchIntent(Intent intent) {
        //回调广播
        for (Presenter listener : listeners) {
            listener.handleIntent(intent);
        }
    }

    /**
     * 获取需要注册的广播
     */
    protected String[] getActions() {
        ArrayList<String> actions = new ArrayList<>();
        for (Presenter listener : listeners) {
            actions.addAll(Arrays.asList(listener.getPermissions()));
        }
        return actions.toArray(new String[actions.size()]);
    }

    private void registerReceiver() {
        //使用本地广播管理器注册
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);

        //设置接收广播的类型
        IntentFilter intentFilter = new IntentFilter();
        String[] actions = getActions();
        for (String action : actions) {
            intentFilter.addAction(action);
        }

        //接收广播
        manager.registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        //使用本地广播管理器注销广播
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    /**
     * The flag is only stored here; in this class nothing reads it except isActive.
     */
    public void activate() {
        this.active = true;
    }

    public void deactivate() {
        this.active = false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * 结束View
     */
    @Override
    public void finish() {
        // Closes the whole host activity, not just this fragment, and does nothing while detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
