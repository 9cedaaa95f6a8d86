package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener: the banner stand-in never loads an ad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
