// Stand-in for Google Mobile Ads' AdView (an ad service, not rebuilt here): an empty FrameLayout
// that layouts can hold and that, holding no ad, takes no room; loadAd loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
