package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' NativeExpressAdView, which is not served here: a loaded ad
 * shows as the word "Ad".
 */
public class NativeExpressAdView extends TextView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets the text; Google's view requests an ad over the network.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }
}
