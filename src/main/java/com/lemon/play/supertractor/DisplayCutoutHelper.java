/*
 * Sets the window's display cutout mode by writing the given value into the supplied layout
 * attributes.
 */
package com.lemon.play.supertractor;

import android.view.WindowManager;

public final class DisplayCutoutHelper {
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attributes, int layoutInDisplayCutoutMode) {
        attributes.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
