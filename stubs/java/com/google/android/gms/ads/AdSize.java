package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad sizes (the ad service is not rebuilt here).
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
