/*
 * Backs a stock search list: a Filter scans the quote groups held by the QLMobile app in the
 * background for entries whose code or packed 6-byte fields contain the typed bytes.
 * publishResults then swaps the found list into items and notifies the list. getView draws each
 * MarketInfo as a row showing market name plus code, a display name and an add button. Tapping
 * that button posts message 80 carrying a StockCode to the handler, so setHandler must be called
 * before any row is tapped. setHandler also hands the same handler to the app's search popup
 * adapter.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.StockModels.MarketInfo;
import obnonia.qlmobile.data.StockModels.StockCode;
import obnonia.qlmobile.data.StockModels.StockGroup;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.ui.ActivityMessageHandler;

public class SearchResultAdapter<T> extends BaseAdapter implements Filterable {
	/**
	 * Current result list. It stays null until setItems or the first filter pass, and it is always
	 * replaced as a whole rather than edited.
	 */
	private List<MarketInfo> items;
	private LayoutInflater inflater;
	private ActivityMessageHandler handler;
	/**
	 * Cap checked in collectMatches; once it is reached, the remaining groups are skipped.
	 */
	private final int maxResults = 20;
	private QLMobile app;
	@Override
	public Object getItem(int index) {
		return itemAt(index);
	}
	
	public void setItems(List<MarketInfo> items) {
		this.items = items;
	}
	public SearchResultAdapter(QLMobile app) {
		this.app = app;
		this.inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	
	public int getCount() {
		// Reports 0 while no list has been set, so the view shows nothing before the first search.
		return items == null ? 0 : items.size();
	}
	
	public MarketInfo itemAt(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id is not tied to a particular MarketInfo across result
		// lists.
		return position;
	}

	@Override 
	public View getView(int index, View convertView, ViewGroup parent) {
		return  bindView(index, convertView, parent, R.layout.search_list_item);
	}
	
	private View bindView(int index, View row, ViewGroup parent, int viewId) {
		// Recycled rows are reused as they are and only fresh rows are inflated. attachToRoot is
		// false because the list attaches the row itself.
		if (row == null) {
			row = inflater.inflate(viewId, parent, false);
		}
		
		TextView code = (TextView) row.findViewById(R.id.item_code);
		TextView name = (TextView) row.findViewById(R.id.item_name);
		
		MarketInfo item = itemAt(index);
		
		// 代码
		final String codeString = new String(item.code, 0, DataUtil.cStringLength(item.code));
		
		// 内容
		String sname = item.marketName();
		// The code is decoded up to its C-string terminator. When marketName is null or blank, a
		// fixed fallback label is shown in front of the code instead.
		if (sname == null || sname.trim().equals("")) {
			sname = "\u9286\ufffd";
		}
		code.setText(sname+" "+codeString);
		
		// Only the first 8 bytes of nameBytes form the display name, and an empty result falls
		// back to showing the code.
		final String strName = DataUtil.bytesToString(item.nameBytes, 0, 8);
		if(strName.length()<1){
			name.setText(codeString);
		}else{
			name.setText(strName);
		}
		// Market and kind go into the name view's tag and the code string into the code view's
		// tag, so readers of the row views can recover the item.
		final byte[] keys = {item.market, item.kind};
		code.setTag(codeString);
		name.setTag(keys);
		
		ImageView add = (ImageView) row.findViewById(R.id.item_add);
		// The listener captures this row's values, so each bind gives a recycled row a fresh
		// listener that posts the item now shown.
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final StockCode stock = new StockCode();
				stock.code = codeString;
				stock.name = strName;
				stock.market = keys[0];
				stock.kind = keys[1];
				// Message what is 80 and obj is the StockCode; handler is null until setHandler
				// runs.
				final Message msg = handler.obtainMessage(80, stock);
				handler.sendMessage(msg);
			}
		});
		
		//背景
		if(index == 0){
			// The first row gets a distinct highlighted background, and every other row uses the
			// selector.
			row.setBackgroundResource(R.drawable.bg_search_list_h);
		}else{
			row.setBackgroundResource(R.drawable.selector_search_list);
		}
		return row;
	}
	
	
	private SearchFilter searchFilter;
	@Override
	public Filter getFilter() {
		// One filter instance is created on first request and reused for every query.
		if (searchFilter == null) {
			searchFilter = new SearchFilter();
		}
		return searchFilter;
	}
	
	public void setHandler(ActivityMessageHandler handler) {
		this.handler = handler;
		// Goes through app.searchPopup and its adapter, so both must already exist when this is
		// called.
		app.searchPopup.adapter.setHandler(handler);
	}
	
	private class SearchFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) { // 后台执行
			FilterResults results = new FilterResults();
			// Null or empty input yields an empty list, which publishResults turns into an
			// invalidated list.
			if (constraint == null || constraint.length() <= 0) {
				List<MarketInfo> list = new ArrayList<MarketInfo>();
				results.values = list;
				results.count = list.size();
				return results;
			}
			
			// The query is matched as bytes in the platform default encoding and compared byte by
			// byte against the stored codes.
			final byte[] chars = constraint.toString().getBytes();
			
			List<MarketInfo> list = new ArrayList<MarketInfo>();
			final boolean iic = hasLowercase(chars);
			boolean hasMore = false;
			
			// groups are searched in order until one of them fills the result list
			if(app.hkFlag > 0)
				hasMore = collectMatches(app.getQuoteSlot(3), chars, list, iic);
			// Slot 3 is searched first only when hkFlag is positive. Slots 1, 2, 9, 4, 6, 7, 10
			// and 5 then follow in that order, for as long as no call has returned true.
			if (!hasMore ) hasMore = collectMatches(app.getQuoteSlot(1), chars, list, iic);
			if (!hasMore ) hasMore = collectMatches(app.getQuoteSlot(2), chars, list, iic);
			if (!hasMore ) hasMore = collectMatches(app.getQuoteSlot(9), chars, list, iic);
			if (!hasMore ) { 
				StockGroup temp = app.getQuoteSlot(4);
				for(int i=0; i<temp.markets.size(); i++){
					final String code = new String(temp.markets.get(i).code, 0, DataUtil.cStringLength(temp.markets.get(i).code));
					final String name = DataUtil.bytesToString(temp.markets.get(i).nameBytes, 0, 8);
						
				}
				hasMore = collectMatches(temp, chars, list, iic);
			}
			if (!hasMore ) { 
				StockGroup temp = app.getQuoteSlot(6);
				for(int i=0; i<temp.markets.size(); i++){
					final String code = new String(temp.markets.get(i).code, 0, DataUtil.cStringLength(temp.markets.get(i).code));
					final String name = DataUtil.bytesToString(temp.markets.get(i).nameBytes, 0, 8);
						
				}
				hasMore = collectMatches(temp, chars, list, iic);
			}
			if (!hasMore ) { 
				StockGroup temp = app.getQuoteSlot(7);
				for(int i=0; i<temp.markets.size(); i++){
					final String code = new String(temp.markets.get(i).code, 0, DataUtil.cStringLength(temp.markets.get(i).code));
					final String name = DataUtil.bytesToString(temp.markets.get(i).nameBytes, 0, 8);
						
				}
				hasMore = collectMatches(temp, chars, list, iic);
			}
			if (!hasMore ) {
				StockGroup temp = app.getQuoteSlot(10);
				for(int i=0; i<temp.markets.size(); i++){
					final String code = new String(temp.markets.get(i).code, 0, DataUtil.cStringLength(temp.markets.get(i).code));
					final String name = DataUtil.bytesToString(temp.markets.get(i).nameBytes, 0, 8);
						
				}
				hasMore = collectMatches(temp, chars, list, iic);
			}
			if (!hasMore ) {
				StockGroup temp = app.getQuoteSlot(5);
				for(int i=0; i<temp.markets.size(); i++){
					final String code = new String(temp.markets.get(i).code, 0, DataUtil.cStringLength(temp.markets.get(i).code));
					final String name = DataUtil.bytesToString(temp.markets.get(i).nameBytes, 0, 8);
						
				}
				hasMore = collectMatches(temp, chars, list, iic);
			}
			
			results.values = list;
			results.count = list.size();
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread, so items is replaced here and not in performFiltering, which
			// runs in the background.
			items = (List<MarketInfo>) results.values;
			if (results.count > 0) notifyDataSetChanged();
			else notifyDataSetInvalidated();
		}
		
		private boolean hasLowercase(byte[] chars) {
			for (int i=0; i<chars.length; i++) {
				// A zero byte ends the scan, treating the query like a C string.
				if (chars[i] == 0) break;
				// 0x61 to 0x7A is 'a' to 'z', and a '*' also gives true; for example "60a" returns
				// true at the third byte, while "600" returns false.
				if ((chars[i] >= 0x61 && chars[i] <= 0x7A) || chars[i] == '*') {
					return true;
				}
			}
			return false;
		}
		
		private boolean collectMatches(StockGroup gp, byte[] chars, List<MarketInfo> list, boolean iic) {
			int size = gp.markets.size();
			for (int i=0; i<size; i++) {
				MarketInfo item = gp.markets.get(i);
				// Compares the query against the first 6 bytes of the code, ignoring case; -1
				// means no match.
				int r = DataUtil.indexOfBytesIgnoreCase(item.code, 0, chars, 6);
				if (r != -1 ) {
					list.add(item);
				} 
				if(item.packed != null){
					// packed holds consecutive 6-byte fields, so 18 bytes gives k = 0, 1, 2. The
					// loop stops at the first match, so packed adds an item at most once, and
					// trailing bytes short of a whole field are not checked.
					for(int k=0; k<item.packed.length/6; k++){
						r = DataUtil.indexOfBytesIgnoreCase(item.packed, k*6, chars, 6);
						if(r != -1){
							list.add(item);
							break;
						}
					}
					
									
					// The limit is tested only for items that have packed set. A true return means
					// the list holds at least 20 entries and the caller stops searching further
					// groups; false means this group was scanned to its end.
					if (list.size() >= maxResults) return true;
				}
			}
			
			return false;
		}
	};
}
