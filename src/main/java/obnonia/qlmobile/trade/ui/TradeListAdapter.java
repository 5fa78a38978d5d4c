/*
 * Feeds a list of CellTable rows to a ListView, one TradeListItemView per row, and manages two
 * footers on that ListView: a loading footer and a "no data" footer. The rows are the caller's
 * list, not a copy, so getView always reads the caller's current contents. A click on a row's
 * detail button is forwarded to the handler, if one is set, as a message with what 210 and the row
 * position in arg1. For function id 33 the row at selectedPosition gets a highlight background.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class TradeListAdapter extends BaseAdapter
{

	QLMobile					app;
	private int functionId;
	Context						context;
	private ArrayList<TradeListItemView.CellTable> items;
	Handler						handler;
	private ListView			listView;
	
	/**
	 * -1 means no row is highlighted; the value is read only when functionId is 33.
	 */
	private int					selectedPosition	= -1;


	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
	
	/**
	 * The loading footer is inflated and added at once; footerShown starts false, so
	 * showLoadingFooter(true) really adds it. Field initializers such as loadingFooterView = null
	 * run before this body even though they are declared further down, so the inflated view is
	 * kept.
	 */
	public TradeListAdapter(QLMobile app, Context context, Handler handler, ListView listView, ArrayList<TradeListItemView.CellTable> items, int function_id)
	{
		this.app = app;
		this.context = context;
		this.handler = handler;
		this.listView = listView;
		this.items = items;
		this.functionId = function_id;
		loadingFooterView = LayoutInflater.from(context).inflate(R.layout.trade_list_loading, null);
		
		// 加入加载项
		showLoadingFooter(true);
	}
	
	private boolean	footerShown;
	
	/**
	 * Empties the caller's list itself, since items is shared.
	 */
	public void clear()
	{
		items.clear();
	}
	
	public void setSelectedPosition(int pos)
	{
		selectedPosition = pos;
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public Object getItem(int pos)
	{
		return items.get(pos);
	}
	
	@Override
	public long getItemId(int pos)
	{
		// Ids are positions, so they change when rows are inserted or removed.
		return pos;
	}
	
	private View.OnClickListener	itemDetailClickListener	= new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															Logger.logWarnTag("TradeListAdapter", "onClick: tag: " + v.getTag());
															if (handler != null)
															{
																Message msg = handler.obtainMessage();
																msg.what = 210;
																// getView stores the row position as an Integer tag,
																// so this unboxing yields the position.
																msg.arg1 = (Integer) (v.getTag());
																handler.sendMessage(msg);
															}
														}
													};
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		if (items == null)
		{
			return null;
		}
		
		View child = null;
		
		// A recycled view is reused as a TradeListItemView and refilled by setData for the new
		// position.
		if (convertView == null)
		{
			TradeListItemView newChild = new TradeListItemView(app, context, functionId);
			child = newChild;
			newChild.setData(items.get(pos));
		}
		else
		{
			TradeListItemView newChild = (TradeListItemView) convertView;
			newChild.setData(items.get(pos));
			child = convertView;
		}
		
		Button detail = (Button) ((TradeListItemView) child).getItemDetail();
		if (detail != null)
		{
			detail.setOnClickListener(itemDetailClickListener);
			// Set on every bind, because a recycled view's button still carries the tag of its old
			// row.
			detail.setTag(pos);
		}
		
		if (33 == functionId)
		{
			if (selectedPosition == pos)
			{
				child.setBackgroundResource(R.drawable.trade_list_select_color);
			}
			else
			{
				// Cleared explicitly because a recycled view may still carry the highlight from
				// another row.
				child.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		return child;
	}
	
	// 如果show为true，则在Listview中添加footerView
	// 否则删除已经添加的footerView
	public void showLoadingFooter(boolean show)
	{
		// Any "no data" footer is removed first, whatever value show has.
		if (nullFooterView != null)
		{
			listView.removeFooterView(nullFooterView);
			nullFooterView = null;
		}
		// Acts only when the state changes, so repeated calls never add the loading footer twice.
		if (footerShown != show)
		{
			if (show)
			{
				Logger.logErrorTag("TradeListAdapter", "addFooterView");
				listView.addFooterView(loadingFooterView);
			}
			else
			{
				Logger.logErrorTag("TradeListAdapter", "addFooterView");
				listView.removeFooterView(loadingFooterView);
			}
			footerShown = show;
		}
	}
	
	private View	loadingFooterView	= null;
	private View	nullFooterView		= null;
	
	// 切换"无数据"的footerView
	public void toggleNullFooter()
	{
		if (nullFooterView != null)
		{
			listView.removeFooterView(nullFooterView);
			nullFooterView = null;
		}
		else
		{
			nullFooterView = LayoutInflater.from(context).inflate(R.layout.trade_list_item_null, null);
		}
		listView.addFooterView(nullFooterView);
	}
}
