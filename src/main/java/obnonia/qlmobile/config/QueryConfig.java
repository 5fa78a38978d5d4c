package obnonia.qlmobile.config;

// 查询: a 查询功能号
public class QueryConfig {
	public int a;
}
