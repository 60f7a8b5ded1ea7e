/*
 * Collects a store name and an address, with optional location lookup, and saves them through
 * StoreInfoPresenter before moving to the main screen. The activity watches both text fields: each
 * change notifies the presenter and re-checks whether the finish button is enabled. The presenter
 * fills the screen through setStoreTypeName and setAddress and reads the input back with
 * getStoreName and getAddress. It drives loading, messages and navigation through the other
 * StoreInfoView methods.
 */
package com.melvaren.app.ui.guidepage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.guide.StoreInfoPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.guide.StoreInfoView;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.widget.LoadingDialogs;

/**
 * 补充小店信息界面
 */

public class GuideStoreInfoActivity extends BaseActivity implements TextWatcher, View.OnClickListener, StoreInfoView {

    private TextView storeTypeNameView;
    private EditText nameEdit;
    private EditText addressEdit;
    private View addressView;
    private Button finishButton;

    private Dialog dialog;

    private StoreInfoPresenter presenter;

    @Override
    public void bindPresenter(BasePresenter basePresenter) {
        super.bindPresenter(basePresenter);
        // Any non-null presenter is cast here, so the bound presenter must be a StoreInfoPresenter
        // or the cast throws ClassCastException.
        if (basePresenter != null){
            this.presenter = (StoreInfoPresenter) basePresenter;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for either field, because the activity is registered as the watcher on both.
        updateFinishButton();
    }

    @Override
    public void setAddress(String address) {
        // An empty value keeps whatever the user typed. A non-empty one replaces it and, through
        // the text watcher, re-checks the finish button.
        if (!TextUtils.isEmpty(address)) {
            addressEdit.setText(address);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void showLoading(String msg) {
        dialog = LoadingDialogs.showLoading(context, msg);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showToast(context, msg);
    }

    @Override
    public void setStoreTypeName(String storeTypeName) {
        if (!TextUtils.isEmpty(storeTypeName)){
            // The type name is shown after a fixed prefix; an empty name leaves the layout's text
            // as it is.
            String name = "打理您的" + storeTypeName;
            storeTypeNameView.setText(name);
        }
    }

    @Override
    protected String getPageName() {
        return "引导页-设置店铺名称和地理位置";
    }

    @Override
    protected void findViews() {
        super.findViews();
        storeTypeNameView = (TextView) findViewById(R.id.guide_info_store_type_name_tv);
        nameEdit = (EditText) findViewById(R.id.guide_info_name_et);
        addressEdit = (EditText) findViewById(R.id.guide_info_input_address_et);
        addressView = findViewById(R.id.guide_info_get_address_view);
        finishButton = (Button) findViewById(R.id.guide_info_finish_bt);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // initData runs before initListeners attaches the text watchers, so text it sets
        // synchronously does not trigger updateFinishButton.
        if (presenter != null){
            presenter.initData();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        addressView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        addressEdit.addTextChangedListener(this);
        nameEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.guide_info_get_address_view) {
            if (presenter != null){
                // Every tap on the address view calls prepareLocate and then startLocate, in that
                // order.
                presenter.prepareLocate();
                presenter.startLocate();
            }

        } else if (vId == R.id.guide_info_finish_bt) {

            if (presenter != null){
                // Saving is left to the presenter, which reads the fields through getStoreName and
                // getAddress.
                presenter.saveStoreInfo();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.bind(this, StoreInfoPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_store_info);
        findViews();
        initViews();
        initListeners();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires for every edit in either field; the presenter is not told which field changed.
        if (presenter != null){
            presenter.onInputChanged();
        }
    }


    public static void launch(Context context) {
        context.startActivity(new Intent(context, GuideStoreInfoActivity.class));
    }

    /**
     * The button is enabled only when both fields are non-empty. Whitespace counts as content, so
     * a single space in each field enables it.
     */
    public void updateFinishButton() {
        String name = nameEdit.getText().toString();
        String address = addressEdit.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
            finishButton.setEnabled(false);
        } else {
            finishButton.setEnabled(true);
        }
    }

    @Override
    public void dismissLoading() {
        DialogUtils.dismissDialog(dialog);
    }

    @Override
    public void toMain() {
        Intent intent = new Intent(context, MainActivity.class);
        // Clears the guide screens from the task, as in GuideJoinStoreActivity.toMain.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

    }

    @Override
    public void showLocationRequiredDialog() {
        // The dialog has an empty title, and its only listener finishes this activity, so
        // acknowledging it closes the screen.
        DialogUtils.showDialogWithListener(context, "", "此项服务需要您的位置信息", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GuideStoreInfoActivity.this.finish();
            }
        }).show();
    }

    @Override
    public String getStoreName() {
        // Returns the raw text without trimming, so surrounding spaces reach the presenter.
        return nameEdit.getText().toString();
    }

    @Override
    public String getAddress() {
        return addressEdit.getText().toString();
    }
}
