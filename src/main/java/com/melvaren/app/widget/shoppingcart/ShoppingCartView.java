/*
 * A cart overlay that lists transactions in a PinnedSectionListView above a shadow, with a header
 * image. setManifests builds a new adapter and registers a global-layout listener. Once the
 * adapter has items and a known item height, that listener sizes the list to fit its rows, capped
 * by the screen height left after the status bar, action bar, panel, keyboard and header.
 * requestHeightUpdate raises the flag again so the next layout pass resizes. show slides the
 * container up from below, and a tap on the shadow or header hides the view.
 */
package com.melvaren.app.widget.shoppingcart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.DisplayUtils;
import com.melvaren.app.ui.product.adapter.ShoppingCartAdapter;
import com.melvaren.app.widget.PinnedSectionListView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * Description:购物车
 */
public class ShoppingCartView extends FrameLayout implements View.OnClickListener {

    private PinnedSectionListView listView;
    private View shadowView;
    private View container;
    private View headerImage;
    /**
     * Handed to each adapter made in setManifests; setting it after setManifests does not reach
     * the current adapter.
     */
    private ManifestDeleteListener deleteListener;

    private Context context;
    private View contentView;

    /**
     * Replaced on every setManifests; adjustListHeight reads it, so it must not run before
     * setManifests.
     */
    ShoppingCartAdapter adapter;

    /**
     * One-shot flag consumed by the layout listener; setManifests and requestHeightUpdate set it.
     */
    boolean needsLayoutUpdate = false;

    public ShoppingCartView(Context context) {
        this(context, null);
    }

    public ShoppingCartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShoppingCartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // Attached directly to this, so contentView is this FrameLayout itself and the lookups
        // below search its children.
        contentView = LayoutInflater.from(context).inflate(R.layout.widget_shopping_cart_view, this, true);

        bindViews();
        bindClicks();

    }

    private void bindViews() {
        listView = (PinnedSectionListView) contentView.findViewById(R.id.widget_shopping_cart_lv);
        shadowView = contentView.findViewById(R.id.widget_shopping_cart_shadow_view);
        container = contentView.findViewById(R.id.widget_shopping_cart_container);
        headerImage = contentView.findViewById(R.id.widget_shopping_cart_header_iv);
    }

    /**
     * 调整ListView的高度
     */
    final void adjustListHeight() {
        // ListView高度 = item数量 * item高度
        int itemsHeight = adapter.getItemHeight() * adapter.getCount();
        // 获取ListView params
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 重新设置高度（子项高度 + 分割线高度）
        params.height = itemsHeight + listView.getDividerHeight() * (listView.getCount() - 1);
        // 头部高度
        int headerHeight = headerImage.getHeight();
        // 获取自定义尺寸
        int choosePanelHeight = getResources().getDimensionPixelOffset(R.dimen.height_large);
        int actionBarHeight = getResources().getDimensionPixelOffset(R.dimen.action_bar_height);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        int keyboardHeight = DisplayUtils.getKeyboardHeight(getContext());

        // Screen space left for the list, e.g. 1200 − 50 status − 96 panel − 64 action bar − 400
        // keyboard − 60 header = 530 px. A list needing 10 rows of 80 px plus 9 one-pixel
        // dividers, 809 px, is cut to 530.
        int maxShowWhenEmpty =
                DisplayUtils.getScreenHeight(getContext()) - statusBarHeight - choosePanelHeight - actionBarHeight - keyboardHeight - headerHeight;

        params.height = Math.min(params.height, maxShowWhenEmpty);
        listView.setLayoutParams(params);
    }

    private void bindClicks() {
        shadowView.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        headerImage.setOnTouchListener(new TouchFeedbackListener());
    }

    public void requestHeightUpdate() {
        needsLayoutUpdate = true;
    }

    public void setManifests(List<Manifest.ManifestTransaction> data, int initialPosition) {
        adapter = new ShoppingCartAdapter(this, context, data, initialPosition);
        adapter.setDeleteListener(deleteListener);
        listView.setAdapter(adapter);

        needsLayoutUpdate = true;
        // Each call adds another listener. All of them read the current adapter field and the
        // shared flag, so the first one to run after the flag is set does the single resize.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for items and a positive item height; an empty cart or unmeasured rows
                // leave the height unchanged and keep the flag set for a later pass.
                if (adapter.getCount() > 0 && needsLayoutUpdate && adapter.getItemHeight() > 0) {
                    needsLayoutUpdate = false;
                    adjustListHeight();
                }
            }
        });
    }

    public void show() {
        AlphaAnimation animation = new AlphaAnimation(0.7f, 1.0f);
        animation.setDuration(400);
        shadowView.startAnimation(animation);

        // Slides from one container height below, e.g. 500 px, back to 0 in 500 ms with overshoot
        // 1.5, while the shadow fades in from 0.7 alpha.
        TranslateAnimation transAnimation = new TranslateAnimation(0, 0, container.getMeasuredHeight(), 0);
        transAnimation.setDuration(500);
        transAnimation.setInterpolator(new OvershootInterpolator(1.5f));
        transAnimation.setFillAfter(false);
        container.startAnimation(transAnimation);

        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_shopping_cart_shadow_view:
                // Both taps remove the overlay with GONE, so it takes no space until show makes it
                // visible again.
                setVisibility(GONE);
                break;
            case R.id.widget_shopping_cart_header_iv:
                setVisibility(GONE);
                break;
        }
    }

    public void setOnDeleteManifestListener(ManifestDeleteListener listener) {
        deleteListener = listener;
    }
}
