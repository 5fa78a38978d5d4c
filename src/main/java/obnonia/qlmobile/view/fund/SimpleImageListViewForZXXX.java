/*
 * A ListView that shows HostPort entries in two white columns: hostName on the left and portText
 * passed through StockFormatter.formatDateDash on the right. An inner adapter reads whichever list
 * is current. setList replaces that list and refreshes the rows. Only the attribute-set
 * constructor sets up the divider, selector and adapter.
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

import obnonia.qlmobile.data2.HostPort;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.StockFormatter;

/**
 * 最新消息，两列文本的listview
 *
 */
public class SimpleImageListViewForZXXX extends ListView {
	private ArrayList<HostPort> items;
	private Context context;
	private ZxxxListAdapter adapter;
	/**
	 * initView is not run here, so items and adapter stay null, and setList then only stores the
	 * list.
	 */
	public SimpleImageListViewForZXXX (Context context) {
		super(context);
	}

	public SimpleImageListViewForZXXX (Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initView(){
		context = getContext();
		items = new ArrayList<HostPort>();
		// A cache colour hint of 0 keeps the list background visible while scrolling.
		setCacheColorHint(0);
		Resources resources = context.getResources();
		setDivider(resources.getDrawable(R.drawable.shiji_xuxian));
		adapter = new ZxxxListAdapter();
		setAdapter(adapter);
		setSelector(R.drawable.shiji_bg_selector);
	}

	public void setList(ArrayList<HostPort> list){
		// The caller's list itself is kept, not a copy, and it must not be null because getCount
		// calls size on it.
		items = list;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	class ZxxxListAdapter extends BaseAdapter{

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
			HostPort item = items.get(position);
			TextView tv0 = (TextView) convertView.findViewById(R.id.simple_item_0);
			TextView tv1 = (TextView) convertView.findViewById(R.id.simple_item_1);
			tv0.setTextColor(Color.WHITE);
			tv1.setTextColor(Color.WHITE);
			tv0.setText(item.hostName);
			// The right column shows portText as formatted by formatDateDash, not the raw field.
			tv1.setText(StockFormatter.formatDateDash(item.portText));
			return convertView;
		}
	}
}
