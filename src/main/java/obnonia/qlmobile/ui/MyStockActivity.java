/*
 * Shows the user's watch-list as a scrolling quote table with login, register and account buttons
 * above it. buildRows creates one row of placeholder TableCells per stock in app.getMyStocks(),
 * and requestRange asks the network for quotes of the visible window only. Replies reach the
 * listener handler, which calls refreshRows to rewrite each row's cells from the quote data; the
 * adapter then binds those cells to the row views. The rows list is shared by the activity and
 * StockRowAdapter, and requestStart and pageSize carry the current window between scrolling,
 * resuming and refreshing. Each row's radar icon posts message 99, which requests detail data that
 * later appears in a dialog.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.view.TrendMiniView;

public class MyStockActivity extends BaseActivity {
	/**
	 * Holds the same rows list as the activity, so edits made in place show up after
	 * notifyDataSetChanged.
	 */
	private StockRowAdapter adapter;
	/**
	 * Header cells, one per displayed column; applyTitles sizes them from columnWidths.
	 */
	private TextView[] itemViews;
	private ListView listView;
	private String[] columnTitles;
	/**
	 * Pixel widths per column; the last entry is -1, which as a LinearLayout width means
	 * MATCH_PARENT, so the final column fills what is left.
	 */
	private int[] columnWidths;
	private boolean[] columnVisible;
	private Button settingButton,loginButton,registerButton,accountButton;
	/** 最底层列数据list	 */
	private ArrayList<List<TableCell>> rows;
	private LoginPopup loginPopup;
	private RegisterPopup registerPopup;
	
	/**
	 * One listener serves all four buttons and dispatches on the view id.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_setting:
				app.mainTabHost.openMyStock(30);
				break;
			case R.id.btn_login:
				showLoginDialog();
				break;
			case R.id.btn_register:
				showRegisterDialog();
				break;
			// Asks for confirmation before logging out of the account.
			case R.id.btn_account:
				new AlertDialog.Builder(context)
						.setTitle("注销账户")
						.setMessage(R.string.prompt_logout)
						.setIcon(android.R.drawable.ic_menu_help)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										app.logoutTrade();
										loginButton.setVisibility(View.VISIBLE);
										registerButton.setVisibility(View.VISIBLE);
										accountButton.setVisibility(View.GONE);
										
										// After logout, replies are routed back to this screen's
										// handler and certification is resent on the quote client
										// with the stored account and password.
										app.setQuoteHandler(listener);
										NetRequests.sendCertify5(app.quoteNetClient, app.versionInfo, app.loginAccount, app.savedPassword);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				break;
			}
		}
	};
	/**
	 * Only the first columnCount cells of a row are bound to views; the ninth cell stays hidden.
	 */
	private int columnCount = 8;
	private int visibleCount = 0;
	/**
	 * firstVisible, visibleCount and lastVisible are updated on every scroll callback and read
	 * when scrolling stops.
	 */
	private int firstVisible = 0;
	/**
	 * Stays at 12 until the first idle scroll replaces it with the number of visible rows.
	 */
	private int pageSize = 12;
	private int requestStart = 0;
	private int lastVisible = 0;
	private int textSize = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystock);
		Logger.logDebugTag("MyStockActivity", "onCreate>>>>>>>>>>>>>>>>>>>>>>");

		listener = new ActivityMessageHandler(this) {
			// Kept as a field so the detail reply (arg1 82), which arrives in a later message, can
			// use the title saved when message 99 was handled.
			String[] sl;
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 80:{
					StockModels.StockCode sc = (StockModels.StockCode) msg.obj;
					// A result of 0 from submitBuy triggers a quote refresh through
					// onQuoteChanged.
					if (submitBuy(sc) == 0) {
						onQuoteChanged(sc);
					}
				}return;
				case 81:{
					StockModels.StockCode sc = (StockModels.StockCode) msg.obj;
					// For sells, the refresh runs only when submitSell returns 1.
					if (submitSell(sc) == 1) {
						onQuoteChanged(sc);
					}
				}return;
				case 99:{
					// payload is "value| title" from the radar button of a row
					sl = ((String) msg.obj).split("\\|");
					// The payload is "extraValue| radar text". For example, "0| 无当日雷达" splits into
					// "0" and " 无当日雷达"; a key of "0" or an empty title means there is nothing to
					// look up.
					if (sl[0].trim().equals("0") || sl[1].trim().equals("")){
						return;
					}
					showLoading();
					requestDetail(Long.parseLong(sl[0]));
				}break;
				// Both message codes share one handler, and arg1 picks the kind of reply.
				case 100:
				case 101:
					switch (msg.arg1) {
						// A batch quote reply refreshes the rows; for what 100 only, a typed batch
						// request is also sent for the same window.
						case 12:
							refreshRows();
							dismissLoading();
							if(msg.what==100) {
								NetRequests.sendBatchTyped(app.netClient, app.getMyStocks(),
										requestStart, pageSize, 12);
							}
							super.handleMessage(msg);
							return;
						case 13:
							refreshRows();
							dismissLoading();
							super.handleMessage(msg);
							return;
						// The detail reply is shown with the row title stored in sl[1] and the
						// label from app.getRankInfo().
						case 82:
							StockModels.IndexItem indexItem = app.getRankInfo();
							new AlertDialog.Builder(MyStockActivity.this).setTitle(sl[1]).setMessage(indexItem.label)
									.setIcon(android.R.drawable.ic_menu_more).setCancelable(false)
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dismissLoading();
											dialog.cancel();
										}
									}).show();
							super.handleMessage(msg);
							return;
						default:
							super.handleMessage(msg);
							return;
					}
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The order of these calls matters: itemViews is sized from columnWidths.length, so widths
		// must exist before setupSearchButton, and listView must be found before the adapter is
		// attached.
		initColumnWidths();
		setupSearchButton();
		applyTitles();
		rows = new ArrayList<List<TableCell>>();
		adapter = new StockRowAdapter(this, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long rowId) {
				// Taps on positions past the end of rows are ignored. Otherwise the tapped quote
				// is copied into the app's market stock before the detail tab opens.
				if (index < rows.size()) {
					int listIndex = index - requestStart;
					Quote sdata = app.getMyStock(index);
					app.getMarketStock().copyFrom(sdata);
					app.mainTabHost.openStockInfo(12);
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// For example, with first item 10 and 12 items visible, lastVisible is 21.
				lastVisible = firstVisibleItem + visibleItemCount - 1;
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int state) {
				// Requests are sent only once scrolling stops; the visible rows become the new
				// window. With 10 and 12 from the example above, rows 10 to 21 are requested.
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					pageSize = visibleCount;
					requestStart = firstVisible ;
					requestRange(firstVisible, visibleCount);
				}
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// actionCode holds the orientation recorded by initColumnWidths, so layout is redone only
		// when the orientation really changed. Screen metrics are reinitialised before widths are
		// derived from app.contentWidth.
		if (actionCode != newConfig.orientation) {
			app.initScreenMetrics();
			initColumnWidths();
			applyTitles();
			refreshRows();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.logInfoTag("MyStockActivity", "==============onResume================");
		// Catches an orientation change that happened while the activity was not in front.
		if (actionCode != getResources().getConfiguration().orientation) {
			initColumnWidths();
			applyTitles();
			refreshRows();
		}
		
		QLMobile.lastErrorCode = 12;
		
		showLoading();
		
		// Rows are rebuilt only when the app marks the stock list as changed, and the flag is
		// cleared so the next resume skips the rebuild.
		if (app.stockListDirty) {
			buildRows();
			app.stockListDirty = false;
		}
		requestRange(requestStart, pageSize);

		// The account greeting appears only when an account name is stored and reloginNeeded is
		// set; in every other case the login and register buttons are shown.
		if (app.loginAccount.length() > 0 && app.reloginNeeded){	
			loginButton.setVisibility(View.GONE);
			registerButton.setVisibility(View.GONE);
			
			accountButton.setVisibility(View.VISIBLE);
			accountButton.setText(
					new StringBuilder().append(app.loginAccount).append(" 您好！").toString());
		}else{
			loginButton.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.VISIBLE);
			accountButton.setVisibility(View.GONE);
		}
	}

	private void buildRows() {
		List<Quote> stockDataList = app.getMyStocks();
		rows.clear();

		// columnCount + 1 slots, that is 9. The array is reused across rows, but every slot gets a
		// new TableCell each pass, so rows never share cells.
		TableCell[] cells = new TableCell[columnCount + 1];
		for (int i = 0; i < stockDataList.size(); i++) {
			List<TableCell> row = new ArrayList<TableCell>();
			Quote sdata = stockDataList.get(i);
			cells[0] = new TableCell(0, sdata.nameText + "\n" + sdata.codeText,
					0xFFEEEC81, 0xFF38BBFF, 14, textSize, columnWidths[0], Gravity.CENTER_VERTICAL, -1, -1);
			cells[1] = new TableCell(1, "----", -1, -1, textSize, -1,
					columnWidths[1], Gravity.CENTER, -1, -1);
			cells[2] = new TableCell(2, "----", -1, -1, textSize, -1,
					columnWidths[2], Gravity.CENTER, R.drawable.bg_gray, -1);
			cells[3] = new TableCell(3, "----", -1, -1, textSize, -1,
					columnWidths[3], Gravity.CENTER, -1, -1);
			cells[4] = new TableCell(4, "----", -1, -1, textSize,
					-1, columnWidths[4], Gravity.CENTER, -1, -1);
			cells[5] = new TableCell(5, "----", -1, -1, textSize, -1,
					columnWidths[5], Gravity.CENTER, -1, -1);
			// This cell holds a Quote for the trend view instead of text; here the Quote is empty.
			cells[6] = new TableCell(new Quote(), columnWidths[6], Gravity.CENTER);
			cells[7] = new TableCell(7, "----", -1, -1, textSize, -1,
					columnWidths[7], Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL, -1, -1);
			// The hidden ninth cell starts at "0", the key that message 99 ignores, and borrows
			// column 7's width.
			cells[8] = new TableCell(8, "0", -1, -1, textSize, -1,
					columnWidths[7], Gravity.CENTER, -1, -1);

			row.add(cells[0]);
			row.add(cells[1]);
			row.add(cells[2]);
			row.add(cells[3]);
			row.add(cells[4]);
			row.add(cells[5]);
			row.add(cells[6]);
			row.add(cells[7]);
			row.add(cells[8]);
			this.rows.add(row);
		}
		adapter.notifyDataSetChanged();
		// Moves the window back to the top, because the new rows may not match the old positions.
		requestStart = 0;
	}

	/**
	 * Points both the main handler and stockPager at this screen's listener, then requests quotes
	 * for count stocks starting at index start.
	 */
	private void requestRange(int start, int count) {
		app.setMainHandler(listener);
		app.stockPager.setHandler(listener);
		NetRequests.sendBatch12(app.netClient, app.getMyStocks(), start, count);
	}

	@Override
	public void onDataRefresh() {
		super.onDataRefresh();
		// Repeats the window request and the button-state choice from onResume.
		requestRange(requestStart, pageSize);
		if (app.loginAccount.length() > 0 && app.reloginNeeded){	
			loginButton.setVisibility(View.GONE);
			registerButton.setVisibility(View.GONE);
			
			accountButton.setVisibility(View.VISIBLE);
			accountButton.setText(
					new StringBuilder().append(app.loginAccount).append(" 您好！").toString());
		}else{
			loginButton.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.VISIBLE);
			accountButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the main handler so quote replies are not delivered to this screen while it is
		// paused.
		app.setMainHandler(null);
	}

	/**
	 * Row i is paired with stock i, so rows and app.getMyStocks() must keep the same order and
	 * length; buildRows is what brings them into step.
	 */
	private void refreshRows() {
		if (rows.size() == 0) {
			buildRows();
		}

		List<Quote> stockDataList = app.getMyStocks();
		int cnt = stockDataList.size();
		Logger.logInfoTag("MyStockActivity", "stockDataList.size======"+cnt);
		if (stockDataList == null || cnt == 0)
			return;

		for (int i = 0; i < cnt; i++) {
			Quote sdata = stockDataList.get(i);
			List<TableCell> row = rows.get(i);

			String note = sdata.noteText;
			// The second line of column 0 shows the note, falling back to the stock code when the
			// note is null or blank.
			if (note == null || note.trim().equals(""))
				note = sdata.codeText;

			((TableCell) row.get(0)).setValues(sdata.nameText + "\n" + note, 0xFFEEEC81,
					0xFF38BBFF, textSize,textSize+2, columnWidths[0], Gravity.CENTER_VERTICAL, -1);

			// The text colour follows the sign of priceChange.
			int color = StockFormatter.compareColor(sdata.priceChange);
			String ttl = StockFormatter.formatScaled(sdata.latestPrice, sdata.latestPrice, sdata.precision);
			((TableCell) row.get(1)).setValues(ttl, color, -1, textSize, -1, columnWidths[1],
					Gravity.CENTER, -1);

			// Column 2 shows the change over the percentage change, and its background drawable is
			// chosen by the sign of the change.
			ttl = StockFormatter.formatScaled(sdata.priceChange, sdata.latestPrice, sdata.precision);
			String sub = StockFormatter.formatPercentDiff(sdata.changePercent, sdata.latestPrice, true, true);
			ttl = ttl + "\n" + sub;
			int bgid = StockFormatter.compareDrawable(sdata.priceChange);
			((TableCell) row.get(2)).setValues(ttl, -1, -1, textSize, textSize, columnWidths[2],
					Gravity.RIGHT | Gravity.CENTER, bgid);

			// Column 3 shows volume over amount. Volume is scaled with the stock's own
			// sharesPerLot, while amount uses a fixed 100.
			ttl = StockFormatter.formatLongScaled(sdata.volume, sdata.category, sdata.sharesPerLot, 6, false);
			sub = StockFormatter.formatLongScaled(sdata.amount, sdata.category, 100, 6, false);
			ttl = ttl + "\n" + sub;
			((TableCell) row.get(3)).setValues(ttl, 0xFF38BBFF, 0xFFEEEC81, textSize, textSize, columnWidths[3],
					Gravity.CENTER, -1);

			ttl = StockFormatter.formatPercentStrict(sdata.bidAskRatio, false);
			sub = StockFormatter.formatScaled(sdata.ratioValue, 2, 10000, true);
			ttl = ttl + "\n" + sub;
			color = StockFormatter.compareColor(sdata.bidAskRatio);
			((TableCell) row.get(4)).setValues(ttl, color, 0xFFEEEC81, textSize, textSize, columnWidths[4],
					Gravity.CENTER, -1);

			// Column 5 shows the best ask over the best bid, and each line is coloured against the
			// previous close.
			ttl = StockFormatter.formatScaled(sdata.askPrices[0], 0, sdata.precision);
			sub = StockFormatter.formatScaled(sdata.bidPrices[0], 0, sdata.precision);
			ttl = ttl + "\n" + sub;
			int color0 = StockFormatter.compareColor(sdata.askPrices[0],sdata.lastClose);
            int color1 = StockFormatter.compareColor(sdata.bidPrices[0],sdata.lastClose);
			((TableCell) row.get(5)).setValues(ttl, color0, color1, textSize,
					textSize, columnWidths[5],
					Gravity.CENTER, -1);
			
			((TableCell) row.get(6)).setStockData(sdata, columnWidths[6], Gravity.CENTER);
			
			// With no radar text, the cell shows a gray placeholder and the radar_h icon. The
			// image view shows only the icon, but the text still becomes the dialog title.
			if (sdata.extraText == null || sdata.extraText.length() == 0) {
				((TableCell) row.get(7)).setValues("无当日雷达", Color.GRAY, Color.WHITE,
						textSize, -1, columnWidths[7], Gravity.LEFT, R.drawable.radar_h);
			} else {
				((TableCell) row.get(7)).setValues(sdata.extraText, -1, -1, textSize,
						-1, columnWidths[7], Gravity.LEFT,  R.drawable.radar);
			}
			((TableCell) row.get(8)).setValues(String.valueOf(sdata.extraValue), -1, -1, textSize,
					-1, columnWidths[7], Gravity.CENTER, -1);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The fixed dp widths (90, 100 and 150) go to columns 0, 2 and 6. The remaining width is split
	 * five ways: four shares for columns 1, 3, 4 and 5, with the fifth left to column 7. For
	 * example, with contentWidth 1280 px at 1 px per dp, (1280 - 340) / 5 = 188.
	 */
	private void initColumnWidths() {
		columnTitles = getResources().getStringArray(R.array.mystock_titles);
		this.actionCode = getResources().getConfiguration().orientation;

		int col0_width90 = StockFormatter.dpToPx(this, 90);
		int col0_width100 = StockFormatter.dpToPx(this, 100);
		int col0_width150 = StockFormatter.dpToPx(this, 150);
		int col0_width = StockFormatter.dpToPx(this, 90);

		// Both orientations give the same result. Any other orientation value leaves col0_width at
		// 90 dp and keeps the previous columnVisible.
		if (actionCode == Configuration.ORIENTATION_PORTRAIT) {
			col0_width = (app.contentWidth - col0_width90 - col0_width100 - col0_width150 ) / 5;
			columnVisible = new boolean[] { true, true, true, true, true, true, true, true };
		} else if (actionCode == Configuration.ORIENTATION_LANDSCAPE) {
			col0_width = (app.contentWidth - col0_width90 - col0_width100 - col0_width150 ) / 5;
			columnVisible = new boolean[] { true, true, true, true, true, true, true, true };
		}

		columnWidths = new int[] {
				col0_width90,
				col0_width,
				col0_width100,
				col0_width,
				col0_width,
				col0_width,
				col0_width150,
				-1,
		};
	}

	@Override
	protected void setupSearchButton() {
		super.setupSearchButton();
		settingButton = (Button) findViewById(R.id.btn_setting);
		settingButton.setOnClickListener(buttonClickListener);

		listView = ((ListView) findViewById(R.id.listview));
		listView.setDividerHeight(0);

		// The header view array has one slot per columnWidths entry, which is why initColumnWidths
		// has to run first.
		itemViews = new TextView[columnWidths.length];
		itemViews[0] = ((TextView) findViewById(R.id.simple_item_0));
		itemViews[1] = ((TextView) findViewById(R.id.simple_item_1));
		itemViews[2] = ((TextView) findViewById(R.id.simple_item_2));
		itemViews[3] = ((TextView) findViewById(R.id.simple_item_3));
		itemViews[4] = ((TextView) findViewById(R.id.simple_item_4));
		itemViews[5] = ((TextView) findViewById(R.id.simple_item_5));
		itemViews[6] = ((TextView) findViewById(R.id.simple_item_6));
		itemViews[7] = ((TextView) findViewById(R.id.simple_item_7));
		
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(buttonClickListener);
		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(buttonClickListener);
		
		accountButton = (Button) findViewById(R.id.btn_account);
		accountButton.setOnClickListener(buttonClickListener);

	}

	private void applyTitles() {
		for (int i = 0; i < itemViews.length; i++) {
			// Height -1 is MATCH_PARENT, so each header fills the header row's height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidths[i], -1);
			itemViews[i].setLayoutParams(params);
			itemViews[i].setText(columnTitles[i]);
			itemViews[i].setTextColor(0xFFFFFFFF);
			itemViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			itemViews[i].setVisibility(this.columnVisible[i] ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * After a trade, quotes are requested from lastVisible to the end of the list. With 20 stocks
	 * and lastVisible 11, that is 9 stocks starting at index 11.
	 */
	private void onQuoteChanged(StockModels.StockCode sc) {
		if (app.stockListDirty) {
			buildRows();
			app.stockListDirty = false;
		}
		showLoading();
		requestRange(lastVisible, app.getMyStocks().size() - lastVisible);
	}

	/**
	 * Returns false for every key without calling super, so this activity handles no keys itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}
	/**
	 * The reply comes back to the listener as arg1 82.
	 */
	private void requestDetail(long lRef){
		app.setMainHandler(listener);
		NetRequests.sendLongValue(app.netClient, lRef);
	}
	
	public void showLoginDialog() {
        // The popup and its listeners are created once and reused on later calls. Each showing
        // restores the fields and centres the popup, since 17 is Gravity.CENTER.
        if (loginPopup == null) {
        	loginPopup = LoginPopup.create2(app, this);
        	loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					// Closing the popup refreshes only when an account name is set; a successful
					// login also calls onDataRefresh itself.
					if (app.loginAccount != null && !app.loginAccount.equals("")){
						onDataRefresh();
					}
				}
			});
        	loginPopup.setLoginListener(new LoginPopup.LoginListener() {
				@Override
				public void onLoginSuccess() {
					loginButton.setVisibility(View.GONE);
					registerButton.setVisibility(View.GONE);
					
					accountButton.setVisibility(View.VISIBLE);
					accountButton.setText(
							new StringBuilder().append(app.loginAccount).append(" 您好！").toString());
					
					onDataRefresh();
				}
			});
        }
        loginPopup.restoreFields();
        loginPopup.showAtLocation(listView, 17, 0, 0);
    }
	
	public void showRegisterDialog(){
		if (registerPopup == null){
			registerPopup = RegisterPopup.create2(app, this);
		}
		// The register form is reset every time before it is shown.
		registerPopup.reset();
        registerPopup.showAtLocation(listView, 17, 0, 0);
	}
	
	@Override
	protected void showReloginDialog(final Message msg){
		// Any dialog already open is cancelled first, so at most one prompt is visible.
		if (alertDialog != null) {
			alertDialog.cancel();
			alertDialog = null;
		}
		alertDialog =  new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage(R.string.prompt_relogin)
			.setCancelable(false)
			.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Clears reloginNeeded before resending certification on the quote client with
					// the stored credentials.
					app.reloginNeeded = false;
					NetRequests.sendCertify6(app.quoteNetClient, app.versionInfo, app.loginAccount, app.savedPassword);
				}
			})
			.setNegativeButton("注销", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					app.logoutTrade();
					loginButton.setVisibility(View.VISIBLE);
					registerButton.setVisibility(View.VISIBLE);
					accountButton.setVisibility(View.GONE);
				}
			}).create();
		alertDialog.show();
	}

	/**
	 * Uses the row index as the item id and returns the row's cell list as the item.
	 */
	class StockRowAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<List<TableCell>> rows;

		StockRowAdapter(Context context, ArrayList<List<TableCell>> rows) {
			this.context = context;
			this.rows = rows;
		}

		public int getCount() {
			return this.rows.size();
		}

		public Object getItem(int position) {
			return this.rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled row views and inflates a new row layout only when none is passed in.
			if (null == convertView) {
				convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(
						R.layout.row_simple_list_item_5_for_mystock, null);
			}

			View[] vs = new View[columnWidths.length];
			vs[0] = ((TextView) convertView.findViewById(R.id.simple_item_0));
			vs[1] = ((TextView) convertView.findViewById(R.id.simple_item_1));
			vs[2] = ((TextView) convertView.findViewById(R.id.simple_item_2));
			vs[3] = ((TextView) convertView.findViewById(R.id.simple_item_3));
			vs[4] = ((TextView) convertView.findViewById(R.id.simple_item_4));
			vs[5] = ((TextView) convertView.findViewById(R.id.simple_item_5));
			vs[6] = ((TrendMiniView) convertView.findViewById(R.id.simple_item_6));
			vs[7] = ((ImageView) convertView.findViewById(R.id.simple_item_7));

			List<TableCell> row = this.rows.get(position);
			// Each view is bound by type: the trend view gets the cell's quote, the image view
			// gets its icon, and text views get either single-colour text or two-line text.
			for (int i = 0; i < columnCount; i++) {
				TableCell cell = row.get(i);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vs[i].getLayoutParams();
				params.width = cell.getWidth();
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

				vs[i].setLayoutParams(params);
				if (MyStockActivity.this.columnVisible[i]) {
					vs[i].setVisibility(View.VISIBLE);
				} else {
					vs[i].setVisibility(View.GONE);
				}

				if (vs[i] instanceof TrendMiniView) 
					((TrendMiniView) vs[i]).setStockData(cell.getStockData());
				else if (vs[i] instanceof ImageView) {
					// The image view shows only the icon resource; the cell's text is not
					// displayed there.
					if (cell.getBackgroundRes() != -1)
						((ImageView) vs[i])
								.setImageResource(cell.getBackgroundRes());
				} else if (cell.getSecondTextColor() == -1) {
					((TextView) vs[i]).setText(cell.getText());
					((TextView) vs[i]).setTextColor(cell.getTextColor());
					((TextView) vs[i]).setGravity(cell.getGravity());
					// A background is set only when one is given, so a recycled view keeps
					// whatever background it already had.
					if (cell.getBackgroundRes() != -1)
						((TextView) vs[i]).setBackgroundResource(cell.getBackgroundRes());
				} else {
					((TextView) vs[i]).setText(StockFormatter.highlightSpan("\n", cell.getText(), cell.getTextColor(), cell.getSecondTextColor(),
							cell.getTextSize(), cell.getSecondTextSize()));
				}
			}

			// The radar payload is read from the hidden ninth cell and the column 7 text. A new
			// listener is attached on every bind because views are recycled between rows.
			final String sCode=row.get(row.size() - 1).getText();
			final String sName=row.get(row.size() - 2).getText();
			((ImageView) vs[7]).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Message m =listener.obtainMessage(99, sCode +"| "+ sName);
					listener.sendMessage(m);
				}
				
			});
			return convertView;
		}
	}
}
