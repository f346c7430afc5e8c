package com.dorletec.runningman.widget.alertdialog;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

/**
 * Utility class for colors.
 *
 */
public class ColorUtils {
	/**
	 * Returns a {@link ColorFilter} from a color integer.
	 *
	 * @param color the color to get the {@link ColorFilter} from
	 * @return the {@link ColorFilter} representing the color
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static ColorFilter getColorFilter(int color) {
		int red = (color & 0xFF0000) / 0xFFFF;
		int green = (color & 0xFF00) / 0xFF;
		int blue = color & 0xFF;
		// The matrix drops the source RGB and adds these constants, so every pixel takes this
		// color while keeping its own alpha.
		float[] matrix = {
				0, 0, 0, 0, red
				, 0, 0, 0, 0, green
				, 0, 0, 0, 0, blue
				, 0, 0, 0, 1, 0};
		ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
		return colorFilter;
	}
}
