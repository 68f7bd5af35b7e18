/*
 * Spins an album image while audio plays by reposting one runnable on a main-thread Handler,
 * adding ROTATE_DEGREE on each run. onSelected starts the spin, or stops it and resets it to zero;
 * onRotate starts or stops it without resetting. onProgressUpdate halts the spin when the reported
 * progress repeats and restarts it on the next change if the page is selected. The handler exists
 * only from onCreateView on, so an earlier onSelected just records the flag, which onCreateView
 * then applies.
 */
package sg.com.velnelio.mystorage.android.cloud.audio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import sg.com.velnelio.mystorage.android.R;

public class AlbumFragment extends Fragment {

    public static final float ROTATE_DEGREE = 1.0f;

    /**
     * At 1 degree every 40 ms, a full turn takes 360 × 40 = 14,400 ms, about 14.4 seconds.
     */
    public static final int UPDATE_INTERVAL = 40;

    private Activity mActivity;

    private ImageView mAlbumImageView = null;

    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
        	Log.i("Album", "rotate :" + mRotateDegree + " lock:" + AlbumFragment.this);
            mRotateDegree += ROTATE_DEGREE;
            // Keeps the angle in 0–359; for example 359 + 1 = 360 wraps to 0.
            mRotateDegree = mRotateDegree % 360;

            if ( null != mAlbumImageView ) {
                mAlbumImageView.setRotation(mRotateDegree);
            }

            // Each run schedules the next, so the loop continues until its callbacks are removed
            // or the activity is finishing.
            if ( ! mActivity.isFinishing() ) {
                mMainHandler.postDelayed(mUpdateRunnable, UPDATE_INTERVAL);
            }
        }
    };

    private float mRotateDegree = 0.0f;

    private int mCurrentProgress = 0;
    
    private boolean mPending = false;

    private Handler mMainHandler = null;
    
    private boolean mSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();

        mMainHandler = new Handler();

        View root = inflater.inflate( R.layout.audio_album, null );
        mAlbumImageView = (ImageView)root.findViewById(R.id.album);
        // Applies a selection that arrived before the view and handler existed.
        onSelected(mSelected);
        return root;
    }

    @Override
    public void onDestroyView() {
        mMainHandler.removeCallbacks(mUpdateRunnable);
        super.onDestroyView();
    }
    
    public void onSelected(boolean selected) {
    	Log.e("Album", "rotate selected:" + selected +" lock:"+ this);
    	mSelected = selected;
    	
    	if (null == mMainHandler) {
    		return;
    	}
    	
    	if (selected) {
    		Log.e("Album", "rotate selected start");
    		// Removing before posting keeps a single copy queued; a repeated selection would
    		// otherwise chain a second copy and double the spin speed.
    		mMainHandler.removeCallbacks(mUpdateRunnable);
    		mMainHandler.post(mUpdateRunnable);
    	} else {
    		mMainHandler.removeCallbacks(mUpdateRunnable);
    		mRotateDegree = 0.0f;
    		mCurrentProgress = 0;
    		
            if ( null != mAlbumImageView ) {
                mAlbumImageView.setRotation(0.0f);
            }
    	}
    }

    /**
     * Needs onCreateView to have run first, as mMainHandler is used here without a null check.
     */
    public void onRotate(boolean play) {
        if (play) {
            mMainHandler.removeCallbacks(mUpdateRunnable);
            mMainHandler.post(mUpdateRunnable);
        } else {
            mMainHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    public void onProgressUpdate(int currentProgress) {
        // Progress equal to the last value means it did not advance, so the spin halts; mPending
        // records that this method halted it so the next differing value can resume it.
        if (mCurrentProgress == currentProgress) {
            mMainHandler.removeCallbacks(mUpdateRunnable);
            mPending = true;
        } else {
        	if (mPending) {
        		mMainHandler.removeCallbacks(mUpdateRunnable);
        		if (mSelected) {
        			mMainHandler.post(mUpdateRunnable);
        		}
        		mPending = false;
        	}
        }
        
        mCurrentProgress = currentProgress;
        Log.i("Album", "rotate onProgressUpdate: lock:" + this);
    }

}
