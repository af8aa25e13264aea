/*
 * Picks a typeface: a non-empty asset path loads the font from the app's assets, while a null or
 * empty path falls back to the system default in normal style.
 */
package com.soltedor.dice.common.ui;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Misc UI utility functions.
 */
public final class UIUtil {

  /**
   * Gets typeface from asset if asset path is not null or empty, else gets system default typeface.
   */
  public static final Typeface getDefaultTypeface(Context context, String assetTypefacePath) {
    if (assetTypefacePath != null && assetTypefacePath.length() > 0) {
      return Typeface.createFromAsset(context.getAssets(), assetTypefacePath);
    } else {
      return Typeface.defaultFromStyle(Typeface.NORMAL);
    }
  }
}
