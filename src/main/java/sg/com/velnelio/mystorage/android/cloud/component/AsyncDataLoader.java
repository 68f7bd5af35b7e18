package sg.com.velnelio.mystorage.android.cloud.component;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads a list on a background thread (the subclass's loadInBackground) and keeps the last
 * result, so a restarted client gets it again without a new load.
 */
public abstract class AsyncDataLoader<T> extends AsyncTaskLoader<List<T>> {
    private List<T> mData;

    public AsyncDataLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(List<T> data) {
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
