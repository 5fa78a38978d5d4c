/*
 * Shows a refreshable query list on a trading screen, built on RR_TradeQuery_Base, with the date
 * pickers hidden. requestPage resets the list when asked, points the shared trade session's
 * replies at this view's handler and sends a clearing query. loadDetail turns one reply row into a
 * map keyed by column type. onCustomMessage passes the tapped row and the column labels to
 * TradeDetailActivity through the shared app object.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class RR_TradeQuery_ZCFZ extends RR_TradeQuery_Base {

	private Context	context14;

	/**
	 * Both constructors set the same account type and page index codes; a new constructor must set
	 * them too.
	 */
	public RR_TradeQuery_ZCFZ(Context context, AttributeSet attrs) {
		super(context, attrs);

		context14 = context;

		accountType = 10115;
		pageIndex = 115;
	}

	public RR_TradeQuery_ZCFZ(Context context) {
		super(context);

		context14 = context;

		accountType = 10115;
		pageIndex = 115;
	}

	@Override
	protected void initViews() {
		super.initViews();

		queryButton.setText("刷新");

		startDateButton.setVisibility(View.GONE);
		endDateButton.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void requestPage(int all) {

		// A set busy flag swallows exactly one call: it is cleared and nothing is sent, so the
		// next call goes through.
		if (app.tradeBusy == true) {
			app.tradeBusy = false;
			return;
		}

		Logger.logDebugTag("RR_TradeQuery_ZCFZ", "SendRequest");

		// A non-zero argument starts over: cached rows and list items are dropped and paging
		// restarts at 0; with zero, new results are added to what is shown.
		if (all != 0) {
			rowData.clear();
			listItems.clear();

			startPos = 0;
		}

		loadingMore = true;
		adapter.showLoadingFooter(true);
		// The handler must be set before the query so the reply reaches this view and not the last
		// view that used the session.
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryClearing(0);
	}

	@Override
	protected void loadListData() {
		super.loadListData();
	}

	@Override
	protected TradeListItemView.CellTable buildListItem(Map<Integer, String> map) {
		return super.buildListItem(map);
	}

	@Override
	protected Map<Integer, String> loadDetail(int pos) {
		Map<Integer, String> res = null;

		// Returns null, not an empty map, when no reply has arrived yet or the position is
		// negative.
		if (reply == null || pos < 0)
			return res;

		reply.seekRow(pos);

		res = new HashMap<Integer, String>();

		for (int j = 0; j < columnItems.length; ++j) {
			String label = columnItems[j].toString();
			String value = new String();
			// column type 6 holds a numeric value
			if (columnTypes[j] == 0x06) {
				value = String.valueOf(reply.getInt(columnTypes[j]));
			} else {
				value = reply.getString(columnTypes[j]);
			}

			// Keys are column type codes, so two columns with the same code keep only the later
			// value.
			res.put(columnTypes[j], value);
		}

		return res;
	}

	@Override
	protected void onCustomMessage(Message msg) {
		// msg.arg1 is used as the row index into rowData; only the title travels in the intent's
		// bundle.
		app.tradeDetailRow = rowData.get(msg.arg1);
		app.tradeDetailLabels = columnItems;

		intent = new Intent(context14, TradeDetailActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");

		intent.putExtras(bundle);
		context14.startActivity(intent);
	}

}
