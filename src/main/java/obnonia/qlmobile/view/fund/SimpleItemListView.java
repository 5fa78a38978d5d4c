/*
 * A ListView that shows Credentials entries in two white columns: user on the left and secret
 * passed through StockFormatter.formatDateDash on the right. An inner adapter reads whichever list
 * is current. setList replaces that list and refreshes the rows. Only the attribute-set
 * constructor sets up the divider, selector and adapter, and each constructor logs which one ran.
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.data2.Credentials;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;

/**
 * 简单的文本listview
 *
 */
public class SimpleItemListView extends ListView {
	private ArrayList<Credentials> items;
	private Context context;
	private ItemListAdapter adapter;
	/**
	 * initView is not run here, so items and adapter stay null, and setList then only stores the
	 * list.
	 */
	public SimpleItemListView (Context context) {
		super(context);
		Logger.logInfo("---------------SimpleItemListView1--------------------");
	}

	public SimpleItemListView (Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.logInfo("---------------SimpleItemListView2--------------------");
		initView();
	}

	private void initView(){
		context = getContext();
		items = new ArrayList<Credentials>();
		// A cache colour hint of 0 keeps the list background visible while scrolling.
		setCacheColorHint(0);
		Resources resources = context.getResources();
		setDivider(resources.getDrawable(R.drawable.shiji_xuxian));
		setSelector(R.drawable.shiji_bg_selector);
		adapter = new ItemListAdapter();
		setAdapter(adapter);
	}

	public void setList(ArrayList<Credentials> list){
		// The caller's list itself is kept, not a copy, and it must not be null because getCount
		// calls size on it.
		items = list;
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	class ItemListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when one is given; only new rows are inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.shiji_simple_list_item_2_for_layout40, null);
			}
			Credentials item = items.get(position);
			TextView tv0 = (TextView) convertView.findViewById(R.id.simple_item_0);
			TextView tv1 = (TextView) convertView.findViewById(R.id.simple_item_1);
			tv0.setTextColor(Color.WHITE);
			tv1.setTextColor(Color.WHITE);
			tv0.setText(item.user);
			// The right column shows secret as formatted by formatDateDash, not the raw field.
			tv1.setText(StockFormatter.formatDateDash(item.secret));
			return convertView;
		}
	}
}
