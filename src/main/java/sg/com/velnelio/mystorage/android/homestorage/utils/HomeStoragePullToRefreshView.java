package sg.com.velnelio.mystorage.android.homestorage.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import sg.com.velnelio.mystorage.android.R;

/**
 * Vertical layout around one list or grid: pulling the list down at its top refreshes it
 * (header), pulling it up at its end loads more (footer). The listener is called when a pull is
 * released far enough; the owner calls on...RefreshComplete when it is done.
 */
public class HomeStoragePullToRefreshView extends LinearLayout {
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    private View mHeaderView;
    private View mFooterView;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    private ProgressBar mHeaderProgressBar;
    private ProgressBar mFooterProgressBar;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    private AdapterView<?> mAdapterView;
    private int mTouchSlop;
    private int mLastMotionY;
    private int mPullState;
    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(HomeStoragePullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(HomeStoragePullToRefreshView view);
    }

    public HomeStoragePullToRefreshView(Context context) {
        this(context, null);
    }

    public HomeStoragePullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderViewHeight = mFooterViewHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mHeaderView = createRefreshView(context);
        mHeaderTextView = (TextView) ((LinearLayout) mHeaderView).getChildAt(1);
        mHeaderProgressBar = (ProgressBar) ((LinearLayout) mHeaderView).getChildAt(0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        params.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, params);
    }

    private View createRefreshView(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        view.addView(progressBar, new LayoutParams(mHeaderViewHeight / 2, mHeaderViewHeight / 2));
        TextView textView = new TextView(context);
        textView.setText(R.string.hs_pull_to_refresh);
        view.addView(textView);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFooterView = createRefreshView(getContext());
        mFooterTextView = (TextView) ((LinearLayout) mFooterView).getChildAt(1);
        mFooterProgressBar = (ProgressBar) ((LinearLayout) mFooterView).getChildAt(0);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView<?>) {
                mAdapterView = (AdapterView<?>) getChildAt(i);
            }
        }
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
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
                    mLastMotionY = y;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                if (mPullState == PULL_DOWN_STATE) {
                    int topMargin = changeHeaderViewTopMargin(deltaY);
                    mHeaderState = topMargin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    mHeaderTextView.setText(topMargin >= 0 ? R.string.hs_release_to_refresh : R.string.hs_pull_to_refresh);
                } else if (mPullState == PULL_UP_STATE) {
                    int topMargin = changeHeaderViewTopMargin(deltaY);
                    boolean release = Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight;
                    mFooterState = release ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    mFooterTextView.setText(release ? R.string.hs_release_to_refresh : R.string.hs_pull_to_refresh);
                }
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullState == PULL_DOWN_STATE) {
                    if (mHeaderState == RELEASE_TO_REFRESH) {
                        headerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                } else if (mPullState == PULL_UP_STATE) {
                    if (mFooterState == RELEASE_TO_REFRESH) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Whether a move of deltaY pulls the header (list at its top, moving down) or the footer (list
     * at its end, moving up).
     */
    private boolean isRefreshViewScroll(int deltaY) {
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mAdapterView == null) {
            return false;
        }
        View first = mAdapterView.getChildAt(0);
        if (deltaY > 0) {
            if (first == null || (mAdapterView.getFirstVisiblePosition() == 0
                    && first.getTop() >= mAdapterView.getPaddingTop())) {
                mPullState = PULL_DOWN_STATE;
                return mOnHeaderRefreshListener != null;
            }
        } else {
            View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
            if (last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                    && last.getBottom() <= mAdapterView.getHeight())) {
                mPullState = PULL_UP_STATE;
                return mOnFooterRefreshListener != null;
            }
        }
        return false;
    }

    private int changeHeaderViewTopMargin(int deltaY) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        float newTopMargin = params.topMargin + deltaY * 0.3f;
        // a pull down may not turn into a pull up and the other way round
        if (deltaY > 0 && mPullState == PULL_UP_STATE && Math.abs(params.topMargin) <= mHeaderViewHeight) {
            return params.topMargin;
        }
        if (deltaY < 0 && mPullState == PULL_DOWN_STATE && Math.abs(params.topMargin) >= mHeaderViewHeight) {
            return params.topMargin;
        }
        setHeaderTopMargin((int) newTopMargin);
        return params.topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
        invalidate();
    }

    private void headerRefreshing() {
        mHeaderState = REFRESHING;
        setHeaderTopMargin(0);
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderTextView.setText(R.string.hs_loading_data);
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
        mFooterProgressBar.setVisibility(View.VISIBLE);
        mFooterTextView.setText(R.string.hs_loading_data);
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-mHeaderViewHeight);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderTextView.setText(R.string.hs_pull_to_refresh);
        mHeaderState = PULL_TO_REFRESH;
    }

    public void onFooterRefreshComplete() {
        setHeaderTopMargin(-mHeaderViewHeight);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterTextView.setText(R.string.hs_pull_to_refresh);
        mFooterState = PULL_TO_REFRESH;
    }
}
