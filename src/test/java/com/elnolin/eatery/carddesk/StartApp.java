/*
 * Renders the app's first screen inside Robolectric at a fixed tablet size and saves it as a PNG
 * under target so it can be looked at by eye. It asserts nothing.
 */
package com.elnolin.eatery.carddesk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the stand-in backend and the app in its host, Robolectric, with the app's
 * dispatch setting pointed at the backend (AppTestBase). Writes a picture of the first screen and
 * prints its path. Left out of the test run (surefire excludes it); run with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Runs the main looper's pending work so the first screen has finished starting before it
		// is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// 1280 by 800 pixels matches the qualifiers, since at mdpi one dp is one pixel; measure
		// and layout must come before draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 800);
		Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		// Native graphics mode makes this draw real pixels into the bitmap.
		root.draw(new Canvas(bitmap));
		File file = new File("target/first-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The absolute path is printed so the picture can be found after the run.
		System.out.println("First screen: " + file);
	}
}
