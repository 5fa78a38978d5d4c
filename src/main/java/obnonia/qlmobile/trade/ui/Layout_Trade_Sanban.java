/*
 * Lays out and drives one page of a trading screen. The constructor's tabType picks one of three
 * inflated layouts: order entry for pages 0 to 2, a cancellable order list for page 3, or a query
 * list for page 4. User actions register handler on app.tradeSession and send a request; these
 * actions are typing a six-character code, changing side or tapping buttons. Replies arrive as
 * what 200 with an arg1 code, and handleCommand routes each one to a form updater or a list
 * filler. A code lookup reply (arg1 20) sets market, money and stockType, then triggers the
 * maximum-quantity request whose values rescale the volume controls. Error, lock, timeout and
 * disconnect messages arrive as other what codes and may end in a 213 message that resets trading.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data2.SanbanRecord;
import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.data2.TableRow2;
import obnonia.qlmobile.data2.SpinnerItem;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.ui.AlertDialogHelper;
import obnonia.qlmobile.view.sanban.BuySell5Panel;
import obnonia.qlmobile.view.sanban.SimpleHVListView;
import obnonia.qlmobile.view.sanban.UpDownView;

public class Layout_Trade_Sanban extends LinearLayout
{
	public static final String TAG = Layout_Trade_Sanban.class
			.getSimpleName();

	/**
	 * Application object, cast from the context's application context in the constructor; supplies
	 * the trade session, account lookup, data lists and main tab host used throughout.
	 */
	protected QLMobile app;
	protected Context context;
	protected TradeTabHost_Base tabHost;
	/**
	 * Inflated once per instance in initView; every view lookup in this class goes through it.
	 */
	protected View rootView;
	/**
	 * dismissDialog cancels, dismisses and clears it when it is non-null.
	 */
	protected Dialog dialog;

	/** 页面类型：0 意向, 1 定价, 2 成交确认, 3 撤单, 4 行情查询 */
	protected int tabType = 0;

	/**
	 * tab label views
	 */
	private View[] tabViews;

	/**
	 * views of pages 0-2
	 */
	private TextView exchangeName;
	private Spinner sideSpinner;
	private TextView quantityLabel;
	private EditText codeEdit;
	private TextView nameText;
	private UpDownView priceEdit;
	private UpDownView volumeEdit;
	private SeekBar ratioBar;
	private RadioButton[] ratioButtons;
	private TextView maxText;
	private BuySell5Panel buySellPanel;
	private SimpleHVListView orderList;
	private Button submitButton;
	private Button resetButton;

	/*
	 * page 2 views
	 */
	private View settleLayout;
	private EditText refNoEdit;
	private EditText dsxwEdit;

	/*
	 * price and quantity labels of pages 0-2
	 */
	private TextView priceLabel;
	private TextView qtyLabel;

	/*
	 * page 3 views
	 */
	private SimpleHVListView withdrawList;
	private Button withdrawButton;

	/*
	 * page 4 views
	 */
	private SimpleHVListView queryList;
	private Button queryButton;
	private Spinner queryTypeSpinner;
	private TextView queryCodeLabel;

	/**
	 * Read from column 6 of the code lookup reply and sent with the maximum-quantity request; it
	 * is 1 until a lookup reply arrives.
	 */
	private int money = 1;
	/**
	 * Market code read from column 7 of the code lookup reply, and 0 until then. It is also the
	 * key passed to findSubAccountName when requests are built, so requests sent before any lookup
	 * use market 0.
	 */
	private int market;
	/**
	 * Read from column 31 of the code lookup reply and sent with the maximum-quantity request.
	 */
	public int stockType = 0; // m_StockType

	/**
	 * Start offset for every paged query; nothing here changes it, so each query asks for rows
	 * from 0, 50 at a time.
	 */
	private int queryStart = 0;

	/** 当前选中的页面，取值同 tabType */
	private int selectedTab = 0;

	/** 买卖方向 0: 卖出 1: 买入 */
	private int sideIndex = 1;
	/**
	 * Maximum sellable quantity, set from column 23 of a reply while the side is sell, or from a
	 * clicked order row on page 0; it scales the seek bar and the quick-ratio buttons.
	 */
	private int sellMax = 0;
	/**
	 * Maximum buyable quantity; it starts at 999999, so the buy controls have a range before any
	 * reply sets it.
	 */
	private int buyMax = 999999;
	/**
	 * Seek bar steps chosen by the last quick-ratio button; the volume shown is ratioStep * 100.
	 */
	private int ratioStep;

	/**
	 * 主线程消息处理
	 * 200: 命令返回 201: 错误 202: 锁定 203: 超时 204: 断线 213: 退出交易
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The what code picks the handler. The timeout, lock and disconnect dialogs also post
			// 213 when their OK button is tapped, so confirming any of them resets trading through
			// the main tab host.
			switch (msg.what) {
			case 200:
				handleCommand(msg);
				break;
			case 201:
				handleError(msg);
				break;
			case 202:
				handleLock(msg);
				break;
			case 203:
				handleTimeout(msg);
				break;
			case 204:
				handleDisconnect(msg);
				break;
			case 213:
				app.mainTabHost.resetTrade();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Shared by the four quick-ratio radio buttons and the page buttons btn_0 to btn_4; only the
	 * button that becomes checked causes any change.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			// Quarter ratio. With buyMax 999999, ratioStep is 999999 / 400 = 2499, the volume
			// shows 249900, and the bar moves to 2499 of its 9999 maximum. Integer division
			// truncates, so a maximum below 400 gives step 0, volume "0" and an unmoved bar.
			case R.id.check_0:
				if (isChecked) {
					if (sideIndex == 0) {
						ratioStep = sellMax / 400;
					} else if (sideIndex == 1) {
						ratioStep = buyMax / 400;
					}
					volumeEdit.setText(String.valueOf(ratioStep * 100));
					if (ratioStep != 0) {
						ratioBar.setProgress(ratioStep);
					}
				}
				break;
			// Half ratio: 999999 / 200 = 4999, so the volume shows 499900.
			case R.id.check_1:
				if (isChecked) {
					if (sideIndex == 0) {
						ratioStep = sellMax / 200;
					} else if (sideIndex == 1) {
						ratioStep = buyMax / 200;
					}
					volumeEdit.setText(String.valueOf(ratioStep * 100));
					if (ratioStep != 0) {
						ratioBar.setProgress(ratioStep);
					}
				}
				break;
			// Three-quarter ratio. The multiply runs first, so 999999 * 3 / 400 = 7499 and the
			// volume shows 749900; a maximum above 715827882 overflows int in the multiply.
			case R.id.check_2:
				if (isChecked) {
					if (isChecked) {
						if (sideIndex == 0) {
							ratioStep = sellMax * 3 / 400;
						} else if (sideIndex == 1) {
							ratioStep = buyMax * 3 / 400;
						}
						volumeEdit.setText(String.valueOf(ratioStep * 100));
						if (ratioStep != 0) {
							ratioBar.setProgress(ratioStep);
						}
					}
				}
				break;
			// Full ratio: 999999 / 100 = 9999 and volume 999900, which equals the bar maximum set
			// in updateRange.
			case R.id.check_3:
				if (isChecked) {
					if (sideIndex == 0) {
						ratioStep = sellMax / 100;
					} else if (sideIndex == 1) {
						ratioStep = buyMax / 100;
					}
					volumeEdit.setText(String.valueOf(ratioStep * 100));
					if (ratioStep != 0) {
						ratioBar.setProgress(ratioStep);
					}
				}
				break;
				
			// The order-entry pages clear the form before switching page, unlike btn_3 and btn_4
			// below.
			case R.id.btn_0:
				if (isChecked) {
					resetForm();
					
					selectedTab = 0;
					updateLabels();
					requestData();
				}
				break;
			case R.id.btn_1:
				if (isChecked) {
					resetForm();
					
					selectedTab = 1;
					updateLabels();
					requestData();
				}
				break;
			case R.id.btn_2:
				if (isChecked) {
					resetForm();
					
					selectedTab = 2;
					updateLabels();
					requestData();
				}
				break;
				
			case R.id.btn_3:
				if (isChecked) {
					selectedTab = 3;
					updateLabels();
					requestData();
				}
				break;
				
			case R.id.btn_4:
				if (isChecked) {
					selectedTab = 4;
					updateLabels();
					requestData();
				}
				break;
				
			default:
				break;
			}
		}
	};

	private int noValue = -1;

	/**
	 * tabType is fixed for the instance and decides which layout and which view set exist; views
	 * that belong to the other page types stay null.
	 */
	public Layout_Trade_Sanban(Context context, TradeTabHost_Base tabHost,
			int tabType) {
		super(context);

		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		this.tabHost = tabHost;
		this.tabType = tabType;

		initView();
	}

	/**
	 * Inflates the layout for tabType and adds it to this view. It then binds that layout's views,
	 * applies the side range and page labels, and sends the first data request.
	 */
	private void initView() {
		Logger.logInfoTag(TAG, "initView");

		setFocusable(true);
		setFocusableInTouchMode(true);

		if (rootView == null) {
			if (tabType == 0 
					|| tabType == 1
					|| tabType == 2) {
				rootView = LayoutInflater.from(context).inflate(
						R.layout.sh_trade_sanban_0, null);
			} else if (tabType == 3) {
				rootView = LayoutInflater.from(context).inflate(
						R.layout.sh_trade_sanban_3, null);
			} else if (tabType == 4) {
				rootView = LayoutInflater.from(context).inflate(
						R.layout.sh_trade_sanban_4, null);
			}

			addView(rootView);

			// Layout params exist only after addView; they are set to match parent so the page
			// fills this LinearLayout.
			ViewGroup.LayoutParams lp = rootView.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;

			rootView.setLayoutParams(lp);
		}

		// selectedTab starts equal to tabType; only the page buttons in checkedListener change it
		// later.
		selectedTab = tabType;
		initTabs();

		// initState touches order-entry views only when selectedTab is 0 to 2, so pages 3 and 4,
		// whose order-entry views are null, pass through it untouched.
		initState();
		requestData();
	}

	/**
	 * Clears the list for selectedTab, then sends its query. Pages 0 to 2 call queryCommand with
	 * category 0 and no code, and page 3 calls queryHistory for the current market's account. Page
	 * 4 uses the query-type spinner's value and the typed code. Each request asks for 50 rows
	 * starting at queryStart.
	 */
	private void requestData() {
		Logger.logInfoTag("123", "=====Request=====");
		switch (selectedTab) {
		case 0:
		case 1:
		case 2:
			if (orderList != null) {
				orderList.reset();
			}

			queryCommand(0, "", queryStart, 50);
			break;
		case 3:
			if (orderList != null) {
				withdrawList.reset();
			}

			queryHistory(app.tradeAccountBase.findSubAccountName(market), "", "", 0, queryStart, 50);
			break;
		case 4:
			if (queryList != null) {
				queryList.reset();
			}

			queryCommand(((SpinnerItem) queryTypeSpinner
					.getSelectedItem()).value,
					queryCodeLabel.getText().toString(), queryStart, 50);
			break;
		default:
			break;
		}
	}

	/**
	 * Collects three tab label views, then binds the view set for tabType; only one of the three
	 * init methods runs, so the fields belonging to the other two stay null.
	 */
	public void initTabs() {
		tabViews = new View[3];

		tabViews[0] = rootView.findViewById(R.id.tab_0);
		tabViews[1] = rootView.findViewById(R.id.tab_3);
		tabViews[2] = rootView.findViewById(R.id.tab_4);

		if (tabType == 0
				|| tabType == 1
				|| tabType == 2) {
			initNormalViews();
		} else if (tabType == 3) {
			initWithdrawViews();
		} else if (tabType == 4) {
			initQueryViews();
		}
	}

	/**
	 * Binds the order-entry views and wires their listeners: side spinner, code watcher, seek bar,
	 * ratio buttons, submit and reset buttons, quote panel and order list.
	 */
	private void initNormalViews() {
		exchangeName = (TextView) rootView.findViewById(R.id.simple_text_0);

		quantityLabel = (TextView) rootView.findViewById(R.id.tv_buysell);
		
		sideSpinner = (Spinner) rootView.findViewById(R.id.simple_spinner);
		// The spinner position, not the item value, becomes sideIndex: position 0 (value 1) is
		// sell and position 1 (value 2) is buy.
		ArrayList<SpinnerItem> sideList = new ArrayList<SpinnerItem>();
		sideList.add(new SpinnerItem(1, "卖出"));
		sideList.add(new SpinnerItem(2, "买入"));
		ArrayAdapter<SpinnerItem> sideAdapter = new ArrayAdapter<SpinnerItem>(context,
				android.R.layout.simple_spinner_item, sideList);
		sideAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sideSpinner.setAdapter(sideAdapter);
		// Buy is the default side, matching the initial sideIndex of 1.
		sideSpinner.setSelection(1);
		sideSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switch (position) {
				case 0:
					sideIndex = position;
					quantityLabel.setText("可卖数量");
					break;
				case 1:
					sideIndex = position;
					quantityLabel.setText("可买数量");
					break;

				default:
					break;
				}

				// Changing side swaps which maximum is shown and clears the volume, then asks
				// again for the new side's maximum; requestOrder returns early unless a
				// six-character code is entered.
				updateRange();
				requestOrder();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		codeEdit = (EditText) rootView.findViewById(R.id.simple_text_1);
		nameText = (TextView) rootView.findViewById(R.id.simple_text_2);
		priceEdit = (UpDownView) rootView.findViewById(R.id.simple_text_3);
		volumeEdit = (UpDownView) rootView.findViewById(R.id.simple_text_4);
		
		ratioBar = (SeekBar) rootView.findViewById(R.id.seekBar);
		ratioBar.setProgress(0);
		ratioBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	// Each bar step is 100, so progress 37 shows 3700 in the volume box.
            	volumeEdit.setText(String.valueOf(progress * 100));
            }
		});
		
		maxText = (TextView) rootView.findViewById(R.id.tv_max);

		// Exactly four buttons, matching the check_0 to check_3 cases (1/4, 1/2, 3/4 and full) in
		// checkedListener.
		ratioButtons = new RadioButton[4];
		ratioButtons[0] = (RadioButton) rootView.findViewById(R.id.check_0);
		ratioButtons[1] = (RadioButton) rootView.findViewById(R.id.check_1);
		ratioButtons[2] = (RadioButton) rootView.findViewById(R.id.check_2);
		ratioButtons[3] = (RadioButton) rootView.findViewById(R.id.check_3);
		for (int i = 0; i < ratioButtons.length; i++) {
			ratioButtons[i].setOnCheckedChangeListener(checkedListener);
		}

		submitButton = (Button) rootView.findViewById(R.id.btn_commit);
		submitButton.setOnClickListener(clickListener);
		resetButton = (Button) rootView.findViewById(R.id.btn_reset);
		resetButton.setOnClickListener(clickListener);

		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a complete six-character code triggers the lookup; shorter or longer text
				// sends nothing and leaves the previous name and price in place.
				if (s.length() == 6) {
					requestStockInfo(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		buySellPanel = (BuySell5Panel) rootView
				.findViewById(R.id.buySell5Panel);
		buySellPanel.setOnBuyClickListener(new BuySell5Panel.BuyClickListener() {
			@Override
			public void onBuyClick(View v, String price, String volume) {
				// A tapped price level is copied into the price box unless the panel shows the
				// placeholder "----".
				if (price.compareTo("----") != 0)
					priceEdit.setText(price);
			}
		});
		buySellPanel
				.setOnSellClickListener(new BuySell5Panel.SellClickListener() {
					@Override
					public void onSellClick(View v, String price, String volume) {
						if (price.compareTo("----") != 0)
							priceEdit.setText(price);
					}
				});

		orderList = (SimpleHVListView) rootView
				.findViewById(R.id.HV_ListView_YXSB);
		// Tapping a row copies its code, price, agreement number and seat number into the form. On
		// pages 0 and 1 it also sets a maximum and changes the side spinner, whose listener then
		// refreshes the range.
		orderList.setOnItemClickListener(new SimpleHVListView.ItemClickListener() {
			@Override
			public void onItemClick(View v) {
				SanbanRecord order = (SanbanRecord) v.getTag();
				codeEdit.setText(order.code);
				priceEdit.setText(order.price);
				refNoEdit.setText(order.agreementNo); // 约定序号
				dsxwEdit.setText(order.seatNo); // 对手席位号

				int orderType = order.tradeType;

				switch (selectedTab) {
				case 0:
					// On page 0, a row of type msgTradeLogout sets buyMax from quantity and
					// selects buy; any other type sets sellMax from orderQuantity and selects
					// sell. Page 1 tests msgTradeQuery instead and only ever sets buyMax. If the
					// spinner already shows that side, it does not fire onItemSelected again, so
					// the new maximum appears only at the next updateRange.
					if (orderType == QLMobile.msgTradeLogout) {
						buyMax = order.quantity;
						sideSpinner.setSelection(1);
					} else {
						sellMax = order.orderQuantity;
						sideSpinner.setSelection(0);
					}
					break;
				case 1:
					if (orderType == QLMobile.msgTradeQuery) {
						buyMax = order.quantity;
						sideSpinner.setSelection(1);
					} else {
						sideSpinner.setSelection(0);
					}
					break;
				default:
					break;
				}

			}
		});

		// Page-2-only block holding the agreement and seat boxes; updateLabels shows or hides it.
		settleLayout = rootView.findViewById(R.id.cjqr_layout_ydxh);
		priceLabel = (TextView) rootView.findViewById(R.id.tv_jg);
		qtyLabel = (TextView) rootView.findViewById(R.id.tv_sl);
		refNoEdit = (EditText) rootView.findViewById(R.id.simple_text_ydxh);
		dsxwEdit = (EditText) rootView.findViewById(R.id.simple_text_dsxw);
	}

	/**
	 * Cancel page views: the cancel button and the list whose selected row it acts on.
	 */
	private void initWithdrawViews() {
		withdrawButton = (Button) rootView.findViewById(R.id.btn_cd);
		withdrawButton.setOnClickListener(clickListener);
		withdrawList = (SimpleHVListView) rootView
				.findViewById(R.id.HV_ListView_CD);
	}

	/**
	 * Query page views: the query button, the result list, the code box and a five-entry
	 * query-type spinner whose item value requestData sends as the query category.
	 */
	private void initQueryViews() {
		queryButton = (Button) rootView.findViewById(R.id.sanban_btn_hqcx);
		queryButton.setOnClickListener(clickListener);

		queryList = (SimpleHVListView) rootView
				.findViewById(R.id.HV_ListView_HQCX);

		queryCodeLabel = (EditText) rootView.findViewById(R.id.tv_code_hqcx);
		queryCodeLabel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A full six-character code and a cleared box both refresh the query; partial
				// input sends nothing.
				if (s.length() == 6) {
					requestData();
				} else if(s.length() == 0) {
					requestData();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		queryTypeSpinner = (Spinner) rootView.findViewById(R.id.spinner_hqcx);
		ArrayList<SpinnerItem> queryTypeList = new ArrayList<SpinnerItem>();
		// Item values are QLMobile constants used here as query categories; the first entry is the
		// spinner's default selection.
		queryTypeList.add(new SpinnerItem(QLMobile.settingsCode, "全部"));
		queryTypeList.add(new SpinnerItem(QLMobile.msgTradeLogin, "意向买"));
		queryTypeList.add(new SpinnerItem(QLMobile.msgTradeLogout, "意向卖"));
		queryTypeList.add(new SpinnerItem(QLMobile.msgTradeRefresh, "定向买"));
		queryTypeList.add(new SpinnerItem(QLMobile.msgTradeQuery, "定向卖 "));
		ArrayAdapter<SpinnerItem> queryTypeAdapter = new ArrayAdapter<SpinnerItem>(context,
				android.R.layout.simple_spinner_item, queryTypeList);
		queryTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		queryTypeSpinner.setAdapter(queryTypeAdapter);
		queryTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	private void initState() {
		updateRange();
		updateLabels();
	}

	private void showMessage(String msg) {
		MessageToast.showDialog(context, msg);
	}

	/**
	 * Clears every order-entry input and the quote panel, and sets the side back to buy. It reads
	 * only order-entry views, so it applies to pages 0 to 2.
	 */
	private void resetForm() {
		codeEdit.setText("");
		nameText.setText("        ");
		priceEdit.setText("");
		volumeEdit.setText("");
		refNoEdit.setText("");
		dsxwEdit.setText("");
		
		sideSpinner.setSelection(1);

		buySellPanel.resetViews();
	}

	/**
	 * 委托下单协议中必须有股票市场字段，
	 * 先获取股票市场代码再下单
	 * @param stockCode
	 */
	private void requestStockInfo(String stockCode) {
		app.tradeSession.setHandler(handler);

		// The lookup always uses the account for market 1, because the stock's own market is known
		// only after the reply sets market.
		String gdzh = app.tradeAccountBase.findSubAccountName(1);
		app.tradeSession.queryOrdersByCode(gdzh, stockCode, 0);
	}

	/**
	 * 查询最大可委托数量，
	 * 需先由requestStockInfo取得股票市场代码
	 */
	private void requestOrder() {
		// Needs an account for the current market and a six-character code; if either is missing
		// it logs and returns without sending anything.
		String gdzh = app.tradeAccountBase.findSubAccountName(market);
		if (gdzh == null || gdzh.length() <= 0) {
			Logger.logErrorTag(TAG, "Request26--->gdzh==null!");
			return;
		}

		int market = this.market;
		int money = this.money;

		String zqdm = codeEdit.getText().toString();
		// With the market unset (0), the account lookup above may already fail, which is why
		// requestStockInfo's reply must come first.
		if (zqdm == null || zqdm.length() != 6) {
			Logger.logErrorTag(TAG, "Request26--->zqdm.length()!=6");
			return;
		}
		
		String wtjg = priceEdit.getText().toString();
		int mmlb = getMMLB();

		Logger.logInfoTag(TAG, "Request26--->gdzh = " + gdzh + ", market = "
				+ market + ", zqdm = " + zqdm + ", wtjg = " + wtjg + ", mmlb = "
				+ mmlb + ", money = " + money);

		app.tradeSession.setHandler(handler);
		app.tradeSession.queryTrades(gdzh, market, zqdm, wtjg, mmlb, money, stockType, -1);
	}

	/**
	 * 委托下单接口
	 */
	private void submitOrder(String gdzh, int market, String zqdm, int wtsl,
			String wtjg, int mmlb, String sbyyxh, String sdxwh) {
		// Registers this page's handler on the shared session before sending, so the reply is
		// delivered here; every request method in this class does the same.
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryStock(gdzh, market, zqdm, wtsl, wtjg, mmlb, sbyyxh, sdxwh);
	}

	/**
	 * 撤单
	 * @param gdzh 股东账号
	 * @param wtbh 委托编号
	 */
	private void cancelOrder(String gdzh, int market, String wtbh) {
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryRate(gdzh, market, wtbh);
	}

	/**
	 * 查询命令下单
	 * @param cxlb 查询类别
	 * @param zqdm 证券代码
	 * @param start 起始值
	 * @param n 个数
	 */
	private void queryCommand(int cxlb, String zqdm, int start, int n) {
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryFundFlow(cxlb, zqdm, start, n);
	}

	/**
	 * 委托查询
	 * @param gdzh 股东账号
	 * @param start 起始值
	 * @param n 个数
	 */
	private void queryHistory(String gdzh, String zqdm, String ksrq, int cxfg,
			int start, int n) {
		// Clears the cancel list before asking for fresh rows, so the reply fills it from empty;
		// the null check covers pages that have no cancel list.
		if (withdrawList != null) {
			withdrawList.reset();
		}

		app.tradeSession.setHandler(handler);
		app.tradeSession.queryStatement(gdzh, zqdm, ksrq, cxfg, start, n);
	}

	/**
	 * Maps page and side to the category sent with requests and shown in the confirmation. Page 0
	 * gives msgTradeLogout for sell or msgTradeLogin for buy, page 1 gives msgTradeQuery or
	 * msgTradeRefresh, and page 2 gives msgTradeCancel or msgTradeSubmit. Any other page or side
	 * gives 0; page 3 with either side is one example.
	 */
	private int getMMLB() {
		int orderType = 0;
		switch (selectedTab) {
		case 0:
			switch (sideIndex) {
			case 0:
				orderType = QLMobile.msgTradeLogout;
				break;
			case 1:
				orderType = QLMobile.msgTradeLogin;
				break;

			default:
				break;
			}
			break;

		case 1:
			switch (sideIndex) {
			case 0:
				orderType = QLMobile.msgTradeQuery;
				break;
			case 1:
				orderType = QLMobile.msgTradeRefresh;
				break;

			default:
				break;
			}
			break;

		case 2:
			switch (sideIndex) {
			case 0:
				orderType = QLMobile.msgTradeCancel;
				break;
			case 1:
				orderType = QLMobile.msgTradeSubmit;
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

		return orderType;
	}

	/**
	 * Handles commit and reset on the order-entry layout, and query and cancel on the other two
	 * layouts; the branch follows tabType (the layout), not selectedTab.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (tabType == 0  
					|| tabType == 1
					|| tabType == 2) {
				String gdzh = app.tradeAccountBase.findSubAccountName(market);
				int market = Layout_Trade_Sanban.this.market;
				String zqdm = codeEdit.getText().toString();
				// An empty volume box counts as 0, which the commit check below rejects; text that
				// is not all digits makes parseInt throw NumberFormatException.
				String tmpSthld = volumeEdit.getText().toString().length() > 0 ? volumeEdit.getText().toString() : "0";
				int wtsl = Integer.parseInt(tmpSthld);
				String wtjg = priceEdit.getText().toString();
				int mmlb = getMMLB();

				switch (v.getId()) {
				case R.id.btn_commit: // 申报
					// Checks run in the order code, price, volume; the first empty field shakes
					// its box, shows a message and stops the commit.
					if (zqdm.length() == 0) {
						Animation shake = AnimationUtils.loadAnimation(context,
								R.anim.shake);
						codeEdit.startAnimation(shake);
						showMessage("请输入股票代码！");
						return;
					}

					if (wtjg.length() == 0) {
						Animation shake = AnimationUtils.loadAnimation(context,
								R.anim.shake);
						priceEdit.startAnimation(shake);
						showMessage("请输入委托价格！");
						return;
					}

					if (wtsl == 0) {
						Animation shake = AnimationUtils.loadAnimation(context,
								R.anim.shake);
						volumeEdit.startAnimation(shake);
						showMessage("请输入委托数量！");
						return;
					}

					// Only page 2 sends the agreement and seat numbers, and both must be filled;
					// pages 0 and 1 send empty strings. The page-2 checks shake the box but show
					// no message.
					switch (selectedTab) {
					case 0:
						refNo1 = "";
						refNo2 = "";
						break;
					case 1:
						refNo1 = "";
						refNo2 = "";
						break;
					case 2:
						refNo1 = refNoEdit.getText().toString();
						refNo2 = dsxwEdit.getText().toString();

						if (refNo1.length() == 0) {
							Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
							refNoEdit.startAnimation(shake);
							return;
						}

						if (refNo2.length() == 0) {
							Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
							dsxwEdit.startAnimation(shake);
							return;
						}

						break;
					default:
						break;
					}

					Logger.logInfoTag("tag", "股东账号=" + gdzh);
					Logger.logInfoTag("tag", "交易市场=" + market);
					Logger.logInfoTag("tag", "code=" + zqdm);
					Logger.logInfoTag("tag", "wtsl=" + wtsl);
					Logger.logInfoTag("tag", "wtjg=" + wtjg);
					Logger.logInfoTag("tag", "mmlb=" + mmlb);
					Logger.logInfoTag("tag", "sbyyxh=" + refNo1);
					Logger.logInfoTag("tag", "sbdfxwh=" + refNo2);

					// Closes any confirmation that is still showing before building a new one, so
					// at most one is open.
					cancelDialog(confirmDialog);

					String msg = new String();
					msg += "资金账号：" + app.tradeAccountBase.accountId
							+ "\n";
					msg += "股东账号：" + gdzh + "\n";
					msg += "证券代码：" + zqdm + " (" + nameText.getText().toString()
							+ ")\n";

					// Each category constant gets its own label in the confirmation text. The sell
					// group (msgTradeLogout, msgTradeQuery, msgTradeCancel) and the buy group then
					// choose the price and quantity wording.
					if (mmlb == QLMobile.msgTradeLogout) {
						msg += "交易类别：意向卖出\n";
					} else if (mmlb == QLMobile.msgTradeLogin) {
						msg += "交易类别：意向买入\n";
					} else if (mmlb == QLMobile.msgTradeQuery) {
						msg += "交易类别：定价卖出\n";
					} else if (mmlb == QLMobile.msgTradeRefresh) {
						msg += "交易类别：定价买入\n";
					} else if (mmlb == QLMobile.msgTradeCancel) {
						msg += "交易类别：成交确认卖出\n";
					} else if (mmlb == QLMobile.msgTradeSubmit) {
						msg += "交易类别：成交确认买入\n";
					}

					if (mmlb == QLMobile.msgTradeLogout || mmlb == QLMobile.msgTradeQuery
							|| mmlb == QLMobile.msgTradeCancel) {
						msg += "卖出价格：" + wtjg + "\n";
						msg += "卖出数量：" + wtsl + "\n";
					} else if (mmlb == QLMobile.msgTradeLogin || mmlb == QLMobile.msgTradeRefresh
							|| mmlb == QLMobile.msgTradeSubmit) {
						msg += "买入价格：" + wtjg + "\n";
						msg += "买入数量：" + wtsl + "\n";
					}

					msg += "\n您确认要委托吗？";

					// These final copies let the OK handler send the values that passed
					// validation. refNo1 and refNo2 remain fields, so OK sends whatever they hold
					// at the moment it is tapped.
					final String gdzh1 = gdzh;
					final int market1 = market;
					final String zqdm1 = zqdm;
					final int wtsl1 = wtsl;
					final String wtjg1 = wtjg;
					final int mmlb1 = mmlb;

					confirmDialog = new AlertDialog.Builder(app.mainTabHost)
							.setTitle("委托确认")
							.setMessage(msg)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											submitOrder(gdzh1, market1, zqdm1,
													wtsl1, wtjg1, mmlb1,
													refNo1, refNo2);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();
					confirmDialog.show();
					break;
				case R.id.btn_reset: // 重置
					resetForm();
					break;
				}
			} else if (tabType == 3 || tabType == 4) {
				// market is the field's current value, which stays 0 unless a code lookup reply
				// has set it.
				String gdzh = app.tradeAccountBase.findSubAccountName(market);
				int market = Layout_Trade_Sanban.this.market;
				String wtbh;

				SanbanRecord order;

				switch (v.getId()) {
				case R.id.sanban_btn_hqcx: // 查询
					requestData();
					break;
				case R.id.btn_cd: // 选中委托撤单
					// Cancels the row at the list's current position; if that row is null, nothing
					// is sent.
					order = (SanbanRecord) withdrawList
							.getRowData(withdrawList.getPosition());
					if (order != null) {
						wtbh = order.orderNo;
						cancelOrder(gdzh, market, wtbh);
					}
					break;
				}
			}
		}
	};

	/**
	 * Reads the first record of a lookup reply into name, market, money and stockType, and shows
	 * the account for that market. It then picks a starting price and passes the record to the
	 * quote panel.
	 */
	private void handleStockInfo(Message msg) {
		RecordTable record = (RecordTable) msg.obj;
		record.first();

		String name = record.getString(9);
		nameText.setText(name);
		market = record.getInt(7);
		money = record.getInt(6);
		stockType = record.getInt(31);
		Logger.logDebugTag(TAG, "msg.arg1==20--->m_StockType = " + stockType);

		String em = app.tradeAccountBase.findSubAccountName(market);
		exchangeName.setText(em);

		String price = em;
		// Column 40 is read when selling and column 50 when buying. If that text contains "--" or
		// equals 0.00 or 0.000, column 25 is tried next, then column 21. For example, buying with
		// column 50 at "0.00" and column 25 at "3.20" sets the price to 3.20.
		if (sideIndex == 0) {
			price = record.getString(40);
		} else if (sideIndex == 1) {
			price = record.getString(50);
		}

		if (price.contains("--") || price.compareToIgnoreCase("0.00") == 0
				|| price.compareToIgnoreCase("0.000") == 0) {
			price = record.getString(25);
			if (price.contains("--") || price.compareToIgnoreCase("0.00") == 0
					|| price.compareToIgnoreCase("0.000") == 0) {
				price = record.getString(21);
			}
		}

		priceEdit.setText(price);

		buySellPanel.update(record);
	}

	/**
	 * Stores column 23 of the first record as the maximum for the current side only. updateRange
	 * then rescales the bar and clears the volume, which also drops any chosen ratio.
	 */
	private void handleLimitInfo(Message msg) {
		RecordTable record = (RecordTable) msg.obj;
		record.first();

		if (sideIndex == 0) {
			sellMax = record.getInt(23);
		} else if (sideIndex == 1) {
			buyMax = record.getInt(23);
		}

		updateRange();
	}

	/**
	 * Agreement and seat numbers for the pending submission; the commit handler sets them and the
	 * confirmation's OK button reads them.
	 */
	String refNo1 = "";
	String refNo2 = "";
	private AlertDialog confirmDialog;

	/**
	 * Cell width shared by the three list fillers, set to 110 before each fill.
	 */
	private int rowWidth;

	/**
	 * Renders the app's G data list into orderList. It builds twelve cells per record, indexed by
	 * column id, then forms the row from cell 0 followed by the cells named by the list's
	 * right-hand columns, in their order.
	 */
	private void fillOrderList(Message msg) {
		ArrayList<SanbanRecord> wtcxList = app.getDataListG();

		rowWidth = 110;

		// 未知类别的行沿用上一行的颜色
		int color = Color.BLACK;

		int cols = orderList.getTotalCols();
		int rightInfoNum = orderList.getRightCols();
		int wtcxListSize = wtcxList.size();

		if (wtcxListSize > 0) {
			// Cells are stored at positions 0 to 11 and fetched by column id, so the list must
			// report at least 12 columns and right-column ids from 0 to 11.
			TableCell contentCells[] = new TableCell[cols];

			for (int i = 0; i < wtcxListSize; i++) {
				SanbanRecord singleOrderData = wtcxList.get(i);

				// Sell-group records are blue and buy-group records red; a record in neither group
				// keeps the previous record's color, or black if it is the first record.
				if (singleOrderData.tradeType == QLMobile.msgTradeLogout
						|| singleOrderData.tradeType == QLMobile.msgTradeQuery
						|| singleOrderData.tradeType == QLMobile.msgTradeCancel) {
					color = Color.BLUE;
				} else if (singleOrderData.tradeType == QLMobile.msgTradeLogin
						|| singleOrderData.tradeType == QLMobile.msgTradeRefresh
						|| singleOrderData.tradeType == QLMobile.msgTradeSubmit) {
					color = Color.RED;
				}

				TableRow2 contentTableRow = new TableRow2(cols);
				
				int index = 0;
				contentCells[index++] = new TableCell(0, singleOrderData.code
						+ "\n" + singleOrderData.name, color, color, 16, 16,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(1, singleOrderData.price, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(2, "" + singleOrderData.quantity, color, noValue,
						16, noValue, rowWidth, Gravity.CENTER, noValue,
						noValue);
				contentCells[index++] = new TableCell(3, singleOrderData.account, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(4, singleOrderData.tradeTypeName, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(5, singleOrderData.agreementNo, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(6, singleOrderData.seatNo, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(7, singleOrderData.contact, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(8, singleOrderData.contactPhone, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(9, singleOrderData.remark, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(10, singleOrderData.orderDate, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index] = new TableCell(11, singleOrderData.quoteTime, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);

				contentTableRow.cells.add(contentCells[0]);
				for (int k = 0; k < rightInfoNum; k++) {
					contentTableRow.cells.add(contentCells[orderList.rightColumns[k].getColumnId()]);
				}

				int startPos = orderList.getStartPos();

				// Rows are written at startPos + i: rows that already exist are overwritten and
				// the rest are appended. With startPos 0, 3 existing rows and 5 records, rows 0 to
				// 2 are updated and 2 rows are added.
				if (startPos + i < orderList.getTotalRows()) {
					orderList.updateRow(startPos + i, contentTableRow,
							singleOrderData);
				} else {
					orderList.addRow(contentTableRow, singleOrderData);
				}
			}
		}
	}

	/**
	 * Same rendering as fillOrderList, but into queryList for page 4.
	 */
	private void fillQueryList(Message msg) {
		ArrayList<SanbanRecord> wtcxList = app.getDataListG();

		rowWidth = 110;

		// 未知类别的行沿用上一行的颜色
		int color = Color.BLACK;

		int cols = queryList.getTotalCols();
		int rightInfoNum = queryList.getRightCols();
		int wtcxListSize = wtcxList.size();

		if (wtcxListSize > 0) {
			TableCell contentCells[] = new TableCell[cols];

			for (int i = 0; i < wtcxListSize; i++) {
				SanbanRecord singleOrderData = wtcxList.get(i);

				if (singleOrderData.tradeType == QLMobile.msgTradeLogout
						|| singleOrderData.tradeType == QLMobile.msgTradeQuery
						|| singleOrderData.tradeType == QLMobile.msgTradeCancel) {
					color = Color.BLUE;
				} else if (singleOrderData.tradeType == QLMobile.msgTradeLogin
						|| singleOrderData.tradeType == QLMobile.msgTradeRefresh
						|| singleOrderData.tradeType == QLMobile.msgTradeSubmit) {
					color = Color.RED;
				}

				TableRow2 contentTableRow = new TableRow2(cols);

				int index = 0;
				contentCells[index++] = new TableCell(0, singleOrderData.code
						+ "\n" + singleOrderData.name, color, color, 16, 16,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(1, singleOrderData.price, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(2, "" + singleOrderData.quantity, color, noValue,
						16, noValue, rowWidth, Gravity.CENTER, noValue,
						noValue);
				contentCells[index++] = new TableCell(3, singleOrderData.account, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(4, singleOrderData.tradeTypeName, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(5, singleOrderData.agreementNo, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(6, singleOrderData.seatNo, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(7, singleOrderData.contact, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(8, singleOrderData.contactPhone, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(9, singleOrderData.remark, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index++] = new TableCell(10, singleOrderData.orderDate, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);
				contentCells[index] = new TableCell(11, singleOrderData.quoteTime, color, noValue, 16, noValue,
						rowWidth, Gravity.CENTER, noValue, noValue);

				contentTableRow.cells.add(contentCells[0]);
				for (int k = 0; k < rightInfoNum; k++) {
					contentTableRow.cells.add(contentCells[queryList.rightColumns[k].getColumnId()]);
				}

				int startPos = queryList.getStartPos();

				if (startPos + i < queryList.getTotalRows()) {
					queryList.updateRow(startPos + i, contentTableRow,
							singleOrderData);
				} else {
					queryList.addRow(contentTableRow, singleOrderData);
				}
			}
		}
	}

	/**
	 * Sends a 103 reply to the order list on pages 0 to 2 or to the query list on page 4; page 3
	 * ignores it.
	 */
	private void handleCommand103(Message msg) {
		dismissDialog();

		switch (selectedTab) {
		case 0:
		case 1:
		case 2:
			Logger.logInfoTag("123", "==doCommand103== 11111111111111");
			fillOrderList(msg);
			Logger.logInfoTag("123", "==doCommand103== 22222222222222");
			break;
		case 4:
			Logger.logInfoTag("123", "==doCommand103_hqcx== 00000000000000");
			fillQueryList(msg);
			Logger.logInfoTag("123", "==doCommand103_hqcx== 33333333333333");
			break;

		default:
			break;
		}
	}

	/**
	 * Renders the app's H data list into the cancel list with nine black cells per record, indexed
	 * by column id. Rows are overwritten or appended from startPos in the same way as in
	 * fillOrderList.
	 */
	private void fillWithdrawList(Message msg) {
		long t1 = System.currentTimeMillis();

		ArrayList<SanbanRecord> wtcxList = app.getDataListH();
		Logger.logInfoTag("tag",
				"getSanBanWTCXList.size=" + wtcxList.size());

		rowWidth = 110;

		int cols = withdrawList.getTotalCols();
		int rightInfoNum = withdrawList.getRightCols();
		Logger.logInfoTag("tag", "mTotalNum=========" + app.tradeCodeCount);

		int wtcxListSize = wtcxList.size();
		// Sized to the list's column count while positions 0 to 8 are written, so the list needs
		// at least 9 columns.
		TableCell contentCells[] = new TableCell[cols];

		for (int i = 0; i < wtcxListSize; i++) {
			SanbanRecord singleOrderData = wtcxList.get(i);
			TableRow2 contentTableRow = new TableRow2(cols);

			int index = 0;
			contentCells[index++] = new TableCell(0, singleOrderData.code
					+ "\n" + singleOrderData.name, Color.BLACK,
					Color.BLACK, 16, 16, rowWidth, Gravity.CENTER, noValue,
					noValue);
			contentCells[index++] = new TableCell(1, singleOrderData.tradeTypeName,
					Color.BLACK, noValue, 16, noValue, rowWidth,
					Gravity.CENTER, noValue, noValue);
			contentCells[index++] = new TableCell(2, singleOrderData.orderPrice,
					Color.BLACK, noValue, 16, noValue, rowWidth,
					Gravity.CENTER, noValue, noValue);
			contentCells[index++] = new TableCell(3, "" + singleOrderData.orderQuantity,
					Color.BLACK, noValue, 16, noValue, rowWidth,
					Gravity.CENTER, noValue, noValue);
			contentCells[index++] = new TableCell(4, singleOrderData.dealQuantity,
					Color.BLACK, noValue, 16, noValue, rowWidth,
					Gravity.CENTER, noValue, noValue);
			contentCells[index++] = new TableCell(5, singleOrderData.account,
					Color.BLACK, noValue, 16, noValue, rowWidth,
					Gravity.CENTER, noValue, noValue);
			contentCells[index++] = new TableCell(6, singleOrderData.orderNo,
					Color.BLACK, noValue, 16, noValue, rowWidth,
					Gravity.CENTER, noValue, noValue);
			contentCells[index++] = new TableCell(7, singleOrderData.orderTime,
					Color.BLACK, noValue, 16, noValue, rowWidth,
					Gravity.CENTER, noValue, noValue);
			contentCells[index] = new TableCell(8, singleOrderData.status,
					Color.BLACK, noValue, 16, noValue, rowWidth,
					Gravity.CENTER, noValue, noValue);

			contentTableRow.cells.add(contentCells[0]);
			for (int k = 0; k < rightInfoNum; k++) {
				contentTableRow.cells.add(contentCells[withdrawList.rightColumns[k].getColumnId()]);
			}

			int startPos = withdrawList.getStartPos();

			if (startPos + i < withdrawList.getTotalRows()) {
				withdrawList.updateRow(startPos + i, contentTableRow,
						singleOrderData);
			} else {
				withdrawList.addRow(contentTableRow, singleOrderData);
			}
		}

		long t2 = System.currentTimeMillis();
		Logger.logInfoTag("tag",
				"createOrUpdateTableContent spent time:" + (t2 - t1));
	}

	/**
	 * On pages 0 to 2, shows the current side's maximum, caps the volume box at it, sets the bar
	 * to max / 100 steps and swaps the background. For example, sellMax 2550 gives 25 steps, so
	 * the bar tops out at a volume of 2500.
	 */
	private void updateRange() {
		if (selectedTab == 0 || selectedTab == 1 || selectedTab == 2) {
			if (sideIndex == 0) {
				maxText.setText(String.valueOf(sellMax));
				volumeEdit.setMax(sellMax);
				ratioBar.setMax(sellMax / 100);
				rootView.setBackgroundResource(R.drawable.bg_ipo_s);
			} else if (sideIndex == 1) {
				maxText.setText(String.valueOf(buyMax));
				volumeEdit.setMax(buyMax);
				ratioBar.setMax(buyMax / 100);
				rootView.setBackgroundResource(R.drawable.bg_ipo_b);
			}
			
			// Resets the bar and any checked ratio button, so every range change leaves the volume
			// empty.
			ratioBar.setProgress(0);
			clearRatio();
		}
	}

	private void clearRatio() {
		for (int i = 0; i < ratioButtons.length; i++) {
			if (ratioButtons[i].isChecked()) {
				ratioButtons[i].setChecked(false);
				// Stops at the first checked button. Unchecking it fires checkedListener with
				// false, which changes nothing.
				break;
			}
		}

		volumeEdit.setText("");
	}

	/**
	 * Page 2 shows the agreement/seat block and the order wording, pages 0 and 1 hide the block,
	 * and pages 3 and 4 leave the labels unchanged.
	 */
	private void updateLabels() {
		switch (selectedTab) {
		case 0:
		case 1:
			settleLayout.setVisibility(View.GONE);
			priceLabel.setText("申报价格");
			qtyLabel.setText("申报数量");
			submitButton.setText("申报");
			break;
		case 2:
			settleLayout.setVisibility(View.VISIBLE);
			priceLabel.setText("委托价格");
			qtyLabel.setText("委托数量");
			submitButton.setText("下单");
			break;
		}
	}

	/**
	 * Empty hook called by the error and connection handlers; a subclass can override it to show
	 * or hide a busy state.
	 */
	protected void setLoading(boolean loading) {
	}

	/**
	 * Dispatches a what-200 reply by arg1. Code 100 shows column 10 of the first record as the
	 * order number and resets the form on OK. Code 102 fills the cancel list, 26 stores the
	 * maximum, and 20 applies the code lookup, then requests the maximum. Code 103 fills a list,
	 * and 101 reports a cancel and reloads the cancel list. Other arg1 values are ignored.
	 */
	protected void handleCommand(Message msg) {
		switch (msg.what) {
		case 200:
			switch (msg.arg1) {
			case 100:
				RecordTable record = (RecordTable) msg.obj;
				record.first();
				String orderNo = record.getString(10);

				new AlertDialog.Builder(context).setTitle("提示信息")
						.setMessage("操作成功！ 委托编号: " + orderNo)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								resetForm();
							}
						}).create().show();
				break;
			case 102:
				fillWithdrawList(msg);
				dismissDialog();
				break;
			case 26:
				handleLimitInfo(msg);
				dismissDialog();
				break;
			// The lookup must be applied before requestOrder runs, because requestOrder needs the
			// market it sets and the code already typed.
			case 20:
				handleStockInfo(msg);
				requestOrder();
				break;
			case 103:
				handleCommand103(msg);
				break;
			case 101:
				showMessage("已撤单成功！");
				// After a cancel, reloads the cancel list for the current market's account from
				// queryStart.
				queryHistory(app.tradeAccountBase.findSubAccountName(market), "", "", 0, queryStart, 50);
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * msg.obj must be a String; an empty string shows no dialog.
	 */
	protected void handleError(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR");
		setLoading(false);
		String info = (String) msg.obj;
		if (info.length() > 0) {
			AlertDialogHelper.show(context, "提示", info);
		}
	}

	/**
	 * Clears the loading state, and shows the timeout dialog only while app.tradeWaiting is set;
	 * OK posts 213, which resets trading.
	 */
	protected void handleTimeout(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");
		setLoading(false);
		if (!app.tradeWaiting)
			return;

		new AlertDialog.Builder(app.mainTabHost)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (handler != null) {
							// Posted back onto this handler rather than called directly, so the
							// reset runs through the 213 case of handleMessage after the click
							// returns.
							Message msg = handler.obtainMessage(
									213, 0, 0, 0);
							handler.sendMessage(msg);
						}
					}
				}).create().show();
	}

	/**
	 * Same flow as handleTimeout, with the lock title and message.
	 */
	protected void handleLock(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_LOCK");
		setLoading(false);
		if (!app.tradeWaiting)
			return;

		new AlertDialog.Builder(app.mainTabHost)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (handler != null) {
							Message msg = handler.obtainMessage(
									213, 0, 0, 0);
							handler.sendMessage(msg);
						}
					}
				}).create().show();
	}

	/**
	 * Same flow as handleTimeout, but this dialog cannot be cancelled, so OK, and the reset it
	 * posts, is the only way to close it.
	 */
	protected void handleDisconnect(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");
		setLoading(false);
		if (!app.tradeWaiting)
			return;

		new AlertDialog.Builder(app.mainTabHost)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (handler != null) {
							Message msg = handler.obtainMessage(
									213, 0, 0, 0);
							handler.sendMessage(msg);
						}
					}
				}).create().show();
	}

	/**
	 * Cancels, dismisses and clears the shared dialog if one is set; it is called after list,
	 * maximum and 103 replies.
	 */
	protected void dismissDialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Closes the given dialog only while it is showing; a null argument is ignored.
	 */
	protected void cancelDialog(Dialog confirmDialog2) {
		if (confirmDialog2 != null && confirmDialog2.isShowing()) {
			confirmDialog2.cancel();
			confirmDialog2.dismiss();
		}
	}

}
