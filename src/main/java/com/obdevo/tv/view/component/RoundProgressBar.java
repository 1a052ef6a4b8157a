/*
 * Draws a stroke-only ring sized to the view. It paints a full dark grey track, then an arc for
 * the stored progress, which turns red above 90. setProgress clamps the value and asks for a
 * redraw.
 */
package com.obdevo.tv.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise to the progress (0 to 100), e.g. a volume's used space.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		// Clamped to the range, so -5 draws an empty ring and 130 a full one.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is an eighth of the shorter side, e.g. 8 px for a 64 px view. The oval is
		// inset by half of it so the stroke stays inside the bounds.
		float stroke = Math.min(getWidth(), getHeight()) / 8f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setColor(Color.DKGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(progress > 90 ? Color.rgb(0xe0, 0x40, 0x40) : Color.rgb(0x40, 0xa0, 0xf0));
		// Starts at -90 degrees, which is twelve o'clock, at 3.6 degrees per percent, so 100
		// sweeps the whole circle.
		canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
	}
}
