/*
 * Holds one global, mutable flag, displayUpgrade, false until set.
 */
package com.lannotro.storeshare.upgrade.constants;

public class Constant {
    public static Boolean displayUpgrade = false;
}
