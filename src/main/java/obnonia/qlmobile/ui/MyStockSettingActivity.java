package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.StockModels.StockCode;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.view.DraggableListView;

/**
 * Settings screen for the user's own stock list: drag a row to reorder it, remove a row to delete
 * it, and pick a search result to add it.
 */
public class MyStockSettingActivity extends BaseActivity {

	private StockListAdapter adapter = null;

	View.OnClickListener backClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_back:
				exitSettings();
				break;

			default:
				break;
			}
		}
	};
	private ArrayList<Quote> stocks;
	private DraggableListView stockListView;			// stock list view,use own widget for drag and drop
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mystocksetting);
		listener = new ActivityMessageHandler(this) {
			public void handleMessage(Message msg) {
				StockCode stockCode = null;
				switch (msg.what) {
				// Message 80 carries a StockCode. The list and search popup refresh only when
				// submitBuy returns 0.
				case 80:
					stockCode = (StockCode) msg.obj;
					if (submitBuy(stockCode)==0) {
						refreshList();
						app.searchPopup.refresh();
					}
					break;
				// Message 81 succeeds on a return of 1, not 0 as with submitBuy above.
				case 81:
					stockCode = (StockCode) msg.obj;
					if (submitSell(stockCode)==1) {
						refreshList();
						app.searchPopup.refresh();
					}
					break;
				default:
					// Any other message code goes to the base handler.
					super.handleMessage(msg);
				}
			}

		};

		setupSearchButton();

	}

	@Override
	protected void setupSearchButton() {
		super.setupSearchButton();
		((Button) findViewById(R.id.btn_back)).setOnClickListener(backClickListener);
		// init list view
		stockListView = (DraggableListView)findViewById(R.id.draggable_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Logger.logInfoTag("MyStockSettingActivity", "==============onResume==================");
		
		// fill the list view
		stocks = app.getMyStocks();
		// The adapter reads the list returned by app.getMyStocks(). refreshList therefore shows
		// app-side moves and removals only while this is the same list object.
		adapter = new StockListAdapter(this, stocks);
		stockListView.setAdapter(adapter);
		stockListView.setDropListener(dropListener);
		
		// The main handler is cleared before stockPager gets this activity's listener, so replies
		// reach the listener through stockPager.
		QLMobile.lastErrorCode = 30;
		app.setMainHandler(null);

		//
		// Begin data exchange.
		//
		app.stockPager.setHandler(listener);
	}

	/**
	 * Gets called when this activity loses the focus.
	 * 
	 * @see android.app.Activity#onPause()
	 * @see android.app.Activity.onResume
	 */
	protected void onPause() {
		super.onPause();
	}

	private void moveStock(int from, int to) {
		app.moveMyStock(from, to);
		refreshList();
	}
	
	private void confirmDelete(final int position) {
		// The row is read now for the prompt text. The removal still goes by position when OK is
		// pressed.
		final Quote stock = app.getMyStock(position);
		String msg = "删除" + " " + stock.codeText + " " + stock.nameText + " ?";
		new AlertDialog.Builder(this).setTitle("确认").setMessage(msg).setCancelable(true)
		.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Deletion happens only on OK. Cancel or back leaves the list untouched.
				app.removeMyStockAt(position);
				refreshList();
			}
		})
		.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}
	
	/**
	 * Drag callbacks give list positions. They are attached again on every resume along with the
	 * new adapter.
	 */
	private DraggableListView.DragListener dropListener = new DraggableListView.DragListener() {

		@Override
		public void onItemDropped(int from, int to) {
			moveStock(from, to);
		}

		@Override
		public void onItemRemoved(int position) {
			confirmDelete(position);
		}

	};
	
	/**
	 * This gets called before this activity gets destroyed.
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * This callback method gets called when a key is pressed.
	 * 
	 * @param keyCode
	 *            The code of the key that got pressed.
	 * @param event
	 *            The details of the key event.
	 * @see android.app.Activity.onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// super is never called, so the base class's key handling is skipped and every key is
		// reported as not handled.
		boolean isHandled = false;

		return isHandled;
	}
		
	class StockListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Quote> items;

		StockListAdapter(Context context, ArrayList<Quote> items) {
			this.context = context;
			this.items = items;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			// Reuses the recycled row when one is given and inflates a new one only when it is
			// not.
			if (convertView == null) {
				v = getLayoutInflater().inflate(R.layout.row_simple_list_item_4,
						parent, false);
			} else {
				v = convertView;
			}
			Quote m = items.get(position);

			// code
			TextView txtView = (TextView) v.findViewById(R.id.code);
			txtView.setText(m.codeText);

			// name, the note text takes precedence when it is not blank
			txtView = (TextView) v.findViewById(R.id.name);
			String str = m.noteText;
			// A null, empty or whitespace-only note falls back to the stock name.
			if (str == null || str.trim().equals("")) {
				str = m.nameText;
			}
			txtView.setText(str);
			return v;
		}

		// getCount()
		// **************************************************************************************
		// Description:
		// Get item count, this is an override.
		//
		// Input:
		// none
		//
		// Return:
		// int, return the number of the items.
		//
		// **************************************************************************************
		public int getCount() {
			return items.size();
		}

		// getItem
		// *****************************************************************************
		// Description:
		// Get the item according to the given input, this is an
		// override.
		//
		// Input:
		// int i, the given input
		//
		// Return:
		// Object
		//
		// *****************************************************************************
		public Object getItem(int i) {
			return items.get(i);
		}

		// getItemId()
		// **********************************************************************
		// Description:
		// Get item id according to the given position, this is an
		// override.
		//
		// Input:
		// int position
		//
		// Return:
		// long, always same as the given position.
		//
		// **********************************************************************
		public long getItemId(int position) {
			// IDs equal positions, so an item's ID changes after it is moved or a row above it is
			// removed.
			return position;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see obnonia.qlmobile.ui.BaseActivity#selectItem(android.view.View,
	 * int)
	 */
	@Override
	public void selectItem(View view, int position) {
		// The code row's tag must hold the code as a String.
		TextView txtView = (TextView) view.findViewById(R.id.item_code);
		final String codeText = (String)txtView.getTag();
		
		txtView = (TextView) view.findViewById(R.id.item_name);
		final String nameText = txtView.getText().toString();
		// The name row's tag must be a byte array of at least two entries: market at index 0, kind
		// at index 1.
		final byte[] values = (byte[])txtView.getTag();
		
		final StockCode sc = new StockCode();
		sc.code = codeText;
		sc.name = nameText;
		sc.market = values[0];
		sc.kind = values[1];
		final int ret = app.addMyStockFromQuote(sc);
		// Only a result of 0 refreshes the list. The toast and the popup refresh run for every
		// result.
		if (ret==0) {
			refreshList();
		}
		app.showAddResultToast(ret, 1);
		app.searchPopup.refresh();
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
		// Selects the last row after every change. On an empty list the index is -1.
		stockListView.setSelection(adapter.getCount()-1);
	}
	
	private void exitSettings() {
		// save my stock data and exit
		app.saveMyStockData();
		app.mainTabHost.selectCurrentTab();
	}
}
