/*
 * Before each test, this starts ForumServer on a free port with its data file and maps forum
 * module 1 of the running application's config to that port; after each test it stops the server.
 * Subclasses build activities through Robolectric and poll with waitFor, which keeps idling the
 * main looper so that results posted from background work reach the views. texts, image and shows
 * read what a view displays: either its visible texts in order, or the bitmap found inside an
 * image view's drawable tree.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.view.SimpleDraweeView;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the forum stand-in for each test and points the app's forum module 1 at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
	protected ForumServer		server;
	protected ApplicationContext	app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a port, which is read back through server.port(). The data
		// path is relative, so the tests must run from the project root.
		server = ForumServer.start(0, Paths.get("stubs/server/forumserver/forum-data.txt"));
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// This is set after the application exists but before any activity is built, so every
		// screen a test opens sends module 1 to this server.
		app.configManager.config.forums.put(1L, "http://127.0.0.1:" + server.port() + "/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// The condition is checked before each sleep. A condition that already holds returns
			// at once without idling, and one that never holds fails with "timed out" after about
			// 10 s.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			// Idling runs the messages that background work posted to the main thread. Without it,
			// results would never reach the views while the test thread only sleeps.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The non-empty texts that the view shows, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Only a view's own visibility flag is tested. A visible TextView inside a GONE parent
		// still counts, while a hidden one adds nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		}
		// The ViewGroup check sits in the loop condition, so a leaf runs zero iterations. The
		// recursion gives depth-first order, so a header's texts come before the rows that follow
		// it.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/**
	 * The bitmap that the image view shows, or null. Robolectric never shows the window, so the view
	 * is told that it is visible, as it would be on a screen, to let the image library load.
	 */
	protected static Bitmap image(View view) {
		view.onVisibilityAggregated(true);
		return bitmap(((SimpleDraweeView) view).getTopLevelDrawable());
	}

	/** Whether the image view shows the drawable resource. */
	protected static boolean shows(View view, int drawable) {
		Bitmap image = image(view);
		return image != null && image.sameAs(BitmapFactory.decodeResource(view.getResources(), drawable));
	}

	private static Bitmap bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Layers are searched from index 0 and the first bitmap found is returned. A layer without
		// one gives null and the search moves on to the next layer.
		for (int i = 0; drawable instanceof ArrayDrawable && i < ((ArrayDrawable) drawable).getNumberOfLayers(); i++) {
			Bitmap bitmap = bitmap(((ArrayDrawable) drawable).getDrawable(i));
			if (bitmap != null) {
				return bitmap;
			}
		}
		// A forwarding drawable is unwrapped through getCurrent. Any other drawable type gives
		// null, which image passes on to its caller.
		return drawable instanceof ForwardingDrawable ? bitmap(drawable.getCurrent()) : null;
	}
}
