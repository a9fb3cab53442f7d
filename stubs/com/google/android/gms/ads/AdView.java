// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: there is no ad network, so no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner that shows nothing. */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for nothing: there is no ad to load. */
    public void loadAd(AdRequest adRequest) {
    }
}
