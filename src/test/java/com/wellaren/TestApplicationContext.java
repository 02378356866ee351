/*
 * Changes two steps of ApplicationContext's startup for the JVM. SoLoader is switched to test mode
 * before super.onCreate runs, and imagePipelineConfig gives the app a Fresco pipeline with native
 * code disabled and a decoder of its own.
 */
package com.wellaren;

import android.graphics.BitmapFactory;

import com.wellaren.context.ApplicationContext;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.soloader.SoLoader;

/**
 * The app on the JVM, which lacks the image library's native code, and where Robolectric's
 * BitmapFactory decodes into no given bitmap: SoLoader loads nothing, and the image pipeline keeps
 * images in Java buffers and decodes each into a new bitmap.
 */
public class TestApplicationContext extends ApplicationContext {

	@Override
	public void onCreate() {
		// Called first, so SoLoader is already in test mode for anything that super.onCreate
		// loads.
		SoLoader.setInTestMode();
		super.onCreate();
	}

	@Override
	protected ImagePipelineConfig imagePipelineConfig() {
		// The decoder ignores length and options and keeps quality and the image's rotation angle.
		// SimpleBitmapReleaser is given as the releaser for each new bitmap.
		return ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(BitmapFactory.decodeStream(image.getInputStream()),
						SimpleBitmapReleaser.getInstance(), quality, image.getRotationAngle()))
				.experiment().setNativeCodeDisabled(true).build();
	}
}
