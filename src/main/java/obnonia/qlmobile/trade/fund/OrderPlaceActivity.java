/*
 * Runs a four-tab fund order screen. Tabs 0 to 2 are OrderPlaceLayout forms, and each one submits
 * with its own mmlb code (10, 11, 12). Tab 3 is an inflated Fund_CancelOrder view. Typing a code
 * in a form calls sendQuery, and a reply with arg1 59 stores the fund fields, fills the current
 * form and queries accounts. Messages with arg1 2 refresh the available amount shown on the
 * current tab. A form's button checks the input and opens a confirmation dialog, and the order is
 * built and sent only from its 确定 button. The request methods here first register the shared
 * handler with app.setTradeHandler so that replies come back to this activity.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ViewFlipper;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.view.fund.Fund_CancelOrder;
import obnonia.qlmobile.view.fund.OrderPlaceLayout;

/**
 * 基金下单页面
 */
public class OrderPlaceActivity extends TradeBaseActivity {

	/**
	 * Tab buttons, indexed the same way as pages; a button's position in the array also decides
	 * its drawable in updateTabButtons.
	 */
	private Button[] buttons;
	private View[] pages;
	private ViewFlipper flipper;
	private Bundle extras;
	
	/**
	 * The cancel view inside pages[3]; the handler forwards arg1 51 and 62 data messages and arg1
	 * 51 error messages to it, whichever tab is showing.
	 */
	private Fund_CancelOrder cancelOrder;

	/**
	 * Fund fields filled only by applyFundInfo from the latest reply, so they stay null (feeMode
	 * 0) until the first reply; checkAndConfirm and submitOrder read them instead of the form.
	 */
	private String fundCode;
    private String fundCompanyCode;
    private int feeMode;
	private String fundName;
	private String price;
	private String availableFunds;
	
	/**
	 * All three tab indices start at 0, and onResume overwrites them from the intent extras.
	 */
	private int defaultTab = 0;
	private int selectedTab = defaultTab;
	/**
	 * Tab shown last, so tabClickListener skips switchTab when the same tab is pressed again.
	 */
	private int lastTab = selectedTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shiji_orderplace);
		
		// Publishes this instance on the shared application object, where other code can reach it.
		app.orderPlaceActivity = this;
		// Routes messages first on what and then on arg1; only the cases listed below do local
		// work.
		handler = new TradeMessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					switch ((msg.arg1)) {
					// arg1 59 carries a RecordTable whose first row holds the fund details.
					case 59:
						applyFundInfo(msg);
						break;
					case 2:
						updateAvailableFunds();
						break;
					case 50:
						showEntrustSent(msg);
						break;
					// Both codes go to the cancel page even while a form tab is selected.
					case 51:
					case 62:
						cancelOrder.handleDataMessage(msg);
						break;
					default:
						break;
					}
					break;
				case 201:
					switch ((msg.arg1)) {
					// An arg1 51 error belongs to the cancel page and returns early, so
					// super.handleMessage is skipped for it alone.
					case 51:
						cancelOrder.handleErrorMessage(msg);
						return;
					default:
						break;
					}
					// The instanceof check keeps tab 3, whose page is not an OrderPlaceLayout, out
					// of the form reset.
					if (pages[selectedTab] instanceof OrderPlaceLayout) {
						((OrderPlaceLayout) pages[selectedTab]).reset();
						((OrderPlaceLayout) pages[selectedTab]).clearFocus();
					}
					break;
				default:
					break;
				}
				// Every other message also reaches the base TradeMessageHandler after the local
				// handling.
				super.handleMessage(msg);
			}
		};
		
		initViews();
	}

	private void applyFundInfo(Message msg) {
		RecordTable record = (RecordTable)msg.obj;
		// Moves to the first row before the fixed column reads below.
		record.first();
		fundCompanyCode    = record.getString(30);
		fundCode           = record.getString(8);
		fundName           = record.getString(9);
		price              = record.getString(41);
		feeMode            = record.getInt(28);
		((OrderPlaceLayout) pages[selectedTab]).setValues(fundName, price);
        
        // 若账号列表为空，查询账号列表
        if (app.tradeAccountBase.ofAccountList.size() == 0) {
        	// An empty account list also triggers requestFundInfo, which registers the handler
        	// before its query.
        	requestFundInfo();
        }
        // Runs for every fund reply, so when the list is empty two account queries go out.
        app.tradeSession.queryAccount();
	}

	/**
	 * Tab 1 shows the value that findClientValue returns for fundCode. Tabs 0 and 2 show
	 * findBankName(1), cached in availableFunds. Tab 3 is left untouched.
	 */
	private void updateAvailableFunds() {
		if (selectedTab == 1) {
			String shares = app.tradeAccountBase.findClientValue(fundCode);
			((OrderPlaceLayout) pages[selectedTab]).setKYZJ(shares);
		}
		else if (selectedTab==0 || selectedTab==2) {
			availableFunds = app.tradeAccountBase.findBankName(1);
			((OrderPlaceLayout) pages[selectedTab]).setKYZJ(availableFunds);
		}
	}

	private void showEntrustSent(Message msg) {
		RecordTable entrust = (RecordTable)msg.obj;
		entrust.first();
		// Column 10 of the first row is shown as the 委托编号; the OK button only closes the dialog.
		String htxh = entrust.getString(10);
		Logger.logInfo("合同序号value====="+htxh);
		
		String sendMsg="委托编号：\n"+htxh;
		new AlertDialog.Builder(context).setTitle("委托已发送").setMessage(sendMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	public void initViews() {
		
		// pages is sized from buttons.length below, so button i and page i must stay the same tab.
		buttons = new Button[4];
		buttons[0] = (Button) this.findViewById(R.id.btn_0);
		buttons[1] = (Button) this.findViewById(R.id.btn_1);
		buttons[2] = (Button) this.findViewById(R.id.btn_2);
		buttons[3] = (Button) this.findViewById(R.id.btn_3);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(tabClickListener);
		}

		flipper = (ViewFlipper) this.findViewById(R.id.flipper);
		
		pages = new View[buttons.length];
		// Each form sends code changes to sendQuery and its button to checkAndConfirm; only the
		// mmlb passed (10 here, 11 and 12 below) differs.
		pages[0] = new OrderPlaceLayout(context, 0);
		((OrderPlaceLayout) pages[0]).setOnNetWorkListener(new OrderPlaceLayout.OnNetWorkListener(){
			@Override
			public void onCodeChanged(String code) {
				sendQuery(code);
			}
		});
		((OrderPlaceLayout) pages[0]).setOnButtonClickListener(new OrderPlaceLayout.OnButtonClickListener(){
			@Override
			public void onButtonClick(OrderPlaceLayout fundOrder, Button buyButton) {
				checkAndConfirm(fundOrder, buyButton, 10);
			}
		});
		pages[1] = new OrderPlaceLayout(context, 1);
		((OrderPlaceLayout) pages[1]).setOnNetWorkListener(new OrderPlaceLayout.OnNetWorkListener(){
			@Override
			public void onCodeChanged(String code) {
				sendQuery(code);
			}
		});
		((OrderPlaceLayout) pages[1]).setOnButtonClickListener(new OrderPlaceLayout.OnButtonClickListener(){
			@Override
			public void onButtonClick(OrderPlaceLayout FundOrder, Button buyButton) {
				checkAndConfirm(FundOrder, buyButton, 11);
			}
		});
		
		pages[2] = new OrderPlaceLayout(context, 2);
		((OrderPlaceLayout) pages[2]).setOnNetWorkListener(new OrderPlaceLayout.OnNetWorkListener(){
			@Override
			public void onCodeChanged(String code) {
				sendQuery(code);
			}
		});
		((OrderPlaceLayout) pages[2]).setOnButtonClickListener(new OrderPlaceLayout.OnButtonClickListener(){
			@Override
			public void onButtonClick(OrderPlaceLayout FundOrder, Button buyButton) {
				checkAndConfirm(FundOrder, buyButton, 12);
			}
		});
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent; showPage attaches it to the flipper when tab 3 is chosen.
		pages[3] = inflater.inflate(R.layout.fund_cancelorder,null);
		cancelOrder= (Fund_CancelOrder) pages[3].findViewById(R.id.Cancel_Order);
		// Sharing the handler makes the cancel page's replies arrive in this activity's handler,
		// which forwards arg1 51 and 62 back to it.
		cancelOrder.handler = handler;
		cancelOrder.context = getParent();

	}
	
	/**
	 * Only the code is filled in; the other query arguments are empty strings and zeros.
	 */
	private void sendQuery(String code){
		app.setTradeHandler(handler);
		TradeRequests2.queryHistory(app.tradeSession, app.tradeAccountBase, "", "", code, 0, 0);
	}
	
	private void submitOrder(OrderPlaceLayout FundOrder, int mmlb) {
		String zqdm = FundOrder.getCode();
		String wtsl = FundOrder.getWTSL();
		// The price comes from the last fund reply, not from the form.
		String wtjg = price;
		int    shbz = FundOrder.getSHBZ();
		Logger.logInfo("基金代码zqdm====="+zqdm);
		Logger.logInfo("买卖类别mmlb====="+mmlb);
		Logger.logInfo("委托数量wtsl====="+wtsl);
		Logger.logInfo("委托价格wtjg====="+wtjg);
		Logger.logInfo("赎回标志shbz====="+shbz);
		Logger.logInfo("基金公司代码jjgsdm====="+fundCompanyCode);
		Logger.logInfo("收费方式sffs====="+feeMode);	
		sendOrder(app.tradeAccountBase, zqdm, mmlb, wtsl, wtjg, fundCompanyCode, feeMode, shbz);
	}

	private void sendOrder(TradeData data, String zqdm,
			int mmlb, String wtsl, String wtjg, String jjgsdm, int sffs, int shbz) {
		app.setTradeHandler(handler);
		// The fund account is looked up by fund company code, not by fund code.
		String jjzh =data.findAccountByCode( jjgsdm);
		Logger.logInfo("基金账号jjzh="+jjzh);
		TradeRequests2.placeOrder(app.tradeSession, data, jjzh, zqdm, mmlb, wtsl, wtjg, jjgsdm, sffs, shbz);
	}

	
	/**
	 * 显示选中页面
	 *
	 */
	private void switchTab() {
		// Shows the page and repaints the buttons before the per-tab resets run.
		showPage(selectedTab);
		updateTabButtons();

		switch (selectedTab) {
		case 0:
			((OrderPlaceLayout) pages[0]).setCode(app.lastSaveTag);
			app.lastSaveTag="";
			((OrderPlaceLayout) pages[1]).reset();
			((OrderPlaceLayout) pages[2]).reset();
			((OrderPlaceLayout) pages[selectedTab]).clearFocus();
			break;
		case 1:
			((OrderPlaceLayout) pages[0]).reset();
			((OrderPlaceLayout) pages[2]).reset();
			((OrderPlaceLayout) pages[selectedTab]).clearFocus();
			break;
		case 2:
			((OrderPlaceLayout) pages[0]).reset();
			((OrderPlaceLayout) pages[1]).reset();
			((OrderPlaceLayout) pages[selectedTab]).clearFocus();
			break;
		case 3:
			// Reloads config and empties all three lists before requestData, so rows from an
			// earlier load are not kept; app.tradeBusy is cleared before the request.
			cancelOrder.loadConfig();
			cancelOrder.items.clear();
			cancelOrder.detailList.clear();
			cancelOrder.extendList.clear();
			app.tradeBusy = false;
			cancelOrder.requestData();
			break;

		default:
			break;
		}
	}

	/**
	 * 刷新按钮选中状态
	 *
	 */
	private void updateTabButtons() {
		// The first button uses bt1, the last uses bt3 and the rest use bt2, with the "h" variant
		// and white text for the selected one. For example, selectedTab 2 of 4 is neither 0 nor 3,
		// so it gets bt2h.
		for (int i = 0; i < buttons.length; i++) {
			if (selectedTab == i) {
				if(selectedTab==0){
					buttons[selectedTab].setBackgroundResource(R.drawable.sh_trade_bt1h);
				}else if (selectedTab == buttons.length-1) {
					buttons[selectedTab].setBackgroundResource(R.drawable.sh_trade_bt3h);
				} else {
					buttons[selectedTab].setBackgroundResource(R.drawable.sh_trade_bt2h);
				}
				buttons[selectedTab].setTextColor(Color.WHITE);
				
			} else {
				if(i==0){
					buttons[i].setBackgroundResource(R.drawable.sh_trade_bt1);
				}else if (i == buttons.length-1) {
					buttons[i].setBackgroundResource(R.drawable.sh_trade_bt3);
				} else {
					buttons[i].setBackgroundResource(R.drawable.sh_trade_bt2);
				}
				buttons[i].setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * 切换页面
	 *
	 */	
	private void showPage(int index) {
		View page = pages[index];
		// Removing all children first leaves the flipper with a single child, which showNext then
		// displays.
		flipper.removeAllViews();
		flipper.addView(page);
		flipper.showNext();
	}
	
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click from any other id leaves selectedTab unchanged, and the equality check below
            // then skips switching.
            switch (v.getId()) {
            case R.id.btn_0:
            	selectedTab = 0;
                break;
            case R.id.btn_1:
            	selectedTab = 1;
                break;
            case R.id.btn_2:
            	selectedTab = 2;
                break;
            case R.id.btn_3:
            	selectedTab = 3;
                break;
            }
            if (lastTab != selectedTab) {
                switchTab();
                lastTab = selectedTab;    // remember which one pressed
            }
        }
    };

	@Override
	protected void onResume() {
		super.onResume();
		// Extras are read again on every resume; a missing "selectedPosition" falls back to
		// defaultTab.
		extras = this.getIntent().getExtras();
		Logger.logInfo("-----------onResume------------------");
		if (null!=extras) {
			selectedTab = extras.getInt("selectedPosition", defaultTab);
		}else {
			selectedTab = defaultTab;
		}
		// Syncing lastTab first means that pressing the resumed tab again does nothing, while
		// switchTab still runs on every resume.
		lastTab = selectedTab;
		switchTab();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the current form, then moves focus to the null_input view if the page has one, so
		// no form field keeps it.
		if (pages[selectedTab] instanceof OrderPlaceLayout) {
			((OrderPlaceLayout) pages[selectedTab]).reset();
			((OrderPlaceLayout) pages[selectedTab]).clearFocus();
			View focusView=pages[selectedTab].findViewById(R.id.null_input);
			if (focusView != null) {
				focusView.requestFocus();
				focusView.requestFocusFromTouch();
			}
		}
	}
	
	/**
	 * 申请基金帐号列表
	 *
	 */
	private void requestFundInfo() {
		app.setTradeHandler(handler);
		TradeRequests2.queryAccount(app.tradeSession, app.tradeAccountBase);
	}
	
	/**
	 * 二次确认弹框
	 *
	 */
	private void confirmOrder(final OrderPlaceLayout FundOrder, final int mmlb,
			String title, String msg) {
		// The dialog can't be cancelled, and only 确定 calls submitOrder; 取消 just dismisses it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitOrder(FundOrder,mmlb);

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * 确认弹窗信息
	 *
	 */
	private void checkAndConfirm(OrderPlaceLayout fundOrder,
			Button buyButton, int mmlb) {
		// The order is refused unless the number is positive and the code is exactly 6 characters,
		// so "00001" is rejected.
		if (fundOrder.getNumber() <= 0 || fundOrder.getCode().length() != 6) {
			this.showConfirmDialog("提示", "基金代码或金额不正确！");
		} else {
			String title = "开放式基金" + buyButton.getText();
			StringBuffer bud = new StringBuffer();
			bud.append("委托类别：").append(buyButton.getText()).append("\n");
			// The code and name shown come from the last fund reply, not from the form's own code.
			bud.append("基金代码：").append(fundCode).append("\n");
			bud.append("基金名称：").append(fundName).append("\n");
				bud.append("申购金额：").append(fundOrder.getPrice()).append("\n");
			bud.append("\n").append("您确认委托吗？");
			confirmOrder(fundOrder, mmlb, title, bud.toString());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super.
		return false;
	}

	/**
	 * 切换到第二个页面并填入基金代码
	 *
	 */
	public void initFromKeep(String zqdm) {
		// Skips switchTab, so the other forms are not reset and lastTab keeps its old value.
		Logger.logInfo("==============initFromKeep============, code = "+zqdm);
		selectedTab = 1;
		showPage(selectedTab);
		updateTabButtons();
		((OrderPlaceLayout) pages[1]).setCode(zqdm);
		((OrderPlaceLayout) pages[selectedTab]).clearFocus();
		
	}
}
