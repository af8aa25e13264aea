/*
 * Builds a standard-size AdMob banner, adds it to a caller's view group and loads it at once. The
 * request building is split into refreshAd so an existing banner can be reloaded later with a new
 * set of keywords.
 */
package com.soltedor.dice.common.ui;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Supports adding admob banner to view.
 */
public final class AdmobAdSupport {

  private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

  public static final String ADMOB_APP_ID_LITE = "ca-app-pub-0000000000000000~0000000000";

  /**
   * Adds admob banner ad to view.
   *
   * @param activity Activity to receive ad.
   * @param view View to add ad to.
   */
  public static void addAdBanner(
      final Activity activity, final ViewGroup view, final String[] adKeywords) {
    // Create an ad.
    AdView adView = new AdView(activity);
    // Size and ad unit are set before the view is attached and loaded, since refreshAd below
    // starts the load right away and the banner needs both first.
    adView.setAdSize(AdSize.BANNER);
    adView.setAdUnitId(AD_UNIT_ID);

    // Add the AdView to the view hierarchy. The view will have no size until the ad is loaded.
    view.addView(adView);

    // Create an ad request.
    refreshAd(adView, adKeywords);
  }

  /**
   * Builds a fresh request on every call, so keywords from an earlier load are not carried over; a
   * null array loads with no keywords.
   */
  public static void refreshAd(AdView adView, String[] adKeywords) {
    AdRequest.Builder builder = new AdRequest.Builder();
    if (adKeywords != null) {
      for (String keyword : adKeywords) {
        builder.addKeyword(keyword);
      }
    }
    adView.loadAd(builder.build());
  }
}
