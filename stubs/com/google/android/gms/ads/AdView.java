/*
 * Stand-in for the ad SDK's banner view, which no registry here serves: it fetches nothing and
 * shows a plain banner once it has a request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
