/*
 * A layout that moves its content down to reveal a head or up to reveal a foot, driven by a small
 * state machine. dispatchTouchEvent decides each gesture's direction once it passes the touch
 * slop. It then claims the rest of the gesture, updates pullDownY or pullUpY and requests a
 * layout, and onLayout stacks head, content and foot at that offset. On release, moveTo animates
 * the offset to a resting point, and a finish call later animates it back to 0 and returns the
 * state to INIT. New gestures are taken only while the state is INIT and no animation runs, so a
 * listener that never calls the matching finish method leaves pulls disabled.
 */
package com.almelix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelix.kafeiji.R;

/**
 * Holds a head view (layout pull_refresh_head), the content (a ListView or any scrolling view)
 * and a foot view (layout pull_load_more); the head and foot are taken from the children by
 * their ids head_view and loadmore_view, or inflated when missing. Pulling down while the content
 * is at its top and letting go past the head's height calls onRefresh; pulling up while it is at
 * its end and letting go past the foot's height calls onLoadMore. refreshFinish/loadmoreFinish
 * (0 succeeded, 1 failed) show the result for a second and then hide the head or foot.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * Both callbacks run from the touch dispatch after the state has been set to REFRESHING or
     * LOADING, so calling the matching finish method from inside them works.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * A refresh goes INIT, RELEASE_TO_REFRESH, REFRESHING, DONE and back to INIT; a load goes
     * INIT, RELEASE_TO_LOAD, LOADING, DONE and back to INIT.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;
    /** The layout moves half as far as the finger. */
    private static final float RATIO = 2f;

    private int state = INIT;
    private OnRefreshListener mListener;

    private View headView, pullableView, footView;
    private View pullView, refreshingView, loadingView, pullUpView;
    private ImageView stateImageView, loadStateImageView;
    private TextView stateTextView, loadStateTextView;

    /** How far the content is moved down (head shown) or up (foot shown, negative). */
    private float pullDownY, pullUpY;
    /**
     * Where the gesture started; downY is reset when the gesture is claimed, so the pull counts
     * from that point.
     */
    private float downX, downY;
    /** 0: direction of this gesture not decided yet; 1: pulling down; -1: pulling up; 2: not ours. */
    private int mode;
    /**
     * Until the finger moves at least this far on one axis, the gesture's direction is left
     * undecided.
     */
    private int touchSlop;
    /**
     * Only one animation at a time: moveTo cancels any running one before starting its own.
     */
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headView = findViewById(R.id.head_view);
        if (headView == null) {
            headView = LayoutInflater.from(getContext()).inflate(R.layout.pull_refresh_head, this, false);
            // The inflated head goes in as the first child and the foot is appended last.
            addView(headView, 0);
        }
        footView = findViewById(R.id.loadmore_view);
        if (footView == null) {
            footView = LayoutInflater.from(getContext()).inflate(R.layout.pull_load_more, this, false);
            addView(footView);
        }
        // The content is the first child that is neither head nor foot; with none, layout and
        // touches fall back to plain RelativeLayout behaviour.
        for (int i = 0; i < getChildCount() && pullableView == null; i++) {
            if (getChildAt(i) != headView && getChildAt(i) != footView)
                pullableView = getChildAt(i);
        }
        pullView = headView.findViewById(R.id.pull_icon);
        refreshingView = headView.findViewById(R.id.refreshing_icon);
        stateImageView = (ImageView) headView.findViewById(R.id.state_iv);
        stateTextView = (TextView) headView.findViewById(R.id.state_tv);
        pullUpView = footView.findViewById(R.id.pullup_icon);
        loadingView = footView.findViewById(R.id.loading_icon);
        loadStateImageView = (ImageView) footView.findViewById(R.id.loadstate_iv);
        loadStateTextView = (TextView) footView.findViewById(R.id.loadstate_tv);
        // This resets the texts and icons of both head and foot, so it needs the views found
        // above.
        changeState(INIT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pullableView == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // Example: pullDownY 60 with a 100px head places the head at -40..60 and the content from
        // 60 down, so 60px of the head shows.
        int offset = (int) (pullDownY + pullUpY);
        int contentHeight = pullableView.getMeasuredHeight();
        // Children are stacked from left 0 at their measured sizes, and the RelativeLayout
        // positioning rules are not applied here.
        headView.layout(0, offset - headView.getMeasuredHeight(), headView.getMeasuredWidth(), offset);
        pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
        footView.layout(0, offset + contentHeight, footView.getMeasuredWidth(),
                offset + contentHeight + footView.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pullableView == null)
            return super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // While a refresh or load is running, showing its result or animating, mode 2
                // hands every touch of the gesture to the content.
                boolean idle = state == INIT && (animator == null || !animator.isRunning());
                mode = idle ? 0 : 2;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (mode == 0) {
                    float dx = Math.abs(ev.getX() - downX);
                    if (Math.abs(dy) < touchSlop && dx < touchSlop)
                        break;
                    // The move must be mostly vertical, and the content must be at its top for a
                    // pull down or at its end for a pull up; anything else leaves the gesture to
                    // the content.
                    if (Math.abs(dy) > dx && dy > 0 && canPullDown())
                        mode = 1;
                    else if (Math.abs(dy) > dx && dy < 0 && canPullUp())
                        mode = -1;
                    else
                        mode = 2;
                    if (mode == 2)
                        break;
                    // from here on the gesture moves this layout, not the content
                    downY = ev.getY();
                    // Restarting from here keeps the head from jumping by the slop distance on the
                    // first claimed move.
                    dy = 0;
                    // A cancel is sent to the children so the content drops its own press or
                    // scroll, since it will not see the rest of the gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mode == 1) {
                    // Example: a finger 240px below the start gives 120; with a 100px head that
                    // passes the threshold. The max keeps the head from going above its hidden
                    // position.
                    pullDownY = Math.max(0, dy / RATIO);
                    changeState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                    requestLayout();
                    // Claimed moves are consumed here and never reach the content.
                    return true;
                }
                if (mode == -1) {
                    pullUpY = Math.min(0, dy / RATIO);
                    changeState(-pullUpY >= footView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The mode is read before being set to 2, so no later event in this gesture is
                // treated as a pull.
                int was = mode;
                mode = 2;
                if (was == 1) {
                    if (state == RELEASE_TO_REFRESH) {
                        changeState(REFRESHING);
                        // The content rests with the head fully shown while refreshing. The state
                        // is changed before the listener is called so that refreshFinish can run
                        // inside it.
                        moveTo(headView.getMeasuredHeight(), false);
                        if (mListener != null)
                            mListener.onRefresh(this);
                    } else {
                        moveTo(0, false);
                    }
                    return true;
                }
                if (was == -1) {
                    if (state == RELEASE_TO_LOAD) {
                        changeState(LOADING);
                        moveTo(-footView.getMeasuredHeight(), false);
                        if (mListener != null)
                            mListener.onLoadMore(this);
                    } else {
                        moveTo(0, false);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Ends a refresh: 0 succeeded, 1 failed. Does nothing when no refresh is running. */
    public void refreshFinish(int refreshResult) {
        // This guard makes a late or repeated call harmless, for example after the head has
        // already been hidden.
        if (state != REFRESHING)
            return;
        refreshingView.clearAnimation();
        refreshingView.setVisibility(View.GONE);
        stateImageView.setVisibility(View.VISIBLE);
        stateImageView.setImageResource(refreshResult == 0 ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
        stateTextView.setText(refreshResult == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
        finish();
    }

    /** Ends a load: 0 succeeded, 1 failed. Does nothing when no load is running. */
    public void loadmoreFinish(int refreshResult) {
        if (state != LOADING)
            return;
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        loadStateImageView.setVisibility(View.VISIBLE);
        loadStateImageView.setImageResource(refreshResult == 0 ? R.drawable.load_succeed : R.drawable.load_failed);
        loadStateTextView.setText(refreshResult == 0 ? R.string.load_succeed : R.string.load_fail);
        finish();
    }

    /** Shows the result for a second, then hides the head or foot. */
    private void finish() {
        // DONE blocks new gestures for the second the result shows and until the hide animation
        // ends.
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only this call asks for the reset to INIT. A release below the threshold needs
                // none, because the state is already INIT then.
                moveTo(0, true);
            }
        }, 1000);
    }

    /** Moves the content to offset (positive: head shown, negative: foot shown, 0: neither). */
    private void moveTo(final float offset, final boolean resetWhenDone) {
        if (animator != null)
            animator.cancel();
        // The offset that is not zero is the one to animate. Example: hiding the foot with
        // pullDownY 0 and target 0 animates pullUpY; hiding the head animates pullDownY.
        final boolean down = pullDownY > 0 || offset > 0;
        animator = ValueAnimator.ofFloat(down ? pullDownY : pullUpY, offset);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (down)
                    pullDownY = (Float) animation.getAnimatedValue();
                else
                    pullUpY = (Float) animation.getAnimatedValue();
                // Each frame lays out again, so onLayout places the views at the new offset.
                requestLayout();
            }
        });
        if (resetWhenDone) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A cancelled animator also reports its end, so a hide cut short by a new
                    // moveTo still returns to INIT.
                    changeState(INIT);
                }
            });
        }
        animator.start();
    }

    private void changeState(int to) {
        // Repeating the same state is ignored so a spinner is not restarted. INIT is always
        // applied because each move below the threshold calls it.
        if (state == to && to != INIT)
            return;
        state = to;
        switch (to) {
            case INIT:
                // INIT resets both head and foot, whichever one was in use.
                stateImageView.setVisibility(View.GONE);
                stateTextView.setText(R.string.pull_to_refresh);
                pullView.setRotation(0);
                pullView.setVisibility(View.VISIBLE);
                refreshingView.clearAnimation();
                refreshingView.setVisibility(View.GONE);
                loadStateImageView.setVisibility(View.GONE);
                loadStateTextView.setText(R.string.pullup_to_load);
                pullUpView.setRotation(0);
                pullUpView.setVisibility(View.VISIBLE);
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                break;
            case RELEASE_TO_REFRESH:
                stateTextView.setText(R.string.release_to_refresh);
                // The arrow turns over to show that letting go now will refresh.
                pullView.setRotation(180);
                break;
            case REFRESHING:
                pullView.setVisibility(View.GONE);
                refreshingView.setVisibility(View.VISIBLE);
                refreshingView.startAnimation(rotating());
                stateTextView.setText(R.string.refreshing);
                break;
            case RELEASE_TO_LOAD:
                loadStateTextView.setText(R.string.release_to_load);
                pullUpView.setRotation(180);
                break;
            case LOADING:
                pullUpView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation(rotating());
                loadStateTextView.setText(R.string.loading);
                break;
        }
    }

    /**
     * One full turn per second at constant speed about the icon's centre, repeating until
     * clearAnimation stops it.
     */
    private Animation rotating() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    /** True when the content shows its first row at the top (or is empty). */
    private boolean canPullDown() {
        if (pullableView instanceof AbsListView) {
            AbsListView lv = (AbsListView) pullableView;
            // An empty list counts as at its top, so it can still be refreshed, though canPullUp
            // refuses it.
            if (lv.getCount() == 0)
                return true;
            // The first item must also be fully in view, not just partly visible, so a list
            // scrolled a few pixels can't be pulled.
            return lv.getFirstVisiblePosition() == 0 && lv.getChildCount() > 0
                    && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
        }
        // Any other view is at its top when it can't scroll further up.
        return !pullableView.canScrollVertically(-1);
    }

    /** True when the content has rows and shows its last row at the bottom. */
    private boolean canPullUp() {
        if (pullableView instanceof AbsListView) {
            AbsListView lv = (AbsListView) pullableView;
            // With no rows there is nothing to load after, so a pull up is refused.
            if (lv.getCount() == 0 || lv.getChildCount() == 0)
                return false;
            // The last item must be visible with its bottom inside the padded area.
            return lv.getLastVisiblePosition() == lv.getCount() - 1
                    && lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
        }
        // Any other view is at its end when it can't scroll further down.
        return !pullableView.canScrollVertically(1);
    }
}
