/*
 * Runs the splash, the launcher and the first page in order, waiting for the list rows and then
 * for every visible thumbnail before the screen is printed and drawn. Only a timeout or a wrong
 * started activity makes it fail.
 */
package com.lornetro;

import static com.lornetro.AppTestSupport.follow;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornetro.activities.L91Activity_last_places;
import com.lornetro.activities.L91Activity_splash;
import com.lornetro.activities.L91AndroidActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the launcher activity in Robolectric with the stand-in server, followed as the
 * device would to the first page, whose text is printed and whose picture goes to target/start.png.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppTestSupport.server();
		L91Activity_splash splash = Robolectric.buildActivity(L91Activity_splash.class).setup().get();
		// Advances the main looper's clock by 2 s, so anything the splash posted with a delay up
		// to that long runs before follow looks for the started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		L91AndroidActivity main = follow(splash, L91AndroidActivity.class);
		final Activity page = follow(main, L91Activity_last_places.class);
		AppTestSupport.waitFor("the list", () -> ((ListView) page.findViewById(com.lornetro.activities.R.id.places_last_listview)).getChildCount() > 0);
		final View root = page.getWindow().getDecorView();
		// A first layout makes the list build its rows, which starts their thumbnail downloads;
		// the second lays the screen out again once the bitmaps are set.
		AppTestSupport.laidOut(root, 480, 800);
		AppTestSupport.waitFor("the thumbnails", () -> thumbnailsLoaded(page.findViewById(com.lornetro.activities.R.id.places_last_listview)));
		AppTestSupport.laidOut(root, 480, 800);
		System.out.println("Screen: " + page.getTitle());
		print(root, "  ");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/**
	 * A visible icon with no drawable is still waiting for its download; hidden icons are skipped,
	 * so rows without an image never block the wait.
	 */
	private static boolean thumbnailsLoaded(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView icon = list.getChildAt(i).findViewById(com.lornetro.activities.R.id.place_listview_item_icon);
			if (icon.getVisibility() == View.VISIBLE && icon.getDrawable() == null) return false;
		}
		return true;
	}

	private static void print(View view, String indent) {
		// A hidden view hides its whole subtree, and empty texts are skipped; every level uses the
		// same indent, so the listing is flat.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
	}
}
