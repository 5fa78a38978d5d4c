/*
 * Shows a home page of news grouped by type, a detail view for one type's items, and, outside the
 * branch where productValue is 256 and qsdmValue is 93, a vertically flipping ticker of scroll
 * stocks. Network replies reach one handler that switches on msg.arg1. Reply 85 builds the
 * per-type arrays and asks for all titles. Reply 91 sorts the titles by type, pairs them into
 * two-item pages and builds one gallery row per type. Tapping half of a page calls showDetail,
 * which asks for that type's list (86); that reply fills the list and asks for the chosen item's
 * text (87). newsTypes, typeIds, typeNames, itemsByType and pagesByType share one index per type.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.data2.NewsItem;
import obnonia.qlmobile.data2.NewsRow;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.view.PageGallery;
import obnonia.qlmobile.view.SimplePopupWindow;

/**
 * Implements OnTouchListener so each news gallery can record which half of the screen a touch
 * started on before its item click fires.
 */
public class HomePageActivity extends BaseActivity implements OnTouchListener {
	// 资讯列表
	private ArrayList<NewsItem> items;
	/**
	 * Index of the opened item within its type's list; the reply to 86 uses it to highlight and
	 * scroll to that row.
	 */
	private int selectedPosition;
	private ListView listView;
	// 资讯列表Adapter
	private NewsListAdapter newsAdapter;
	// 资讯详情显示的容器
	private LinearLayout detailLayout;
	private TextView detailTitleView;
	private TextView detailTimeView;
	private TextView detailContentView;
	private TextView simpleTitleView;
	// 首页容器
	private ScrollView homepageView;
	// 返回到首页的按钮
	private Button backButton;
	private Button whsdButton, lxcjButton;
	private TextView titleView;

	private LinearLayout container;
	// 资讯类型列表和Id列表
	private ArrayList<StockModels.StockBrief> newsTypes;
	/**
	 * Both arrays are filled in newsTypes order, so index i of typeIds, typeNames, itemsByType and
	 * pagesByType all refer to the same type.
	 */
	private int[] typeIds;
	private String[] typeNames;
	// 按类型保存的资讯列表
	@SuppressWarnings("unchecked")
	private ArrayList<NewsItem>[] itemsByType;
	// 按类型保存的分页数据，每页两条资讯
	@SuppressWarnings("unchecked")
	private ArrayList<NewsRow>[] pagesByType;

	// 当前资讯
	private NewsItem currentItem;

	// 资讯类型弹出菜单
	private SimplePopupWindow typeMenu;
	// 以分号连接的资讯类型Id
	private StringBuffer idBuffer = new StringBuffer();

	/**
	 * Flip interval in milliseconds for the ticker; loadScrollSpeed overwrites it from
	 * preferences, with 4000 when no value is stored.
	 */
	public static int scrollInterval = 5000;

	private Button settingButton;
	private Button marqueeButton;
	private ViewFlipper flipper;
	private Context homeContext;
	/**
	 * Tickers shown per flipper screen; computeLayout recomputes it from the screen width before
	 * each rebuild.
	 */
	private int columnCount = 3;
	/**
	 * Placed between price and percent in the ticker, and included in the sample string
	 * computeLayout measures so columns fit that text.
	 */
	private String separator = "   ";
	private int columnWidth = 0;
	/**
	 * Set on each ACTION_DOWN in onTouch and read by the gallery item click to pick the left or
	 * right item of a page.
	 */
	private boolean touchOnLeft = false;
	private int halfScreenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		homeContext = this;

		// Only messages with what 100 or 101 reach the inner switch on arg1. The early returns in
		// cases 85 and 91 skip super.handleMessage.
		listener = new ActivityMessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
				case 101:
					switch (msg.arg1) {
					case 85:
						newsTypes = app.getNoticeList();
						// implement a container to collect newsItems by their
						// types.
						itemsByType = new ArrayList[newsTypes.size()];
						pagesByType = new ArrayList[newsTypes.size()];
						for (int i = 0; i < newsTypes.size(); i++) {
							itemsByType[i] = new ArrayList<NewsItem>();
							pagesByType[i] = new ArrayList<NewsRow>();
						}

						typeNames = new String[newsTypes.size()];
						typeIds = new int[newsTypes.size()];
						for (int i = 0; i < newsTypes.size(); i++) {
							typeNames[i] = " " + newsTypes.get(i).name;
							// Builds a semicolon-led id list; for ids 3 and 7 it becomes ";3;7",
							// and substring(1) later sends "3;7". requestNewsType clears it only
							// in the 256/93 branch.
							idBuffer.append(";" + newsTypes.get(i).id);
							typeIds[i] = newsTypes.get(i).id;
						}

						// Checked after the loops, so with no types the arrays are simply empty;
						// the dialog then replaces both the title request and the type menu.
						if (newsTypes.size() == 0) {
							dismissLoading();
							MessageToast.showDialog(context, "没有资讯列表." + msg);
							return;
						}

						// 请求每种资讯类型的资讯标题
						requestNewsList(idBuffer.toString().substring(1), 10, 80);

						// 资讯类型菜单
						showTypeMenu(typeNames);
						break;

					case 86:
						// Each entry's fields are reused as an item: id is formatted as a date,
						// type as a time, name becomes the title and code becomes the tag.
						ArrayList<StockModels.CodeName> ipos = app.getIpoList();
						
						// items is the same list object the adapter was built with, so clearing
						// and refilling it here is what the list shows.
						items.clear();
						for (int i = 0; i < ipos.size(); i++) {
							StockModels.CodeName ipo = ipos.get(i);
							// The typeId is copied from currentItem so a later click on any row
							// requests content under the same type.
							NewsItem item = new NewsItem(
									StockFormatter.formatDateDash(String
											.valueOf(ipo.id))
											+ " "
											+ StockFormatter
													.formatTimeColon(String
															.valueOf(ipo.type)),
									ipo.name, "", ipo.code, currentItem.getTypeId());
							items.add(item);
						}

						// 更新Adapter,并触发列表更新事件
						newsAdapter.setSelectedIndex(selectedPosition);
						listView.setSelection(selectedPosition);
						newsAdapter.setItems(items);
						newsAdapter.notifyDataSetChanged();
						// Loads the content of currentItem right after its list appears; the reply
						// comes back as 87.
						requestNewsByCode(currentItem.getTypeId(),
								currentItem.getTag());
						break;

					case 87:
						StockModels.NameItem detail = app.getQuoteConfig();

						// The title view receives the formatted date and time, the time view
						// receives the item title, and the content is preceded by a line break.
						detailTitleView.setText(StockFormatter
								.formatDateDash(String.valueOf(detail.id))
								+ " "
								+ StockFormatter
										.formatTimeColon(String.valueOf(detail.type)));
						detailTimeView.setText(currentItem.getTitle());
						detailContentView.setText("\r\n" + detail.name.trim());
						dismissLoading();
						break;

					case 91:
						// Start time only for the log line that reports how long the rows took to
						// build.
						long time = System.currentTimeMillis();
						for (int i = 0; i < newsTypes.size(); i++) {
							// Cleared first so a periodic refresh replaces the previous pages
							// instead of adding to them.
							itemsByType[i].clear();
							pagesByType[i].clear();
						}

						ArrayList<StockModels.QuoteInfo> reportItems = app.getReportListAlt();

						// 把所有的消息分开放入笔记本中.
						for (int i = 0; i < reportItems.size(); i++) {
							for (int j = 0; j < newsTypes.size(); j++) {
								if (reportItems.get(i).market == typeIds[j]) {
									itemsByType[j].add(new NewsItem(
											StockFormatter
													.formatDateDash(String
															.valueOf(reportItems
																	.get(i).code))
													+ " "
													+ StockFormatter.formatTimeColon(String.valueOf(reportItems.get(i).status)),
											reportItems.get(i).name, reportItems
													.get(i).fullName,
											reportItems.get(i).remark, reportItems
													.get(i).market));
								}
							}
						}

						try {
							for (int i = 0; i < itemsByType.length; i++) {
								ArrayList<NewsItem> temp = itemsByType[i];
								// Padding makes every list even so temp.get(j + 1) below stays in
								// range; with 5 items a blank item is added, giving 6 items and 3
								// pages.
								if (temp.size() % 2 != 0) {
									// 使一个笔记本的列表数为2的倍数
									NewsItem paddingItem = new NewsItem();
									paddingItem.setTag("");
									paddingItem.setSummary("");
									paddingItem.setTitle("");
									paddingItem.setContent("");
									// The padding item has an empty title, which the gallery click
									// checks to ignore taps on the blank right half.
									paddingItem.setTypeId(-1);
									temp.add(paddingItem);
								}

								for (int j = 0; j < temp.size(); j += 2) {
									NewsItem item0 = temp.get(j);
									String title0 = item0.getTitle();
									String content0 = item0.getContent();
									String summary0 = item0.getSummary();

									NewsItem item1 = temp.get(j + 1);
									String title1 = item1.getTitle();
									String content1 = item1.getContent();
									String summary1 = item1.getSummary();

									// 把消息变为一组
									NewsRow dataRow = new NewsRow(title0,
											content0, summary0, title1,
											content1, summary1);
									pagesByType[i].add(dataRow);
								}

							}
						} catch (IndexOutOfBoundsException e) {
							dismissLoading();
							MessageToast.showDialog(context,
									"Sorry,we made a big bug.");
							return;
						}

						// Removes the old rows so a refresh shows each type once.
						container.removeAllViews();
						for (int i = 0; i < pagesByType.length; i++) {
							addNewsRow(pagesByType[i], i);
						}
						Logger.logInfoTag("HomePageActivity", "time create UI==========================="
										+ (System.currentTimeMillis() - time));
						dismissLoading();
						// Setting this lets refreshIfStale reload the titles once refreshInterval
						// has passed.
						app.lastRefreshTime = System.currentTimeMillis();
						break;

					case 12:
						// Case 12 rebuilds or updates the ticker, except in the 256/93 branch,
						// where the flipper view is never looked up.
						if (app.productValue == 256
								&& app.qsdmValue == 93) {
							break;
						}
						buildFlipper();
						break;
					}
					break;
				}
				super.handleMessage(msg);
			}

		};

		// Views must be bound before the first request, because the handler writes into them as
		// replies arrive.
		setupSearchButton();
		showLoading();
		if (app.productValue == 256
				&& app.qsdmValue == 93) {
			// 收集资讯种类
			requestNewsType(9301);
		} else {
			requestNewsType(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.logInfoTag("HomePageActivity", "onResume>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		// Shifting right by one halves the width, for example 800 pixels gives 400, which onTouch
		// uses to split left from right.
		halfScreenWidth = getWindowManager().getDefaultDisplay().getWidth() >> 1;
		// Returning to this screen always shows the home page and hides the detail view.
		if (!homepageView.isShown()) {
			homepageView.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		}
		if (detailLayout.isShown()) {
			detailLayout.setVisibility(View.GONE);
		}

		QLMobile.lastErrorCode = 33;

		// Routes the pager's messages to this activity's handler while it is in front.
		app.stockPager.setHandler(listener);

		if (app.productValue != 256
				|| app.qsdmValue != 93) {
			reloadFlipper();
		}

		refreshIfStale(System.currentTimeMillis());

	}

	/**
	 * 刷新数据
	 * @param now
	 */
	private void refreshIfStale(long now) {
		// lastRefreshTime of 0 means no title list has loaded yet, and an empty idBuffer means no
		// types are known. With refreshInterval 60000 and a last refresh 61000 ms ago, titles are
		// requested again.
		if (app.lastRefreshTime != 0 && idBuffer.length() > 0
				&& (now - app.lastRefreshTime > app.refreshInterval)) {
			requestNewsList(idBuffer.toString().substring(1), 10, 80);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops only under the same child-count condition that buildFlipper uses to start
		// flipping.
		if (flipper != null && flipper.getChildCount() > 1) {
			flipper.stopFlipping();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setupSearchButton() {
		super.setupSearchButton();
		// In the 256/93 branch the settings, marquee and flipper views stay null, so every flipper
		// path is guarded by the opposite test on the same two values.
		if (app.productValue == 256
				&& app.qsdmValue == 93) {
			whsdButton = (Button) findViewById(R.id.btn_WHSD);
			whsdButton.setOnClickListener(clickListener);
			lxcjButton = (Button) findViewById(R.id.btn_LXCJ);
			lxcjButton.setOnClickListener(clickListener);
			titleView = (TextView) findViewById(R.id.tv_title);
		} else {
			loadScrollSpeed();
			settingButton = (Button) findViewById(R.id.btn_setting);
			settingButton.setOnClickListener(clickListener);
			marqueeButton = (Button) findViewById(R.id.btn_marquee_setting);
			marqueeButton.setOnClickListener(clickListener);
			flipper = (ViewFlipper) findViewById(R.id.flipper);
		}

		container = (LinearLayout) findViewById(R.id.container);

		homepageView = (ScrollView) findViewById(R.id.homepage_view);
		detailLayout = (LinearLayout) findViewById(R.id.detail);
		backButton = (Button) findViewById(R.id.btn_back_to_homepage);
		backButton.setOnClickListener(clickListener);
		detailTitleView = (TextView) findViewById(R.id.tv_0);
		detailTimeView = (TextView) findViewById(R.id.tv_1);
		detailContentView = (TextView) findViewById(R.id.tv_2);
		simpleTitleView = (TextView) findViewById(R.id.tv_simple_0);

		// Created once; the adapter keeps this reference, and reply 86 refills the same list.
		items = new ArrayList<NewsItem>();
		listView = (ListView) findViewById(R.id.listview);
		newsAdapter = new NewsListAdapter(this, items);
		listView.setAdapter(newsAdapter);
		listView.setScrollContainer(false);
		// A row click highlights the row, makes it currentItem and asks for its content by type id
		// and tag; the reply is 87.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				newsAdapter.setSelectedIndex(arg2);
				newsAdapter.notifyDataSetChanged();
				showLoading();
				currentItem = (NewsItem) newsAdapter.getItem(arg2);
				requestNewsByCode(items.get(arg2).getTypeId(), items.get(arg2).getTag());
			}
		});
	}

	/**
	 * Handles the back, settings, marquee and the two source buttons; any other id falls through
	 * doing nothing.
	 */
	View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Going back restores the home page and, in the 256/93 branch, the two source buttons
			// that showDetail hid.
			case R.id.btn_back_to_homepage:
				if (app.productValue == 256
						&& app.qsdmValue == 93) {
					whsdButton.setVisibility(View.VISIBLE);
					lxcjButton.setVisibility(View.VISIBLE);
				}
				homepageView.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				break;

			case R.id.btn_setting:
				// typeMenu stays null until reply 85 delivers types, so early taps do nothing.
				if (typeMenu != null) {
					typeMenu.showAsDropDown(v, 0, 0);
				}
				break;

			case R.id.btn_marquee_setting:
				app.mainTabHost.openScrollStockSetting(32, scrollInterval);
				break;

			// These two buttons reload the home page from a different type request;
			// requestNewsType clears idBuffer and the rows in this branch.
			case R.id.btn_WHSD:
				titleView.setText("万和视点");
				requestNewsType(9301);
				break;

			case R.id.btn_LXCJ:
				titleView.setText("龙讯财经");
				requestNewsType(1);
				break;
			}
		}
	};

	/**
	 * Clears the notice list before sending so the 85 handler reads only the new reply.
	 */
	private void requestNewsType(int actionCode) {
		if (app.productValue == 256
				&& app.qsdmValue == 93) {
			showLoading();
			idBuffer.setLength(0);
			container.removeAllViews();
		}

		app.getNoticeList().clear();
		app.setMainHandler(listener);
		NetRequests.sendCode85(app.netClient, actionCode, "");
	}

	/**
	 * Asks for prices of every scroll stock, from index 0 through the list size.
	 */
	private void requestHeadlines() {
		app.setMainHandler(listener);
		NetRequests.sendBatch32(app.netClient, app.getScrollStocks(), 0, app
				.getScrollStocks().size());
	}

	/**
	 * Clears the report list so the 91 handler reads only the titles from this reply.
	 */
	private void requestNewsList(String actionCode, int actionType, int data) {
		app.setMainHandler(listener);

		app.getReportListAlt().clear();
		NetRequests.sendCode91(app.netClient, actionCode, actionType, data);
	}

	/**
	 * Returns without changes when the type index or item index is past the end of the cached
	 * lists. Otherwise it switches to the detail view, remembers the item and asks for the whole
	 * list of its type.
	 */
	private void showDetail(int itemTypeId, int itemTag) {
		if (itemTypeId >= itemsByType.length
				|| itemTag >= itemsByType[itemTypeId].size()) {
			return;
		}

		if (app.productValue == 256
				&& app.qsdmValue == 93) {
			whsdButton.setVisibility(View.GONE);
			lxcjButton.setVisibility(View.GONE);
		}

		homepageView.setVisibility(View.GONE);
		detailLayout.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		showLoading();

		selectedPosition = itemTag;
		currentItem = itemsByType[itemTypeId].get(itemTag);
		requestNewsPage(currentItem.getTypeId(), 0, 30);
		simpleTitleView.setText(typeNames[itemTypeId]);
	}

	/**
	 * Clears the list the 86 handler reads so stale entries from another type never show.
	 */
	private void requestNewsPage(int actionCode, int actionType, int data) {
		app.setMainHandler(listener);
		app.getIpoList().clear();
		NetRequests.sendCode86(app.netClient, actionCode, actionType, data, "",
				1);
	}

	private void requestNewsByCode(int actionCode, String data) {
		app.setMainHandler(listener);
		NetRequests.sendCode87(app.netClient, actionCode, data);
	}

	/**
	 * The first call, with no children, builds the screens; later calls only rewrite the rate
	 * views. With 7 stocks and 3 columns, 7 % 3 != 0 gives 3 screens, the last holding 7 % 3 = 1
	 * cell.
	 */
	private void buildFlipper() {
		ArrayList<Quote> scrollStocks = app.getScrollStocks();
		if (flipper.getChildCount() == 0) {
			int size = scrollStocks.size();
			int screensCount;
			if (size % columnCount == 0) {
				screensCount = size / columnCount;
			} else {
				screensCount = size / columnCount + 1;
			}

			LayoutParams cellParams = new LayoutParams(columnWidth,
					LayoutParams.WRAP_CONTENT);
			LayoutParams textParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textParams.gravity = Gravity.LEFT;
			for (int i = 0; i < screensCount; i++) {
				LinearLayout screenLayout = new LinearLayout(homeContext);
				screenLayout.setOrientation(LinearLayout.HORIZONTAL);
				int count = columnCount;
				if (size % columnCount != 0) {
					if (i == screensCount - 1)
						count = size % columnCount;
				}

				for (int j = 0; j < count; j++) {
					// Stock index is columnCount * i + j, so screen 1, cell 2 with 3 columns shows
					// stock 5.
					final Quote quote = scrollStocks.get(columnCount * i + j);
					LinearLayout cellLayout = new LinearLayout(homeContext);
					cellLayout.setOrientation(LinearLayout.VERTICAL);
					cellLayout.setLayoutParams(cellParams);

					TextView stockTextView = new TextView(this);
					stockTextView.setText(quote.codeText);
					stockTextView.setGravity(Gravity.CENTER);
					stockTextView.setTextColor(Color.WHITE);
					cellLayout.addView(stockTextView, textParams);
					cellLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Copies the captured quote into the shared market stock before
							// opening its info screen.
							app.getMarketStock().copyFrom(quote);
							app.mainTabHost.openStockInfo(33);
						}
					});

					int color = StockFormatter.compareColor(quote.priceChange);
					TextView rateTextView = new TextView(this);
					rateTextView.setText(StockFormatter.formatScaled(
							quote.latestPrice, quote.latestPrice, quote.precision)
							+ separator
							+ StockFormatter.formatPercentDiff(
									quote.changePercent, quote.latestPrice, true, true));
					rateTextView.setGravity(Gravity.CENTER);
					rateTextView.setTextColor(color);
					rateTextView.setSingleLine(true);
					// The tag "zx" plus the stock index lets later calls find this view without
					// rebuilding.
					rateTextView.setTag("zx" + (columnCount * i + j));
					cellLayout.addView(rateTextView, textParams);
					screenLayout.addView(cellLayout, cellParams);
				}
				flipper.addView(screenLayout);
			}

			// A single screen is never animated; flipping starts only with two or more screens.
			if (!flipper.isFlipping() && flipper.getChildCount() > 1) {
				flipper.setInAnimation(homeContext, R.anim.push_up_in);
				flipper.setOutAnimation(homeContext, R.anim.push_up_out);
				flipper.setFlipInterval(scrollInterval);
				flipper.startFlipping();
			}

		} else {
			// Maps each stock index to the rate view tagged with that index when the screens were
			// built. Text here uses formatPercentSigned with priceChange and lastClose, while the
			// build path uses formatPercentDiff with changePercent.
			for (int i = 0; i < scrollStocks.size(); i++) {
				Quote quote = scrollStocks.get(i);
				TextView rateTextView = (TextView) flipper
						.findViewWithTag("zx" + i);
				rateTextView.setText(StockFormatter.formatScaled(quote.latestPrice,
						quote.latestPrice, quote.precision)
						+ separator
						+ StockFormatter.formatPercentSigned(quote.priceChange,
								quote.lastClose, quote.latestPrice, true, true));
				rateTextView.setTextColor(StockFormatter
						.compareColor(scrollStocks.get(i).priceChange));
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Returns early when the new orientation equals the inherited actionCode value.
		if (actionCode == newConfig.orientation) {
			return;
		}
		
		halfScreenWidth = getWindowManager().getDefaultDisplay().getWidth() >> 1;
		if (app.productValue != 256
				|| app.qsdmValue != 93) {
			reloadFlipper();
		}
		app.initScreenMetrics();
		
		// Rows are rebuilt from the cached pagesByType with no network request; the null test
		// covers a rotation before the first title list arrives.
		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}
		
		for (int i = 0; pagesByType != null && i < pagesByType.length; i++) {
			addNewsRow(pagesByType[i], i);
		}
	}

	/**
	 * Removing the screens makes buildFlipper take its build path. computeLayout runs first so
	 * columnCount matches the current width, then fresh prices are requested.
	 */
	private void reloadFlipper() {
		if (flipper.getChildCount() != 0) {
			flipper.stopFlipping();
			flipper.removeAllViews();
		}
		computeLayout();
		buildFlipper();
		requestHeadlines();
	}

	private void computeLayout() {
		Display display = getWindowManager().getDefaultDisplay();
		halfScreenWidth = display.getWidth() >> 1;
		
		// Before the button is measured its width reads 0, so 66 is used. On an 800-pixel screen
		// that leaves 800 - 66 - 20 = 714 pixels; if the sample text measured 180, that gives 3
		// columns.
		int buttonWidth = marqueeButton.getMeasuredWidth() == 0 ? 66
				: marqueeButton.getMeasuredWidth();
		int contentWidth = display.getWidth() - buttonWidth - 20;

		StringBuilder builder = new StringBuilder();
		builder.append("12345.89").append(separator).append("-12345.89%");
		String longestStr = builder.toString();

		Paint paint = new Paint();
		// A default Paint measures the widest expected ticker text, and the integer division drops
		// any partial column.
		columnWidth = (int) paint.measureText(longestStr);
		columnCount = contentWidth / columnWidth;
	}

	private void loadScrollSpeed() {
		// Reads the interval that the marquee setting screen is given in onClick.
		SharedPreferences preferences = getSharedPreferences("App", Context.MODE_PRIVATE);
		scrollInterval = preferences.getInt("scrollSpeed", 4000);
	}

	private void showTypeMenu(String[] names) {
		LayoutInflater inflater = (LayoutInflater) homeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_market, null, false);
		// Selecting menu entry i opens the first item of type i in the detail view.
		typeMenu = new SimplePopupWindow(app, popupView, names);
		typeMenu.setOnPopupItemSelectListener(new SimplePopupWindow.OnPopupItemSelectListener() {
			@Override
			public void onPopupItemSelect(int i) {
				showDetail(i, 0);
			}
		});
	}

	/**
	 * Inflates one row per type: a header that opens the type's first item, a gallery of two-item
	 * pages and page indicator dots.
	 */
	private void addNewsRow(ArrayList<NewsRow> pages, final int typeIndex) {
		View row = LayoutInflater.from(homeContext).inflate(
				R.layout.row_news_page, null);
		TextView item_newsType = (TextView) row.findViewById(R.id.item_newsType);
		item_newsType.setText(typeNames[typeIndex]);
		item_newsType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDetail(typeIndex, 0);
			}
		});

		PageGallery gallery = (PageGallery)row.findViewById(R.id.gallery);
		if (app.productValue == 256
				&& app.qsdmValue == 93) {
			// In this branch one dot is created per page, with the first one lit.
			final ImageView[] views;
			LinearLayout dotContainer = (LinearLayout) row.findViewById(R.id.dotContainer);
			dotContainer.removeAllViews();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			views = new ImageView[pages.size()];
			for (int i = 0; i < views.length; i++) {
				views[i] = new ImageView(homeContext);
				views[i].setLayoutParams(layoutParams);
				views[i].setPadding(5, 0, 0, 0);
				views[i].setScaleType(ScaleType.FIT_CENTER);
				views[i].setImageResource(i == 0 ? R.drawable.on
						: R.drawable.off);
				dotContainer.addView(views[i]);
			}
			
			gallery.setAdapter(new NewsPageAdapter(this, pages));
			gallery.setSpacing(10);
			gallery.setOnTouchListener(this);

			gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					for (int i = 0; i < views.length; i++) {
						views[i].setImageResource(i == position ? R.drawable.on
								: R.drawable.off);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		} else {
			// In this branch the layout supplies five fixed dots, so only pages 0 to 4 light a
			// dot.
			final ImageView[] views = new ImageView[] {
					(ImageView) row.findViewById(R.id.simple_item_page_0),
					(ImageView) row.findViewById(R.id.simple_item_page_1),
					(ImageView) row.findViewById(R.id.simple_item_page_2),
					(ImageView) row.findViewById(R.id.simple_item_page_3),
					(ImageView) row.findViewById(R.id.simple_item_page_4) };

			gallery.setAdapter(new NewsPageAdapter(this, pages));
			gallery.setSpacing(10);
			gallery.setOnTouchListener(this);
			gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					for (int i = 0; i < views.length; i++) {
						views[i].setImageResource(i == position ? R.drawable.on
								: R.drawable.off);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		}
		// Page p holds items 2p and 2p+1. With position 2, a left-half tap opens item 4 and a
		// right-half tap opens item 5, unless item 5 is the blank padding item.
		if (pages.size() > 0) {
			gallery.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (touchOnLeft) {
						showDetail(typeIndex, position * 2);
					} else {
						// 右侧为补齐用的空资讯时不打开
						if (!itemsByType[typeIndex]
								.get(position * 2 + 1)
								.getTitle().equals("")) {
							showDetail(typeIndex, position * 2 + 1);
						}
					}

				}
			});
		}
		container.addView(row);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only ACTION_DOWN updates the flag, so the side is fixed where the finger first
			// lands.
			touchOnLeft = event.getX() < halfScreenWidth ? true : false;
			break;
		}
		
		// Returning false leaves the touch to the gallery, so its scrolling and item clicks still
		// fire.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's own key handling never runs from this
		// method.
		return false;
	}
	
	/**
	 * 刷新数据
	 */
	@Override
	public void onDataRefresh() {
		super.onDataRefresh();
		// A data refresh reloads only the ticker prices; news titles refresh through
		// refreshIfStale.
		requestHeadlines();
	}

	// 资讯标题
	class NewsListAdapter extends BaseAdapter {

		private ArrayList<NewsItem> items = null;
		private Context context = null;
		private int selectedIndex;

		public void setSelectedIndex(int index) {
			selectedIndex = index;
		}

		public void setItems(ArrayList<NewsItem> items0) {
			items = items0;
		}

		NewsListAdapter(Context context0, ArrayList<NewsItem> items0) {
			context = context0;
			items = items0;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View row = arg1;
			// Reuses the recycled row when given and only inflates a new one otherwise.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(
						R.layout.row_simple_list_item_2_for_news, null);
			}

			TextView[] v = new TextView[3];
			v[0] = (TextView) row.findViewById(R.id.simple_item_0);
			v[1] = (TextView) row.findViewById(R.id.simple_item_1);

			v[0].setText(items.get(position).getSummary());
			v[1].setText(items.get(position).getTitle());
			// The item's tag is stored on the title view alongside its text.
			v[1].setTag(items.get(position).getTag());

			if (position == selectedIndex) {
				row.setBackgroundResource(R.drawable.bg_newslist_h);
			} else {
				row.setBackgroundResource(R.drawable.selector_news_list);
			}

			return row;
		}
	}

	/**
	 * Shows each two-item page; each half gets half of app.contentWidth, and a padding half shows
	 * empty strings.
	 */
	class NewsPageAdapter extends BaseAdapter {

		private ArrayList<NewsRow> pages = null;
		private Context context = null;

		NewsPageAdapter(Context context0, ArrayList<NewsRow> pages0) {
			context = context0;
			pages = pages0;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object getItem(int arg0) {
			return pages.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View row = arg1;
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(HomePageActivity.this.context);
				row = inflater.inflate(R.layout.row_twonews_page, null);
			}

			View part0 = row.findViewById(R.id.part_0);
			View part1 = row.findViewById(R.id.part_1);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					HomePageActivity.this.app.contentWidth >> 1,
					LayoutParams.WRAP_CONTENT);
			part0.setLayoutParams(params);
			part1.setLayoutParams(params);

			TextView[] v = new TextView[6];
			v[0] = (TextView) row.findViewById(R.id.simple_item_100);
			v[1] = (TextView) row.findViewById(R.id.simple_item_111);
			v[2] = (TextView) row.findViewById(R.id.simple_item_112);
			v[3] = (TextView) row.findViewById(R.id.simple_item_113);
			v[4] = (TextView) row.findViewById(R.id.simple_item_114);
			v[5] = (TextView) row.findViewById(R.id.simple_item_115);

			NewsRow pageData = (NewsRow) getItem(position);
			v[0].setText(pageData.getTitle0());
			v[1].setText(pageData.getContent0());
			v[2].setText(pageData.getSummary0());
			v[3].setText(pageData.getTitle1());
			v[4].setText(pageData.getContent1());
			v[5].setText(pageData.getSummary1());

			return row;
		}
	}
}
