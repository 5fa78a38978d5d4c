/*
 * Sets up what subclasses share: the application object, context, resources and a single stock
 * search popup kept on the application. It records the resumed activity on the application and
 * keeps at most one progress dialog and one alert dialog at a time. It turns handler messages for
 * errors, info records, relogin and trade timeouts into dialogs or log lines. It also adds or
 * removes watched stocks with a result toast and refreshes the marquee.
 */
package obnonia.qlmobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.view.StockSearchPopup;

public class BaseActivity extends Activity {
	public int actionCode;
	
	public QLMobile app;
	public Context context;
	public ActivityMessageHandler listener;
	public Resources resources;
	
	protected AlertDialog alertDialog;
	protected ImageButton searchButton;
	
	private AlertDialog infoDialog;
	private Dialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StockFormatter.normalizeDensity(this);
		
		// These fields must be set before initSearchPopup, which reads both app and context.
		app = (QLMobile)getApplication();
		context = this;
		resources = getResources();

		initSearchPopup();
	}
	
	/**
	 * Call after setContentView, since the button is looked up in the current layout; a layout
	 * without btn_search gets no handler.
	 */
	protected void setupSearchButton() {
		searchButton = (ImageButton)findViewById(R.id.btn_search);
		if (searchButton != null) {
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click rebuilds the popup list from the preference stocks. A stock with
					// no market info found for its category and code text is left out, so two
					// preference stocks with one unknown give a list of one.
					List<StockModels.MarketInfo> stocks = new ArrayList<StockModels.MarketInfo>();
				
					int count = app.getPreferenceStocks().size();
					for (int i = 0; i < count; i++) {
						StockModels.MarketInfo item = new StockModels.MarketInfo();
						Quote quote = (Quote) app.getPreferenceStocks().get(i);
						item.market = quote.category;
						item.kind = quote.flag;
						
						StockModels.MarketInfo info = app.findMarketInfo(quote.category, quote.nameText);
						if (info != null) {
							item.nameBytes = info.nameBytes;
							// The code bytes are taken from the code text using the platform
							// default charset.
							item.code = quote.nameText.getBytes();
							stocks.add(item);
						}
					}
					app.stockPager.setItems(stocks);
					app.searchPopup.showAsDropDown(v, 0, 0);
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The popup is shared across activities, so each resumed activity rebinds it to itself and
		// registers itself as the current activity.
		if (app.searchPopup != null) {
			app.searchPopup.setActivity(this);
		}
		app.currentActivity = this;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		StockFormatter.normalizeDensity(this);
		app.initScreenMetrics();
	}
	
	protected void showLoading() {
		// Any earlier progress dialog is dismissed first, so at most one is tracked; the user can
		// cancel it with back or with an outside touch.
		dismissLoading();			
		this.progressDialog = new Dialog(this.context, R.style.Theme_TransparentDialog);
        this.progressDialog.setContentView(new ProgressBar(this.context));
		this.progressDialog.setCancelable(true);
		this.progressDialog.setCanceledOnTouchOutside(true);
		this.progressDialog.show();
	}
	
	/***
	 * 展示loading
	 * 
	 * @param context
	 * 		loading对话框所用的上下文
	 */
	protected void showLoadingWith(Context context) {
		dismissLoading();			
		// The dialog window is built on the given context, while the spinner inside it uses this
		// activity's context.
		this.progressDialog = new Dialog(context, R.style.Theme_TransparentDialog);
        this.progressDialog.setContentView(new ProgressBar(this.context));
		this.progressDialog.setCancelable(true);
		this.progressDialog.setCanceledOnTouchOutside(true);
		this.progressDialog.show();
	}
	
	protected void dismissLoading() {
        // Clearing the field after cancelling makes isLoading report false until another dialog is
        // shown.
        if (this.progressDialog != null) {
        	this.progressDialog.cancel();
        	this.progressDialog = null;
        }
	}
	
	public boolean isLoading() {
		return (this.progressDialog != null) ? this.progressDialog.isShowing() : false;
	}
	
    /**
     * Runs when a search result row is picked: it closes the popup, loads the row into the
     * application's shared market quote and opens the stock info page.
     */
    public void selectItem(View view, int position) {
    	app.searchPopup.dismiss();
    	
    	final TextView codeView = (TextView) view.findViewById(R.id.item_code);
    	final TextView nameView = (TextView) view.findViewById(R.id.item_name);
    	
    	// The name view's tag must hold at least two bytes: index 0 becomes the category and index
    	// 1 the flag.
    	byte[] tag = (byte[]) nameView.getTag();
    	
	    Quote quote = app.getMarketStock();
		quote.reset();
		// The code view's tag goes into nameText and the name view's text into codeText.
		quote.nameText = (String) codeView.getTag();
		quote.codeText = nameView.getText().toString();
		quote.category = tag[0];
		quote.flag = tag[1];
		
		app.mainTabHost.openStockInfo(17);
	}

	/**
	 * msg.obj must be a non-null string. A positive arg1 with a message shows it through
	 * MessageToast. Otherwise a message is shown as an alert, unless the last error code is 12 and
	 * the text contains the phrase checked below. For example, arg1 0 with code 12 and that phrase
	 * shows nothing, and an empty message never shows anything.
	 */
	protected void handleErrorMessage(Message msg) {
		this.dismissLoading();
		String errMsg = (String)msg.obj;
		if ((msg.arg1 > 0) && (errMsg.length() > 0)) {
			MessageToast.showDialog(this.context, errMsg);
		}
		else {
			if ((errMsg.length() > 0) && !((QLMobile.lastErrorCode == 12) && (errMsg.indexOf("不存在") != -1))) {
				AlertDialogHelper.show(this.context, "提示", errMsg);
			}
		}
	}
	
	protected void handleInfoMessage(Message msg) {
		// Any info dialog still held is cancelled before the new record is read.
		if (infoDialog != null) {
			infoDialog.cancel();
			infoDialog = null;
		}		
		
		RecordTable rtb = (RecordTable)msg.obj;
		// Moves to the first row; the two values read below are only written to the log.
		rtb.first();

		String title = rtb.getString(23); // 标题
		String comment = rtb.getString(24); // 消息

		Logger.logInfoTag("tag", "title=======" + title);
		Logger.logInfoTag("tag", "comment=======" + comment);
	}
	
	protected void showReloginDialog(Message msg) {		
		// Replaces any open alert and pauses auto refresh while the user chooses. The dialog
		// cannot be cancelled, so one of its two buttons must be pressed, and both turn auto
		// refresh back on.
		if (this.alertDialog != null) {
			this.alertDialog.cancel();
			this.alertDialog = null;
		}
		
		app.autoRefresh = false;
		this.alertDialog = new AlertDialog.Builder(this.context)
				.setTitle("提示")
				.setMessage(R.string.prompt_relogin)
				.setCancelable(false)
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	app.autoRefresh = true;
		            	app.reloginNeeded = false;
		            	// Clears reloginNeeded and sends certify again with the saved account and
		            	// password.
		            	NetRequests.sendCertify6(app.quoteNetClient, app.versionInfo, app.loginAccount, app.savedPassword);
		            }
		     	})
				.setNegativeButton("注销", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	app.autoRefresh = true;
		            	// The quote handler is pointed at this activity's listener before the
		            	// logout request is sent, and the trade logout follows it.
		            	app.setQuoteHandler(listener);
		            	NetRequests.sendCode13(app.quoteNetClient, app.versionInfo, app.loginAccount, app.certifyToken);
		            	app.logoutTrade();
		            }
		     	}).create();
		this.alertDialog.show();
	}
	
	protected void handleTradeTimeout(Message msg) {
		// Stops any progress dialog and replaces any open alert; the timeout dialog cannot be
		// cancelled, and its button only closes it.
		dismissLoading();
		if (this.alertDialog != null) {
			this.alertDialog.cancel();
			this.alertDialog = null;
		}		
		this.alertDialog = new AlertDialog.Builder(this.context)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            }
		     	}).create();
		this.alertDialog.show();
	}
	
	public void initSearchPopup() {
		// The popup is created only once per application and reused by later activities; it
		// receives the listener this activity holds at that moment.
		if (app.searchPopup == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.search_popup, null, false);
			app.searchPopup = new StockSearchPopup(app, layout, this.listener);
		}
	}
	
	public int submitBuy(StockModels.StockCode stock) {
		// The add result is returned unchanged; the toast is shown with type 1 here and with type
		// 3 for removal.
		int ret = app.addMyStockFromQuote(stock);
		// 无论成功或者失败，都要提示
		app.showAddResultToast(ret, 1);
		
		return ret;
	}

	public int submitSell(StockModels.StockCode stock) {
		int ret = app.removeMyStock(stock);
		// 无论成功或者失败，都要提示
		app.showAddResultToast(ret, 3);
		
		return ret;
    }
	
	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void onDataRefresh() {}
	
	/**
	 * 仅通知内部Listener，不启动Activity
	 */
	protected void notifyListener() {
		// Skipped when no marquee view has been set on the application.
		if(app.marqueeView != null){
	    	app.marqueeView.updateItems(app.indexStocks);
	    }
	}
}
