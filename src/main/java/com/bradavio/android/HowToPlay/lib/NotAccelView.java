package com.bradavio.android.HowToPlay.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view drawn in software: a hardware canvas cannot draw the pictures of the SVG art.
 */
public class NotAccelView extends View {

	public NotAccelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
