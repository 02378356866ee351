/*
 * Colours an activity's action bar from the settings. Every screen calls it in onCreate.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

public final class ThemeUtils {
	/** Colours the activity's action bar with the settings' ActionBarBgColor. */
	public static void apply(Activity activity) {
		ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
		// parseColor accepts #RRGGBB or #AARRGGBB. Any other string throws
		// IllegalArgumentException, which stops the screen's onCreate.
		int color = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
		((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
	}
}
