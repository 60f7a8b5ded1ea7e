/*
 * Gives fragments custom transition animations: onCreate asks the registerReceiver hook for an
 * AnimationConfig, loadAnimations turns its four resource ids into Animation objects, and
 * onCreateAnimation hands them back by transit code. loadAnimations reads the activity field that
 * the base class sets on attach, so the animations are loaded only after attachment.
 */
package com.melvaren.app.base;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.app.widget.fragment.NoAnimation;

/**
 * 说明:
 * 动画Fragment
 */
public abstract class AnimatedFragment extends BaseFragment {


    private Animation openEnterAnim, closeExitAnim, closeEnterAnim, openExitAnim, noAnimation;

    public void onContactSelected(BaseView view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAnimations(registerReceiver());
    }

    /**
     * Does nothing, so calling finish on these fragments leaves the host activity open, unlike the
     * base class.
     */
    @Override
    public void finish() {

    }

    private void loadAnimations(AnimationConfig config) {
        if (config == null) {
            config = new NoAnimation();
        }
        int openEnterAnim = config.getOpenEnterAnim();
        int closeExitAnim = config.getCloseExitAnim();
        int closeEnterAnim = config.getCloseEnterAnim();
        int openExitAnim = config.getOpenExitAnim();

        // An id of 0 means no animation was configured, so it is swapped for no_anim and every
        // slot gets a loadable resource.
        openEnterAnim = openEnterAnim == 0 ? R.anim.no_anim : openEnterAnim;
        closeExitAnim = closeExitAnim == 0 ? R.anim.no_anim : closeExitAnim;
        closeEnterAnim = closeEnterAnim == 0 ? R.anim.no_anim : closeEnterAnim;
        openExitAnim = openExitAnim == 0 ? R.anim.no_anim : openExitAnim;

        noAnimation = AnimationUtils.loadAnimation(activity, R.anim.no_anim);
        this.openEnterAnim = AnimationUtils.loadAnimation(activity, openEnterAnim);
        this.closeExitAnim = AnimationUtils.loadAnimation(activity, closeExitAnim);
        this.closeEnterAnim = AnimationUtils.loadAnimation(activity, closeEnterAnim);
        this.openExitAnim = AnimationUtils.loadAnimation(activity, openExitAnim);
    }

    /**
     * Subclasses override this to supply their transition set; the default null makes
     * loadAnimations fall back to NoAnimation.
     */
    protected AnimationConfig registerReceiver() {
        return null;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Transit 4097 picks the open pair and 8194 the close pair, and enter chooses the incoming
        // side; any other transit returns null, leaving the choice to the framework.
        if (transit == 4097) {
            return enter ? this.openEnterAnim : this.openExitAnim;
        } else if (transit == 8194) {
            return enter ? this.closeEnterAnim : this.closeExitAnim;
        }

        return null;
    }
}
