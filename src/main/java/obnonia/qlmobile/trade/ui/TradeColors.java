/*
 * Shared color constants for the trade screens, each packed once by Color.rgb into an opaque ARGB
 * int from three 0–255 channel values.
 */
package obnonia.qlmobile.trade.ui;

import android.graphics.Color;

/**
 * Holds only static final ints, so every caller reads the same packed value; the class is final
 * and cannot be subclassed.
 */
public final class TradeColors {
	/**
	 * 蓝
	 */
	public static final int colorBlue = Color.rgb(0x00, 0x8a, 0xff);
	/**
	 * 黄
	 */
	public static final int colorYellow = Color.rgb(0xf6, 0xff, 0x00);
	
	/**
	 * 深黄
	 */
	public static final int colorBrown = Color.rgb(0xae, 0x4e, 0x00);
	
	/**
	 * 灰
	 */
	public static final int colorGray = Color.rgb(0xa0, 0xa0, 0xa0);

	/**
	 * 深灰
	 */
	public static final int colorDarkGray = Color.rgb(0x2e, 0x2e, 0x2e);

	/**
	 * 红
	 */
	public static final int colorRed = Color.rgb(0xd0, 0x34 , 0x45);
	
	/**
	 * 绿
	 */
	public static final int colorGreen = Color.rgb(0x20, 0x8a, 0x00);

	public static final int colorPink = Color.rgb(0xff, 0xea, 0xef);
	
	public static final int colorMint = Color.rgb(0xde, 0xf5, 0xee);	
	
}
