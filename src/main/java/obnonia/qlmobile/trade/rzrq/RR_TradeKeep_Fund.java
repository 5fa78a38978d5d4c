/*
 * A custom layout for a fund summary panel: both constructors cache the application and its trade
 * session, and after inflation the six amount TextViews are looked up and the first three are
 * sized to half the screen width minus 100 pixels.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeApi;

public class RR_TradeKeep_Fund extends LinearLayout {
	private Context context;

	/*资金信息*/
	private TextView txtBalance;	//资金余额
	private TextView txtFrozen;		//冻结金额
	private TextView txtAvailable;	//可用金额
	private TextView txtWithdrawable;	//可取金额

	private TextView txtStockValue;	//股票市值
	private TextView txtTotalAssets;	//总资产

	private int tabMode=1;			//切换模式

	private TradeApi tradeData;
	private QLMobile app;

	public RR_TradeKeep_Fund(Context context) {
		super(context);

		app=(QLMobile) context.getApplicationContext();
		this.context = context;
		tradeData = (TradeApi)app.tradeSession;
	}

	public RR_TradeKeep_Fund(Context context, AttributeSet attrs) {
		super(context, attrs);

		app=(QLMobile) context.getApplicationContext();
		this.context = context;
		tradeData = (TradeApi)app.tradeSession;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Views must be bound before their layout params are read below.
		initViews();

		// Example: a 1080-pixel-wide display gives 540, so each of the three fields becomes 440
		// pixels wide.
		int iWidth = app.displayMetrics.widthPixels/2;

		ViewGroup.LayoutParams lp_balance = txtBalance.getLayoutParams();
		lp_balance.width = iWidth-100;
		txtBalance.setLayoutParams(lp_balance);

		ViewGroup.LayoutParams lp_frozen = txtFrozen.getLayoutParams();
		lp_frozen.width = iWidth-100;
		txtFrozen.setLayoutParams(lp_frozen);

		ViewGroup.LayoutParams lp_available = txtAvailable.getLayoutParams();
		lp_available.width = iWidth-100;
		txtAvailable.setLayoutParams(lp_available);

		Logger.logDebugTag("SH_TradeKeep_Fund", "onFinishInflate");
	}

	protected void initViews()
	{
		// Each view is looked up only while its field is still null, so a repeated call keeps
		// earlier bindings.
		if(txtBalance==null)
		{
			txtBalance =(TextView)findViewById(R.id.txt_trade_zjye);
		}
		if(txtFrozen==null)
		{
			txtFrozen = (TextView)findViewById(R.id.txt_trade_djye);
		}
		if(txtAvailable ==null)
		{
			txtAvailable = (TextView)findViewById(R.id.txt_trade_kyje);
		}
		if(txtWithdrawable ==null)
		{
			txtWithdrawable = (TextView)findViewById(R.id.txt_trade_kqje);
		}
		if(txtStockValue==null)
		{
			txtStockValue = (TextView)findViewById(R.id.txt_trade_gpsz);
		}
		if(txtTotalAssets==null)
		{
			txtTotalAssets = (TextView)findViewById(R.id.txt_trade_zzc);
		}
	}
}
