/*
 * Settings page that shows the app version, dials the number shown in the phone field and can
 * offer an update check. Views are found in onCreateView, then filled and wired in
 * onActivityCreated. An update click is forwarded to the listener the host sets through
 * setUpdateListener. The button then disables itself for 10 seconds; the re-enable is posted on
 * versionText's handler and cleared in onDetach.
 */
package com.melvaren.app.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.helper.PrinterMode;
import com.melvaren.app.resource.base.R;
import com.melvaren.app.util.PhoneUtils;
import com.melvaren.lib.common.utils.AppInfoUtils;

/**
 * 关于相关
 */
public class AboutFragment extends AnimatedFragment implements View.OnClickListener {

    private TextView versionText;
    private TextView phoneText;
    private Button callButton;

    private View checkUpdateButton;
    /**
     * Set by the host; while it is null, clicking the update button does nothing at all.
     */
    private View.OnClickListener updateListener;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        versionText = (TextView) view.findViewById(R.id.setting_about_version_tv);
        phoneText = (TextView) view.findViewById(R.id.setting_about_phone_tv);
        callButton = (Button) view.findViewById(R.id.setting_about_call_btn);

        checkUpdateButton = view.findViewById(R.id.fragment_about_check_update_btn);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
        setupListeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // getHandler returns null when the view is not attached to a window, hence the check.
        // Clearing the queue drops a pending re-enable runnable.
        if (versionText != null && versionText.getHandler() != null) {
            versionText.getHandler().removeCallbacksAndMessages(null);
        }
    }

    private void setupViews() {
        //版本号
        String version = AppInfoUtils.getVersionName(getContext());
        // The version name gets a label and a V prefix; for example, 1.2.0 shows as 版本号: V1.2.0.
        String versionName = "版本号: V" + version;
        versionText.setText(versionName);

        // The check-update button is only offered when PrinterMode.isModeSet() is true.
        if (PrinterMode.isModeSet()) {
            checkUpdateButton.setVisibility(View.VISIBLE);
        } else {
            checkUpdateButton.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        callButton.setOnClickListener(this);
        checkUpdateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v == callButton) {
            // Dials whatever text the phone field holds at the time of the click.
            String number = phoneText.getText().toString();
            Intent intent = PhoneUtils.getDialIntent(number);
            getContext().startActivity(intent);
        } else if (id == R.id.fragment_about_check_update_btn) {
            if (updateListener != null) {
                updateListener.onClick(v);
                // The button is disabled for 10000 ms after the forward. The re-enable runs
                // through versionText's handler so that onDetach can cancel it.
                checkUpdateButton.setEnabled(false);
                versionText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkUpdateButton.setEnabled(true);
                    }
                }, 10000);
            }
        }

    }

    public void setUpdateListener(View.OnClickListener listener) {
        this.updateListener = listener;
    }

}
