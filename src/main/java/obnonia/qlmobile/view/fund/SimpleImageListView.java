/*
 * A ListView that shows the user of each Credentials entry as white text, one per row, through an
 * inner adapter over a list the caller supplies. Only the attribute-set constructor sets up the
 * divider, selector and adapter. After that, setList swaps the backing list and refreshes the
 * rows.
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

/**
 * 简单的image+文本listview
 *
 */
public class SimpleImageListView extends ListView {
	private ArrayList<Credentials> items;
	private Context context;
	private ImageListAdapter adapter;
	/**
	 * initView is not run here, so items and adapter stay null, and setList then only stores the
	 * list.
	 */
	public SimpleImageListView (Context context) {
		super(context);
	}

	public SimpleImageListView (Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initView(){
		context = getContext();
		items = new ArrayList<Credentials>();
		// A cache colour hint of 0 keeps the list background visible while scrolling.
		setCacheColorHint(0);
		Resources resources = context.getResources();
		setDivider(resources.getDrawable(R.drawable.shiji_xuxian));
		setSelector(R.drawable.list_select_bg);
		adapter = new ImageListAdapter();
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
	public ArrayList<Credentials> getList(){
		return items;
	}

	class ImageListAdapter extends BaseAdapter{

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
				convertView = LayoutInflater.from(context).inflate(R.layout.shiji_simple_list_item_2, null);
			}
			Credentials item = items.get(position);
			TextView tv = (TextView) convertView.findViewById(R.id.simple_item_1);
			tv.setTextColor(Color.WHITE);
			tv.setText(item.user);
			return convertView;
		}
	}
}
