/*
 * Shows store types in a three-column grid and, when next is tapped, sends the type selected in
 * StoreTypeAdapter to ChooseStoreTypePresenter. The presenter is bound in onCreate and asked to
 * load the types from initViews. It drives the screen back through showLoading, dismissLoading,
 * showMessage and toStoreInfo.
 */
package com.melvaren.app.ui.guidepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.guide.ChooseStoreTypePresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.guide.ChooseStoreTypeView;
import com.melvaren.app.ui.guidepage.adapter.StoreTypeAdapter;
import com.melvaren.app.widget.LoadingDialogs;

/**
 * Description:选择店铺类型界面
 */

public class ChooseStoreTypeActivity extends BaseActivity implements View.OnClickListener, ChooseStoreTypeView {


    private RecyclerView typeList;
    private Button nextButton;

    private StoreTypeAdapter typeAdapter;

    /**
     * Holds the most recent loading dialog so that dismissLoading can close it.
     */
    private Dialog dialog;

    private ChooseStoreTypePresenter presenter;

    @Override
    public void bindPresenter(BasePresenter basePresenter) {
        super.bindPresenter(basePresenter);
        // Only a ChooseStoreTypePresenter is kept; otherwise the field stays null and both loading
        // and the next button are skipped.
        if (basePresenter instanceof ChooseStoreTypePresenter){
            this.presenter = (ChooseStoreTypePresenter) basePresenter;
        }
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
    protected String getPageName() {
        return "选择店铺类型";
    }

    @Override
    protected void findViews() {
        super.findViews();
        typeList = (RecyclerView) findViewById(R.id.guide_choose_type_rv);
        nextButton = (Button) findViewById(R.id.guide_choose_type_next_bt);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Loading is requested right after findViews. It is skipped when no presenter was bound.
        if (presenter != null){
            presenter.loadStoreTypes();
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        typeList.setLayoutManager(gridLayoutManager);
        typeAdapter = new StoreTypeAdapter(context);
        typeList.setAdapter(typeAdapter);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The presenter check sits in the same condition, so without a presenter the button does
        // nothing.
        if (vId == R.id.guide_choose_type_next_bt && presenter != null) {
            // The selection is read from the adapter at tap time; the activity keeps no copy of
            // it.
            String storeType = typeAdapter.getSelectedType();
            presenter.chooseStoreType(storeType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding comes before super.onCreate and before initViews, where the presenter is first
        // used.
        PresenterBinder.bind(this, ChooseStoreTypePresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_choose_type);
        findViews();
        initViews();
        initListeners();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ChooseStoreTypeActivity.class));
    }

    @Override
    public void dismissLoading() {
        // Closes the dialog that showLoading stored last.
        DialogUtils.dismissDialog(dialog);
    }

    @Override
    public void toStoreInfo() {
        GuideStoreInfoActivity.launch(context);
    }
}
