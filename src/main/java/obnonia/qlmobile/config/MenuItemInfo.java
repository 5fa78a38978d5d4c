/*
 * One trade menu entry, built in a single constructor call from a title, an id and a name.
 */
package obnonia.qlmobile.config;

// 交易菜单项: 名称,功能号,子菜单节名
public class MenuItemInfo {
	public String title;
	public int id;
	public String name;

	public MenuItemInfo(String title, int id, String name) {
		this.title = title;
		this.id = id;
		this.name = name;
	}
}
