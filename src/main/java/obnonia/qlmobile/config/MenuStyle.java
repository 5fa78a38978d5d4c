/*
 * Wraps one display style code, set at construction.
 */
package obnonia.qlmobile.config;

// 菜单显示方式: TradeConfig.DISPLAY_STYLE_TILE / DISPLAY_STYLE_LIST
public class MenuStyle {
	public int type;

	public MenuStyle(int type) {
		this.type = type;
	}
}
