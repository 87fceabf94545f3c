/*
 * Fetches bitmaps on a two-thread pool owned by each instance and posts every result back through
 * the activity last registered with setActual_Activity.
 */
package com.lornetro.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lornetro.http.L91HttpConnectionImage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the server's images into ImageViews: the download runs off the UI thread, the bitmap is
 * set on it. A recycled view shows only the image asked for last.
 */
public class L91ImageGestor {
	private static Activity Actual_Activity = null;
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public static void setActual_Activity(Activity L91Activity) {
		Actual_Activity = L91Activity;
	}

	public void load_for_ImageView(final ImageView image, String image_id, String URL_Image) {
		final String url = URL_Image + image_id;
		// The activity is read at call time, so a later setActual_Activity does not redirect this
		// request; if none was set, the download still runs but its result is dropped.
		final Activity activity = Actual_Activity;
		image.setTag(url);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bm = new L91HttpConnectionImage().get_image(url);
				if (bm == null || activity == null) return;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(image.getTag())) image.setImageBitmap(bm);
					}
				});
			}
		});
	}
}
