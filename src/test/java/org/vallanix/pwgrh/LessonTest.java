/*
 * Robolectric tests of the lesson screen, drawn with native graphics so that pixels can be read
 * back. openCat launches the app and opens the row at position 3, whose first picture is red at
 * the centre. Each test then presses tool buttons through press, which idles the main looper so
 * posted work finishes, draws with touch, and reads single pixels from a fresh drawing cache of
 * the picture view. Expected colours are that red, the white background and black strokes.
 */
package org.vallanix.pwgrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.vallanix.pwgrh.painter.classKOEOKYWJS;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonTest extends AppCase {
	/**
	 * Colour at the centre of the cat's first picture, as opaque ARGB; drags, undo and clear are
	 * checked by whether this colour is at the centre.
	 */
	static final int RED = 0xFFE53935;
	classTIF lesson;
	classKOEOKYWJS image;
	/**
	 * Centre of the picture view in view pixels, taken after setup has laid the lesson out.
	 */
	int cx, cy;

	void openCat() {
		launch();
		lesson = open(3);
		image = lesson.findViewById(R.id.imgMain);
		cx = image.getWidth() / 2;
		cy = image.getHeight() / 2;
	}

	void press(int id) {
		lesson.findViewById(id).performClick();
		// Runs tasks that the click posted to the main looper, including dialog answers queued
		// with answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, float x1, float y1, float x2, float y2) {
		// Down, one move at the midpoint, then up, 10 ms apart. For example, stroke goes from
		// cx-60 through cx to cx+60, all at height cy.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** A horizontal stroke through the picture's centre. */
	void stroke() {
		touch(image, cx - 60, cy, cx + 60, cy);
	}

	int pixel(int x, int y) {
		// Dropping the old cache first forces a redraw, so the pixel reflects the latest stroke or
		// tool change.
		image.destroyDrawingCache();
		image.buildDrawingCache();
		return image.getDrawingCache().getPixel(x, y);
	}

	@Test
	public void nextAndPrevWalkTheSteps() {
		openCat();
		View next = lesson.findViewById(R.id.btnNext);
		// The title counts steps from 0, as "name step / total".
		press(R.id.btnNext);
		assertEquals("Sleepy Cat 1 / 3", lesson.getTitle().toString());
		press(R.id.btnNext);
		press(R.id.btnNext);
		assertEquals("Sleepy Cat 3 / 3", lesson.getTitle().toString());
		// On the last step the Next button is hidden but keeps its space.
		assertEquals(View.INVISIBLE, next.getVisibility());
		for (int i = 0; i < 3; i++)
			press(R.id.btnPrev);
		assertEquals("Sleepy Cat 0 / 3", lesson.getTitle().toString());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertFalse(lesson.isFinishing());
		// Prev on step 0 finishes the lesson instead of stepping back.
		press(R.id.btnPrev);
		assertTrue(lesson.isFinishing());

		lesson = open(4); // Fish: its steps are JPG files
		// OR-ing in full alpha compares only the colour channels. The point is 2 px from the left
		// edge at mid height.
		assertEquals(Color.WHITE, pixel(2, image.getHeight() / 2) | 0xFF000000);
		press(R.id.btnNext);
		press(R.id.btnNext);
		assertEquals("Fish 2 / 2", lesson.getTitle().toString());
	}

	@Test
	public void dragMovesThePictureAndTheMagnifierResetsIt() {
		openCat();
		assertEquals(RED, pixel(cx, cy));
		// With no tool chosen, a 100 px drag moves the picture right, so the red centre moves to
		// cx+50.
		touch(image, cx - 50, cy, cx + 50, cy);
		assertNotEquals(RED, pixel(cx, cy));
		assertEquals(RED, pixel(cx + 50, cy));
		// The magnifier button puts the picture back where it started.
		press(R.id.btnMagnifier);
		assertEquals(RED, pixel(cx, cy));

		// A point 1.3 times 20/240 of the view's smaller side right of centre, which is white
		// before zooming; a 480 px side gives 1.3*20*480/240 = 52 px.
		int outside = (int) (1.3f * 20 * Math.min(image.getWidth(), image.getHeight()) / 240);
		assertEquals(Color.WHITE, pixel(cx + outside, cy));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - 100, cy, 0));
		// Second finger down, at pointer index 1; pinch places the two fingers 100 px either side
		// of the centre.
		image.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100));
		image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 120));
		// The spread grows from 100 to 180 px, zooming in, so red now reaches the point that was
		// white.
		image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 180));
		assertEquals(RED, pixel(cx + outside, cy));
		// The pinch leaves no black stroke at a point between the fingers.
		assertNotEquals(Color.BLACK, pixel(cx - 60, cy));
	}

	/** Two fingers on either side of the centre, spread apart. */
	MotionEvent pinch(int action, float spread) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The second pointer needs its own id; both would otherwise be 0.
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = cx - spread;
		at[1].x = cx + spread;
		at[0].y = at[1].y = cy;
		// Two pointers, no meta or button state, precision 1 in x and y, device 0.
		return MotionEvent.obtain(0, 10, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void strokesUndoRedoAndClear() {
		openCat();
		// After the drag button a touch draws instead of moving: black along cy, but white 30 px
		// below it.
		press(R.id.btnDrag);
		stroke();
		assertEquals(Color.BLACK, pixel(cx, cy));
		assertEquals(Color.WHITE, pixel(cx, cy + 30));
		press(R.id.btnUndo);
		assertEquals(RED, pixel(cx, cy));
		press(R.id.btnRedo);
		assertEquals(Color.BLACK, pixel(cx, cy));
		// Queued before the press, so it confirms the dialog that the clear button opens.
		answer(DialogInterface.BUTTON_POSITIVE);
		press(R.id.btnClear);
		assertEquals(RED, pixel(cx, cy));
		// After a clear there is nothing to redo, so the picture stays as cleared.
		press(R.id.btnRedo);
		assertEquals(RED, pixel(cx, cy));
	}

	@Test
	public void eraserWidthAndOpacity() {
		openCat();
		((SeekBar) lesson.findViewById(R.id.widthBar)).setProgress(100);
		// After two presses the tool is a wide black brush. The third press, below, switches to
		// the eraser, whose stroke 20 px above centre brings back the picture's red at the centre.
		press(R.id.btnEraser);
		press(R.id.btnEraser);
		stroke();
		assertEquals(Color.BLACK, pixel(cx, cy + 30));
		press(R.id.btnEraser);
		touch(image, cx - 60, cy - 20, cx + 60, cy - 20);
		assertEquals(RED, pixel(cx, cy));
		assertEquals(Color.BLACK, pixel(cx, cy + 30));
		((SeekBar) lesson.findViewById(R.id.seekBar)).setProgress(100);
		assertEquals(0, Color.alpha(pixel(cx, cy)));
		assertEquals(Color.BLACK, pixel(cx, cy + 30));
	}

	@Test
	public void saveWritesTheDrawingUnderTheTitle() {
		openCat();
		press(R.id.btnDrag);
		stroke();
		answer(DialogInterface.BUTTON_POSITIVE);
		press(R.id.btnSave);
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast holds the full path after the 7-character prefix "Saved: ", which the next
		// line cuts off to decode the file.
		assertTrue(toast, toast.startsWith("Saved: ") && toast.endsWith("/Sleepy_Cat.png"));
		Bitmap saved = BitmapFactory.decodeFile(toast.substring(7));
		assertEquals(Color.BLACK, saved.getPixel(cx, cy));
		assertEquals(Color.WHITE, saved.getPixel(cx, cy + 30));

		// A name whose folder does not exist is not reported as saved.
		press(R.id.btnSave);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("no/such");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not save: "));
	}

	@Test
	public void shareAttachesTheDrawingAndTheStoreLink() {
		openCat();
		press(R.id.btnShare);
		// The share goes through a chooser that wraps the actual send intent.
		Intent chooser = shadowOf(lesson).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(file.getPath().endsWith("/how2draw.png"));
		// Nothing was drawn, so the shared image is still red at the centre.
		assertEquals(RED, BitmapFactory.decodeFile(file.getPath()).getPixel(cx, cy));
		assertEquals("https://play.google.com/store/apps/details?id=org.vallanix.pwgrh&referrer=123",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// A share file that cannot be written is not shared.
		new File(file.getPath()).delete();
		// A folder now stands where the share file goes, so writing the file fails.
		new File(file.getPath(), "x").mkdirs();
		press(R.id.btnShare);
		assertNull(shadowOf(lesson).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not save: "));
	}

	@Test
	public void colourPickerHandsItsColourToTheBrush() {
		openCat();
		press(R.id.btnColor);
		View picker = ShadowDialog.getLatestDialog().findViewById(R.id.picker);
		View bar = ShadowDialog.getLatestDialog().findViewById(R.id.svbar);
		int w = picker.getWidth();
		// The old half shows the brush's colour, black.
		Bitmap wheel = Bitmap.createBitmap(w, picker.getHeight(), Bitmap.Config.ARGB_8888);
		picker.draw(new Canvas(wheel));
		// An eighth of the width left of centre falls inside that old half.
		assertEquals(Color.BLACK, wheel.getPixel(w / 2 - w / 8, picker.getHeight() / 2));
		// Three taps: near the bottom of the wheel, at three quarters of the bar, then the wheel's
		// centre, which closes the dialog. Together they are expected to give hue 90, full
		// saturation and value 0.5.
		touch(picker, w / 2f, picker.getHeight() - 4, w / 2f, picker.getHeight() - 4);
		touch(bar, bar.getWidth() * 0.75f, 5, bar.getWidth() * 0.75f, 5);
		touch(picker, w / 2f, picker.getHeight() / 2f, w / 2f, picker.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		int colour = Color.HSVToColor(new float[] { 90, 1, 0.5f });
		// The brush paint of the picture view is read directly, to check the colour before any
		// stroke.
		assertEquals(colour, image.mPaint.getColor());
		stroke();
		assertEquals(colour, pixel(cx, cy));
	}
}
