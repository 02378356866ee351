// Stand-in for the image library's drawee view (not served in this form by any registry): shows
// a resource at once, or downloads and decodes an image off the main thread, then shows it.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

	private c_2 controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public c_2 getController() {
		return controller;
	}

	public void setController(final c_2 controller) {
		this.controller = controller;
		if (controller.request.uri == null) {
			setImageResource(controller.request.resource);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try (InputStream in = new URL(controller.request.uri.toString()).openStream()) {
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				// a later controller replaces this one's image
				main.post(() -> {
					if (this.controller == controller) {
						setImageBitmap(bitmap);
					}
				});
			} catch (Exception ex) {
				Log.w("SimpleDraweeView", ex);
			}
		}).start();
	}
}
