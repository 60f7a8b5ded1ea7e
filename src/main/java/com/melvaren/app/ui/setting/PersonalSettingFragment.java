/*
 * Settings page with two checkboxes backed by AppPrefs print flags. onActivityCreated loads the
 * stored flags into the boxes before attaching the listener, so those first setChecked calls do
 * not write back. The first box drives purchase and shipment printing together, and the second
 * drives the manifest-detail flag.
 */
package com.melvaren.app.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.resource.base.R;

/**
 * 个人设置
 */
public class PersonalSettingFragment extends AnimatedFragment implements CompoundButton.OnCheckedChangeListener {

    private CheckBox printWhenAddCheckBox;
    private CheckBox printInDetailCheckBox;

    public static PersonalSettingFragment newInstance() {
        return new PersonalSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        printWhenAddCheckBox = (CheckBox) view.findViewById(R.id.setting_personal_print_when_add_cb);
        printInDetailCheckBox = (CheckBox) view.findViewById(R.id.setting_personal_print_in_detail_cb);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCheckBoxes();
        bindListeners();
    }

    private void initCheckBoxes() {
        // The combined box shows as checked only when both flags are on. If they differ, for
        // example purchase on and shipment off, both are reset to false so the pair matches the
        // box.
        if (AppPrefs.isShipmentCanPrint() && AppPrefs.isPurchaseCanPrint()) {
            printWhenAddCheckBox.setChecked(true);
        } else {
            AppPrefs.setPurchaseCanPrint(false);
            AppPrefs.setShipmentCanPrint(false);
            printWhenAddCheckBox.setChecked(false);
        }

        // The detail box mirrors the stored flag directly, and nothing is rewritten here.
        if (AppPrefs.isManifestDetailCanPrint()) {
            printInDetailCheckBox.setChecked(true);
        } else {
            printInDetailCheckBox.setChecked(false);
        }
    }

    private void bindListeners() {
        printWhenAddCheckBox.setOnCheckedChangeListener(this);
        printInDetailCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (printWhenAddCheckBox == buttonView) {
            // Both flags always get the same value, which keeps the paired state that
            // initCheckBoxes expects.
            AppPrefs.setPurchaseCanPrint(isChecked);
            AppPrefs.setShipmentCanPrint(isChecked);
        } else if (printInDetailCheckBox == buttonView) {
            AppPrefs.setManifestDetailCanPrint(isChecked);
        }
    }
}
