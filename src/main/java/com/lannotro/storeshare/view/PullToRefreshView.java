package com.lannotro.storeshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePullToRefreshView;

/**
 * The home storage's pull-to-refresh layout, with this package's listeners (told of this view),
 * and a lock: a locked view does not react to pulls.
 */
public class PullToRefreshView extends HomeStoragePullToRefreshView {
    private boolean mLocked;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lock() {
        mLocked = true;
    }

    public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
        setOnHeaderRefreshListener(new HomeStoragePullToRefreshView.OnHeaderRefreshListener() {
            public void onHeaderRefresh(HomeStoragePullToRefreshView view) {
                listener.onHeaderRefresh(PullToRefreshView.this);
            }
        });
    }

    public void setOnFooterRefreshListener(final OnFooterRefreshListener listener) {
        setOnFooterRefreshListener(new HomeStoragePullToRefreshView.OnFooterRefreshListener() {
            public void onFooterRefresh(HomeStoragePullToRefreshView view) {
                listener.onFooterRefresh(PullToRefreshView.this);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return !mLocked && super.onInterceptTouchEvent(e);
    }
}
