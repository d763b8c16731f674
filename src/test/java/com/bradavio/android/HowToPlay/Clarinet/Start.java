package com.bradavio.android.HowToPlay.Clarinet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start, not a test: does the host's part for the launcher activity (create, start, resume),
 * waits for the loading behind the splash and saves the window as target/start.png. Run it with
 * mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		HowToPlayClarinetActivity activity = Robolectric.buildActivity(HowToPlayClarinetActivity.class)
				.setup().get();
		Dialog splash = ShadowDialog.getLatestDialog();
		while (splash.isShowing()) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
