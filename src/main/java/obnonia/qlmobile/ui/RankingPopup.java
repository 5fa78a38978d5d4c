/*
 * A popup that fills its parent and shows nine ranking lists for one chosen market, fed from the
 * app's shared quote slots. The constructor builds the lists. reload fills them with placeholder
 * rows, sends a request and starts a timer that repeats requestData every five seconds. Answers
 * arrive at the handler as message 100; it copies each returned list into app.quoteSlots and
 * rebuilds the matching rows through updateRows. Tapping a row copies that slot's quote into the
 * market stock. Picking a market maps its index to a request type and subtype pair and requests
 * again, and dismissing cancels the timer.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.view.SingleChoiceDialog;

/**
 * 综合排名弹出框。
 */
public class RankingPopup extends PopupWindow implements
		PopupWindow.OnDismissListener {
	/**
	 * Picker labels and title suffixes; the position of each name (0 to 38) is the selectedIndex
	 * and category value that onCategoryChanged switches on.
	 */
	private static final String[] MARKET_NAMES = { "沪深A股", "上证A股", "上证B股", "上证基金",
			"上证债券", "深证A股", "深证B股", "深证基金", "深证债券", "中小板", "创业板", "B转H股", "风险警示", "退市整理",
			"股份转让", "香港主板", "香港创业", "香港涡轮", "香港牛熊", "香港国企", "香港红筹", "中金期指", "国债期货",
			"上海商指", "上海期货", "大连商指", "大连商品", "郑州商指", "郑州商品", "伦敦金属", "芝加哥谷", "纽约商品",
			"纽约商业", "伦敦石油", "纽约期货", "贵金属", "环球指数", "基本汇率", "交叉汇率" };
	/**
	 * One code per list, in list order: initViews stores each into quoteSlots[i].market, and
	 * updateRows searches this array to find the list an answer belongs to, so its order must
	 * match the zhpm_list ids and the slot order.
	 */
	private static final byte[] BOARD_CODES = {
		1, 22, 20, -127, -106, -108, 18, 19, 7
	};
	
	public RankingPopup(QLMobile app, View view, MainTabHost host) {
		super(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		this.app = app;
		this.host = host;
		setOnDismissListener(this);

		// container must be set before applyOrientation is called, since that method reads its
		// layout params.
		container = (LinearLayout) view.findViewById(R.id.zhpm_layout);
		initViews(view);
	}

	/**
	 * 发送报价数据请求.
	 */
	private void requestQuotes(String code, int type, int index, StockModels.MarketGroup quoteSlots) {
		Handler handler = this.handler;
		// The app's main handler is switched to this popup's handler before sending, so the answer
		// reaches handleMessage here.
		this.app.setMainHandler(handler);
		NetRequests.sendWithRecord(this.app.netClient, code, type, index, "", quoteSlots);
	}
	
	private void initViews(View view) {
		// Same type and subtype as category 0 in onCategoryChanged and as reload(true).
		requestType = 100;
		requestSubType = 2;
		
		rows = new ArrayList<ArrayList<RankRow>>();

		// Each list gets its own row list, and its adapter keeps that same list, so later clear
		// and add calls on rows.get(i) show after notifyDataSetChanged without a new adapter.
		for (int i = 0; i < 9; i++) {
			app.quoteSlots[i].market = BOARD_CODES[i];
			ArrayList<RankRow> row = new ArrayList<RankRow>();
			rows.add(row);
		}

		lists = new ListView[9];
		adapters = new RankAdapter[9];

		int[] ids = { R.id.zhpm_list1, R.id.zhpm_list2, R.id.zhpm_list3,
				R.id.zhpm_list4, R.id.zhpm_list5, R.id.zhpm_list6,
				R.id.zhpm_list7, R.id.zhpm_list8, R.id.zhpm_list9 };

		for (int i = 0; i < 9; i++) {
			adapters[i] = new RankAdapter(host, rows.get(i));
			lists[i] = (ListView) view.findViewById(ids[i]);
			lists[i].setAdapter(adapters[i]);

			final int index = i;
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Taps on rows beyond the quotes received, such as placeholder rows added by
					// reload, are ignored.
					if (position < app.quoteSlots[index].quotes.size()) {
						Quote quote = app.quoteSlots[index].quotes
								.get(position);
						app.getMarketStock().copyFrom(quote);
						// When openStockInfo returns false the navigation is refreshed; the popup
						// is dismissed either way.
						if (!app.mainTabHost
								.openStockInfo(104)) {
							host.refreshNavigation();
						}
						dismiss();
					}
				}
			};
			lists[i].setOnItemClickListener(listener);
			adapters[i].notifyDataSetChanged();
		}

		titleView = (TextView) view.findViewById(R.id.zhpm_title);
		// selectedIndex is still 0 here, so the title shows the first market name.
		updateTitle(selectedIndex);

		Button btnMarket = (Button) view.findViewById(R.id.btn_zhpm_market);
		btnMarket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMarketPicker();
			}
		});

		ImageButton btnClose = (ImageButton) view
				.findViewById(R.id.btn_zhpm_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				host.refreshNavigation();
			}
		});
	}

	/**
	 * 设置每列行数和边距（横屏下的边距设置不同）. set the layout properties of the widget
	 */
	public void applyOrientation(int orientation) {
		// rowCount is both the number of placeholder rows reload adds and the count requestData
		// asks for, so this must run before reload for a new count to apply: landscape gives 5,
		// any other orientation gives 6.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rowCount = 5;
			margin = (int) host.getResources().getDimension(
					R.dimen.zhpm_margin_land);
		} else {
			rowCount = 6;
			margin = (int) host.getResources().getDimension(
					R.dimen.zhpm_margin_port);
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container
				.getLayoutParams();
		params.setMargins(margin, 0, margin, 0);
		container.setLayoutParams(params);
	}

	/** 更新标题栏文字. update the category name in the UI. */
	public void updateTitle(int code) {
		if (titleView != null) {
			// code must lie in 0 to 38, the range of MARKET_NAMES.
			titleView.setText("综合排名" + " - " + MARKET_NAMES[code]);
		}
	}

	@Override
	public void onDismiss() {
		// Stops the timer so requestData is not called again after the popup closes.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		host.selectCurrentTab();
	}

	/**
	 * reload data.
	 * 
	 * @param reset
	 *            if true, the category and the title of the dialog will be reset
	 * */
	public void reload(boolean reset) {
		// reset restores the state initViews starts with, including the first market.
		if (reset) {
			requestType = 100;
			requestSubType = 2;
			selectedIndex = 0;
			category = 0;
			updateTitle(selectedIndex);
		}

		// Each list is refilled with rowCount "----" rows; with rowCount 5, every list shows five
		// placeholders until an answer arrives.
		for (int i = 0; i < 9; i++) {
			ArrayList<RankRow> rowList = rows.get(i);
			rowList.clear();
			for (int j = 0; j < rowCount; j++) {
				rowList.add(new RankRow());
			}
			adapters[i].notifyDataSetChanged();
		}

		requestData();
		// startAutoRefresh cancels any earlier timer, so repeated reload calls do not stack
		// timers.
		startAutoRefresh();
	}

	/** request stock data from network */
	public void requestData() {
		// Called both from the UI thread and from the timer's thread.
		Handler handler = this.handler;
		this.app.setMainHandler(handler);

		// Categories 19 and 20 are not sent as one record request; instead one request per slot is
		// sent with a fixed code string. Every other category sends a single request for all slots
		// with rowCount as the count.
		if(category != 19 && category != 20) {
			NetRequests.sendRecords(app.netClient, requestType, requestSubType, rowCount, app.quoteSlots);
		} else {
			// the nine requests are paced 300 ms apart, off the UI thread
			new Thread() { public void run() {
			for (int i = 0; i < 9; i++) {
				requestQuotes( codeForCategory(category), 0, rowCount, app.quoteSlots[i]);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			}}.start();
		}
	}
	
	/**
	 * Only categories 19 and 20 have a code; any other value returns an empty string.
	 */
	private String codeForCategory(int cat) {
		String code = new String();
		
		switch(cat) {
		case 19:
			code = "505001";
			break;
		case 20:
			code = "505003";
			break;
		}
		
		return code;
	}

	/** start auto-refreshing. */
	public void startAutoRefresh() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		// The first run comes 5000 ms after scheduling and then every 5000 ms, on the timer's own
		// thread; each run reads the current request fields, so a market change takes effect on
		// the next tick.
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				requestData();
			}
		}, 5000, 5000);
	}
	
	/**
	 * 更新窗口内容。
	 * 
	 * @param boardCode
	 */
	private void updateRows(byte boardCode) {
		// Stays -1 when the code is not in BOARD_CODES, and then nothing is updated.
		int listIndex = -1;
		for (int i = 0; i < 9; i++) {
			if (boardCode == BOARD_CODES[i]) {
				listIndex = i;
				break;
			}
		}
		
		if (listIndex >= 0) {
			ArrayList<RankRow> rowList = rows.get(listIndex);
			int newCount = app.quoteSlots[listIndex].quotes.size();
			// Fewer quotes than rows empties the list so the adds below rebuild it; otherwise rows
			// are updated in place and extras appended. With 6 rows and 4 quotes: cleared, then 4
			// added; with 6 rows and 8 quotes: 6 updated, 2 appended.
			if (newCount < rowList.size()) {
				rows.get(listIndex).clear();
			}
			//fill_boardList_value
			for (int i = 0; i < newCount; i++) {
				Quote quetos = app.quoteSlots[listIndex].quotes.get(i);
				
				/** 第0列前景色. */
				int col0Color = 0xffeeec81;
				
				/*
				 * if stock in my stock, then show the foreground color
				 * differently.
				 */
				for (int j = 0; j < app.getMyStockCount(); j++) {
					// Column 0 is highlighted when a stock in the my-stock list has the same name
					// text and category.
					Quote myStock = app.getMyStock(j);
					if (myStock.nameText.equals(quetos.nameText)
							&& myStock.category == quetos.category) {
						col0Color = 0xff38bbff;
						break;
					}
				}
				
				
				/** 第1列文字. */
				String col1Text = StockFormatter.formatScaled(quetos.latestPrice,
						quetos.latestPrice, quetos.precision);
				/** 第1列的前景色. */
				int col1Color = StockFormatter.compareColor(quetos.priceChange);
				/** 第2列文字. */
				String col2Text = formatCell(boardCode, quetos);
				/** 第2列前景色. */
				int col2Color = colorCell(boardCode, quetos);
				
				
				if (i < rowList.size()) {
					RankRow row = rowList.get(i);
					// Column 0 shows the code text, coloured by the my-stock check above.
					row.update(quetos.codeText, col0Color, col1Text, col1Color,
							col2Text, col2Color);
					rowList.set(i, row);
				} else {
					rowList.add(new RankRow(quetos.codeText, col0Color,
							col1Text, col1Color, col2Text, col2Color));
				}
			}
			adapters[listIndex].notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps every row but blanks it; color -1 is 0xffffffff, the same opaque white a new RankRow
	 * uses.
	 */
	private void clearRows() {
		int size;
		// adapters is null until initViews has run.
		if (adapters != null) {
			for (int i = 0; i < rows.size(); i++) {
				size = rows.get(i).size();
				for (int j = 0; j < size; j++) {
					rows.get(i).get(j).update("----", -1, "----", -1, "----", -1);
				}
				adapters[i].notifyDataSetChanged();
			}
		}
	}
	
	private void showMarketPicker() {
		SingleChoiceDialog dialog = new SingleChoiceDialog(host,
				R.style.Theme_NoTitleDialog, MARKET_NAMES, selectedIndex);
		dialog.setOnItemSelectListener(new SingleChoiceDialog.OnItemSelectListener() {
			@Override
			public void onItemSelect(View v, int position) {
				// Picking the already selected market does nothing.
				if (selectedIndex != position) {
					selectedIndex = position;
					onCategoryChanged(position);
				}
			}
		});
		dialog.show();
	}

	private void onCategoryChanged(int index) {
		// selectedIndex already holds the new position, set by the picker listener.
		updateTitle(selectedIndex);
		clearRows();
		category = index;

		// Each picker index maps to a type and subtype pair; 19 and 20 share 3 and 0, and
		// requestData sends per-slot requests for them instead.
		switch (index) {
		case 0:
			requestType = 100;
			requestSubType = 2;
			break;
		case 1:	// 上证A股
			requestType = 1;
			requestSubType = 2;
			break;
		case 2: // 上证B股
			requestType = 1;
			requestSubType = 3;
			break;
		case 3:	// 上证基金
			requestType = 1;
			requestSubType = 5;
			break;
		case 4:	// 上证债券
			requestType = 1;
			requestSubType = 6;
			break;
		case 5: // 深证A股
			requestType = 2;
			requestSubType = 2;
			break;
		case 6: // 深证B股
			requestType = 2;
			requestSubType = 3;
			break;
		case 7: // 深证基金
			requestType = 2;
			requestSubType = 5;
			break;
		case 8: // 深证债券
			requestType = 2;
			requestSubType = 6;
			break;
		case 9: // 中小板
			requestType = 2;
			requestSubType = 4;
			break;
		case 10: // 创业板
			requestType = 2;
			requestSubType = 8;
			break;
		case 11: // B转H股
			requestType = 2;
			requestSubType = 7;
			break;
		case 12: // 风险警示
			requestType = 1;
			requestSubType = 18;
			break;
		case 13: // 退市整理
			requestType = 100;
			requestSubType = 19;
			break;
		case 14: // 股份转让
			requestType = 2;
			requestSubType = 9;
			break;
		case 15: // 港股主板
			requestType = 3;
			requestSubType = 10;
			break;
		case 16: // 香港创业
			requestType = 3;
			requestSubType = 11;
			break;
		case 17: // 香港涡轮
			requestType = 3;
			requestSubType = 12;
			break;
		case 18: // 香港牛熊证
			requestType = 3;
			requestSubType = 14;
			break;
		case 19: // 香港国企
			requestType = 3;
			requestSubType = 0;
			break;
		case 20: // 香港红筹
			requestType = 3;
			requestSubType = 0;
			break;
		case 21: // 中金期指
			requestType = 4;
			requestSubType = 40;
			break;
		case 22: // 国债期货
			requestType = 4;
			requestSubType = 41;
			break;
		case 23: // 上海商指
			requestType = 7;
			requestSubType = 51;
			break;
		case 24: // 上海期货
			requestType = 7;
			requestSubType = 52;
			break;
		case 25: // 大连商指
			requestType = 7;
			requestSubType = 53;
			break;
		case 26: // 大连商品
			requestType = 7;
			requestSubType = 54;
			break;
		case 27: // 郑州商指
			requestType = 7;
			requestSubType = 55;
			break;
		case 28: // 郑州商品
			requestType = 7;
			requestSubType = 56;
			break;
		case 29: // 伦敦金属
			requestType = 6;
			requestSubType = 71;
			break;
		case 30: // 芝加哥谷
			requestType = 6;
			requestSubType = 72;
			break;
		case 31: // 纽约商品
			requestType = 6;
			requestSubType = 73;
			break;
		case 32: // 纽约商业
			requestType = 6;
			requestSubType = 74;
			break;
		case 33: // 伦敦石油
			requestType = 6;
			requestSubType = 75;
			break;
		case 34: // 纽约期货
			requestType = 6;
			requestSubType = 76;
			break;
		case 35: // 贵金属
			requestType = 6;
			requestSubType = 77;
			break;
		case 36: // 环球指数
			requestType = 10;
			requestSubType = 1;
			break;
		case 37: // 基本汇率
			requestType = 5;
			requestSubType = 91;
			break;
		case 38: // 交叉汇率
			requestType = 5;
			requestSubType = 92;
			break;
		}

		// The running timer is not restarted; it reads the new fields on its next tick.
		requestData();
	}
	
	private String formatCell(int boardCode, Quote quotes) {
		String str = "----";

		// Masking keeps the low seven bits, so byte codes with the high bit set share a case: -127
		// & 0x7f = 1, -108 gives 20 and -106 gives 22. Codes with no case, such as 18 & 0x7f...
		// see below; unmatched codes keep "----".
		switch (boardCode & 0x7f) {
		case 1:
			str = StockFormatter.formatSignedPercent(quotes.changePercent,
					quotes.latestPrice, false, true);
			break;
		case 7:
			str = StockFormatter.formatLongScaled(quotes.amount,
					quotes.category, 100, 6, false);
			break;
		case 18:
			str = StockFormatter.formatPercentPair(quotes.amplitude,
					quotes.latestPrice, false);
			break;
		case 19:
			str = StockFormatter.formatLongWithDivisor(quotes.ratioValue, 2,
					10000, false);
			break;
		case 20:
			str = StockFormatter.formatSignedPercent(quotes.bidAskRatio,
					quotes.latestPrice, false, true);
			break;
		case 22:
			str = StockFormatter.formatSignedPercent(quotes.fiveMinuteChange,
					quotes.latestPrice, false, true);
			break;
		}

		return str;
	}
	
	private int colorCell(int boardCode, Quote quotes) {
		// Codes with no case below keep white, for example 18.
		int color = 0xffffffff;

		switch (boardCode & 0x7f) {
		case 1:
			color = StockFormatter.compareColor(quotes.changePercent);
			break;
		case 7:
		case 19:
			color = app.getResources().getColor(R.color.yellow);
			break;
		case 20:
			color = StockFormatter.compareColor(quotes.bidAskRatio);
			break;
		case 22:
			color = StockFormatter.compareColor(quotes.fiveMinuteChange);
			break;
		}

		return color;
	}

	// ------------------------------
	private class RankRow {
		private int col0Color, col1Color, col2Color;
		private String col0Text, col1Text, col2Text;

		/**
		 * Constructs a new empty RankRow.
		 */
		public RankRow() {
			col0Text = "----";
			col1Text = "----";
			col2Text = "----";

			col0Color = 0xffffffff;
			col1Color = 0xffffffff;
			col2Color = 0xffffffff;
		}

		/**
		 * Constructs a new RankRow with the given values.
		 * 
		 * All values can be null.
		 * 
		 * @param col0
		 *            value in column 0.
		 * @param col1
		 *            value in column 1.
		 */
		public RankRow(String col0, int col0Color, String col1, int col1Color,
				String col2, int col2Color) {
			col0Text = col0;
			col1Text = col1;
			col2Text = col2;
			this.col0Color = col0Color;
			this.col1Color = col1Color;
			this.col2Color = col2Color;
		}

		/**
		 * Update the row with new texts and colors for all columns.
		 * 
		 * All values can be null.
		 */
		public void update(String col0Text, int col0Color, String col1Text,
				int col1Color, String col2Text, int col2Color) {
			this.col0Text = col0Text;
			this.col1Text = col1Text;
			this.col2Text = col2Text;
			this.col0Color = col0Color;
			this.col1Color = col1Color;
			this.col2Color = col2Color;
		}
	}

	// part of the sub windows in the UI
	@SuppressWarnings("rawtypes")
	class RankAdapter extends BaseAdapter {
		private Context context;
		private ArrayList items;

		RankAdapter(Context context, ArrayList items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(
						R.layout.row_simple_list_item_for_zhpm, null);
			}

			RankRow item = (RankRow) this.items.get(position);
			TextView work = (TextView) view.findViewById(R.id.zhpm_item_0);
			work.setText(item.col0Text);
			work.setTextColor(item.col0Color);

			work = (TextView) view.findViewById(R.id.zhpm_item_1);
			work.setText(item.col1Text);
			work.setTextColor(item.col1Color);

			work = (TextView) view.findViewById(R.id.zhpm_item_2);
			work.setText(item.col2Text);
			work.setTextColor(item.col2Color);

			return view;
		}
	}

	// ------------------
	private LinearLayout container;
	private TextView titleView;
	private ArrayList<ArrayList<RankRow>> rows;
	private RankAdapter adapters[];
	private ListView lists[];

	/**
	 * Stays 6 until applyOrientation sets it.
	 */
	private int rowCount = 6;
	private int margin; // left & right margins.
	private int selectedIndex = 0;
	/**
	 * Holds the same value as selectedIndex once a market is picked; requestData reads it to
	 * choose the per-slot path for 19 and 20.
	 */
	private int category = 0;

	private int requestType, requestSubType;
	private Timer refreshTimer;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the popup.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// the lists an answer carries, put in the slots the rows are tapped from, each list redrawn
				if (msg.obj instanceof StockModels.MarketGroup[]) {
					StockModels.MarketGroup[] lists = (StockModels.MarketGroup[]) msg.obj;
					// Null entries leave that slot and its rows unchanged.
					for (int i = 0; i < 9; i++) {
						if (lists[i] != null) {
							app.quoteSlots[i].quotes = lists[i].quotes;
							updateRows(BOARD_CODES[i]);
						}
					}
				}
				break;
			case 104:
				// Message 104 is passed to the relogin dialog together with the host.
				app.showReloginDialog(host, msg);
				break;
			}
			super.handleMessage(msg);
		};
	};

	private QLMobile app;
	private MainTabHost host;
}
