/*
 * Draws a hue ring and a two-half centre disc, and turns touches on the ring into a hue. The hue
 * is pushed into a linked SVBar, which adds saturation and value and so decides getColor. addSVBar
 * links the two both ways, so a drag on either view redraws the centre's right half. A press that
 * starts and ends inside the centre hands the current colour to the listener.
 */
package org.vallanix.pwgrh.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: a hue ring around a centre whose left half shows the old colour and whose right
 * half the colour being chosen. Dragging on the ring sets the hue; tapping the centre hands the
 * colour on.
 */
public class ColorPicker extends View {
	/**
	 * Red comes again at the end so the sweep gradient closes without a seam at 360 degrees, and
	 * the six equal steps put each colour at its HSV hue (yellow at 60, green at 120).
	 */
	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED };
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float hue = 0;
	private int oldColor = Color.BLACK;
	private boolean centerPressed;
	private SVBar bar;
	private ColorPickerDialog.OnColorChangedListener listener;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	public void setOldCenterColor(int color) {
		oldColor = color;
		invalidate();
	}

	/** Hue from the ring, saturation and value from the bar. */
	public int getColor() {
		// With no bar linked, saturation and value are both 1, so a hue of 120 gives pure green.
		return bar != null ? bar.getColor() : Color.HSVToColor(new float[] { hue, 1, 1 });
	}

	public void setOnColorChangedListener(ColorPickerDialog.OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void addSVBar(SVBar bar) {
		this.bar = bar;
		bar.setPicker(this);
		bar.setHue(hue);
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		ringPaint.setShader(new SweepGradient(cx, cy, HUES, null));
		ringPaint.setStrokeWidth(r * 0.3f);
		canvas.drawCircle(cx, cy, r * 0.85f, ringPaint);
		RectF center = new RectF(cx - r * 0.5f, cy - r * 0.5f, cx + r * 0.5f, cy + r * 0.5f);
		centerPaint.setColor(oldColor);
		// Angles run clockwise from the right, so the arc from 90 to 270 is the left half; the old
		// colour goes there and the current one on the right.
		canvas.drawArc(center, 90, 180, true, centerPaint);
		centerPaint.setColor(getColor());
		canvas.drawArc(center, 270, 180, true, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - getWidth() / 2f, y = event.getY() - getHeight() / 2f;
		boolean inCenter = Math.hypot(x, y) <= radius() * 0.5f;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			centerPressed = inCenter;
		// ACTION_DOWN falls through on purpose, so a press on the ring sets the hue at once.
		case MotionEvent.ACTION_MOVE:
			if (!centerPressed) {
				// atan2 with y pointing down gives clockwise angles, like the sweep gradient; a
				// touch straight above the centre gives -90, which becomes 270.
				hue = (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
				if (bar != null)
					bar.setHue(hue);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (centerPressed && inCenter && listener != null)
				listener.colorChanged(getColor());
			centerPressed = false;
			break;
		}
		return true;
	}
}
