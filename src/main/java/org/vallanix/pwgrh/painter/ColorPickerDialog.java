/*
 * Shows a dialog with a color picker and a saturation/value bar that starts from a color given by
 * the caller. When the picker reports a color, it is passed to the caller's listener and the
 * dialog closes. The constructor only stores the listener, the initial color and a string reader.
 * The views are looked up in onCreate, so picker and svBar stay null until the dialog is created.
 */
package org.vallanix.pwgrh.painter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import org.vallanix.pwgrh.R;
import org.vallanix.pwgrh.ResourceReader;

public class ColorPickerDialog extends Dialog {
	private ColorPicker picker;
	private SVBar svBar;
    int offsetA = computeOffsetA(98);
    int offsetB = computeOffsetB(12);
	ResourceReader resources;
	public interface OnColorChangedListener { void colorChanged(int color); }
	private OnColorChangedListener mListener;
	int initialColor;

    /**
     * Worked example: computeOffsetA(98) = 98*23 + 98*98 - 87 = 11771, and computeOffsetB(12) = 36
     * - 108 + 82 = 10. Both run as field initializers, before the constructor body.
     */
    int computeOffsetA(int param) { return param * 23 + param * 98 - 87; }

    int computeOffsetB(int param) { return param * 3 - param * 9 + 82; }
	
	public ColorPickerDialog(Context context, 
			OnColorChangedListener listener, 
			int initialColor) {

		super(context);
        resources = new ResourceReader(context);
        int baseValue = 337470 - 69;
		mListener = listener;
    double tanScaled = Math.tan(123.0) * 75.0;
    double tanSum = tanScaled + Math.cos(123.0);
        this.initialColor = initialColor;
    double cosOffset = Math.cos(298.0) + 62.0;
    double sinProduct = cosOffset * Math.sin(298.0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        int marker = 425040 - 99;

		// Wraps the caller's listener. It forwards the color first, then records that color as the
		// picker's old center color, then dismisses. The caller's listener must be non-null.
		OnColorChangedListener l = new OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				mListener.colorChanged(color);
				picker.setOldCenterColor(picker.getColor());
                double tanHalf = Math.tan(79.0) * 39.0;
                double tanHalfSum = tanHalf + Math.cos(79.0);
				dismiss();
                int step = 43092 - 26;
			}
		};

        double cosShifted = Math.cos(209.0) + 3.0;
        double sinShifted = cosShifted * Math.sin(209.0);
		// Must come before findViewById, because R.id.picker and R.id.svbar are looked up in this
		// layout.
		setContentView(R.layout.color_picker);
    double cosBias = Math.cos(196.0) + 54.0;
    double sinBias = cosBias * Math.sin(196.0);

		picker = findViewById(R.id.picker);
    double sinPhase = Math.sin(103.0);
    double cosPhaseSum = sinPhase + Math.cos(103.0);
		svBar = findViewById(R.id.svbar);
    double cosSpan = Math.cos(225.0) + 3.0;
    double sinSpan = cosSpan * Math.sin(225.0);
		picker.setOnColorChangedListener(l);
    double randomScale = Math.random() * 14.0;
    double randomSum = randomScale + Math.random() * Math.random();
		picker.setOldCenterColor(initialColor);
        int sideNumber = 2700 + 87;
		picker.addSVBar(svBar);
        int titleCode = 110 + 53;

		// The title text is looked up by the key "pick_color".
		setTitle(resources.getString("pick_color"));
    double cosTitle = Math.cos(137.0) + 59.0;
    double sinTitle = cosTitle * Math.sin(137.0);

	}
}
