package org.vallanix.pwgrh.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The lesson's step picture with strokes drawn over it. Strokes are kept in the picture's own
 * coordinates on a layer of their own, so they move and zoom with the picture and the eraser
 * rubs out only them. In drag mode one finger moves the picture and two pinch-zoom it.
 */
public class classKOEOKYWJS extends ImageView {
	public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean drag = true;
	private boolean eraser = false;
	private Matrix move = new Matrix();
	private ArrayList<Pair<Path, Paint>> strokes = new ArrayList<Pair<Path, Paint>>();
	private ArrayList<Pair<Path, Paint>> undone = new ArrayList<Pair<Path, Paint>>();
	private float lastX, lastY;
	private ScaleGestureDetector scaler;

	public classKOEOKYWJS(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(24);
		scaler = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						move.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						invalidate();
						return true;
					}
				});
	}

	/** From the picture's coordinates to the view's. */
	private Matrix toView() {
		Matrix m = new Matrix(getImageMatrix());
		m.postConcat(move);
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(move);
		super.onDraw(canvas);
		canvas.concat(getImageMatrix());
		canvas.saveLayer(null, null);
		for (Pair<Path, Paint> stroke : strokes)
			canvas.drawPath(stroke.first, stroke.second);
		canvas.restore();
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drag) {
			scaler.onTouchEvent(event);
			if (event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE)
				move.postTranslate(event.getX() - lastX, event.getY() - lastY);
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			return true;
		}
		Matrix inverse = new Matrix();
		toView().invert(inverse);
		float[] p = { event.getX(), event.getY() };
		inverse.mapPoints(p);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Paint paint = new Paint(mPaint);
			// The width is the one seen on screen when the stroke is drawn.
			paint.setStrokeWidth(inverse.mapRadius(mPaint.getStrokeWidth()));
			if (eraser)
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			Path path = new Path();
			path.moveTo(p[0], p[1]);
			strokes.add(Pair.create(path, paint));
			undone.clear();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (!strokes.isEmpty())
				strokes.get(strokes.size() - 1).first.lineTo(p[0], p[1]);
			break;
		}
		invalidate();
		return true;
	}

	public void dragMode() {
		drag = true;
	}

	public void editMode() {
		drag = false;
	}

	/** Back to the picture fitted and centred. */
	public void resetMatrix() {
		move.reset();
		invalidate();
	}

	public void setWidth(int width) {
		mPaint.setStrokeWidth(width);
	}

	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	public void eraserMode() {
		eraser = true;
	}

	public void paintMode() {
		eraser = false;
	}

	public void Undo() {
		if (!strokes.isEmpty()) {
			undone.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	public void Redo() {
		if (!undone.isEmpty()) {
			strokes.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	public void clear() {
		strokes.clear();
		undone.clear();
		invalidate();
	}
}
