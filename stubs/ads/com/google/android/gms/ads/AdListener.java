// Stand-in for Google Mobile Ads: the listener an AdView reports to; no ad is ever loaded, so it hears nothing.
package com.google.android.gms.ads;

/**
 * Empty here; the real AdListener has callbacks such as onAdLoaded and onAdFailedToLoad.
 */
public abstract class AdListener {
}
