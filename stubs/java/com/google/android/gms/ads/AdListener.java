// Stand-in for the ad SDK's listener, which is not rebuilt here: the stand-in ads never fill, so
// no callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
