/*
 * Two-column list filled from a session query for one security code. sendRequest puts the host's
 * handler on the shared trade session and issues one of two queries chosen by list type. The host
 * later calls procUpdateData, which takes the returned RecordTable, and loadListData turns each
 * row into a two-cell item. Error, timeout, lock and disconnect replies hide the loading footer
 * and show a dialog; the last three offer a reset of the trade tab. Tapping a row in a type-1 list
 * copies both cells into the buy form and closes the popup.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class TradeIPO_SimplyList extends RelativeLayout {
	public static final String TAG = TradeIPO_SimplyList.class.getSimpleName();

	private TradeIPO_Buy_List host;
	private int listType = 1;				// 1-申请股数，2-融资区间

	public QLMobile app;
	public Context context;
	
	protected ListView listView;
	protected TradeListAdapter adapter;
	protected AbsListView.OnScrollListener scrollListener;
	protected AdapterView.OnItemClickListener itemClickListener;
	
	/**
	 * True from sendRequest until the next reply handler runs; every proc method clears it and
	 * hides the footer, and scroll paging is skipped while it is set.
	 */
	protected boolean loading;
	
	/**
	 * Copied from app.tradeCodeCount on each load; scroll paging only asks for more while the
	 * adapter holds fewer rows than this.
	 */
	protected int totalCount;
	public String stockCode;
	/**
	 * Amount due per share, taken from the last row of a type-1 list; 0 when that row cannot be
	 * parsed.
	 */
	public float sgRate = 0;
	
	
	protected ArrayList<TradeListItemView.CellTable> listDatas;
	protected ArrayList<Map<String, String>> mapDatas;
	TradeListItemView.CellTable selectedItem;

	protected View selectedView;
	TextView title1;
	TextView title2;
	
	protected int firstVisible = 0;
	protected int visibleCount = 0;
	protected int lastCount = 0;
	protected int pageSize = 50;
	protected int pageStart = 0;
	
	/**
	 * Starts empty and is replaced by the object carried in each data reply.
	 */
	protected RecordTable recordSet = new RecordTable();
	
	/**
	 * -1 until a row is tapped.
	 */
	protected int selectedPos = -1;
	
	public TradeIPO_SimplyList(Context context) {
		super(context);
		
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
	}

	public TradeIPO_SimplyList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		Log.i(TAG, "onFinishInflate");
		
		initCtrls();
		initListeners();
	}
	
	/**
	 * Each part is created only once. The titles read listType here, while it still holds its
	 * default 1 during inflation, so a type-2 list shows type-1 titles until refreshTitles runs
	 * after setListType.
	 */
	public void initCtrls() {
		if( listView == null ) {
			Log.i(TAG, "initCtrls--->mListView == null");

			listView = (ListView)this.findViewById(R.id.listview);

			listDatas = new ArrayList<TradeListItemView.CellTable>();
			mapDatas = new ArrayList<Map<String, String>>();
			// The adapter shares listDatas, so adding to or clearing that list and then calling
			// notifyDataSetChanged updates the view.
			adapter = new TradeListAdapter(app, context, null, listView, listDatas, 18);
			
			listView.setAdapter(adapter);
			adapter.showLoadingFooter(false);
		}
		
		if( title1 == null ) {
			title1 = (TextView)this.findViewById(R.id.txt_title1);
			title1.setText(listType==1?"申请股数":"融资区间");
		}
		
		if( title2 == null ) {
			title2 = (TextView)this.findViewById(R.id.txt_title2);
			title2.setText(listType==1?"申请时应缴款项":"融资利率");
		}
	}
	
	/**
	 * Runs during inflation, before setListType, so listType is still 1 and both lists get the
	 * click listener; the listType check inside onItemClick keeps type-2 taps inert.
	 */
	public void initListeners() {
		
		scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				firstVisible = visibleItemCount;
				
				visibleCount = firstVisibleItem;		
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// When scrolling stops and no request is pending, another query is sent if the
				// adapter holds fewer rows than totalCount.
				if (scrollState == SCROLL_STATE_IDLE) {
					if( !loading ) {

						lastCount = adapter.getCount();

						if( lastCount<totalCount ) {
							if( pageStart<=visibleCount ) {
								loading = true;
								adapter.showLoadingFooter(true);
							}

							pageSize = 50;
							pageStart = visibleCount;
							sendRequest(0);
						}
					}
				} 
				
			}
		};
		
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Positions at or beyond the data size are ignored.
				if( position < listDatas.size() ) {
					
					// listType==2 为融资区间列表，点击无响应
					if( listType != 2 ) {
						
						Log.d(TAG, "onItemClick--->pos = " + position + ", mListType = " + listType);

						selectedView = view;
						selectedPos = position;
						
						// Cell 0 holds the quantity and cell 1 the amount due. The path host →
						// window → buyCtrl depends on setWnd and setBuyCtrl having been called
						// earlier.
						selectedItem = listDatas.get(position);
						String val = selectedItem.getItem(0).text;
						Log.d(TAG, "val = " + val);
						host.window.buyCtrl.setValue_SGSL(val);
						
						String val2 = selectedItem.getItem(1).text;
						host.window.buyCtrl.setValue_SGJE(val2);
						
						// Choosing a row ends the selection by closing the popup.
						host.window.dismiss();
					}
				}
				
			}
		};
		
		if( listType==1 ) {
			listView.setOnItemClickListener(itemClickListener);
		}
		
	}	
	
	//
	// 列表数据加载
	//
	protected void loadListData() {
		
		// A total of 0 clears both lists; otherwise rows are appended to what is already there, so
		// a full refresh depends on sendRequest(1) clearing first.
		totalCount = app.tradeCodeCount;
		
		if( totalCount==0 ) {
			mapDatas.clear();
			listDatas.clear();
		} 

		Log.d(TAG, "loadListData total = " + totalCount + " : RecNum = " + recordSet.getRowCount());
		
		int count = recordSet.getRowCount();
		String val = null;
		String val2 = null;
		
		for(int i=0; i<recordSet.getRowCount(); i++) {
			recordSet.seekRow(i);

			final TradeListItemView.CellTable r = new TradeListItemView.CellTable();
			
			// Each of the two cells takes half the screen width.
			int width = app.displayMetrics.widthPixels/2;

			// field 55:申请股数 56:申请时应缴款项 51:融资区间 52:融资利率
			int fld1 = listType==1?55:51;
			val = recordSet.getString(fld1);
			r.addItem(recordSet.getString(fld1), width, TradeColors.colorDarkGray);
			
			int fld2 = listType==1?56:52;
			val2 = recordSet.getString(fld2);
			r.addItem(recordSet.getString(fld2), width, TradeColors.colorDarkGray);
			
			Log.d(TAG, "loadListData--->index = " + i + ", item1 = " + val + ", item2 = " + val2);
			
			listDatas.add(r);
			
			// Rate from the last row: 2000 shares with 10100 due gives 5.05. Non-numeric or null
			// text throws, is caught, and sets 0; a quantity of 0 gives Infinity or NaN instead of
			// an exception.
			if( listType == 1 ) {
				if( i==recordSet.getRowCount()-1 ) {
					try {
						float d1 = Float.parseFloat(val);
						float d2 = Float.parseFloat(val2);
						sgRate = d2 / d1;
						Log.e(TAG, "loadListData--->mSGRate = " + sgRate);
					} catch( Exception ex ) {
						ex.printStackTrace();
						Log.e(TAG, "loadListData");
						sgRate = 0;
					}
				}
			}
			
		}
		
		Log.d(TAG, "loadListData--->mListType = " + listType + ", mListDatas.size = " + listDatas.size());
		adapter.notifyDataSetChanged();
	}
	
	//
	// 请求申请方案或融资区间、利率列表
	//
	public void sendRequest(int init) {
			
		// Without a code nothing is sent and the loading state is unchanged.
		if (stockCode==null||stockCode.length()<=0) {
			Log.e(TAG, "SendRequest--->mZQDM==null!");
			return;
		}
		
		// A busy session flag is consumed: this request is dropped and the flag is cleared, so the
		// next call goes through.
		if( app.tradeBusy ) {
			app.tradeBusy = false;

			return;
		}

		Log.d(TAG, "SendRequest");

		// A non-zero init clears the rows and resets paging; 0 keeps them so new rows are
		// appended.
		if (init!=0) {

			mapDatas.clear();			
			listDatas.clear();			

			pageStart = 0;
		}
		
		loading = true;
		adapter.showLoadingFooter(true);

		// The handler is set on the shared session before the query, so the reply reaches the
		// host's msgHandler, which routes by arg1. Any other list type sends nothing, but the
		// loading state stays set.
		app.tradeSession.setHandler(host.msgHandler);
		if( listType == 1 ) {		// 申请股数，应缴款项列表
			app.tradeSession.queryMarketData(stockCode);
		} else if( listType == 2){	//融资区间，融资利率列表
			app.tradeSession.queryStockStatus(stockCode);
		}
	}
	
	//
	// 数据更新消息处理
	//
	public void procUpdateData(Message msg) {
		// Both ids take the same path: the reply object replaces recordSet and the rows are
		// rebuilt. Any other arg1 only clears the loading state.
		if( loading ) {
			loading = false;
			adapter.showLoadingFooter(false);
		}
		
		if( msg.arg1 == 163 ) {		// 新股申购--申请方案查询
			Log.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_BuyScheme");
			
			recordSet = (RecordTable)msg.obj;

			loadListData();
		} else if( msg.arg1 == 164 ) {		// 新股申购--融资区间、利率查询		
			Log.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_InterestRate");
			
			recordSet = (RecordTable)msg.obj;

			loadListData();
			
		}
	}
	
	//
	// 错误消息处理
	//
	public void procError(Message msg) {
		if( loading ) {
			loading = false;
			adapter.showLoadingFooter(false);
		}
		
		// msg.obj is expected to be the error text; an empty text shows no dialog.
		String message = (String)msg.obj;

		if( message.length()>0 ) {
			AlertDialogHelper.show(context, "提示", message);
		}
	}
	
	//
	// 请求超时消息处理
	//
	public void procTimeout(Message msg) {
		if( loading ) {
			loading = false;
			adapter.showLoadingFooter(false);
		}
		
		// The dialog appears only while the trade tab has not exited. It is built on the IPO
		// activity's parent, and confirming resets the trade tab.
		if( !app.mainTabHost.isTradeExited() ) {
			AlertDialog a = new AlertDialog.Builder(app.tradeIpoActivity.getParent())  
			.setTitle(R.string.trade_timeout_title)  
			.setMessage(R.string.trade_timeout_msg)  
			.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int which) {  
					app.mainTabHost.resetTrade();
				}  
			})  
			.create();  
			a.show();  
		}
	}
	
	//
	// 锁屏消息处理
	//
	public void procLock(Message msg) {
		Log.d(TAG, "proc_MSG_LOCK");
		
		if( loading ) {
			loading = false;
			adapter.showLoadingFooter(false);
		}
		
		// Same flow as the timeout case, with lock texts.
		if( !app.mainTabHost.isTradeExited() ) {
			AlertDialog a = new AlertDialog.Builder(app.tradeIpoActivity.getParent())  
			.setTitle(R.string.trade_lock_title)  
			.setMessage(R.string.trade_lock_msg)  
			.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int which) {  
					app.mainTabHost.resetTrade();
				}  
			})  
			.create();  
			a.show();  
		}
			
	}
	
	//
	// 断线消息处理
	//
	public void procDisconnect(Message msg) {
		Log.d(TAG, "proc_MSG_DISCONNECT");
		
		if( loading ) {
			loading = false;
			adapter.showLoadingFooter(false);
		}

		// Same flow as the timeout case, but not cancelable, so only the confirm button closes it
		// and resets trading.
		if( !app.mainTabHost.isTradeExited() ) {
			AlertDialog a = new AlertDialog.Builder(app.tradeIpoActivity.getParent())  
			.setTitle(R.string.trade_disconnect_title)  
			.setMessage(R.string.trade_disconnect_msg)
			.setCancelable(false)
			.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int which) {  
					app.mainTabHost.resetTrade();
				}  
			})  
			.create();  
			a.show();  
		}
			
	}

	public void refreshTitles() {
		
		if( title1 != null ) {
			title1.setText(listType==1?"申请股数":"融资区间");
		}
		if( title2 != null ) {
			title2.setText(listType==1?"申请时应缴款项":"融资利率");
		}
	}
	
	public void setHost(TradeIPO_Buy_List host) {
		this.host = host;
	}

	/**
	 * Changes neither the titles nor the click listener; callers follow it with refreshTitles.
	 */
	public void setListType(int type) {
		this.listType = type;
	}

	/**
	 * A null or empty code makes the next sendRequest do nothing.
	 */
	public void setZQDM(String stockCode) {
		this.stockCode = stockCode;
	}

}
