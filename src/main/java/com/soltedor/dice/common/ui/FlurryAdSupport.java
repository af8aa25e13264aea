/*
 * Wraps one Flurry banner bound to an activity, a container and an ad space. The constructor
 * creates the banner and hooks up an inner listener. startup applies optional test targeting and
 * asks for a fetch, and shutdown destroys the banner. When the fetch completes, the listener
 * displays the ad itself, so callers only need startup after construction and shutdown when done.
 * The other callbacks just log, except onError, which destroys the banner.
 */
package com.soltedor.dice.common.ui;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdTargeting;

/**
 * Support class for placing Flurry ads on view.
 */
public final class FlurryAdSupport {
  public static final String LOG_TAG = FlurryAdSupport.class.getSimpleName();

  private Activity activity;
  private ViewGroup viewGroup;
  private String adSpaceName;
  private FlurryAdBanner flurryAdBanner;
  private AdBannerListener adListener;

  public FlurryAdSupport(Activity activity, ViewGroup viewGroup, String adSpaceName) {
    this.activity = activity;
    this.viewGroup = viewGroup;
    this.adSpaceName = adSpaceName;

    flurryAdBanner = new FlurryAdBanner(activity, viewGroup, adSpaceName);
    adListener = new AdBannerListener();
    flurryAdBanner.setListener(adListener);
  }

  /**
   * With false, no targeting is set at all; with true, test ads are requested before the fetch
   * starts.
   */
  public void startup(boolean enableTestAds) {
    if (enableTestAds) {
      FlurryAdTargeting adTargeting = new FlurryAdTargeting();
      adTargeting.setEnableTestAds(true);
      flurryAdBanner.setTargeting(adTargeting);
    }
    flurryAdBanner.fetchAndDisplayAd();
  }

  public void shutdown() {
    flurryAdBanner.destroy();
  }

  private class AdBannerListener implements FlurryAdBannerListener {
    @Override public void onFetched(FlurryAdBanner adBanner){
      Log.d(LOG_TAG, "onFetched");
      // Display is triggered here rather than in startup, because the ad can only be shown once
      // the fetch has finished.
      adBanner.displayAd();
    }

    @Override public void onRendered(FlurryAdBanner adBanner){
      Log.d(LOG_TAG, "onRendered");
    }

    @Override public void onShowFullscreen(FlurryAdBanner adBanner){
      Log.d(LOG_TAG, "onShowFullscreen");
    }
    @Override public void onCloseFullscreen(FlurryAdBanner adBanner) {
      Log.d(LOG_TAG, "onCloseFullscreen");
    }
    @Override public void onAppExit(FlurryAdBanner adBanner) {
      Log.d(LOG_TAG, "onAppExit");
    }
    @Override public void onClicked(FlurryAdBanner adBanner){
      Log.d(LOG_TAG, "onClicked");
    }
    @Override public void onVideoCompleted(FlurryAdBanner adBanner) {
      Log.d(LOG_TAG, "onVideoCompleted");
    }

    /**
     * The error code is logged, and the failed banner is destroyed rather than retried.
     */
    @Override public void onError(FlurryAdBanner adBanner, FlurryAdErrorType adErrorType, int errorCode) {
      Log.e(LOG_TAG, "onError: adErrorType=" + adErrorType.name() + ", errorCode=" + errorCode);
      adBanner.destroy();
    }
  }


}
