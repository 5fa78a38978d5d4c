/*
 * Holds a pair of menu indexes, both zero until assigned.
 */
package obnonia.qlmobile.config;

// 功能号在菜单中的位置: 一级/二级序号
public class ResultCode {
	public int mainIndex;
	public int subIndex;
}
