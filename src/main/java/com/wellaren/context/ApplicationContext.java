/*
 * Application object that builds the shared services once at start. Activities and fragments reach
 * configManager, sessionStore and forumPreferences by casting getApplicationContext() to this
 * class.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.ForumPreferences;
import com.wellaren.manager.SessionStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class ApplicationContext extends Application {
	public ConfigManager	configManager;
	public SessionStore		sessionStore;
	public ForumPreferences	forumPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		// The image library is set up before any screen can load an image.
		Fresco.initialize(this, imagePipelineConfig());
		configManager = new ConfigManager(this);
		// The config must exist first, because SessionStore creates one ForumAccount for each
		// forum id in its map.
		sessionStore = new SessionStore(configManager.config.forums);
		forumPreferences = new ForumPreferences(this);
	}

	/** The image pipeline's settings; null keeps the image library's defaults. */
	protected ImagePipelineConfig imagePipelineConfig() {
		return null;
	}
}
