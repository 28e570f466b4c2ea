/*
 * Shows a bar running from white through the picker's hue to black, and turns a touch position
 * from 0 to 1 into saturation and value. The ColorPicker sets the hue, and this bar redraws the
 * picker's centre when the position changes.
 */
package org.vallanix.pwgrh.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation/value bar of the colour wheel: the wheel's hue from white on the left through the
 * pure hue in the middle to black on the right.
 */
public class SVBar extends View {
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float hue = 0;
	private float position = 0.5f;
	private ColorPicker picker;

	public SVBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		markPaint.setStrokeWidth(3);
	}

	void setPicker(ColorPicker picker) {
		this.picker = picker;
	}

	void setHue(float hue) {
		this.hue = hue;
		invalidate();
	}

	int getColor() {
		// Position 0.25 gives saturation 0.5 and value 1, the middle gives the pure hue, and 0.75
		// gives saturation 1 and value 0.5.
		float saturation = Math.min(1, position * 2);
		float value = Math.min(1, 2 - position * 2);
		return Color.HSVToColor(new float[] { hue, saturation, value });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		barPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, new int[] { Color.WHITE,
				Color.HSVToColor(new float[] { hue, 1, 1 }), Color.BLACK }, null,
				Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
		float x = position * getWidth();
		markPaint.setColor(position < 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawLine(x, 0, x, getHeight(), markPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The position is clamped so a finger that slides past either end still leaves it between
		// 0 and 1.
		position = Math.max(0, Math.min(1, event.getX() / getWidth()));
		invalidate();
		// The picker's centre shows getColor from this bar, so it has to redraw too.
		if (picker != null)
			picker.invalidate();
		return true;
	}
}
