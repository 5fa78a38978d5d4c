/*
 * Serves as a base for paged trade lists built from a ListView, its adapter and row maps. When
 * scrolling stops, it asks subclasses to load the next page while the adapter holds fewer rows
 * than totalNum, and isLoading keeps such requests from overlapping. Session replies go through
 * messageHandler into proc* methods, some of which subclasses override. The shared failure
 * handlers show dialogs that reset the trade tab.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData.PositionInfo;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class TradeKeep_Base extends LinearLayout
{
	protected static final CharSequence[] emptyCharSequences = new CharSequence[0];
	protected static final int[] emptyIntArray = new int[0];
	public QLMobile app;
	public Context context;
	protected ListView listView;
	/**
	 * Kept index-aligned with dataList: refreshItems replaces entries at the same index, and
	 * procRetError clears both together.
	 */
	protected ArrayList<TradeListItemView.CellTable> itemViews;
	public ArrayList<Map<Integer, String>> dataList;
	protected ArrayList<Map<Integer, String>> cachedList;
	protected TradeListAdapter adapter;
	protected Intent intent = null;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	protected int visibleCount = 0;
	protected int firstVisible = 0;
	protected int count = 0;
	protected int totalNum;
	protected int pageSize = 50;
	/**
	 * The first visible row when the last page request was made; it decides whether the loading
	 * footer is shown for the next request.
	 */
	protected int lastRequestPos = 0;
	protected RecordTable requestPacket = new RecordTable();
	protected boolean isLoading;

	public TradeKeep_Base(Context context)
	{
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	public TradeKeep_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// initData runs before initScrollListener, so a subclass must assign listView in initData
		// or earlier.
		initData();
		initScrollListener();
	}

	protected void initData()
	{
	}

	protected void initScrollListener()
	{
		scrollListener = new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					if (!isLoading)
					{
						// 滚动停止且还有未加载的数据时请求下一页
						count = adapter.getCount();
						Logger.logDebugTag("TradeKeep_Base", "ScrollChanged mCount = " + count + " : mTotalNum = " + totalNum);
						// For example, with totalNum 120, 50 rows loaded, firstVisible 30 and
						// lastRequestPos 0: isLoading becomes true, the footer shows,
						// lastRequestPos becomes 30 and loadPage(0) runs. If firstVisible is below
						// lastRequestPos, loadPage still runs, but without setting isLoading or
						// showing the footer.
						if (count < totalNum)
						{
							if (lastRequestPos <= firstVisible)
							{
								isLoading = true;
								adapter.showLoadingFooter(true);
							}
							pageSize = 50;
							lastRequestPos = firstVisible;
							loadPage(0);
						}
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);
	}

	protected void loadPage(int type)
	{
	}

	public void refreshItems()
	{
		int count = app.tradeStocks.size();
		for (int i = 0; i < count; ++i)
		{
			Quote q = app.tradeStocks.get(i);
			// Every row must hold key 8. Each row whose key-8 value matches quote i's nameText
			// gets codeText instead, and its item view is rebuilt from position i of the account's
			// position list.
			for (int j = 0; j < dataList.size(); ++j)
			{
				Map<Integer, String> data = dataList.get(j);
				if (data.get(8).compareTo(q.nameText) == 0)
				{
					data.put(8, q.codeText);

					// 更新视图列表
					PositionInfo posInfo = app.tradeAccountBase.positionList.get(i);
					TradeListItemView.CellTable model = createItemView(data, posInfo);
					itemViews.set(j, model);
				}
			}
		}
		// A single notify after all replacements redraws the list once.
		adapter.notifyDataSetChanged();
	}

	protected TradeListItemView.CellTable createItemView(Map<Integer, String> data, PositionInfo posInfo)
	{
		return null;
	}

	// ****************************以下是收到请求处理*****************************
	protected void procOtherMessage(Message msg)
	{

	}

	protected void procSuccess(Message msg)
	{

	}

	public void setLoadingState(boolean visible)
	{
		if (!visible)
		{
			if (isLoading)
			{
				isLoading = false;
			}
			if (adapter != null)
			{
				adapter.showLoadingFooter(false);
			}
		}
		// Runs on both paths, so subclasses learn that a refresh ended even when visible is true.
		onRefreshFinished();
	}

	public void onRefreshFinished()
	{

	}

	public void procRetError(Message msg)
	{
		Logger.logDebugTag("TradeKeep_Base", "proc_MSG_RET_ERROR");
		setLoadingState(false);
		// 请求 10 出错时清空列表
		if (msg.arg1 == 10)
		{
			dataList.clear();
			itemViews.clear();
			// Failure of request 10 leaves an empty list, with the adapter's empty footer switched
			// on.
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
		}
		String text = (String) msg.obj;
		if (text.length() > 0)
			AlertDialogHelper.show(QLMobile.tradeShFlag ? app.shKeepActivity.getParent() : app.hkKeepActivity.getParent(), "提示", text);
	}

	public void procTimeout(Message msg)
	{
		Logger.logDebugTag("TradeKeep_Base", "proc_MSG_TIMEOUT");
		// Only reacts while a trade reply is pending and the trade tab has not been exited; OK
		// resets the trade tab directly.
		if (app.tradeWaiting)
		{
			setLoadingState(false);
			if (!app.mainTabHost.isTradeExited())
			{
				AlertDialog dialog = new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								app.mainTabHost.resetTrade();
							}
						}).create();
				dialog.show();
			}
		}
	}

	public void procLock(Message msg)
	{
		Logger.logDebugTag("TradeKeep_Base", "proc_MSG_LOCK");
		if (app.tradeWaiting)
		{
			setLoadingState(false);
			if (!app.mainTabHost.isTradeExited())
			{
				AlertDialog dialog = new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								app.mainTabHost.resetTrade();
							}
						}).create();
				dialog.show();
			}
		}
	}

	public void procDisconnect(Message msg)
	{
		Logger.logDebugTag("TradeKeep_Base", "proc_MSG_DISCONNECT");
		if (app.tradeWaiting)
		{
			setLoadingState(false);
			if (!app.mainTabHost.isTradeExited())
			{
				// On any tab other than 6, no dialog is shown and tradeConnected is set to true.
				if (app.mainTabHost.getCurrentTabId() != 6)
				{
					app.tradeConnected = true;
				} else
				{
					AlertDialog dialog = new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_disconnect_title)
							.setMessage(R.string.trade_disconnect_msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									app.mainTabHost.resetTrade();
								}
							}).create();
					dialog.show();
				}
			}
		}
	}

	/**
	 * Sends each result code to its handler; 200 goes to procSuccess, which does nothing here, so
	 * subclasses must override it to use replies.
	 */
	public Handler messageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 200:
			{
				procSuccess(msg);
				break;
			}
			case 201:
			{
				procRetError(msg);
				break;
			}
			case 202:
			{
				procLock(msg);
				break;
			}
			case 203:
			{
				procTimeout(msg);
				break;
			}
			case 204:
			{
				procDisconnect(msg);
				break;
			}
			case 210:
			{
				procOtherMessage(msg);
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
}
