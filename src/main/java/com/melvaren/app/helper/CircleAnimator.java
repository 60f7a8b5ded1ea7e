/*
 * Runs a staggered pulsing-circle animation over a list of views. start() builds one endlessly
 * repeating scale-and-fade set per view, then posts one delayed message per index to a handler,
 * and the handler starts the matching set on the matching view. Each cycle lasts duration × view
 * count, and view i starts duration × i later, so the pulses stay evenly spread through each
 * cycle. stop() drops pending messages and cancels and clears every view's animation. The setters
 * only take effect if called before start(), because the sets are built there.
 */
package com.melvaren.app.helper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类说明：圆圈扩散动画类
 */

public class CircleAnimator {

    private float startScale = 1.0f;
    private float endScale = 1.6f;
    private int duration = 1000;
    private int startDelay = 0;

    private List<View> views;
    private List<AnimationSet> animationSets;

    private AnimationHandler handler;

    public CircleAnimator(List<View> circleViews) {
        this.views = circleViews;
        animationSets = new ArrayList<>();
        // The no-argument Handler constructor binds to the current thread's Looper, so this
        // constructor must run on a thread that has one, such as the main thread.
        handler = new AnimationHandler(this);

        if (circleViews == null) {
            throw new NullPointerException("Circle views cannot be null");
        }
    }

    private AnimationSet createAnimationSet() {

        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(startScale, endScale, startScale, endScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One cycle spans every view's start offset. For example, 3 views with duration 1000 give
        // a 3000 ms cycle.
        scaleAnimation.setDuration(duration * getCount());
        scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
        alphaAnimation.setRepeatCount(ScaleAnimation.INFINITE);

        animationSet.setDuration(duration * getCount());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        return animationSet;
    }

    public void start() {

        // One set is built per view, so the set index matches the view index that the handler
        // uses.
        for (int i = 0; i < getCount(); ++i) {
            animationSets.add(createAnimationSet());
        }

        if (views.size() > 0 && animationSets.size() > 0) {
            for (int i = 0; i < getCount(); ++i) {
                // With 3 views, duration 1000 and no start delay, the views start at 0, 1000 and
                // 2000 ms, a third of a cycle apart.
                handler.sendEmptyMessageDelayed(i, (long) (duration * i) + startDelay);
            }
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        for (View v : views) {
            Animation animation = v.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            v.clearAnimation();
        }
    }

    public void setEndScale(float endScale) {
        this.endScale = endScale;
    }

    public void setStartScale(float startScale) {
        this.startScale = startScale;
    }

    private List<View> getViews() {
        return views;
    }

    private int getCount() {
        return views.size();
    }

    private List<AnimationSet> getAnimationSets() {
        return animationSets;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }



    private static class AnimationHandler extends Handler {

        /**
         * The reference is weak, so a pending delayed message does not keep the animator reachable
         * after its owner drops it.
         */
        private WeakReference<CircleAnimator> animator;

        public AnimationHandler(CircleAnimator circle) {
            this.animator = new WeakReference<>(circle);
        }

        @Override
        public void handleMessage(Message msg) {
            CircleAnimator circle = animator.get();
            if (circle != null) {
                // Message codes outside the view range are ignored.
                if (msg.what >= 0 && msg.what < circle.getCount()) {
                    List<View> views = circle.getViews();
                    List<AnimationSet> sets = circle.getAnimationSets();
                    View view = views.get(msg.what);
                    view.startAnimation(sets.get(msg.what));
                }
            }
            super.handleMessage(msg);
        }
    }

}
