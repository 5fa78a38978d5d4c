/*
 * Shows one security's quote page: a name panel, a price or index area, a content area switched by
 * a segment control between intraday trend, K-line, F10 text and radar list, and a bottom panel of
 * tabbed price, detail, finance and futures panels with queue views. The request methods register
 * the activity's handler with app and then send a NetRequests call; replies come back as Messages
 * to the handler built in onCreate, which dispatches on what and arg1 and refills views from data
 * held by app. Changing stock goes through switchStock and resetStockState, which edit the shared
 * currentStock in place and then reload the current tab and bottom panel. Level-2 state, derived
 * from category and app flags, picks the bottom layout and visible tabs, and a rotation rebuilds
 * the views by calling setContentView, setupSearchButton and initSegment in that order.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.HoldingInfo;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.StockDetailData;
import obnonia.qlmobile.data.StockModels.IndexItem;
import obnonia.qlmobile.data.StockModels.PagedText;
import obnonia.qlmobile.data.StockModels.StockCode;
import obnonia.qlmobile.data.StockModels.StringPair;
import obnonia.qlmobile.data.StockModels.TradeRecord;
import obnonia.qlmobile.data2.NewsItem;
import obnonia.qlmobile.news.NewsInfo;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.ClickThrottle;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.view.ElasticScrollView;
import obnonia.qlmobile.view.IndexPanel;
import obnonia.qlmobile.view.ItemClickCallback;
import obnonia.qlmobile.view.KLineView;
import obnonia.qlmobile.view.NewsListAdapter;
import obnonia.qlmobile.view.SegmentControl;
import obnonia.qlmobile.view.StockNamePanel;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.view.TrendView;
import obnonia.qlmobile.view.level2.DetailPanel2;
import obnonia.qlmobile.view.level2.FinancePanel;
import obnonia.qlmobile.view.level2.PageViews;
import obnonia.qlmobile.view.level2.PricePanel2;
import obnonia.qlmobile.view.level2.PricePanelLevel1;
import obnonia.qlmobile.view.level2.QiHuoPanel;
import obnonia.qlmobile.view.level2.QueueView;
import obnonia.qlmobile.view.level2.QueueView_hk;

public class StockInfo3Activity extends BaseActivity
{
    /**
     * Passed as the pageCount argument of every type-1 requestListData call; being static, it is
     * shared by all instances of this activity.
     */
    private static int klineCount = 100;
    /**
     * Set by the detail panel's open and close listeners and, being static, outlives a single
     * instance; after a rotation a false value makes onConfigurationChanged call
     * detailPanel.setHiden() on the rebuilt panel.
     */
    public static boolean detailExpanded = true;
    /**
     * Id of the selected segment as created in initSegment: 1 分时 trend, 2 K-line, 3 F10, 4 radar;
     * replies, refreshCurrentTab and rotation handling all branch on it.
     */
    private int viewMode = 0;
    /**
     * Chooses the alternate request codes (101 instead of 13 for trend and K-line requests, 102
     * instead of 15 for the K-line view) and is passed on to klineView and to the quote statistics
     * request.
     */
    private boolean zhuliFlag = false;
    /**
     * K-line cycle 1 to 7 chosen through ViewEventListener; set back to 1 on search selection and
     * on resume so a new stock starts on the first cycle.
     */
    private int cycleType = 1;
    /**
     * Selected row of the radar list; reset to 0 on every stock reset and data refresh, and
     * clamped to 0 by fillWatchList when it is past the end of a newly loaded list.
     */
    private int selectedIndex = 0;
    /**
     * Type of the latest requestListData call; the arg1 81 reply reads it to decide between
     * filling the bottom page views (1) and the radar list (2), so with two requests in flight the
     * later type decides how both replies are handled.
     */
    private int loadType;
    /**
     * Taken from app.getMarketStock() in setupSearchButton and then edited field by field, never
     * reassigned by stock switches, so app and this activity keep looking at one object.
     */
    private Quote currentStock;
    /**
     * Read from app.getNewsList(); cleared by resetStockState and read again by updatePanelData
     * before each panel update.
     */
    private ArrayList<HoldingInfo> holdingList;
    /**
     * Snapshot from app.getMarketSnapshot(), assigned only in updatePanelData; its tradeRows list
     * feeds the detail panel and is what clearDetailData empties, which is why that method checks
     * for null.
     */
    private StockDetailData detailData;

    private StockNamePanel stockNamePanel;
    private IndexPanel indexPanel;
    private View indexLayout;
    private View priceLayout;

    /**
     * Radar page, inflated from stockinfo_radar with no parent and attached to newsLayout only
     * while mode 4 is shown.
     */
    private View radarView;
    private ListView radarListView;
    private NewsListAdapter radarAdapter;
    /**
     * Rows of the radar list, bound to radarAdapter; each row's tag is parsed as a long and sent
     * through requestQuote when the row is selected.
     */
    private ArrayList<NewsItem> watchList;
    private NewsItem selectedWatchItem;
    /**
     * Header data for the selected radar row, read from app.getRankInfo() in the arg1 82 reply;
     * its index and count fields are formatted as date and time.
     */
    private IndexItem watchQuote;

    /**
     * F10 page, a second inflation of the same stockinfo_radar layout, so F10 and radar each own
     * their own view tree and can swap in and out of newsLayout independently.
     */
    private View newsView;
    private ElasticScrollView newsScroll;
    /**
     * Slots 0 and 1 are hidden in setupSearchButton; the F10 body text is shown only in slot 2, in
     * the bitmap font loaded from assets.
     */
    private TextView[] newsTextViews = new TextView[3];
    private NewsListAdapter newsAdapter;
    private ArrayList<NewsItem> newsItems;
    private NewsItem selectedNewsItem;
    /**
     * Current F10 text page from app.getQuoteBase(); after computePages its char, line and byte
     * counters decide whether more pages remain.
     */
    private PagedText newsPage;
    private View newsProgress;
    private TextView newsPromptText;
    private TextView newsFinishText;

    /**
     * Page views inside the level-1 and level-2 bottom layouts; both receive the same watchItems
     * list, and isLevel2Mode picks which one is cleared and filled.
     */
    private PageViews level1PageViews;
    private PageViews level2PageViews;
    private View bottomRootView;
    private View bottomLevel1View;
    private View bottomLevel2View;
    private QueueView queueView;
    private QueueView_hk queueViewHk;
    /**
     * The two radio buttons of the level-2 bottom panel; they switch between the queue views
     * (index 0) and the level-2 page views (index 1).
     */
    private RadioButton[] bottomRadioButtons;

    /**
     * Parallel to tabPanels, both sized tabCount: checking tabButtons[i] makes tabPanels[i] the
     * only visible panel.
     */
    private RadioButton[] tabButtons;
    private View[] tabPanels;
    private PricePanelLevel1 level1PricePanel;
    private PricePanel2 level2PricePanel;
    private DetailPanel2 detailPanel;
    private FinancePanel financePanel;
    private QiHuoPanel qiHuoPanel;

    private SegmentControl segmentControl;
    private LinearLayout contentLayout;
    private TrendView trendView;
    private KLineView klineView;

    private LinearLayout newsLayout;

    /**
     * Builds the views with setupSearchButton, lays out the segment control and panels with
     * initSegment, logs the build time, and only then installs the message handler that every
     * later request registers with app.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // a page in a tab keeps its tab host's theme, which a theme of its own only fills in: the quote theme laid over it
        getTheme().applyStyle(R.style.Theme_Quote, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stockinfo3);

        long t1 = System.currentTimeMillis();
        setupSearchButton();

        // Set before initSegment so the trend segment is selected; since the segment listener
        // skips an id equal to viewMode, this selection does not call setTabType.
        viewMode = 1;
        initSegment();

        long t2 = System.currentTimeMillis();
        Logger.logInfoTag("StockInfo3Activity", "time create stockInfo UI:" + (t2 - t1));

        // what 80 and 81 carry a StockCode picked in the search popup; what 100 carries a reply
        // whose kind is in arg1 and first dismisses the loading indicator; what 101 refreshes
        // views without dismissing it. Each message reaches super.handleMessage at the end except
        // in the 80 and 81 cases and the empty-list case of arg1 82, which return early.
        listener = new ActivityMessageHandler(this)
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Differs from case 81 by calling submitBuy with the item, marking the stock
                    // followed without checking app's list, and not recording it as a recent
                    // stock.
                    case 80:
                    {
                        app.searchPopup.dismiss();
                        StockCode item = (StockCode) msg.obj;
                        submitBuy(item);
                        // Runs before the identity fields are copied so that those assignments are
                        // the last writes to currentStock before the panels redraw.
                        resetStockState();
                        currentStock.nameText = item.code;
                        currentStock.codeText = item.name;
                        currentStock.category = item.market;
                        currentStock.flag = item.kind;
                        stockNamePanel.setFollowed(true);
                        setPanelVisibility(contentVisibility);
                        refreshStockPanels();
                        // The K-line cycle goes back to 1 before refreshCurrentTab, so a K-line
                        // tab reloads with the first cycle.
                        cycleType = 1;
                        refreshCurrentTab();
                        refreshBottomPanel();
                        return;
                    }

                    case 81:
                    {
                        // Same sequence as case 80 without the buy call; the stock is added to the
                        // recent list and shown as not followed whatever app's list holds.
                        app.searchPopup.dismiss();
                        StockCode item = (StockCode) msg.obj;
                        resetStockState();
                        currentStock.nameText = item.code;
                        currentStock.codeText = item.name;
                        currentStock.category = item.market;
                        currentStock.flag = item.kind;
                        updateRecentStock(currentStock);
                        stockNamePanel.setFollowed(false);
                        setPanelVisibility(contentVisibility);
                        refreshStockPanels();
                        cycleType = 1;
                        refreshCurrentTab();
                        refreshBottomPanel();
                        return;
                    }

                    case 100:
                        dismissLoading();
                        switch (msg.arg1)
                        {
                            // arg1 10 and 14 both redraw the name, price and bottom panels from
                            // currentStock.
                            case 10:
                            case 14:
                                refreshStockPanels();
                                break;

                            case 13:
                            case 18:
                                trendView.refreshChart();
                                break;

                            // Fills the detail panel from detailData as last read by
                            // updatePanelData.
                            case 25:
                                detailPanel.fillZbjyRows(currentStock, detailData.tradeRows);
                                break;

                            // Fresh K-line data: scroll to the newest bar and apply the current
                            // cycle and flag before redrawing.
                            case 31:
                                klineView.setScrollToEnd(true);
                                klineView.setCycle(cycleType);
                                klineView.setZhuliFlag(zhuliFlag);
                                klineView.refresh();
                                break;

                            // List reply; loadType, set by the latest requestListData, picks
                            // whether it fills the bottom page views or the radar list.
                            case 81:
                                switch (loadType)
                                {
                                    case 1:
                                        fillWatchPanels();
                                        break;

                                    case 2:
                                        fillWatchList();
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            // Radar detail reply: slot 1 gets the row title, slot 0 the date and
                            // time formatted from watchQuote.index and count, slot 2 the label on
                            // a new line. With an empty watchList it returns at once, so
                            // super.handleMessage is not called for this message.
                            case 82:
                                if (watchList.size() > 0)
                                {
                                    watchQuote = app.getRankInfo();
                                    selectedWatchItem = watchList.get(selectedIndex);
                                    watchTextViews[1].setText(selectedWatchItem.getTitle());
                                    watchTextViews[0].setText(StockFormatter.formatDateDash(String.valueOf(watchQuote.index))
                                            + " "
                                            + StockFormatter.formatTimeColon(String.valueOf(watchQuote.count)));
                                    watchTextViews[2].setText("\r\n" + watchQuote.label);
                                    radarAdapter.setItems(watchList);
                                    radarAdapter.setSelectedIndex(selectedIndex);
                                    radarAdapter.notifyDataSetChanged();
                                    dismissLoading();
                                    break;
                                }
                                return;

                            // F10 catalog reply: fillNewsList builds the rows and requests the
                            // first text page, then the adapter reselects the current row.
                            case 92:
                                fillNewsList();
                                newsAdapter.setSelectedIndex(newsSelectedIndex);
                                newsAdapter.notifyDataSetChanged();
                                break;

                            // F10 text reply: a first page replaces the body and scrolls to the
                            // top, a following page is appended to the body already shown.
                            case 93:
                                newsProgress.setVisibility(View.GONE);
                                if (newsItems.size() > 0)
                                {
                                    newsPage = app.getQuoteBase();
                                    newsPage.computePages();
                                    selectedNewsItem = newsItems.get(newsSelectedIndex);
                                    newsTextViews[1].setText(selectedNewsItem.getTitle());
                                    if (newsAppend)
                                    {
                                        newsTextViews[2].append(newsPage.text);
                                    }
                                    else
                                    {
                                        newsTextViews[2].setText(newsPage.text);
                                        newsScroll.scrollTo(0, 0);
                                    }
                                    newsAdapter.setItems(newsItems);
                                    newsAdapter.setSelectedIndex(newsSelectedIndex);
                                    newsAdapter.notifyDataSetChanged();

                                    // The next offset is charCount plus lineCount; while it is
                                    // below byteCount more text remains. Example: charCount 2000,
                                    // lineCount 40, byteCount 5000 gives 2040 < 5000, so appending
                                    // stays on and the next pull-up asks from 2040; with byteCount
                                    // 2040 paging stops and lastLoadedPage goes back to -1.
                                    if (newsPage.charCount + newsPage.lineCount < newsPage.byteCount)
                                    {
                                        newsAppend = true;
                                        newsPageEnd = newsPage.charCount + newsPage.lineCount;
                                    }
                                    else
                                    {
                                        newsAppend = false;
                                        newsPageEnd = 0;
                                        lastLoadedPage = -1;
                                    }
                                    dismissLoading();
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    // Refresh without dismissing the loading indicator: arg1 10 redraws the panels
                    // and, in trend mode only, the chart; arg1 31 redraws the K-line.
                    case 101:
                        switch (msg.arg1)
                        {
                            case 10:
                                refreshStockPanels();
                                if (viewMode == 1)
                                {
                                    trendView.refreshChart();
                                }
                                break;

                            case 31:
                                klineView.refresh();
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Runs from onCreate and again after every setContentView on rotation, so all view fields,
     * both chart views, both adapters and the news and radar lists are recreated each time;
     * initSegment must follow it because it uses segmentControl and stockNamePanel set here.
     */
    @Override
    protected void setupSearchButton()
    {
        super.setupSearchButton();

        currentStock = app.getMarketStock();
        holdingList = app.getNewsList();
        // New lists are made before the adapters below are built on them; later clear and add
        // calls on these same lists show up after notifyDataSetChanged.
        newsItems = new ArrayList<NewsItem>();
        watchList = new ArrayList<NewsItem>();

        initPanels();

        Button backBtn = (Button) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // When QLMobile.lastErrorCode is 19 the back button opens the board sort with 19,
                // otherwise it returns to the tab host's current tab.
                if (QLMobile.lastErrorCode == 19)
                {
                    app.mainTabHost.openBoardSort(19);
                }
                else
                {
                    app.mainTabHost.selectCurrentTab();
                }
            }
        });

        // 创建分时/K线切换按钮
        segmentControl = (SegmentControl) findViewById(R.id.segcontrol);
        segmentControl.setStyle(3);
        // Only a segment id different from viewMode calls setTabType, so tapping the selected
        // segment again does not reload it.
        segmentControl.setOnSegmentChangedListener(new SegmentControl.SegmentChangeListener()
                                                   {
                                                       @Override
                                                       public void onSegmentSelected(int id)
                                                       {
                                                           if (viewMode != id)
                                                           {
                                                               setTabType(id);
                                                           }
                                                       }
                                                   }
        );

        contentLayout = (LinearLayout) findViewById(R.id.line_layout);
        contentLayout.requestFocus();

        // 创建分时线面板
        stockNamePanel = (StockNamePanel) findViewById(R.id.name_panel);
        stockNamePanel.setViewEventListener(viewEventListener);

        // Both chart views are built in code, not in the layout, and placed into contentLayout by
        // showContentView when their mode is chosen.
        trendView = new TrendView(this);
        trendView.setViewEventListener(viewEventListener);

        // 创建Ｋ线面板
        klineView = new KLineView(this);
        klineView.setViewEventListener(viewEventListener);
        // The rebuilt K-line view starts on the current cycle, which keeps the cycle across a
        // rotation.
        klineView.selectCycle(cycleType);

        priceLayout = findViewById(R.id.price_layout);
        indexPanel = (IndexPanel) findViewById(R.id.index_panel);
        indexLayout = findViewById(R.id.index_layout);
        // Starts visible; initSegment and switchStock pass it to setPanelVisibility, and
        // setTabType changes it in portrait.
        contentVisibility = View.VISIBLE;

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with no parent; showRadarView supplies the layout params when it adds the view
        // to newsLayout.
        radarView = inflater.inflate(R.layout.stockinfo_radar, null);
        radarListView = (ListView) radarView.findViewById(R.id.listview);
        radarAdapter = new NewsListAdapter(context, watchList, 1, radarListView);
        radarListView.setAdapter(radarAdapter);
        radarListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Positions at or past the end of watchList, such as an extra footer row the
                // adapter may show, are ignored.
                int size = watchList.size();
                if (position >= size)
                {
                    return;
                }

                // Only a different row starts a request; the row's tag is parsed as a long for
                // requestQuote, and a non-numeric tag throws NumberFormatException.
                if (selectedIndex != position)
                {
                    selectedIndex = position;
                    showLoading();
                    NewsItem item = watchList.get(position);
                    requestQuote(Long.parseLong(item.getTag()));
                }
            }
        });

        watchTextViews[0] = (TextView) radarView.findViewById(R.id.tv_00);
        watchTextViews[1] = (TextView) radarView.findViewById(R.id.tv_01);
        watchTextViews[2] = (TextView) radarView.findViewById(R.id.tv_02);

        // 创建f10面板
        newsLayout = (LinearLayout) findViewById(R.id.news_layout);
        // Hidden until the F10 or radar mode puts one of its pages into it.
        newsLayout.setVisibility(View.GONE);

        // The same layout as the radar page, so the header views found below exist here too and
        // slots 0 and 1 are hidden for F10.
        newsView = inflater.inflate(R.layout.stockinfo_radar, null);
        newsProgress = newsView.findViewById(R.id.progress_more);
        newsPromptText = (TextView) newsView.findViewById(R.id.prompt_more);
        newsFinishText = (TextView) newsView.findViewById(R.id.content_finish);
        ListView newsList = (ListView) newsView.findViewById(R.id.listview);
        newsTextViews[0] = (TextView) newsView.findViewById(R.id.tv_00);
        newsTextViews[0].setVisibility(View.GONE);
        newsTextViews[1] = (TextView) newsView.findViewById(R.id.tv_01);
        newsTextViews[1].setVisibility(View.GONE);
        newsTextViews[2] = (TextView) newsView.findViewById(R.id.tv_02);
        // Typeface.createFromAsset throws if the asset cannot be loaded, and the font is loaded
        // again on every call of this method.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/FSEX300.ttf");// 获取字体文件
        newsTextViews[2].setTypeface(typeface);

        // The dimension comes in pixels and is truncated to an int before being applied as a pixel
        // size.
        newsTextViews[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_small));

        newsAdapter = new NewsListAdapter(context, newsItems, 0, newsList);
        newsList.setAdapter(newsAdapter);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                if (i >= newsItems.size())
                {
                    return;
                }

                // A different catalog row resets the paging state (no append, offset 0, nothing
                // loaded) before asking for the text from offset 0.
                if (newsSelectedIndex != i)
                {
                    newsAppend = false;
                    newsPageEnd = 0;
                    lastLoadedPage = -1;
                    newsSelectedIndex = i;
                    showLoading();
                    requestDetailData(currentStock.category,
                            currentStock.nameText,
                            newsItems.get(i).getTag(), 0, 0);
                }
            }
        });
        newsScroll = (ElasticScrollView) newsView.findViewById(R.id.sv_text);
        // Pull-up paging of the F10 text. On move with no more pages, pulling up shows the end
        // text unless the progress view is up; with more pages it shows a prompt with the page
        // counters, and once the pull passes 50 for an offset not yet requested it shows progress
        // and arms loadingMoreFlag. On release the prompts hide and an armed load asks for text
        // from newsPageEnd.
        newsScroll.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    if (!newsAppend)
                    {
                        if (newsScroll.getDeltaY() > 0)
                        {
                            if (newsProgress.getVisibility() != View.VISIBLE)
                            {
                                newsFinishText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else
                    {
                        if (newsScroll.getDeltaY() > 0)
                        {
                            if (newsProgress.getVisibility() != View.VISIBLE)
                            {
                                newsPromptText.setText("上拉加载更多内容 【第" + newsPage.pageTotal + "页/共" + newsPage.pageCountRounded + "页】");
                                newsPromptText.setVisibility(View.VISIBLE);
                            }
                        }
                        if (newsScroll.getDeltaY() > 50)//开始加载
                        {
                            if (lastLoadedPage != newsPageEnd)
                            {
                                newsPromptText.setVisibility(View.GONE);
                                newsProgress.setVisibility(View.VISIBLE);
                                loadingMoreFlag = true;
                            }
                        }
                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    newsPromptText.setVisibility(View.GONE);
                    newsFinishText.setVisibility(View.GONE);
                    if (loadingMoreFlag)
                    {
                        loadingMoreFlag = false;
                        requestDetailData(currentStock.category,
                                currentStock.nameText,
                                newsItems.get(newsSelectedIndex).getTag(),
                                newsPageEnd, 0);
                        // Remembering the requested offset stops further pulls from arming the
                        // same request until the reply moves newsPageEnd on.
                        lastLoadedPage = newsPageEnd;
                    }
                }
                // Returning false leaves the touch to the scroll view's own handling, so scrolling
                // and the elastic pull still work.
                return false;
            }
        });
    }

    /**
     * Dispatches chart and name panel events by index: 1 to 7 pick a K-line cycle and reload the
     * K-line view, 102 to 105 request K-lines, 110 and 111 add and remove the stock from the
     * user's list, 112 and 113 step to the previous and next stock.
     */
    class ViewEventListener implements ItemClickCallback
    {
        @Override
        public void onItemClicked(View view, int index)
        {
            switch (index)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    cycleType = index;
                    requestKLineView();
                    break;

                case 102:
                case 103:
                case 104:
                case 105:
                    // Maps the index onto a negative type: 102 gives -1, 103 gives -2, 104 gives
                    // -3, 105 gives -4.
                    requestKLine(101 - index);
                    break;

                case 110:
                {
                    // addMyStock returns 0 when added, -1 when already present and -2 when over
                    // the limit, going by the toasts; any other value shows nothing.
                    int v = app.addMyStock(currentStock);
                    if (v == 0)
                    {
                        MessageToast.showToast(context, "已添加到自选股！");
                        stockNamePanel.setFollowed(true);
                    }
                    else if (v == -1)
                    {
                        MessageToast.showToast(context, "自选股已存在！");
                    }
                    else if (v == -2)
                    {
                        MessageToast.showToast(context, "自选股超过最大限制！");
                    }
                    break;
                }

                case 111:
                    confirmRemoveWatch();
                    break;

                case 112:
                    // Rapid repeated clicks are dropped; the chart type is reset before the stock
                    // changes.
                    if (!ClickThrottle.isRapidClick())
                    {
                        trendView.resetChartType();
                        selectPrevStock();
                    }
                    break;

                case 113:
                    if (!ClickThrottle.isRapidClick())
                    {
                        trendView.resetChartType();
                        selectNextStock();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /** 事件处理回调 */
    private ItemClickCallback viewEventListener = new ViewEventListener();

    //////////////////////////////////////////////////////////////////////////
    private boolean wasLevel2 = false;
    /**
     * 0 shows a queue view (the HK one for warrants), 1 shows the level-2 page views;
     * onConfigurationChanged resets it to 0.
     */
    private int bottomTabIndex = 0;
    /**
     * Both checking and unchecking fire this listener, so each branch acts only for the button
     * that became checked.
     */
    CompoundButton.OnCheckedChangeListener bottomRadioListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean checked)
        {
            switch (btn.getId())
            {
                case R.id.bottom_root_btn_0:
                    if (btn.isChecked())
                    {
                        bottomTabIndex = 0;
                        updateQueueVisibility();
                    }
                    break;
                case R.id.bottom_root_btn_1:
                    if (btn.isChecked())
                    {
                        bottomTabIndex = 1;
                        updateQueueVisibility();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * -1 until updateTabButtons first chooses a tab; showTabContent shows the panel at this index.
     */
    private int tabIndex = -1;
    private int tabCount = 5;
    /**
     * Identity of the stock whose detail rows were last requested; onPause sets it to category 0
     * and nameText "000000" so the next time the detail panel opens the comparison fails and the
     * rows are requested again.
     */
    private Quote lastDetailStock = new Quote();

    /**
     * Each button acts only when checked; the third tab also turns on full scrolling in the detail
     * panel after it is shown.
     */
    CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean checked)
        {
            switch (btn.getId())
            {
                case R.id.btn_0:
                    if (btn.isChecked())
                    {
                        tabIndex = 0;
                        showTabContent();
                    }
                    break;

                case R.id.btn_1:
                    if (btn.isChecked())
                    {
                        tabIndex = 1;
                        showTabContent();
                    }
                    break;

                case R.id.btn_2:
                    if (btn.isChecked())
                    {
                        tabIndex = 2;
                        showTabContent();
                        detailPanel.setFullScroll(true);
                    }
                    break;

                case R.id.btn_3:
                    if (btn.isChecked())
                    {
                        tabIndex = 3;
                        showTabContent();
                    }
                    break;

                case R.id.btn_4:
                    if (btn.isChecked())
                    {
                        tabIndex = 4;
                        showTabContent();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private boolean detailFlag = true;

    /**
     * All four price listeners ignore taps when isExcludedMarket is true or the price text begins
     * with three dashes; the others open a sell (42) or buy (41) quick order at the tapped price.
     */
    PricePanel2.SellClickListener priceSellListener2 = new PricePanel2.SellClickListener()
    {
        @Override
        public void onSellClick(View view, String price, String volume)
        {
            if (!isExcludedMarket() && !price.startsWith("---"))
            {
                quickTrade(42, price);
            }
        }
    };

    PricePanel2.BuyClickListener priceBuyListener2 = new PricePanel2.BuyClickListener()
    {
        @Override
        public void onBuyClick(View view, String price, String volume)
        {
            if (!isExcludedMarket() && !price.startsWith("---"))
            {
                quickTrade(41, price);
            }
        }
    };

    PricePanelLevel1.SellClickListener priceSellListener1 = new PricePanelLevel1.SellClickListener()
    {
        @Override
        public void onClick3(View view, String price, String volume)
        {
            if (!isExcludedMarket() && !price.startsWith("---"))
            {
                quickTrade(42, price);
            }
        }
    };

    PricePanelLevel1.BuyClickListener priceBuyListener1 = new PricePanelLevel1.BuyClickListener()
    {
        @Override
        public void onClick2(View view, String price, String volume)
        {
            if (!isExcludedMarket() && !price.startsWith("---"))
            {
                Logger.logErrorTag("price", "buyprice:" + price);
                quickTrade(41, price);
            }
        }
    };

    // a price of the order book tapped: the quick order (41 buy, 42 sell) at it, after the trade login when not logged in
    private void quickTrade(int flag, String price)
    {
        // Both popups are given the same flag, stock and price.
        if (app.tradeWaiting)
            app.mainTabHost.showQuickTradePopup(flag, currentStock, price);
        else
            app.mainTabHost.showLoginPopup(flag, currentStock, price);
    }

    //////////////////////////////////////////////////////////////////////////

    public void initSegment()
    {
        // Stored so setTabType, onResume and onConfigurationChanged can compare against the
        // current configuration and detect a rotation.
        screenOrientation = getResources().getConfiguration().orientation;
        int w = 0;

        // 通过名字宽度计算左边宽度
        {
            // Sizes info_right to fit the sample text in the small font, then gives info_left the
            // rest of the content width. Example: contentWidth 1080, measured 300 and marginWidth
            // 20 give info_left 760; that remainder is also the portrait width of the segment
            // control.
            Paint tp = new Paint();
            tp.setTextSize(getResources().getDimension(R.dimen.font_small));
            w = (int) tp.measureText(" 最高 12345.67 最低 12345.67 ");
            View ctl = findViewById(R.id.info_right);
            android.view.ViewGroup.LayoutParams lp = ctl.getLayoutParams();
            lp.width = w;
            ctl.setLayoutParams(lp);

            w = app.contentWidth - w - app.marginWidth;
            ctl = findViewById(R.id.info_left);
            lp = ctl.getLayoutParams();
            lp.width = w;
            ctl.setLayoutParams(lp);

        }

        // Old buttons are removed because this method runs again after every rotation.
        segmentControl.clearButtons();
        int segh = (int) getResources().getDimension(R.dimen.segment_h);
        // Portrait builds a horizontal row and landscape a vertical column with two-line labels,
        // each with 4 buttons whose ids 1 to 4 become viewMode; any other orientation value
        // creates no buttons.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            segmentControl.setMyOrientation(LinearLayout.HORIZONTAL);
            segmentControl.setWidth(w, segh, 4);
            segmentControl.createButton("分时", R.drawable.seg_left, R.drawable.seg_left_h, R.drawable.seg_left_h, 1);
            segmentControl.createButton("Ｋ线", R.drawable.seg_mid, R.drawable.seg_mid_h, R.drawable.seg_mid_h, 2);
            segmentControl.createButton("Ｆ10", R.drawable.seg_mid, R.drawable.seg_mid_h, R.drawable.seg_mid_h, 3);
            segmentControl.createButton("雷达", R.drawable.seg_right, R.drawable.seg_right_h, R.drawable.seg_right_h, 4);
        }
        else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            segmentControl.setMyOrientation(LinearLayout.VERTICAL);
            segmentControl.setHeight(segh, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
            segmentControl.createButton("分\n时", R.drawable.seg_top, R.drawable.seg_top_h, R.drawable.seg_top_h, 1);
            segmentControl.createButton("Ｋ\n线", R.drawable.seg_mid_v, R.drawable.seg_mid_v_h, R.drawable.seg_mid_v_h, 2);
            segmentControl.createButton("Ｆ\n10", R.drawable.seg_mid_v, R.drawable.seg_mid_v_h, R.drawable.seg_mid_v_h, 3);
            segmentControl.createButton("雷\n达", R.drawable.seg_bottom, R.drawable.seg_bottom_h, R.drawable.seg_bottom_h, 4);
        }

        segmentControl.setSelectedID(viewMode);

        boolean followed = app.hasMyStock(currentStock.nameText, currentStock.category);
        stockNamePanel.setFollowed(followed);

        setPanelVisibility(contentVisibility);
        refreshStockPanels();

        refreshAll();
    }

    private void showContentView(View view)
    {
        // Shows one view filling the content area. Calling it twice with the same view, as
        // setTabType does for the K-line, works because removeAllViews detaches that view before
        // it is added again.
        contentLayout.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(view, layoutParams);
    }

    private void showF10View()
    {
        // The catalog request is sent before the view swap; its arg1 92 reply fills the list and
        // requests the first text page.
        Logger.logDebugTag("StockInfo3Activity", "createF10View");
        showLoading();
        requestNewsList(currentStock.category, currentStock.nameText);
        newsLayout.removeAllViews();
        newsLayout.setBackgroundResource(R.drawable.bg_kline);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 10, 0, 10);
        newsLayout.addView(newsView, layoutParams);
    }

    private void showRadarView()
    {
        showLoading();
        // Type 2 with refresh clears the radar header, list and footer, and the arg1 81 reply then
        // routes to fillWatchList.
        requestListData(2, currentStock.category, currentStock.nameText, 50, 1, true);
        newsLayout.removeAllViews();
        newsLayout.setBackgroundResource(R.drawable.bg_kline);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 10, 0, 10);
        newsLayout.addView(radarView, layoutParams);
    }

    private void setTabType(int id)
    {
        // viewMode is set first so replies and refreshCurrentTab see the new mode. Trend and
        // K-line show the content area, hide newsLayout and, in portrait, show the price area and
        // bottom panel; F10 and radar do the reverse. In landscape the price area and bottom panel
        // keep their visibility.
        viewMode = id;
        switch (id)
        {
            case 2:
            {
                contentLayout.setVisibility(View.VISIBLE);
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    setPanelVisibility(View.VISIBLE);
                    setBottomRootVisible(true);
                }

                newsLayout.setVisibility(View.GONE);

                requestKLineView();

                showContentView(klineView);

                // Refresh is false here, so the bottom page views are not cleared first;
                // fillWatchPanels clears watchItems itself when the reply arrives.
                requestListData(1, currentStock.category, currentStock.nameText, 6, klineCount, false);
                break;
            }

            case 1:
            {
                contentLayout.setVisibility(View.VISIBLE);

                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    setPanelVisibility(View.VISIBLE);
                    setBottomRootVisible(true);
                }

                newsLayout.setVisibility(View.GONE);

                // Each of the two requests calls showLoading; the reply handler dismisses the
                // indicator for each reply.
                requestQuoteStats();
                requestTrendData();

                showContentView(trendView);

                requestListData(1, currentStock.category, currentStock.nameText, 6, klineCount, false);
                break;
            }

            case 3:
                contentLayout.setVisibility(View.GONE);
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    setPanelVisibility(View.GONE);
                    setBottomRootVisible(false);
                }

                newsLayout.setVisibility(View.VISIBLE);
                showF10View();
                break;

            case 4:
                contentLayout.setVisibility(View.GONE);
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    setPanelVisibility(View.GONE);
                    setBottomRootVisible(false);
                }

                newsLayout.setVisibility(View.VISIBLE);

                showRadarView();
                break;

            default:
                break;
        }
    }

    private void refreshCurrentTab()
    {
        // Reloads the data of the current mode for a new stock without swapping views; the list
        // requests use refresh so old rows are cleared before the replies arrive.
        requestQuoteStats();

        switch (viewMode)
        {
            case 2:
                requestKLineView();
                requestListData(1, currentStock.category, currentStock.nameText, 6, klineCount, true);
                break;

            case 1:
                // The trend chart is reset and redrawn before its new data is requested, so the
                // old stock's line does not stay on screen.
                trendView.resetChartType();
                trendView.refreshChart();
                requestTrendData();
                requestListData(1, currentStock.category, currentStock.nameText, 6, klineCount, true);
                break;

            case 3:
                showLoading();
                requestNewsList(currentStock.category, currentStock.nameText);
                break;

            case 4:
                showLoading();
                requestListData(2, currentStock.category, currentStock.nameText, 50, 1, true);
                break;

            default:
                break;
        }
    }

    private void fillWatchList()
    {
        // Rows are appended to watchList, which requestListData cleared with refresh. An empty
        // reply shows the adapter footer; otherwise selectedIndex is clamped and a quote is
        // requested for that row, whose arg1 82 reply fills the header. Example: selectedIndex 5
        // with 3 rows becomes 0.
        ArrayList<TradeRecord> list = app.getRankList();

        for (int i = 0; i < list.size(); i++)
        {
            // Row text joins the date formatted from time and the time formatted from volume with
            // a space.
            watchList.add(new NewsItem(StockFormatter.formatDateDash(String.valueOf(list.get(i).time)) + " "
                    + StockFormatter.formatTimeColon(String.valueOf(list.get(i).volume)),
                    list.get(i).buyer, list.get(i).seller,
                    list.get(i).amount + "", list.get(i).direction));
        }

        if (watchList.size() == 0)
        {
            radarAdapter.addFooter();
            radarAdapter.notifyDataSetChanged();
        }
        else
        {
            if (selectedIndex >= watchList.size())
            {
                selectedIndex = 0;
            }
            NewsItem item = watchList.get(selectedIndex);
            requestQuote(Long.parseLong(item.getTag()));
        }
    }

    private void fillNewsList()
    {
        // Each pair gives a row whose title is second and whose tag is first; the tag is the
        // catalog sent to requestDetailData. Rows append to newsItems, which requestNewsList
        // cleared.
        ArrayList<StringPair> list = app.getDataListC();

        NewsItem item = null;
        for (int i = 0; i < list.size(); ++i)
        {
            item = new NewsItem("", list.get(i).second, "", list.get(i).first, 0);
            newsItems.add(item);
        }

        if (newsItems.size() == 0)
        {
            newsAdapter.addFooter();
            newsAdapter.notifyDataSetChanged();
        }
        else
        {
            if (newsItems.size() > 0)
            {
            }

            // The selection is clamped to row 0 when the new list is shorter, then the first text
            // page (offset 0) of that row is requested.
            if (newsSelectedIndex >= newsItems.size())
            {
                newsSelectedIndex = 0;
            }

            requestDetailData(currentStock.category, currentStock.nameText,
                    newsItems.get(newsSelectedIndex).getTag(), 0, 0);
        }
    }

    private void requestQuote(long stockCode)
    {
        // The handler is set on app before the request is sent so its reply reaches this activity.
        app.setMainHandler(listener);
        NetRequests.sendLongValue(app.netClient, stockCode);
    }

    private void requestDetailData(int market, String code, String catalog, int startPage, int pageCount)
    {
        // startPage gets 0 for a first page, or newsPageEnd when the touch listener asks for the
        // following text.
        app.setMainHandler(listener);
        NetRequests.sendCode93(app.netClient, market, code, catalog, startPage, pageCount);
    }

    private void fillWatchPanels()
    {
        // Reply to a type-1 list request: watchItems is rebuilt from the rank list and handed to
        // whichever bottom page views match the current level-2 state.
        ArrayList<TradeRecord> list = app.getRankList();

        watchItems.clear();

        for (int i = 0; i < list.size(); i++)
        {
            watchItems.add(new NewsInfo(StockFormatter.formatDateDash(String.valueOf(list.get(i).time)),
                    StockFormatter.formatTimeColon(String.valueOf(list.get(i).volume)),
                    list.get(i).buyer));
        }

        if (isLevel2Mode())
        {
            level2PageViews.setData(watchItems);
        }
        else
        {
            level1PageViews.setData(watchItems);
        }
        dismissLoading();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Logger.logInfoTag("StockInfo3Activity", "=====================onResume====================");

        // Reloads currentStock through switchStock, passing the object itself, then clears its
        // points and redraws an empty trend chart.
        switchStock(currentStock);

        currentStock.resetPoints();

        trendView.resetChartType();
        trendView.refreshChart();

        // A rotation that happened while paused is caught here by comparing with the stored
        // orientation, and the views are rebuilt in the same order as onConfigurationChanged.
        if (screenOrientation != getResources().getConfiguration().orientation)
        {
            setContentView(R.layout.stockinfo3);
            setupSearchButton();

            initSegment();
            setTabType(viewMode);
        }
        else
        {
            cycleType = 1;
            klineView.selectCycle(cycleType);

            // In trend mode setTabType(1) reloads the trend directly; otherwise only segment 1 is
            // selected on the control.
            if (viewMode == 1)
            {
                setTabType(1);
            }
            else
            {
                segmentControl.setSelectedID(1);
            }

            // QLMobile.lastErrorCode picks which stock list prev and next step through; a value
            // not listed leaves recentStocks null so those buttons do nothing, and 11 gives an
            // empty list on which stepping switches nothing.
            recentStocks = null;
            if (QLMobile.lastErrorCode == 21)
            {
                recentStocks = app.getStockSlotA();
            }
            else if (QLMobile.lastErrorCode == 17)
            {
                recentStocks = app.getStockSlotB();
            }
            else if (QLMobile.lastErrorCode == 12)
            {
                recentStocks = app.getMyStocks();
            }
            else if (QLMobile.lastErrorCode == 33)
            {
                recentStocks = app.getScrollStocks();
            }
            else if (QLMobile.lastErrorCode == 11)
            {
                recentStocks = new ArrayList<Quote>();
            }
            else if (QLMobile.lastErrorCode == 18)
            {
                recentStocks = app.getStockSlotB();
            }
            else if (QLMobile.lastErrorCode == 19)
            {
                recentStocks = app.getStockSlotB();
            }
            else if (QLMobile.lastErrorCode == 32)
            {
                recentStocks = app.getStockSlotB();
            }

            // recentIndex is the position of the market stock matched by nameText and category, or
            // 0 when no entry matches.
            if (recentStocks != null)
            {
                Quote stock = app.getMarketStock();
                recentIndex = 0;
                for (int i = 0; i < recentStocks.size(); i++)
                {
                    if (recentStocks.get(i).nameText.equals(stock.nameText) && recentStocks.get(i).category == stock.category)
                    {
                        recentIndex = i;
                        break;
                    }
                }
            }

            // Set while this page is resumed and cleared to 0 in onPause.
            QLMobile.tradeFlagY = 34;
            app.stockPager.setHandler(listener);
            requestListData(1, currentStock.category, currentStock.nameText, 6, klineCount, true);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clearing lastDetailStock makes the next open of the detail panel request its rows again.
        QLMobile.tradeFlagY = 0;
        lastDetailStock.category = 0;
        lastDetailStock.nameText = "000000";
    }

    private void requestQuoteStats()
    {
        // Sends the current stock's category, nameText and flag with zhuliFlag; the reply arrives
        // as arg1 10 or 14 and redraws the panels.
        showLoading();
        app.setMainHandler(listener);
        NetRequests.sendLoginBlock
                (
                        app.netClient,
                        currentStock.category,
                        currentStock.nameText,
                        currentStock.flag,
                        30,
                        zhuliFlag
                );
    }

    private void requestTrendData()
    {
        // The chart and its info are cleared before the request so the previous stock's trend is
        // not shown while waiting.
        trendView.clearData();
        trendView.hideTrendInfo();

        showLoading();
        app.setMainHandler(listener);
        if (zhuliFlag)
        {
            NetRequests.sendTypedText(app.netClient, currentStock.category, currentStock.nameText, currentStock.flag, 101);
        }
        else
        {
            NetRequests.sendTypedText(app.netClient, currentStock.category, currentStock.nameText, currentStock.flag, 13);
        }
    }

    private void requestKLine(int type)
    {
        // Receives the negative types built by ViewEventListener and sends them with
        // currentStock.firstIndex and the code chosen by zhuliFlag.
        trendView.clearData();

        showLoading();
        app.setMainHandler(listener);
        if (zhuliFlag)
        {
            NetRequests.sendItems(app.netClient,
                    currentStock,
                    type,
                    currentStock.firstIndex,
                    101
            );
        }
        else
        {
            NetRequests.sendItems(app.netClient,
                    currentStock,
                    type,
                    currentStock.firstIndex,
                    13
            );
        }
    }

    private void requestKLineView()
    {
        // Clears app's index list and reloads the K-line view before showing it; the arg1 31 reply
        // then scrolls it to the end and redraws it.
        app.clearIndexList();
        klineView.reloadData();
        klineView.setZhuliFlag(zhuliFlag);
        showContentView(klineView);
        app.setMainHandler(listener);
        if (zhuliFlag)
        {
            NetRequests.sendCode102
                    (
                            app.netClient,
                            currentStock.category,
                            currentStock.nameText,
                            currentStock.flag,
                            cycleType,
                            29991231,
                            300,
                            102
                    );
        }
        else
        {
            NetRequests.sendCode102
                    (
                            app.netClient,
                            currentStock.category,
                            currentStock.nameText,
                            currentStock.flag,
                            cycleType,
                            29991231,
                            300,
                            15
                    );
        }
    }

    private void requestListData(int type, int market, String code, int startPage, int pageCount, boolean refresh)
    {
        // loadType is recorded before sending so the arg1 81 reply knows where to go. With
        // refresh, type 1 clears watchItems and the page views of the current level, and any other
        // type clears the radar header, list and footer.
        loadType = type;
        app.setMainHandler(listener);

        if (type == 1)
        {
            if (refresh)
            {
                watchItems.clear();
                if (isLevel2Mode())
                {
                    level2PageViews.clear();
                }
                else
                {
                    level1PageViews.clear();
                }
            }
        }
        else
        {
            if (refresh)
            {
                watchTextViews[0].setText("");
                watchTextViews[1].setText("");
                watchTextViews[2].setText("");
                watchList.clear();
                radarAdapter.removeFooter();
            }
        }

        NetRequests.sendQueryInfo(app.netClient, market, code, startPage, pageCount);
    }

    private void requestNewsList(int market, String code)
    {
        // F10 texts, rows and footer are cleared before sending so the arg1 92 reply builds its
        // list from empty.
        app.setMainHandler(listener);
        newsTextViews[0].setText("");
        newsTextViews[1].setText("");
        newsTextViews[2].setText("");
        newsItems.clear();
        newsAdapter.removeFooter();
        NetRequests.sendCode92(app.netClient, market, code);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Handles the rotation in place: the search popup is dismissed since its views are about
        // to be replaced, and the layout is rebuilt. initSegment already stores the new
        // orientation, so setTabType sees it and the later reassignment gives the same value.
        super.onConfigurationChanged(newConfig);

        if (screenOrientation != newConfig.orientation)
        {
            if (app.searchPopup != null && app.searchPopup.isShowing())
            {
                app.searchPopup.dismiss();
            }

            setContentView(R.layout.stockinfo3);
            setupSearchButton();

            initSegment();
            setTabType(viewMode);

            screenOrientation = getResources().getConfiguration().orientation;
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
            {
                // In portrait, modes 1 to 3 reload the bottom page views; radar mode does not.
                int cycleCount = 6;
                switch (this.viewMode)
                {
                    case 1:
                    case 2:
                    case 3:
                        requestListData(1, currentStock.category, currentStock.nameText, cycleCount, klineCount, true);
                        break;

                    default:
                        break;
                }
            }
            else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
            }
            dismissLoading();

            // Restores a detail panel the user closed before rotating.
            if (!detailExpanded)
            {
                detailPanel.setHiden();
            }

            // The bottom tab goes back to 0 and its views are shown to match.
            bottomTabIndex = 0;
            updateQueueVisibility();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns false for every key without calling super, so no key is handled by this
        // activity's onKeyDown.
        return false;
    }

    /**
     * Position in recentStocks, set in onResume and stepped with wrap-around by the two methods
     * below.
     */
    private int recentIndex = -1;
    ArrayList<Quote> recentStocks = null;

    private void selectPrevStock()
    {
        // Steps backward with wrap-around: with 5 stocks index 0 becomes 4. On an empty list the
        // index becomes -1 and no switch happens.
        if (recentStocks == null)
        {
            return;
        }
        if (recentIndex > 0)
        {
            recentIndex--;
        }
        else
        {
            recentIndex = recentStocks.size() - 1;
        }
        if (recentStocks.size() != 0)
        {
            switchStock(recentStocks.get(recentIndex));
        }
    }

    private void selectNextStock()
    {
        // Steps forward with wrap-around: with 5 stocks index 4 becomes 0.
        if (recentStocks == null)
        {
            return;
        }
        if (recentIndex < recentStocks.size() - 1)
        {
            recentIndex++;
        }
        else
        {
            recentIndex = 0;
        }
        if (recentStocks.size() != 0)
        {
            switchStock(recentStocks.get(recentIndex));
        }
    }

    private void switchStock(Quote stock)
    {
        // Records the stock as recent, clears the old data, copies identity fields into
        // currentStock and redraws. wasLevel2 is set only after refreshStockPanels, so that call
        // can also rebuild the bottom panel when the level-2 state changed, before
        // refreshBottomPanel runs again at the end.
        updateRecentStock(stock);
        resetStockState();
        currentStock.nameText = stock.nameText;
        currentStock.codeText = stock.codeText;
        currentStock.category = stock.category;
        currentStock.flag = stock.flag;
        boolean followed = app.hasMyStock(currentStock.nameText, currentStock.category);
        stockNamePanel.setFollowed(followed);
        setPanelVisibility(contentVisibility);

        refreshStockPanels();

        wasLevel2 = isLevel2Mode();

        refreshCurrentTab();
        refreshBottomPanel();
    }

    private void confirmRemoveWatch()
    {
        // On confirm, the first entry of app's list matching nameText and category is removed by
        // index, then the toast shows and the star turns off.
        String msg = "从自选股中删除  " + currentStock.nameText + " " + currentStock.codeText + " ?";
        new AlertDialog.Builder(this)
                .setTitle("确认")
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int index = -1;
                        int size = app.getMyStocks().size();
                        for (int i = 0; i < size; i++)
                        {
                            if (currentStock.nameText.equals(app.getMyStocks().get(i).nameText) &&
                                    currentStock.category == app.getMyStocks().get(i).category)
                            {
                                index = i;
                                break;
                            }
                        }
                        app.removeMyStockAt(index);
                        MessageToast.showToast(context, "已成功删除！");
                        stockNamePanel.setFollowed(false);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .show();
    }

    /* clear all data. */
    private void resetStockState()
    {
        currentStock.reset();
        holdingList.clear();
        // Selections go back to the first row so the next list replies start at row 0.
        selectedIndex = 0;
        newsSelectedIndex = 0;
        clearDetailData();
    }

    @Override
    public void selectItem(View view, int index)
    {
        // The search row carries the code in item_code's tag, the name in item_name's text, and a
        // byte array tag holding category at 0 and flag at 1.
        app.searchPopup.dismiss();
        TextView itemCode = (TextView) view.findViewById(R.id.item_code);
        TextView itemName = (TextView) view.findViewById(R.id.item_name);
        byte[] tags = (byte[]) itemName.getTag();

        currentStock.nameText = (String) itemCode.getTag();
        currentStock.codeText = itemName.getText().toString();
        currentStock.category = tags[0];
        currentStock.flag = tags[1];

        switchStock(currentStock);
    }

    private void refreshStockPanels()
    {
        // The name panel is always updated; when isSuspended is true only the index panel is
        // bound, otherwise the price panels are, and the bottom panel is rebuilt when the level-2
        // state differs from wasLevel2.
        stockNamePanel.setQuote(currentStock);

        if (currentStock.isSuspended())
        {
            indexPanel.bindData(currentStock);
        }
        else
        {
            refreshPanelsFor(currentStock);

            boolean isLevel2NowFlag = isLevel2Mode();
            if (isLevel2NowFlag != wasLevel2)
            {
                refreshBottomPanel();
                wasLevel2 = isLevel2NowFlag;
            }
        }
    }

    private int contentVisibility;

    private void setPanelVisibility(int visibility)
    {
        // Stores the value for later calls. VISIBLE shows the index layout when isSuspended is
        // true and the price layout otherwise; GONE hides both; any other value is only stored.
        switch (contentVisibility = visibility)
        {
            case View.VISIBLE:
                if (currentStock.isSuspended())
                {
                    indexLayout.setVisibility(visibility);
                    priceLayout.setVisibility(View.GONE);
                }
                else
                {
                    indexLayout.setVisibility(View.GONE);
                    priceLayout.setVisibility(visibility);
                }
                break;

            case View.GONE:
                indexLayout.setVisibility(visibility);
                priceLayout.setVisibility(visibility);
                break;

            default:
                break;
        }
    }

    private void updateRecentStock(Quote stock)
    {
        app.addPreferenceStock(stock);
    }

    @Override
    public void onDataRefresh()
    {
        super.onDataRefresh();
        // Both selections are reset so the reload opens the first rows of the lists.
        selectedIndex = 0;
        newsSelectedIndex = 0;
        switchStock(currentStock);
    }

    private void initPanels()
    {
        initLevel2();
        initPricePanels();
    }

    private void refreshBottomPanel()
    {
        updateBottomLayout();
        updateTabButtons();
    }

    private void refreshAll()
    {
        refreshBottomPanel();
    }

    private void refreshPanelsFor(Quote quote)
    {
        refreshQueueViews();
        updatePanelData(quote);
    }

    private void setBottomRootVisible(boolean visible)
    {
        // Looked up on each call so it finds the view of the current layout after setContentView.
        bottomRootView = findViewById(R.id.bottom_root);
        if (visible)
            bottomRootView.setVisibility(View.VISIBLE);
        else
            bottomRootView.setVisibility(View.GONE);
    }

    private void initLevel2()
    {
        bottomLevel1View = findViewById(R.id.bottom_panel_level1);
        bottomLevel2View = findViewById(R.id.bottom_panel_level2);

        // A tap on a row of either page view stores its index and selects the fourth segment,
        // which initSegment creates as the 雷达 radar button.
        level1PageViews = (PageViews) bottomLevel1View.findViewById(R.id.container);
        level1PageViews.setOnPageItemClickListener(new PageViews.OnPageItemClickListener()
        {
            @Override
            public void onPageItemClick(View view, int index)
            {
                selectedIndex = index;
                segmentControl.setSelectedIndex(3);
            }
        });

        level2PageViews = (PageViews) bottomLevel2View.findViewById(R.id.container);
        level2PageViews.setOnPageItemClickListener(new PageViews.OnPageItemClickListener()
        {
            @Override
            public void onPageItemClick(View view, int index)
            {
                selectedIndex = index;
                segmentControl.setSelectedIndex(3);
            }
        });

        // The radio buttons and queue views exist only in the level-2 bottom layout.
        initRadioButtons(bottomLevel2View);
    }

    private boolean isLevel2Mode()
    {
        // False whenever isSuspended is true; otherwise true for a warrant with hkFlag 2, for
        // category 1 with hgtFlag 1, or for category 2 with sgtFlag 1. Example: a non-warrant in
        // category 2 with sgtFlag 1 gives true.
        boolean level2State = false;

        if (!currentStock.isSuspended())
        {
            if (currentStock.isWarrant() && app.hkFlag == 2)
            {
                level2State = true;
            }
            else if (currentStock.category == 1 && app.hgtFlag == 1)
            {
                level2State = true;
            }
            else if (currentStock.category == 2 && app.sgtFlag == 1)
            {
                level2State = true;
            }
        }
        return level2State;
    }

    private void updateBottomLayout()
    {
        // Only the level-2 layout has a bottom tab, so only it applies the queue visibility.
        if (isLevel2Mode())
        {
            bottomLevel1View.setVisibility(View.GONE);
            bottomLevel2View.setVisibility(View.VISIBLE);
            updateQueueVisibility();
        }
        else
        {
            bottomLevel1View.setVisibility(View.VISIBLE);
            bottomLevel2View.setVisibility(View.GONE);
        }
    }

    private void initRadioButtons(View rootView)
    {
        bottomRadioButtons = new RadioButton[2];
        bottomRadioButtons[0] = (RadioButton) rootView.findViewById(R.id.bottom_root_btn_0);
        bottomRadioButtons[1] = (RadioButton) rootView.findViewById(R.id.bottom_root_btn_1);
        bottomRadioButtons[0].setOnCheckedChangeListener(bottomRadioListener);
        bottomRadioButtons[1].setOnCheckedChangeListener(bottomRadioListener);

        queueView = (QueueView) rootView.findViewById(R.id.queueView);
        queueViewHk = (QueueView_hk) rootView.findViewById(R.id.queueView_hk);
    }

    private void updateQueueVisibility()
    {
        // Tab 0 shows queueView for a non-warrant and queueViewHk for a warrant, tab 1 shows the
        // page views; other values change nothing.
        if (bottomTabIndex == 0)
        {
            if (!currentStock.isWarrant())
            {
                queueView.setVisibility(View.VISIBLE);
                level2PageViews.setVisibility(View.GONE);
                queueViewHk.setVisibility(View.GONE);
            }
            else
            {
                queueView.setVisibility(View.GONE);
                level2PageViews.setVisibility(View.GONE);
                queueViewHk.setVisibility(View.VISIBLE);
            }
        }
        else if (bottomTabIndex == 1)
        {
            queueView.setVisibility(View.GONE);
            level2PageViews.setVisibility(View.VISIBLE);
            queueViewHk.setVisibility(View.GONE);
        }
    }

    private void refreshQueueViews()
    {
        // isShown checks the view and all its ancestors, so a queue view is updated only while it
        // and the level-2 panel are on screen.
        if (queueView != null && bottomLevel2View.isShown() && queueView.isShown())
        {
            queueView.updateQuotes(currentStock);
        }
        if (queueViewHk != null && bottomLevel2View.isShown() && queueViewHk.isShown())
        {
            queueViewHk.setData(currentStock);
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    private void initPricePanels()
    {
        // Wires the two price panels to the quick order listeners and finds the detail, finance
        // and futures panels, then builds the tab arrays in index order.
        level1PricePanel = (PricePanelLevel1) findViewById(R.id.pricePanelLevel1);
        level1PricePanel.setOnBuyClickListener(priceBuyListener1);
        level1PricePanel.setOnSellClickListener(priceSellListener1);

        level2PricePanel = (PricePanel2) findViewById(R.id.pricePanelLevel2);
        level2PricePanel.setOnBuyClickListener(priceBuyListener2);
        level2PricePanel.setOnSellClickListener(priceSellListener2);

        // detail panel
        detailPanel = (DetailPanel2) findViewById(R.id.detailPanel2);
        // finance panel
        financePanel = (FinancePanel) findViewById(R.id.financePanel);
        //qi huo panel
        qiHuoPanel = (QiHuoPanel) findViewById(R.id.qiHuoPanel);

        // The detail panel's own update request reloads rows only while the panel is open.
        detailPanel.setOnUpdateListener(new DetailPanel2.OnUpdateListener()
        {
            @Override
            public void onUpdate()
            {
                refreshDetailIfShown(currentStock);
            }
        });

        detailPanel.setOnOpenedListener(new DetailPanel2.OnOpenedListener()
        {
            @Override
            public void onOpened(View view)
            {
                detailExpanded = true;
                // Opening again on the stock already requested sends nothing; a new stock is
                // recorded, its old rows cleared and rows requested.
                if (lastDetailStock.category == currentStock.category &&
                        lastDetailStock.nameText.equals(currentStock.nameText))
                {
                    Logger.logInfoTag("StockInfo3Activity", "It is the same stock. No need to request.");
                }
                else
                {
                    lastDetailStock.category = currentStock.category;
                    lastDetailStock.nameText = currentStock.nameText;

                    clearDetailData();
                    requestDetailPanel(currentStock.category,
                            currentStock.nameText, 1, 0, -1, 30);
                }
            }
        });

        detailPanel.setOnClosedListener(new DetailPanel2.OnClosedListener()
        {
            @Override
            public void onClosed(View view)
            {
                detailExpanded = false;
            }
        });

        // The order here fixes which panel each tab index shows and must match the button indices
        // used by tabCheckListener.
        tabPanels = new View[tabCount];
        tabPanels[0] = level1PricePanel;
        tabPanels[1] = level2PricePanel;
        tabPanels[2] = detailPanel;
        tabPanels[3] = financePanel;
        tabPanels[4] = qiHuoPanel;

        tabButtons = new RadioButton[tabCount];
        tabButtons[0] = (RadioButton) findViewById(R.id.btn_0);
        tabButtons[0].setOnCheckedChangeListener(tabCheckListener);
        tabButtons[1] = (RadioButton) findViewById(R.id.btn_1);
        tabButtons[1].setOnCheckedChangeListener(tabCheckListener);
        tabButtons[2] = (RadioButton) findViewById(R.id.btn_2);
        tabButtons[2].setOnCheckedChangeListener(tabCheckListener);
        tabButtons[3] = (RadioButton) findViewById(R.id.btn_3);
        tabButtons[3].setOnCheckedChangeListener(tabCheckListener);
        tabButtons[4] = (RadioButton) findViewById(R.id.btn_4);
        tabButtons[4].setOnCheckedChangeListener(tabCheckListener);
    }

    private void updateTabButtons()
    {
        // Level-2 shows tabs 1 to 3 and moves a tab of -1 or 0 to 1; other stocks always use tab
        // 0, with tab 4 beside it when isDerivative is true and tab 3 otherwise.
        detailFlag = true;
        if (isLevel2Mode())
        {
            if (tabIndex == -1 || tabIndex == 0)
            {
                tabIndex = 1;
            }
            tabButtons[0].setVisibility(View.GONE);
            tabButtons[1].setVisibility(View.VISIBLE);
            tabButtons[2].setVisibility(View.VISIBLE);
            tabButtons[3].setVisibility(View.VISIBLE);
            tabButtons[4].setVisibility(View.GONE);

            level1PricePanel.setVisibility(View.GONE);
        }
        else
        {
            // 五档或者期货模式
            if (currentStock.isDerivative())
            {
                // 期货模式
                tabIndex = 0;

                tabButtons[0].setVisibility(View.VISIBLE);
                tabButtons[1].setVisibility(View.GONE);
                tabButtons[2].setVisibility(View.GONE);
                tabButtons[3].setVisibility(View.GONE);
                tabButtons[4].setVisibility(View.VISIBLE);
            }
            else
            {
                // 五挡模式
                tabIndex = 0;

                tabButtons[0].setVisibility(View.VISIBLE);
                tabButtons[1].setVisibility(View.GONE);
                tabButtons[2].setVisibility(View.GONE);
                tabButtons[3].setVisibility(View.VISIBLE);
                tabButtons[4].setVisibility(View.GONE);
            }
        }

        // Checking the button reaches showTabContent through tabCheckListener when the checked
        // state changes.
        tabButtons[tabIndex].setChecked(true);
    }

    private void showTabContent()
    {
        // Exactly one panel is left visible; with tabIndex -1 all five are hidden.
        for (int i = 0; i < tabCount; i++)
        {
            tabPanels[i].setVisibility(i == tabIndex ? View.VISIBLE : View.GONE);
        }
    }

    private void updatePanelData(Quote quote)
    {
        // holdingList and detailData are read again from app so each update uses the latest data.
        holdingList = app.getNewsList();
        detailData = app.getMarketSnapshot();

        // Level-2 fills the level-2 price, detail and finance panels; otherwise the level-1 price
        // panel with the futures panel when isDerivative is true, or with the finance panel when
        // it is false.
        if (isLevel2Mode())
        {
            level2PricePanel.updateQuotes(quote);
            detailPanel.refresh(quote, holdingList, detailData.tradeRows);
            financePanel.bindQuote(quote);
        }
        else
        {
            if (quote.isDerivative())
            {
                level1PricePanel.setQuoteData(quote, holdingList);
                qiHuoPanel.updateQuotes(quote);
            }
            else
            {
                level1PricePanel.setQuoteData(quote, holdingList);
                financePanel.bindQuote(quote);
            }
        }
    }

    private void clearDetailData()
    {
        // Only a list that has rows is cleared; the detail panel rows are cleared with it so both
        // stay empty together.
        if (detailData != null && detailData.tradeRows != null && detailData.tradeRows.size() > 0)
        {
            detailData.tradeRows.clear();
            detailPanel.clearRows();
        }
    }

    private void requestDetailPanel(int market, String code, int startPage, int pageCount, int rows, int type)
    {
        app.setMainHandler(listener);
        NetRequests.sendCode2(app.netClient, market, code, startPage, pageCount, rows, type);
    }

    private void refreshDetailIfShown(Quote quote)
    {
        // Uses the same arguments as the open listener's request.
        if (detailPanel.isExpanded())
        {
            requestDetailPanel(quote.category, quote.nameText, 1, 0, -1, 30);
        }
    }

    /**
     * Rows shared by both bottom page views, rebuilt by fillWatchPanels.
     */
    private ArrayList<NewsInfo> watchItems = new ArrayList<NewsInfo>();
    private TextView[] watchTextViews = new TextView[3];
    /**
     * Selected F10 catalog row, reset on stock change and clamped by fillNewsList.
     */
    private int newsSelectedIndex = 0;
    private int screenOrientation;
    LinearLayout.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * F10 paging state: newsAppend means more text remains, newsPageEnd is the offset of the next
     * request, lastLoadedPage the offset already requested (-1 for none), and loadingMoreFlag is
     * armed during a pull and used up on release.
     */
    private boolean newsAppend = false;
    private int newsPageEnd = 0;
    private int lastLoadedPage = -1;
    private boolean loadingMoreFlag = false;

    // true when not auto-logged in to trading, or the market is one of the listed categories
    private boolean isExcludedMarket()
    {
        return !QLMobile.tradeAutoLogin
                || (currentStock.category == 3
                || currentStock.category == 4
                || currentStock.category == 5
                || currentStock.category == 6
                || currentStock.category == 7
                || currentStock.category == 10);
    }
}
