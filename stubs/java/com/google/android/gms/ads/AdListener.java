package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener (the ad service is not rebuilt here): the callbacks an
 * app overrides. The stand-in ads only ever call onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
