/*
 * Adapts the library's PullToRefreshView to the app's own listener types. Each setter wraps the
 * given listener in the library's listener type, and that wrapper forwards the refresh with this
 * view as its argument.
 */
package sg.com.velnelio.mystorage.android.homestorage.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.lannotro.storeshare.view.PullToRefreshView;

/**
 * The pull-to-refresh layout of the home storage lists: the older generation's view, whose
 * listeners are told this view.
 */
public class HomeStoragePullToRefreshView extends PullToRefreshView {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(HomeStoragePullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(HomeStoragePullToRefreshView view);
    }

    public HomeStoragePullToRefreshView(Context context) {
        super(context);
    }

    public HomeStoragePullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
        // The call resolves to the library's setter by parameter type, not to this method, so
        // there is no recursion. The captured app listener is invoked on each header refresh.
        setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                listener.onHeaderRefresh(HomeStoragePullToRefreshView.this);
            }
        });
    }

    public void setOnFooterRefreshListener(final OnFooterRefreshListener listener) {
        setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The library's view argument is not used; this outer instance is passed instead.
                listener.onFooterRefresh(HomeStoragePullToRefreshView.this);
            }
        });
    }
}
