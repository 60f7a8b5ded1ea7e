/*
 * Shows a short tip in a text view that slides and fades in, then hides itself about one second
 * after the show animation ends. The show and hide animations are loaded once, forced to 200 ms,
 * and reused. The hiding flag, shared by showText, hide and the hide listener, decides whether an
 * ending hide may still set the view GONE. Delayed shows and auto-hides are posted as runnables
 * that hold the view only weakly and do nothing once it is collected.
 */
package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.melvaren.app.res.app.R;

import java.lang.ref.WeakReference;

/**
 * Description: 带动画的提示小气泡。
 */

public class TipView extends TextView {

    private Animation showAnimation;

    private Animation hideAnimation;

    private boolean hiding = false;

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showText(String tip) {
        showText(true, tip);
    }

    public void showTextDelayed(String tip) {
        // Posts the animated show 300 ms later. The task holds only a weak reference, so a pending
        // post does not keep a discarded view alive.
        postDelayed(new ShowTextTask(this, tip), 300);
    }

    public void showText(boolean showAnimation, String tip) {
        setText(tip);

        // This path only makes the view visible: no animation runs and no auto-hide is scheduled,
        // so the tip stays until hide is called.
        if (!showAnimation) {
            setVisibility(VISIBLE);
            return;
        }

        // Drops any animation still attached, such as a hide in progress, before the show
        // animation is attached. The cut hide still reports its end, and the cleared flag keeps
        // that from hiding the new tip.
        hiding = false;
        clearAnimation();

        if (this.showAnimation == null) {
            // Loaded on the first animated show and kept. The 200 ms set next replaces whatever
            // duration the resource declares.
            this.showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_vertical_and_fade_in);
            this.showAnimation.setDuration(200);
            this.showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // For a show at 0 ms, the animation ends near 200 ms, the hide task runs near
                    // 1200 ms, and the hide animation sets GONE near 1400 ms.
                    scheduleAutoHide();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        setAnimation(this.showAnimation);
        this.showAnimation.start();
        setVisibility(VISIBLE);
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean withAnimation) {
        if (!withAnimation) {
            setVisibility(GONE);
            return;
        }

        // A hide already running is not restarted. The flag is cleared by the hide animation's end
        // listener, or by a show that cuts the hide short.
        if (hiding) {
            return;
        }
        clearAnimation();

        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_vertical_and_fade_out);
            hideAnimation.setDuration(200);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (hiding) {
                        hiding = false;
                        setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        setAnimation(hideAnimation);
        hideAnimation.start();
        hiding = true;
    }

    /**
     * Each call posts its own task, so several can be pending at once. Any task that runs while
     * the view is VISIBLE starts an animated hide, and the hiding flag makes later ones return
     * early during that hide.
     */
    public void scheduleAutoHide() {
        postDelayed(new HideTask(this), 1000);
    }

    private static class HideTask implements Runnable {
        WeakReference<TipView> view;

        public HideTask(TipView view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public void run() {
            TipView view = this.view.get();
            // A tip that is already hidden, whether by the plain hide or a finished animated one,
            // is left alone.
            if (null != view && view.getVisibility() == VISIBLE) {
                view.hide();
            }
        }
    }

    private static class ShowTextTask implements Runnable {
        WeakReference<TipView> view;
        String text;

        public ShowTextTask(TipView view, String text) {
            this.view = new WeakReference<>(view);
            this.text = text;
        }

        @Override
        public void run() {
            TipView view = this.view.get();
            if (null != view) {
                view.showText(text);
            }
        }
    }
}
