package com.lannotro.storeshare.contacts;

import android.content.Context;

/**
 * The screen's density, to turn dp into pixels.
 */
public class Screen {
    private final float density;

    public Screen(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public int dip2px(float dip) {
        return (int) (dip * density + 0.5f);
    }
}
