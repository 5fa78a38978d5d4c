/*
 * Shows a focusable popup grid of chart indicator names and reports the numeric code of the tapped
 * cell to a SelectionListener. The constructor's type picks the label list for the adapter, and
 * valueAt and select pick the matching code array by the same type, so each label array must keep
 * the length and order of its value array. A tap highlights the cell and then calls the listener;
 * select moves the highlight to the cell for a given code without calling the listener.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import obnonia.qlmobile.tablet.yinhe.hk.R;

public class IndicatorSwitchPopup extends PopupWindow
{	
	/**
	 * Labels and codes are parallel: position i of a label array maps to position i of its value
	 * array, so VOL is 1 and MACD is 3 here.
	 */
	final String[] labels = {"VOL", "MACD", "KDJ", "RSI", "BIAS", "CCI","BOLL", "ASI", "WR"};
	
	final int[] values = {1,3,4,5,6,7,8,9,10};
	
	final String[] volumeLabels = {"VOL", "AMT", "量比"};
	
	final int[] volumeValues = {1,2,3};
	
	final String[] volOnlyLabels = {"VOL"};
	
	final int[] volOnlyValues = {1};
	
	final String[] indicatorLabels = {"VOL", "MACD", "KDJ", "RSI", "BIAS", "CCI","BOLL", "ASI", "WR"};
	
	final int[] indicatorValues = {1,3,4,5,6,7,8,9,10};
	
	/**
	 * Codes here skip 3, so position 2 maps to 4 and position 3 maps to 5.
	 */
	final String[] futuresLabels = {"VOL", "AMT", "开平仓", "持仓量"};
	
	final int[] futuresValues = {1,2,4,5};
	
	final String[] holdingLabels = {"VOL", "MACD", "KDJ", "RSI", "BIAS", "CCI","BOLL", "ASI", "WR", "持仓量"};
	
	final int[] holdingValues = {1,3,4,5,6,7,8,9,10,11};
	
	/**
	 * Picks the lists: 1 volume, 2 and 3 the nine-indicator list, 4 VOL only, 5 indicators plus
	 * one extra entry, 6 futures.
	 */
	private int type;	 
	private SelectionListener listener;
	private GridView gridView;
	private SwitchButtonAdapter adapter;
	
	public IndicatorSwitchPopup(Context context, View view, int type) 
	{
		super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);	

		// A fixed width of 200 replaces the WRAP_CONTENT width passed to the superclass.
		this.setWidth(200);
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pop_up));
		this.type = type;	
		
		gridView = (GridView)view.findViewById(R.id.gridview_dialog);
		gridView.setColumnWidth(3);
		
		if(type == 2)
		{
			adapter = new SwitchButtonAdapter(context, labels);
		}else if(type == 1)
		{
			adapter = new SwitchButtonAdapter(context, volumeLabels);
		}
		else if(type == 4)
		{
			adapter = new SwitchButtonAdapter(context, volOnlyLabels);
		}
		else if(type == 3)
		{
			adapter = new SwitchButtonAdapter(context, indicatorLabels);
		}
		else if(type == 6)
		{
			adapter = new SwitchButtonAdapter(context, futuresLabels);
		}
		else if(type == 5)
		{
			adapter = new SwitchButtonAdapter(context, holdingLabels);
		}
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The highlight is redrawn before the listener runs, so the grid already shows the
				// new choice when the callback fires.
				adapter.setSelected(position);
				adapter.notifyDataSetChanged();
				
				int value = valueAt(position);

				if(listener!=null)
				{
					listener.onSelected(value);
				}
			}
		});
	}
	
	/**
	 * Maps a grid position to its code through the value array of the current type, e.g. type 6 at
	 * position 2 gives futuresValues[2], which is 4; a type outside 1 to 6 gives 0.
	 */
	private int valueAt(int position)
	{
		if(type == 2)
			return values[position];
		else if(type == 1)
			return volumeValues[position];
		else if(type == 4)
			return volOnlyValues[position];
		else if(type == 3)
			return indicatorValues[position];
		else if(type == 5)
			return holdingValues[position];
		else if(type == 6)
			return futuresValues[position];
		
		return 0;
	}
	
	public void select(int value)
	{
		// Stays 0 when the code is absent from the current list, so an unknown code highlights the
		// first cell; with type 6 and value 5 the match is futuresValues[3], so index becomes 3.
		int index = 0;
		if(type == 2)
		{
			for(int i=0; i<values.length; i++)
			{
				if(value == values[i])
				{
					index = i;
					break;
				}
			}
		}
		else if(type == 1)
		{
			for(int i=0; i<volumeValues.length; i++)
			{
				if(value == volumeValues[i])
				{
					index = i;
					break;
				}
			}
		}
		else if(type == 3)
		{
			for(int i=0; i<indicatorValues.length; i++)
			{
				if(value == indicatorValues[i])
				{
					index = i;
					break;
				}
			}
		}
		else if(type == 4)
		{
			for(int i=0; i<volOnlyValues.length; i++)
			{
				if(value == volOnlyValues[i])
				{
					index = i;
					break;
				}
			}
		}
		else if(type == 6)
		{
			for(int i=0; i<futuresValues.length; i++)
			{
				if(value == futuresValues[i])
				{
					index = i;
					break;
				}
			}
		}
		else if(type == 5)
		{
			for(int i=0; i<holdingValues.length; i++)
			{
				if(value == holdingValues[i])
				{
					index = i;
					break;
				}
			}
		}
		adapter.setSelected(index);
		adapter.notifyDataSetChanged();
	}
	
	public void setListener(SelectionListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Receives the code of the tapped cell, not its position.
	 */
	public interface SelectionListener
	{
		void onSelected(int value);
	}
	
	class SwitchButtonAdapter extends BaseAdapter
	{
		private Context context;
		private String[] labels;
		/**
		 * Starts at 0, so the first cell is highlighted until a tap or select changes it.
		 */
		private int selected;
		
		
		public void setSelected(int selected) {
			this.selected = selected;
		}

		SwitchButtonAdapter(Context context, String[] labels)
		{
			this.context = context;
			this.labels = labels;
		}
		
		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled cell is reused when offered, and its background is set on every call so
			// it never keeps a stale highlight.
			if (convertView == null) 
			{
		        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView = inflater.inflate(R.layout.pop_switch_btn_item, null);
			}
					
			TextView tv1 = (TextView)convertView.findViewById(R.id.simple_item_0);
			tv1.setText(labels[position]);
			if(selected == position)
			{
				convertView.setBackgroundResource(R.drawable.bg_switch_h);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.selector_switch_btn);
			}
			return convertView;
		}
	}
}
