/*
 * Shows the margin-trading query menu and opens the chosen query screen. onCreate inflates a panel
 * of buttons into a ViewFlipper and gives every button the same click listener. That listener
 * matches the clicked button to a target screen class and a Chinese title, then starts it with the
 * title in a "Title" extra. The activity also stores itself on the application object as
 * rrQueryActivity. The three dialog methods use that reference to build timeout, lock and
 * disconnect prompts on the hosting parent activity, and each prompt's confirm button calls
 * app.mainTabHost.resetTrade().
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_Bargain;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_Entrust;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_Fund;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_HisBargain;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_HisEntrust;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_TransFund;

/**
 * 融资融券查询
 *
 */
public class RR_TradeQueryActivity extends Activity {
	/**
	 * Tag passed to Logger so this activity's debug lines can be filtered.
	 */
	public static final String logTag = RR_TradeQueryActivity.class.getSimpleName();
	
	/**
	 * Application object holding the trade state shared across screens, such as tradeBusy,
	 * mainTabHost and rrQueryActivity; it is assigned in onCreate.
	 */
	QLMobile app;
	Context context;

	private Animation slideInLeftAnim;
	private Animation slideOutLeftAnim;
	private Animation slideInRightAnim;
	private Animation slideOutRightAnim;

	/**
	 * Container for the query panel; the inflated list is added as its only child in onCreate.
	 */
	private ViewFlipper flipper;
	private View queryListView;
	
	// 查询列表项
	private Button todayBargainButton;
	private Button todayEntrustButton;
	private Button historyBargainButton;
	private Button historyEntrustButton;
	private Button todayFundFlowButton;
	private Button historyFundFlowButton;
	
	private Button liabilityAssetButton;
	private Button unsettledContractButton;
	private Button settledContractButton;
	private Button guaranteeSecuritiesButton;
	private Button targetSecuritiesButton;
	private Button marginLiabilityButton;
	private Button shortLiabilityButton;
	private Button marginDetailButton;
	private Button shortDetailButton;
	private Button todayLiabilityFlowButton;
	private Button historyLiabilityFlowButton;
	
	private Button marginCollateralButton;
	private Button shortCollateralButton;
	
	public int pageIndex = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDebugTag(logTag, "onCreate");
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.sh_trade_query);

		// The cast only succeeds when QLMobile is the application class declared for the app;
		// otherwise it throws ClassCastException.
		app = (QLMobile) getApplication();
		context = this;
		// Publishes this instance on the application object, and the dialog methods below reach
		// their parent through it; every onCreate overwrites the previous reference.
		app.rrQueryActivity = this;

		slideInLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		slideOutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		
		// 按钮面板
		queryListView = LayoutInflater.from(this).inflate(R.layout.rr_trade_query_list, null);
		flipper.addView(queryListView);

		// 查询列表项
		todayBargainButton = (Button) queryListView.findViewById(R.id.button_1);
		todayBargainButton.setOnClickListener(itemClickListener);
		todayEntrustButton = (Button) queryListView.findViewById(R.id.button_2);
		todayEntrustButton.setOnClickListener(itemClickListener);
		historyBargainButton = (Button) queryListView.findViewById(R.id.button_3);
		historyBargainButton.setOnClickListener(itemClickListener);
		historyEntrustButton = (Button) queryListView.findViewById(R.id.button_4);
		historyEntrustButton.setOnClickListener(itemClickListener);
		todayFundFlowButton = (Button) queryListView.findViewById(R.id.button_5);
		todayFundFlowButton.setOnClickListener(itemClickListener);
		historyFundFlowButton = (Button) queryListView.findViewById(R.id.button_6);
		historyFundFlowButton.setOnClickListener(itemClickListener);
		
		liabilityAssetButton = (Button) queryListView.findViewById(R.id.button_7);
		liabilityAssetButton.setOnClickListener(itemClickListener);
		unsettledContractButton = (Button) queryListView.findViewById(R.id.button_8);
		unsettledContractButton.setOnClickListener(itemClickListener);
		settledContractButton = (Button) queryListView.findViewById(R.id.button_9);
		settledContractButton.setOnClickListener(itemClickListener);
		guaranteeSecuritiesButton = (Button) queryListView.findViewById(R.id.button_10);
		guaranteeSecuritiesButton.setOnClickListener(itemClickListener);
		targetSecuritiesButton = (Button) queryListView.findViewById(R.id.button_11);
		targetSecuritiesButton.setOnClickListener(itemClickListener);
		
		marginLiabilityButton = (Button) queryListView.findViewById(R.id.button_12);
		marginLiabilityButton.setOnClickListener(itemClickListener);
		shortLiabilityButton = (Button) queryListView.findViewById(R.id.button_13);
		shortLiabilityButton.setOnClickListener(itemClickListener);
		marginDetailButton = (Button) queryListView.findViewById(R.id.button_14);
		marginDetailButton.setOnClickListener(itemClickListener);
		shortDetailButton = (Button) queryListView.findViewById(R.id.button_15);
		shortDetailButton.setOnClickListener(itemClickListener);
		todayLiabilityFlowButton = (Button) queryListView.findViewById(R.id.button_16);
		todayLiabilityFlowButton.setOnClickListener(itemClickListener);
		// Hidden with GONE, so its branch in the click listener cannot be reached by a tap unless
		// the button is made visible again.
		todayLiabilityFlowButton.setVisibility(View.GONE);
		historyLiabilityFlowButton = (Button) queryListView.findViewById(R.id.button_17);
		historyLiabilityFlowButton.setOnClickListener(itemClickListener);
		
		marginCollateralButton = (Button) queryListView.findViewById(R.id.button_18);
		marginCollateralButton.setOnClickListener(itemClickListener);
		shortCollateralButton = (Button) queryListView.findViewById(R.id.button_19);
		shortCollateralButton.setOnClickListener(itemClickListener);
	}

	/**
	 * One listener serves all nineteen buttons; each branch picks the screen class and the title
	 * to send.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			
			// In the query views shown here, requestPage only clears tradeBusy and sends nothing
			// while the flag is true, so clearing it before launching lets the new screen's first
			// request go out.
			app.tradeBusy = false;
			
			Intent intent = null;
			// The bundle carries a single "Title" string, which is copied into the intent before
			// launch.
			Bundle bundle = new Bundle();
			// Reference comparison against the stored fields; for example, a tap on the view bound
			// to R.id.button_11 equals targetSecuritiesButton and launches RR_TradeQuery_BDZQ
			// titled "标的证券查询".
			if (arg0 == todayBargainButton) {
				intent = new Intent(RR_TradeQueryActivity.this, SH_TradeQuery_Bargain.class);
				bundle.putString("Title", "当日成交");
				
			} else if (arg0 == todayEntrustButton) {
				intent = new Intent(RR_TradeQueryActivity.this, SH_TradeQuery_Entrust.class);
				bundle.putString("Title", "当日委托");
				
			} else if (arg0 == historyBargainButton) {
				intent = new Intent(RR_TradeQueryActivity.this, SH_TradeQuery_HisBargain.class);
				bundle.putString("Title", "历史成交");
				
			} else if (arg0 == historyEntrustButton) {
				intent = new Intent(RR_TradeQueryActivity.this, SH_TradeQuery_HisEntrust.class);
				bundle.putString("Title", "历史委托");
				
			} else if (arg0 == todayFundFlowButton) {
				intent = new Intent(RR_TradeQueryActivity.this, SH_TradeQuery_Fund.class);
				bundle.putString("Title", "当日资金流水");
				
			} else if (arg0 == historyFundFlowButton) {
				intent = new Intent(RR_TradeQueryActivity.this, SH_TradeQuery_TransFund.class);
				bundle.putString("Title", "历史资金流水");
				
			} else if (arg0 == liabilityAssetButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_ZCFZ.class);
				bundle.putString("Title", "资产负债查询");
				
			} else if (arg0 == unsettledContractButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_WPC.class);
				bundle.putString("Title", "未平仓合约查询");
				
			} else if (arg0 == settledContractButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_YPC.class);
				bundle.putString("Title", "已平仓合约查询");
				
			} else if (arg0 == guaranteeSecuritiesButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_DBZQ.class);
				bundle.putString("Title", "担保证券查询");
				
			} else if (arg0 == targetSecuritiesButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_BDZQ.class);
				bundle.putString("Title", "标的证券查询");
				
			} else if (arg0 == marginLiabilityButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_RZFZ.class);
				bundle.putString("Title", "融资负债查询");
				
			} else if (arg0 == shortLiabilityButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_RQFZ.class);
				bundle.putString("Title", "融券负债查询");
				
			} else if (arg0 == marginDetailButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_RZMX.class);
				bundle.putString("Title", "融资明细查询");
				
			} else if (arg0 == shortDetailButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_RQMX.class);
				bundle.putString("Title", "融券明细查询");
				
			} else if (arg0 == todayLiabilityFlowButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_FZLS_Today.class);
				bundle.putString("Title", "当日负债流水查询");
				
			} else if (arg0 == historyLiabilityFlowButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_FZLS_His.class);
				bundle.putString("Title", "负债流水查询");
				
			} else if (arg0 == marginCollateralButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_RZXY.class);
				bundle.putString("Title", "可融资证券查询");
				
			} else if (arg0 == shortCollateralButton) {
				intent = new Intent(RR_TradeQueryActivity.this, RR_TradeQuery_RQXY.class);
				bundle.putString("Title", "可融券证券查询");
				
			} 
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Key events are not consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Activity's default key handling, including
		// Back, so no key press is handled by this activity itself.
		return false;
	}

	/**
	 * Shows the trading session timeout dialog.
	 */
	public void showTimeoutDialog() {
		// The builder gets the parent activity's context because this activity is reached through
		// app.rrQueryActivity and built on its getParent(), so the dialog is shown on the hosting
		// window.
		new AlertDialog.Builder(app.rrQueryActivity.getParent())
			.setTitle(R.string.trade_timeout_title)
			.setMessage(R.string.trade_timeout_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming resets the trade tab through the main tab host.
					app.mainTabHost.resetTrade();
				}
			})
			.create().show();
	}

	/**
	 * Shows the trading session lock dialog.
	 */
	public void showLockDialog() {
		// Built on the parent activity in the same way as the timeout dialog, with lock-specific
		// strings.
		new AlertDialog.Builder(app.rrQueryActivity.getParent())
			.setTitle(R.string.trade_lock_title)
			.setMessage(R.string.trade_lock_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					app.mainTabHost.resetTrade();
				}
			})
			.create().show();
	}

	/**
	 * Shows the trading session disconnect dialog.
	 */
	public void showDisconnectDialog() {
		// Unlike the timeout and lock dialogs, this one is made non-cancelable below, so Back
		// cannot dismiss it and only the confirm button, which resets trade, closes it.
		new AlertDialog.Builder(app.rrQueryActivity.getParent())
			.setTitle(R.string.trade_disconnect_title)  
			.setMessage(R.string.trade_disconnect_msg)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					app.mainTabHost.resetTrade();
				}
			})
			.create().show();
	}
}
