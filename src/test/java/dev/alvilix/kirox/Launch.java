package dev.alvilix.kirox;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity as the launcher does, with fresh app data, draws its window
 * into target/kirox-main.png and prints the path. Run by the README's start command, not by the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		View root = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view has zero width or height, so the window must
		// already be laid out by setup(). At w360dp-h640dp and xhdpi (2×), the screen is 720 ×
		// 1280 px.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory. The target folder must exist, or
		// FileOutputStream throws.
		File png = new File("target/kirox-main.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen drawn to " + png);
	}
}
