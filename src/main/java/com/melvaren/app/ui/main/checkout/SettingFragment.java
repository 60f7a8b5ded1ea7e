/*
 * Runs a settings screen with three buttons, each showing one panel in the right container while
 * the other panels are hidden. An AppInfoPresenter is bound when the fragment attaches and kept
 * when addListener receives it. Update checks come in two kinds: daily checks when the screen
 * first activates or returns, and manual checks started from the About panel. The checkingUpdate
 * flag limits the result toasts to manual checks.
 */
package com.melvaren.app.ui.main.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melvaren.app.resource.main.R;
import com.melvaren.app.base.ShowHideFragment;
import com.melvaren.app.helper.PrinterMode;
import com.melvaren.app.presenter.AppInfoPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.setting.AboutFragment;
import com.melvaren.app.ui.setting.BluetoothDeviceFragment;
import com.melvaren.app.ui.setting.PersonalSettingFragment;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.AppInfoView;
import com.melvaren.useragent.result.AppInfoResult;

/**
 * 设置入口Fragment
 */

public class SettingFragment extends ShowHideFragment implements View.OnClickListener, AppInfoView {

    /**
     * Uses an empty argument bundle; the device panel becomes the default when the screen first
     * activates.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();

        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private Button deviceButton;
    private Button personalButton;
    private Button aboutButton;

    private BluetoothDeviceFragment deviceFragment;
    private PersonalSettingFragment personalFragment;
    private AboutFragment aboutFragment;

    /**
     * True only from a manual check until the first showAppInfo or showNoUpdate. Daily checks
     * leave it false, so they show no toast.
     */
    private boolean checkingUpdate;

    /**
     * Set in addListener when the listener passed in is an AppInfoPresenter; any other presenter
     * type leaves it untouched.
     */
    private AppInfoPresenter updatePresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cr_fragment_setting, container, false);

        deviceButton = (Button) rootView.findViewById(R.id.setting_device_btn);
        personalButton = (Button) rootView.findViewById(R.id.setting_personal_btn);
        aboutButton = (Button) rootView.findViewById(R.id.setting_about_btn);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // The presenter is bound before super.onAttach runs.
        PresenterBinder.attach(this, AppInfoPresenter.class);
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done here because the buttons are found in onCreateView, which runs before this
        // callback.
        bindButtons();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        String className = FragmentUtils.getClassName(BluetoothDeviceFragment.class);
        deviceFragment = (BluetoothDeviceFragment) fragmentManager.findFragmentByTag(className);

        className = FragmentUtils.getClassName(AboutFragment.class);
        aboutFragment = (AboutFragment) fragmentManager.findFragmentByTag(className);

        className = FragmentUtils.getClassName(PersonalSettingFragment.class);
        personalFragment = (PersonalSettingFragment) fragmentManager.findFragmentByTag(className);

    }

    private void bindButtons() {
        deviceButton.setOnClickListener(this);
        personalButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
    }

    @Override
    public void addListener(Presenter listener) {
        super.addListener(listener);

        if (listener instanceof AppInfoPresenter) {
            updatePresenter = (AppInfoPresenter) listener;
        }
    }

    @Override
    public void activate() {
        // On the first activation, a daily update check starts and the device button is clicked in
        // code, so the device panel shows and is highlighted.
        if (!isActive()) {
            updatePresenter.checkUpdateDaily();

            deviceButton.performClick();
        }

        super.activate();
    }

    @Override
    public void showAppInfo(AppInfoResult result) {
        // Shows a toast only when the user started the check, then clears the flag so a later
        // daily result stays silent.
        if (checkingUpdate) {
            checkingUpdate = false;
            ToastUtils.showToast(activity, "发现更新,请稍等...");
        }
        // 下载和安装提示由 MainActivity 自己的更新 Presenter 处理(它收到同一个广播), 这里不再转发
    }

    @Override
    public void showUpdate(AppInfoResult result, String msg) {
    }

    @Override
    public void onClick(View v) {
        // Every highlight is reset first, then only the clicked button is marked.
        deviceButton.setBackgroundResource(R.color.transparent);
        personalButton.setBackgroundResource(R.color.transparent);
        aboutButton.setBackgroundResource(R.color.transparent);

        FragmentManager fragmentManager = getChildFragmentManager();

        // Hiding the other panels before showing the chosen one leaves a single visible panel in
        // the shared container.
        hideOtherFragments(fragmentManager, v);

        if (v == deviceButton) {
            deviceButton.setBackgroundResource(R.color.selected_gray);

            if (deviceFragment != null && deviceFragment.isAdded()) {
                FragmentUtils.showFragment(fragmentManager, deviceFragment);
            } else {
                deviceFragment = BluetoothDeviceFragment.newInstance();

                FragmentUtils.addFragment(fragmentManager, deviceFragment, R.id.setting_right_fy);
            }
        } else if (v == personalButton) {
            personalButton.setBackgroundResource(R.color.selected_gray);

            if (personalFragment != null && personalFragment.isAdded()) {
                FragmentUtils.showFragment(fragmentManager, personalFragment);
            } else {
                personalFragment = PersonalSettingFragment.newInstance();

                FragmentUtils.addFragment(fragmentManager, personalFragment, R.id.setting_right_fy);
            }
        } else if (v == aboutButton) {
            aboutButton.setBackgroundResource(R.color.selected_gray);

            if (aboutFragment != null && aboutFragment.isAdded()) {
                FragmentUtils.showFragment(fragmentManager, aboutFragment);
            } else {
                aboutFragment = AboutFragment.newInstance();

                FragmentUtils.addFragment(fragmentManager, aboutFragment, R.id.setting_right_fy);
            }

            // The About panel's listener is set on every show, because an instance found on
            // restore does not carry it.
            aboutFragment.setUpdateListener(checkUpdateListener);
        }
    }

    private void hideOtherFragments(FragmentManager fragmentManager, View v) {
        // Hides each panel that exists and does not belong to the clicked button; panels never
        // created are skipped.
        if (deviceFragment != null && v != deviceButton) {
            FragmentUtils.hideFragment(fragmentManager, deviceFragment);
        }

        if (personalFragment != null && v != personalButton) {
            FragmentUtils.hideFragment(fragmentManager, personalFragment);
        }

        if (aboutFragment != null && v != aboutButton) {
            FragmentUtils.hideFragment(fragmentManager, aboutFragment);
        }
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();

        // The daily update check runs on return only when a printer mode is set.
        if (PrinterMode.isModeSet()) {
            if (updatePresenter != null) {
                updatePresenter.checkUpdateDaily();
            }
        }
    }

    /**
     * Starts a manual check from the About panel: it shows a toast, sets checkingUpdate so the
     * result also gets a toast, then asks the presenter to check. Without a presenter it does
     * nothing.
     */
    private View.OnClickListener checkUpdateListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (updatePresenter != null) {
                ToastUtils.showToast(activity, "正在检查更新...");
                checkingUpdate = true;
                updatePresenter.checkUpdate();
            }
        }
    };

    @Override
    public void showNoUpdate() {
        // Shows the "no update" toast only for a manual check, and clears the flag.
        if (checkingUpdate) {
            checkingUpdate = false;
            ToastUtils.showToast(activity, "没有更新");
        }
    }

}
