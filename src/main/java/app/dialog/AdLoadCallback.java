/*
 * Receives the result of an interstitial ad load. onAdLoaded stores the ad in the activity's
 * interstitialAd field, replacing any ad stored there before.
 */
package app.dialog;

import com.game.wifiwebcam2.MainActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps a loaded interstitial in the activity until MESSAGE_AD_SHOW shows it; a failed load leaves
 * the activity as it is.
 */
public final class AdLoadCallback extends InterstitialAdLoadCallback {
  public final MainActivity activity;

  public AdLoadCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onAdLoaded(InterstitialAd ad) {
    this.activity.interstitialAd = ad;
  }
}
