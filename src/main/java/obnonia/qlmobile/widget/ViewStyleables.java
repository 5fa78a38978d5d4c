/*
 * Holds attribute-id arrays for four custom views, together with constants giving each attribute's
 * position within its view's array.
 */
package obnonia.qlmobile.widget;

public final class ViewStyleables {

	public static final class ViewStyleIds {
		/**
		 * Each index constant below is a position in the array with the same prefix, so
		 * accordion_textColor = 1 selects the second id in accordion. An array and its indices
		 * must be changed together.
		 */
		public static final int[] accordion = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973};
		public static final int[] custom = new int[]{2130771974, 2130771975, 2130771976};
		public static final int[] simplehvlistview = new int[]{2130771977, 2130771978};
		public static final int[] updownview = new int[]{2130771979, 2130771980, 2130771981, 2130771982, 2130771983};
		public static final int accordion_text = 0;
		public static final int accordion_textColor = 1;
		public static final int accordion_drawable = 2;
		public static final int accordion_contentDrawable = 3;
		public static final int accordion_layout = 4;
		public static final int accordion_layoutTitleRight = 5;
		public static final int custom_headLayoutId = 0;
		public static final int custom_arrayId = 1;
		public static final int custom_layoutId = 2;
		public static final int simplehvlistview_leftArrayId = 0;
		public static final int simplehvlistview_rightArrayId = 1;
		/**
		 * updownview has five ids, so its indices run from 0 to 4.
		 */
		public static final int updownview_min = 0;
		public static final int updownview_max = 1;
		public static final int updownview_step = 2;
		public static final int updownview_number = 3;
		public static final int updownview_pattern = 4;
	}
}
