// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: there is no ad network, so no ad is ever served.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
