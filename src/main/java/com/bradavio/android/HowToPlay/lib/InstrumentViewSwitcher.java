/*
 * Shows the fingering variants of one note, one child view per variant, and lets the bound SeekBar
 * or variant label choose which child is visible. A subclass supplies `fingering`, `offset`,
 * `flags`, `keys` and `SVG_keys` and draws each child in `onDraw`. `init` must run after `keys`
 * and `SVG_keys` are set: it fills the SVG cache and then shows an empty note. Each call to `show`
 * rebuilds the children, filters them by model flag and restores the slider position saved in
 * SharedPreferences for that note. The mirror, signature and model setters each call `show` again
 * with the last note.
 */
package com.bradavio.android.HowToPlay.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.util.HashMap;

public abstract class InstrumentViewSwitcher extends ViewFlipper implements
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Rows are indexed by `note.toNote() - offset`, and each row holds one string per variant;
	 * `getRange` returns the row count.
	 */
	protected String[][] fingering;
	/**
	 * When non-null, the first character of every variant is a flag and is stripped before the
	 * string goes to the child view; when null, the whole string is passed on.
	 */
	protected String flags;
	protected int model;
	protected int offset;
	protected boolean mMirrored = false;
	protected String mSignature = "";
	protected String keys;
	protected int keyColor = Color.RED;
	/**
	 * Holds one SVG per key name plus the "boundary" entry; it is filled once by `init`.
	 */
	protected HashMap<String, SVG> cache = new HashMap<String, SVG>();
	private SeekBar mSeekBar;
	private TextView mVariantView, mVariantViewHdr;
	protected TextView mOvertoneView;
	/**
	 * Holds the last note passed to `show`, even before `init`, so the setters can redraw it;
	 * `currentNote` is set only once initialized and serves as the preferences key.
	 */
	private Note mNote = new Note();
	protected boolean initialized = false;
	protected int SVG_keys;
	public SharedPreferences prefs;
	private Context context;
	protected int mVariants;
	private int[] overtones;
	private int mCurVariant;
	private int overToneMode = 0;

	public InstrumentViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode())	// Edit mode -> preview
			return;
		this.context = context;
	}

	public void init() {
		if (initialized)
			return;
		prepareCache();
		show(new Note());
		initialized = true;
	}

	private void prepareCache() {
		String[] keys_array = keys.split(",");

		for (int i = 0; i < keys_array.length; ++i) {
			cache.put(keys_array[i], genKeySVG(keys_array[i]));
		}
		cache.put("boundary",
				SVGParser.getSVGFromResource(getResources(), SVG_keys));
	}

	/**
	 * The color map sets "body" and every other key to 0 and gives only the named key `keyColor`,
	 * so each cached SVG highlights a single key.
	 */
	private SVG genKeySVG(String name) {
		String[] keys_array = keys.split(",");

		final HashMap<String, Integer> keyMap = new HashMap<String, Integer>();
		keyMap.put("body", 0);
		for (int i = 0; i < keys_array.length; ++i) {
			keyMap.put(keys_array[i], name.equals(keys_array[i]) ? keyColor : 0);
		}
		return SVGParser.getSVGFromResource(getResources(), SVG_keys, keyMap);
	}

	public abstract void onDraw(Canvas canvas, InstrumentView view);

	public int getRange() {
		return fingering.length;
	}

	/**
	 * A note below `offset` gives a single child with an empty fingering and a variant count of 1,
	 * and the SeekBar is left untouched in that case.
	 */
	public void show(Note note) {
		mNote = note;
		if (!initialized)
			return;
		currentNote = note;
		int noteIndex = note.toNote() - offset;
		removeAllViews();
		if (noteIndex < 0) {
			addView(new InstrumentView(context, this, ""));
			mVariants = 1;
		} else {
			int variants = fingering[noteIndex].length;
			overtones = new int[variants];
			mVariants = 0;
			for (int cv = 0; cv < variants; ++cv) {
				String poss = fingering[noteIndex][cv];

				// first character holds the overtone digit (0-9, A-...) or the model flag
				char over = poss.length() > 0 ? poss.charAt(0) : 0;
				int overtone = over - '0';
				// Digits map to 0-9, and upper-case letters continue from 10: 'A' gives 65-48=17,
				// minus 7 is 10. Stored at the shown index, so a variant left out is overwritten.
				overtones[mVariants] = overtone > 9 ? overtone - 7 : overtone;

				// With flags, a variant is kept if its first character is a space or equals
				// `flags.charAt(model)`; for example, with flags "ab" and model 1, variants
				// starting with 'b' or ' ' are shown.
				boolean inc = true;
				if (flags != null) {
					poss = poss.substring(1);
					inc = over == ' ' || over == flags.charAt(model);
				}
				if (inc) {
					addView(new InstrumentView(context, this, poss));
					mVariants++;
				}
			}
			if (mSeekBar != null && mVariantView != null) {
				if (mVariants > 1) {
					// `onProgressChanged` is called directly with `fromUser` false, which resets
					// `displayedChild` so the restored child is selected among the freshly added
					// views.
					int perc = get_variant_perc(note);
					mSeekBar.setProgress(perc);
					mSeekBar.setVisibility(View.VISIBLE);
					onProgressChanged(mSeekBar, perc, false);
				} else {
					mSeekBar.setVisibility(View.INVISIBLE);
					mVariantViewHdr.setVisibility(View.INVISIBLE);
					mVariantView.setText("");
				}
			}
		}
		invalidate();
		requestLayout();
	}

	/**
	 * Holds the index last passed to `setDisplayedChild`; -1 forces the next progress change to
	 * select a child again.
	 */
	private int displayedChild = -1;

	private void showOvertone(int curVariant) {
		if (mOvertoneView != null) {
			mOvertoneView.setText(overtones[curVariant] - overToneMode + "");
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (!fromUser) // reset displayed child on programmatic change
			displayedChild = -1;
		// The progress is saved on every change, programmatic ones included, so reopening the note
		// restores the same variant.
		set_variant_perc(currentNote, progress);
		// This maps progress 0–100 onto equal bands of variants; for 3 variants, 32 gives 0, 67
		// gives 1 and 100 gives 2. Dividing by 101 keeps 100 below `mVariants`.
		int curVariant = progress * mVariants / 101;
		mCurVariant = curVariant;
		mVariantViewHdr.setVisibility(View.VISIBLE);
		mVariantView.setText((curVariant + 1) + "/" + mVariants);

		if (curVariant != displayedChild) {
			displayedChild = curVariant;
			setDisplayedChild(curVariant);
		}
		showOvertone(curVariant);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private android.view.View.OnClickListener onVariantViewListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// step to the next variant, wrapping around to the first
			int progress = (mCurVariant + 1) * 101 / mVariants;
			if (progress >= 100)
				progress = 0;
			// Adding half a band lands inside the next band; for 3 variants and current 0,
			// 101/3=33 plus 50/3=16 gives 49, and 49*3/101=1. From variant 2, 303/3=101 is reset
			// to 0 and gives 16, which is variant 0.
			progress += 50 / mVariants;
			mSeekBar.setProgress(progress);
		}
	};

	/**
	 * The SeekBar stays hidden until `show` finds more than one variant; both labels also step
	 * through the variants when tapped.
	 */
	public void bindToSeekbar(SeekBar seekBar, TextView variantView,
			TextView variantViewHdr) {
		mSeekBar = seekBar;
		mVariantView = variantView;
		mVariantViewHdr = variantViewHdr;
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setVisibility(View.INVISIBLE);
		mVariantView.setOnClickListener(onVariantViewListener);
		mVariantViewHdr.setOnClickListener(onVariantViewListener);
	}

	public boolean toggleMirror() {
		mMirrored = !mMirrored;
		show(mNote); // mirroring affects to variants
		return mMirrored;
	}

	public boolean isMirrored() {
		return mMirrored;
	}

	public void setMirror(boolean mirror) {
		mMirrored = mirror;
		show(mNote); // mirroring affects to variants
	}

	public void setSignature(String signature) {
		mSignature = signature;
		show(mNote);
	}

	public void setModel(int model) {
		this.model = model;
		show(mNote);
	}

	protected void bestFit(Canvas canvas, RectF vbRect, RectF window,
			boolean mirror) {
		bestFit(canvas, vbRect, window, mirror, 1f);
	}

	/**
	 * Scales by the smaller axis ratio times `scalef` and centers the result. For example, a
	 * 100×50 box in a 200×200 window gets scale 2, and its 200×100 image is shifted down by 50.
	 */
	protected void bestFit(Canvas canvas, RectF vbRect, RectF window,
			boolean mirror, float scalef) {
		float sy = window.height() / vbRect.height();
		float sx = window.width() / vbRect.width();
		float scale = Math.min(sx, sy) * scalef;

		Matrix m = canvas.getMatrix();
		// The pre-operations apply to points in reverse order, so x becomes w−x, which mirrors the
		// content across the window's width.
		if (mirror) {
			m.preScale(-1, 1);
			m.preTranslate(-window.width(), 0);
		}
		m.preTranslate(
				window.left + (window.width() - vbRect.width() * scale) / 2
						- vbRect.left * scale,
				window.top + (window.height() - vbRect.height() * scale) / 2
						- vbRect.top * scale);
		m.preScale(scale, scale);
		canvas.setMatrix(m);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press toggles mirroring, and up and move are consumed so the gesture stays with this
		// view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setMirror(!mMirrored);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			return true;
		}
		return false;
	}

	private Note currentNote;

	/**
	 * The preference key is "FingeringProgress" plus the note number; with no saved value or no
	 * prefs the result is 0, which is the first variant.
	 */
	private int get_variant_perc(Note note) {
		int val = 0;
		if (note != null && prefs != null)
			val = prefs.getInt("FingeringProgress" + note.toNote(), 0);
		return val;
	}

	private void set_variant_perc(Note note, int var) {
		if (note != null && prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("FingeringProgress" + note.toNote(), var);
			// `commit` writes synchronously on every progress change.
			editor.commit();
		}
	}
}
