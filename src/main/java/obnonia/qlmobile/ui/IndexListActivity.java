/*
 * Shows a fixed table of thirteen market indexes, one row per quote, and refreshes it from network
 * replies. onCreate appends the quotes to the app's shared slot-A list, sizes the columns and
 * builds placeholder rows; onResume and onDataRefresh send a batch request, and the handler
 * rebuilds cell values when message 100 or 101 arrives. Row position, slot-A position and quote
 * position must stay aligned, because updating and clicking both index slot A directly.
 * IndexAdapter reads the same rows list and column flags the activity mutates, so each update ends
 * with notifyDataSetChanged.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.view.TrendMiniView;

public class IndexListActivity extends BaseActivity {

    /**
     * Outer list is per index row, inner list holds exactly columnCount cells in column order;
     * shared by reference with the adapter.
     */
    private ArrayList<List<TableCell>> rows;
    private ListView listView;
    private TextView[] titleViews;
    /**
     * Pixel widths per column, recomputed from app.contentWidth whenever the layout is rebuilt;
     * the last entry is -1.
     */
    private int[] columnWidths;
    private IndexAdapter adapter;
    private String[] titles;
    private ArrayList<Quote> indexList;
    private int columnCount = 6;
    /**
     * Static, so every instance and both initial and refreshed cells use the same padding value.
     */
    private static int cellPadding = 16;
    private boolean[] columnVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indexsort);

        // Replies come back as messages: 100 and 101 both redraw rows and hide the loading
        // indicator, and 100 with arg1 12 also triggers a second, typed batch request (type 21)
        // for the whole list.
        listener = new ActivityMessageHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 100:
                    updateRowData();
                    dismissLoading();
                    if (msg.arg1 == 12) {
                        NetRequests.sendBatchTyped(app.netClient, indexList, 0, indexList.size(), 21);
                    }
                    break;
                case 101:
                    updateRowData();
                    dismissLoading();
                    break;
                }
                super.handleMessage(msg);
            }
        };

        // The list is the app-wide slot A, so the quotes below are appended to whatever it already
        // holds and later lookups by position read from it.
        indexList = app.getStockSlotA();

        Quote quote;
        quote = new Quote();
        // Category values 1, 2 and 3 group the quotes; the same value is copied into the market
        // stock when a row is clicked.
        quote.category = 1;
        quote.codeText = "上证指数";
        quote.nameText = "000001";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 1;
        quote.codeText = "A股指数";
        quote.nameText = "000002";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 1;
        quote.codeText = "B股指数";
        quote.nameText = "000003";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 1;
        quote.codeText = "上证50";
        quote.nameText = "000016";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 1;
        quote.codeText = "上证180";
        quote.nameText = "000010";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 2;
        quote.codeText = "深圳成指";
        quote.nameText = "399001";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 2;
        quote.codeText = "成分A指";
        quote.nameText = "399002";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 2;
        quote.codeText = "成分B指";
        quote.nameText = "399003";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 2;
        quote.codeText = "沪深300";
        quote.nameText = "399300";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 2;
        quote.codeText = "中小板指";
        quote.nameText = "399005";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 2;
        quote.codeText = "创业板指";
        quote.nameText = "399006";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 3;
        quote.codeText = "恒生指数";
        quote.nameText = "999999";
        indexList.add(quote);

        quote = new Quote();
        quote.category = 3;
        quote.codeText = "国企指数";
        quote.nameText = "999998";
        indexList.add(quote);

        // initColumns must run before setupSearchButton, because the placeholder cells built there
        // read columnWidths.
        initColumns();
        setupSearchButton();
    }

    private void initColumns() {
        // The title array must hold at least columnCount entries, since styleTitleViews indexes it
        // by column.
        titles = getResources().getStringArray(R.array.index_titles);
        //名称
        int cellSize1 = StockFormatter.dpToPx(IndexListActivity.this, 90);
        //涨跌金额/涨跌幅
        int cellSize2 = StockFormatter.dpToPx(IndexListActivity.this, 100);
        //迷你走势图的大小
        int cellSize3 = StockFormatter.dpToPx(IndexListActivity.this, 150);
        StockFormatter.dpToPx(IndexListActivity.this, 90);
        //其余两列平分剩余宽度
        int cellSize5 = ( app.contentWidth - cellSize1 - cellSize2 - cellSize3) / 3;
        // Column order is name, price, change, volume/amount, trend, high/low; the last width is
        // -1, the LayoutParams value for MATCH_PARENT, so that column takes the remaining space.
        columnWidths = new int[] { cellSize1, cellSize5, cellSize2, cellSize5, cellSize3, -1 };
        columnVisible = new boolean[] { true, true, true, true, true, true };
    }

    /**
     * Widths are recomputed first so both the header and the row cells pick up the new sizes in
     * the same pass.
     */
    private void refreshAll() {
        initColumns();
        styleTitleViews();
        updateRowData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only when the stored actionCode differs from the new orientation are screen metrics
        // re-read, so contentWidth and thus the column widths follow the rotation.
        if (actionCode != newConfig.orientation) {
            app.initScreenMetrics();
            refreshAll();
        }
    }

    /**
     * Needs titleViews from setupSearchButton and the widths from initColumns; header widths match
     * the row widths so headers sit over their columns.
     */
    private void styleTitleViews() {
        for (int i = 0; i < titleViews.length; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnWidths[i],
                    LinearLayout.LayoutParams.MATCH_PARENT);
            titleViews[i].setLayoutParams(lp);
            titleViews[i].setText(titles[i]);
            titleViews[i].setTextColor(Color.WHITE);
            titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            if (columnVisible[i]) {
                titleViews[i].setVisibility(View.VISIBLE);
            } else {
                titleViews[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setupSearchButton() {
        super.setupSearchButton();

        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText("指    数");

        // The six header views map one-to-one to columns 0 to 5, matching the row layout's view
        // ids.
        titleViews = new TextView[columnCount];
        titleViews[0] = (TextView) findViewById(R.id.simple_item_0);
        titleViews[1] = (TextView) findViewById(R.id.simple_item_1);
        titleViews[2] = (TextView) findViewById(R.id.simple_item_2);
        titleViews[3] = (TextView) findViewById(R.id.simple_item_3);
        titleViews[4] = (TextView) findViewById(R.id.simple_item_4);
        titleViews[5] = (TextView) findViewById(R.id.simple_item_5);

        listView = (ListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);

        rows = new ArrayList<List<TableCell>>();
        adapter = new IndexAdapter(this, rows);
        listView.setAdapter(adapter);

        // Opens the clicked index by copying its identifying fields into the shared market stock
        // after a reset, so no stale data from a previously opened stock remains.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Quote quote = app.getStockSlotA().get(position);
                Quote markStock = app.getMarketStock();
                markStock.reset();
                markStock.nameText = quote.nameText;
                markStock.codeText = quote.codeText;
                markStock.category = quote.category;
                markStock.flag = quote.flag;
                app.mainTabHost.openStockInfo(21);
            }
        });

        // The array is reused across rows, but each iteration creates fresh TableCell objects, so
        // rows never share cell instances.
        TableCell[] cols = new TableCell[columnCount];
        rows.clear();
        for (int i = 0; i < indexList.size(); i++) {
            List<TableCell> vals = new ArrayList<TableCell>();
            Quote quote = indexList.get(i);
            // Name cell shows two lines with separate colors; the other text cells start as "----"
            // until data arrives.
            cols[0] = new TableCell(0, quote.codeText + "\n" + quote.nameText, 0xffeeec81, 0xff38bbff, 14,
                    cellPadding, columnWidths[0], Gravity.CENTER_VERTICAL, -1, -1);
            cols[1] = new TableCell(1, "----", -1, -1, cellPadding, -1, columnWidths[1], Gravity.CENTER, -1, -1);
            cols[2] = new TableCell(2, "----", -1, -1, cellPadding, -1, columnWidths[2], Gravity.CENTER,
                    R.drawable.bg_gray, -1);
            cols[3] = new TableCell(3, "----", -1, -1, cellPadding, -1, columnWidths[3], Gravity.CENTER, -1, -1);
            // The trend column holds an empty Quote until updateRowData supplies the real quote.
            cols[4] = new TableCell(new Quote(), columnWidths[4], Gravity.CENTER);
            cols[5] = new TableCell(5, "----", -1, -1, cellPadding, -1, columnWidths[3], Gravity.CENTER, -1, -1);

            vals.add(cols[0]);
            vals.add(cols[1]);
            vals.add(cols[2]);
            vals.add(cols[3]);
            vals.add(cols[4]);
            vals.add(cols[5]);
            rows.add(vals);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // refreshAll runs before the request so the table matches current metrics while loading is
        // shown.
        super.onResume();
        refreshAll();
        // Routes pager messages to this activity's handler as well as setting the shared error
        // code to 21.
        QLMobile.lastErrorCode = 21;
        app.stockPager.setHandler(listener);
        showLoading();

        requestIndexData();
    }

    private void requestIndexData() {
        // Registers the handler before sending, so replies to this batch reach the case 100/101
        // code above.
        app.setMainHandler(listener);
        NetRequests.sendBatch21(app.netClient, indexList, 0, indexList.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rewrites every cell of every row from slot A in place; each slot-A index must have a
     * matching row, so rows must be at least as long as slot A.
     */
    private void updateRowData() {
        ArrayList<Quote> qs = app.getStockSlotA();
        // Null or empty slot A leaves the placeholders and skips notifying the adapter.
        if (qs == null || qs.size() == 0) {
            return;
        }

        for (int i = 0; i < qs.size(); i++) {
            Quote quote = qs.get(i);
            List<TableCell> row = rows.get(i);

            // update name
            TableCell cell_name = row.get(0);
            cell_name
                    .setValues(quote.codeText + "\n" + quote.nameText, 0xffeeec81, 0xff38bbff, cellPadding,
                            cellPadding + 2, columnWidths[0], Gravity.CENTER_VERTICAL,
                    -1);

            // update price
            int color = StockFormatter.compareColor(quote.priceChange);
            // The latest price is passed as its own reference value together with the quote's
            // precision for formatting.
            String name_price = StockFormatter.formatScaled(quote.latestPrice, quote.latestPrice, quote.precision);
            TableCell cell_price = row.get(1);
            cell_price.setValues(name_price, color, -1, cellPadding, -1, columnWidths[1],
                    Gravity.CENTER, -1);

            // update change
            String name_change = StockFormatter.formatScaled(quote.priceChange, quote.latestPrice, quote.precision)
                    + "\n" + StockFormatter.formatPercentDiff(quote.changePercent, quote.latestPrice, true, true);
            int bid = StockFormatter.compareDrawable(quote.priceChange);
            TableCell cell_change = row.get(2);
            cell_change.setValues(name_change, -1, -1, cellPadding, cellPadding,
                    columnWidths[2], Gravity.RIGHT | Gravity.CENTER_VERTICAL, bid);

            // update volume/amount
            String name_va = StockFormatter.formatLongScaled(quote.volume, quote.category, quote.sharesPerLot,
                    6, false)
                    + "\n"
                    + StockFormatter.formatLongScaled(quote.amount , quote.category,
                    100, 6, false);
            TableCell cell_va = row.get(3);
            cell_va.setValues(name_va, 0xff38bbff, 0xffeeec81, cellPadding - 1, cellPadding - 1,
                    columnWidths[3], Gravity.CENTER, -1);

            // update trend
            TableCell cell_trend = row.get(4);
            // The trend cell keeps a reference to the live quote, so the mini chart draws the
            // latest data on the next getView.
            cell_trend.setStockData(quote, columnWidths[4], Gravity.CENTER);

            String val5 = StockFormatter.formatScaled(quote.highPrice, quote.latestPrice, quote.precision)
                    + "\n"
                    + StockFormatter.formatScaled(quote.lowPrice, quote.latestPrice, quote.precision);
            // High and low are each colored against the previous close rather than against the
            // latest price.
            int color1 = StockFormatter.compareColor(quote.highPrice, quote.lastClose);
            int color2 = StockFormatter.compareColor(quote.lowPrice, quote.lastClose);
            TableCell cell5 = row.get(5);
            cell5.setValues(val5, color1, color2, cellPadding - 1, cellPadding - 1, columnWidths[5],
                    Gravity.CENTER, -1);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skips the superclass handling and reports every key as not consumed by this activity.
        return false;
    }

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        // Reuses the same batch request as onResume, so refreshed data flows through the same
        // handler cases.
        requestIndexData();
    }

    /**
     * Binds each row's cells to a six-view row layout; it holds the same rows list as the
     * activity, so it sees changes only after notifyDataSetChanged.
     */
    class IndexAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<List<TableCell>> rows;

        IndexAdapter(Context context, ArrayList<List<TableCell>> rows) {
            this.context = context;
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated only when no recycled row is offered; reused rows keep whatever
                // properties earlier positions set on them.
                row = inflater.inflate(R.layout.row_simple_list_item_5_for_index, null);
            } else {
                row = convertView;
            }

            // Views are looked up on every bind, in the same column order as the cells.
            View[] views = new View[columnCount];
            views[0] = (TextView) row.findViewById(R.id.simple_item_0);
            views[1] = (TextView) row.findViewById(R.id.simple_item_1);
            views[2] = (TextView) row.findViewById(R.id.simple_item_2);
            views[3] = (TextView) row.findViewById(R.id.simple_item_3);
            views[4] = (TrendMiniView) row.findViewById(R.id.simple_item_4);
            views[5] = (TextView) row.findViewById(R.id.simple_item_5);

            List<TableCell> vals = rows.get(position);
            for (int i = 0; i < columnCount; i++) {
                TableCell cell = vals.get(i);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) views[i].getLayoutParams();
                // Cell widths drive the layout, so a width change takes effect only after cells
                // are rewritten and the list is notified.
                lp.width = cell.getWidth();
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                views[i].setLayoutParams(lp);

                // Visibility comes from the activity's columnVisible, so headers and rows hide the
                // same columns.
                if (columnVisible[i]) {
                    views[i].setVisibility(View.VISIBLE);
                } else {
                    views[i].setVisibility(View.GONE);
                }

                // Column 4 is the only TrendMiniView; every other column is cast to TextView.
                if (views[i] instanceof TrendMiniView) {
                    ((TrendMiniView) views[i]).setStockData(cell.getStockData());
                } else {
                    // a single color means plain text, otherwise the two lines are styled separately
                    if (cell.getSecondTextColor() == -1) {
                        ((TextView) views[i]).setText(cell.getText());
                        ((TextView) views[i]).setTextColor(cell.getTextColor());
                        ((TextView) views[i]).setGravity(cell.getGravity());
                        // A background of -1 means none, so only the change column, which carries
                        // a drawable id, gets one.
                        if (cell.getBackgroundRes() != -1) {
                            ((TextView) views[i]).setBackgroundResource(cell.getBackgroundRes());
                        }
                    } else {
                        ((TextView) views[i]).setText(StockFormatter.highlightSpan("\n", cell.getText(),
                                cell.getTextColor(), cell.getSecondTextColor(), cell.getTextSize(),
                                cell.getSecondTextSize()));
                    }
                }
            }

            // The returned row is the same view the list may pass back as convertView for another
            // position.
            return row;
        }
    }
}
