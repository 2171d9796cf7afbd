package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request (the ad service is not rebuilt here). It carries
 * nothing: no ad is ever served for it.
 */
public class AdRequest {
    /** The error code the stand-in ads report: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
