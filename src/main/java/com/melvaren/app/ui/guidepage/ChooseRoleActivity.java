/*
 * Lets a new user choose between a manager role and a clerk role, then hands the choice to
 * ChooseRolePresenter. The presenter answers through toJoinStore or toChooseStoreType. The
 * presenter arrives through bindPresenter after PresenterBinder.bind runs in onCreate. The chosen
 * role is kept only in which check mark is visible.
 */
package com.melvaren.app.ui.guidepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.guide.ChooseRolePresenter;
import com.melvaren.app.view.guide.ChooseRoleView;

/**
 * Description:选择角色界面
 */

public class ChooseRoleActivity extends BaseActivity implements View.OnClickListener, ChooseRoleView {

    private ImageView managerIcon;
    private ImageView managerCheck;
    private ImageView clerkIcon;
    private ImageView clerkCheck;
    private Button nextButton;


    private ChooseRolePresenter presenter;


    @Override
    public void bindPresenter(BasePresenter basePresenter) {
        super.bindPresenter(basePresenter);
        // Only a ChooseRolePresenter is kept. Any other presenter leaves the field null, and the
        // next button then does nothing.
        if (basePresenter instanceof ChooseRolePresenter){
            this.presenter = (ChooseRolePresenter) basePresenter;
        }
    }

    @Override
    protected String getPageName() {
        return "选择角色";
    }

    @Override
    protected void findViews() {
        super.findViews();
        managerIcon = (ImageView) findViewById(R.id.guide_role_manager_iv);
        managerCheck = (ImageView) findViewById(R.id.guide_role_manager_choose_iv);
        clerkIcon = (ImageView) findViewById(R.id.guide_role_clerk_iv);
        clerkCheck = (ImageView) findViewById(R.id.guide_role_clerk_choose_iv);
        nextButton = (Button) findViewById(R.id.guide_role_next_bt);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        managerIcon.setOnClickListener(this);
        clerkIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The two check marks are kept mutually exclusive, so at most one role shows as chosen.
        if (vId == R.id.guide_role_manager_iv) {
            managerCheck.setVisibility(View.VISIBLE);
            clerkCheck.setVisibility(View.GONE);

        } else if (vId == R.id.guide_role_clerk_iv) {
            managerCheck.setVisibility(View.GONE);
            clerkCheck.setVisibility(View.VISIBLE);

        } else if (vId == R.id.guide_role_next_bt) {
            // The role is read back from the check mark. Anything other than a visible manager
            // mark is sent as false, including no tap at all when the layout starts with that mark
            // hidden.
            boolean isManager = managerCheck.getVisibility()==View.VISIBLE;
            if (presenter != null){
                presenter.chooseRole(isManager);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding comes before super.onCreate and the view setup. Every later use of presenter
        // still checks it for null.
        PresenterBinder.bind(this, ChooseRolePresenter.class);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page_choose_role);
        findViews();
        initViews();
        initListeners();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ChooseRoleActivity.class));
    }

    /**
     * Navigation callbacks for the presenter. No finish call or task flags are used, so this
     * screen stays on the back stack.
     */
    @Override
    public void toJoinStore() {
        GuideJoinStoreActivity.launch(context);
    }

    @Override
    public void toChooseStoreType() {
        ChooseStoreTypeActivity.launch(context);
    }
}
