/*
 * Builds and wires the page for each top-level function number of this trade tab host, and keeps
 * references to a few of those pages so later events can reach them. createOrderView inflates a
 * layout for the id, links the order view and the stock board to each other, and hands the order
 * view to the layout's root list control. It then loads that control with the same id. The fields
 * keepPage, sellOrderView, zjhkPage and zjhqPage are filled there and used by onResume,
 * onConfigurationChanged and applySelectedCode. Preset sell data is consumed once, by the next
 * 2008 or 2013 page built. The two open methods start TradeQueryActivity_Base with a function id
 * and a type in the extras.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Map;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;
import obnonia.qlmobile.trade.ui.sh.SH_TradeStockList_base;

/**
 * Subclass of TradeTabHost_Base whose only page factory is createOrderView below; functionId,
 * context2 and app2 come from the base class and are used here without being set.
 */
public class TradeTabHost_RZRQ extends TradeTabHost_Base {
    /**
     * Log tag used by every Logger call in this class.
     */
    public final static String TAG3 = TradeTabHost_RZRQ.class.getSimpleName();

    /**
     * Set only when page 2010 is built; stays null until then, so onResume and
     * onConfigurationChanged check it before use.
     */
    Layout_Trade_Keep keepPage; // 持仓信息view.

    // 当前视图实例.
    SH_TradeBuySell_SellOrder sellOrderView;
    /**
     * Set only by page 2004; page 2023 inflates the same layout into a local, so codes for case 3
     * go to the 2004 page only.
     */
    RR_TradeBuySell_ZJHK zjhkPage;
    /**
     * Set only by page 2005 and read by applySelectedCode case 1.
     */
    RR_TradeBuySell_ZJHQ zjhqPage;

    // 持仓页选中的待卖出数据, 进入卖出页面时填入.
    boolean hasPresetSell;
    /**
     * Given as is to the sell view's keepStockData; the map reference is passed, so later changes
     * to it are seen by that view.
     */
    Map<Integer, String> presetSellCode;
    /**
     * Given as is to the sell view's stockDetailData, in the same way as presetSellCode.
     */
    Map<Integer, String> presetSellCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first, so any state it prepares is ready before this instance is
        // published.
        super.onCreate(savedInstanceState);
        // Stores this activity on the shared app2 object; a newer instance overwrites the
        // reference.
        app2.tradeTabHostRzrq = this;
    }

    @Override
    protected void onResume() {
        // Only the 2010 page is refreshed on resume; every other function id falls to the empty
        // default.
        super.onResume();
        Logger.logDebugTag(TAG3, "onResume");
        // 从后台切换过来时, 更新一次持仓数据.
        switch (functionId) {
            case 2010: // 持仓信息.
                if (keepPage != null) {
                    keepPage.refreshData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the root view for the given function id, or null for any id not listed. In most
     * order cases the layout root is cast to SH_TradeStockList_base, so the layout must have that
     * type at its root. Buy pages color the board pink and sell pages color it mint. Trade type 1
     * is used for 2000–2013 and 2022, and trade type 2 for 2014–2018, 2021 and 2024.
     */
    protected View createOrderView(int topFunctionID) {
        View targetView = null;
        switch (topFunctionID) {
            case 2000: {
                targetView = LayoutInflater.from(context2).inflate(
                        R.layout.sh_trade_buysell_buyorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView
                        .findViewById(R.id.Stock_Board);
                SH_TradeBuySell_BuyOrder buyView = (SH_TradeBuySell_BuyOrder) targetView
                        .findViewById(R.id.Buy_Order);
                // BS type 0x30 is also used by 2016, which differs only in trade type 2.
                buyView.setTradeBSType(0x30);
                buyView.setTradeType(1);
                buyView.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorPink);
                // The board and the buy view point at each other, so both links must be set before
                // the list control starts feeding data.
                boardView.setBuySellView(buyView);
                // 创建获取列表数据的控件.
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(buyView);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2000);
                // The list gets the buy view through setmStockInfo_base, and the buy view gets the
                // list back, so they reference each other.
                buyView.setStockList((SH_TradeStockList_base) targetView);
            }
                break;
            case 2001: {
                targetView = LayoutInflater.from(context2).inflate(
                        R.layout.sh_trade_buysell_sellorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView
                        .findViewById(R.id.Stock_Board);
                SH_TradeBuySell_SellOrder sellView = (SH_TradeBuySell_SellOrder) targetView
                        .findViewById(R.id.Sell_Order);
                // BS type 0x31 is shared with 2021, which uses trade type 2.
                sellView.setTradeBSType(0x31);
                sellView.setTradeType(1);
                sellView.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorMint);
                boardView.setBuySellView(sellView);
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(sellView);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2001);
                sellView.setStockList((SH_TradeStockList_base) targetView);
            }
                break;
            case 2002: {
                targetView = LayoutInflater.from(context2).inflate(
                        R.layout.sh_trade_buysell_buyorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView
                        .findViewById(R.id.Stock_Board);
                SH_TradeBuySell_BuyOrder buyView = (SH_TradeBuySell_BuyOrder) targetView
                        .findViewById(R.id.Buy_Order);
                // BS type 0x32 is shared with 2017, which uses trade type 2.
                buyView.setTradeBSType(0x32);
                buyView.setTradeType(1);
                buyView.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorPink);
                boardView.setBuySellView(buyView);
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(buyView);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2002);
                buyView.setStockList((SH_TradeStockList_base) targetView);
            }
                break;
            case 2003: {
                targetView = LayoutInflater.from(context2).inflate(
                        R.layout.sh_trade_buysell_sellorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView
                        .findViewById(R.id.Stock_Board);
                // Kept in a field so applySelectedCode case 2 can pass a chosen code to this page;
                // building 2003 again replaces the reference.
                sellOrderView = (SH_TradeBuySell_SellOrder) targetView.findViewById(R.id.Sell_Order);

                sellOrderView.setTradeBSType(0x33);
                sellOrderView.setTradeType(1);
                sellOrderView.setStockBoard(boardView);
                // Among the 0x33 sell pages, only 2003, 2018 and 2022 pass their function id to
                // the sell view; 2024 does not.
                sellOrderView.setFunctionID(topFunctionID);
                boardView.setBackgroundColor(TradeColors.colorMint);
                boardView.setBuySellView(sellOrderView);
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(sellOrderView);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2003);
                sellOrderView.setStockList((SH_TradeStockList_base) targetView);
            }
                break;
            case 2004:
                targetView = LayoutInflater.from(context2).inflate(R.layout.rr_trade_buysell_zjhk_page, null);
                // This page has no stock board or list control to wire; only the page control is
                // kept for later codes.
                zjhkPage = (RR_TradeBuySell_ZJHK) targetView.findViewById(R.id.Page_Ctrl);
                break;
            case 2005: {
                targetView = LayoutInflater.from(context2).inflate(R.layout.rr_trade_buysell_zjhq_page, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView.findViewById(R.id.Stock_Board);
                // Kept in a field for applySelectedCode case 1; the list control also gets this
                // page through setZjhqCallback.
                zjhqPage = (RR_TradeBuySell_ZJHQ) targetView.findViewById(R.id.Page_Ctrl);
                zjhqPage.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorPink);

                ((SH_TradeStockList_base) targetView).setmStockInfo_base(zjhqPage);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2005);
                ((SH_TradeStockList_base) targetView).setZjhqCallback(zjhqPage);

                zjhqPage.setStockList(((SH_TradeStockList_base) targetView));
            }
                break;
            case 2006: { // 撤单.
                targetView = LayoutInflater.from(context2).inflate(
                        R.layout.sh_trade_buysell_cancelorder, null);
                SH_TradeBuySell_CancelOrder ordersView = (SH_TradeBuySell_CancelOrder) targetView
                        .findViewById(R.id.Cancel_Order);
                // Resets the shared busy flag, then clears, configures and requests the order
                // list, in that order.
                app2.tradeBusy = false;
                ordersView.clearList();
                ordersView.initConfig();
                ordersView.requestList();
            }
                break;
            case 2007:
            case 2012: {
                targetView = LayoutInflater.from(context2).inflate(
                        R.layout.sh_trade_buysell_buyorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView
                        .findViewById(R.id.Stock_Board);
                SH_TradeBuySell_BuyOrder buyView = (SH_TradeBuySell_BuyOrder) targetView
                        .findViewById(R.id.Buy_Order);
                // Example: id 2012 gives BS type 0xBA and id 2007 gives 0x01, both with trade type
                // 1.
                buyView.setTradeBSType(topFunctionID == 2012 ? 0xBA : 0x01);
                buyView.setTradeType(1);
                buyView.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorPink);
                boardView.setBuySellView(buyView);

                // Only 2012 links a list control; the 2007 page keeps its board and buy view
                // without one.
                if (topFunctionID == 2012) {
                    // 创建获取列表数据的控件.
                    ((SH_TradeStockList_base) targetView).setmStockInfo_base(buyView);
                    ((SH_TradeStockList_base) targetView).reloadByConfig(2012);
                    buyView.setStockList((SH_TradeStockList_base) targetView);
                }
            }
                break;
            case 2008:
            case 2013: {
                targetView = LayoutInflater.from(context2).inflate(
                        R.layout.sh_trade_buysell_sellorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView
                        .findViewById(R.id.Stock_Board);
                SH_TradeBuySell_SellOrder sellView = (SH_TradeBuySell_SellOrder) targetView
                        .findViewById(R.id.Sell_Order);
                // Example: id 2013 gives BS type 0xBB and id 2008 gives 0x02; only 2013 links a
                // list control below.
                sellView.setTradeBSType(topFunctionID == 2013 ? 0xBB : 0x02);
                sellView.setTradeType(1);
                sellView.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorMint);
                boardView.setBuySellView(sellView);
                // 有预设的卖出数据时, 填入卖出页面后清除标志.
                if (hasPresetSell) {
                    // keepStockMode and both maps are set before initFromKeepStock, so that call
                    // can read them.
                    sellView.keepStockMode = true;
                    sellView.keepStockData = presetSellCode;
                    sellView.stockDetailData = presetSellCount;
                    sellView.initFromKeepStock();
                    // Clearing the flag stops the same preset from filling a later sell page.
                    hasPresetSell = false;
                }
                if (topFunctionID == 2013) {
                    ((SH_TradeStockList_base) targetView).setmStockInfo_base(sellView);
                    ((SH_TradeStockList_base) targetView).reloadByConfig(2013);
                    sellView.setStockList((SH_TradeStockList_base) targetView);
                }
            }
                break;
            case 2010: // 持仓信息.
                // The holdings page is built in code instead of inflated, and it receives this
                // host; the instance is kept for refresh and rotation.
                keepPage = new Layout_Trade_Keep(context2, this);
                targetView = keepPage;
                break;
            case 2014: {
                targetView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_buyorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView.findViewById(R.id.Stock_Board);
                SH_TradeBuySell_BuyOrder buyView = (SH_TradeBuySell_BuyOrder) targetView.findViewById(R.id.Buy_Order);

                buyView.setTradeBSType(0xBA);
                // Same BS type as 2012 (0xBA) but trade type 2.
                buyView.setTradeType(2);
                buyView.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorPink);
                boardView.setBuySellView(buyView);
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(buyView);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2014);
                buyView.setStockList(((SH_TradeStockList_base) targetView));
            }
                break;
            case 2015: {
                targetView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_sellorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView.findViewById(R.id.Stock_Board);
                SH_TradeBuySell_SellOrder SellOrder = (SH_TradeBuySell_SellOrder) targetView.findViewById(R.id.Sell_Order);
                SellOrder.setTradeBSType(0xBB);
                // Same BS type as 2013 (0xBB) but trade type 2.
                SellOrder.setTradeType(2);
                SellOrder.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorMint);
                boardView.setBuySellView(SellOrder);
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(SellOrder);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2015);
                SellOrder.setStockList(((SH_TradeStockList_base) targetView));
            }
                break;
            case 2016: {
                targetView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_buyorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView.findViewById(R.id.Stock_Board);
                SH_TradeBuySell_BuyOrder buyView = (SH_TradeBuySell_BuyOrder) targetView.findViewById(R.id.Buy_Order);

                buyView.setTradeBSType(0x30);
                buyView.setTradeType(2);
                buyView.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorPink);
                boardView.setBuySellView(buyView);
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(buyView);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2016);
                buyView.setStockList(((SH_TradeStockList_base) targetView));
            }
                break;
            case 2017: {
                targetView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_buyorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView.findViewById(R.id.Stock_Board);
                SH_TradeBuySell_BuyOrder buyView = (SH_TradeBuySell_BuyOrder) targetView.findViewById(R.id.Buy_Order);

                buyView.setTradeBSType(0x32);
                buyView.setTradeType(2);
                buyView.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorPink);
                boardView.setBuySellView(buyView);
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(buyView);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2017);
                buyView.setStockList(((SH_TradeStockList_base) targetView));
            }
                break;
            case 2018: {
                targetView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_sellorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView.findViewById(R.id.Stock_Board);
                SH_TradeBuySell_SellOrder SellOrder = (SH_TradeBuySell_SellOrder) targetView.findViewById(R.id.Sell_Order);
                SellOrder.setTradeBSType(0x33);
                SellOrder.setTradeType(2);
                SellOrder.setStockBoard(boardView);
                // Sets its function id like 2003, but the view is not stored, so selected codes do
                // not reach it.
                SellOrder.setFunctionID(topFunctionID);
                boardView.setBackgroundColor(TradeColors.colorMint);
                boardView.setBuySellView(SellOrder);
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(SellOrder);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2018);
                SellOrder.setStockList(((SH_TradeStockList_base) targetView));
            }
                break;
            case 2019: {
                targetView = LayoutInflater.from(context2).inflate(R.layout.rr_trade_buysell_dbphz_page, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView.findViewById(R.id.Stock_Board);
                RR_TradeBuySell_DBPHZ dbphz = (RR_TradeBuySell_DBPHZ) targetView.findViewById(R.id.Page_Ctrl);
                dbphz.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorPink);

                ((SH_TradeStockList_base) targetView).setmStockInfo_base(dbphz);
                // The listener is attached before reloadWithType, which reads the page's current
                // direction, so the list loads for the direction set when the page was built.
                dbphz.setOnTypeValueChangedListener((SH_TradeStockList_base) targetView);
                ((SH_TradeStockList_base) targetView).reloadWithType(2019, dbphz.direction);
                ((SH_TradeStockList_base) targetView).setDbphzCallback(dbphz);

                dbphz.setStockList(((SH_TradeStockList_base) targetView));
            }
                break;
            case 2020: { // 撤单.
                targetView = LayoutInflater.from(context2).inflate(
                        R.layout.rr_trade_buysell_cancelorder_dbpcd, null);
                RR_TradeBuySell_CancelOrder_DBPHZ ordersView = (RR_TradeBuySell_CancelOrder_DBPHZ) targetView
                        .findViewById(R.id.Cancel_Order);
                // Follows the same reset, clear, configure and request order as 2006, using this
                // view's own method names.
                app2.tradeBusy = false;
                ordersView.clearData();
                ordersView.loadConfig();
                ordersView.requestData();
            }
                break;
            case 2021: {
                targetView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_sellorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView.findViewById(R.id.Stock_Board);
                SH_TradeBuySell_SellOrder SellOrder = (SH_TradeBuySell_SellOrder) targetView.findViewById(R.id.Sell_Order);
                SellOrder.setTradeBSType(0x31);
                SellOrder.setTradeType(2);
                SellOrder.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorMint);
                boardView.setBuySellView(SellOrder);
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(SellOrder);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2021);
                SellOrder.setStockList(((SH_TradeStockList_base) targetView));
            }
                break;
            case 2022: {
                targetView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_sellorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView.findViewById(R.id.Stock_Board);
                SH_TradeBuySell_SellOrder sellView = (SH_TradeBuySell_SellOrder) targetView.findViewById(R.id.Sell_Order);

                sellView.setTradeBSType(0x33);
                sellView.setTradeType(1);
                sellView.setStockBoard(boardView);
                sellView.setFunctionID(topFunctionID);
                boardView.setBackgroundColor(TradeColors.colorMint);
                // 创建获取列表数据的控件.
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(sellView);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2022);
                sellView.setStockList((SH_TradeStockList_base) targetView);
                // Here the board is linked to the sell view only after the list is attached, the
                // reverse of the other sell pages.
                boardView.setBuySellView(sellView);
            }
                break;
            case 2023: {
                targetView = LayoutInflater.from(context2).inflate(R.layout.rr_trade_buysell_zjhk_page, null);
                // Uses the 2004 layout but keeps the control in a local and gives it function id
                // 2023.
                RR_TradeBuySell_ZJHK control = (RR_TradeBuySell_ZJHK) targetView.findViewById(R.id.Page_Ctrl);
                control.setFunctionID(topFunctionID);
            }
                break;
            case 2024: {
                targetView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_sellorder, null);
                SH_TradeBuySell_StockBoard boardView = (SH_TradeBuySell_StockBoard) targetView.findViewById(R.id.Stock_Board);
                SH_TradeBuySell_SellOrder SellOrder = (SH_TradeBuySell_SellOrder) targetView.findViewById(R.id.Sell_Order);
                // BS type 0x33 with trade type 2, like 2018, but without setFunctionID.
                SellOrder.setTradeBSType(0x33);
                SellOrder.setTradeType(2);
                SellOrder.setStockBoard(boardView);
                boardView.setBackgroundColor(TradeColors.colorMint);
                boardView.setBuySellView(SellOrder);
                ((SH_TradeStockList_base) targetView).setmStockInfo_base(SellOrder);
                ((SH_TradeStockList_base) targetView).reloadByConfig(2024);
                SellOrder.setStockList(((SH_TradeStockList_base) targetView));
            }
                break;
            default:
                break;
        }

        // Null when topFunctionID matches none of the cases above.
        return targetView;
    }

    // 功能号12103.
    public void openQueryByType(int type) {

        // Always sends function id 12103, with the caller's type under the key "Type".
        final Bundle b = new Bundle();
        final Intent intent = new Intent(this, TradeQueryActivity_Base.class);
        final int CURRENT_FUNCTION_ID = 12103;

        b.putInt("function_id", CURRENT_FUNCTION_ID);
        b.putInt("Type", type);
        intent.putExtras(b);

        startActivity(intent);
    }

    /**
     * Same extras as openQueryByType, but the caller picks the function id; for example (5, 12103)
     * sends the same extras as openQueryByType(5).
     */
    public void openQueryWithFunction(int type, int topId) {
        Bundle b = new Bundle();
        Intent intent = new Intent(this, TradeQueryActivity_Base.class);
        b.putInt("function_id", topId);
        b.putInt("Type", type);
        intent.putExtras(b);

        startActivity(intent);
    }

    // 选择列表后, 把代码传给对应页面.
    public void applySelectedCode(int fromPage, String code) {
        // The message keeps its older label, so searches in the log should use
        // "procCodeFromSelectList".
        Logger.logInfoTag(TAG3, "procCodeFromSelectList:" + "type=" + fromPage + ";code=" + code);
        // A null or empty code is only logged as an error, and no page is updated.
        if (code != null && code.length() > 0) {
            // Source page 1 goes to the 2005 page, 2 to the 2003 page and 3 to the 2004 page. If
            // the target page was never built its field is null and the code is dropped; for
            // example fromPage 3 with only a 2023 page open has no effect.
            switch (fromPage) {
                case 1:
                    if (this.zjhqPage != null) {
                        zjhqPage.setCodeFromRQFZ(code);
                    }
                    break;
                case 2:
                    if (this.sellOrderView != null) {
                        sellOrderView.setCodeFromRZMX(code);
                    }
                    break;
                case 3:
                    if (this.zjhkPage != null) {
                        zjhkPage.setCodeFromRZMX(code);
                    }
                    break;
                default:
                    break;
            }
        } else {
            Logger.logErrorTag(TAG3, "procCodeFromSelectList--->code");
        }
    }

    // 横竖屏切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The base class handles the change first, then only the 2010 holdings page, if built, is
        // told the screen changed.
        super.onConfigurationChanged(newConfig);
        Logger.logInfoTag(TAG3, "---onConfigurationChanged---");
        switch (functionId) {
            case 2010: // 持仓信息.
                if (keepPage != null) {
                    keepPage.onScreenChanged();
                }
                break;
            default:
                break;
        }
    }

}
