/*
 * Stand-in for the SlidingMenu library's SlidingMenuActivity (outside code that no registry serves): a support
 * FragmentActivity whose content (the view given to setContentView) slides aside to show a menu view behind it.
 */
package com.slidingmenu.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenuActivity extends FragmentActivity {

    /** Part of the width the content slides by when the menu shows. */
    private static final float BEHIND_WIDTH = 0.8f;

    private FrameLayout mBehind;
    private FrameLayout mAbove;
    private boolean mBehindShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mBehind = new FrameLayout(this);
        mBehind.setVisibility(View.GONE);
        mAbove = new FrameLayout(this);
        root.addView(mBehind, new FrameLayout.LayoutParams((int) (getResources().getDisplayMetrics().widthPixels
                * BEHIND_WIDTH), ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(mAbove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(root);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, mAbove, false));
    }

    @Override
    public void setContentView(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view);
    }

    public void setBehindContentView(int layoutResID) {
        mBehind.removeAllViews();
        mBehind.addView(getLayoutInflater().inflate(layoutResID, mBehind, false));
    }

    public boolean isBehindShowing() {
        return mBehindShowing;
    }

    /** Shows the menu if the content shows, else the content. */
    public void toggle() {
        mBehindShowing = !mBehindShowing;
        mBehind.setVisibility(mBehindShowing ? View.VISIBLE : View.GONE);
        mAbove.setTranslationX(mBehindShowing ? mBehind.getLayoutParams().width : 0);
    }
}
