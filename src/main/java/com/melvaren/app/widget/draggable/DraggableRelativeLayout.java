/*
 * A vertical drag container: children are stacked top to bottom and shifted up by the first
 * child's height, so that child stays hidden above the top edge until dragOffset pulls it into
 * view. dispatchTouchEvent turns downward moves into dragOffset changes while the CanPullView
 * child reports it is at its top. On release settle() picks the open or closed end and animateTo()
 * starts an animation. Each animation step runs in onLayout, and the global layout listener
 * requests the next pass while animating.
 */
package com.melvaren.app.widget.draggable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.melvaren.app.util.DensityUtil;

/**
 * Description: Can be dragged the view
 */
public class DraggableRelativeLayout extends RelativeLayout {
    //滑动系统可识别的最小阀值
    private int verticalSlop = 5;

    //横向滑动系统可识别的最小阀值
    private int horizontalSlop = 3;

    //滑动偏移距离
    protected float dragOffset = 0;

    //拉动的目标位置
    protected float targetOffset = 0;

    //开始滑动位置
    protected float startOffset = 0;

    //headerView的位移
    protected float headOffset = 0;

    //手指触摸点的Y坐标
    protected float downY = 0;

    //手指触摸点的X坐标
    protected float downX = 0;

    //上一个事件的Y坐标
    protected float lastY = 0;

    //是否可拖动
    protected boolean scrollable = true;

    //layout状态
    protected boolean opened = false;

    //测量标识
    protected boolean needMeasure = true;

    //滑动效果标识
    protected boolean animating = false;

    //过度拖动开关
    protected boolean overDragEnabled = false;

    //拖动阻尼效果开关
    protected boolean dampingEffect = false;

    private boolean allowSideSlip = false;

    private boolean horizontalSlipping = false;

    private boolean sideSlipChecked = false;

    /**
     * The first child; its measured width is used for every child, and its measured height, kept
     * in contentHeight, is the open position and the scale for the half-way check and damping.
     */
    protected View contentView;

    protected int contentHeight;

    protected CanPullView canPullView;

    private OnDraggedListener onDraggedListener;

    private OnMoveListener onMoveListener;

    public DraggableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableRelativeLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        // Runs after every layout pass: while animating it requests another pass so onLayout takes
        // the next step; otherwise it reports the current opened flag to the move listener.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                if (animating) {
                    requestLayout();
                } else if (onMoveListener != null) {
                    onMoveListener.onMove(opened);
                }
            }
        });
    }

    public void setOpened(boolean open) {
        if (this.opened != open) {
            this.opened = open;
            if (this.opened) {
                animateOpen();
            } else {
                animateClose();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // needMeasure makes this run once, so contentHeight keeps the first child's height from
        // the first layout that has children.
        if (hasChildViews() && needMeasure) {
            contentView = getChildAt(0);
            contentHeight = contentView.getMeasuredHeight();
            needMeasure = false;
        }

        if (dragOffset > contentHeight && !overDragEnabled) {
            dragOffset = contentHeight;
        }
        if (dragOffset < 0) {
            dragOffset = 0;
        }

        int count = getChildCount();
        int mTotalLength = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (canPullView == null && child instanceof CanPullView) {
                    canPullView = (CanPullView) child;
                }
                // Each child's top is its stacked position minus contentHeight plus the offsets.
                // Example: contentHeight 200, dragOffset 50, headOffset 0 puts the first child at
                // -150..50 and the next child from 50.
                int paddingTop = (int) (mTotalLength - contentHeight + dragOffset + headOffset);
                int childBottom = paddingTop + child.getMeasuredHeight();
                child.layout(0, paddingTop, contentView.getMeasuredWidth(), childBottom);
                mTotalLength += child.getMeasuredHeight();
            }
        }

        //滑动效果
        if (animating) {
            // One animation step moves dragOffset toward targetOffset, never past it, and ends
            // animating once they are equal; the moved offset is laid out on the next pass.
            float damping = calculateDamping(startOffset, targetOffset, dragOffset);
            if (dragOffset < targetOffset) {
                dragOffset += damping;
                if (dragOffset > targetOffset) {
                    dragOffset = targetOffset;
                }
            } else if (dragOffset > targetOffset) {
                dragOffset -= damping;
                if (dragOffset < targetOffset) {
                    dragOffset = targetOffset;
                }
            } else {
                animating = false;
            }
        }
    }

    /**
     * 是否可拖动
     *
     * @param scrollable
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * 设置用于判断可否下拉的view
     *
     * @param canPullView 用于判断可否下拉的view
     */
    public void setCanPullView(CanPullView canPullView) {
        this.canPullView = canPullView;
    }

    /**
     * 是否可以侧滑
     *
     * @param allowSlip 是否可以侧滑
     */
    public void setAllowSideSlip(boolean allowSlip) {
        this.allowSideSlip = allowSlip;
    }

    /**
     * 当前是否可下拉
     *
     * @return boolean
     */
    public boolean canPullDown() {
        // With no CanPullView, or one that is not visible, pulling is always allowed. The
        // CanPullView must be a View, because it is cast to read its visibility.
        return canPullView == null
                || ((View) canPullView).getVisibility() != View.VISIBLE
                || canPullView.canPull();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Record the start point for the slop and direction checks, and stop any running
                // animation so the finger takes over at the current offset.
                downY = event.getY();
                downX = event.getX();

                lastY = downY;
                animating = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                settle();
                if (onDraggedListener != null) {
                    onDraggedListener.onDragged(opened);
                }

                sideSlipChecked = false;
                horizontalSlipping = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (shouldDrag(event)) {
                    // Only the movement since the previous event is added. Returning true consumes
                    // the move, so the children do not also scroll it.
                    float offset = event.getY() - lastY;
                    if (dampingEffect && dragOffset > 0) {
                        offset = dampen(offset);
                    }
                    dragOffset += offset;
                    requestLayout();
                    lastY = event.getY();
                    return true;
                }
                lastY = event.getY();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // offset is where dragOffset would land with this move. With no CanPullView, any move more
        // than 10 px vertically from the down point is intercepted; otherwise the offset must also
        // stay above 0 while the child allows pulling.
        float offset = dragOffset + event.getY() - lastY;

        if (canPullView == null) {
            return isPastTouchSlop(event);
        } else {
            return offset > 0 && canPullDown() && isPastTouchSlop(event);
        }
    }

    protected boolean shouldDrag(MotionEvent event) {
        float offset = dragOffset + event.getY() - lastY;

        if (scrollable && !isSideSlip(event)) {
            return offset > 0 && canPullDown();
        }

        return false;
    }

    private boolean isPastTouchSlop(MotionEvent event) {
        float requiredDistance = 10;
        return Math.abs(event.getY() - downY) > requiredDistance;
    }

    protected void settle() {
        // Example with contentHeight 200: a dragOffset of 101 opens, while 100 closes, because the
        // check is strictly greater than half.
        if (isPastHalfway()) {
            opened = true;
            animateOpen();
        } else {
            opened = false;
            animateClose();
        }
    }

    protected void animateOpen() {
        animateTo(contentHeight);
    }

    protected void animateClose() {
        animateTo(0);
    }

    protected boolean isSideSlip(MotionEvent event) {
        if (allowSideSlip) {
            if (sideSlipChecked) {
                return horizontalSlipping;
            }

            // verticalDistance measures X movement and horizontalDistance Y movement. A Y move
            // over 5 px that exceeds the X move marks the gesture vertical; for X 4 and Y 2 it is
            // marked horizontal. When neither holds, nothing is recorded and the next move checks
            // again.
            float verticalDistance = Math.abs(event.getX() - downX);
            float horizontalDistance = Math.abs(event.getY() - downY);

            if (Math.abs(horizontalDistance) > verticalSlop && horizontalDistance > verticalDistance) {
                horizontalSlipping = false;
            } else if (verticalDistance > horizontalSlop && horizontalDistance < verticalDistance) {
                horizontalSlipping = true;
            } else {
                horizontalSlipping = false;
                return horizontalSlipping;
            }
            sideSlipChecked = true;
            return horizontalSlipping;
        }
        return false;
    }

    private void animateTo(float target) {
        animating = true;
        targetOffset = target;
        startOffset = dragOffset;
        requestLayout();
    }

    protected float calculateDamping(float start, float target, float distance) {
        // damping is 1 plus the remaining distance. While it exceeds half the total, a full step
        // is used; nearer the target the step shrinks by a cubed ratio. Example: total 200, step
        // 20 px, remaining 50 gives damping 51 and (0.51³ + 0.2) × 20 + 0.5 ≈ 7.15 px. The 0.2
        // term keeps each step above zero.
        float damping = 1 + Math.abs(target - distance);
        float targetDistance = Math.abs(target - start);
        // 每帧步长: 总距离的1/10, 限制在2dp到10dp之间
        float step = Math.max(Math.min(targetDistance / 10.0f, DensityUtil.dpToPx(getContext(), 10)),
                DensityUtil.dpToPx(getContext(), 2));
        float maxDistance = targetDistance / 2.0f;
        return (damping > maxDistance) ?
                step : Math.min(step, (float) ((Math.pow(damping * 2.0f / targetDistance, 3.0) + 0.2f) * step + 0.5));
    }

    private float dampen(float input) {
        // Scales the move by contentHeight / (contentHeight + 2 × dragOffset). Example:
        // contentHeight 200 and dragOffset 100 give 0.5, so a 10 px move adds 5 px.
        return contentHeight * input / (contentHeight + Math.abs(2.0f * dragOffset));
    }

    private boolean hasChildViews() {
        return getChildCount() > 0;
    }

    /**
     * 超过拖动距离一半
     *
     * @return boolean
     */
    protected boolean isPastHalfway() {
        return dragOffset > 1.0f * contentHeight / 2.0f;
    }

    public interface OnDraggedListener {
        void onDragged(boolean isOpened);
    }

    public interface OnMoveListener {
        void onMove(boolean isOpened);
    }

    public void setOnDraggedListener(OnDraggedListener onDraggedListener) {
        this.onDraggedListener = onDraggedListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }
}
