// Stand-in for the Google Mobile Ads SDK's banner view: an ad service that is not part of this
// code. It inflates from a layout and takes a request; no ad is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void loadAd(AdRequest adRequest) { }
}
