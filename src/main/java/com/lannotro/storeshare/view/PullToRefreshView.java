/*
 * Two zero-height TextViews, a header placed first and a footer placed last, frame the list and
 * are stretched to show a pull. onInterceptTouchEvent decides from the list's scroll position
 * whether a vertical move starts a pull and then takes over the gesture. onTouchEvent grows the
 * header or footer as the finger moves, and on release either starts a refresh or collapses the
 * view. While a refresh runs, mRefreshing blocks new pulls until onHeaderRefreshComplete or
 * onFooterRefreshComplete resets it.
 */
package com.lannotro.storeshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.com.velnelio.mystorage.android.R;

/**
 * Vertical layout around one list: pulling the list down at its top asks for the previous page
 * (header), pulling it up at its end for the next page (footer). The listener is called when the
 * pull is released far enough; the owner calls on...RefreshComplete when it is done. A locked
 * view does not react to pulls.
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * Which view a gesture is pulling; only NONE lets touches through to the default handling.
     */
    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

    private TextView mHeaderView;
    private TextView mFooterView;
    private int mRefreshHeight;
    private AdapterView<?> mAdapterView;
    private int mTouchSlop;
    /**
     * Raw screen Y, so the moving header or footer does not shift the reference point.
     */
    private int mLastMotionY;
    private int mPullState = NONE;
    /**
     * Current height in px of the header or footer being pulled, never below 0.
     */
    private int mPulled;
    private boolean mRefreshing;
    private boolean mLocked;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48 dp in pixels, both the pull needed to trigger a refresh and the height kept while
        // loading; at density 2 it is 96 px.
        mRefreshHeight = (int) (48 * getResources().getDisplayMetrics().density);
        mHeaderView = createRefreshView(context);
        // Added in the constructor, before inflated children, so it ends up above the list.
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView createRefreshView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.ss_pull_to_refresh);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFooterView = createRefreshView(getContext());
        // Added after inflation, so it follows the list as the last child.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // If several AdapterViews are children, the last one found is the one watched.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView<?>) {
                mAdapterView = (AdapterView<?>) getChildAt(i);
            }
        }
    }

    public void lock() {
        mLocked = true;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mLastMotionY = y;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            int deltaY = y - mLastMotionY;
            // Moves within the touch slop stay with the list, so taps and small jitters still
            // scroll or select items.
            if (Math.abs(deltaY) > mTouchSlop && startsPull(deltaY)) {
                mLastMotionY = y;
                // Returning true routes the rest of the gesture to onTouchEvent; the pull starts
                // from zero at this point.
                mPulled = 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mPullState == NONE) {
            return super.onTouchEvent(e);
        }
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // the list follows the finger at a third of its speed
                mPulled = Math.max(0, mPulled + (mPullState == PULL_DOWN ? y - mLastMotionY : mLastMotionY - y) / 3);
                mLastMotionY = y;
                // The text switches once the threshold is reached; at 96 px that takes about 288
                // px of finger travel.
                show(mPullState == PULL_DOWN ? mHeaderView : mFooterView, mPulled,
                        mPulled >= mRefreshHeight ? R.string.ss_release_to_refresh : R.string.ss_pull_to_refresh);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullState == PULL_DOWN && mPulled >= mRefreshHeight) {
                    mRefreshing = true;
                    show(mHeaderView, mRefreshHeight, R.string.ss_loading);
                    // Never null here, because startsPull only enters PULL_DOWN when a header
                    // listener is set, and PULL_UP when a footer listener is set.
                    mOnHeaderRefreshListener.onHeaderRefresh(this);
                } else if (mPullState == PULL_UP && mPulled >= mRefreshHeight) {
                    mRefreshing = true;
                    show(mFooterView, mRefreshHeight, R.string.ss_loading);
                    mOnFooterRefreshListener.onFooterRefresh(this);
                } else {
                    // A pull released short of the threshold collapses without calling any
                    // listener.
                    show(mPullState == PULL_DOWN ? mHeaderView : mFooterView, 0, R.string.ss_pull_to_refresh);
                }
                // Reset on every release or cancel, so the next gesture is checked by
                // onInterceptTouchEvent again.
                mPullState = NONE;
                break;
        }
        return true;
    }

    /**
     * Whether a move of deltaY pulls the header (list at its top, moving down) or the footer (list
     * at its end, moving up).
     */
    private boolean startsPull(int deltaY) {
        // Without a list there is no top or end to test, so no pull starts.
        if (mLocked || mRefreshing || mAdapterView == null) {
            return false;
        }
        if (deltaY > 0 && mOnHeaderRefreshListener != null) {
            View first = mAdapterView.getChildAt(0);
            // An empty list, with no child at 0, counts as being at its top, so it can still be
            // pulled down.
            if (first == null || (mAdapterView.getFirstVisiblePosition() == 0
                    && first.getTop() >= mAdapterView.getPaddingTop())) {
                mPullState = PULL_DOWN;
                return true;
            }
        } else if (deltaY < 0 && mOnFooterRefreshListener != null) {
            View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
            // At the end only when the last item is visible and its bottom lies within the list's
            // height.
            if (last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                    && last.getBottom() <= mAdapterView.getHeight())) {
                mPullState = PULL_UP;
                return true;
            }
        }
        return false;
    }

    private void show(TextView view, int height, int textId) {
        view.setText(textId);
        // Changing only the layout height and asking for a new layout is what moves the list down
        // or up.
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    public void onHeaderRefreshComplete() {
        // Clearing this lets startsPull accept pulls again.
        mRefreshing = false;
        show(mHeaderView, 0, R.string.ss_pull_to_refresh);
    }

    public void onFooterRefreshComplete() {
        mRefreshing = false;
        show(mFooterView, 0, R.string.ss_pull_to_refresh);
    }
}
