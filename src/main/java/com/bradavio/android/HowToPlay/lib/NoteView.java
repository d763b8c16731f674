/*
 * Draws one note on a staff from layers of a single SVG resource. `init` turns each named object
 * into a Picture with every other object hidden. `onDraw` fits the base staff into the view, then
 * uses the key from `showNote` to choose the clef, accidental, ledger lines and octave marks, each
 * drawn shifted vertically. A touch switches between sharp and flat spelling and updates the bound
 * label. `onMeasure` keeps the height proportional to the base picture.
 */
package com.bradavio.android.HowToPlay.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.larvalabs.svgandroid.SVGParser;

import java.util.HashMap;

public class NoteView extends NotAccelView {
	private static final int octLineShift = 1;
	private final String objects = "base,gclef,fclef,note,flat,sharp,lineX,line8va,text8va,text15ma,line8vb,text8vb";
	/**
	 * The vertical shift for one staff position; two consecutive key values share a position, and
	 * an odd key marks an accidental.
	 */
	private final int keyStep = -3;

	private final int keyOffset = 60; // middle C
	private final int firstXlineBelow = keyOffset - 3;
	private final int firstXlineAbove = 80;
	private final int xlineAboveOffset = 6;

	private final int first8va = 96;
	private final int first8vb = 41;

	/**
	 * For the F clef, the key is raised by 2×12 = 24, which is 12 staff positions, so bass notes
	 * land on the same lines.
	 */
	private final int fclefShift = 12;
	private final int firstGclef = 44;
	private final int gclefHyst = 11;

	private final int first15ma = 110;

	private HashMap<String, Picture> cache = new HashMap<String, Picture>();
	private int mKey = -1;
	private boolean mFlatMode = false;
	private TextView mTextView = null;
	private Note mNote = null;
	private int mStyle = 0;
	private boolean fcleff = false;

	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) // Edit mode -> preview
			return;
	}

	private boolean initialized = false;

	public void init() {
		if (!initialized)
			prepareCache();
		initialized = true;
	}

	/**
	 * Returns the width times the base picture's aspect ratio, or 100 before `init`.
	 */
	public int idealHeight(int width) {
		if (isInEditMode() || !initialized) // Edit mode -> preview
			return 100;
		return (int) (cache.get("base").getHeight() * ((float) width / cache.get("base")
				.getWidth()));
	}

	private void prepareCache() {
		String[] objects_array = objects.split(",");
		for (int i = 0; i < objects_array.length; ++i) {
			cache.put(objects_array[i], extractPicture(objects_array[i]));
		}
	}

	private Picture extractPicture(String name) {

		final HashMap<String, Integer> objMap = new HashMap<String, Integer>();

		final String[] objects_array = objects.split(",");
		// hide every object except the requested one
		for (int i = 0; i < objects_array.length; ++i) {
			if (!objects_array[i].equals(name))
				objMap.put(objects_array[i], 0);
		}
		// The resource is parsed again for each object.
		return SVGParser.getSVGFromResource(getResources(), R.raw.note, objMap)
				.getPicture();
	}

	/**
	 * These rectangles are reused by every `onDraw` call.
	 */
	RectF window = new RectF(), object = new RectF();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!initialized)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFlatMode = !mFlatMode;
			refreshNoteName();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			return true;
		default:
			return false;
		}
	}

	public boolean isFlatMode() {
		return mFlatMode;
	}

	public void switchFlatMode() {
		mFlatMode = !mFlatMode;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (isInEditMode() || !initialized)
			return;

		canvas.drawColor(Color.WHITE);

		int height = getHeight();
		int width = getWidth();

		window.set(5, 5, width - 5, height - 5);
		Picture base = cache.get("base");
		object.set(0, 0, base.getWidth(), base.getHeight());

		bestFit(canvas, object, window);

		// If the canvas cannot draw pictures, nothing beyond the blank background is drawn.
		try {
			canvas.drawPicture(base);
		} catch (UnsupportedOperationException e) {
			return;
		}

		int key = mKey;
		// `mKey` starts at -1, so only the staff appears until `showNote` supplies a positive key.
		if (key <= 0)
			return;

		// hysteresis keeps the current clef near the switching point
		fcleff = key < firstGclef + (fcleff ? gclefHyst : 0);
		if (fcleff)
			key += 2 * fclefShift;

		// `semi` is taken before the flat shift. Key 61 in sharp mode stays at key 60's position
		// with a sharp; in flat mode it becomes 62, one position up (-3) with a flat.
		boolean semi = (key & 1) == 1;
		if (mFlatMode)
			key++;

		// Keys from 110 drop by 28 under "15ma" and keys from 96 drop by 14 under "8va"; keys up
		// to 41 rise by 14 under "8vb".
		int _8va = 0;
		if (key >= first15ma)
			_8va = 28;
		else if (key >= first8va)
			_8va = 14;

		int _8vb = 0;
		if (key <= first8vb)
			_8vb = -14;

		// The bracket positions use the key before the octave shift is removed.
		int _8va_key = keyStep * ((key + 1 - first8va - _8va + 14 + 1) >> 1);
		int _8vb_key = keyStep * ((key - first8vb + _8vb + 14 + 1) >> 1);
		key -= _8va + _8vb;
		// For example, key 64 gives -3×((64−60)>>1) = -6, two positions above middle C.
		int base_key = keyStep * ((key - keyOffset) >> 1);

		drawPic(canvas, fcleff ? "fclef" : "gclef", 0);

		drawPic(canvas, "note", base_key);
		if (semi)
			drawPic(canvas, mFlatMode ? "flat" : "sharp", base_key);

		// For example, key 53 gives (61−53)>>2 = 2 ledger lines below the staff, and key 57 gives
		// 1.
		int xlob = Math.max(0, (firstXlineBelow + 4 - key) >> 2);
		for (int xline = 0; xline < xlob; ++xline) {
			drawPic(canvas, "lineX", -xline * keyStep * 2);
		}

		// For example, key 80 gives one ledger line, drawn at offset 6×(-6) = -36.
		int xlab = Math.max(0, (key - firstXlineAbove + 4) >> 2);
		for (int xline = 0; xline < xlab; ++xline) {
			drawPic(canvas, "lineX", (xline + xlineAboveOffset) * keyStep * 2);
		}
		if (_8va > 0) {
			drawPic(canvas, "line8va", _8va_key);
			drawPic(canvas, _8va == 14 ? "text8va" : "text15ma", _8va_key);
		}
		if (_8vb < 0) {
			drawPic(canvas, "line8vb", _8vb_key);
			drawPic(canvas, "text8vb", _8vb_key);
		}

	}

	/**
	 * Fits like the switcher's version, but the picture is aligned to the top of the window rather
	 * than centered vertically.
	 */
	private void bestFit(Canvas canvas, RectF vbRect, RectF window) {
		float sy = window.height() / vbRect.height();
		float sx = window.width() / vbRect.width();
		float scale = Math.min(sx, sy);

		Matrix m = canvas.getMatrix();

		m.preTranslate(window.left + (window.width() - vbRect.width() * scale)
				/ 2 - vbRect.left * scale, window.top - vbRect.top * scale);

		m.preScale(scale, scale);
		canvas.setMatrix(m);
	}

	/**
	 * `save` and `restore` keep each shift from carrying over to the next picture; an unknown name
	 * draws nothing.
	 */
	private void drawPic(Canvas canvas, String picName, int shift) {
		Picture pic = cache.get(picName);
		if (pic == null)
			return;

		canvas.save();

		Matrix m = canvas.getMatrix();

		m.preTranslate(0, shift);

		canvas.setMatrix(m);
		canvas.drawPicture(pic);

		canvas.restore();
	}

	private void refreshNoteName() {
		if (mTextView != null)
			mTextView.setText(mNote.toString(mStyle, isFlatMode()));
	}

	/**
	 * `style` and the flat mode choose how the name of `note` is written into `noteNameView`.
	 */
	public void showNote(Note note, TextView noteNameView, int style) {
		mNote = note;
		mKey = note.toKey();
		mTextView = noteNameView;
		mStyle = style;
		refreshNoteName();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (cache == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The width comes from the spec, and the height follows the picture's aspect ratio.
		int width = View.MeasureSpec.getSize(widthMeasureSpec);

		setMeasuredDimension(width, idealHeight(width));
	}
}
