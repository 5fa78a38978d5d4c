/*
 * Fund holdings screen that stacks a holdings view and a paged query view in one vertical
 * container shown in a ViewFlipper, and registers itself on the app object. onResume loads the
 * query view's first page, and the handler then chains the replies: a kind 200 reply with arg1 54
 * feeds the query view and makes the holdings view request its data, and a 200 reply with arg1 2
 * updates the holdings view. When no fund accounts are known, onResume also requests them.
 */
package obnonia.qlmobile.trade.fund;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeep_Fund;
import obnonia.qlmobile.view.fund.Fund_Query_Keep;

public class FundKeepActivity extends TradeBaseActivity {


	public SH_TradeKeep_Fund keepFundView;

	public Fund_Query_Keep queryKeepView;
	/**
	 * Keyed by page number; only defaultPage (11) is stored, holding the container.
	 */
	public Map<Integer,View> viewCache = new HashMap<Integer,View>();
	
	private ViewFlipper flipper;
	
	private Animation animInLeft;
	private Animation animOutLeft;
	private Animation animInRight;
	private Animation animOutRight;
	
	private int defaultPage = 11;
	public int currentPage = defaultPage;
	
	public LinearLayout container;
	
	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDebugTag("FundKeepActivity","onCreate");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fund_trade_keep);
		
		app.fundKeepActivity = this;
		
		handler = new TradeMessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				Logger.logDebugTag("FundKeepActivity","----- FundKeepActivity ----- handleMessage======" + msg.what);
				switch (msg.what) {
				case 200:
					if (msg.arg1 == 54) {
						queryKeepView.procSuccess(msg);
						// Re-registers this handler before the holdings view sends its request.
						app.setTradeHandler(handler);
						keepFundView.requestData(1);
					}else {
						if (msg.arg1 == 2) {
							keepFundView.onUpdateData(msg);
						}
					}

					break;
				case 210:
					queryKeepView.procOtherMessage(msg);
					break;
				}

				super.handleMessage(msg);
			}
		};

		// Inflates with the parent activity, so this activity must run embedded in one;
		// getParent() is null otherwise.
		inflater = LayoutInflater.from(getParent());

		animInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		animOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		animInRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		animOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		
		container = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		container.setLayoutParams(layoutParams);
		container.setOrientation(LinearLayout.VERTICAL);
		
		keepFundView = (SH_TradeKeep_Fund) inflater.inflate(R.layout.sh_trade_keep_fund,null);
		container.addView(keepFundView);
		
		queryKeepView = (Fund_Query_Keep) inflater.inflate(R.layout.fund_query_keep, null);
		container.addView(queryKeepView);
		
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.removeAllViews();
		flipper.addView(container);
		viewCache.put(defaultPage, container);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.logDebugTag("FundKeepActivity", "onResume");
		
		
		if(keepFundView != null) {
			keepFundView.clearMoneyInfo();
		}
		
		// Columns are reset on every resume, before any reload.
		queryKeepView.initColumns();
		
		if (app.tradeAccountBase.accountId.length() != 0) {
			// A pending tradeBusy flag is consumed instead of reloading, so one resume after a
			// busy trade skips the page load.
			if (app.tradeBusy) {
				app.tradeBusy = false;
			} else {
				app.setTradeHandler(handler);
				queryKeepView.loadPage(1);
			}
		}
		// The account query needs both an account id and a certificate number; otherwise only an
		// error is logged.
		if (app.tradeAccountBase.ofAccountList.size() == 0) {
			// 查询基金账户
			if (app.tradeAccountBase.accountId.length() != 0 && app.tradeAccountBase.certificateNo.length() != 0) {
				TradeRequests2.queryAccount(app.tradeSession, app.tradeAccountBase);
				
			} else {
				Logger.logErrorTag("FundKeepActivity", "mMyApp.m_AccountInfo.ZJZH.length()==0");
			}
		}
		
		// The base onResume runs last, after the reload and the account query are issued.
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Recomputes row and column widths for the new screen size.
		queryKeepView.refreshRowWidths();
		keepFundView.resizeColumns();
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	@Override
	// 物理按键捕捉
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the Activity's default key handling, so
		// every key is reported as unhandled.
		return false;
	}
}
