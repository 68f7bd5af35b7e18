/*
 * Holds shared constants: the Play Store package and activity names, and the update states none,
 * available and forced.
 */
package com.lannotro.storeshare.upgrade;

public class NetConfs {

    public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    public static final String GOOGLE_PLAY_CLASS_NAME = "com.android.vending.AssetBrowserActivity";

    //更新状态
    public static final int UPDATE_NONE = 0;
    public static final int UPDATE_AVAILABLE = 1;
    public static final int UPDATE_FORCE = 2;
}
