/*
 * Lets the user reorder the quote-list columns held in HVListView.columns by dragging rows of a
 * DraggableListView, and saves the resulting column-id order to the "App" shared preferences.
 * onResume builds the columns through an HVListView if none exist yet and binds the same array to
 * the adapter. Drops move entries in place and set sortChanged. The cancel button saves only when
 * something moved. The default button's confirm dialog rebuilds every column from HVListView's
 * default names and ids, saves them and resets the sort state; both paths then reselect the main
 * tab host's current tab.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.view.DraggableListView;
import obnonia.qlmobile.view.HVListView;

public class StockSortSettingActivity2 extends BaseActivity {
	private DraggableListView listView;
	private Button cancelButton;
	private Button defaultButton;

	/**
	 * Set by drops and by resetToDefault and cleared on each resume; saveAndExit writes only when
	 * it is true.
	 */
	public static boolean sortChanged = false;
	
	private StockSortAdapter adapter;
	/**
	 * Same array object as HVListView.columns after onResume, so reordering here changes the
	 * shared array in place.
	 */
	private TableCell[] columns;
	
	/**
	 * Default opens the confirm dialog with id 1; cancel saves any change and returns to the
	 * current tab.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_default:
				showDialog(1);
				break;
			case R.id.btn_cancel:
				saveAndExit();
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logDebugTag("StockSortSettingActivity2","StockSortSettingActivity onCreate>>>>>>>>>>>>>>>>>>>>>>");
		
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	//去掉标题栏
		this.setContentView(R.layout.stocksortsetting);
		context = this;

		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(clickListener);
		
		defaultButton = (Button) this.findViewById(R.id.btn_default);
		defaultButton.setOnClickListener(clickListener);
		
		listView = (DraggableListView) this.findViewById(R.id.listview);
		// Rows are dragged, not clicked; each drop is reported through dropListener.
		listView.setClickable(false);
		listView.setSelected(false);
		listView.setDropListener(dropListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.logDebugTag("StockSortSettingActivity2","StockSortSetting2Activity onResume>>>>>>>>>>>>>>>>>>>>>>");

		// A new visit starts with no pending change.
		sortChanged = false;
		
		// The HVListView instance is discarded; only the static columns it fills are used.
		if (HVListView.columns == null) {
			new HVListView(context); // 排行未显示过: 排行的列(保存的顺序, 否则默认)由HVListView建出
		}
		columns = HVListView.columns;
		// Later resumes keep the adapter and only refresh it, since it reads the columns field
		// directly.
		if (adapter == null) {
			adapter = new StockSortAdapter(context);
			listView.setAdapter(adapter);
		}
		else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * An unchanged order writes nothing; either way the main tab host's current tab is reselected.
	 */
	private void saveAndExit() {
		if (sortChanged) {
			saveColumns(columns);
			
			HVListView.columns = columns;
		}

		app.mainTabHost.selectCurrentTab();
	}

	/**
	 * Every key is reported unhandled without reaching the superclass key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return false;
	}

	/**
	 * Reads the activity's columns field on every call, so a replaced or mutated array shows after
	 * notifyDataSetChanged.
	 */
	class StockSortAdapter extends BaseAdapter {
		private Context context;

		StockSortAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return columns.length;
		}

		public Object getItem(int position) {
			return columns[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_simple_list_item_2_for_stocksortsetting, null);
			}

			TextView textView;

			textView = (TextView) convertView.findViewById(R.id.simple_item_1);
			textView.setText(columns[position].getText());
			// Row height is fixed at 64 pixels.
			textView.setHeight(64);

			return convertView;
		}
	}

	private DraggableListView.DragListener dropListener = new DraggableListView.DragListener() {
		@Override
		public void onItemRemoved(int index) {

		}

		@Override
		public void onItemDropped(int from, int to) {
			// A drop back onto its own slot changes nothing and does not mark the order as
			// changed.
			if (from != to) {
				moveItem(from, to);
				sortChanged = true;
			}
		}
	};

	/**
	 * moveColumn works in place and returns the same array, so the reassignment keeps the shared
	 * reference.
	 */
	private void moveItem(int from, int to) {
		columns = moveColumn(columns, from, to);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Id 1 is the restore-defaults confirmation: the positive button resets, the negative one only
	 * cancels.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(StockSortSettingActivity2.this).setMessage("还原默认设置吗？\n").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

							resetToDefault();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Overwrites each slot of the shared array with a default cell built from position+1 and the
	 * name and id at the same index; slot 0 adds a down arrow to its name and passes 0xFFFFFF00
	 * where the others pass 0xFFFFFFFF.
	 */
	private void resetToDefault() {
		sortChanged = true;
		
		// rightColumnNames and columnIds must have at least columns.length entries.
		for (int i = 0; i < columns.length; i++) {
			if (i == 0) {
				columns[i] = new TableCell(i + 1, HVListView.rightColumnNames[i] + "↓", 0xFFFFFF00, -10001, HVListView.defaultTextSize, -10001, 102, 17, -10001, HVListView.columnIds[i]);
			} else {
				columns[i] = new TableCell(i + 1, HVListView.rightColumnNames[i], 0xFFFFFFFF, -10001, HVListView.defaultTextSize, -10001, 102, 17, -10001, HVListView.columnIds[i]);
			}
		}
		// Sets column 1 and sort type 1 and flags columnsReset for HVListView; the save happens
		// here at once rather than waiting for cancel.
		HVListView.sortColumn = 1;
		
		saveColumns(columns);
		HVListView.columns = columns;
		HVListView.columnsReset = true;
		HVListView.sortType = 1;
		
		app.mainTabHost.selectCurrentTab();
		
	}

	/**
	 * Stores the count under COLS and each column id under ID_0, ID_1 and so on; three columns
	 * write COLS=3 and ID_0 to ID_2, and keys left by a longer earlier list are not removed.
	 */
	private void saveColumns(TableCell[] columns) {
		SharedPreferences.Editor editor = getSharedPreferences("App", Context.MODE_PRIVATE).edit();
		editor.putInt("COLS", columns.length);
		for (int i = 0; i < columns.length; i++) {
			editor.putInt("ID_" + i, columns[i].getColumnId());
		}
		editor.commit();
	}

	/**
	 * Moves one entry and shifts the ones between: with [A,B,C,D,E], from 1 to 3 copies C,D left
	 * and puts B at 3, giving [A,C,D,B,E]; from 3 to 1 copies B,C right and puts D at 1, giving
	 * [A,D,B,C,E].
	 */
	public TableCell[] moveColumn(TableCell[] columns, int from, int to) {
		// Only a to past the end, equal from and to, or a negative from return the array
		// untouched.
		if ((to >= columns.length) || (from == to) || (from < 0)) {
			return columns;
		}
		TableCell tmp = columns[from];
		if (from < to) {
			System.arraycopy(columns, from + 1, columns, from, to - from);
			columns[to] = tmp;
		} else if (from > to) {
			System.arraycopy(columns, to, columns, to + 1, from - to);
			columns[to] = tmp;
		}
		return columns;
	}
}
