package obnonia.qlmobile.data;

import java.util.ArrayList;

// the trade-by-trade rows of the current stock, filled page by page
public class StockDetailData {
	public int count;
	public int index;
	public int size;
	public int flag;
	public ArrayList<HoldingInfo> tradeRows = new ArrayList<HoldingInfo>();
}
