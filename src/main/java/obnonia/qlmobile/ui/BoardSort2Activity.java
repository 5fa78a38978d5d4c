/*
 * Shows the stocks of one board in a sortable, scrollable table, above a header panel for the
 * board and buttons that step through BoardActivity.stockList. onResume takes the board from
 * app.currentStock, clears old rows, sends a detail request and starts a timer whose ticks send
 * page requests. Replies come back as messages to listener and are routed by dispatchMessage: arg1
 * 10 fills the header and sends a type request, 13 feeds the trend chart, and 24 writes rows into
 * tableRows and the list view. onPause stops the timer and clears the rows, so each resume starts
 * the cycle again.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.data2.TableRow2;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PeriodicTimer;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.view.HVListView;
import obnonia.qlmobile.view.LargeGraphView;
import obnonia.qlmobile.view.TrendMiniView;

public class BoardSort2Activity extends BaseActivity
{
    private LinearLayout layoutDetail;
    private LinearLayout layoutUpDown;
    private TextView tvCode;
    private TextView tvName;
    private TextView tvPrice;
    private TextView tvChange;
    private TextView tvDetail1;
    private TextView tvDetail2;
    private TextView tvDetail3;
    private ImageButton btnAdd;
    private ImageButton btnUp;
    private ImageButton btnDown;
    private LargeGraphView graphView;
    private TrendMiniView trendView;

    private Button btnBack;  // 返回按钮
    private TextView tvTitle; // 板块名称

    private HVListView stockListView; // 板块数据列表
    private ArrayList<TableRow2> tableRows; // 存储解析数据

    /**
     * Set from app.stockListLimit on every page reply; it stays 0 until the first reply, so
     * onScrollToBottom requests nothing before then.
     */
    private int totalCount;  // 板块数据个数
    /**
     * Holds the same list as BoardActivity.stockList once loadBoardList has run; selectPrevious
     * and selectNext index into it.
     */
    private ArrayList<Quote>  boardList;   // 板块列表
    private int emptyValue = -10001; // 表格空白处显示的默认值

    /**
     * Board name sent as the first argument of every page request; it follows
     * app.currentStock.nameText in onResume, onSortChanged and on each board switch.
     */
    private String stockCode = "";
    private Context context;
    PeriodicTimer refreshTimer = new PeriodicTimer(); // 重复执行的定时器
    /**
     * Period in milliseconds passed to refreshTimer.start; the first tick has no delay.
     */
    private long refreshInterval = 5000L;
    /**
     * Position of the shown board in boardList. loadBoardList keeps its previous value (-1 at
     * first) when no name matches, so a first selectNext from -1 goes to index 0 and a first
     * selectPrevious wraps to the last board.
     */
    private int currentIndex = -1;  // 当前股票索引


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boardstocksort2);
        context = this;

        // Each message reaches dispatchMessage first and is then passed on to the base handler.
        listener = new ActivityMessageHandler(this)
        {
            @Override
            public void handleMessage(Message msg)
            {
                BoardSort2Activity.this.dispatchMessage(msg);
                super.handleMessage(msg);
            }
        };

        // 初始化表格
        tableRows = new ArrayList<TableRow2>();

        // Finds and binds every view in onCreate, because onResume calls clearList and
        // refreshBoardList on these views.
        setupSearchButton();
    }

    @Override
    protected void onResume()
    {

        super.onResume();
        Logger.logDebugTag("BoardSort2Activity", "onResume>>>>>>>>>>>>>>>>>>>>>>");
        // 排序设置再次进入判断列表是否需要刷新(排序列发生变化)
        if (StockSortSettingActivity2.sortChanged)
        {
            // The column set may have changed on the sort settings screen, so the columns are
            // rebuilt before any new rows are filled in.
            stockListView.refreshColumns();
        }

        QLMobile.lastErrorCode = 19;

        //设置Handler
        app.stockPager.setHandler(listener);

        // 排行(菜单3): 全市场(无名称的板块)
        if (getIntent().getBooleanExtra("wholeMarket", false))
        {
            // A blank Quote replaces the current board, so the requests below go out with that
            // blank Quote's name instead of a board name.
            app.currentStock = new Quote();
        }
        stockCode = app.currentStock.nameText;
        clearList(); // 暂停时迟到的应答画下的行(那时的数据可能是别的画面的)
        showLoading();
        // Finds the board's index for the up and down buttons and sets the detail panel for the
        // current orientation.
        refreshBoardList();

        // 获取板块详情请求
        requestBoardDetail(app.currentStock.nameText);

        // The first tick fires at once and sends the first page request, so onResume sends no page
        // request of its own.
        startAutoRefresh();
    }

    /*

    下面实现关于列表的操作方法。

     */

    /*
      清空列表
     */
    private void clearList()
    {
        // 清除解析数据
        if (tableRows != null)
        {
            // tableRows and the view are cleared together: fillTableContent chooses between
            // replacing and appending by tableRows.size(), so an empty list makes it append from
            // row 0 again.
            tableRows.clear();
        }
        // 清除列表
        stockListView.reset();
    }

    @Override
    protected void setupSearchButton()
    {
        super.setupSearchButton();

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(buttonClickListener);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        // bindListView must run before findViews returns to onResume, since clearList there
        // already uses stockListView.
        bindListView();
        findViews();
    }
    private void bindListView()
    {
        stockListView = (HVListView) findViewById(R.id.HV_ListView);
        emptyValue = -10001;
        // 设置事件处理
        stockListView.setOnTitleClickListener(titleClickListener);
        stockListView.setOnListScrollListener(scrollListener);
        // Item clicks go to addStockFromView, which reads the Quote from the clicked view's tag.
        stockListView.setOnItemClickListener(itemClickListener);

        // 清空列表
        clearList();
    }

    /*
        请求显示的行
     */
    private void requestVisibleRows()
    {
        // Asks for twice the visible row count from the list's start position; e.g. 10 visible
        // rows at start position 30 request 20 rows starting at 30.
        int showNum = stockListView.getShowNum() * 2;
        requestBoardData(stockCode, stockListView.getSortType(), stockListView.getStartPos(), showNum);
    }
    @Override
    protected void onPause()
    {
        super.onPause();

        // 清空列表
        clearList();

        // Ends the periodic page requests; startAutoRefresh sets a fresh listener and restarts the
        // timer on the next resume.
        refreshTimer.stop();

        tvTitle.setText("");
    }


    private void refreshBoardList()
    {
        loadBoardList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape change the detail panel; any other orientation leaves its
        // visibility as it was.
        actionCode = newConfig.orientation;

        // 竖屏
        if (actionCode == Configuration.ORIENTATION_PORTRAIT)
        {
            layoutDetail.setVisibility(View.GONE);
        }
        // 横屏
        else if (actionCode == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutDetail.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 组装并发送面板数据请求。
     */
    private void requestBoardData(String columnCodes, int sortType, int startPos, int showNum)
    {
        // The app's main handler is pointed at this screen before each send so the reply reaches
        // dispatchMessage; requestBoardDetail and requestBoardByType do the same.
        app.setMainHandler(listener);
        // Sends the board name with sort type, start position and row count; the reply arrives
        // with arg1 24 and is drawn by fillTableContent.
        NetRequests.sendStringFields(app.netClient, columnCodes, sortType, startPos, showNum, "");
    }

    private void requestBoardDetail(String boardCode)
    {
        app.setMainHandler(listener);
        // The reply to this request arrives with arg1 10, which fills the header and then calls
        // requestBoardByType.
        NetRequests.sendIntText(app.netClient, 9, boardCode);
    }

    /**
     * 请求股票数据--根据股票类型和股票代码
     */
    private void requestBoardByType(byte stockType, String stockCode)
    {
        app.setMainHandler(listener);
        NetRequests.sendByteText(app.netClient, stockType, stockCode);
    }

    /*
    处理消息
    */
    private void dispatchMessage(Message msg)
    {
        // Only what 100 and 101 are handled, both the same way; any other what or arg1 value does
        // nothing here.
        switch (msg.what)
        {

            case 100:
            case 101:
            {
                switch (msg.arg1)
                {
                    case 10:
                        // Header first, then the title from codeText and a follow-up request keyed
                        // by the board's category and nameText.
                        refreshDetail();
                        tvTitle.setText(app.currentStock.codeText);
                        requestBoardByType(app.currentStock.category, app.currentStock.nameText);
                    break;
                    // 分时图数据
                    case 13:
                        // The trend chart reads app.getMarketStock(), the same Quote that
                        // refreshDetail draws in the header.
                        trendView.setStockData(app.getMarketStock());
                        break;
                    // 面板数据
                    case 24:
                        // dismissLoading runs only after a page reply, and isLoading gates the
                        // scroll listeners, so they wait for this point before sending again.
                        fillTableContent();
                        dismissLoading();
                    break;
                }
            }
            break;
        }
    }

    /*
     生成表格的表格行
  */
    private void fillTableContent()
    {
        // Builds one row per Quote in app.getStockSlotB(): cells 0 to 17 are all made into
        // lineDatas, then cell 0 plus the rightCols cells picked by
        // HVListView.columns[k].getColumnId() are copied into the row, so a column with id 5 shows
        // the amount cell. lineDatas is sized by getTotalCols(), so that must be at least 18. The
        // array is reused for every quote, but each cell is a new object and every index is
        // rewritten before use.
        long beginTime = System.currentTimeMillis();

        // 获取栏目列数(包括首列)
        int colCount = stockListView.getTotalCols();
        // 获取右边列数(不包括首列)
        int rightCols = stockListView.getRightCols();
        // 设置板块个数
        totalCount = app.stockListLimit;
        // 查询队列B数组
        ArrayList<Quote> quoteList = app.getStockSlotB();
        // 自选股数据
        ArrayList<Quote> myStocks = app.getMyStocks();
        // 一行中各列的数据
        TableCell[] lineDatas = new TableCell[colCount];
        // 循环请求到的数据
        for (int i = 0; i < quoteList.size(); i++)
        {
            // 取得QuoteList中的每条行情数据
            Quote quote = quoteList.get(i);

            // 新建数据行
            TableRow2 row = new TableRow2(colCount);
            // 行要显示的名称
            lineDatas[0] = new TableCell(0,
                    quote.nameText + "\n" + quote.codeText,
                    -1119103,
                    -1,
                    14,
                    18,
                    102,
                    19,
                    emptyValue,
                    emptyValue);
            // 判断当前股票是否被自选
            for (int j = 0; j < myStocks.size(); j++)
            {
                // 自选股数据
                Quote tempData = myStocks.get(j);
                // 股票名称和类型
                if (tempData.nameText.equals(quote.nameText) && tempData.category == quote.category)
                {
                    // A quote found in the watchlist, matched by nameText and category, gets the
                    // same name cell with a different second color argument; break stops at the
                    // first match.
                    lineDatas[0] = new TableCell(0,
                            quote.nameText + "\n" + quote.codeText,
                            -1119103,
                            -13059073,
                            14,
                            18,
                            102,
                            19,
                            emptyValue,
                            emptyValue);
                    break;
                }
            }
            // The percent, price and change cells share one color, chosen by compareColor on
            // priceChange.
            String sValue = StockFormatter.formatPercentStrict(quote.changePercent, false);
            int sColor = StockFormatter.compareColor(quote.priceChange);
            // 居中显示
            lineDatas[1] = new TableCell(1, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);

            sValue = StockFormatter.formatScaled(quote.latestPrice, quote.latestPrice, quote.precision);
            // 居中显示
            lineDatas[2] = new TableCell(2, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);

            sValue = StockFormatter.formatScaled(quote.priceChange, quote.latestPrice, quote.precision);
            // 居中显示
            lineDatas[3] = new TableCell(3, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);

            // Volume is scaled with quote.sharesPerLot while the amount cell below passes a fixed
            // 100; a text starting with "--" selects the -1 color argument instead of the other
            // one.
            sValue = StockFormatter.formatLongScaled(quote.volume, quote.category, quote.sharesPerLot, 6, false);

            sColor = sValue.startsWith("--") ? -1 : -13059073;
            // 居中显示
            lineDatas[4] = new TableCell(4, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);

            sValue = StockFormatter.formatLongScaled(quote.amount, quote.category, 100, 6, false);

            sColor = sValue.startsWith("--") ? -1 : -1119103;
            // 居中显示
            lineDatas[5] = new TableCell(5, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);


            sValue = StockFormatter.formatPercent(quote.turnoverPercent, false);
            // 居中显示
            lineDatas[6] = new TableCell(6, sValue, -1, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);


            sValue = StockFormatter.formatPercentOrDash(quote.amplitude, false);
            // 居中显示
            lineDatas[7] = new TableCell(7, sValue, -1, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);

            // The five-minute cell is formatted against latestPrice and colored by compareColor on
            // fiveMinuteChange alone.
            String sRate = StockFormatter.formatPercentPair(quote.fiveMinuteChange, quote.latestPrice, false);
            sColor = StockFormatter.compareColor(quote.fiveMinuteChange);
            // 居中显示
            lineDatas[8] = new TableCell(8, sRate, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);

            sValue = StockFormatter.formatScaled(quote.ratioValue, 2, 10000, true);
            // 居中显示
            lineDatas[9] = new TableCell(9, sValue, -1119103, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);

            sValue = StockFormatter.formatScaled(quote.avgPrice, quote.latestPrice, quote.precision);
            // Average, bid and ask cells are colored by comparing each price with lastClose,
            // unlike the first cells, which use priceChange.
            sColor = StockFormatter.compareColor(quote.avgPrice, quote.lastClose);
            // 居中显示
            lineDatas[10] = new TableCell(10, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);

            // Only index 0 of bidPrices and askPrices is read, so each array must hold at least
            // one element.
            sValue = StockFormatter.formatScaled(quote.bidPrices[0], 0, quote.precision);
            sColor = StockFormatter.compareColor(quote.bidPrices[0], quote.lastClose);
            // 居中显示
            lineDatas[11] = new TableCell(11, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);

            sValue = StockFormatter.formatScaled(quote.askPrices[0], 0, quote.precision);
            sColor = StockFormatter.compareColor(quote.askPrices[0], quote.lastClose);
            // 居中显示
            lineDatas[12] = new TableCell(12, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);

            sValue = StockFormatter.formatPercentStrict(quote.bidAskRatio, false);
            sColor = StockFormatter.compareColor(quote.bidAskRatio);
            // 居中显示
            lineDatas[13] = new TableCell(13, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);
            // Cell 14 shows volume minus outsideVolume in the price_down color and cell 15 shows
            // outsideVolume in price_up; e.g. volume 1000 and outsideVolume 600 give 400 and 600.
            sColor = resources.getColor(R.color.price_down);
            sValue = StockFormatter.formatLongScaled(quote.volume - quote.outsideVolume, quote.category, quote.sharesPerLot, 6, true);
            // 居中显示
            lineDatas[14] = new TableCell(14, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);
            sColor = resources.getColor(R.color.price_up);
            sValue = StockFormatter.formatLongScaled(quote.outsideVolume, quote.category, quote.sharesPerLot, 6, true);
            // 居中显示
            lineDatas[15] = new TableCell(15, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);
            // The last two cells use the same 2 and 10000 arguments as cell 9 but pass false as
            // the last flag; only the second of them is colored, and only when its text does not
            // start with "--".
            sValue = StockFormatter.formatScaled(quote.priceEarningsRatio, 2, 10000, false);
            // 居中显示
            lineDatas[16] = new TableCell(16, sValue, -1, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);
            sValue = StockFormatter.formatScaled(quote.priceBookRatio, 2, 10000, false);
            sColor = sValue.startsWith("--") ? -1 : -1119103;
            // 居中显示
            lineDatas[17] = new TableCell(17, sValue, sColor, emptyValue, 18, emptyValue, 102, 17, emptyValue, emptyValue);

            // 添加固定列
            row.cells.add(lineDatas[0]);
            // 添加可移动列
            for (int k = 0; k < rightCols; k++)
            {
                // 根据表格的移动位置和每列数据的排序索引来添加可移动列数据
                // 索引顺序
                int index = HVListView.columns[k].getColumnId();
                // 根据索引取数据
                row.cells.add(lineDatas[index]);
            }

            // 当前的索引
            int curStartPos = stockListView.getStartPos();
            // 更新已有行或追加新行
            if (curStartPos + i < tableRows.size())
            {
                // The row slot is startPos + i: with startPos 20 and 30 stored rows, quotes 0 to 9
                // replace rows 20 to 29 and any later quotes are appended. Each change to
                // tableRows is made at the same index in the view.
                tableRows.set(curStartPos + i, row);

                stockListView.updateRow(curStartPos + i, row, quote);
            }
            else
            {
                tableRows.add(row);
                stockListView.addDataRow(row, quote);
            }
        }
        long costTime = System.currentTimeMillis() - beginTime;
        Logger.logInfoTag("BoardSort2Activity", "createOrUpdateTableContent spent time:" + costTime);
    }

    /*
        开始自动刷新
     */
    private void startAutoRefresh()
    {
        // Each tick reads the list's current sort type, start position and request count, so a
        // scroll or sort change carries into the next refresh.
        refreshTimer.setListener(new PeriodicTimer.TickListener()
        {
            @Override
            public void onTick()
            {
                requestBoardData(stockCode, stockListView.getSortType(), stockListView.getStartPos(), stockListView.getRequestNum());
            }
        });
        // A delay of 0 sends the first request at once; later ticks follow every refreshInterval
        // milliseconds.
        refreshTimer.start(0L, refreshInterval);
    }

    private void findViews()
    {
        // The header buttons share buttonClickListener; btnAdd gets its Quote as a tag only later,
        // in showStockDetail.
        btnAdd = (ImageButton) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(buttonClickListener);

        tvCode = (TextView) findViewById(R.id.tv_simple_0);
        tvName = (TextView) findViewById(R.id.tv_simple_1);
        tvPrice = (TextView) findViewById(R.id.tv_simple_2);
        tvChange = (TextView) findViewById(R.id.tv_simple_3);

        layoutUpDown = (LinearLayout) findViewById(R.id.layout_up_down);

        graphView = (LargeGraphView) findViewById(R.id.graph_view);

        trendView = (TrendMiniView) findViewById(R.id.trendMiniView);

        layoutDetail = (LinearLayout) findViewById(R.id.layout_detail);
        tvDetail1 = (TextView) findViewById(R.id.tv_simple_4);
        tvDetail2 = (TextView) findViewById(R.id.tv_simple_5);
        tvDetail3 = (TextView) findViewById(R.id.tv_simple_6);

        btnUp = (ImageButton) findViewById(R.id.btn_up);
        btnUp.setOnClickListener(buttonClickListener);
        btnDown = (ImageButton) findViewById(R.id.btn_down);
        btnDown.setOnClickListener(buttonClickListener);
    }

    /**
     * 加载指定的面板数据列表
     */
    private void loadBoardList()
    {
        // 获取列表
        boardList = BoardActivity.stockList;
        // 遍历列表
        for (int i = 0; i < boardList.size(); i++)
        {
            // 名称比较
            if (app.currentStock.nameText.equals(boardList.get(i).nameText))
            {
                // 获取当前板块所在列表索引
                currentIndex = i;
                // Stops at the first board whose nameText matches; with no match, currentIndex
                // keeps its previous value.
                break;
            }
        }

        // Same orientation rule as onConfigurationChanged, read from the current configuration so
        // the panel matches on every resume.
        actionCode = getResources().getConfiguration().orientation;

        // 竖屏
        if (actionCode == Configuration.ORIENTATION_PORTRAIT)
        {
            layoutDetail.setVisibility(View.GONE);
        }
        // 横屏
        else if (actionCode == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutDetail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上一个面板数据
     */
    private void selectPrevious()
    {
        showLoading();
        clearList();
        app.getStockSlotB().clear(); // 上一板块的数据(过期应答时重画的就是它)
        // With 5 boards, index 0 steps to -1 and wraps to 4; with an empty list the index ends at
        // -1 and the guard below sends nothing.
        currentIndex--;

        // 到第一个，上一个为最后一个
        if (currentIndex < 0)
        {
            currentIndex = boardList.size() - 1;
        }

        // 容错
        if (boardList.size() > 0)
        {
            // 获取面板数据
            Quote stock = boardList.get(currentIndex);
            // The chosen board becomes app.currentStock, which detail replies, onSortChanged and
            // the next resume all read.
            app.currentStock = stock;
            // 获取板块详细信息
            requestBoardDetail(stock.nameText);
            stockCode = stock.nameText;
            // A switch starts from row 0 with 20 rows and keeps the list's sort type; the timer's
            // next tick uses the new stockCode.
            requestBoardData(stockCode, stockListView.getSortType(), 0, 20);
        }
    }

    /**
     * 下一个面板数据
     */
    private void selectNext()
    {
        showLoading();
        clearList();
        app.getStockSlotB().clear(); // 上一板块的数据(过期应答时重画的就是它)
        // With 5 boards, index 4 steps to 5 and wraps to 0; with an empty list the index becomes 0
        // and the guard below sends nothing.
        currentIndex++;
        // 到最后一个，下一个为第一个
        if (currentIndex > boardList.size() - 1)
        {
            currentIndex = 0;
        }

        // 容错
        if (boardList.size() > 0)
        {
            // 获取面板数据
            Quote stock = boardList.get(currentIndex);
            app.currentStock = stock;
            // 获取板块详细信息
            requestBoardDetail(stock.nameText);

            stockCode = stock.nameText;
            requestBoardData(stockCode, stockListView.getSortType(), 0, 20);
        }
    }

    private void refreshDetail()
    {
        // The header is drawn from app.getMarketStock(), not from app.currentStock.
        Quote quote = app.getMarketStock();
        long beginTime = System.currentTimeMillis();
        showStockDetail(quote);
        long costTime = System.currentTimeMillis() - beginTime;
        Logger.logInfoTag("BoardSort2Activity", "createOrUpdateBoardTableContent spent time:" + costTime);
    }

    private void showStockDetail(Quote quote)
    {
        // Tagging btnAdd with this Quote lets addStockFromView act on the header; until the first
        // detail reply the tag is unset, so a tap does nothing.
        btnAdd.setTag(quote);

        tvCode.setTextColor(-1119103);
        tvCode.setText(quote.nameText);
        tvName.setTextColor(-13059073);
        tvName.setText(quote.codeText);
        String sText = StockFormatter.formatScaled(quote.latestPrice, quote.latestPrice, quote.precision);
        tvPrice.setTextColor(Color.WHITE);
        tvPrice.setText(sText);
        // Change and percent are joined with four spaces into one text, and the panel background
        // below follows the sign of priceChange.
        String sChange = StockFormatter.formatSigned(quote.priceChange, quote.latestPrice, quote.precision, true);
        String sRate = StockFormatter.formatSignedPercent(quote.changePercent, quote.latestPrice, true, true);
        sText = sChange + "    " + sRate;
        tvChange.setTextColor(Color.WHITE);
        tvChange.setText(sText);
        // 背景色
        if (quote.priceChange > 0)
        {
            // 红色
            layoutUpDown.setBackgroundResource(R.drawable.bg_red_up_2);
        }
        else if (quote.priceChange < 0)
        {
            // 绿色
            layoutUpDown.setBackgroundResource(R.drawable.bg_green_down_2);
        }
        else
        {
            // 灰色
            layoutUpDown.setBackgroundResource(R.drawable.bg_gray_2);
        }

        // 涨跌平个数
        graphView.setUp(String.valueOf(quote.risingCount));
        graphView.setDown(String.valueOf(quote.fallingCount));
        graphView.setSame(String.valueOf(quote.flatCount));
        // 刷新
        graphView.refresh();

        // Volume here is scaled with a fixed 100, as in the amount cell, not with sharesPerLot as
        // in the table.
        String sVolume = StockFormatter.formatLongScaled(quote.volume, quote.category, 100, 6, false);
        tvDetail1.setTextColor(Color.WHITE);
        tvDetail1.setText(sVolume);
        String sTurnover = StockFormatter.formatLongScaled(quote.amount, quote.category, 100, 6, false);
        tvDetail2.setTextColor(Color.WHITE);
        tvDetail2.setText(sTurnover);
        String sTurnoverRate = StockFormatter.formatPercent(quote.turnoverPercent, false);
        tvDetail3.setTextColor(Color.WHITE);
        tvDetail3.setText(sTurnoverRate);
    }

    private void addStockFromView(View v)
    {
        // Nothing happens while a load is in progress or when the view has no Quote tag.
        if (!isLoading())
        {
            Quote quote = (Quote) v.getTag();
            if (quote != null)
            {

                // The tagged Quote's values are copied into the app's market stock before
                // notifyWatchlistChanged opens the stock info tab with argument 19.
                app.getMarketStock().copyFrom(quote);

                notifyWatchlistChanged();
            }
        }
    }

    private void notifyWatchlistChanged()
    {
        app.mainTabHost.openStockInfo(19);
    }

    // 监听器

    /*
        HV_ListView中item的点击事件
     */
    HVListView.ItemClickListener itemClickListener = new HVListView.ItemClickListener()
    {
        @Override
        public void onItemClick(View view)
        {
            addStockFromView(view);
        }
    };



    /*
        HV_ListView中标题的点击事件
     */
    HVListView.TitleClickListener titleClickListener = new HVListView.TitleClickListener()
    {
        @Override
        public void onSortChanged()
        {

            // 显示滚动条
            showLoading();
            // Requests the new sort type from the current start position without clearing rows;
            // the reply overwrites them slot by slot in fillTableContent.
            Quote quote = app.currentStock;
            stockCode = quote.nameText;
            requestBoardData(stockCode, stockListView.getSortType(), stockListView.getStartPos(), stockListView.getRequestNum());
        }
    };

    /*
        HV_ListView中列表的移动事件
     */
    HVListView.ListScrollListener scrollListener = new HVListView.ListScrollListener()
    {
        /**
         * 拖动到列表底时请求新的数据
         */
        @Override
        public void onScrollToBottom()
        {
            // 不是正在加载数据
            if (!isLoading())
            {
                // 未加载完本板块的全部数据时才继续加载
                if (tableRows.size() < totalCount)
                {
                // Once tableRows holds totalCount rows the whole board is loaded and no further
                // bottom request is sent.
                showLoading();
                    // 请求可见范围内的数据
                    requestVisibleRows();
                }
            }
        }

        // Middle and top scrolls skip the count check and do not call showLoading, so isLoading
        // does not hold back the next scroll request.
        @Override
        public void onScrollMiddle()
        {
            // 不是正在加载数据
            if (!isLoading())
            {
                // 请求可见范围内的数据
                requestVisibleRows();
            }
        }

        @Override
        public void onScrollToTop()
        {
            // 不是正在加载数据
            if (!isLoading())
            {
                requestVisibleRows();
            }
        }
    };
    View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // One listener serves the back, add, up and down buttons; up and down switch boards
            // without leaving the screen.
            switch (view.getId())
            {
                case R.id.btn_back:
                    // Back goes through app.mainTabHost; this activity does not call finish.
                    app.mainTabHost.selectCurrentTab();
                    break;
                case R.id.btn_add:
                    addStockFromView(view);
                break;
                // 上一个
                case R.id.btn_up:
                    selectPrevious();
                break;
                // 下一个
                case R.id.btn_down:
                    selectNext();
                break;
                default:
                    break;
            }
        }
    };
}
