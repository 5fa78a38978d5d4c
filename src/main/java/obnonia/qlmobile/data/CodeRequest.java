/*
 * Pairs a StockCode with an int flag, both set by the constructor.
 */
package obnonia.qlmobile.data;

public class CodeRequest {
	public StockModels.StockCode request = new StockModels.StockCode();
	public int flag = 2;

	public CodeRequest(StockModels.StockCode r, int flag) {
		this.request = r;
		this.flag = flag;
    }
}
