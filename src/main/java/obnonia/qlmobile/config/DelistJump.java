/*
 * Two menu indexes where -1 means unset, both at construction and after reset().
 */
package obnonia.qlmobile.config;

// 退市跳转: 一级/二级菜单序号
public class DelistJump {
	public int start = -1;
	public int end = -1;

	public void reset() {
		start = -1;
		end = -1;
	}
}
