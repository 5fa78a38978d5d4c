/*
 * Draws a scrollable, zoomable candlestick chart of the quote returned by QLMobile.getMarketStock,
 * with moving-average lines in an upper price panel, one switchable indicator in a lower panel,
 * and a top strip holding period and price-adjustment controls. The outer FrameLayout owns the
 * controls, popups and gesture routing, and it shares cycle, techType, fuquanType, selectedBar and
 * infoShowing with the inner KLine view. KLine does the layout maths, loads and adjusts bars from
 * the application object, and repaints everything from that cached list on each onDraw. Touches go
 * through a GestureDetector: taps and drags select bars or cycle indicators, horizontal scrolls
 * pan, and long vertical flings zoom.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.FeeSchedule;
import obnonia.qlmobile.data.KLineData;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.ArrayFilter;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.tools.StockFormatter;

/**
 * Acts as its own touch listener and as the gesture callback, so every touch on the container,
 * including touches that land on the chart child, is turned into gesture calls by the single
 * detector built in initViews.
 */
public class KLineView extends FrameLayout implements GestureDetector.OnGestureListener,
        View.OnTouchListener {
    /**
     * Public so that callers can reach reloadData, zoom and the other chart operations directly;
     * the outer class also reads its private geometry fields, which Java allows for an inner
     * class.
     */
    public KLine chart;
    private SegmentControl segmentControl;
    private IButton settingButton, techSwitchButton, fuquanButton;
    private Context context;
    /**
     * These defaults apply only until initViews replaces them with dimension resources; segWidth
     * keeps 336 when the orientation is neither portrait nor landscape.
     */
    private int segWidth = 336, segHeight = 30, topHeight = 36, techLineHeight = 24;
    private int techBtnWidth = 23, techBtnHeight = 20;
    private IButton techSettingButton;
    private GestureDetector gestureDetector;
    /**
     * cycle holds one of the segment ids passed to createButton, techType picks the drawAll
     * branch, and fuquanType picks the price adjustment applied in loadData. initViews sets cycle
     * and techType to 1, and chart.reset forces fuquanType back to 1.
     */
    private int cycle = 0, techType = 0, fuquanType = 1;
    private int textHeight;
    /**
     * Assigned by KLine.initPaints and again on each loadData. initTechPopup reads it, so the
     * chart must be constructed before the tech popup is built.
     */
    private Quote userRights;
    private QLMobile app;
    /**
     * Index into chart.items of the bar shown by the info popup, the crosshair and the legend
     * values; both this class and KLine write it, and it can briefly point past the data after a
     * reload shrinks the list.
     */
    private int selectedBar;
    private float fontSize;
    /**
     * scrollToEnd is consumed once by the next loadData; infoShowing is true from the first
     * showInfo until hideInfo removes the popup.
     */
    private boolean scrollToEnd, infoShowing;
    private PopKLineInfo infoPopup;
    private LayoutParams infoLayoutParams, arrowLayoutParams;
    private View arrowPanel;
    private Button leftButton, rightButton, upButton, downButton;
    private FuquanPopupWindow fuquanPopup;
    private IndicatorSwitchPopup techPopup;
    private ItemClickCallback viewEventListener;
    /**
     * When set, tapping the indicator panel cycles techType through 16..18 instead of the ordinary
     * indicator ids, and setZhuliFlag clamps techType into the matching range.
     */
    private boolean zhuliEnabled;

    /**
     * The segment callback calls this listener without a null check, so it has to be set before
     * the user can tap a period button; the listener receives the tapped segment id, not its
     * position.
     */
    public void setViewEventListener(ItemClickCallback listener) {
        this.viewEventListener = listener;
    }

    /**
     * Both constructors do the same work; the cast requires the application object to be a
     * QLMobile, and focusability lets the view receive touch-mode focus.
     */
    public KLineView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        app = (QLMobile) context.getApplicationContext();
        this.context = context;
        initViews();
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        app = (QLMobile) context.getApplicationContext();
        this.context = context;
        initViews();
    }

    /**
     * Builds the child views in z-order: chart first so the controls and popups sit on top of it.
     * The order also matters because creating the chart loads userRights, which initTechPopup
     * reads at the end.
     */
    private void initViews() {
        gestureDetector = new GestureDetector(this);
        setOnTouchListener(this);

        // Portrait and landscape use different segment widths; any other orientation value keeps
        // the default width.
        int orientation=this.getResources().getConfiguration().orientation;
        if (orientation==Configuration.ORIENTATION_PORTRAIT){
            segWidth = (int) getResources().getDimension(R.dimen.k_segwidth);
        }
        else if (orientation==Configuration.ORIENTATION_LANDSCAPE){
            segWidth = (int) getResources().getDimension(R.dimen.segwidth_l);
        }

        segHeight = (int) getResources().getDimension(R.dimen.segheight);
        topHeight = (int) getResources().getDimension(R.dimen.topheight);
        techLineHeight = (int) getResources()
                .getDimension(R.dimen.techline_h);
        techBtnWidth = (int) getResources()
                .getDimension(R.dimen.techbtn_w);
        techBtnHeight = (int) getResources()
                .getDimension(R.dimen.techbtn_h);
        fontSize = getResources().getDimension(R.dimen.font_small);
        // Cached text height used across the draw routines to shift labels up by a third or two
        // thirds of a line so they sit centred on a grid line.
        textHeight = StockFormatter.measureTextHeight(fontSize);
        // cycle 1 is the id given to the day button below, which setSelectedIndex(4) highlights,
        // so the initial state and the highlighted segment agree.
        cycle = 1;
        techType = 1;

        // The KLine constructor runs initPaints, which reads the market quote and MA
        // configuration, so this line must stay ahead of initTechPopup.
        chart = new KLine(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        addView(chart, params);

        // 周期选择
        segmentControl = new SegmentControl(context, 4);
        // Seven buttons of a fixed width share segWidth; the control itself is built with 4 and
        // the width call with 7, as the SegmentControl API requires here.
        segmentControl.setWidth(segWidth, segHeight, 7);
        segmentControl.setTextSize(fontSize);
        segmentControl.setBackground(R.drawable.seg_bg);
        // The last createButton argument is the id reported by onSegmentSelected and matched by
        // setSelectedID. Ids follow no display order: 5, 15, 30 and 60 minutes get 4, 6, 7 and 5,
        // while day, week and month get 1, 2 and 3.
        segmentControl.createButton("5分钟", R.drawable.bg_trans,
                R.drawable.seg_btn_s, R.drawable.seg_btn_h, 4);
        segmentControl.createButton("15分钟", R.drawable.bg_trans,
                R.drawable.seg_btn_s, R.drawable.seg_btn_h, 6);
        segmentControl.createButton("30分钟", R.drawable.bg_trans,
                R.drawable.seg_btn_s, R.drawable.seg_btn_h, 7);
        segmentControl.createButton("60分钟", R.drawable.bg_trans,
                R.drawable.seg_btn_s, R.drawable.seg_btn_h, 5);
        segmentControl.createButton("日线", R.drawable.bg_trans,
                R.drawable.seg_btn_s, R.drawable.seg_btn_h, 1);
        segmentControl.createButton("周线", R.drawable.bg_trans,
                R.drawable.seg_btn_s, R.drawable.seg_btn_h, 2);
        segmentControl.createButton("月线", R.drawable.bg_trans,
                R.drawable.seg_btn_s, R.drawable.seg_btn_h, 3);
        // Position 4 is the fifth button created, the day button with id 1, matching cycle = 1.
        segmentControl.setSelectedIndex(4);
        segmentControl.setOnSegmentChangedListener(new SegmentControl.SegmentChangeListener() {
            @Override
            public void onSegmentSelected(int segment) {
                // The view only reports a change here; cycle itself changes only through setCycle
                // or selectCycle, so tapping the already active period produces no callback.
                if (cycle != segment)
                    viewEventListener.onItemClicked(KLineView.this, segment);
            }
        });

        LayoutParams segParams = new LayoutParams(segWidth, segHeight, Gravity.LEFT);
        // The vertical margin centres the control inside the top strip, e.g. topHeight 36 and
        // segHeight 30 give a 3 px top margin.
        segParams.setMargins(5, (topHeight - segHeight) / 2, 0, 0);
        addView(segmentControl, segParams);

        // 复权按钮
        fuquanButton = new IButton(context, 1, IButton.STYLE_NORMAL);
        // The adjustment button sits at the right end of the top strip with the same vertical
        // centring as the period control.
        fuquanButton.setTextSize(fontSize);
        fuquanButton.setPressedDrawable(R.drawable.bg_btn_fq_h);
        fuquanButton.setDefaultDrawable(R.drawable.bg_btn_fq);
        fuquanButton.setOnClickListener(techClickListener);
        fuquanButton.setTitle("复权");
        LayoutParams fuquanParams = new LayoutParams(LayoutParams.WRAP_CONTENT, segHeight, Gravity.RIGHT);
        fuquanParams.setMargins(0, (topHeight - segHeight) / 2, 5, 0);
        addView(fuquanButton, fuquanParams);

        // 设置指标线按钮
        settingButton = new IButton(context, 1, IButton.STYLE_NORMAL);
        // This button sits just below the top strip on the right, in the MA legend row, and opens
        // the moving-average period settings.
        settingButton.setPressedDrawable(R.drawable.btn_setting_h);
        settingButton.setDefaultDrawable(R.drawable.btn_setting);
        settingButton.setOnClickListener(techClickListener);
        LayoutParams settingParams = new LayoutParams(techBtnWidth, techBtnHeight, Gravity.RIGHT);
        settingParams.setMargins(0, topHeight + 2, 5, 0);
        addView(settingButton, settingParams);

        // The adjustment popup is built once here; the indicator popup is built here and rebuilt
        // every time it is opened.
        initFuquanPopup();
        initTechPopup();
    }

    /**
     * One listener serves four buttons and dispatches on identity. techSwitchButton and
     * techSettingButton stay null until the first layout with a non-zero width, so before then
     * their branches cannot match.
     */
    private OnClickListener techClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == techSwitchButton) { // 切换指标
                // Rebuilding before showing lets the popup variant follow the current quote type,
                // which loadData may have changed since the last open.
                initTechPopup();
                techPopup.select(techType);
                techPopup.showAtLocation(chart, Gravity.CENTER, 60, 20);
            } else if (v == settingButton) { // 设置指标线
                KlineSettingDialog settingsDialog = new KlineSettingDialog(context);
                settingsDialog.setOnSettingsSavedListener(new KlineSettingDialog.OnSettingsSavedListener() {
                    @Override
                    public void onSaveClick() {
                        // MA periods are read in initMaData and MA values are computed only in
                        // loadData, so both must run, in this order, for saved settings to show.
                        chart.initMaData();
                        chart.reloadData();
                    }
                });
                settingsDialog.show(0);
            } else if (v == fuquanButton) { // 复权
                fuquanPopup.setSelectedIndex(fuquanType);
                // Drops the popup below the button with a fixed left shift and a vertical offset
                // of one legend row plus 10 px.
                fuquanPopup.showAsDropDown(fuquanButton, -30, techLineHeight + 10);
            } else if (v == techSettingButton) { // 子图指标参数
                // Ids 1 and 2 (volume and amount) and 11 (open interest) draw without parameters,
                // so a message is shown instead of the settings dialog.
                if (techType == 1 || techType == 2 || techType == 11) {
                    MessageToast.showDialog(context, "该指标无参数设置");
                    return;
                }
                KlineSettingDialog settingsDialog = new KlineSettingDialog(context);
                settingsDialog.setOnSettingsSavedListener(new KlineSettingDialog.OnSettingsSavedListener() {
                    @Override
                    public void onSaveClick() {
                        // Only invalidate is needed because the indicator routines read their
                        // parameters from the QLMobile defaultColumns arrays at draw time rather
                        // than in loadData.
                        invalidate();
                    }
                });
                settingsDialog.show(techType);
            }
        }
    };

    /**
     * Tapping the info popup resets the selection to the newest bar and removes both the popup and
     * the arrow panel.
     */
    private OnClickListener infoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedBar = app.getIndexCount() - 1;
            hideInfo();
        }
    };

    /**
     * The null check builds the popup only once. A new choice closes the popup and, if it differs
     * from the current type, reloads data because the adjustment is applied inside loadData.
     */
    private void initFuquanPopup() {
        if (fuquanPopup == null) {
            View view = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.pop_fuquan, null, false);

            fuquanPopup = new FuquanPopupWindow(context, view, fuquanType);
            fuquanPopup.setOnFuquanSelectListener(new FuquanPopupWindow.OnFuquanSelectListener() {
                @Override
                public void onFuquanSelect(FuquanPopupWindow popup,
                                           int newType) {
                    popup.dismiss();
                    if (fuquanType == newType)
                        return ;

                    fuquanType = newType;
                    chart.reloadData();
                }
            });
        }
    }

    /**
     * Called on every chart layout; it does nothing until the chart has a width. addViewInLayout
     * adds children without requesting another layout, which a call made during onLayout needs.
     * Both buttons hang from volumeTop, the top of the indicator legend row.
     */
    private void addTechButtons() {
        if (chart.bounds.width() == 0) return;

        if (techSettingButton == null) {
            Logger.logDebugTag("qlmobile", "KLineView----- addTechBtn -----");
            techSettingButton = new IButton(context, 1, IButton.STYLE_NORMAL);
            techSettingButton.setPressedDrawable(R.drawable.btn_setting_h);
            techSettingButton.setDefaultDrawable(R.drawable.btn_setting);
            techSettingButton.setOnClickListener(techClickListener);
            LayoutParams params = new LayoutParams(techBtnWidth, techBtnHeight,
                    Gravity.RIGHT);
            params.setMargins(0, chart.volumeTop + 2, 5, 0);
            // Index -1 appends the button after existing children so it is drawn above the chart.
            addViewInLayout(techSettingButton, -1, params);
        }

        if (techSwitchButton == null) {
            techSwitchButton = new IButton(context, 1, IButton.STYLE_NORMAL);
            techSwitchButton.setPressedDrawable(R.drawable.btn_tech_h);
            techSwitchButton.setDefaultDrawable(R.drawable.btn_tech);
            techSwitchButton.setOnClickListener(techClickListener);
            LayoutParams params = new LayoutParams(techBtnWidth, techBtnHeight,
                    Gravity.RIGHT);
            // The extra right margin of techBtnWidth + 20 puts the switch button to the left of
            // the settings button in the same row.
            params.setMargins(0, chart.volumeTop + 2, techBtnWidth + 20, 0);
            addViewInLayout(techSwitchButton, -1, params);
        }
    }

    /**
     * Clearing the fields lets the next addTechButtons recreate both buttons at the new volumeTop
     * after a layout change.
     */
    private void removeTechButtons() {
        if (techSettingButton != null) {
            removeView(techSettingButton);
            techSettingButton = null;
        }
        if (techSwitchButton != null) {
            removeView(techSwitchButton);
            techSwitchButton = null;
        }
    }

    /**
     * Inflates a fresh layout and popup on each call. The third constructor argument picks a
     * variant: 3 for bonds or options, 5 for other derivatives, 2 for everything else.
     */
    private void initTechPopup() {
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_switch_btn, null, false);

        if (userRights.isBond() || userRights.isOption()) {
            techPopup = new IndicatorSwitchPopup(context, view, 3);
        } else {
            boolean isDer = userRights.isDerivative();
            if (isDer && !userRights.isBond()) {
                techPopup = new IndicatorSwitchPopup(context, view, 5);
            } else {
                techPopup = new IndicatorSwitchPopup(context, view, 2);
            }
        }

        // Picking an indicator closes the popup, stores the id and redraws only the chart; no
        // reload is needed because indicators are computed during drawing.
        techPopup.setListener(new IndicatorSwitchPopup.SelectionListener() {
            @Override
            public void onSelected(int tech) {
                techPopup.dismiss();
                setTechType(tech);
                chart.invalidate();
            }
        });
    }

    /**
     * Recomputes bars while keeping scroll position, zoom, selection and adjustment. When the
     * popup is open, showInfo only pushes the new data into it.
     */
    public void refresh() {
        chart.reloadData();
        if (infoShowing)
            showInfo();
    }

    /**
     * Full reload: reset clears scroll, zoom and selection and forces adjustment type 1,
     * firstVisible -1 makes getShowNum pin the window to the newest bars, and the popup is closed.
     */
    public void reloadData() {
        chart.reset();
        chart.loadData();
        hideInfo();
    }

    public void showInfo() {
        // A selection outside the loaded bars, such as index 0 of an empty list, leaves the popup
        // untouched.
        if (selectedBar < 0 || selectedBar >= app.getIndexCount())
            return ;

        // The popup view and its layout params are created on the first call and reused
        // afterwards.
        if (infoPopup == null) {
            LayoutInflater inflater = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            infoPopup = (PopKLineInfo) inflater.inflate(R.layout.pop_klineinfo, null);
            infoLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.LEFT);
            infoPopup.setOnClickListener(infoClickListener);
        }

        // Placement happens only when the popup is first attached; while it is showing only its
        // data changes, so callers that need it on the other side call hideInfo first.
        if (!infoShowing) {
            int top = chart.chartTop;
            // The popup goes on the side away from the selected bar. With labelWidth 60 and
            // chartRight 800 the midpoint is 430, so a bar at x 500 puts the popup on the left at
            // margin 60.
            if (chart.xOfIndex(selectedBar) > (chart.labelWidth + chart.chartRight) / 2) {
                infoLayoutParams.gravity = Gravity.LEFT;
                infoLayoutParams.setMargins(chart.labelWidth, top, 0, 0);
            } else {
                infoLayoutParams.gravity = Gravity.RIGHT;
                infoLayoutParams.setMargins(0, top, 2, 0);
            }

            addView(infoPopup, infoLayoutParams);
            // addArrowPanel returns early once infoShowing is true, so it must be called before
            // the flag is set below.
            addArrowPanel();
        }

        infoShowing = true;
        // The popup gets the whole item list plus cycle and adjustment type so it can format the
        // selected bar and compare it with neighbours itself.
        infoPopup.setData(userRights, chart.items, cycle, selectedBar,
                fuquanType);
    }

    public void hideInfo() {
        // Before the popup has ever been created infoShowing is still false, so there is nothing
        // to remove.
        if (infoPopup != null) {
            removeView(infoPopup);
            infoShowing = false;
            removeArrowPanel();
        }
    }

    /**
     * Left and right step the selection by one bar; up and down widen or narrow bars without
     * dismissing the popup.
     */
    private OnClickListener arrowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == leftButton) {
                chart.moveSelection(-1);
            } else if (v == rightButton) {
                chart.moveSelection(1);
            } else if (v == upButton) {
                chart.zoom(1, false);
            } else if (v == downButton) {
                chart.zoom(-1, false);
            }
        }
    };

    /**
     * Guarded by infoShowing so the panel is added only once per popup showing; the view itself is
     * inflated once.
     */
    private void addArrowPanel() {
        if (infoShowing)
            return ;

        if (arrowPanel == null) {
            arrowPanel = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.pop_kline_btn, null);
            // A fixed 100 by 120 px box; onTouchUp ignores taps in a slightly larger 110 by 130 px
            // box at the same corner so presses on these buttons do not also reselect a bar.
            arrowLayoutParams = new LayoutParams(100, 120, Gravity.LEFT);

            leftButton = (Button) arrowPanel.findViewById(R.id.pop_btn_left);
            leftButton.setOnClickListener(arrowClickListener);
            rightButton = (Button) arrowPanel.findViewById(R.id.pop_btn_right);
            rightButton.setOnClickListener(arrowClickListener);
            upButton = (Button) arrowPanel.findViewById(R.id.pop_btn_up);
            upButton.setOnClickListener(arrowClickListener);
            downButton = (Button) arrowPanel.findViewById(R.id.pop_btn_down);
            downButton.setOnClickListener(arrowClickListener);
        }

        // Margins are recomputed on every add because labelWidth and volumeTop change with layout;
        // the panel sits at the plot's left edge just above the indicator legend row.
        arrowLayoutParams.setMargins(chart.labelWidth, chart.volumeTop - 120, 0, 0);
        addView(arrowPanel, arrowLayoutParams);
    }

    private void removeArrowPanel() {
        if (arrowPanel != null)
            removeView(arrowPanel);
    }

    /**
     * Updates the stored id and the highlighted segment only; nothing here reloads, so the chart
     * keeps the old bars until loadData runs again.
     */
    public void selectCycle(int newCycle) {
        if (cycle == newCycle)
            return ;

        cycle = newCycle;
        segmentControl.setSelectedID(cycle);
    }

    public void setScrollToEnd(boolean should) {
        scrollToEnd = should;
    }

    /**
     * Unlike selectCycle, this leaves the segment highlight unchanged.
     */
    public void setCycle(int value) {
        cycle = value;
    }

    public void setTechType(int value) {
        techType = value;
    }

    public int getTechType() {
        return this.techType;
    }

    /**
     * Clamps techType into the range the mode uses: with the flag off anything outside 1..8
     * becomes 1, with it on anything outside 16..18 becomes 16; e.g. techType 10 with the flag off
     * becomes 1.
     */
    public void setZhuliFlag(boolean bFlag) {
        zhuliEnabled = bFlag;
        if (!bFlag && (techType > 8 || techType < 1)) {
            techType = 1;
        } else if (bFlag && (techType > 18 || techType < 16)) {
            techType = 16;
        }
    }

    /**
     * Inner, non-static view so it reads and writes the outer state directly. Vertically it stacks
     * the top strip, the MA legend row, the price panel from chartTop to volumeTop, the indicator
     * legend row to techTop, and the indicator panel to chartBottom. Horizontally, value labels
     * fill 0..labelWidth and bar slots of barWidth + barGap start at labelWidth + barGap.
     */
    public class KLine extends View {
        /**
         * Position in the parent as passed to onLayout; a zero width means layout has not run yet,
         * which addTechButtons checks.
         */
        private Rect bounds;
        private Paint linePaint, paint;
        /**
         * Pixel geometry filled by computeLayout; chartRight0 and chartRight receive the same
         * value there.
         */
        private int chartLeft = 0, chartRight0 = 0, labelWidth = 0,
                chartRight = 0, chartTop = 0, volumeTop = 0, midY = 0,
                techTop = 0, chartBottom = 0;
        /**
         * A quarter of the price panel height, so midY ± halfRange marks the quarter rows; onFling
         * also uses it as a distance threshold.
         */
        private double halfRange = 0;
        private int gridColor, tech1Color, tech2Color, tech3Color, tech4Color,
                tech5Color, tech6Color;
        /**
         * barWidth and barGap are pixels; firstVisible is the index of the leftmost drawn bar,
         * with -1 meaning not yet positioned; maxVisible is how many slots fit; shownCount is how
         * many bars are actually drawn.
         */
        private int barWidth, barGap, firstVisible, maxVisible, shownCount;
        private KLineData.MaLine[] maLines;
        private ArrayList<KLineData> items;
        /**
         * Price range of the visible bars and MA values set by drawMa; drawBoll starts from these
         * and widens them.
         */
        private int maxValue, minValue;
        /**
         * Count of loaded bars, compared with items.size() in drawAll to detect a stale load.
         */
        private int dataCount = 0;

        public KLine(Context context) {
            super(context);
            initPaints();
        }

        /**
         * Runs from the constructor, before the rest of initViews; it also sets the initial scroll
         * and bar size and loads the quote used by initTechPopup.
         */
        private void initPaints() {
            bounds = new Rect();

            paint = new Paint();
            linePaint = new Paint();
            paint.setAntiAlias(true);
            firstVisible = -1;
            barGap = 3;
            barWidth = 5;

            gridColor = getResources().getColor(R.color.bg_frame);
            tech1Color = getResources().getColor(R.color.kline_tech1);
            tech2Color = getResources().getColor(R.color.kline_tech2);
            tech3Color = getResources().getColor(R.color.kline_tech3);
            tech4Color = getResources().getColor(R.color.kline_tech4);
            tech5Color = getResources().getColor(R.color.kline_tech5);
            tech6Color = getResources().getColor(R.color.kline_tech6);

            // The first userRights assignment happens here, which is why the outer view can build
            // its tech popup right after creating the chart.
            userRights = app.getMarketStock();
            items = new ArrayList<>();
            maLines = new KLineData.MaLine[6];

            initMaData();
        }

        /**
         * Creates six new MaLine objects with periods from the first six entries of
         * defaultColumnsA; previous values are replaced, so loadData has to run afterwards to fill
         * them.
         */
        private void initMaData() {
            int[] colors = new int[] { tech1Color, tech2Color, tech3Color, tech4Color, tech5Color,
                    tech6Color };
            int[] defColumns = QLMobile.defaultColumnsA;
            for (int i = 0; i < 6; i++) {
                maLines[i] = new KLineData.MaLine();
                maLines[i].period = defColumns[i];
                maLines[i].color = colors[i];
            }
        }

        /**
         * Restores scroll, bar width, selection and adjustment defaults without touching the
         * loaded items.
         */
        public void reset() {
            firstVisible = -1;
            barWidth = 5;
            selectedBar = 0;
            fuquanType = 1;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top,
                                int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            // Geometry and data are rebuilt only when the bounds change; the tech buttons are
            // dropped then so addTechButtons recreates them at the new volumeTop.
            if (changed) {
                bounds.set(left, top, right, bottom);
                computeLayout();
                loadData();
                Logger.logDebugTag("qlmobile", "KLineView----- onLayout -----");
                removeTechButtons();
            }
            // Runs on every layout; once the buttons exist it adds nothing.
            addTechButtons();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawAll(canvas);
        }

        /**
         * Example with bounds top 0, bottom 602, topHeight 36 and techLineHeight 24: chartTop 60,
         * chartBottom 600, height 540, volumeTop 420, techTop 444, midY 240, halfRange 90.
         */
        private void computeLayout() {
            chartLeft = bounds.left;
            chartRight0 = bounds.right;
            paint.setTextSize(fontSize);
            // The label column is as wide as an eight-character sample price in the current font,
            // so price labels right-aligned at labelWidth - 2 fit.
            labelWidth = (int) paint.measureText("12345.67");
            chartRight = chartRight0;
            chartTop = bounds.top + topHeight + techLineHeight;
            chartBottom = bounds.bottom - 2;
            int chartHeight = chartBottom - chartTop;
            // The price panel takes the top two thirds and the legend row plus indicator panel the
            // bottom third, rounded to the nearest pixel.
            volumeTop = (int) (chartBottom - chartHeight / 3.0 + 0.5);
            techTop = volumeTop + techLineHeight;
            midY = (int) ((chartTop + volumeTop) / 2.0 + 0.5);
            halfRange = (midY - chartTop) / 2.0;
        }

        /**
         * Rebuilds items from the application's bar list, marks dividend or split events, applies
         * the chosen adjustment, computes the six MA arrays, then resets the price range and
         * visible window.
         */
        private void loadData() {
            userRights = app.getMarketStock();

            dataCount = app.getIndexCount();
            items.clear();
            for (int i = 0; i < dataCount; i++) {
                KLineData k = new KLineData();
                k.setData(app.getIndexItem(i));
                items.add(k);
            }

            // 权息
            boolean eventHappened = false;
            // Events are merged only for cycle id 1, the day segment. The two-pointer walk assumes
            // both event and bar lists are sorted by ascending date; each matching effective event
            // stores i + 1 in the bar, so 0 means no event. E.g. an event at list position 2 marks
            // its bar with 3.
            int nEventCount = userRights.events.size();
            if (nEventCount > 0 && cycle == 1) {
                for (int i = 0, j = 0; i < nEventCount && j < dataCount; ) {
                    FeeSchedule event = userRights.events.get(i);
                    KLineData item = items.get(j);
                    if (event.date < item.date) {
                        ++i;
                    } else if (event.date > item.date) {
                        ++j;
                    } else {
                        if (event.isEffective()) {
                            item.eventIndex = i + 1; // [1...]
                            eventHappened = true;
                        }
                        ++i;
                        ++j;
                    }
                }
                // Type 2 walks event bars from newest to oldest and runs reverseFee over every
                // earlier bar, so a bar followed by two events is adjusted twice, newest event
                // first.
                if(fuquanType == 2&&eventHappened){
                    for (int i = dataCount - 1; i >= 0; --i) {
                        KLineData item = items.get(i);
                        if (item.eventIndex > 0) {
                            FeeSchedule event = userRights.events.get(item.eventIndex - 1);
                            for (int j = i - 1; j >= 0; --j) {
                                KLineData iItem = items.get(j);
                                iItem.open = ArrayFilter.reverseFee(iItem.open, event);
                                iItem.high = ArrayFilter.reverseFee(iItem.high, event);
                                iItem.low = ArrayFilter.reverseFee(iItem.low, event);
                                iItem.close = ArrayFilter.reverseFee(iItem.close, event);
                            }
                        }
                    }
                }
                else if (fuquanType == 3&&eventHappened) {
                    for (int i = 0, j = 0; i < dataCount; ++i) {
                        KLineData item = items.get(i);
                        if (item.eventIndex > 0) {
                            FeeSchedule event = userRights.events.get(item.eventIndex - 1);

                            for (j = i; j < dataCount; ++j) {
                                KLineData iItem = items.get(j);
                                iItem.open = ArrayFilter.applyFee(iItem.open, event);
                                iItem.high = ArrayFilter.applyFee(iItem.high, event);
                                iItem.low = ArrayFilter.applyFee(iItem.low, event);
                                iItem.close = ArrayFilter.applyFee(iItem.close, event);
                            }
                        }
                    }
                }

            }
            // Holds the closes after any adjustment above; the buffer has 800 slots, so the copy
            // assumes at most 800 bars.
            int[] tempInt = new int[800];
            for (int i = 0; i < dataCount; i++) {
                tempInt[i] = items.get(i).close;
            }

            // For type 1 with events, prices stay unadjusted but each MA is computed on a
            // continuous series: earlier closes are shifted with reverseFee, averaged, then
            // shifted back with applyFee in the same order, keeping the MA on the raw price scale.
            if (fuquanType == 1&&eventHappened) {
                for (int i = 0; i < 6; i++) {
                    DataUtil.clearInts(maLines[i].values);
                    // A period longer than the data leaves the line all zero, which drawMa's range
                    // scan skips and whose legend prints zero.
                    if (dataCount >= maLines[i].period) {
                        System.arraycopy(tempInt, 0, maLines[i].values, 0, dataCount);
                        for (int j = dataCount - 1; j >= 0; --j) {
                            KLineData item = items.get(j);
                            if (item.eventIndex > 0) {
                                FeeSchedule event = userRights.events.get(item.eventIndex - 1);
                                for (int k = j - 1; k >= 0; --k) {
                                    maLines[i].values[k] = ArrayFilter.reverseFee(maLines[i].values[k], event);
                                }
                            }
                        }
                        // Averages in place over dataCount values with the line's period.
                        ArrayFilter.movingAverageInt(maLines[i].values, dataCount, maLines[i].period);
                        for (int j = dataCount - 1; j >= 0; --j) {
                            KLineData item = items.get(j);
                            if (item.eventIndex > 0) {
                                FeeSchedule event = userRights.events.get(item.eventIndex - 1);
                                for (int k = j - 1; k >= 0; --k) {
                                    maLines[i].values[k] = ArrayFilter.applyFee(maLines[i].values[k], event);
                                }
                            }
                        }
                        // The first period - 1 values lack a full window; zero marks them as empty
                        // for the range scan in drawMa, and the MA path begins at index period -
                        // 1.
                        for (int k = 0; k < maLines[i].period - 1; ++k) {
                            maLines[i].values[k] = 0;
                        }
                    }
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    DataUtil.clearInts(maLines[i].values);
                    if (dataCount >= maLines[i].period) {
                        System.arraycopy(tempInt, 0, maLines[i].values, 0, dataCount);
                        ArrayFilter.movingAverageInt(maLines[i].values, dataCount, maLines[i].period);
                        for (int k = 0; k < maLines[i].period - 1; ++k) {
                            maLines[i].values[k] = 0;
                        }
                    }
                }
            }

            // One-shot request: selects the newest bar and clears itself so later reloads keep the
            // selection.
            if (scrollToEnd) {
                scrollToEnd = false;
                selectedBar = dataCount - 1;
            }

            // Cleared so drawMa recomputes the price range from the new bars on the next draw.
            maxValue = 0;
            minValue = 0;
            // Positions the visible window; with firstVisible -1 it pins the window to the newest
            // bars.
            getShowNum();
        }

        /**
         * Recomputes the data and schedules a redraw; scroll position and selection are kept.
         */
        public void reloadData() {
            loadData();
            invalidate();
        }

        /**
         * Draws back to front. drawMa must run before the indicator because it refreshes dataCount
         * and shownCount and sets maxValue and minValue, which drawBoll extends. The crosshair
         * goes last so it lies on top.
         */
        private void drawAll(Canvas canvas) {
            drawGrid(canvas);
            // A cached count that no longer matches the list forces a reload before drawing.
            if (dataCount != items.size()) {
                loadData();
            }

            drawMa(canvas);
            // Ids 1 and 2 both go to drawVolume, which reads volume for 1 and amount for 2; ids
            // not listed, such as 12..15, draw no indicator.
            if (techType == 1 || techType == 2) {
                drawVolume(canvas, techType);
            } else if (techType == 3) {
                drawMacd(canvas);
            } else if (techType == 4) {
                drawKdj(canvas);
            } else if (techType == 5) {
                drawRsi(canvas);
            } else if (techType == 7) {
                drawCci(canvas);
            } else if (techType == 6) {
                drawBias(canvas);
            } else if (techType == 8) {
                drawBoll(canvas);
            } else if (techType == 16) {
                drawMainForce(canvas);
            } else if (techType == 17) {
                drawFunds(canvas);
            } else if (techType == 18) {
                drawActivity(canvas);
            } else if (techType == 9) {
                drawAsi(canvas);
            } else if (techType == 10) {
                drawWr(canvas);
            } else if (techType == 11) {
                drawOpenInterest(canvas);
            }
            drawCrosshair(canvas);
        }

        /**
         * Solid lines mark the top-strip bottom, chartTop, volumeTop, techTop and the vertical
         * axis at labelWidth; the two top lines span the full width, the rest start at the axis.
         */
        protected void drawGrid(Canvas canvas) {
            linePaint.setAntiAlias(false);
            linePaint.setPathEffect(null);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(gridColor);
            canvas.drawLine(chartLeft, chartTop - techLineHeight, chartRight0 - 1, chartTop
                    - techLineHeight, linePaint);
            canvas.drawLine(chartLeft, chartTop, chartRight0 - 1, chartTop, linePaint);
            canvas.drawLine(labelWidth, volumeTop, chartRight - 1, volumeTop, linePaint);
            canvas.drawLine(labelWidth, techTop, chartRight - 1, techTop, linePaint);
            canvas.drawLine(labelWidth, chartTop, labelWidth, chartBottom, linePaint);

            // dash
            DashPathEffect ghostEffect = new DashPathEffect(new float[] { 3, 2 },
                    0);
            linePaint.setPathEffect(ghostEffect);
            Path path = new Path();

            // With midY 240 and halfRange 90 the dashed quarter lines fall at y 150 and 330,
            // matching the label rows in drawMa.
            int y = (int) (midY - halfRange + 0.5);
            path.moveTo(labelWidth, y);
            path.lineTo(chartRight - 1, y);
            y = (int) (midY + halfRange + 0.5);
            path.moveTo(labelWidth, y);
            path.lineTo(chartRight - 1, y);

            y = midY;
            path.moveTo(labelWidth, y);
            path.lineTo(chartRight - 1, y);

            // A dashed line through the middle of the indicator panel, where most indicators print
            // their middle value.
            y = (int) ((techTop + chartBottom) / 2 + 0.5);
            path.moveTo(labelWidth, y);
            path.lineTo(chartRight - 1, y);

            canvas.drawPath(path, linePaint);
        }

        /**
         * Draws the open-interest line in the indicator panel, scaled between the smallest and
         * largest non-negative values of the visible bars.
         */
        protected void drawOpenInterest(Canvas canvas) {
            if (items.size() <= 0) {
                return;
            }
            long[] tempLong = new long[800];
            long maxInterest = 0;
            long minInterest = 0;
            if (dataCount > 0) {
                for (int i = 0; i < dataCount; i++) {
                    tempLong[i] = items.get(i).openInterest;
                }
                ArrayFilter.movingAverageLong(tempLong, dataCount, 30);
                // The minimum starts at the first visible value while the maximum starts at 0, so
                // negative entries are ignored by the loop below.
                minInterest = items.get(firstVisible).openInterest;
                for (int i = 0; i < shownCount; i++) {
                    long val = items.get(firstVisible + i).openInterest;
                    if (val >= 0) {
                        maxInterest = Math.max(val, maxInterest);
                        minInterest = Math.min(val, minInterest);
                    }
                }
            }
            // The scale bottom is floored at 0, and a flat or empty range gets a 1000-unit span so
            // the divisor stays positive.
            if (minInterest < 0) {
                minInterest = 0;
            }

            if (maxInterest <= minInterest) {
                maxInterest = 1000 + minInterest;
            }

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffffffff);
            // Prints the middle of the range, centred on the indicator panel's middle grid line.
            int y = (techTop + chartBottom) / 2 - textHeight / 3;
            StockFormatter.drawAlignedText(canvas, DataUtil.longToString((maxInterest + minInterest) / 2),
                    0, labelWidth - 2, y, 0, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(0xffffff00);
            int x = labelWidth;
            StockFormatter.drawAlignedText(canvas, "持仓量: ", labelWidth + 5, chartRight,
                    volumeTop, techTop, paint);
            long showVolume = 0;
            // The value shown in the legend row is the selected bar's, or 0 when the selection is
            // past the data.
            if (dataCount > 0 && selectedBar < dataCount) {
                showVolume = items.get(selectedBar).openInterest;
            }
            paint.setColor(0xffffffff);
            x += (int) paint.measureText("持仓量: ");
            StockFormatter.drawAlignedText(canvas, DataUtil.longToString(showVolume), x, chartRight,
                    volumeTop, techTop, paint);
            if (dataCount == 0) {
                return;
            }
            // 分钟线不支持该指标
            if ((cycle == 4 && !userRights.isDerivative()) || cycle == 5) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(0xff888888);
                StockFormatter.drawAlignedText(canvas, "分钟线不支持该指标", labelWidth + 5, chartRight, volumeTop,
                        techTop, paint);
                return;
            }

            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(1);
            linePaint.setPathEffect(null);
            // Pixels per unit of open interest: e.g. a 155 px panel over a 1000-unit range gives
            // 0.155 px per unit.
            double lPrec = (double) (chartBottom - techTop - 1)
                    / (maxInterest - minInterest);
            x = labelWidth + 1 + barWidth / 2;
            y = chartBottom - 1 - (int) ((items.get(firstVisible).openInterest - minInterest)
                    * lPrec + 0.5);
            for (int i = 1; i < shownCount; i++) {
                int nextX = x + barWidth + barGap;
                int nextY = chartBottom
                        - 1
                        - (int) ((items.get(firstVisible + i).openInterest - minInterest) * lPrec + 0.5);

                int clr = 0xffffffff;

                linePaint.setColor(clr);
                // A segment is drawn only when both ends lie inside the indicator panel, so
                // out-of-range values leave gaps instead of crossing other areas.
                if (nextY <= chartBottom && nextY >= techTop && y <= chartBottom && y >= techTop) {
                    canvas.drawLine(x, y, nextX, nextY, linePaint);
                }
                x = nextX;
                y = nextY;
            }
            linePaint.setStrokeWidth(1);
        }

        /**
         * Computes the price range of the visible bars, prints five price labels, draws the MA
         * legend, the candles and then the six MA lines.
         */
        protected void drawMa(Canvas canvas) {
            dataCount = items.size();
            // Refreshes the visible window when the list has shrunk below the current starting
            // index.
            if (firstVisible >= dataCount) {
                getShowNum();
            }
            if (dataCount > 0 && firstVisible < dataCount) {
                maxValue = items.get(firstVisible).high;
                minValue = items.get(firstVisible).low;
                for (int i = 0; i < shownCount; i++) {
                    maxValue = maxValue < items.get(firstVisible + i).high ? items
                            .get(firstVisible + i).high : maxValue;
                    minValue = minValue > items.get(firstVisible + i).low ? items
                            .get(firstVisible + i).low : minValue;
                    for (int j = 0; j < 6; j++) {
                        int val = maLines[j].values[firstVisible + i];
                        // Zero marks an MA slot without a full window, so it is kept out of the
                        // range.
                        if(val == 0) {
                            continue;
                        }
                        if(maxValue < val) maxValue = val;
                        if(minValue > val) minValue = val;
                    }
                }
            }

            // A flat range is widened by 4000 units so the scale divisor below stays positive.
            if (maxValue <= minValue) {
                maxValue = minValue + 4000;
            }

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xff888888);
            // Labels step down by quarters: max 1200 and min 1000 give 1200, 1150, 1100, 1050 and
            // 1000 on the five grid rows.
            int deltaHeight = (maxValue - minValue) / 4;
            int y = chartTop;

            StockFormatter.drawIntCellScaled(canvas, labelWidth - 2, y, maxValue, 1, 0,
                    userRights.precision, paint, true, userRights.unitType);
            // Subtracting a third of the text height centres each label on its grid line.
            y = (int) ((midY - textHeight / 3 - halfRange) + 0.5);
            StockFormatter.drawIntCellScaled(canvas, labelWidth - 2, y, maxValue - deltaHeight,
                    1, 0, userRights.precision, paint, true, userRights.unitType);
            y = midY - textHeight / 3;
            StockFormatter.drawIntCellScaled(canvas, labelWidth - 2, y, maxValue - deltaHeight * 2,
                    1, 0, userRights.precision, paint, true, userRights.unitType);
            y = (int) ((midY - textHeight / 3 + halfRange) + 0.5);
            StockFormatter.drawIntCellScaled(canvas, labelWidth - 2, y, maxValue - deltaHeight * 3,
                    1, 0, userRights.precision, paint, true, userRights.unitType);
            y = volumeTop - textHeight / 3;
            StockFormatter.drawIntCellScaled(canvas, labelWidth - 2, y, minValue, 1, 0,
                    userRights.precision, paint, true, userRights.unitType);

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.LEFT);

            // Estimates how many legend entries fit across the view: each needs a sample price
            // width plus 40 px, so an 800 px view with 60 px numbers fits 8, capped at 6.
            String strNum = "12345.67";
            int numMaxWidth = (int) paint.measureText(strNum);
            int x = chartLeft + 10;
            int wMa = getMeasuredWidth();
            int t = wMa / (numMaxWidth + 40);

            int col = Math.min(t, 6);
            for (int j = 0; j < col; j++) {
                paint.setColor(maLines[j].color);
                String str = "MA" + maLines[j].period;
                int line = this.chartTop - techLineHeight;
                StockFormatter.drawAlignedText(canvas, str, x, 0, line, this.chartTop, paint);
                x = (int) (x + (paint.measureText(str) + 5));
                int data = 0;
                if (dataCount > 0) {
                    // Legend values come from the selected bar rather than the last visible one.
                    data = maLines[j].values[selectedBar];
                }
                StockFormatter.drawAlignedText(
                        canvas,
                        StockFormatter.formatUnitAmount(data, 0,
                                userRights.precision, userRights.unitType), x, 0,
                        line, this.chartTop, paint);
                x += numMaxWidth;
            }
            if (dataCount == 0) {
                return;
            }

            // Candles and lines are drawn with lPrec pixels per price unit: a 360 px panel over a
            // 200-unit range gives 1.8 px per unit, so a close 100 units above minValue sits 180
            // px above volumeTop.
            linePaint.setAntiAlias(false);
            linePaint.setPathEffect(null);
            linePaint.setStyle(Paint.Style.FILL);
            double lPrec = (double) (volumeTop - chartTop) / (maxValue - minValue);
            x = labelWidth + barGap;

            int color = 0xfff44949;
            for (int i = 0; i < shownCount; i++) {
                KLineData item = items.get(firstVisible + i);
                int yOpen = volumeTop - (int) ((item.open - minValue) * lPrec + 0.5);
                int yHigh = volumeTop - (int) ((item.high - minValue) * lPrec + 0.5);
                int yLow = volumeTop - (int) ((item.low - minValue) * lPrec + 0.5);
                int yClose = volumeTop - (int) ((item.close - minValue) * lPrec + 0.5);
                // Centre column of the slot, used for the wicks; with barWidth 5 it is x + 2.
                int xHalf = x + (barWidth - 1) / 2;

                // A close above the open draws an outlined body in the rising colour.
                if (item.close > item.open) {
                    // 收 > 开，阳线
                    linePaint.setColor(0xfff44949);
                    linePaint.setStyle(Paint.Style.STROKE);
                    Rect rect = new Rect();

                    // When open and close map to the same pixel the body gets one pixel of height
                    // so it still shows.
                    if (yOpen == yClose) {
                        // 还是画上1象素，一象素可不画
                        rect.set(x, yClose - 1, x + barWidth - 1, yOpen);
                    } else {
                        rect.set(x, yClose, x + barWidth - 1, yOpen);
                    }
                    canvas.drawRect(rect, linePaint);
                    // 上影线
                    canvas.drawLine(xHalf, yClose, xHalf, yHigh, linePaint);
                    // 下影线
                    canvas.drawLine(xHalf, yOpen, xHalf, yLow, linePaint);
                    color = 0xfff44949;
                } else if (item.close < item.open) {
                    // 阴线
                    linePaint.setColor(0xff00ffff);
                    linePaint.setStyle(Paint.Style.FILL);
                    Rect rect = new Rect();

                    // Falling bodies are filled and end at x + barWidth, one pixel wider than the
                    // outlined rising body's right edge.
                    if (yOpen == yClose) {
                        rect.set(x, yOpen - 1, x + barWidth, yClose);
                    } else {
                        rect.set(x, yOpen, x + barWidth, yClose);
                    }
                    canvas.drawRect(rect, linePaint);
                    // 下影线
                    canvas.drawLine(xHalf, yClose, xHalf, yLow, linePaint);
                    // 上影线
                    canvas.drawLine(xHalf, yOpen, xHalf, yHigh, linePaint);
                    color = 0xff00ffff;
                } else {
                    // 平价
                    if (firstVisible + i > 0) {
                        if (items.get(firstVisible + i).close > items
                                .get(firstVisible + i - 1).close) {
                            linePaint.setColor(0xfff44949);
                            color = 0xfff44949;
                        } else if (items.get(firstVisible + i).close < items
                                .get(firstVisible + i - 1).close) {
                            linePaint.setColor(0xff00ffff);
                            color = 0xff00ffff;
                        } else {
                            linePaint.setColor(color);
                        }
                    } else {
                        linePaint.setColor(0xfff44949);
                        color = 0xfff44949;
                    }
                    // An unchanged bar is drawn as a horizontal tick at the open with a full
                    // high-low wick.
                    canvas.drawLine(x, yOpen, x + barWidth, yOpen, linePaint);
                    canvas.drawLine(xHalf, yHigh, xHalf, yLow, linePaint);
                }
                x += barWidth + barGap;
            }

            // 画均线
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            for (int j = 0; j < 6; j++) {
                int i = 0;
                // Starts each MA path at the first bar with a full window: a 10-bar MA with
                // firstVisible 3 starts at visible slot 6; once firstVisible reaches period - 1 it
                // starts at slot 0.
                if (maLines[j].period - 1 - firstVisible > 0) {
                    i = maLines[j].period - 1 - firstVisible;
                }

                x = labelWidth + barGap + (barWidth + barGap) * i + barWidth / 2;
                y = volumeTop
                        - (int) ((maLines[j].values[firstVisible + i] - minValue) * lPrec + 0.5);
                Path path = new Path();
                path.moveTo(x, y);
                for (int k = 1; k < shownCount - i; k++) {
                    x += barWidth + barGap;
                    int nextY = volumeTop
                            - (int) ((maLines[j].values[firstVisible + i + k] - minValue) * lPrec + 0.5);
                    // 前复权时在除权点处断开均线
                    if (fuquanType == 1 && items.get(firstVisible + i + k).eventIndex > 0) {
                        // Starting a new subpath at an event bar leaves no line segment joining
                        // the bar before the event to the event bar.
                        path.moveTo(x, nextY);
                    } else {
                        path.lineTo(x, nextY);
                    }
                }
                linePaint.setColor(maLines[j].color);
                canvas.drawPath(path, linePaint);
            }
        }

        /**
         * Draws the dashed vertical line through the selected bar in both panels, skipping the
         * indicator legend row; the x formula is the same as xOfIndex.
         */
        protected void drawCrosshair(Canvas canvas) {
            if (!infoShowing)
                return;

            int xHalf = labelWidth + barGap + (selectedBar - firstVisible)
                    * (barWidth + barGap) + barWidth / 2;
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(0xff888888);

            DashPathEffect ghostEffect = new DashPathEffect(new float[] { 3, 2 },
                    0);
            linePaint.setPathEffect(ghostEffect);

            Path path = new Path();
            path.moveTo(xHalf, chartTop);
            path.lineTo(xHalf, volumeTop);
            canvas.drawPath(path, linePaint);
            path.moveTo(xHalf, techTop);
            path.lineTo(xHalf, chartBottom);
            canvas.drawPath(path, linePaint);
        }

        // VOLUME
        protected void drawVolume(Canvas canvas, int type) {
            // Finds the largest visible volume (type 1) or amount (other types), which sets the
            // full height of the bar scale.
            long v = 0;
            if (dataCount > 0 && firstVisible < items.size()) {
                if (type == 1) {
                    v = items.get(firstVisible).volume;
                    for (int i = 0; i < shownCount; i++) {
                        long t = items.get(firstVisible + i).volume;
                        if (v < t) {
                            v = t;
                        }
                    }
                } else {
                    v = items.get(firstVisible).amount;
                    for (int i = 0; i < shownCount; i++) {
                        long t = items.get(firstVisible + i).amount;
                        if (v < t) {
                            v = t;
                        }
                    }
                }
            }

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffeeec81);
            // Prints half the maximum at the panel middle and the maximum at its top.
            int y = (techTop + chartBottom) / 2 - textHeight / 3;
            if (type == 1) {
                /** 成交量 */
                StockFormatter.drawLongCell(canvas, labelWidth - 2, y, v / 2,
                        userRights.category, userRights.sharesPerLot, paint);
            } else {
                StockFormatter.drawLongCellSimple(canvas, labelWidth - 2, y, v / 2,
                        userRights.category, paint);
            }
            y = techTop - textHeight / 3;
            if (type == 1) {
                StockFormatter.drawLongCell(canvas, labelWidth - 2, y, v,
                        userRights.category, userRights.sharesPerLot, paint);
            } else {
                StockFormatter.drawLongCellSimple(canvas, labelWidth - 2, y, v,
                        userRights.category, paint);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(0xffeeec81);

            if (type == 1) {
                long volume = 0;
                if (selectedBar >= 0 && selectedBar < dataCount) {
                    volume = items.get(selectedBar).volume;
                }
                StockFormatter.drawAlignedText(canvas, "VOL: "
                                + StockFormatter.formatLongScaled(volume,
                        userRights.category, userRights.sharesPerLot, 6,
                        false), labelWidth + 5, chartRight, volumeTop, techTop,
                        paint);
            } else {
                long amountValue = 0;
                if (selectedBar >= 0 && selectedBar < dataCount) {
                    amountValue = items.get(selectedBar).amount;
                }
                StockFormatter.drawAlignedText(canvas, "AMT: "
                                + StockFormatter.formatLongScaled(amountValue,
                        userRights.category, 100, 6, false), labelWidth + 5,
                        chartRight, volumeTop, techTop, paint);
            }

            if (dataCount == 0) {
                return;
            }

            double lPrec = 0;
            // With a zero maximum the scale stays 0 and every bar would collapse to the baseline;
            // zero bars are skipped below anyway.
            if (v > 0)
                lPrec = (double) (chartBottom - techTop - 2) / v;
            linePaint.setAntiAlias(false);
            linePaint.setPathEffect(null);
            int x = labelWidth + barGap;
            Paint.Style sty = Paint.Style.STROKE;
            int color = 0xfff44949;
            for (int i = 0; i < shownCount; i++) {
                KLineData item = items.get(firstVisible + i);

                long uData = 0;
                if (type == 1) {
                    uData = item.volume; // 成交量
                } else {
                    uData = item.amount;
                }
                // Bars with no volume or amount leave an empty slot.
                if (uData != 0) {
                    int top = chartBottom - 1 - (int) (uData * lPrec + 0.5);
                    if (item.close > item.open) {
                        linePaint.setColor(0xfff44949);
                        linePaint.setStyle(Paint.Style.STROKE);
                        color = 0xfff44949;
                        sty = Paint.Style.STROKE;
                    } else if (item.close < item.open) {
                        linePaint.setColor(0xff00ffff);
                        linePaint.setStyle(Paint.Style.FILL);
                        color = 0xff00ffff;
                        sty = Paint.Style.FILL;
                    } else {
                        if (firstVisible + i > 0) {
                            if (items.get(firstVisible + i).close > items.get(
                                    firstVisible + i - 1).close) {
                                linePaint.setColor(0xfff44949);
                                linePaint.setStyle(Paint.Style.STROKE);
                                color = 0xfff44949;
                                sty = Paint.Style.STROKE;
                            } else if (items.get(firstVisible + i).close < items
                                    .get(firstVisible + i - 1).close) {
                                linePaint.setColor(0xff00ffff);
                                linePaint.setStyle(Paint.Style.FILL);
                                color = 0xff00ffff;
                                sty = Paint.Style.FILL;
                            } else {
                                linePaint.setColor(color);
                                linePaint.setStyle(sty);
                            }
                        } else {
                            linePaint.setColor(0xfff44949);
                            linePaint.setStyle(Paint.Style.STROKE);
                            color = 0xfff44949;
                            sty = Paint.Style.STROKE;
                        }
                    }
                    Rect rect = new Rect();
                    // Outlined rising bars end one pixel above chartBottom so their bottom edge
                    // stays inside the panel; filled bars run to chartBottom.
                    if (linePaint.getColor() == 0xfff44949) {
                        rect.set(x, top, x + barWidth, chartBottom - 1);
                    } else {
                        rect.set(x, top, x + barWidth, chartBottom);
                    }

                    canvas.drawRect(rect, linePaint);
                }
                x += barWidth + barGap;
            }
        }

        // MACD
        protected void drawMacd(Canvas canvas) {
            // Computes DIF, the signal line and the bar value over all loaded bars, scales the
            // visible part into the indicator panel, and draws the legend, zero line, both lines
            // and the bars; a negative selection is treated as the first bar.
            if (selectedBar < 0) {
                selectedBar = 0;
            }

            int[] macdColumns = QLMobile.defaultColumnsD;
            int shortCross = macdColumns[0], longCross = macdColumns[1], span = macdColumns[2];
            // DIF exists only from the longer of the two smoothing periods onward; earlier entries
            // stay 0.
            int minCross = Math.max(shortCross, longCross);

            // 计算DIF、MACD
            int[] shortEma = new int[800];
            int[] longEma = new int[800];
            int[] difLine = new int[800];
            int[] macdLine = new int[800];
            // Both smoothing buffers start as copies of the closes and are smoothed in place with
            // ArrayFilter.weightedSmoothInt.
            for (int i = 0; i < dataCount; i++) {
                shortEma[i] = longEma[i] = items.get(i).close;
            }
            ArrayFilter.weightedSmoothInt(shortEma, dataCount, shortCross);
            ArrayFilter.weightedSmoothInt(longEma, dataCount, longCross);
            for (int i = minCross; i < dataCount; i++) {
                difLine[i] = shortEma[i] - longEma[i];
            }
            // The signal line is DIF smoothed again over span; the bars are twice the gap between
            // DIF and the signal line.
            System.arraycopy(difLine, 0, macdLine, 0, dataCount);
            ArrayFilter.weightedSmoothInt(macdLine, dataCount, span);

            // 取很大值与很小值
            int v = 0;
            // The range covers visible DIF values from minCross on, then signal and bar values
            // from minCross + span on; v starts at 0, so the top is never below zero.
            int startIndex = Math.max(minCross - firstVisible, 0);
            int w = difLine[firstVisible + startIndex];
            for (int i = startIndex; i < shownCount; i++) {
                int tempVal = difLine[firstVisible + i];
                v = Math.max(v, tempVal);
                w = Math.min(w, tempVal);
            }
            startIndex = Math.max(minCross + span - firstVisible, 0);
            for (int i = startIndex; i < shownCount; i++) {
                int macdV = macdLine[firstVisible + i];
                int tempV = Math.max(v, macdV);
                int tempW = Math.min(w, macdV);
                int val = (difLine[firstVisible + i] - macdLine[firstVisible + i]) * 2;
                v = Math.max(tempV, val);
                w = Math.min(tempW, val);
            }

            // A flat range is widened by 100 units so the divisor stays positive.
            if (v <= w) {
                v = w + 100;
            }

            // 画线数值
            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffffffff);
            int y = (techTop + chartBottom) / 2 - textHeight / 3;
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled((v + w) / 2, 2), 0,
                    labelWidth - 2, y, 0, paint);

            y = techTop - textHeight / 3;
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled(v, 2), 0,
                    labelWidth - 2, y, 0, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(tech1Color);
            int x = labelWidth + 5;

            String txt = "MACD(" + shortCross + "," + longCross + "," + span + ")  D: "
                    + DataUtil.formatScaled(difLine[selectedBar], 2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);
            paint.setColor(tech2Color);
            x += (int) paint.measureText(txt);
            txt = "  M: " + DataUtil.formatScaled(macdLine[selectedBar], 2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);
            paint.setColor(tech3Color);
            x += (int) paint.measureText(txt);
            txt = "  D-M: "
                    + DataUtil.formatScaled((difLine[selectedBar] - macdLine[selectedBar]) * 2,
                    2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);

            // 画线
            double lPrec = (double) (chartBottom - techTop - 1) / (v - w);
            // Maps value 0 into the panel: with w -300 and v 500 over 155 px, zero sits 58 px
            // above chartBottom; the dotted line is drawn only strictly inside the panel.
            int zeroY = chartBottom - (int) ((0 - w) * lPrec + 0.5);
            if (zeroY > techTop && zeroY < chartBottom) {
                linePaint.setAntiAlias(false);
                linePaint.setColor(0xff888888);
                DashPathEffect ghostEffect = new DashPathEffect(new float[] { 1, 1 },
                        0);
                linePaint.setPathEffect(ghostEffect);
                Path path = new Path();
                path.moveTo(labelWidth, zeroY);
                path.lineTo(chartRight, zeroY);
                canvas.drawPath(path, linePaint);
            }

            if (dataCount > 0) {
                // DIF is drawn from the first visible bar that has a value, i.e. from index
                // minCross.
                startIndex = Math.max(minCross - firstVisible, 0);

                x = labelWidth + barGap + (barWidth + barGap) * startIndex + barWidth / 2;
                y = chartBottom - 1 - (int) ((difLine[firstVisible + startIndex] - w) * lPrec + 0.5);
                Path path = new Path();
                path.moveTo(x, y);
                for (int i = 1; i < shownCount - startIndex; i++) {
                    x += barWidth + barGap;
                    y = chartBottom - 1
                            - (int) ((difLine[firstVisible + i + startIndex] - w) * lPrec + 0.5);
                    path.lineTo(x, y);
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(tech1Color);
                CornerPathEffect effect = new CornerPathEffect(3);
                linePaint.setPathEffect(effect);
                canvas.drawPath(path, linePaint);

                // The signal line and the bars start later, at minCross + span, where the second
                // smoothing has a full window.
                startIndex = Math.max(minCross + span - firstVisible, 0);

                x = labelWidth + barGap + (barWidth + barGap) * startIndex + barWidth / 2;
                y = chartBottom - 1 - (int) ((macdLine[firstVisible + startIndex] - w) * lPrec + 0.5);
                path = new Path();
                path.moveTo(x, y);
                for (int i = 1; i < shownCount - startIndex; i++) {
                    x += barWidth + barGap;
                    y = chartBottom - 1
                            - (int) ((macdLine[firstVisible + i + startIndex] - w) * lPrec + 0.5);
                    path.lineTo(x, y);
                }
                linePaint.setColor(tech2Color);
                canvas.drawPath(path, linePaint);

                // 红绿棍儿
                linePaint.setAntiAlias(false);
                // Each bar is a vertical line from the zero line to its value, so positive values
                // rise above it and negative ones hang below.
                x = labelWidth + barGap
                        + (barWidth + barGap) * startIndex
                        + barWidth / 2;
                for (int i = 0; i < shownCount - startIndex; i++) {
                    int val = (difLine[firstVisible + i
                            + startIndex]
                            - macdLine[firstVisible + i
                                    + startIndex]) * 2;
                    y = chartBottom - 1 - (int) ((val - w) * lPrec + 0.5);
                    // Positive values use the rising colour; zero and negative values use the
                    // other colour.
                    if (val > 0) {
                        linePaint.setColor(0xfff44949);
                    } else {
                        linePaint.setColor(0xff339900);
                    }
                    canvas.drawLine(x, zeroY, x, y, linePaint);
                    x += barWidth + barGap;
                }
            }
        }

        // KDJ
        protected void drawKdj(Canvas canvas) {
            // Computes RSV, K, D and J on a ×10000 scale over all bars, then draws the three
            // lines; a negative selection is treated as the first bar.
            if (selectedBar < 0) {
                selectedBar = 0;
            }

            int[] kdjColumns = QLMobile.defaultColumnsE;
            int smoothRsv = kdjColumns[0];
            int fastLine = kdjColumns[1];
            int slowLine = kdjColumns[2];

            long[] rsv = new long[800];
            long[] kLine = new long[800];
            long[] dLine = new long[800];
            long[] jLine = new long[800];
            for (int i = 0; i < dataCount; i++) {
                int maxVal = items.get(i).high;
                int minVal = items.get(i).low;
                // The window covers the current bar and up to smoothRsv - 1 earlier bars, so the
                // first bars use shorter windows.
                int step = Math.min(i, smoothRsv - 1);
                for (int j = 0; j < step; j++) {
                    maxVal = Math.max(maxVal, items.get(i - j - 1).high);
                    minVal = Math.min(minVal, items.get(i - j - 1).low);
                }

                int range = maxVal - minVal;
                if (range > 0) {
                    // RSV is the close's position in the window times 100 × 10000: close 105 with
                    // low 100 and high 110 gives 500000, i.e. 50.
                    rsv[i] = (items.get(i).close - minVal) * 100L * 10000L / range;
                } else {
                    // A zero high-low range counts as 100.
                    rsv[i] = 100 * 10000;
                }
            }

            kLine[0] = rsv[0];
            for (int i = 1; i < dataCount; i++) {
                // Each K blends the previous K with the new RSV: previous 400000, RSV 500000 and
                // fastLine 3 give (800000 + 500000 + 1) / 3 = 433333.
                kLine[i] = (kLine[i - 1] * (fastLine - 1) + rsv[i] + 1)
                        / fastLine;
            }

            dLine[0] = kLine[0];
            for (int i = 1; i < dataCount; i++) {
                dLine[i] = (dLine[i - 1] * (slowLine - 1) + kLine[i] + 1)
                        / slowLine;
            }

            for (int i = 0; i < dataCount; i++) {
                // J = 3K - 2D can leave the 0..100 band, so the range below includes it.
                jLine[i] = kLine[i] * 3 - dLine[i] * 2;
            }

            // v starts at 0 and w at the first visible K, so the scale always reaches zero from
            // above.
            long v = 0;
            long w = 0;
            if (dataCount > 0) {
                w = kLine[firstVisible];
                for (int i = 0; i < shownCount; i++) {
                    v = Math.max(v, kLine[firstVisible + i]);
                    v = Math.max(v, dLine[firstVisible + i]);
                    v = Math.max(v, jLine[firstVisible + i]);
                    w = Math.min(w, kLine[firstVisible + i]);
                    w = Math.min(w, dLine[firstVisible + i]);
                    w = Math.min(w, jLine[firstVisible + i]);
                }
            }

            // 画线数值
            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffffffff);
            int y = (techTop + chartBottom) / 2 - textHeight / 3;
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled((v + w) / 2, 2), 0,
                    labelWidth - 2, y, 0, paint);
            y = techTop - textHeight / 3;
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled(v, 2), 0,
                    labelWidth - 2, y, 0, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(tech1Color);
            int x = labelWidth + 5;

            String txt = "KDJ(" + smoothRsv + "," + fastLine + "," + slowLine + ")  K: "
                    + DataUtil.formatScaled(kLine[selectedBar], 2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);
            paint.setColor(tech2Color);
            x += (int) paint.measureText(txt);
            txt = "  D: " + DataUtil.formatScaled(dLine[selectedBar], 2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);
            paint.setColor(tech3Color);
            x += (int) paint.measureText(txt);
            txt = "  J: " + DataUtil.formatScaled(jLine[selectedBar], 2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);

            if (dataCount > 0) {
                // Pixels per unit of the ×10000 values over the visible range.
                double lPrec = (double) (chartBottom - techTop - 1) / (v - w);

                x = labelWidth + barGap + barWidth / 2;
                y = chartBottom - 1 - (int) ((kLine[firstVisible] - w) * lPrec + 0.5);
                Path path = new Path();
                path.moveTo(x, y);
                for (int i = 1; i < shownCount; i++) {
                    x += barWidth + barGap;
                    y = chartBottom - 1
                            - (int) ((kLine[firstVisible + i] - w) * lPrec + 0.5);
                    path.lineTo(x, y);
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(tech1Color);
                CornerPathEffect effect = new CornerPathEffect(3);
                linePaint.setPathEffect(effect);
                canvas.drawPath(path, linePaint);

                // 线2
                x = labelWidth + barGap + barWidth / 2;
                y = chartBottom - 1 - (int) ((dLine[firstVisible] - w) * lPrec + 0.5);
                path = new Path();
                path.moveTo(x, y);
                for (int i = 1; i < shownCount; i++) {
                    x += barWidth + barGap;
                    y = chartBottom - 1
                            - (int) ((dLine[firstVisible + i] - w) * lPrec + 0.5);
                    path.lineTo(x, y);
                }
                linePaint.setColor(tech2Color);
                canvas.drawPath(path, linePaint);

                // 线3
                x = labelWidth + barGap + barWidth / 2;
                y = chartBottom - 1 - (int) ((jLine[firstVisible] - w) * lPrec + 0.5);
                path = new Path();
                path.moveTo(x, y);
                for (int i = 1; i < shownCount; i++) {
                    x += barWidth + barGap;
                    y = chartBottom - 1
                            - (int) ((jLine[firstVisible + i] - w) * lPrec + 0.5);
                    path.lineTo(x, y);
                }
                linePaint.setColor(tech3Color);
                canvas.drawPath(path, linePaint);
            }
        }

        // RSI
        protected void drawRsi(Canvas canvas) {
            // Computes two RSI lines with periods from defaultColumnsF on a ×10000 scale and draws
            // them, keeping the scale at least from 20 to 80.
            if (selectedBar < 0) {
                selectedBar = 0;
            }
            int[] rsiColumns = QLMobile.defaultColumnsF;
            double[][] rsiLines = new double[2][800];
            long[] vUp = new long[800];
            long[] vAll = new long[800];
            long[][] uiVar = new long[2][800];
            double v = 0, w = 0;

            if (dataCount > 0) {
                // 计算出每天收盘价与前一天收盘价的差
                // (1)差为正的放到vUp数组里面 其他的为0
                // (2)所有差的绝对值放到 vAll里面
                {
                    // lastV starts at the first close, so the first difference is 0; differences
                    // are scaled by 10000 before smoothing.
                    int lastV = items.get(0).close, i;
                    for (i = 0; i < dataCount; i++) {
                        int nowV = items.get(i).close;
                        long val = (nowV - lastV) * 10000L;
                        vUp[i] = Math.max(val, 0);
                        vAll[i] = val < 0 ? -val : val;
                        lastV = nowV;
                    }
                }
                // 对vUp与vAll分别平滑后求比值
                {
                    // Each pass copies the raw gains and absolute changes again, so the two
                    // periods are smoothed independently with ArrayFilter.exponentialSmoothLong.
                    for (int k = 0; k < 2; k++) {
                        System.arraycopy(vUp, 0, uiVar[0], 0, dataCount);
                        System.arraycopy(vAll, 0, uiVar[1], 0, dataCount);
                        ArrayFilter.exponentialSmoothLong(uiVar[0], dataCount, rsiColumns[k], 1);
                        ArrayFilter.exponentialSmoothLong(uiVar[1], dataCount, rsiColumns[k], 1);

                        rsiLines[k][0] = 0;
                        for (int i = 1; i < dataCount; i++) {
                            if (uiVar[1][i] > 0) {
                                // The ratio is scaled by 1000000 with rounding: smoothed gain 3
                                // over total 4 gives 750000, i.e. 75.
                                rsiLines[k][i] = (int) ((uiVar[0][i] * 1000000L + uiVar[1][i] / 2) / uiVar[1][i]);
                            } else {
                                // With no price movement the previous value is carried forward;
                                // index 0 is fixed at 0.
                                rsiLines[k][i] = rsiLines[k][i - 1];
                            }
                        }
                    }

                    // The range scan starts one bar after firstVisible because index 0 carries the
                    // fixed starting value.
                    w = v = rsiLines[0][firstVisible + 1];
                    for (int k = 0; k < 2; k++) {
                        for (int i = 1; i < shownCount; i++) {
                            double val = rsiLines[k][firstVisible + i];
                            v = Math.max(v, val);
                            w = Math.min(w, val);
                        }
                    }
                }
            }

            // A flat range is widened, then the scale is stretched so 20 and 80 (×10000) always
            // fit.
            if (v <= w) {
                v = w + 10000;
            }
            if (v < 80 * 10000) {
                v = 80 * 10000;
            }
            if (w > 20 * 10000) {
                w = 20 * 10000;
            }

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffffffff);
            int y = (techTop + chartBottom) / 2 - textHeight / 3;
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled((long) (v + w) / 2, 2), 0,
                    labelWidth - 2, y, 0, paint);
            y = techTop - textHeight / 3;
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled((long) v, 2), 0,
                    labelWidth - 2, y, 0, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(tech1Color);
            int x = labelWidth + 5;
            String txt = "RSI(" + rsiColumns[0] + "," + rsiColumns[1] + ")  RSI1: "
                    + DataUtil.formatScaled((long) rsiLines[0][selectedBar], 2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);
            paint.setColor(tech2Color);
            x += (int) paint.measureText(txt);
            txt = "  RSI2: " + DataUtil.formatScaled((long) rsiLines[1][selectedBar], 2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);

            if (dataCount > 0) {
                int[] colorTable = new int[] { tech1Color, tech2Color };
                // v and w are doubles, so this division is in floating point even without a cast.
                double lPrec = (chartBottom - techTop - 1) / (v - w);
                for (int j = 0; j < 2; j++) {
                    x = labelWidth + barGap + barWidth / 2;
                    Path path = new Path();
                    boolean once = true;
                    for (int i = 0; i < shownCount; i++) {
                        y = chartBottom
                                - 1
                                - (int) ((rsiLines[j][firstVisible + i] - w)
                                * lPrec + 0.5);
                        // Points outside the panel are skipped; the first point inside starts the
                        // path and later ones join it.
                        if (y >= techTop && y <= chartBottom) {
                            if (once == true) {
                                once = false;
                                path.moveTo(x, y);
                            } else {
                                path.lineTo(x, y);
                            }
                        }
                        x += barWidth + barGap;
                    }
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(colorTable[j]);
                    CornerPathEffect effect = new CornerPathEffect(3);
                    linePaint.setPathEffect(effect);
                    canvas.drawPath(path, linePaint);
                }
            }
        }

        // BIAS
        protected void drawBias(Canvas canvas) {
            // Computes bias from a moving average of the close and an average of that bias, then
            // draws both lines; a negative selection is treated as the first bar.
            if (selectedBar < 0) {
                selectedBar = 0;
            }
            int[] biasColumns = QLMobile.defaultColumnsG;

            int averageDays = biasColumns[0], deltaY = biasColumns[1];
            long[] maLine = new long[800];
            long[] biasLine = new long[800];
            long[] deltaYLine = new long[800];
            for (int i = 0; i < dataCount; i++) {
                // Closes are scaled by 10000 so the integer average keeps four extra digits.
                maLine[i] = items.get(i).close * 10000L;
            }
            ArrayFilter.movingAverageLong(maLine, dataCount, averageDays);
            for (int i = averageDays - 1; i < dataCount; i++) {
                // Bias is the percent distance of the close from its average, scaled by 10000:
                // close 1100000 against average 1000000 gives 10%, stored as 100000.
                biasLine[i] = (long) ((items.get(i).close * 10000L - maLine[i]) * 100.0 / maLine[i] * 10000.0);
                deltaYLine[i] = biasLine[i];
            }
            // The second line averages the bias over deltaY bars, so it starts deltaY - 1 bars
            // after the first bias value.
            ArrayFilter.movingAverageLong(deltaYLine, dataCount, deltaY);

            // The range covers bias from its first valid bar and the averaged line from deltaY
            // bars later; v starts at 0.
            int startIndex = Math.max(averageDays - 1 - firstVisible, 0);
            long v = 0;
            long w = biasLine[firstVisible + startIndex];
            for (int i = startIndex; i < shownCount; i++) {
                long tempVal = biasLine[firstVisible + i];
                v = Math.max(v, tempVal);
                w = Math.min(w, tempVal);
            }
            startIndex += deltaY;
            for (int i = startIndex; i < shownCount; i++) {
                long temp = deltaYLine[firstVisible + i];
                v = Math.max(v, temp);
                w = Math.min(w, temp);
            }

            // 画线数值
            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffffffff);
            int y = (techTop + chartBottom) / 2 - textHeight / 3;
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled((v + w) / 2, 2), 0,
                    labelWidth - 2, y, 0, paint);
            y = techTop - textHeight / 3;
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled(v, 2), 0,
                    labelWidth - 2, y, 0, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(tech1Color);
            int x = labelWidth + 5;
            // Dashes replace values for a selection earlier than the first computed bar of each
            // line.
            String txt = "BIAS(" + averageDays + "," + deltaY + ")  BIAS: "
                    + (dataCount > 0 && selectedBar >= averageDays - 1 ? DataUtil
                    .formatScaled(biasLine[selectedBar], 2) : "----");
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);
            paint.setColor(tech2Color);
            x += (int) paint.measureText(txt);
            txt = "  BIASMA: "
                    + (dataCount > 0 && selectedBar >= averageDays
                    + deltaY - 2 ? DataUtil.formatScaled(
                    deltaYLine[selectedBar], 2) : "----");
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);

            if (dataCount > 0) {
                // 画线
                double lPrec = (double) (chartBottom - techTop - 1) / (v - w);
                linePaint.setAntiAlias(false);
                linePaint.setColor(0xff888888);
                DashPathEffect ghostEffect = new DashPathEffect(new float[] { 1, 1 },
                        0);
                linePaint.setPathEffect(ghostEffect);

                Path path = new Path();
                startIndex = Math.max(averageDays - 1 - firstVisible, 0);

                x = labelWidth + barGap + (barWidth + barGap) * startIndex + barWidth / 2;
                y = chartBottom - 1 - (int) ((biasLine[firstVisible + startIndex] - w) * lPrec + 0.5);
                path = new Path();
                path.moveTo(x, y);
                for (int i = 1; i < shownCount - startIndex; i++) {
                    x += barWidth + barGap;
                    y = chartBottom - 1
                            - (int) ((biasLine[firstVisible + i + startIndex] - w) * lPrec + 0.5);
                    path.lineTo(x, y);
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(tech1Color);
                CornerPathEffect effect = new CornerPathEffect(3);
                linePaint.setPathEffect(effect);
                canvas.drawPath(path, linePaint);

                // The averaged line starts at index averageDays + deltaY - 2, its first full
                // window.
                startIndex = Math.max(averageDays + deltaY - 2 - firstVisible, 0);

                x = labelWidth + barGap + (barWidth + barGap) * startIndex + barWidth / 2;
                y = chartBottom - 1 - (int) ((deltaYLine[firstVisible + startIndex] - w) * lPrec + 0.5);
                path = new Path();
                path.moveTo(x, y);
                for (int i = 1; i < shownCount - startIndex; i++) {
                    x += barWidth + barGap;
                    y = chartBottom - 1
                            - (int) ((deltaYLine[firstVisible + i + startIndex] - w) * lPrec + 0.5);
                    path.lineTo(x, y);
                }
                linePaint.setColor(tech2Color);
                canvas.drawPath(path, linePaint);
            }
        }

        // CCI
        protected void drawCci(Canvas canvas) {
            // Computes CCI from the typical price, its moving average and mean deviation, draws
            // grid marks at 0, ±100 and ±200, then the line; a negative selection is treated as
            // the first bar.
            if (selectedBar < 0) {
                selectedBar = 0;
            }
            int cciDays = QLMobile.defaultColumnsH[0];
            long[] typical = new long[800];
            long[] maLine = new long[800];
            long[] devLine = new long[800];
            double[] cciLine = new double[800];
            for (int i = 0; i < dataCount; i++) {
                int highLow = items.get(i).high + items.get(i).low;
                // Typical price is (close + high + low) / 3, kept on a ×10000 scale.
                typical[i] = (items.get(i).close + highLow) * 10000L / 3L;
                maLine[i] = devLine[i] = typical[i];
            }
            ArrayFilter.movingAverageLong(maLine, dataCount, cciDays);
            ArrayFilter.meanDeviationLong(devLine, dataCount, cciDays);
            for (int i = cciDays - 1; i < dataCount; i++) {
                // CCI divides the distance from the average by 0.015 times the mean deviation: a
                // distance of 300 with deviation 200 gives 300 / 3 = 100.
                cciLine[i] = (typical[i] - maLine[i]) / (0.015 * devLine[i]);
            }

            int startIndex = Math.max(cciDays - 1 - firstVisible, 0);
            double v = 0;
            double w = cciLine[firstVisible + startIndex];
            for (int i = startIndex; i < shownCount; i++) {
                double val = cciLine[firstVisible + i];
                v = Math.max(v, val);
                w = Math.min(w, val);
            }
            // The scale always reaches at least +110 and -110 so the ±100 lines are inside the
            // panel.
            double top = v < 110 ? 110 : v;
            if (w > -110) {
                w = -110;
            }

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(tech1Color);
            int x = labelWidth + 5;
            StockFormatter.drawAlignedText(canvas, "CCI(" + cciDays + ")  CCI: "
                    + (dataCount > 0 && selectedBar >= cciDays - 1 ? DataUtil
                    .formatScaled((long) (cciLine[selectedBar] * 10000), 2) : "----"),
                    x, chartRight, volumeTop, techTop, paint);

            // Pixels per CCI unit over the span from w to top.
            double lPrec = (chartBottom - techTop - 1) / (top - w);
            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffffffff);
            linePaint.setAntiAlias(false);
            linePaint.setColor(0xff888888);
            DashPathEffect ghostEffect = new DashPathEffect(new float[] { 1, 1 },
                    0);
            linePaint.setPathEffect(ghostEffect);
            Path path = new Path();

            // 0、±100 画刻度与虚线，±200 只画刻度
            int y = chartBottom - (int) ((0 - w) * lPrec + 0.5);
            if (y > techTop && y < chartBottom) {
                StockFormatter.drawAlignedText(canvas, "0.00", 0, labelWidth - 2,
                        y - textHeight / 2, 0, paint);
                path.moveTo(labelWidth + 1, y);
                path.lineTo(chartRight - 2, y);
                canvas.drawPath(path, linePaint);
            }
            // ±100 get a label and a dotted line, while ±200 below get only a label, each only
            // when it falls strictly inside the panel.
            y = chartBottom - (int) ((100 - w) * lPrec + 0.5);
            if (y > techTop && y < chartBottom) {
                StockFormatter.drawAlignedText(canvas, "100.0", 0, labelWidth - 2,
                        y - textHeight / 2, 0, paint);
                path.moveTo(labelWidth + 1, y);
                path.lineTo(chartRight - 2, y);
                canvas.drawPath(path, linePaint);
            }
            y = chartBottom - (int) ((-100 - w) * lPrec + 0.5);
            if (y > techTop && y < chartBottom) {
                StockFormatter.drawAlignedText(canvas, "-100.0", 0, labelWidth - 2,
                        y - textHeight / 2, 0, paint);
                path.moveTo(labelWidth + 1, y);
                path.lineTo(chartRight - 2, y);
                canvas.drawPath(path, linePaint);
            }
            y = chartBottom - (int) ((200 - w) * lPrec + 0.5);
            if (y > techTop && y < chartBottom) {
                StockFormatter.drawAlignedText(canvas, "200.0", 0, labelWidth - 2,
                        y - textHeight / 2, 0, paint);
            }
            y = chartBottom - (int) ((-200 - w) * lPrec + 0.5);
            if (y > techTop && y < chartBottom) {
                StockFormatter.drawAlignedText(canvas, "-200.0", 0, labelWidth - 2,
                        y - textHeight / 2, 0, paint);
            }

            if (dataCount > 0) {
                startIndex = Math.max(cciDays - 1 - firstVisible, 0);

                x = labelWidth + barGap + (barWidth + barGap) * startIndex + barWidth / 2;
                y = chartBottom - 1 - (int) ((cciLine[firstVisible + startIndex] - w) * lPrec + 0.5);
                Path linePath = new Path();
                linePath.moveTo(x, y);
                for (int i = 1; i < shownCount - startIndex; i++) {
                    x += barWidth + barGap;
                    y = chartBottom - 1
                            - (int) ((cciLine[firstVisible + i + startIndex] - w) * lPrec + 0.5);
                    linePath.lineTo(x, y);
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(tech1Color);
                CornerPathEffect effect = new CornerPathEffect(3);
                linePaint.setPathEffect(effect);
                canvas.drawPath(linePath, linePaint);
            }
        }

        // BOLL
        protected void drawBoll(Canvas canvas) {
            // Draws bands around a moving average and, in the indicator panel, OHLC bars on the
            // same scale; a negative selection is treated as the first bar.
            if (selectedBar < 0) {
                selectedBar = 0;
            }
            int bollColumn = QLMobile.defaultColumnsI[0];
            int[] maLine = new int[800];
            int[] stdLine = new int[800];
            int[] up = new int[800];
            int[] dn = new int[800];
            for (int i = 0; i < dataCount; i++) {
                maLine[i] = items.get(i).close;
                stdLine[i] = maLine[i];
            }

            ArrayFilter.movingAverageInt(maLine, dataCount, bollColumn);
            // stdLine receives the root-mean-square deviation of the closes from the moving
            // average over the same window.
            ArrayFilter.rootMeanSquareDiff(stdLine, maLine, dataCount,
                    bollColumn);

            // Bands sit two deviations above and below the average from the first full window on.
            for (int i = bollColumn - 1; i < dataCount; i++) {
                up[i] = maLine[i] + stdLine[i] * 2;
                dn[i] = maLine[i] - stdLine[i] * 2;
            }

            // The range starts from the price range drawMa left in maxValue and minValue and is
            // widened by the visible bands, so drawMa has to run first in the same frame.
            int startIndex = Math.max(bollColumn - 1 - firstVisible, 0);
            for (int i = startIndex; i < shownCount; i++) {
                maxValue = Math.max(maxValue, up[firstVisible + i]);
                maxValue = Math.max(maxValue, dn[firstVisible + i]);
                minValue = Math.min(minValue, up[firstVisible + i]);
                minValue = Math.min(minValue, dn[firstVisible + i]);
            }

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xff888888);

            int v2 = (maxValue + minValue) / 2;
            int y = (techTop + chartBottom) / 2 - textHeight / 3;
            StockFormatter.drawIntCellScaled(canvas, labelWidth - 2, y, v2, 1, 0,
                    userRights.precision, paint, true, userRights.unitType);
            y = techTop - textHeight / 3;
            StockFormatter.drawIntCellScaled(canvas, labelWidth - 2, y, maxValue, 1, 0,
                    userRights.precision, paint, true, userRights.unitType);
            // The minimum label is placed against the bottom edge with drawIntCellCore.
            y = chartBottom - textHeight * 2 / 3;
            StockFormatter.drawIntCellCore(canvas, labelWidth - 2, y,
                    chartBottom, minValue, 1, 0, userRights.precision, paint, true,
                    userRights.unitType);

            // 画线数值
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(tech1Color);
            int x = labelWidth + 5;

            String txt = "BOLL(" + bollColumn + ")  BOLL: "
                    + (dataCount > 0 && (selectedBar >= bollColumn - 1) ? StockFormatter
                            .formatUnitAmount(maLine[selectedBar], 0, userRights.precision,
                                    userRights.unitType) : "----");
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);
            paint.setColor(tech2Color);
            x += (int) paint.measureText(txt);
            txt = "  UPPER: "
                    + (dataCount > 0 && (selectedBar >= bollColumn - 1) ? StockFormatter
                            .formatUnitAmount(up[selectedBar], 0, userRights.precision,
                                    userRights.unitType) : "----");
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);
            paint.setColor(tech3Color);
            x += (int) paint.measureText(txt);
            txt = "  LOWER: "
                    + (dataCount > 0 && (selectedBar >= bollColumn - 1) ? StockFormatter
                            .formatUnitAmount(dn[selectedBar], 0, userRights.precision,
                                    userRights.unitType) : "----");
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);

            if (dataCount == 0) {
                return;
            }
            // 画线
            double lPrec = (double) (chartBottom - techTop) / (maxValue - minValue);

            // Pixels per price unit over the full indicator panel height.
            linePaint.setAntiAlias(false);
            linePaint.setPathEffect(null);
            linePaint.setStyle(Paint.Style.STROKE);

            linePaint.setColor(0xff00ffff);

            x = labelWidth + barGap;
            int color = 0xfff44949;
            for (int i = 0; i < shownCount; i++) {
                KLineData item = items.get(firstVisible + i);
                // Bars here use the indicator panel and the widened band range rather than the
                // price panel.
                int yOpen = chartBottom - (int) ((item.open - minValue) * lPrec + 0.5);
                int yHigh = chartBottom - (int) ((item.high - minValue) * lPrec + 0.5);
                int yLow = chartBottom - (int) ((item.low - minValue) * lPrec + 0.5);
                int yClose = chartBottom - (int) ((item.close - minValue) * lPrec + 0.5);

                if (item.close > item.open) {
                    linePaint.setColor(0xfff44949);
                    color = 0xfff44949;
                } else if (item.close < item.open) {
                    linePaint.setColor(0xff00ffff);
                    color = 0xff00ffff;
                } else {
                    if (firstVisible + i > 0) {
                        if (items.get(firstVisible + i).close > items.get(
                                firstVisible + i - 1).close) {
                            linePaint.setColor(0xfff44949);
                            color = 0xfff44949;
                        } else if (items.get(firstVisible + i).close < items
                                .get(firstVisible + i - 1).close) {
                            linePaint.setColor(0xff00ffff);
                            color = 0xff00ffff;
                        } else {
                            linePaint.setColor(color);
                        }
                    } else {
                        linePaint.setColor(0xfff44949);
                        color = 0xfff44949;
                    }
                }
                // Each bar is a high-low line with the open as a tick to the left and the close as
                // a tick to the right.
                int xHalf = x + (barWidth - 1) / 2;
                canvas.drawLine(xHalf, yHigh, xHalf, yLow, linePaint);
                canvas.drawLine(x, yOpen, xHalf, yOpen, linePaint);
                canvas.drawLine(xHalf, yClose, x + barWidth, yClose, linePaint);
                x += barWidth + barGap;
            }

            // The three band lines start at the first full window, index bollColumn - 1.
            startIndex = Math.max(bollColumn - 1 - firstVisible, 0);
            x = labelWidth + barGap + (barWidth + barGap) * startIndex + barWidth / 2;
            y = chartBottom - 1 - (int) ((maLine[firstVisible + startIndex] - minValue) * lPrec + 0.5);
            Path path = new Path();
            path.moveTo(x, y);
            for (int i = 1; i < shownCount - startIndex; i++) {
                x += barWidth + barGap;
                y = chartBottom - 1
                        - (int) ((maLine[firstVisible + i + startIndex] - minValue) * lPrec + 0.5);
                path.lineTo(x, y);
            }
            linePaint.setAntiAlias(true);
            linePaint.setColor(tech1Color);
            CornerPathEffect effect = new CornerPathEffect(3);
            linePaint.setPathEffect(effect);
            canvas.drawPath(path, linePaint);

            x = labelWidth + barGap + (barWidth + barGap) * startIndex + barWidth / 2;
            y = chartBottom - 1 - (int) ((up[firstVisible + startIndex] - minValue) * lPrec + 0.5);
            path = new Path();
            path.moveTo(x, y);
            for (int i = 1; i < shownCount - startIndex; i++) {
                x += barWidth + barGap;
                y = chartBottom - 1
                        - (int) ((up[firstVisible + i + startIndex] - minValue) * lPrec + 0.5);
                path.lineTo(x, y);
            }
            linePaint.setColor(tech2Color);
            canvas.drawPath(path, linePaint);

            x = labelWidth + barGap + (barWidth + barGap) * startIndex + barWidth / 2;
            y = chartBottom - 1 - (int) ((dn[firstVisible + startIndex] - minValue) * lPrec + 0.5);
            path = new Path();
            path.moveTo(x, y);
            for (int i = 1; i < shownCount - startIndex; i++) {
                x += barWidth + barGap;
                y = chartBottom - 1 - (int) ((dn[firstVisible + i + startIndex] - minValue) * lPrec + 0.5);
                path.lineTo(x, y);
            }
            linePaint.setColor(tech3Color);
            canvas.drawPath(path, linePaint);
        }

        // 主力持仓
        protected void drawMainForce(Canvas canvas) {
            // Draws the main-force series as a line coloured by its relation to its own 30-bar
            // moving average; a negative selection is treated as the first bar.
            if (selectedBar < 0) {
                selectedBar = 0;
            }
            int[] tempInt = new int[800];
            int v = 0;
            int w = 0;
            if (dataCount > 0) {
                for (int i = 0; i < dataCount; i++) {
                    tempInt[i] = items.get(i).mainForce;
                }

                // The averaged copy is used only to colour the segments, not to draw a line.
                ArrayFilter.movingAverageInt(tempInt, dataCount, 30);
                w = items.get(firstVisible).mainForce;
                // Only positive values feed the range; w starts at the first visible value.
                for (int i = 0; i < shownCount; i++) {
                    int val = items.get(firstVisible + i).mainForce;
                    if (val > 0) {
                        v = Math.max(val, v);
                        w = Math.min(val, w);
                    }
                }
            }

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffffffff);
            int textHeight = StockFormatter.measureTextHeight(fontSize);
            // The middle value label sits halfRange below techTop, a quarter of the price panel
            // height.
            int y = (int) (techTop + halfRange - textHeight / 3);
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled((v + w) / 2, 2),
                    0, labelWidth - 2, y, 0, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(0xffeeec81);
            int x = labelWidth + 5;
            StockFormatter.drawAlignedText(canvas, "主力持仓  ", x, chartRight, volumeTop, 0,
                    paint);

            int val = 0;
            if (dataCount > 0 && selectedBar < dataCount) {
                val = items.get(selectedBar).mainForce;
            }
            paint.setColor(0xffffffff);
            x += (int) paint.measureText("主力持仓  ");
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled(val, 2), x,
                    chartRight, volumeTop, 0, paint);
            if (dataCount == 0) {
                return;
            }

            // Cycle ids 4 and 5 (5-minute and 60-minute) get a message instead of the line.
            if (cycle == 4 || cycle == 5) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(0xff888888);
                StockFormatter.drawAlignedText(canvas, "分钟线不支持该指标", labelWidth, chartRight,
                        techTop, (int) (techTop + halfRange), paint);
                return;
            }

            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(2);
            linePaint.setPathEffect(null);
            // Stroke width 2 for this line; it is reset to 1 at the end.
            double lPrec = (double) (chartBottom - techTop - 1) / (v - w);
            x = labelWidth + barGap + barWidth / 2;
            y = chartBottom - 1 - (int) ((items.get(firstVisible).mainForce - w) * lPrec + 0.5);
            for (int i = 1; i < shownCount; i++) {
                int nextX = x + barWidth + barGap;
                int nextY = chartBottom - 1
                        - (int) ((items.get(firstVisible + i).mainForce - w) * lPrec + 0.5);
                // A segment is coloured by whether its end value lies above, below or on the
                // 30-bar average.
                if (items.get(firstVisible + i).mainForce > tempInt[firstVisible + i]) {
                    linePaint.setColor(0xffff00ff);
                } else if (items.get(firstVisible + i).mainForce < tempInt[firstVisible
                        + i]) {
                    linePaint.setColor(0xff00ffff);
                } else {
                    linePaint.setColor(0xffffffff);
                }
                if (nextY <= chartBottom && nextY >= techTop && y <= chartBottom && y >= techTop) {
                    canvas.drawLine(x, y, nextX, nextY, linePaint);
                }
                x = nextX;
                y = nextY;
            }
            linePaint.setStrokeWidth(1);
        }

        // 活跃度
        protected void drawActivity(Canvas canvas) {
            // Draws activity as bars coloured by sentiment; a negative selection is treated as the
            // first bar.
            if (selectedBar < 0) {
                selectedBar = 0;
            }
            int v = 0, w = 0;
            if (dataCount > 0) {
                w = items.get(firstVisible).activity;
                for (int i = 0; i < shownCount; i++) {
                    int val = items.get(firstVisible + i).activity;
                    if (val > 0) {
                        v = Math.max(val, v);
                        w = Math.min(val, w);
                    }
                }
            }
            // The scale bottom sits 100 units below the smallest positive visible value, floored
            // at 0, so the smallest bar keeps some height.
            int bottomVal = w - 100;
            if (bottomVal < 0) {
                bottomVal = 0;
            }

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffffffff);
            int textHeight = StockFormatter.measureTextHeight(fontSize);
            int y = (int) (techTop + halfRange - textHeight / 3);
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled((v + bottomVal) / 2, 2),
                    0, labelWidth - 2, y, 0, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(0xffeeec81);
            int x = labelWidth + 5;
            StockFormatter.drawAlignedText(canvas, "活跃度  ", x, chartRight, volumeTop, 0, paint);

            int val = 0;
            if (dataCount > 0 && selectedBar < dataCount) {
                val = items.get(selectedBar).activity;
            }
            paint.setColor(0xffffffff);
            x += (int) paint.measureText("活跃度  ");
            String txt = DataUtil.formatScaled(val, 2);
            // The activity text gets a minus sign when the selected bar's sentiment is negative;
            // val then holds the sentiment printed next.
            if (dataCount > 0 && selectedBar < dataCount) {
                val = items.get(selectedBar).sentiment;
                if (val < 0) {
                    txt = "-" + txt;
                }
            }
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, 0, paint);
            paint.setColor(0xffeeec81);
            x += (int) paint.measureText(txt);
            StockFormatter.drawAlignedText(canvas, "买卖气 " + DataUtil.formatScaled(val, 2), x,
                    chartRight, volumeTop, 0, paint);
            if (dataCount == 0) {
                return;
            }

            // Cycle ids 4 and 5 get a message instead of the bars.
            if (cycle == 4 || cycle == 5) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(0xff888888);
                StockFormatter.drawAlignedText(canvas, "分钟线不支持该指标", labelWidth, chartRight,
                        techTop, (int) (techTop + halfRange), paint);
                return;
            }

            // Pixels per unit between bottomVal and the largest visible activity.
            double lPrec = (double) (chartBottom - techTop - 2) / (v - bottomVal);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setPathEffect(null);
            x = labelWidth;
            x += barGap;
            for (int i = 0; i < shownCount; i++) {
                int activity = items.get(firstVisible + i).activity;
                y = chartBottom - 1 - (int) ((activity - bottomVal) * lPrec + 0.5);
                Rect rect = new Rect();
                rect.set(x, y, x + barWidth, chartBottom - 1);
                // 柱子颜色由买卖气决定
                linePaint.setColor(StockFormatter.percentColor(
                        items.get(firstVisible + i).sentiment / 10000.0));
                canvas.drawRect(rect, linePaint);
                x += barWidth + barGap;
            }
        }

        // 资金
        protected void drawFunds(Canvas canvas) {
            // Draws the funds series as bars rising or falling from a zero line; a negative
            // selection is treated as the first bar.
            if (selectedBar < 0) {
                selectedBar = 0;
            }
            // v starts at 0, so the top of the scale never falls below zero.
            int v = 0, w = 0;
            if (dataCount > 0) {
                w = items.get(firstVisible).funds;
                for (int i = 0; i < shownCount; i++) {
                    int val = items.get(firstVisible + i).funds;
                    v = Math.max(val, v);
                    w = Math.min(val, w);
                }
            }

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffffffff);
            int textHeight = StockFormatter.measureTextHeight(fontSize);
            int y = (int) (techTop + halfRange - textHeight / 3);
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled((v + w) / 2, 2),
                    0, labelWidth - 2, y, 0, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(0xffeeec81);
            int x = labelWidth + 5;
            StockFormatter.drawAlignedText(canvas, "资金  ", x, chartRight, volumeTop, 0, paint);

            int val = 0;
            if (dataCount > 0 && selectedBar < dataCount) {
                val = items.get(selectedBar).funds;
            }
            paint.setColor(0xffffffff);
            x += (int) paint.measureText("资金  ");
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled(val, 2), x, chartRight,
                    volumeTop, 0, paint);
            if (dataCount == 0) {
                return;
            }

            // Cycle ids 4 and 5 get a message instead of the bars.
            if (cycle == 4 || cycle == 5) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(0xff888888);
                StockFormatter.drawAlignedText(canvas, "分钟线不支持该指标", labelWidth, chartRight,
                        techTop, (int) (techTop + halfRange), paint);
                return;
            }

            double lPrec = (double) (chartBottom - techTop - 2) / (v - w);
            // Places zero in the panel: with w -200 and v 600 over 154 px, y0 sits 39 px above
            // chartBottom - 1; the dashed line is drawn only strictly inside the panel.
            int y0 = chartBottom - 1 - (int) ((0 - w) * lPrec + 0.5);
            if (y0 > techTop && y0 < chartBottom - 1) {
                // 画0线
                linePaint.setAntiAlias(false);
                linePaint.setColor(0xffff0000);
                DashPathEffect ghostEffect = new DashPathEffect(new float[] { 2, 2 },
                        0);
                linePaint.setPathEffect(ghostEffect);
                Path path = new Path();
                path.moveTo(labelWidth, y0);
                path.lineTo(chartRight, y0);
                canvas.drawPath(path, linePaint);
            }

            // 画柱状图
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setPathEffect(null);
            x = labelWidth;
            x += barGap;
            for (int i = 0; i < shownCount; i++) {
                val = items.get(firstVisible + i).funds;
                y = chartBottom - 1 - (int) ((val - w) * lPrec + 0.5);

                Rect rect = new Rect();
                // Positive values extend up from the zero line, zero and negative values down from
                // it.
                if (val > 0) {
                    linePaint.setColor(0xfff44949);
                    rect.set(x, y, x + barWidth, y0);
                } else {
                    linePaint.setColor(0xff00ffff);
                    rect.set(x, y0, x + barWidth, y);
                }
                canvas.drawRect(rect, linePaint);
                x += barWidth + barGap;
            }
        }

        // ASI
        protected void drawAsi(Canvas canvas) {
            // Accumulates a swing index per bar, divides the running total by 300, averages it
            // over shortCross bars and draws both lines; a negative selection is treated as the
            // first bar.
            if (selectedBar < 0) {
                selectedBar = 0;
            }
            int[] asiColumns = QLMobile.defaultColumnsJ;

            int shortCross = asiColumns[0];
            long[][] tempData = new long[5][800];
            long[][] temp = new long[10][800];

            long asiVal = 0;
            // Index 0 has no previous bar and stays 0; every term is scaled by 100.
            for (int i = 1; i < dataCount; i++) {
                KLineData now = items.get(i), before = items.get(i - 1);

                // temp[0..2] hold the distances from the previous close to today's high and low
                // and today's high-low span; temp[3..5] hold the previous body, the close change
                // and today's body.
                temp[0][i] = Math.abs(now.high - before.close) * 100;
                temp[1][i] = Math.abs(now.low - before.close) * 100;
                temp[2][i] = Math.abs(now.high - now.low) * 100;
                temp[3][i] = (before.close - before.open) * 100;
                temp[4][i] = (now.close - before.close) * 100;
                temp[5][i] = (now.close - now.open) * 100;

                // XAmount
                temp[6][i] = temp[4][i] + temp[5][i] / 2 + temp[3][i] / 4;
                // The previous body is made absolute only after the signed value has been used in
                // temp[6].
                temp[3][i] = Math.abs(temp[3][i]);
                // R amount
                temp[7][i] = Math.max(temp[0][i], temp[1][i]);
                // The divisor depends on which of the three distances is largest, checked in the
                // order high-to-previous-close, low-to-previous-close, span.
                long maxR = Math.max(temp[7][i], temp[2][i]);
                if (maxR == temp[0][i]) {
                    temp[9][i] = Math.abs(temp[0][i] - temp[1][i] / 2 + temp[3][i] / 4);
                } else if (maxR == temp[1][i]) {
                    temp[9][i] = Math.abs(temp[1][i] - temp[0][i] / 2 + temp[3][i] / 4);
                } else {
                    temp[9][i] = Math.abs(temp[2][i] + temp[3][i] / 4);
                }
                // A zero divisor repeats the previous bar's value.
                if (temp[9][i] != 0) {
                    temp[8][i] = (temp[6][i] * temp[7][i] * 50 / temp[9][i]);
                } else {
                    temp[8][i] = temp[8][i - 1];
                }

                asiVal += temp[8][i];

                // The running total is divided by 300 before storing, so each line value is the
                // total so far scaled down.
                tempData[0][i] = asiVal / 300;

            }
            System.arraycopy(tempData[0], 0, tempData[1], 0, dataCount);

            // tempData[1] is the moving average of the accumulated values over shortCross bars.
            ArrayFilter.movingAverageLong(tempData[1], dataCount, shortCross);

            int[] start = { 0, 0 };
            // The range starts at index 1 for the accumulated line and shortCross + 1 for its
            // average.
            start[0] = Math.max(1 - firstVisible, 0);
            start[1] = Math.max(shortCross + 1 - firstVisible, 0);
            long w = tempData[0][firstVisible + start[0]];
            long v = w;
            for (int j = 0; j < 2; j++) {
                for (int i = start[j]; i < shownCount; i++) {
                    long tempVal = tempData[j][firstVisible + i];
                    v = Math.max(v, tempVal);
                    w = Math.min(w, tempVal);
                }
            }

            // A flat range is widened by 10000 units so the divisor stays positive.
            if (v <= w) {
                v = w + 10000;
            }
            int off = chartBottom - techTop - 1;
            double lPrec = (double) (chartBottom - techTop - 1) / (v - w);

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffffffff);
            linePaint.setAntiAlias(false);
            linePaint.setColor(0xff888888);
            DashPathEffect ghostEffect = new DashPathEffect(new float[] { 1,
                    1 }, 0);
            linePaint.setPathEffect(ghostEffect);
            Path path = new Path();

            int y = (int) (techTop + (v - v) * off / (v - w));
            if (y > techTop && y < chartBottom) {
                StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled(v, 2), 0,
                        labelWidth - 2, y - textHeight * 2 / 3 - 1, 0, paint);
                path.moveTo(labelWidth + 1, y);
                path.lineTo(chartRight - 2, y);
                canvas.drawPath(path, linePaint);
            }

            // Grid marks sit at fractions of the panel measured down from techTop, each drawn only
            // strictly inside it.
            y = (int) (techTop + (v - (v + w) / 2) * off / (v - w));
            if (y > techTop && y < chartBottom) {
                StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled((v + w) / 2, 2),
                        0, labelWidth - 2, y - textHeight * 2 / 3 - 1, 0, paint);
                path.moveTo(labelWidth + 1, y);
                path.lineTo(chartRight - 2, y);
                canvas.drawPath(path, linePaint);
            }

            y = (int) (techTop + (v - w) * off / (v - w));
            if (y > techTop && y < chartBottom) {
                StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled(w, 2), 0,
                        labelWidth - 2, y - textHeight * 2 / 3 - 1, 0, paint);
                path.moveTo(labelWidth + 1, y);
                path.lineTo(chartRight - 2, y);
                canvas.drawPath(path, linePaint);
            }

            // 画线数值
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(tech1Color);
            int x = labelWidth + 5;

            String txt = "ASI(" + shortCross + ")  ASI: "
                    + DataUtil.formatScaled(tempData[0][selectedBar], 2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);
            paint.setColor(tech2Color);
            x += (int) paint.measureText(txt);
            txt = "  MA: " + DataUtil.formatScaled(tempData[1][selectedBar], 2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);

            if (dataCount > 0) {
                int[] colorTable = new int[] { tech1Color, tech2Color };
                // Points outside the panel are skipped; the first point inside starts each path.
                double linePrec = (double) (chartBottom - techTop - 1) / (v - w);
                for (int j = 0; j < 2; j++) {
                    x = labelWidth + barGap + barWidth / 2;

                    path = new Path();
                    boolean once = true;
                    for (int i = 0; i < shownCount; i++) {
                        y = chartBottom - 1
                                - (int) ((tempData[j][firstVisible + i] - w)
                                        * linePrec + 0.5);
                        if (y >= techTop && y <= chartBottom) {
                            if (once == true) {
                                once = false;
                                path.moveTo(x, y);
                            } else {
                                path.lineTo(x, y);
                            }
                        }

                        x += barWidth + barGap;
                    }
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(colorTable[j]);
                    CornerPathEffect effect = new CornerPathEffect(3);
                    linePaint.setPathEffect(effect);
                    canvas.drawPath(path, linePaint);
                }
            }
        }

        // WR
        protected void drawWr(Canvas canvas) {
            // Computes two W%R lines from the highest high and lowest low over two windows and
            // draws them; a negative selection is treated as the first bar.
            if (selectedBar < 0) {
                selectedBar = 0;
            }

            int[] wrColumns = QLMobile.defaultColumnsK;

            int shortCross = wrColumns[0], deltaY = wrColumns[1];

            int[][] temp = new int[5][800];
            int[][] wrData = new int[4][800];
            for (int i = 0; i < dataCount; i++) {
                int TH = items.get(i).high;
                int TL = items.get(i).low;

                // The highs and lows are copied twice so each window length gets its own arrays.
                wrData[0][i] = TH;
                wrData[1][i] = TH;
                wrData[2][i] = TL;
                wrData[3][i] = TL;
            }

            // ArrayFilter.maxWindow and minWindow turn each copy in place into the high and low
            // over its window.
            ArrayFilter.maxWindow(wrData[0], dataCount, shortCross);
            ArrayFilter.minWindow(wrData[2], dataCount, shortCross);
            ArrayFilter.maxWindow(wrData[1], dataCount, deltaY);
            ArrayFilter.minWindow(wrData[3], dataCount, deltaY);

            for (int i = 0; i < dataCount; i++) {

                // W%R is the distance of the close below the window high over the window span,
                // scaled by 1000000 with rounding: high 110, low 100 and close 105 give 500000; a
                // zero span leaves 0.
                int val = wrData[0][i] - wrData[2][i];
                if (val != 0) {
                    long wrVal = 1000000L
                            * (wrData[0][i] - items.get(i).close) + val / 2;
                    temp[0][i] = (int) (wrVal / val);
                }

                val = wrData[1][i] - wrData[3][i];

                if (val != 0) {
                    long wrVal = 1000000L
                            * (wrData[1][i] - items.get(i).close) + val / 2;
                    temp[1][i] = (int) (wrVal / val);
                }

            }

            // The range starts at each window's length past firstVisible.
            int[] start = { 0, 0 };
            start[0] = Math.max(shortCross - firstVisible, 0);
            start[1] = Math.max(deltaY - firstVisible, 0);
            int w = temp[0][firstVisible + start[0]];
            int v = w;
            for (int j = 0; j < 2; j++) {
                for (int i = start[j]; i < shownCount; i++) {
                    int tempVal = temp[j][firstVisible + i];
                    v = Math.max(v, tempVal);
                    w = Math.min(w, tempVal);
                }
            }
            // Like RSI, a flat range is widened and the scale stretched to include 20 and 80
            // (×10000).
            if (v <= w) {
                v = w + 10000;
            }
            if (v < 80 * 10000) {
                v = 80 * 10000;
            }
            if (w > 20 * 10000) {
                w = 20 * 10000;
            }

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xffffffff);
            int y = techTop + (chartBottom - techTop) / 2 - textHeight / 3;
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled((v + w) / 2L, 2), 0,
                    labelWidth - 2, y, 0, paint);
            y = chartBottom - chartBottom - textHeight * 2 / 3;
            StockFormatter.drawAlignedText(canvas, DataUtil.formatScaled(v + w, 2), 0,
                    labelWidth - 2, y, 0, paint);

            // 画线数值
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(tech1Color);
            int x = labelWidth + 5;

            String txt = "W%R(" + shortCross + "," + deltaY + ")  W%R1: "
                    + DataUtil.formatScaled(temp[0][selectedBar], 2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);
            paint.setColor(tech2Color);
            x += (int) paint.measureText(txt);
            txt = "  W%R2: " + DataUtil.formatScaled(temp[1][selectedBar], 2);
            StockFormatter.drawAlignedText(canvas, txt, x, chartRight, volumeTop, techTop, paint);

            if (dataCount > 0) {
                int[] colorTable = new int[] { tech1Color, tech2Color };
                double lPrec = (double) (chartBottom - techTop - 1) / (v - w);
                for (int j = 0; j < 2; j++) {
                    x = labelWidth + barGap + barWidth / 2;

                    Path path = new Path();
                    boolean once = true;
                    for (int i = 0; i < shownCount; i++) {
                        // Here y grows with the value from techTop, so larger readings sit lower
                        // in the panel.
                        y = techTop + (int) ((temp[j][firstVisible + i] - w)
                                * lPrec + 0.5);
                        if (y >= techTop && y <= chartBottom) {
                            if (once == true) {
                                once = false;
                                path.moveTo(x, y);
                            } else {
                                path.lineTo(x, y);
                            }
                        }
                        x += barWidth + barGap;
                    }
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(colorTable[j]);
                    CornerPathEffect effect = new CornerPathEffect(3);
                    linePaint.setPathEffect(effect);
                    canvas.drawPath(path, linePaint);
                }
            }
        }

        /**
         * Fits the window to the data: chartRight 800, labelWidth 60 and slots of 8 px give 92
         * slots; 300 bars with firstVisible -1 start at 208 and show 92, while 50 bars start at 0
         * and show 50.
         */
        private void getShowNum() {
            if (dataCount > 0) {
                maxVisible = (chartRight - labelWidth - barGap) / (barWidth + barGap);
                if (firstVisible == -1) {
                    firstVisible = dataCount - maxVisible;
                }
                if (firstVisible < 0) {
                    firstVisible = 0;
                }

                shownCount = dataCount - firstVisible;
                if (shownCount > maxVisible) {
                    shownCount = maxVisible;
                }
            }
        }

        /**
         * Converts a touch x into a bar index: x 100 with labelWidth 60 and 8 px slots gives (100
         * - 60 - 1) / 8 = 4 slots past firstVisible, clamped to the drawn bars.
         */
        private int indexAt(int x) {
            int index = (x - labelWidth - 1) / (barWidth + barGap)
                      + firstVisible;
            if (index < firstVisible) {
                index = firstVisible;
            } else if (index >= firstVisible
                    + shownCount) {
                index = firstVisible
                        + shownCount - 1;
            }

            return index;
        }

        /**
         * Centre x of a bar's slot: labelWidth 60, gap 3, width 5 and 4 slots past firstVisible
         * give 60 + 3 + 32 + 2 = 97.
         */
        private int xOfIndex(int index) {
            return labelWidth
                   + barGap + (index
                    - firstVisible)
                    * (barWidth + barGap)
                    + barWidth / 2;
        }

        /**
         * Handles a single tap: in the price panel it selects a bar and shows its info, in the
         * indicator panel it switches to the next indicator, elsewhere it closes the info popup.
         */
        public void onTouchUp(MotionEvent e) {
            int eventX = (int) e.getX();
            int eventY = (int) e.getY();
            int viewCenterX = (labelWidth + chartRight) / 2;
            int lastFocusPosition = xOfIndex(selectedBar);

            // While the info popup is open, taps on the arrow panel corner are left to its buttons
            // and change nothing here.
            if (e.getAction() == MotionEvent.ACTION_UP
                    && !(eventX > labelWidth
                    && eventX < labelWidth + 110
                    && eventY > volumeTop - 130
                    && eventY < volumeTop
                    && infoShowing)) {
                if (eventX > labelWidth && eventX < chartRight
                        && eventY > chartTop
                        && eventY < volumeTop) {
                    selectedBar = indexAt(eventX);
                    // Crossing the panel midpoint closes the popup so showInfo reattaches it on
                    // the side away from the new selection.
                    if (lastFocusPosition < viewCenterX
                            && eventX >= viewCenterX
                            || lastFocusPosition >= viewCenterX
                            && eventX < viewCenterX) {
                        hideInfo();
                    }

                    showInfo();
                    invalidate();
                } else if (eventX > labelWidth && eventX < chartRight
                        && eventY > techTop
                        && eventY < chartBottom) {
                    // The next id wraps within 16..18 in main-force mode, within 1..11 for
                    // non-bond derivatives, and within 1..10 otherwise.
                    techType++;
                    if (zhuliEnabled) {
                        if (techType > 18) {
                            techType = 16;
                        }
                    } else if (userRights.isDerivative() && !userRights.isBond()) {
                        if (techType > 11) {
                            techType = 1;
                        }
                    } else {
                        if (techType > 10) {
                            techType = 1;
                        }
                    }
                    invalidate();
                } else {
                    hideInfo();
                    invalidate();
                }
            }
        }

        /**
         * Handles dragging while the info popup is open: it tracks the selected bar under the
         * finger, and in the indicator panel each move event steps techType, wrapping within
         * 16..18 or 1..8.
         */
        public void onTouchMove(MotionEvent e) {
            int eventX = (int) e.getX();
            int eventY = (int) e.getY();
            int viewCenterX = (labelWidth + chartRight) / 2;
            int lastFocusPosition = xOfIndex(selectedBar);

            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                if (eventX > labelWidth && eventX < chartRight
                        && eventY > chartTop
                        && eventY < volumeTop) {
                    selectedBar = indexAt(eventX);
                    if (lastFocusPosition < viewCenterX
                            && eventX >= viewCenterX
                            || lastFocusPosition >= viewCenterX
                            && eventX < viewCenterX) {
                        hideInfo();
                    }

                    showInfo();
                    invalidate();
                } else if (eventX > labelWidth && eventX < chartRight
                        && eventY > techTop
                        && eventY < chartBottom) {
                    techType++;
                    if (zhuliEnabled && techType > 18) {
                        techType = 16;
                    } else if (!zhuliEnabled && techType > 8) {
                        techType = 1;
                    }

                    invalidate();
                } else {
                    hideInfo();
                    invalidate();
                }
            }
        }

        /**
         * Pans by whole bars when the scroll started in the price panel; other starting rows
         * return false so the gesture is not consumed.
         */
        public boolean onScrollBy(float eventY, float distanceX,
                float distanceY) {
            if (eventY < chartTop || eventY > volumeTop)
                return false;

            // 滑动的距离在卷动的范围内
            int unit = barWidth + barGap;
            // Movements up to one slot width are ignored and not accumulated; a dx of 20 with 8 px
            // slots moves 2 bars, later bars for positive dx.
            int absDistance = Math.abs((int) distanceX);
            if (absDistance > unit) {
                hideInfo();

                int moveForward = absDistance / unit;
                if (distanceX < 0) {
                    firstVisible -= moveForward;
                } else {
                    firstVisible += moveForward;
                }

                // The window cannot start past the last full window or before the first bar.
                if (firstVisible > dataCount - maxVisible) {
                    firstVisible = dataCount - maxVisible;
                }
                if (firstVisible < 0) {
                    firstVisible = 0;
                }
                getShowNum();

                invalidate();
            }

            return true;
        }

        /**
         * Changes bar width in 2 px steps between 1 and 25, keeping the right edge of the window
         * and the selected bar on screen; it returns true even at the limits.
         */
        public boolean zoom(float dir, boolean dismissInfo) {
            if (dismissInfo)
                hideInfo();

            if (dir > 0) {
                if (barWidth >= 25) {
                    return true;
                } else {
                    barWidth += 2;
                }
            } else {
                if (barWidth <= 1) {
                    return true;
                } else {
                    barWidth -= 2;
                }
            }

            if (dataCount > 0) {
                maxVisible = (chartRight - labelWidth - barGap) / (barWidth + barGap);
                // Keeps the last drawn bar in place: firstVisible 208 and 92 shown bars, widened
                // to 7 px, give 73 slots and a new start of 227.
                firstVisible = firstVisible + shownCount - maxVisible;
                if (firstVisible < 0) {
                    firstVisible = 0;
                }
                shownCount = dataCount - firstVisible;
                if (shownCount > maxVisible) {
                    shownCount = maxVisible;
                }
                // After anchoring, the window is shifted so the selected bar stays within it.
                if (selectedBar < firstVisible) {
                    firstVisible = selectedBar;
                }
                if (selectedBar > firstVisible + maxVisible - 1) {
                    firstVisible = selectedBar + 1 - maxVisible;
                }

                invalidate();
            }

            return true;
        }

        /**
         * Steps the selection by offset unless it is already at the matching end of the data,
         * scrolls the window to keep it visible, and refreshes the popup.
         */
        public void moveSelection(int offset) {
            if ((offset <= 0 || selectedBar < dataCount - 1)
                    && (offset >= 0 || selectedBar != 0)) {
                selectedBar += offset;
                if (selectedBar < firstVisible)
                    firstVisible = selectedBar;

                if (selectedBar > firstVisible + maxVisible - 1)
                    firstVisible = selectedBar + 1 - maxVisible;

                showInfo();
                invalidate();
            }
        }
    }

    /**
     * Every touch goes through the gesture detector; its return value decides whether the view
     * keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returning true on the down event keeps the following move and up events of the gesture
     * flowing to the detector.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    /**
     * A vertical fling longer than twice halfRange zooms: upward widens bars and downward narrows
     * them, and the info popup is closed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        float dis = e1.getY() - e2.getY();
        Logger.logDebugTag("123", "--- onFling --- dy: " + dis);

        int lineDis = 2;
        // With halfRange 90 the finger must travel more than 180 px vertically; shorter flings
        // return false.
        return Math.abs(dis) > chart.halfRange * lineDis ? chart.zoom(dis, true)
                : false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    /**
     * With the info popup open, horizontal scrolling moves the selection under the finger;
     * otherwise it pans the chart, using the starting point's y to decide whether the gesture
     * began in the price panel.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx,
            float dy) {
        boolean result = true;
        if (infoShowing) {
            Logger.logDebugTag("123", "--- onScroll --- " + e1.getX() + ", "
                    + e2.getX() + " -- " + dx);
            // Purely vertical scroll steps leave the selection unchanged.
            if (dx > 0 || dx < 0)
                chart.onTouchMove(e2);
        } else {
            Logger.logDebugTag("123", "--- onScroll --- " + e1.getX() + " -- "
                    + dx);
            result = chart.onScrollBy(e1.getY(), dx, dy);
        }

        return result;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The detector passes the up event here, so the ACTION_UP check in onTouchUp passes;
        // returning false does not claim the tap.
        chart.onTouchUp(e);
        return false;
    }
}
