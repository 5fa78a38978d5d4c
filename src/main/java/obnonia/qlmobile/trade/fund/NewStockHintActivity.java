/*
 * Shows a paged list of new stock offerings and lets the user jump from a row's buy button into
 * the trade order screen. onCreate builds the list and sends the first page request. Replies come
 * back through the message handler to dispatchMessage, which turns the rows into StockItem objects
 * in items and refreshes StockAdapter. Scrolling to the last row while idle requests the next
 * page, which is appended to the same list. The buy button's click handler chooses between the
 * order screen, the trade login popup and a denial dialog from the account type and
 * app.tradeWaiting.
 */
package obnonia.qlmobile.trade.fund;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ResultCode;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data2.StockItem;
import obnonia.qlmobile.net.RequestSender;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.ui.ActivityMessageHandler;
import obnonia.qlmobile.ui.BaseActivity;

public class NewStockHintActivity extends BaseActivity {	
	/**
	 * Backing list for StockAdapter. Pages from parseStocks are appended here and never cleared in
	 * this class, so row positions match server order.
	 */
	ArrayList<StockItem> items = new ArrayList<StockItem>();
	/**
	 * Set to true when a next-page request starts; reloadData clears it again on every resume.
	 */
	private boolean loadingMore = false;

	/**
	 * Index of the last row at least partly visible, updated on each scroll callback and read when
	 * scrolling stops.
	 */
	private int lastVisibleIndex = 0;

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: with firstVisibleItem 20 and 5 rows visible, the last visible index is 24.
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Ignore the idle event while a request is still showing its loading state, so one
				// scroll cannot send two requests for the same page.
				if (isLoading()) {
					return;
				} else if (lastVisibleIndex == adapter.getCount() - 1) {
					// scrolled to the last row: load the next page
					loadingMore = true;
					// The next page starts just after the last shown row. With 25 rows loaded, the
					// last index is 24, so startIndex becomes 25.
					startIndex = lastVisibleIndex + 1;
					requestStocks(startIndex, pageSize, requestType);
				}
			}
		}

	};
	/**
	 * Offset of the first row to request. It starts at 0 for the first page and is moved forward
	 * by the scroll listener.
	 */
	private int startIndex = 0;
	/**
	 * Number of rows asked for in each page request.
	 */
	private int pageSize = 25;
	/**
	 * Request type passed unchanged with every page request.
	 */
	private int requestType = 1;
	private ListView listView;
	private StockAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logInfo("-----------onCreate------------------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shiji_new_stock_hint);

		// Replies are routed to dispatchMessage before the base handler's own processing runs.
		listener = new ActivityMessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				NewStockHintActivity.this.dispatchMessage(msg);
				super.handleMessage(msg);
			}
		};

		// The list and adapter must exist before the first request, because parseStocks calls
		// notifyDataSetChanged on adapter.
		setupSearchButton();

		// First page: offset 0, 25 rows.
		requestStocks(startIndex, pageSize, requestType);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.logInfo("-----------onResume------------------");

		// Runs on every resume, including the first one right after onCreate.
		reloadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only messages with what 100 or 101 and arg1 10 are parsed as stock rows. Every other
	 * combination is left to the base handler.
	 */
	private void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 100:
		case 101: {
			switch (msg.arg1) {
			case 10:
				parseStocks(msg);
				break;
			}
			break;
		}
		}
	}

	@Override
	public void setupSearchButton() {

		super.setupSearchButton();

		// The back button returns to the current main tab instead of finishing this activity.
		Button button = (Button) findViewById(R.id.btn_back);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		listView = (ListView) findViewById(R.id.listview);
		listView.setSelector(R.drawable.list_select_bg);
		adapter = new StockAdapter(context);
		listView.setAdapter(adapter);
		// The scroll listener drives paging, so it has to be attached after the adapter it reads
		// getCount from.
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * Clears the paging flag so a later scroll to the bottom can request another page.
	 */
	private void reloadData() {
		loadingMore = false;
		clearLoadingState();
	}

	private void goBack() {
		this.app.mainTabHost.selectCurrentTab();
	}

	/**
	 * Shows the loading state first, then points the app's network handler at this screen's
	 * handler so the reply arrives in dispatchMessage.
	 */
	private void requestStocks(int start, int count, int type) {
		showLoading();

		app.setNetHandler(listener);
               // The offset sent is the startIndex field, which the scroll listener sets before
               // calling this method.
               RequestSender.sendRequest(app.auxNetClient, app.tradeAccountBase.accountId, startIndex, count, type);
	}
        
       	/**
       	 * Reads every row of the reply's RecordTable into a new StockItem and appends it to items.
       	 * It then refreshes the list and hides the loading state. An empty table still refreshes
       	 * and dismisses.
       	 */
       	private void parseStocks(Message msg) {
		RecordTable table = (RecordTable) msg.obj;
		int rowCount = table.getRowCount();

		for (int i = 0; i < rowCount; i++) {
			// seekRow moves the table cursor, so the getString and getInt calls below read from
			// row i.
			table.seekRow(i);
			StockItem item = new StockItem();
			item.stockCode = table.getString(27);
			item.stockName = table.getString(63);
			item.subscribeCode = table.getString(40);
			item.subscribeLimit = table.getString(41);
			item.maxLimit = table.getString(42);
			item.subscribePrice = table.getString(44);
			item.issueTotal = table.getString(45);
			item.subscribeDate = table.getString(46);
			item.stockType = table.getString(43);
			item.preDeclaredShares = table.getString(47);
			item.publishDate = table.getString(48);
			// Integer column; the adapter shows the buy button as active only when it equals 1.
			item.buyEnabled = table.getInt(67);
			item.market = table.getInt(26);

			items.add(item);
		}
		refreshList();
		dismissLoading();
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
	}

	private void clearLoadingState() {
	}

	/**
	 * Shows a fixed message dialog saying the service is not available to trial users.
	 */
	private void showExperienceDenied() {
		MessageToast.showDialog(context, "体验用户不享受此服务。");
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Every key is reported as not handled here, and the base class is not called.
      return false;
    }


	 /**
	  * Binds each StockItem to a row layout with eleven text fields and a buy image. Rows are
	  * disabled as list items, so only the buy image reacts to taps.
	  */
	 public class StockAdapter extends BaseAdapter {

	        Context context;

	        StockAdapter(Context context) {
	            this.context = context;
	        }

	        @Override
	        public boolean isEnabled(int position) {
	            return false;
	        }

	        @Override
	        public int getCount() {
	            return items.size();
	        }

	        @Override
	        public Object getItem(int i) {
	            return items.get(i);
	        }

	        @Override
	        public long getItemId(int i) {
	            return i;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // A recycled row is reused when the list offers one; otherwise a new one is
	            // inflated. The child views are looked up again on every call.
	            View itemView = convertView;
	            if (itemView == null) {
	                LayoutInflater inflater = LayoutInflater.from(context);
	                itemView = inflater.inflate(R.layout.shiji_new_stock_hint_body, null);
	            }
	            TextView stockCodeView = (TextView) itemView.findViewById(R.id.simple_item_0);
	            TextView stockNameView = (TextView) itemView.findViewById(R.id.simple_item_1);
	            TextView subscribeCodeView = (TextView) itemView.findViewById(R.id.simple_item_2);
	            TextView subscribeLimitView = (TextView) itemView.findViewById(R.id.simple_item_3);
	            TextView maxLimitView = (TextView) itemView.findViewById(R.id.simple_item_4);
	            TextView stockTypeView = (TextView) itemView.findViewById(R.id.simple_item_5);
	            TextView preDeclaredSharesView = (TextView) itemView.findViewById(R.id.simple_item_6);
	            TextView subscribePriceView = (TextView) itemView.findViewById(R.id.simple_item_7);
	            TextView issueTotalView = (TextView) itemView.findViewById(R.id.simple_item_8);
	            TextView publishDateView = (TextView) itemView.findViewById(R.id.simple_item_9);
	            TextView subscribeDateView = (TextView) itemView.findViewById(R.id.simple_item_10);
	            ImageView buyButton = (ImageView) itemView.findViewById(R.id.simple_item_11);
	            // Picks the item from the outer items list, the same list getCount sizes.
	            StockItem stockItem = (StockItem) items.get(position);
	            stockCodeView.setText(stockItem.stockCode);
	            stockNameView.setText(stockItem.stockName);
	            subscribeCodeView.setText(stockItem.subscribeCode);
	            subscribeLimitView.setText(stockItem.subscribeLimit);
	            maxLimitView.setText(stockItem.maxLimit);
	            stockTypeView.setText(stockItem.stockType);
	            preDeclaredSharesView.setText(stockItem.preDeclaredShares);
	            subscribePriceView.setText(stockItem.subscribePrice);
	            issueTotalView.setText(stockItem.issueTotal);
	            publishDateView.setText(stockItem.publishDate);
	            subscribeDateView.setText(stockItem.subscribeDate);
	            // tag format: "market|subscribeCode"
	            buyButton.setTag((new StringBuilder()).append(stockItem.market).append("|").append(stockItem.subscribeCode).toString());

	            // Tag format is market, a pipe, then the subscription code. For example, market 2
	            // and code ABC give "2|ABC", which the click handler splits back apart.
	            if (stockItem.buyEnabled == 1) {
	                buyButton.setImageResource(R.drawable.shiji_bg_btn_buy);
	                buyButton.setOnClickListener(new android.view.View.OnClickListener() {

	                    public void onClick(View v) {
	                    	// Taps are ignored while a request is still loading.
	                    	if (isLoading())
	                        return;
	        
	                    	// Only account types 101 to 103 can go on to ordering; 104 and all
	                    	// other types get the trial-user dialog.
	                    	switch (app.tradeAccountBase.accountType) {
	                        	case 101:
	                        	case 102:
	                        	case 103: {
	                        		String str = (String)v.getTag();
	                        		// The pipe is escaped because split takes a regular
	                        		// expression, where a bare pipe means alternation.
	                        		String arr[] = str.split("\\|");
	                				// A tag that does not split into exactly two parts is skipped
	                				// without any feedback.
	                				if (arr.length == 2) {
	                	                int market = Integer.parseInt(arr[0]);
	                	                String stock_code = arr[1];
	                	                String accountId;
	                					// Looks up the sub-account for the row's market. A null or
	                					// empty result skips the action.
	                					accountId =  app.tradeAccountBase.findSubAccountName(market);
	                					if (accountId != null && accountId.length() != 0) {

		                					// When tradeWaiting is set, the app moves to tab 6,
		                					// selects the sub-tabs mapped to function id 101 and
		                					// prefills the buy order with the account and code.
		                					// Otherwise it shows the trade login popup.
		                					if (app.tradeWaiting) {
		                						app.mainTabHost.selectTabById(6);
		                						if (app.tradeTabHostTrade != null) {
													ResultCode position = app.accountStore.getIndexByFunctionId(101);
		                							app.tradeTabHostTrade.subTitle1.setSelectedButtonByIndex(position.mainIndex);
		                							app.tradeTabHostTrade.subTitle2.setSelectedButtonByIndex(position.subIndex);
		        									app.tradeTabHostTrade.shBuyOrderMain.initFromNewStock(accountId, stock_code);
		                						}
		                						
		                					} else {
		                						// The counter is set before the login popup is
		                						// shown.
		                						QLMobile.refreshCounter = 3;
		                						app.mainTabHost.showTradeLoginPopup(false);
		                					}
	                					}
	                				}
	                				
		                			break;
	                        	}
	                        	case 104:
	                        		showExperienceDenied();
	                        		break;
	                        	default:
	                        		showExperienceDenied();
	                        		break;
	                        }
	                    }
	                });
	            } else {
	                buyButton.setImageResource(R.drawable.shiji_buy_dismiss);
	                // Clears any listener left from a recycled row that had buying enabled, so a
	                // disabled row cannot start an order.
	                buyButton.setOnClickListener(null);
	            }
	            return itemView;
	        }
	    }
}
