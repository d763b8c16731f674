package com.bradavio.android.HowToPlay.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * One fingering variant of InstrumentViewSwitcher; the switcher draws it.
 */
public class InstrumentView extends NotAccelView {
	private final InstrumentViewSwitcher switcher;
	/**
	 * The comma-separated key ids of this fingering.
	 */
	public final String mFingering;
	public final RectF window = new RectF();

	public InstrumentView(Context context, InstrumentViewSwitcher switcher, String fingering) {
		super(context, null);
		this.switcher = switcher;
		mFingering = fingering;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		switcher.onDraw(canvas, this);
	}
}
