/*
 * Supplies rows to an autocomplete list, each row showing a string and an icon that deletes that
 * string. The filter reads originalItems on a background thread to build the matches, and
 * publishResults swaps them into items, which getCount, getItem and getView then read. Deleting
 * through the icon edits both lists, so the entry stays gone after the next filter pass.
 */
package obnonia.qlmobile.view;

import android.content.Context;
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

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class TrendAdapter extends BaseAdapter implements Filterable {
	/**
	 * These are the rows currently shown, and publishResults replaces the whole list with the
	 * filter's result rather than editing it in place.
	 */
	private List<String> items = new ArrayList<String>();
	/**
	 * Every filter pass searches this full set, and in this code only the delete icon makes it
	 * smaller.
	 */
	private ArrayList<String> originalItems = new ArrayList<String>();
	private int limit; // 最多结果限制
	private ItemFilter filter;
	private Object lock = new Object();
	private Context context;

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new ItemFilter();
		return filter;
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.simple_list_item_for_autocomplete, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.simple_item_0);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.simple_item_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String item = items.get(position);
		holder.text.setText(item);
		// The listener keeps this row's position. It removes by index from items but by value from
		// originalItems, so if a string appears twice only its first copy is dropped there.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String item = items.remove(position);
				originalItems.remove(item);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// A null or empty prefix publishes a copy of the full set, so items and originalItems
			// never become the same list object.
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					Logger.logInfoTag("tag", "mOriginalValues.size="
							+ originalItems.size());
					ArrayList<String> list = new ArrayList<String>(
							originalItems);
					results.values = list;
					results.count = list.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();

				int count = originalItems.size();
				ArrayList<String> newValues = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					String value = originalItems.get(i);
					// Matching ignores case and checks only the start of each string. With limit 3
					// the loop stops right after the third match, and a limit of 0 or less sets no
					// cap.
					if (value.toLowerCase().startsWith(prefixString)) {
						newValues.add(value);
					}

					// 达到最多结果限制，退出
					if (limit > 0 && newValues.size() > limit - 1) {
						break;
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			items = (List<String>) results.values;
			// An empty result reports the data as invalidated instead of changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	class ViewHolder {
		TextView text;
		ImageView icon;
	}
}
