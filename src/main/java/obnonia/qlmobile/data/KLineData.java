package obnonia.qlmobile.data;

// one bar of a K-line (daily, weekly, minute...) series
public class KLineData {
	public int date;
	public int open;
	public int high;
	public int low;
	public int close;
	public long volume;
	public long amount;
	public long openInterest;
	// 1-based index of the ex-rights event falling on this bar, 0 if none
	public int eventIndex;
	// level-2 indicators: main-force holding, activity, buy/sell sentiment (x10000), funds
	public int mainForce;
	public int activity;
	public int sentiment;
	public int funds;

	public void setData(KLineData other) {
		date = other.date;
		open = other.open;
		high = other.high;
		low = other.low;
		close = other.close;
		volume = other.volume;
		amount = other.amount;
		openInterest = other.openInterest;
		eventIndex = other.eventIndex;
		mainForce = other.mainForce;
		activity = other.activity;
		sentiment = other.sentiment;
		funds = other.funds;
	}

	public static class MaLine {
		public int period;
		public int color;
		public int[] values = new int[800];
	}
}
