/*
 * Shared opaque RGB color constants plus one partly transparent red with alpha 200, each packed
 * once into an ARGB int by Color; gold and yellow hold the same value.
 */
package obnonia.qlmobile.tools;

import android.graphics.Color;

public final class ThemeColors {

	public final static int colorAmber = Color.rgb(255, 166, 0);
	public final static int colorOrange = Color.rgb(255, 126, 0);
	public final static int colorGold = Color.rgb(255, 200, 0);
	public final static int colorYellow = Color.rgb(255, 200, 0);
	public final static int colorTranslucentRed = Color.argb(200, 195, 62, 88);
	public final static int colorDeepBlue = Color.rgb(16, 38, 55);
	public final static int colorBurntOrange = Color.rgb(232, 117, 2);
}
