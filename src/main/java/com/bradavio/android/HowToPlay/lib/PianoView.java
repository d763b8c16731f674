package com.bradavio.android.HowToPlay.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A keyboard of count keys from the lowest note. A touched key is marked and its note goes to the
 * listener.
 */
public class PianoView extends View {
	public interface Listener {
		void onNote(Note note);
	}

	private Listener listener;
	private int lowest = 0;
	private int count = 0;
	private int marked = -1;
	private Paint paint = new Paint();
	private RectF rect = new RectF();

	public PianoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setRange(Note lowest, int count) {
		this.lowest = lowest.toNote();
		this.count = count;
		marked = -1;
		invalidate();
	}

	private boolean isBlack(int key) {
		return (new Note(0, lowest + key).toKey() & 1) == 1;
	}

	/**
	 * White keys share the width; a black one straddles the edge between its white neighbours and
	 * reaches down 60% of the height.
	 */
	private RectF keyRect(int key) {
		int whites = 0, before = 0;
		for (int i = 0; i < count; ++i) {
			if (!isBlack(i)) {
				whites++;
				if (i < key)
					before++;
			}
		}
		float w = (float) getWidth() / whites;
		if (isBlack(key))
			rect.set((before - 0.3f) * w, 0, (before + 0.3f) * w, getHeight() * 0.6f);
		else
			rect.set(before * w, 0, (before + 1) * w, getHeight());
		return rect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// the white keys first, so the black ones lie on top
		for (int pass = 0; pass < 2; ++pass) {
			for (int i = 0; i < count; ++i) {
				if (isBlack(i) != (pass == 1))
					continue;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(i == marked ? Color.rgb(64, 128, 255) : pass == 1 ? Color.BLACK : Color.WHITE);
				canvas.drawRect(keyRect(i), paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.GRAY);
				canvas.drawRect(rect, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		// a black key lies over its white neighbours, so it wins where both hold the touch
		int key = -1;
		for (int i = 0; i < count; ++i) {
			if (keyRect(i).contains(event.getX(), event.getY()) && (key < 0 || isBlack(i)))
				key = i;
		}
		if (key < 0)
			return true;
		marked = key;
		invalidate();
		listener.onNote(new Note(0, lowest + key));
		return true;
	}
}
