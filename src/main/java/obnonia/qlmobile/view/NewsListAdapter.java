/*
 * Binds news items to rows of a ListView in one of two layouts and attaches a footer with fixed
 * text to that ListView as soon as the adapter is built. Mode 0 shows a centered title with a star
 * icon in a fixed-height row; mode 1 shows title and summary without the icon. The row at
 * selectedIndex gets a highlighted background, and removeFooter detaches the footer at most once.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.data2.NewsItem;
import obnonia.qlmobile.tablet.yinhe.hk.R;

public class NewsListAdapter extends BaseAdapter 
{	
	private Context context;
	private ArrayList<NewsItem> items;
	private int mode = 0;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedIndex is called; setting it
	 * does not redraw rows by itself.
	 */
	private int selectedIndex;
	private ListView listView;
	private View footerView;
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}	

	public NewsListAdapter(Context context, ArrayList<NewsItem> contents, int type, ListView lv)
	{
		this.context = context;
		this.items = contents;
		this.mode = type;
		this.listView = lv;
		
		addFooter();
	}
	
	/**
	 * Replaces the list without notifying the ListView, so callers must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setItems(ArrayList<NewsItem> contents)
	{
		this.items = contents;
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) {
			//获得LayoutInflater对象  
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			//通过LayoutInflater布局管理器加载一个xml描述文件，并且实例化它  
			convertView = inflater.inflate(R.layout.row_simple_list_item_2_for_news, null); 
		}
		
		ImageView img = (ImageView)convertView.findViewById(R.id.item_star);
		
		TextView tv[] = new TextView[2];
		tv[0] = (TextView)convertView.findViewById(R.id.simple_item_0);
		tv[1] = (TextView)convertView.findViewById(R.id.simple_item_1);										
		tv[1].setText(items.get(position).getTitle());//news title
		
		// Visibility is set on every call because recycled rows keep whatever the previous
		// position left; a mode other than 0 or 1 leaves those settings as they were.
		if(mode == 0)
		{
			tv[0].setVisibility(View.GONE);
			tv[1].setTextSize(18);
			tv[1].setGravity(Gravity.CENTER);	
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.height = (int)convertView.getResources().getDimension(R.dimen.f10_listitem_h);
			convertView.setLayoutParams(lp);
			img.setVisibility(View.VISIBLE);
		}
		if(mode == 1)
		{
			tv[0].setVisibility(View.VISIBLE);
			tv[0].setText(items.get(position).getSummary());
			img.setVisibility(View.GONE);
		}	
		
		// The item's tag rides on the title view so a click handler can tell which item a row
		// holds.
		tv[1].setTag(items.get(position).getTag());//tag for click identity
		
		if(position == selectedIndex)
		{
			convertView.setBackgroundResource(R.drawable.bg_newslist_h);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.selector_news_list);
		}
		
		return convertView;
	} 
 
	/**
	 * Runs from the constructor, so every new adapter adds a footer to the ListView it was given.
	 */
	public void addFooter()
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		footerView = inflater.inflate(R.layout.row_simple_list_item_null, null);
		footerView.setBackgroundResource(R.drawable.selector_news_list);
		TextView tv = (TextView)footerView.findViewById(R.id.list_text_null);
		tv.setText("暂无资讯信息");
		
		listView.addFooterView(footerView);
	}
	
	public void removeFooter()
	{
		// Clearing footerView makes a second call do nothing.
		if(footerView != null)
		{
			listView.removeFooterView(footerView);
			footerView = null;
		}
	}
}
