package obnonia.qlmobile.config;

// 担保品划转查询: a 普通->信用查询功能号, b 信用->普通查询功能号
public class CollateralQueryConfig {
	public int a;
	public int b;
}
