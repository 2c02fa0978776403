/*
 * Draws the text on top of whatever the progress bar paints. Both setters call invalidate, so a
 * new text or size shows on the next frame.
 */
package com.welrivik.samsung.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that draws its text centred over the bar.
 */
public class TextProgressBar extends ProgressBar {
	/**
	 * Starts empty rather than null, because onDraw measures the text even before any setText
	 * call.
	 */
	private String text = "";
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.BLACK);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		// The bounds give the glyphs' visual centre. Subtracting it from the view's centre centres
		// the text both ways: a bounds centreY of -10 in a bar 40 px high puts the baseline at 20
		// - (-10) = 30.
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		canvas.drawText(text, getWidth() / 2 - bounds.centerX(), getHeight() / 2 - bounds.centerY(), textPaint);
	}

	/**
	 * Synchronized like onDraw, so the text cannot be swapped in the middle of a draw.
	 */
	public synchronized void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTextSize(float size) {
		textPaint.setTextSize(size);
		invalidate();
	}
}
