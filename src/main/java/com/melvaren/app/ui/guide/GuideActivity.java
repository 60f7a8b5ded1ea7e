/*
 * Runs a three-page intro pager with a row of dots, plus one highlighted dot that slides as the
 * user swipes. onCreate binds a GuidePresenter before super.onCreate, then sets up views, the
 * pager adapter and the listeners, in that order. On the last page the dots give way to an enter
 * button, which asks the presenter to enter the app. The presenter then calls gotoLoginSplash or
 * gotoMain, and each one starts the next screen and closes this one.
 */
package com.melvaren.app.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.base.GuidePage;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.GuidePresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.DensityUtil;
import com.melvaren.app.view.GuideView;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.ui.main.MainActivity;

public class GuideActivity extends BaseActivity implements GuideView {

    GuidePage[] pages;
    LinearLayout pointContainer;
    View selectedPointView;
    Button experienceButton;
    GuidePresenter guidePresenter;

    private ViewPager viewPager;

    /**
     * 启动方法
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    /**
     * 绑定Presenter
     *
     * @param presenter presenter
     */
    @Override
    protected void bindPresenter(BasePresenter presenter) {
        super.bindPresenter(presenter);
        if (presenter instanceof GuidePresenter) {
            this.guidePresenter = (GuidePresenter) presenter;
        }
    }

    @Override
    protected String getPageName() {
        return "GuideActivity";
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findViewById(R.id.guide_vp);
        pointContainer = (LinearLayout) findViewById(R.id.guide_point_container_ll);
        selectedPointView = findViewById(R.id.guide_selected_point_view);
        experienceButton = (Button) findViewById(R.id.guide_experience_btn);

        // Three dots, each a 5dp square; every dot after the first is set 12dp from the one before
        // it.
        for (int i = 0; i < 3; i++) {
            View view = new View(context);
            view.setBackgroundResource(R.drawable.dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 5.0F),
                    DensityUtil.dpToPx(context, 5.0F));
            // The first dot gets no margin so the row starts flush at the container edge.
            if (i != 0) {
                params.leftMargin = DensityUtil.dpToPx(context, 12.0F);
            }

            pointContainer.addView(view, params);
        }
    }

    /**
     * 初始化数据适配器
     */
    @Override
    protected void initFragments() {
        super.initFragments();
        GuidePagerAdapter adapter = new GuidePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * 创建当前界面
     *
     * @param savedInstanceState 保存的实例
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //绑定Presenter
        PresenterBinder.bind(this, GuidePresenter.class);
        // GuidePresenter is bound just above, before this call, so bindPresenter has set
        // guidePresenter before any listener can use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initViews();
        initFragments();
        // Must follow initViews, since the listeners use viewPager, selectedPointView and
        // experienceButton.
        initListeners();

    }

    /**
     * 绑定监听器
     */
    protected void initListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                int leftMargin = (int) (DensityUtil.dpToPx(context, 12.0F) * positionOffset + 0.5);
                // This cast needs the highlighted dot's parent to be a RelativeLayout; with any
                // other parent it throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout
                        .LayoutParams) selectedPointView.getLayoutParams();
                layoutParams.leftMargin = leftMargin + position * DensityUtil.dpToPx(context, 12.0F);
                selectedPointView.setLayoutParams(layoutParams);

            }

            @Override
            public void onPageSelected(int position) {
                // The last page swaps the dots for the enter button, and the else branch swaps
                // them back when the user swipes back.
                if (position == pages.length - 1) {
                    selectedPointView.setVisibility(View.GONE);
                    pointContainer.setVisibility(View.GONE);
                    experienceButton.setVisibility(View.VISIBLE);
                } else {
                    selectedPointView.setVisibility(View.VISIBLE);
                    pointContainer.setVisibility(View.VISIBLE);
                    experienceButton.setVisibility(View.GONE);
                }
            }
        });

        experienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // guidePresenter is set only when the bound presenter is a GuidePresenter, so a
                // tap before that does nothing.
                if (guidePresenter != null) {
                    guidePresenter.enterApp();
                }

            }
        });
    }

    @Override
    public void gotoLoginSplash() {
        // finish() keeps the guide off the back stack, so back from the next screen doesn't return
        // here.
        LoginSplashActivity.start(context);
        finish();
    }

    @Override
    public void gotoMain() {
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }
}
