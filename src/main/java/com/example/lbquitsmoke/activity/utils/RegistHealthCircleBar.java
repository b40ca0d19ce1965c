/*
 * update sets the target and step and asks for a redraw. Each onDraw draws the current shown value
 * and, if it differs from the target, moves it one step and redraws again. The animation therefore
 * runs frame by frame until shown equals value.
 */
package com.example.lbquitsmoke.activity.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The health index ring: a grey ring with a coloured arc of value/100 of the circle, and the value
 * in the middle. After update the arc moves towards the new value by step per frame.
 */
public class RegistHealthCircleBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int value;
	/**
	 * The value drawn now; starts at 0.
	 */
	private int shown;
	private int step;

	public RegistHealthCircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void update(int value, int step) {
		this.value = value;
		this.step = step;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// A 120 px square gives a 10 px stroke; the oval is inset by half a stroke so the ring
		// stays inside the view.
		float stroke = size / 12;
		float left = (getWidth() - size) / 2 + stroke / 2;
		float top = (getHeight() - size) / 2 + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x2e, 0x9b, 0xe6));
		// Starts at the top (-90 degrees) and runs clockwise, e.g. 75 sweeps 270 degrees.
		canvas.drawArc(oval, -90, shown * 360f / 100, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		// The baseline is moved down by size/12 so the number sits roughly centred.
		canvas.drawText(String.valueOf(shown), getWidth() / 2f, getHeight() / 2f + size / 12, paint);
		if (shown != value) {
			// The move is clamped to step and never passes the target, e.g. from 0 to 12 with step
			// 5, shown goes 5, 10, 12.
			shown += Math.max(-step, Math.min(step, value - shown));
			invalidate();
		}
	}
}
