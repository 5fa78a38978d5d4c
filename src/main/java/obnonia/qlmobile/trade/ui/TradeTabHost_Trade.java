/*
 * Builds and manages the trading screen's content views. createStandardView maps a numeric view id
 * to one order, cancel, modify, holdings, query, IPO or cash layout, either by inflating an XML
 * layout or by constructing a layout class, and links each stock board to its order form. Views
 * that later need resume or screen-change handling are kept in fields, and onResume and
 * onConfigurationChanged pick the one that matches the base class's current functionId. Prefill
 * data in tabStyles and tabNames reaches a buy or sell form only while the base-class flag loaded
 * or fullScreen is set, and every branch that reads one of these flags clears it afterwards.
 */
package obnonia.qlmobile.trade.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.ag.AG_TradeStocks_BuyOrder;
import obnonia.qlmobile.trade.ui.ag.AG_TradeStocks_CancelOrder;
import obnonia.qlmobile.trade.ui.ag.AG_TradeStocks_ModifyOrder;
import obnonia.qlmobile.trade.ui.ag.AG_TradeStocks_SellOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeBuySell_ModifyOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeBuySell_StockBoard;
import obnonia.qlmobile.trade.ui.hk.HK_TradeHGTStocks_BuyOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeHGTStocks_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeHGTStocks_ModifyOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeHGTStocks_SellOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeSGTStocks_BuyOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeSGTStocks_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeSGTStocks_ModifyOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeSGTStocks_SellOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeUSStocks_BuyOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeUSStocks_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeUSStocks_ModifyOrder;
import obnonia.qlmobile.trade.ui.hk.HK_TradeUSStocks_SellOrder;
import obnonia.qlmobile.trade.ui.hk.Layout_HK_IPO_Buy;
import obnonia.qlmobile.trade.ui.hk.Layout_HK_IPO_Cancel;
import obnonia.qlmobile.trade.ui.hk.Layout_HK_IPO_Modify;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_CK;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_QK;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_Query_History;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_Query_Today;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;

/**
 * Trade host built on TradeTabHost_Base, which supplies the shared state used here: app2,
 * context2, functionId, the loaded and fullScreen flags, tabStyles, tabNames and tabKey. It
 * overrides createStandardView to supply the content for each view id.
 */
public class TradeTabHost_Trade extends TradeTabHost_Base {
	/**
	 * Tag for the debug and info log lines written by onResume and onConfigurationChanged.
	 */
	public final static String	TAG4	= TradeTabHost_Trade.class.getSimpleName();

	/**
	 * Main SH buy form from view 101, kept so onConfigurationChanged case 101 can reach the live
	 * view. It is declared public, unlike the other view fields.
	 */
	public SH_TradeBuySell_BuyOrder	shBuyOrderMain;
	SH_TradeBuySell_SellOrder	shSellOrderMain;
	/**
	 * SH forms built with trade type 2 by views 104 and 105.
	 */
	SH_TradeBuySell_BuyOrder	shBuyOrderType2;
	SH_TradeBuySell_SellOrder	shSellOrderType2;
	/**
	 * Holdings layout for view 100, refreshed in onResume and notified in onConfigurationChanged.
	 */
	Layout_Trade_Keep			tradeKeepLayout;
	/**
	 * Query-style SH forms from views 109, 110 and 111, each given its own BS type and the view id
	 * as function id.
	 */
	SH_TradeBuySell_BuyOrder	shBuyOrderQuery;
	SH_TradeBuySell_SellOrder	shSellOrderQuery;
	SH_TradeBuySell_SellOrder	shSellOrderSpecial;

	/**
	 * HK, US, SGT and HGT forms, kept so onConfigurationChanged can call their resize methods for
	 * the matching functionId.
	 */
	HK_TradeBuySell_BuyOrder	hkBuyOrder;
	HK_TradeBuySell_SellOrder	hkSellOrder;
	HK_TradeUSStocks_BuyOrder	hkUsBuyOrder;
	HK_TradeUSStocks_SellOrder	hkUsSellOrder;
	HK_TradeSGTStocks_BuyOrder	hkSgtBuyOrder;
	HK_TradeSGTStocks_SellOrder	hkSgtSellOrder;
	HK_TradeHGTStocks_BuyOrder	hkHgtBuyOrder;
	HK_TradeHGTStocks_SellOrder	hkHgtSellOrder;
	/**
	 * IPO layouts for views 3004 to 3006; the buy layout is rebuilt from null each time 3004 is
	 * created.
	 */
	Layout_HK_IPO_Buy			hkIpoBuy;
	Layout_HK_IPO_Modify		hkIpoModify;
	Layout_HK_IPO_Cancel		hkIpoCancel;
	/**
	 * Layouts for views 3011 and 3012, both built with this host as an argument.
	 */
	Layout_KXCT_CK				kxctCk;
	Layout_KXCT_QK				kxctQk;
	/**
	 * HK holdings layout for view 107; onResume calls sendRequest(1) on it.
	 */
	Layout_Trade_Keep_Stock_HK	tradeKeepStockHkLayout;

	/**
	 * A-share order forms from views 3107 and 3108.
	 */
	AG_TradeStocks_BuyOrder		agBuyOrder;
	AG_TradeStocks_SellOrder	agSellOrder;

	/**
	 * One-shot flag. While it is true, the next build of view 3004 passes tabKey to the IPO buy
	 * layout, and the flag is then cleared, so later builds use the context-only constructor.
	 */
	public boolean				shownFromTab = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// register as the currently active trade host
		app2.tradeTabHostTrade = this;
	}

	@Override
	protected void onResume() {
		// Only views 100 and 107 reload data when the activity comes back. The null checks cover a
		// functionId whose view has not been built yet, and every other id does nothing here.
		super.onResume();
		Logger.logDebugTag(TAG4, "onResume");

		switch (functionId) {
		case 100: {
			if (tradeKeepLayout != null) {
				tradeKeepLayout.refreshData();
			}
		}
			break;
		case 107: {
			if (tradeKeepStockHkLayout != null) {
				tradeKeepStockHkLayout.sendRequest(1);
			}
		}
			break;
		}
	}

	@Override
	protected View createStandardView(int viewId) {
		View contentView = null;
		switch (viewId) {
			// The board and the order form come from one inflated layout and are linked both ways:
			// the form gets the board through setStockBoard, and the board gets the form through
			// setBuySellView. Buy boards are pink and sell boards mint. View 104 builds the same
			// layout with trade type 2.
			case 101: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_buyorder, null);
				SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) contentView.findViewById(R.id.Stock_Board);
				SH_TradeBuySell_BuyOrder buyOrder = (SH_TradeBuySell_BuyOrder) contentView.findViewById(R.id.Buy_Order);
				buyOrder.setTradeType(1);
				buyOrder.setStockBoard(stockBoard);
				stockBoard.setBuySellView(buyOrder);
				stockBoard.setBackgroundColor(TradeColors.colorPink);

				// Stored for onConfigurationChanged case 101.
				shBuyOrderMain = buyOrder;
			}
				break;
			case 102: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) contentView.findViewById(R.id.Stock_Board);
				SH_TradeBuySell_SellOrder sellOrder = (SH_TradeBuySell_SellOrder) contentView.findViewById(R.id.Sell_Order);
				sellOrder.setTradeType(1);
				sellOrder.setStockBoard(stockBoard);
				stockBoard.setBackgroundColor(TradeColors.colorMint);
				stockBoard.setBuySellView(sellOrder);
				// When the base class has set loaded, the sell form opens in keep-stock mode. It
				// takes tabStyles as stockDetailData and tabNames as keepStockData, then resetForm
				// runs. Clearing loaded means the next build of this view starts empty.
				if (loaded == true) {
					sellOrder.keepStockMode = true;
					sellOrder.stockDetailData = tabStyles;
					sellOrder.keepStockData = tabNames;
					sellOrder.resetForm();
					loaded = false;
				}
				// Only view 102 sets its function id explicitly; view 105, its type 2 twin, does
				// not.
				sellOrder.setFunctionID(102);
			}
				break;
			case 104: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_buyorder, null);
				SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) contentView.findViewById(R.id.Stock_Board);
				SH_TradeBuySell_BuyOrder buyOrder = (SH_TradeBuySell_BuyOrder) contentView.findViewById(R.id.Buy_Order);
				// Same layout and wiring as 101, but with trade type 2 and its own field.
				buyOrder.setTradeType(2);
				buyOrder.setStockBoard(stockBoard);
				stockBoard.setBuySellView(buyOrder);
				stockBoard.setBackgroundColor(TradeColors.colorPink);

				shBuyOrderType2 = buyOrder;
			}
				break;
			case 105: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) contentView.findViewById(R.id.Stock_Board);
				SH_TradeBuySell_SellOrder sellOrder = (SH_TradeBuySell_SellOrder) contentView.findViewById(R.id.Sell_Order);
				sellOrder.setTradeType(2);
				sellOrder.setStockBoard(stockBoard);
				stockBoard.setBackgroundColor(TradeColors.colorMint);
				stockBoard.setBuySellView(sellOrder);

				shSellOrderType2 = sellOrder;
			}
				break;
			case 103: {
				// the cancel order view itself is shown, not the inflated root
				SH_TradeBuySell_CancelOrder cancelOrder = (SH_TradeBuySell_CancelOrder) LayoutInflater.from(context2)
						.inflate(R.layout.sh_trade_buysell_cancelorder, null).findViewById(R.id.Cancel_Order);
				contentView = cancelOrder;
				// The list is cleared and the column config loaded before requestList, so the new
				// request fills an empty list.
				cancelOrder.clearList();

				cancelOrder.initConfig();
				// The shared busy flag on app2 is reset just before the first list request. Every
				// cancel and modify case in this method uses the same order.
				app2.tradeBusy = false;
				cancelOrder.requestList();
			}
				break;
			case 100:
				// The holdings layout is given this host, and it is stored for onResume and
				// onConfigurationChanged.
				tradeKeepLayout = new Layout_Trade_Keep(context2, this);
				contentView = tradeKeepLayout;
				break;
			case 107:
				tradeKeepStockHkLayout = new Layout_Trade_Keep_Stock_HK(context2, this);
				contentView = tradeKeepStockHkLayout;
				break;
			case 108:
				// The query layout receives the view id, so one class can serve different query
				// ids.
				contentView = new Layout_Trade_Query(context2, this, viewId);
				break;
			// Unlike 101, this buy form gets BS type 39 and uses the view id as its function id.
			// Views 110 and 111 build sell forms the same way, with BS types 64 and 9, all with
			// trade type 1.
			case 109: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_buyorder, null);
				SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) contentView.findViewById(R.id.Stock_Board);
				shBuyOrderQuery = (SH_TradeBuySell_BuyOrder) contentView.findViewById(R.id.Buy_Order);
				shBuyOrderQuery.setTradeBSType(39);
				shBuyOrderQuery.setTradeType(1);
				shBuyOrderQuery.setStockBoard(stockBoard);
				shBuyOrderQuery.setFunctionID(viewId);
				stockBoard.setBuySellView(shBuyOrderQuery);
				stockBoard.setBackgroundColor(TradeColors.colorPink);
			}
				break;
			case 110: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) contentView.findViewById(R.id.Stock_Board);
				shSellOrderQuery = (SH_TradeBuySell_SellOrder) contentView.findViewById(R.id.Sell_Order);
				shSellOrderQuery.setTradeBSType(64);
				shSellOrderQuery.setTradeType(1);
				shSellOrderQuery.setStockBoard(stockBoard);
				shSellOrderQuery.setFunctionID(viewId);
				stockBoard.setBackgroundColor(TradeColors.colorMint);
				stockBoard.setBuySellView(shSellOrderQuery);
			}
				break;
			case 111: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) contentView.findViewById(R.id.Stock_Board);
				shSellOrderSpecial = (SH_TradeBuySell_SellOrder) contentView.findViewById(R.id.Sell_Order);
				shSellOrderSpecial.setTradeBSType(9);
				shSellOrderSpecial.setTradeType(1);
				shSellOrderSpecial.setStockBoard(stockBoard);
				shSellOrderSpecial.setFunctionID(viewId);
				stockBoard.setBackgroundColor(TradeColors.colorMint);
				stockBoard.setBuySellView(shSellOrderSpecial);
			}
				break;
			// Views 400 to 404 build Layout_Trade_Sanban with variant 0 to 4, in order.
			case 400:{
				contentView = new Layout_Trade_Sanban(context2,this,0);
			}break;
			case 401:{
				contentView = new Layout_Trade_Sanban(context2,this,1);
			}break;
			case 402:{
				contentView = new Layout_Trade_Sanban(context2,this,2);
			}break;
            // 10901 falls through to the 403 body, so both ids build variant 3.
            case 403:
            case 10901:
            {
                contentView = new Layout_Trade_Sanban(context2,this,3);
            }break;
			case 404:{
				contentView = new Layout_Trade_Sanban(context2,this,4);
			}break;
		// 香港买入
			case 3000: {
				// When fullScreen is set, the buy form opens from a modify order. It receives
				// tabStyles as extendData and tabNames as detailData, then runs
				// initFromModifyOrder, and the flag is cleared.
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_buysell_buyorder, null);
				HK_TradeBuySell_StockBoard stockBoardHk = (HK_TradeBuySell_StockBoard) contentView.findViewById(R.id.Stock_Board);
				HK_TradeBuySell_BuyOrder buyOrderHk = (HK_TradeBuySell_BuyOrder) contentView.findViewById(R.id.Buy_Order);
				buyOrderHk.setStockBoard(stockBoardHk);
				hkBuyOrder = buyOrderHk;
				stockBoardHk.setBackgroundColor(TradeColors.colorPink);
				stockBoardHk.setBuySellView(buyOrderHk);
				if (fullScreen == true) {
					buyOrderHk.fromModifyOrder = true;
					buyOrderHk.extendData = tabStyles;
					buyOrderHk.detailData = tabNames;
					buyOrderHk.initFromModifyOrder();
					fullScreen = false;
				}
			}
				break;
			// 香港卖出
			case 3001: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_buysell_sellorder, null);
				HK_TradeBuySell_StockBoard stockBoardHk = (HK_TradeBuySell_StockBoard) contentView.findViewById(R.id.Stock_Board);
				HK_TradeBuySell_SellOrder sellOrderHk = (HK_TradeBuySell_SellOrder) contentView.findViewById(R.id.Sell_Order);
				sellOrderHk.setStockBoard(stockBoardHk);
				hkSellOrder = sellOrderHk;
				stockBoardHk.setBackgroundColor(TradeColors.colorMint);
				stockBoardHk.setBuySellView(sellOrderHk);
				// Both flags are checked in turn. If loaded and fullScreen are both set,
				// initFromKeepStock runs first, then the modify branch assigns the same two arrays
				// again and runs initFromModifyOrder after it. Views 3008, 3016, 3024 and 3108
				// follow this same order.
				if (loaded == true) {
					sellOrderHk.fromStockSell = true;
					sellOrderHk.extendData = tabStyles;
					sellOrderHk.detailData = tabNames;
					sellOrderHk.initFromKeepStock();
					loaded = false;
				}
				if (fullScreen == true) {
					sellOrderHk.fromModifyOrder = true;
					sellOrderHk.extendData = tabStyles;
					sellOrderHk.detailData = tabNames;
					sellOrderHk.initFromModifyOrder();
					fullScreen = false;
				}
			}
				break;
			case 3002: {
				// Modify-order list. The host is set first, then the column config is loaded, the
				// busy flag and old data are cleared, and page 1 is requested. Views 3003, 3009,
				// 3010, 3017, 3018, 3025, 3026, 93113 and 93114 repeat this order under their own
				// method names.
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_buysell_modifyorder, null);
				HK_TradeBuySell_ModifyOrder modifyOrder = (HK_TradeBuySell_ModifyOrder) contentView.findViewById(R.id.Modify_Order);
				modifyOrder.setHostActivity(this);
				modifyOrder.loadColumnConfig();
				app2.tradeBusy = false;
				modifyOrder.clearData();
				modifyOrder.requestList(1);
			}
				break;
			case 3003: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_buysell_cancelorder, null);
				HK_TradeBuySell_CancelOrder cancelOrder = (HK_TradeBuySell_CancelOrder) contentView.findViewById(R.id.Cancel_Order);
				cancelOrder.setHostActivity(this);
				cancelOrder.loadColumnConfig();
				app2.tradeBusy = false;
				cancelOrder.clearData();
				cancelOrder.requestList(1);
			}
				break;
			case 3004:
				// The field is dropped before rebuilding, so afterwards it only holds the layout
				// made by this call.
				this.hkIpoBuy = null;
				if (shownFromTab) {
					// The tabKey constructor is used at most once for each time shownFromTab is
					// set, because the flag is cleared straight after.
					hkIpoBuy = new Layout_HK_IPO_Buy(context2, tabKey);
					shownFromTab = false;
				} else {

					hkIpoBuy = new Layout_HK_IPO_Buy(context2);
				}
				contentView = hkIpoBuy;
				break;
			case 3005:
				// The IPO modify and cancel layouts take only the context and are stored for
				// onConfigurationChanged.
				hkIpoModify = new Layout_HK_IPO_Modify(context2);
				contentView = hkIpoModify;
				break;
			case 3006:
				hkIpoCancel = new Layout_HK_IPO_Cancel(context2);
				contentView = hkIpoCancel;
				break;
			case 3007: {
				// The US buy form has no stock board wired here, unlike 3000. On the modify path
				// tabStyles goes to detailData and tabNames to extendData, which is the reverse of
				// cases 3000 and 3001.
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_usstocks_buyorder, null);
				HK_TradeUSStocks_BuyOrder usBuyOrder = (HK_TradeUSStocks_BuyOrder) contentView.findViewById(R.id.Buy_Order);
				hkUsBuyOrder = usBuyOrder;
				if (fullScreen == true) {
					usBuyOrder.isModify = true;
					usBuyOrder.detailData = tabStyles;
					usBuyOrder.extendData = tabNames;
					usBuyOrder.initFromModifyOrder();
					fullScreen = false;
				}
			}
				break;
			case 3008: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_usstocks_sellorder, null);
				HK_TradeUSStocks_SellOrder usSellOrder = (HK_TradeUSStocks_SellOrder) contentView.findViewById(R.id.Sell_Order);
				hkUsSellOrder = usSellOrder;
				// The keep-stock branch uses the same reversed mapping as 3007, and the modify
				// branch that follows reassigns both arrays.
				if (loaded == true) {

					usSellOrder.isFromKeep = true;
					usSellOrder.detailData = tabStyles;
					usSellOrder.extendData = tabNames;
					usSellOrder.initFromKeepStock();
					loaded = false;
				}
				if (fullScreen == true) {
					usSellOrder.isModify = true;
					usSellOrder.detailData = tabStyles;
					usSellOrder.extendData = tabNames;
					usSellOrder.initFromModifyOrder();
					fullScreen = false;
				}
			}
				break;
			case 3009: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_usstocks_modifyorder, null);
				HK_TradeUSStocks_ModifyOrder modifyOrder = (HK_TradeUSStocks_ModifyOrder) contentView.findViewById(R.id.Modify_Order);
				modifyOrder.setHostActivity(this);
				modifyOrder.loadTableConfig();
				app2.tradeBusy = false;
				modifyOrder.clearLists();
				modifyOrder.sendListRequest(1);
			}
				break;
			case 3010: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_usstocks_cancelorder, null);
				HK_TradeUSStocks_CancelOrder cancelOrder = (HK_TradeUSStocks_CancelOrder) contentView.findViewById(R.id.Cancel_Order);
				cancelOrder.setHostActivity(this);
				cancelOrder.loadTableConfig();
				app2.tradeBusy = false;
				cancelOrder.clearLists();
				cancelOrder.sendListRequest(1);
			}
				break;
			case 3011: {
				// The cash-related layouts for 3011 and 3012 receive this host. The query layouts
				// for 3013 and 3014 also receive the view id.
				kxctCk = new Layout_KXCT_CK(context2, this);
				contentView = kxctCk;
			}
				break;
			case 3012: {
				kxctQk = new Layout_KXCT_QK(context2, this);
				contentView = kxctQk;
			}
				break;
			case 3013: {
				contentView = new Layout_KXCT_Query_Today(context2, this, viewId);
			}
				break;
			case 3014: {
				contentView = new Layout_KXCT_Query_History(context2, this, viewId);
			}
				break;

			case 3015: {
				// HGT buy form: the same one-shot modify-order prefill as 3000, without a
				// separately wired stock board.
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_hgtstocks_buyorder, null);
				HK_TradeHGTStocks_BuyOrder buyOrderHk = (HK_TradeHGTStocks_BuyOrder) contentView.findViewById(R.id.Buy_Order);
				hkHgtBuyOrder = buyOrderHk;
				if (fullScreen == true) {
					buyOrderHk.fromModifyOrder = true;
					buyOrderHk.extendData = tabStyles;
					buyOrderHk.detailData = tabNames;
					buyOrderHk.initFromModifyOrder();
					fullScreen = false;
				}
			}
				break;
			case 3016: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_hgtstocks_sellorder, null);
				HK_TradeHGTStocks_SellOrder sellOrderHk = (HK_TradeHGTStocks_SellOrder) contentView.findViewById(R.id.Sell_Order);
				hkHgtSellOrder = sellOrderHk;
				// The HGT sell form marks keep-stock prefill with sellFromStock; the SGT form uses
				// fromStock and the A-share form uses fromKeepStock.
				if (loaded == true) {
					sellOrderHk.sellFromStock = true;
					sellOrderHk.extendData = tabStyles;
					sellOrderHk.detailData = tabNames;
					sellOrderHk.initFromKeepStock();
					loaded = false;
				}
				if (fullScreen == true) {
					sellOrderHk.fromModifyOrder = true;
					sellOrderHk.extendData = tabStyles;
					sellOrderHk.detailData = tabNames;
					sellOrderHk.initFromModifyOrder();
					fullScreen = false;
				}
			}
				break;
			case 3017: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_hgtstocks_modifyorder, null);
				HK_TradeHGTStocks_ModifyOrder modifyOrder = (HK_TradeHGTStocks_ModifyOrder) contentView.findViewById(R.id.Modify_Order);
				modifyOrder.setHostActivity(this);
				modifyOrder.loadConfig();
				app2.tradeBusy = false;
				modifyOrder.clearList();
				modifyOrder.sendRequest(1);
			}
				break;
			case 3018: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_hgtstocks_cancelorder, null);
				HK_TradeHGTStocks_CancelOrder cancelOrder = (HK_TradeHGTStocks_CancelOrder) contentView.findViewById(R.id.Cancel_Order);
				cancelOrder.setHostActivity(this);
				cancelOrder.loadConfig();
				app2.tradeBusy = false;
				cancelOrder.clearList();
				cancelOrder.sendRequest(1);
			}
				break;
			case 3023: {
				// SGT buy form: the same modify-order prefill pattern as 3015.
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_sgtstocks_buyorder, null);
				HK_TradeSGTStocks_BuyOrder sgtbuyOrder = (HK_TradeSGTStocks_BuyOrder) contentView.findViewById(R.id.Buy_Order);
				hkSgtBuyOrder = sgtbuyOrder;
				if (fullScreen == true) {
					sgtbuyOrder.fromModifyOrder = true;
					sgtbuyOrder.extendData = tabStyles;
					sgtbuyOrder.detailData = tabNames;
					sgtbuyOrder.initFromModifyOrder();
					fullScreen = false;
				}
			}
				break;
			case 3024: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_sgtstocks_sellorder, null);
				HK_TradeSGTStocks_SellOrder sgtsellOrder = (HK_TradeSGTStocks_SellOrder) contentView.findViewById(R.id.Sell_Order);
				hkSgtSellOrder = sgtsellOrder;
				if (loaded == true) {
					sgtsellOrder.fromStock = true;
					sgtsellOrder.extendData = tabStyles;
					sgtsellOrder.detailData = tabNames;
					sgtsellOrder.initFromKeepStock();
					loaded = false;
				}
				if (fullScreen == true) {
					sgtsellOrder.fromModifyOrder = true;
					sgtsellOrder.extendData = tabStyles;
					sgtsellOrder.detailData = tabNames;
					sgtsellOrder.initFromModifyOrder();
					fullScreen = false;
				}
			}
				break;
			case 3025: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_sgtstocks_modifyorder, null);
				HK_TradeSGTStocks_ModifyOrder sgtModifyOrder = (HK_TradeSGTStocks_ModifyOrder) contentView
						.findViewById(R.id.Modify_Order);
				sgtModifyOrder.setHostActivity(this);
				sgtModifyOrder.loadColumnInfo();
				app2.tradeBusy = false;
				sgtModifyOrder.clearLists();
				sgtModifyOrder.sendQueryRequest(1);
			}
				break;
			case 3026: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.hk_trade_sgtstocks_cancelorder, null);
				HK_TradeSGTStocks_CancelOrder sgtCancelOrder = (HK_TradeSGTStocks_CancelOrder) contentView
						.findViewById(R.id.Cancel_Order);
				sgtCancelOrder.setHostActivity(this);
				sgtCancelOrder.loadColumnInfo();
				app2.tradeBusy = false;
				sgtCancelOrder.clearLists();
				sgtCancelOrder.sendQueryRequest(1);
			}
				break;
			case 3107: {
				// A-share buy form: it sets isModify rather than fromModifyOrder, but otherwise
				// matches the other modify-order prefills.
				contentView = LayoutInflater.from(context2).inflate(R.layout.trade_ag_stocks_buyorder, null);
				AG_TradeStocks_BuyOrder buyOrder = (AG_TradeStocks_BuyOrder) contentView.findViewById(R.id.Buy_Order);
				agBuyOrder = buyOrder;
				if (fullScreen == true) {
					buyOrder.isModify = true;
					buyOrder.extendData = tabStyles;
					buyOrder.detailData = tabNames;
					buyOrder.initFromModifyOrder();
					fullScreen = false;
				}
			}
				break;
			case 3108: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.trade_ag_stocks_sellorder, null);
				AG_TradeStocks_SellOrder sellOrder = (AG_TradeStocks_SellOrder) contentView.findViewById(R.id.Sell_Order);
				agSellOrder = sellOrder;
				if (loaded == true) {
					sellOrder.fromKeepStock = true;
					sellOrder.extendData = tabStyles;
					sellOrder.detailData = tabNames;
					sellOrder.initFromKeepStock();
					loaded = false;
				}
				if (fullScreen == true) {
					sellOrder.isModify = true;
					sellOrder.extendData = tabStyles;
					sellOrder.detailData = tabNames;
					sellOrder.initFromModifyOrder();
					fullScreen = false;
				}
			}
				break;
			case 93113: {
				// A-share modify list under id 93113, using the same host, config, busy-flag,
				// clear and request order as 3002.
				contentView = LayoutInflater.from(context2).inflate(R.layout.trade_ag_stocks_modifyorder, null);
				AG_TradeStocks_ModifyOrder modifyOrder = (AG_TradeStocks_ModifyOrder) contentView
						.findViewById(R.id.Modify_Order);
				modifyOrder.setHostActivity(this);
				modifyOrder.loadStockConfig();
				app2.tradeBusy = false;
				modifyOrder.clearList();
				modifyOrder.requestOrderList(1);
			}
				break;
			case 93114: {
				contentView = LayoutInflater.from(context2).inflate(R.layout.trade_ag_stocks_cancelorder, null);
				AG_TradeStocks_CancelOrder cancelOrder = (AG_TradeStocks_CancelOrder) contentView
						.findViewById(R.id.Cancel_Order);
				cancelOrder.setHostActivity(this);
				cancelOrder.loadStockConfig();
				app2.tradeBusy = false;
				cancelOrder.clearList();
				cancelOrder.requestOrderList(1);
			}
				break;
		}
		// This is the built view, or null if the id had no case.
		return contentView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.logInfoTag(TAG4, "---onConfigurationChanged---");
		switch (functionId) {
			case 3004: {
				if (hkIpoBuy != null) {
					hkIpoBuy.onScreenChanged();
				}
			}
				break;
			case 100: {
				if (tradeKeepLayout != null) {
					tradeKeepLayout.onScreenChanged();
				}
			}
				break;
			
			case 3008: {
				if (hkUsSellOrder != null) {
					hkUsSellOrder.onScreenChanged();
				}
			}
				break;
			
			case 3007: {
				if (hkUsBuyOrder != null) {
					hkUsBuyOrder.onScreenChanged();
				}
			}
				break;
			case 3023: {
				if (hkSgtBuyOrder != null) {
					hkSgtBuyOrder.onScreenChanged();
				}
			}
				break;
			case 3024: {
				if (hkSgtSellOrder != null) {
					hkSgtSellOrder.onScreenChanged();
				}
			}
				break;
			case 102: {
				// The SH forms only recompute their layout width on a configuration change.
				if (shSellOrderMain != null) {
					shSellOrderMain.adjustLayoutWidth();
				}
			}
				break;
			case 101: {
				if (shBuyOrderMain != null) {
					shBuyOrderMain.adjustLayoutWidth();
				}
			}
				break;
			case 105: {
				if (shSellOrderType2 != null) {
					shSellOrderType2.adjustLayoutWidth();
				}
			}
				break;
			case 104: {
				if (shBuyOrderType2 != null) {
					shBuyOrderType2.adjustLayoutWidth();
				}
			}
				break;
			case 3000: {
				// The HK board forms resize through resizeForScreen instead.
				if (hkBuyOrder != null) {
					hkBuyOrder.resizeForScreen();
				}
			}
				break;
			case 3001: {
				if (hkSellOrder != null) {
					hkSellOrder.resizeForScreen();
				}
			}
				break;
			case 3005: {
				if (hkIpoModify != null) {
					hkIpoModify.onScreenChanged();
				}
			}
				break;
			
			case 3006: {
				// The IPO cancel layout and the HGT forms expose onScreenChange, without the
				// trailing d.
				if (hkIpoCancel != null) {
					hkIpoCancel.onScreenChange();
				}
			}
				break;
			case 3015: {
				if (hkHgtBuyOrder != null) {
					hkHgtBuyOrder.onScreenChange();
				}
			}
				break;
			case 3016: {
				if (hkHgtSellOrder != null) {
					hkHgtSellOrder.onScreenChange();
				}
			}
				break;
			default:
				break;
			
		}
	}

}
