/*
 * Shows one trade record as a two-column list of label and value rows in a dialog, with an OK
 * button that dismisses it. onCreate fills items through loadItems and then hands that same list
 * to a TradeListAdapter. It then removes the loading footer that the adapter adds when it is
 * constructed. Labels, ids and values are read from shared state on the QLMobile application
 * object: tradeDetailLabels, tradeDetailRow and two id arrays.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;

public class TradeDetailDialog extends Dialog
{
	private QLMobile app;
	private Context context;
	private TradeListAdapter adapter;
	/**
	 * Rows shown in the list; the adapter keeps this same list, so it must be created and filled
	 * before the adapter is built.
	 */
	private ArrayList<TradeListItemView.CellTable> items;
	
	private ListView listView;
	private Button okButton;
	
	private View.OnClickListener okClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only the OK button is given this listener, so the check just guards against other
			// views.
			if (v == okButton)
			{
				TradeDetailDialog.this.dismiss();
			}
		}
	};
	
	public TradeDetailDialog(Context context, QLMobile app)
	{
		super(context);
		this.app = app;
		this.context = context;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_detail_dialog);
		setTitle("详细信息");
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		items = new ArrayList<TradeListItemView.CellTable>();
		loadItems();
		// No handler is passed, so clicks on a row's detail button post no message.
		adapter = new TradeListAdapter(app, context, null, listView, items, 20);
		listView.setAdapter(adapter);
		// The adapter constructor adds a loading footer; this removes it because all rows are
		// already loaded.
		adapter.showLoadingFooter(false);
		
		okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(okClickListener);
	}
	
	public class DetailItem
	{
		public String	key		= new String();
		public String	value	= new String();
	}
	
	protected void loadItems()
	{
		// Cleared first so a second call does not append duplicate rows.
		items.clear();
		
		if (app.tradeDetailLabels.length > 0)
		{
			// The id array is chosen by reference identity, not by content: if the labels are the
			// very array tradeListDisplayNames, the ids come from tradeListDisplayIds, otherwise
			// from tradeDisplayIds. Either way keys[i] must line up with label i; for example,
			// label 2 is shown with tradeDetailRow.get(keys[2]).
			int[] keys = app.tradeDetailLabels == app.tradeListDisplayNames ? app.tradeListDisplayIds : app.tradeDisplayIds;
			for (int i = 0; i < app.tradeDetailLabels.length; i++)
			{
				DetailItem item = new DetailItem();
				item.key = app.tradeDetailLabels[i].toString();
				// Map.get gives null when the row has no entry for that id.
				item.value = app.tradeDetailRow.get(keys[i]);
				
				TradeListItemView.CellTable cellTable = new TradeListItemView.CellTable();
				
				cellTable.addItem(item.key, 105, TradeColors.colorBrown);
				cellTable.addItem(item.value, 105, TradeColors.colorDarkGray);
				items.add(cellTable);
			}
		}
		else
		{
			// With no labels, every entry of the row is shown, with its integer id as the label,
			// in the map's iteration order.
			for (Map.Entry<Integer, String> entry : app.tradeDetailRow.entrySet())
			{
			    Object key = entry.getKey();
			    Object value = entry.getValue();

			    TradeListItemView.CellTable cellTable = new TradeListItemView.CellTable();
			    
			    cellTable.addItem(key.toString(), 105, TradeColors.colorBrown);
				cellTable.addItem(value.toString(), 105, TradeColors.colorDarkGray);
				items.add(cellTable);
			}
		}
	}
}
