/*
 * Hosts the bank–broker transfer screens inside a ViewFlipper: a menu page of six buttons, and one
 * page per function, each inflated on first use, whose SH_TradeTransfer_Base control becomes
 * currentCtrl. A button click slides the chosen page in through switchPage, links its control back
 * to this activity and fires its first data requests; goBackToList slides the menu back in. The
 * activity registers itself on the application object and points the shared trade session at its
 * own handler, so session results and errors arrive through handleMessage, and dialogs are shown
 * on the parent activity. On pause the soft keyboard is hidden, and on resume the current control
 * is refreshed.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class SH_TradeTransferActivity extends Activity {
	QLMobile app;
	Context	 context;
	SH_TradeTransferActivity activity;

	private Animation slideInLeft;
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideOutRight;
    private ViewFlipper flipper;
	private View listPage;
	/**
	 * Page views are inflated on first use and kept, so a page's form state survives leaving and
	 * re-entering it; null means the page was never opened.
	 */
	private View bankToStockPage, stockToBankPage, queryBankPage, queryTransferPage;
	private View sfcgTransferPage, sfcgDetailPage;
	/**
	 * Control of the page last opened from the menu; goBackToList does not clear it, so onResume
	 * keeps refreshing it even while the menu is shown.
	 */
	private SH_TradeTransfer_Base currentCtrl;

	// 功能按钮
	private Button btnBankToStock, btnStockToBank, btnQueryBank, btnQueryTransfer, btnSfcgTransfer, btnSfcgDetail;
	
	/**
	 * Id of the page now shown: 1 is the menu and 2 to 7 are the pages in button order; switchPage
	 * compares against it to pick the slide direction.
	 */
	public int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_query);
		app = (QLMobile) getApplication();
		context = this;
		// The dialog methods read this back through app.shTransferActivity to find the parent
		// activity they show on.
		app.shTransferActivity = this;
		activity = this;
		// Runs before the views below exist, since it only points the trade session at this
		// activity's handler and sends the account and capital queries, whose replies come back
		// through handleMessage.
		requestInitData();
		
		// 装入切换动画
		slideInLeft   = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		slideOutLeft  = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		slideInRight  = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// The menu starts as the flipper's only child; switchPage keeps one child by removing the
		// old view after each flip.
		listPage = LayoutInflater.from(this).inflate(R.layout.sh_trade_transfer_list, null);
		flipper.addView(listPage);
		
		btnBankToStock = (Button) listPage.findViewById(R.id.button_1);
		btnBankToStock.setOnClickListener(buttonListener);
		btnStockToBank = (Button) listPage.findViewById(R.id.button_2);
		btnStockToBank.setOnClickListener(buttonListener);
		btnQueryBank = (Button) listPage.findViewById(R.id.button_3);
		btnQueryBank.setOnClickListener(buttonListener);
		btnQueryTransfer = (Button) listPage.findViewById(R.id.button_4);
		btnQueryTransfer.setOnClickListener(buttonListener);
		btnSfcgTransfer = (Button) listPage.findViewById(R.id.button_5);
		btnSfcgTransfer.setOnClickListener(buttonListener);
		btnSfcgDetail = (Button) listPage.findViewById(R.id.button_6);
		btnSfcgDetail.setOnClickListener(buttonListener);
		
		// Must follow the button lookups, since it changes the SFCG buttons' visibility and
		// background.
		initSfcgButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 隐藏输入法
    	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Only an opened page has input fields; focus is cleared from the amount and both password
    	// fields, then the soft keyboard is hidden using the control's window token.
    	if (currentCtrl != null) {
    		if (currentCtrl.moneyEdit != null) {
				currentCtrl.moneyEdit.clearFocus();
			}
    		if (currentCtrl.bankPasswordEdit != null) {
				currentCtrl.bankPasswordEdit.clearFocus();
			}
			if (currentCtrl.moneyPasswordEdit != null) {
				currentCtrl.moneyPasswordEdit.clearFocus();
			}
			inputManager.hideSoftInputFromWindow(currentCtrl.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetches what the page shows after returning: a query-transfer control reruns page 1
		// of its query, and every other control only reloads available funds.
		if (currentCtrl != null) {
			currentCtrl.refreshAccountData();
			//如果是查询划转的话，就执行查询
			if (currentCtrl instanceof SH_TradeTransfer_QueryTransfer) {	
				currentCtrl.queryTransferPage(1);//查询页面执行查询
			}else{
				currentCtrl.sendQueryFundRequest(1);//其他页面更新资金
			}
		}
	}
	
	/**
	 * 根据 SFCG 标志设置按钮背景
	 */
	private void initSfcgButton() {
		Logger.logDebugTag("SH_TradeTransferActivity", "initSFCGCtrls--->mSFCG_Flag = " + app.sfcgEnabled);
		// When SFCG is off the query-transfer button is the last visible one and takes the other
		// menu background; the two SFCG buttons are removed from the layout with GONE rather than
		// left as empty space.
		btnQueryTransfer.setBackgroundResource(app.sfcgEnabled ? R.drawable.trade_iphone_menu_mid_imgbutton : R.drawable.trade_iphone_menu_down_imgbutton);
		btnSfcgTransfer.setVisibility(app.sfcgEnabled ? View.VISIBLE : View.GONE);
		btnSfcgDetail.setVisibility(app.sfcgEnabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns null for a page never inflated, which refreshAllPages relies on; otherwise finds the
	 * base control by its fixed id inside the page and points its parentActivity at this activity,
	 * so every page layout must contain that id.
	 */
	private SH_TradeTransfer_Base findTransferPage(View pageView) {
		if (pageView == null) {
			return null;
		}
		SH_TradeTransfer_Base pageCtrl = (SH_TradeTransfer_Base) pageView.findViewById(R.id.trade_transfer_base);
		pageCtrl.parentActivity = this;
		return pageCtrl;
	}

	/**
	 * Each branch inflates its page once with the parent activity as context, flips to it, then
	 * prepares its control. Form pages reset their input, request available funds asynchronously
	 * and load the bank spinner; the two query pages skip the reset and run their page 1 query at
	 * once.
	 */
	private Button.OnClickListener buttonListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnBankToStock) {
				if (bankToStockPage == null) {
					bankToStockPage = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_transfer_banktostock, null);
				}
				// If this page is already current, switchPage returns early and the control below
				// is still re-initialised.
				switchPage(2, bankToStockPage);
				currentCtrl = findTransferPage(bankToStockPage);
				currentCtrl.setParent(activity);
				currentCtrl.refreshAccountData();
				currentCtrl.resetForm();
				// 请求资金异步，刷新可用资金
				currentCtrl.sendQueryFundRequest(1);
				currentCtrl.initBankSpinnerListeners();
				// 取银行列表
				currentCtrl.initBankSpinner();
			}
			else if (v == btnStockToBank) {
				if (stockToBankPage == null) {
					stockToBankPage = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_transfer_stocktobank, null);
				}
				switchPage(3, stockToBankPage);
				currentCtrl = findTransferPage(stockToBankPage);
				currentCtrl.setParent(activity);
				currentCtrl.refreshAccountData();
				currentCtrl.resetForm();
				// 请求资金异步，刷新可用资金
				currentCtrl.sendQueryFundRequest(1);
				currentCtrl.initBankSpinnerListeners();
				// 取银行列表
				currentCtrl.initBankSpinner();
			}
			else if (v == btnQueryBank) {
				if (queryBankPage == null) {
					queryBankPage = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_transfer_querybank, null);
				}
				switchPage(4, queryBankPage);
				currentCtrl = findTransferPage(queryBankPage);
				currentCtrl.setParent(activity);
				currentCtrl.refreshAccountData();
				currentCtrl.resetForm();
				// 请求资金异步，刷新可用资金
				currentCtrl.sendQueryFundRequest(1);
				currentCtrl.initBankSpinnerListeners();
				// 取银行列表
				currentCtrl.initBankSpinner();
			}
			else if (v == btnQueryTransfer) {
				if (queryTransferPage == null) {
					queryTransferPage = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_transfer_querytransfer, null);
				}
				switchPage(5, queryTransferPage);
				currentCtrl = findTransferPage(queryTransferPage);
				currentCtrl.setParent(activity);
				currentCtrl.refreshAccountData();
				// 进页面就执行划转查询
				currentCtrl.queryTransferPage(1);
			}
			else if (v == btnSfcgTransfer) {
				if (sfcgTransferPage == null) {
					sfcgTransferPage = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_sfcg_transfer, null);
				}
				switchPage(6, sfcgTransferPage);
				currentCtrl = findTransferPage(sfcgTransferPage);
				currentCtrl.setParent(activity);
				currentCtrl.refreshAccountData();
				currentCtrl.resetForm();
				// 请求资金异步，刷新可用资金
				currentCtrl.sendQueryFundRequest(1);
				currentCtrl.initBankSpinnerListeners();
				// 取银行列表
				currentCtrl.initBankSpinner();
			}
			else if (v == btnSfcgDetail) {
				if (sfcgDetailPage == null) {
					sfcgDetailPage = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_sfcg_querydetail, null);
				}
				switchPage(7, sfcgDetailPage);
				currentCtrl = findTransferPage(sfcgDetailPage);
				currentCtrl.setParent(activity);
				currentCtrl.refreshAccountData();
				// 进页面就执行划转查询
				currentCtrl.queryTransferPage(1);
			}
		}
	};
	
    /**
     * Flips to pageView unless it is already shown: the new page is appended as a second child,
     * showNext animates to it and removeViewAt(0) drops the old one. For example, going from the
     * menu (1) to stock-to-bank (3), 3 > 1 picks the left animations; going back to 1 picks the
     * right ones.
     */
    private void switchPage(int pageid, View pageView) {
    	if (pageid == currentPage)
    		return;

    	flipper.addView(pageView);

		// 装入切换动画
		Animation slideIn   = slideInLeft;
		Animation slideOut  = slideOutLeft;
		
		if (pageid > currentPage) {
			slideIn   = slideInLeft;
			slideOut  = slideOutLeft;
		}
		else {
			slideIn   = slideInRight;
			slideOut  = slideOutRight;
		}
		currentPage = pageid;
		flipper.setInAnimation(slideIn);
		flipper.setOutAnimation(slideOut);

		flipper.showNext();
		// Removing the outgoing view leaves a single child, so the next addView and showNext again
		// land on the new page.
		flipper.removeViewAt(0);
    }

	/**
	 * Menu id 1 is lower than every page id, so this always slides with the right-hand animations.
	 */
	public void goBackToList() {
		switchPage(1, listPage);
		if (currentCtrl != null) {
	    	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(currentCtrl.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
    }

	/**
	 * Clears user input on whichever of the four form pages exist; the two query pages are left
	 * unchanged.
	 */
	public void refreshAllPages() {
		// 清除各页操作痕迹（如用户输入）
		SH_TradeTransfer_Base transferCtrl = findTransferPage(bankToStockPage);
		if (transferCtrl != null)
			transferCtrl.resetForm();
		transferCtrl = findTransferPage(stockToBankPage);
		if (transferCtrl != null)
			transferCtrl.resetForm();
		transferCtrl = findTransferPage(queryBankPage);
		if (transferCtrl != null)
			transferCtrl.resetForm();
		// SFCG 划转
		transferCtrl = findTransferPage(sfcgTransferPage);
		if (transferCtrl != null)
			transferCtrl.resetForm();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Reports every key as unhandled, so this activity consumes none.
		return false;
	}
	
	public void requestInitData() {
		// 发送初始化请求
		Logger.logDebugTag("SH_TradeTransferActivity", "SendRequest");

		// The session delivers replies to whichever handler was set last; page controls set their
		// own messageHandler when they send a query.
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryAccountByName((String)null);
		app.tradeSession.queryCapital();
	}
	
	// //////////////////////////////消息机制////////////////////////////

	protected void setLoading(boolean isLoading) {
	}

	// handler，完成消息处理
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Routes session results by message code: 200 loads data, 201 shows an error text, and
			// 202 to 204 show the lock, timeout and disconnect dialogs, whose button resets the
			// trade tab.
			switch (msg.what) {
			case 200:
				handleUpdateData(msg);
				break;
			case 201:
				showErrorMessage(msg);
				break;
			case 202:
				showLockDialog(msg);
				break;
			case 203:
				showTimeoutDialog(msg);
				break;
			case 204:
				showDisconnectDialog(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void handleUpdateData(Message msg) {
		Logger.logDebugTag("SH_TradeTransferActivity", "proc_MSG_UPDATE_DATA");
		setLoading(false);
		
	}

	public void showErrorMessage(Message msg) {
		Logger.logErrorTag("SH_TradeTransferActivity", "proc_MSG_RET_ERROR");
		setLoading(false);
		// msg.obj must carry a String; an empty message shows no dialog.
		String errMsg = (String) msg.obj;
		if (errMsg.length() > 0) {
			AlertDialogHelper.show(app.shTransferActivity.getParent(), "提示", errMsg);
		}
	}

	public void showTimeoutDialog(Message msg) {
		// Shown on the parent activity; confirming resets the trade flow through the main tab
		// host.
		new AlertDialog.Builder(app.shTransferActivity.getParent())
				.setTitle(R.string.trade_timeout_title).setMessage(
						R.string.trade_timeout_msg).setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								app.mainTabHost.resetTrade();
							}
						}).create().show();
	}

	public void showLockDialog(Message msg) {
		new AlertDialog.Builder(app.shTransferActivity.getParent())
				.setTitle(R.string.trade_lock_title).setMessage(
						R.string.trade_lock_msg).setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								app.mainTabHost.resetTrade();
							}
						}).create().show();
	}
	
	public void showDisconnectDialog(Message msg) {
		// Unlike the lock and timeout dialogs, this one cannot be dismissed with Back, so the user
		// must confirm and reset the trade flow.
		new AlertDialog.Builder(app.shTransferActivity.getParent()).
		setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								app.mainTabHost.resetTrade();
							}
						}).create().show();
	}
	
	/**
	 * Recomputes column widths on each form page that has been inflated; the query-transfer and
	 * SFCG detail pages are not adjusted.
	 */
	public void applyConfiguration(Configuration newConfig) {
		if (bankToStockPage != null)
			findTransferPage(bankToStockPage).adjustColumnWidths();
		if (stockToBankPage != null)
			findTransferPage(stockToBankPage).adjustColumnWidths();
		if (queryBankPage != null)
			findTransferPage(queryBankPage).adjustColumnWidths();
		if (sfcgTransferPage != null)
			findTransferPage(sfcgTransferPage).adjustColumnWidths();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			
		}
	}
}
