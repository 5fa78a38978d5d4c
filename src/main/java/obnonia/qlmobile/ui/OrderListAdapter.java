/*
 * Extends SimpleAdapter to bind order rows and drive each row's operator button from a list of
 * CodeRequest items indexed by the same position as the row data. An item's flag picks the button:
 * 0 hides it, 1 shows a minus icon and 2 a plus icon. A click posts 110 with position and flag to
 * the adapter handler. It then sends 81 (flag 1) or 80 (flag 2) with the row's StockCode to the
 * activity handler.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import obnonia.qlmobile.data.CodeRequest;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class OrderListAdapter extends SimpleAdapter {

	/**
	 * Posts message 110 to adapterHandler with the row position as arg1 and the RowTag item's flag
	 * as arg2.
	 */
	private View.OnClickListener operatorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RowTag tag = (RowTag) v.getTag();
			Logger.logDebugTag("MySimpleAdapter", "btn_operator--->onClick, pos = "+tag.position+", status = "+tag.item.flag);
			adapterHandler.obtainMessage(110, tag.position, tag.item.flag).sendToTarget();
		}
	};

	/**
	 * activityHandler receives the 80 and 81 messages carrying a StockCode and can be swapped
	 * through setHandler or setActivityHandler; adapterHandler receives the 110 row clicks.
	 */
	ActivityMessageHandler activityHandler;
	ActivityMessageHandler adapterHandler;
	/**
	 * rows is the same data list given to SimpleAdapter; items must line up with it index for
	 * index, since getView reads items.get(position).
	 */
	List<Map<String, String>> rows;
	List<CodeRequest> items;

	public OrderListAdapter(Context context, ActivityMessageHandler activityHandler, ActivityMessageHandler adapterHandler, 
			List<? extends Map<String, ?>> data, List<CodeRequest> items, int resource, String[] from, int[] to) {

		super(context, data, resource, from, to);
		this.activityHandler = activityHandler;
		this.adapterHandler = adapterHandler;
		// Unchecked cast: rows treats every map value as a String.
		this.rows = (List<Map<String, String>>)data;
		this.items = items;
	}

	public void setHandler(ActivityMessageHandler handler) {
		this.activityHandler = handler;
	}

	/**
	 * Attached to the operator button so a click can read back which row and item it belongs to.
	 */
	public class RowTag {
		public int position;
		public CodeRequest item;
		public RowTag(int position, CodeRequest item) {
			this.position = position;
			this.item = item;
		}
	}

	/**
	 * Lets SimpleAdapter bind the mapped text first, then hides the add icon and styles the
	 * operator button for this row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView add = (ImageView) view.findViewById(R.id.item_add);
		if (add != null) {
			add.setVisibility(View.GONE);
		}
		ImageButton btn = (ImageButton) view.findViewById(R.id.btn_operator);
		// A row without an operator button is returned with only the add icon hidden, and gets no
		// tags or background.
		if (btn == null) {
			Logger.logErrorTag("MySimpleAdapter", "getView--->btn==null");
		} else {
			
			CodeRequest item = items.get(position);
			if (item != null) {
				// A flag other than 0, 1 or 2 leaves the button's visibility and image as they
				// were, which carries over state when convertView is a recycled row.
				if (item.flag == 0) {
					btn.setVisibility(View.INVISIBLE);
				} else if (item.flag == 1) {
					btn.setVisibility(View.VISIBLE);
					btn.setImageResource(R.drawable.sh_trade_minus);
				} else if (item.flag == 2) {
					btn.setVisibility(View.VISIBLE);
					btn.setImageResource(R.drawable.sh_trade_plus);
				}
			}

			TextView stockCode = (TextView) view.findViewById(R.id.item_code);
			TextView stockName = (TextView) view.findViewById(R.id.item_name);
			// Stores the stock's code on the code view and its market and kind as a two-byte array
			// on the name view.
			stockCode.setTag(items.get(position).request.code);
			stockName.setTag(new byte[] {items.get(position).request.market, items.get(position).request.kind});

			// A new listener is attached on every bind; it reads the RowTag set just below at
			// click time, so position and flag come from the latest binding.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					StockModels.StockCode theCode = new StockModels.StockCode();
					theCode = items.get(position).request;
					
					RowTag tag = (RowTag) v.getTag();
					Logger.logDebugTag("MySimpleAdapter", "btn_operator--->onClick, pos = "+tag.position+", status = "+tag.item.flag);
					adapterHandler.obtainMessage(110, tag.position, tag.item.flag).sendToTarget();

					// Flag 1 sends 81 and flag 2 sends 80 to the activity handler, both with the
					// row's StockCode as obj; flag 0 sends only the 110.
					if (tag.item.flag == 1) { // 撤销
						Message msg = activityHandler.obtainMessage(81, theCode);
						activityHandler.sendMessage(msg);

					} else if (tag.item.flag == 2) {
						Message msg = activityHandler.obtainMessage(80, theCode);
						activityHandler.sendMessage(msg);
					}
				}
			});
			btn.setTag(new RowTag(position, item));

			// The first row gets a fixed highlight background, the others the list selector.
			if (position == 0) {
				view.setBackgroundResource(R.drawable.bg_search_list_h);
			} else {
				view.setBackgroundResource(R.drawable.selector_search_list);
			}
		}
		return view;
	}
	
	public void setActivityHandler(ActivityMessageHandler activityHandler) {
		this.activityHandler = activityHandler;
	}

}
