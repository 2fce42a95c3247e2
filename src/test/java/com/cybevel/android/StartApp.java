package com.cybevel.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cybevel.stubs.StoreServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app in Robolectric against the replacement server, from
 * the splash screen into the tab screen, prints what the screen shows and writes a PNG of it to
 * target/start-tab.png. Not part of the test run (its name is not a test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Stopped in the finally block, so a timed-out wait or a failed file write does not leave
		// the server running.
		StoreServer server = StoreServer.start();
		try {
			// The native graphics library sets up its JNI class references on first use, and only
			// the main thread can do that: write and decode one picture file here before the
			// picture threads do.
			File warmUp = new File("target/warm-up.png");
			FileOutputStream warmOut = new FileOutputStream(warmUp);
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, warmOut);
			warmOut.close();
			BitmapFactory.decodeFile(warmUp.getPath());
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			System.out.println("Splash screen shown; waiting for its timer");
			// A one-element array, because the lambda may only capture effectively final locals
			// but has to hand the started intent back.
			final Intent[] next = new Intent[1];
			// getNextStartedActivity removes the intent it returns, so it is kept in next[0] when
			// it is first seen.
			Wait.until("the splash timer", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

			BGTabActivity tabs = Robolectric.buildActivity(BGTabActivity.class, next[0]).setup().get();
			// Always waits the full four seconds, so the tab's background work can finish before
			// the screen is printed and drawn.
			Wait.idleFor(4000);

			System.out.println("Opened " + tabs.getClass().getSimpleName() + ", title \"" + tabs.getTitle() + "\"");
			TabWidget widget = tabs.getTabHost().getTabWidget();
			StringBuilder labels = new StringBuilder();
			for (int i = 0; i < widget.getTabCount(); i++) {
				TextView label = (TextView) widget.getChildTabViewAt(i).findViewById(R.id.tab_label);
				// The current tab is printed in brackets, e.g. "[Gallery] Diamonds News Specials
				// More".
				labels.append(i == tabs.getTabHost().getCurrentTab() ? "[" + label.getText() + "] " : label.getText() + " ");
			}
			System.out.println("Tabs: " + labels.toString().trim());
			System.out.println("Current tab: " + tabs.getCurrentActivity().getClass().getSimpleName());
			describe(tabs.getTabHost().getTabContentView(), "  ");

			View root = tabs.getWindow().getDecorView();
			// createBitmap throws on a zero width or height, so this relies on the decor view
			// having been laid out.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File file = new File("target/start-tab.png");
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
		} finally {
			server.stop();
		}
	}

	/** Prints the visible texts and pictures of a view tree. */
	private static void describe(View view, String indent) {
		// A hidden view (INVISIBLE or GONE) is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are not printed; a view is reported as a text or as a picture, never both.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "text: " + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			System.out.println(indent + "picture " + bitmap.getWidth() + "x" + bitmap.getHeight());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children keep the same indent, so the printout is a flat list, not a nested
				// tree.
				describe(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
