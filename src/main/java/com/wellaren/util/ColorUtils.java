/*
 * Picks a readable text colour for a given background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	/** WHITE on a dark colour, BLACK on a light one. */
	public static int getContrastColor(int color) {
		// The common 0.299, 0.587 and 0.114 luma weights scaled to 0–1. Pure red gives 0.299, so
		// WHITE; yellow gives 0.886, so BLACK; exactly 0.5 gives WHITE.
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}
}
