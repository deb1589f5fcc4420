package de.melvafen.Asthmahelfer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;

/**
 * Starts the app in its host: `mvn test -Dtest=Launch`. Not a test (it asserts nothing and its name
 * keeps it out of `mvn test`): it starts the pollen/weather stand-in, launches StartUpActivity, lets
 * the splash pass, prints what the Profile tab shows and, on x86_64, writes target/launch.png.
 */
@RunWith(Launch.Runner.class)
public class Launch extends AppHarness {

	/** Robolectric's native graphics, needed for a screenshot, exist for x86_64 only. */
	public static class Runner extends AppTestRunner {
		static {
			String arch = System.getProperty("os.arch");
			if (arch.equals("amd64") || arch.equals("x86_64"))
				System.setProperty("robolectric.graphicsMode", "NATIVE");
		}

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}
	}

	@Test
	public void launch() throws Exception {
		startServer();
		startApp();
		System.out.println("Screen texts: " + texts(main.getWindow().getDecorView()));
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			View root = main.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/launch.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + png.getAbsolutePath());
		}
	}
}
