/*
 * Extends the draggable layout with a pull-to-refresh header. While a drag is in progress and the
 * state is idle, dispatchTouchEvent scales the header icon with the drag distance. Once the offset
 * reaches contentHeight, it enters the refreshing state, starts a rotating icon and calls the
 * listener 250 ms later. A 120-second timeout or a call to showError switches to the error state
 * and posts a hide after 2 seconds, and hideHeader returns to idle and closes the layout. The
 * touching and pendingHide flags hold back any hide requested during a touch until settle runs.
 */
package com.melvaren.app.widget.draggable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;

import java.lang.ref.WeakReference;

/**
 * Description:支持下拉刷新、松开刷新的Layout
 */
public class RefreshRelativeLayout extends DraggableRelativeLayout {
    private static final String TAG = RefreshRelativeLayout.class.getSimpleName();

    /**
     * Header icon and label are found by id in initViews on the first onLayout and are null before
     * that, so the touch and state methods need a completed layout first.
     */
    private ImageView headerImage;
    private TextView headerText;

    /**
     * Guards initViews so the lookup runs once, on the first layout pass.
     */
    private boolean initialized = false;
    /**
     * True from ACTION_DOWN until settle; while it is set, hideHeader only records pendingHide
     * instead of closing.
     */
    private boolean touching = false;
    private boolean pendingHide = false;

    /**
     * state holds one of these three values. Only STATE_IDLE lets a drag start a refresh, and only
     * STATE_REFRESHING lets the timeout become an error.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_ERROR = 2;

    int state;

    /**
     * Both runnables are held weakly; before each posting the code checks get() for null and calls
     * initTasks to rebuild both if a referent is gone.
     */
    private WeakReference<Runnable> timeoutTask;
    private WeakReference<Runnable> hideTask;

    RefreshListener refreshListener;

    public RefreshRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollable = true;

        initTasks();
    }

    /**
     * Builds new timeout and hide runnables and replaces both weak references together.
     */
    private void initTasks() {
        timeoutTask = new WeakReference<>(new Runnable() {
            @Override
            public void run() {
                // Runs 120 s after startRefreshing; a refresh that has already ended has left
                // STATE_REFRESHING, so a late run does nothing.
                if (state == STATE_REFRESHING) {
                    showErrorById(2, R.string.refresh_failed_time_out);
                }
            }
        });

        hideTask = new WeakReference<>(new Runnable() {
            @Override
            public void run() {
                hideHeader();
            }
        });
    }

    // 根据下拉距离计算图标缩放比例，范围 0.2 ~ 1
    private float getScaleSize() {
        // Scale reaches 1 when dragOffset equals contentHeight (the header's height) and 0.2 at
        // 0.6 × contentHeight. At 0.75 × contentHeight it is 2 × 0.75 − 1 = 0.5. Anything shorter
        // is clamped to 0.2.
        float size = 2f * dragOffset / contentHeight - 1;
        if (size < 0.2f) {
            size = 0.2f;
        }
        if (size > 1) {
            size = 1;
        }

        return size;
    }

    private void initViews() {
        initialized = true;
        headerImage = (ImageView) findViewById(R.id.refresh_header_iv);
        headerText = (TextView) findViewById(R.id.refresh_header_tv);
    }

    private void startRefreshing() {
        // Set first so later ACTION_MOVE events, which require STATE_IDLE, cannot start a second
        // refresh in the same drag.
        state = STATE_REFRESHING;

        headerImage.setVisibility(VISIBLE);
        headerImage.setImageResource(R.drawable.refresh_cloud_rotate);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotating_counterclockwise);
        headerImage.startAnimation(animation);

        headerText.setVisibility(VISIBLE);
        headerText.setText(R.string.refreshing);

        // The listener is called 250 ms later through the label's message queue, after the icon
        // and text are showing. With no listener, the refresh ends only by the timeout or by an
        // outside call to showError or hideHeader.
        if (refreshListener != null) {
            headerText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshListener.onRefresh(RefreshRelativeLayout.this);
                }
            }, 250);
        }

        if(timeoutTask.get() == null) {
            initTasks();
        }
        // Removing before posting keeps a single pending copy of this runnable; 120 × 1000 ms
        // gives two minutes before the timeout error appears.
        cancelTimeout();
        postDelayed(timeoutTask.get(), 120 * 1000);
    }

    /**
     * Package-visible and final; also run by hideTask and by settle when pendingHide is set.
     */
    final void hideHeader() {
        // The header is not hidden while a finger is down. The hide is deferred to settle.
        if (touching) {
            pendingHide = true;
        } else {
            pendingHide = false;
            // Going back to idle lets the next drag start a refresh and turns any still-pending
            // timeout into a no-op.
            state = STATE_IDLE;
            headerImage.clearAnimation();
            headerImage.setVisibility(GONE);
            headerText.setVisibility(INVISIBLE);

            animateClose();
        }
    }

    /**
     * 头部(第一个子View)已完全拉出
     */
    private boolean isReadyToRefresh() {
        // For example, with contentHeight 120, an offset of 120 or more counts as fully pulled
        // out.
        return dragOffset >= contentHeight;
    }

    private void cancelTimeout() {
        // Removes pending posts of the Runnable currently held in timeoutTask.
        removeCallbacks(timeoutTask.get());
    }

    /**
     * 展示错误消息
     *
     * @param errorType 错误类型
     * @param msgResId  字符串资源ID
     */
    public void showErrorById(int errorType, final int msgResId) {
        showError(errorType, getContext().getString(msgResId));
    }

    /**
     * Public way to end a refresh with a message, usable from any state. After 2 seconds hideTask
     * calls hideHeader, which waits for the finger to lift if a touch is in progress.
     */
    public void showError(int errorType, final String errorMessage) {
        state = STATE_ERROR;

        // Stops the rotation started in startRefreshing before the static error icon is set.
        headerImage.clearAnimation();
        headerImage.setVisibility(VISIBLE);
        // errorType 0 and 1 pick dedicated icons; any other value, including the 2 used by the
        // timeout, gets the generic failure icon.
        switch (errorType) {
            case 0:
                headerImage.setImageResource(R.drawable.refresh_cloud_disconnection);
                break;
            case 1:
                headerImage.setImageResource(R.drawable.refresh_cloud_login);
                break;
            default:
                headerImage.setImageResource(R.drawable.refresh_cloud_fail);
                break;
        }

        headerText.setVisibility(VISIBLE);
        headerText.setText(errorMessage);

        // Stops the refresh timeout before initTasks can replace it, then hides the error header
        // after 2 seconds.
        cancelTimeout();
        if(hideTask.get() == null) {
            initTasks();
        }
        postDelayed(hideTask.get(), 2000);
    }

    @Override
    protected void settle() {
        // Cleared first so that hideHeader, if called here, hides instead of deferring again.
        // Otherwise a drag that reached full header height calls animateOpen and a shorter one
        // calls animateClose.
        touching = false;
        if (pendingHide) {
            hideHeader();
        } else if (isReadyToRefresh()) {
            animateOpen();
        } else {
            animateClose();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Marks the start of a touch so that hides requested during the gesture are
                // deferred.
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only drags accepted by shouldDrag while idle rescale the icon; during refreshing
                // or error the icon keeps its current scale.
                if (shouldDrag(ev) && state == STATE_IDLE) {
                    headerImage.setScaleX(getScaleSize());
                    headerImage.setScaleY(getScaleSize());
                    // The refresh starts as soon as the drag reaches full header height, while the
                    // finger is still down, not on release.
                    if (isReadyToRefresh()) {
                        startRefreshing();
                    }
                }
                break;
        }
        // Every event goes on to the parent layout whichever branch ran above.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout and only on the first layout; both header ids must exist among
        // this layout's descendants.
        if (!initialized) {
            initViews();
        }
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }
}
