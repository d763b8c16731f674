/*
 * Sets up the shared instrument view switcher for the clarinet and draws it. The constructor fills
 * the base class fields: the SVG resource with the key shapes, the list of key ids, a note offset
 * and the fingering table. onDraw paints a white background and fits the clarinet drawing into the
 * view. It then draws the signature label into the area of the signature element and overlays the
 * picture of each key named in the view's current fingering. The key pictures come from a cache
 * keyed by id that the base class holds.
 */
package com.bradavio.android.HowToPlay.Clarinet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.bradavio.android.HowToPlay.lib.InstrumentView;
import com.bradavio.android.HowToPlay.lib.InstrumentViewSwitcher;

public class ClarinetViewSwitcher extends InstrumentViewSwitcher {

	private Paint sigPaint = new Paint();
	/**
	 * This is parsed while the object is built; getResources() works here because field
	 * initializers run after the View superclass constructor. It is the same raw resource assigned
	 * to SVG_keys below, and it supplies the whole-instrument picture and its bounds.
	 */
	private SVG clarinetSVG = SVGParser.getSVGFromResource(getResources(), R.raw.clarinet_simple);

	public ClarinetViewSwitcher(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		SVG_keys = R.raw.clarinet_simple;
		keys = "h0,h1,h2,h3,h4,h5,h6,k0,k1,k2,k3,k4,k5,a1,a2,a3,a4,b1,b2,b3,b4,c1,c2,c3,signature";
		// Matches the referenceNote of 52 that the clarinet activity uses as the start of the
		// piano range.
		offset = 52;		
		// Each row lists the alternative fingerings for one note, and each fingering is a
		// comma-separated set of key ids to draw as pressed. The row holding only the empty string
		// splits into one empty id, so no key is drawn unless the cache has an entry under the
		// empty id. A trailing comma, as in one fingering of a later row, is dropped by split.
		fingering = new String[][] {
				{"h0,h1,h2,h3,h4,h5,h6,b2", "h0,h1,h2,h3,h4,h5,h6,b2,c1", "h0,h1,h2,h3,h4,h5,h6,b4,c2",
					"h0,h1,h2,h3,h4,h5,h6,c2"},
				{"h0,h1,h2,h3,h4,h5,h6,b4", "h0,h1,h2,h3,h4,h5,h6,c1"},
				{"h0,h1,h2,h3,h4,h5,h6,b1", "h0,h1,h2,h3,h4,h5,h6,c3", "h0,h1,h2,h3,h4,h5,h6,b4,c3"},
				{"h0,h1,h2,h3,h4,h5,h6"},
				{"h0,h1,h2,h3,h4,h5,h6,b3"},
				{"h0,h1,h2,h3,h4,h5"},
				{"h0,h1,h2,h3,h4"},
				{"h0,h1,h2,h3,h5", "h0,h1,h2,h3,h4,k5"},
				{"h0,h1,h2,h3"},
				{"h0,h1,h2,h3,k4"},
				{"h0,h1,h2"},
				{"h0,h1,h2,a1", "h0,h1,h2,k3", "h0,h1,h4", "h0,h1,h5"},
				{"h0,h1"},
				{"h0"},
				{"h1", "h0,a1,a2"},
				{""},
				{"k1"},
				{"k2"},
				{"k0,k2", "k2,a3"},
				{"k0,h0,h1,h2,h3,h4,h5,h6,b2", "k0,h0,h1,h2,h3,h4,h5,h6,b2,c1", "k0,h0,h1,h2,h3,h4,h5,h6,b4,c2",
					"k0,h0,h1,h2,h3,h4,h5,h6,c2", "k0,k2,a3"},
				{"k0,h0,h1,h2,h3,h4,h5,h6,b4", "k0,h0,h1,h2,h3,h4,h5,h6,c1", "k0,k2,a3,a4"},
				{"k0,h0,h1,h2,h3,h4,h5,h6,b1", "k0,h0,h1,h2,h3,h4,h5,h6,c3", "k0,h0,h1,h2,h3,h4,h5,h6,b4,c3"},
				{"k0,h0,h1,h2,h3,h4,h5,h6"},
				{"k0,h0,h1,h2,h3,h4,h5,h6,b3"},
				{"k0,h0,h1,h2,h3,h4,h5"},
				{"k0,h0,h1,h2,h3,h4"},
				{"k0,h0,h1,h2,h3,h5", "k0,h0,h1,h2,h3,h4,k5"},
				{"k0,h0,h1,h2,h3"},
				{"k0,h0,h1,h2,h3,k4"},
				{"k0,h0,h1,h2"},
				{"k0,h0,h1,h2,a1", "k0,h0,h1,h2,k3", "k0,h0,h1,h4", "k0,h0,h1,h5"},
				{"k0,h0,h1"},
				{"k0,h0"},
				{"k0,h0,h2,h3,h4,h5"},
				{"k0,h0,h2,h3,h4,b3", "k0,h0,k1,a1", "k0,h0,k1"},
				{"k0,h0,h2,h3,h5,b3", "k0,h0,h2,h3,h4,k5,b3", "k0,h0,h2,h3,h6,b3"},
				{"k0,h2,h3,b3"},
				{"k0,h2,h3,k4,b3", "k0,h0,h1,h2,h3,h4,h5,h6,k4"},
				{"k0,h0,h2,b3", "k0,h0,h1,h2,h4,h5,h6,b3",  "k0,h0,h1,h2,h3,h4,h5,k4"},
				{"k0,h0,h1,b3", "k0,h0,h3,k4,b1", "k0,h0,h2,b3,a1", "k0,h0,h2,h4,h5,b3",
					"k0,h0,h1,h4,h5,b3", "k0,h0,h2,h3,h4,h5,b3"},
				{"k0,h0,h4,b3", "k0,h0,a1,b3", "k0,h0,k4,a2,b3", "k0,h0,h2,h5,b3", "k0,h0,h2,a1,a2",
					"k0,h0,h2,h3,h5,b4", "k0,h0,h2,h3,c1,h5", "k0,h0,k1,h1,h6,b3", "k0,h0,h2,h3,h4,b1", "k0,h0,h2,h3,c3,h4",
					"k0,h0,h3,k4,a3,a4"},		
				{"k0,h4,h5,b1","k0,h0,h2,h3,b3", "k0,h0,h2,h3,b1", "k0,h0,h2,h3,b4", "k0,h0,h2,h3,c1", "k0,h0,h2,h3,c3",
					"k0,h2,h3,h4,h6,b1", "k0,h2,h3,h4,h6,b1", "k0,h0,h2,h3,a1,b1", "k0,h0,h2,h3,a1,c3"},
				{"h2", "k0,h2", "k0,h0,k1,h2,h3,b1", "k0,h0,k1,h2,h3,k4,b1", "k0,h0,k1,h2,h3,k4,b3",
					"k0,h0,h1,h2,h3,h4,h5,h6,b4", "k0,h0,h2,h3,k4,h4,h5,h6,b4", "k0,h0,h1,h2,h3,c1,h4,h5,h6"},
				{"k0,h0,k1,h1,h2,h4,h5", "k0,h0,h1,h2,h4,h5,b1", "k0,h0,h1,h2,c1,h4,h5,b1",
					"k0,h0,k1,h1,h2,h4,h5,b1", "k0,h0,k1,h1,h2,c3,h4,h5,b3", "k0,h0,k1,h1,h2,k4,h4,h5,b3",
					"k0,h0,h2,c3,h4,h5,b3,"},
				{"k0,h0,h1,h4,b4", "k0,h0,h1,c1,h4",
					"k0,h0,k1,h1,h4,b1", "k0,h0,k1,h1,c3,h4",
					"k0,h0,k1,h1,k4,h4", "k0,h0,k1,h4,b3", "k0,h0,k2,h1,h4,b3"},
				{"k0,h0,h1,h2,h3,h4,h5,h6,b3",
					"k0,h0,h1,a1,a2,a3,h4,b3",
					"k0,h0,h1,c1,a1,a2,a3,h4",
					"k0,h0,k1,h1,c3,a1,a2,a3,h4",
					"k0,h0,k1,h1,a1,a2,a3,h4,b1"},
				{"k0,h0,h1,h2,h3,h4,h5,b2",
					"k0,h0,h2,h3",
					"k0,h0,h3,h6,b3",
					"k0,h0,h3,a1,a2",
					"k0,h0,h2,h3,b3"},
				{"k0,h0,h2,h3,h4,h6", "k0,h0,h1,h2,h3,c2,h4,h5,h6,b4"},
				{"k0,h0,k1,h1,h4,h5,h6,b3", "k0,h0,h1,h2,h4,h5,h6,b3"},
				{"k0,h0,h1,h2,h3,h4,h5,h6"},
				{"k0,h0,h1,h2,h3,h4,h5,h6,b3", "k0,h0,h2,h3,h4,h6,b3"},
				{"k0,h0,h1,h2,h4,h5,h6", "k0,h0,h2,c2,h5,b3"},
				{"k0,h0,k1,h2,c2,h5,b3"},
				{"k0,h0,h2,h3,b3"}
		};
	}
	
	@Override
	public void onDraw(Canvas canvas, InstrumentView v)
	{
		// clear the canvas
		canvas.drawColor(Color.WHITE);

		// draw the instrument
		RectF limits = clarinetSVG.getLimits();
		int h = getHeight();
		int w = getWidth();
		// Keeps a 5 pixel margin on every side. The window is stored on the view, and bestFit maps
		// the SVG bounds onto it with the mirror flag before any picture is drawn.
		v.window.set(5, 5, w-5, h-5);
		bestFit(canvas, limits, v.window, mMirrored);

		canvas.drawPicture(clarinetSVG.getPicture());
		
		// draw the signature
		drawSignature(canvas, cache.get("signature").getLimits(), mSignature);

		// mFingering is one fingering string; ids not in the cache are skipped rather than
		// failing.
		String[] active_keys = v.mFingering.split(",");
		for(int i=0; i<active_keys.length; i++)
		{
			if(cache.containsKey(active_keys[i]))
			{
				canvas.drawPicture(cache.get(active_keys[i]).getPicture());
			}
		}
	}
	
	/**
	 * Draws label centred horizontally on target, with its baseline on target's bottom edge,
	 * scaled to fit. The text is measured at size 12, and 0.1 is added to both sizes so an empty
	 * label does not divide by zero. The scale is the smaller of the two ratios: for a 40 by 20
	 * target and a label 30 wide with 14 font spacing, it is min(20/14.1, 40/30.1), about 1.33, so
	 * the width limits it.
	 */
	private void drawSignature(Canvas canvas, RectF target, String label)
	{
		Paint paint = sigPaint;

		// compute size of string
		paint.setColor(0xffcccc00);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setAntiAlias(true);
		float width = 0.1f + paint.measureText(label);
		float height = 0.1f + paint.getFontSpacing();

		float scale = Math.min( target.height() / height, target.width() / width);
		
		canvas.save();
		Matrix transform = canvas.getMatrix();
		// Translating before scaling keeps the offset in unscaled canvas units, so the text is
		// scaled about the target's bottom centre.
		transform.preTranslate(target.centerX(), target.bottom);
		transform.preScale(scale, scale);
		canvas.setMatrix(transform);
		canvas.drawText(label, 0, 0, paint);
		// Undoes the matrix change so later drawing is unaffected.
		canvas.restore();
	}	
	


}
