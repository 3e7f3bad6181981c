/*
 * Extends ListView with a menu for each row. setAdapter wraps the caller's adapter in MenuAdapter,
 * which places each row view in a MenuLayout holding the row content and a horizontal strip of
 * TextViews built from a SwipeMenu. dispatchTouchEvent sees every gesture before the list does,
 * decides between a horizontal swipe and a vertical scroll, and drives the touched row's offset.
 * The row lays out its content shifted left by that offset, with the menu just to its right.
 * openView remembers the one row left open so that the next touch elsewhere can close it, and
 * recycled or clicked rows close at once.
 */
package com.almelix.view.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left under a horizontal swipe to show that row's menu (made by the
 * SwipeMenuCreator). A swipe past half the menu's width leaves it open; a tap on an item calls
 * OnMenuItemClickListener.onMenuItemClick(position, menu, index) and closes it; a touch anywhere
 * else closes an open menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * States of the current gesture: ACTION_DOWN resets to UNDECIDED or picks SWALLOWED, and the
     * first move past the touch slop picks SWIPING or SCROLLING.
     */
    private static final int UNDECIDED = 0;
    private static final int SWIPING = 1;
    private static final int SCROLLING = 2;
    /** The touch only closed an open menu; the rest of the gesture is dropped. */
    private static final int SWALLOWED = 3;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * Distance in pixels a finger must move before it counts as a drag, scaled for the screen by
     * ViewConfiguration.
     */
    private int touchSlop;
    private int touchState;
    /**
     * Where the gesture started; every move is measured from here, not from the previous event.
     */
    private float downX, downY;
    /**
     * The touched row's offset at DOWN, so dragging an already open menu continues from its open
     * position.
     */
    private int downOffset;
    /**
     * Row under the finger at DOWN; null when the touch is outside any row or on a child that is
     * not a MenuLayout.
     */
    private MenuLayout touchView;
    /**
     * At most one open row is remembered. It is set when a release leaves a menu open and cleared
     * when that row closes, is rebound in getView or a new adapter is set.
     */
    private MenuLayout openView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's rows are discarded, so a remembered open row would no longer be valid.
        openView = null;
        // A null adapter is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = UNDECIDED;
                touchView = rowAt(downX, downY);
                if (openView != null) {
                    // The visible menu spans x = width - offset to the right edge. With width 720
                    // and offset 240, a touch at x >= 480 on that same row is on the menu and
                    // reaches its buttons.
                    boolean onMenu = touchView == openView && downX >= openView.getWidth() - openView.offset;
                    if (!onMenu) {
                        // Any other touch closes the open menu and consumes the whole gesture, so
                        // a tap elsewhere neither clicks a row nor starts a scroll.
                        openView.smoothTo(0);
                        openView = null;
                        touchState = SWALLOWED;
                        return true;
                    }
                }
                downOffset = touchView == null ? 0 : touchView.offset;
                break;
            case MotionEvent.ACTION_MOVE:
                // The rest of a swallowed gesture never reaches the list.
                if (touchState == SWALLOWED)
                    return true;
                float dx = ev.getX() - downX;
                // Only rows with a non-empty menu can be swiped, and the choice is made once, on
                // the first move that passes the slop.
                if (touchState == UNDECIDED && touchView != null && touchView.menuWidth > 0) {
                    // Horizontal wins only if it passes the slop and exceeds the vertical
                    // distance. With slop 16, dx 20 and dy 5 start a swipe, while dx 20 and dy 25
                    // fall to the next branch and become a scroll.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        touchState = SWIPING;
                        // Stops a scrolling parent from taking over the rest of this gesture.
                        if (getParent() != null)
                            getParent().requestDisallowInterceptTouchEvent(true);
                        // A copy turned into CANCEL makes the ListView drop its pressed state and
                        // pending click for the row, since the gesture now drives the swipe; an
                        // obtained event must be recycled after use.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(ev.getY() - downY) > touchSlop) {
                        // Once scrolling, later moves reach the ListView unchanged and the row
                        // does not swipe during this gesture.
                        touchState = SCROLLING;
                    }
                }
                if (touchState == SWIPING) {
                    // Dragging left (negative dx) opens the menu: starting closed, dx -100 gives
                    // offset 100. The clamp to 0..menuWidth keeps the row from sliding past its
                    // menu or right of its rest position.
                    int offset = (int) (downOffset - dx);
                    touchView.setOffset(Math.max(0, Math.min(touchView.menuWidth, offset)));
                    // Consuming these moves keeps the ListView from scrolling while a row is
                    // dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == SWALLOWED)
                    return true;
                if (touchState == SWIPING) {
                    touchState = UNDECIDED;
                    // The release snaps at half the menu width: with menuWidth 240, an offset of
                    // 121 opens fully and 120 closes.
                    boolean open = touchView.offset > touchView.menuWidth / 2;
                    touchView.smoothTo(open ? touchView.menuWidth : 0);
                    openView = open ? touchView : null;
                    return true;
                }
                break;
        }
        // DOWN events and undecided or scrolling gestures reach the ListView as usual, so taps on
        // rows and on menu buttons still work.
        return super.dispatchTouchEvent(ev);
    }

    private MenuLayout rowAt(float x, float y) {
        // pointToPosition yields an adapter position; subtracting the first visible position turns
        // it into a child index.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION)
            return null;
        View row = getChildAt(position - getFirstVisiblePosition());
        return row instanceof MenuLayout ? (MenuLayout) row : null;
    }

    private void onMenuClick(MenuLayout layout, int index) {
        // The row is closed without animation and forgotten as the open row before the listener
        // runs; layout.position is the position it was last bound to in getView.
        layout.closeNow();
        if (openView == layout)
            openView = null;
        if (mOnMenuItemClickListener != null)
            mOnMenuItemClickListener.onMenuItemClick(layout.position, layout.menu, index);
    }

    /** A row: the adapter's view, and the menu to its right that slides in with it. */
    private class MenuLayout extends ViewGroup {
        final SwipeMenu menu;
        final LinearLayout menuView;
        View contentView;
        int position;
        /**
         * How far, in pixels, the content is shifted left and the menu revealed: 0 is closed and
         * menuWidth is fully open.
         */
        int offset;
        /**
         * Stays 0 for an empty menu, and dispatchTouchEvent only starts a swipe when this is above
         * 0.
         */
        int menuWidth;
        /**
         * The running open or close animation, cancelled before a new one or an instant close so
         * two animations never both set offset.
         */
        private ValueAnimator animator;

        MenuLayout(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setText(item.getTitle());
                // A size of 0 or less keeps the TextView's default text size.
                if (item.getTitleSize() > 0)
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                tv.setTextColor(item.getTitleColor());
                tv.setBackgroundDrawable(item.getBackground());
                // Copied to a final local so each click listener reports its own item index.
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(MenuLayout.this, index);
                    }
                });
                // Each button gets its item's width and the row's full height, so menuWidth
                // matches the strip's laid-out width.
                menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            // setContentView later inserts the content at index 0, ahead of this menu among the
            // children.
            addView(menuView);
        }

        void setContentView(View view) {
            // When the adapter returns the same view again, as with a reused convertView, it is
            // kept; a different view replaces the old content.
            if (view == contentView)
                return;
            if (contentView != null)
                removeView(contentView);
            contentView = view;
            addView(view, 0);
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // getView sets the content before returning the row, and measuring needs it. A fixed
            // positive height is honoured; MATCH_PARENT and WRAP_CONTENT (negative constants) fall
            // back to an unspecified measure so the content chooses its own height.
            LayoutParams lp = contentView.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = contentView.getMeasuredHeight();
            // The menu is measured at exactly its total width and the content's height, so it is
            // never squeezed into the row's width.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The row is as tall as its content and as wide as the list; the menu lies beyond the
            // right edge until revealed.
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            place();
        }

        private void place() {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // Both children move together: with width 720 and offset 240, the content spans
            // -240..480 and the menu 480..720.
            contentView.layout(-offset, 0, w - offset, h);
            menuView.layout(w - offset, 0, w - offset + menuWidth, h);
        }

        void setOffset(int offset) {
            this.offset = offset;
            // Calls layout on the children directly instead of requesting a layout, so each drag
            // step moves them without a new measure pass.
            place();
            invalidate();
        }

        void smoothTo(int target) {
            if (animator != null)
                animator.cancel();
            // Starts from the current offset, so an interrupted swipe or close continues from
            // where it stands, and it always lasts 200 ms whatever the distance.
            animator = ValueAnimator.ofInt(offset, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        void closeNow() {
            if (animator != null)
                animator.cancel();
            // Used when a row is rebound or a menu item is clicked, where the row has to be closed
            // at once rather than animated.
            setOffset(0);
        }
    }

    /** Wraps the caller's adapter: each row view is put in a MenuLayout with its own menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout layout;
            // On a recycled row the wrapped adapter gets the old content as its convertView, and
            // the row keeps the menu it was made with.
            if (convertView instanceof MenuLayout) {
                layout = (MenuLayout) convertView;
                layout.setContentView(adapter.getView(position, layout.contentView, parent));
                layout.closeNow();
                // A rebound row shows another position, so it no longer counts as the open row.
                if (openView == layout)
                    openView = null;
            } else {
                SwipeMenu menu = new SwipeMenu();
                // Without a creator the menu stays empty, menuWidth stays 0 and the row cannot be
                // swiped.
                if (mMenuCreator != null)
                    mMenuCreator.create(menu);
                layout = new MenuLayout(getContext(), menu);
                layout.setContentView(adapter.getView(position, null, parent));
            }
            // Set on every bind so a menu click reports the position currently shown, not the one
            // the row was made for.
            layout.position = position;
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        /**
         * View types pass straight through, so the ListView hands back a MenuLayout whose content
         * came from the same view type, as the wrapped getView expects of a convertView.
         */
        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
