/*
 * Shows one detail row stored on the app as a list of two-cell rows, label then value, under a
 * title taken from the intent's "Title" extra. onCreate fills listItems through loadItems before
 * wrapping them in a TradeListAdapter. Both the back button and onDestroy set app.tradeBusy to
 * true.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

/***************************************************************************
 * trade_setting 明細画面
***************************************************************************/
public class TradeDetailActivity extends Activity {
	/**
	 * アプリケーション
	 */
	QLMobile app;
	/**
	 * アプリケーションのコンテキスト
	 */
	Context context;

	/**
	 * リストビューに使う配列
	 */
	public ArrayList<TradeListItemView.CellTable> listItems;

	public ListView listView;
	public TradeListAdapter adapter;

	/**
	 * 戻るボタン
	 */
	private Button backButton;
	/**
	 * Sets tradeBusy to true before finishing; onDestroy sets it again, so the flag ends up true
	 * whichever way the screen closes.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			app.tradeBusy = true;
			Logger.logDebugTag("TradeDetailActivity",
					"mBtnBackListener  NotRequestFlag = " + app.tradeBusy);
			finish();
		}
	};

	/**
	 * アクティビティが開始されるときに呼ばれる
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.trade_detail);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_setting);

		TextView tv = (TextView) this.findViewById(R.id.title);
		tv.setText(this.getIntent().getExtras().getString("Title"));

		// ViewIDなどの変数の設置
		app = (QLMobile) this.getApplication();
		context = this;

		// 各ビューの設置
		backButton = (Button) this.findViewById(R.id.button_back);
		backButton.setOnClickListener(backListener);
		listView = (ListView) this.findViewById(R.id.listview);
		listView.setDivider(null);
		listItems = new ArrayList<TradeListItemView.CellTable>();

		// 構内アレイに表示内容を読み込む
		this.loadItems();
		// アダプタ構成
		adapter = new TradeListAdapter(app, context, null, listView, listItems,
				20);

		// アダプタの登録
		listView.setAdapter(adapter);
		// The loading footer is hidden because loadItems has already added every row.
		adapter.showLoadingFooter(false);
	}

	protected void onDestroy() {
		super.onDestroy();
		app.tradeBusy = true;
		Logger.logDebugTag("TradeDetailActivity",
				"onDestroy  NotRequestFlag = " + app.tradeBusy);
	}

	/**
	 * リストビューの内容読み込み
	 */
	protected void loadItems() {
		listItems.clear();
		ListRow lr;
		TradeListItemView.CellTable ct;
		// With labels present, label i reads the value stored under keys[i], so the chosen id
		// array must be at least as long as tradeDetailLabels.
		if (app.tradeDetailLabels.length > 0) {
			// The comparison is by reference: the list ids are used only when tradeDetailLabels is
			// the very same array object as tradeListDisplayNames.
			int[] keys = app.tradeDetailLabels == app.tradeListDisplayNames ? app.tradeListDisplayIds : app.tradeDisplayIds;
			for (int i = 0; i < app.tradeDetailLabels.length; i++) {
				lr = new ListRow();
				lr.key = app.tradeDetailLabels[i].toString();
				lr.value = app.tradeDetailRow.get(keys[i]);

				ct = new TradeListItemView.CellTable();

				// Label cells are brown and value cells dark gray, and both get the same 105
				// argument.
				ct.addItem(lr.key, 105,
						TradeColors.colorBrown);
				ct.addItem(lr.value, 105,
						TradeColors.colorDarkGray);

				listItems.add(ct);
			}
		} else {
			// Without labels, every map entry is shown with its integer key as the label, in the
			// map's iteration order.
			for (Map.Entry<Integer, String> e : app.tradeDetailRow.entrySet()) {
				Object k = e.getKey();
				Object v = e.getValue();

				ct = new TradeListItemView.CellTable();

				ct.addItem(k.toString(), 105,
						TradeColors.colorBrown);
				ct.addItem(v.toString(), 105,
						TradeColors.colorDarkGray);

				listItems.add(ct);
			}
		}
	}

	/**
	 * Holds one key/value pair inside loadItems; only the labelled branch uses it.
	 */
	public class ListRow {
		public String key = new String();
		public String value = new String();
	}
}
