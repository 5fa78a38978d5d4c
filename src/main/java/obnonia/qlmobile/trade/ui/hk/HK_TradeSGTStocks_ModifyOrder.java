/*
 * Handles taps on rows of an order list inherited from HK_TradeSGTStocks_CancelOrder and, for an
 * eligible row, opens the buy or sell entry tab with that row's data. initListeners first lets the
 * superclass build its listeners, then replaces the list's item listener. The new listener reads
 * the row's side, its modify flag (key 49) and its type code (key 7) from extendList. Only rows
 * that pass both checks and have side 1 or 2 hand the detailList and extendList entries for that
 * position to hostActivity and select the configured main and sub tabs.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;

public class HK_TradeSGTStocks_ModifyOrder extends HK_TradeSGTStocks_CancelOrder {
  public HK_TradeSGTStocks_ModifyOrder(Context context) {
    super(context);
    // Only this constructor assigns functionId; the two-argument constructor used for XML
    // inflation does not assign it.
    functionId = 3017;
  }

  public HK_TradeSGTStocks_ModifyOrder(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    Logger.logDebugTag("Modify", "onFinishInflate");
    super.onFinishInflate();
  }

  @Override
  protected void initListeners() {
    super.initListeners();
    // This is assigned after super.initListeners() and attached at the end of the method.
    // setOnItemClickListener replaces any listener already on listView, since an AdapterView keeps
    // only one.
    itemClickListener = new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps whose position is at or beyond itemViews.size() are ignored.
        if (position < itemViews.size()) {
          // A tap reported while listView is in TOUCH_STATE_SCROLLING is only logged, so a scroll
          // gesture does not open an order.
          if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
            Logger.logInfoTag("Modify", "onItemClick--->Scrolling");
          } else {
            // Get the buy/sell flag.
            sideCode = getBuySellType(position);
            Map<Integer, String> data = extendList.get(position);
            if (data == null) {
              Logger.logErrorTag("Modify", "onItemClick--->data==null");
              return;
            }
            // 改单标志 flag_modify: 1-不可以
            String flag_modify = data.get(49);
            if (flag_modify == null) {
              Logger.logErrorTag("Modify", "onItemClick--->flag_modify==null");
              return;
            } else {
              // A flag that fails to parse leaves i at 0, so only a flag that parses to exactly 1
              // blocks the change with the dialog.
              int i = 0;
              try {
                i = Integer.parseInt(flag_modify);
              } catch (NumberFormatException e) {
                e.printStackTrace();
              }
              if (i == 1) {
                AlertDialog alert = new AlertDialog.Builder(app.mainTabHost).setTitle("提示")
                    .setMessage("该委托记录不允许改单！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // do nothing.
                      }
                    }).create();
                alert.show();
                return;
              }
            }

            // only these type codes can be modified
            String scdm = data.get(7);
            if (scdm == null) {
              Logger.logErrorTag("Modify", "onItemClick--->scdm==null");
              return;
            } else {
              // A type code that fails to parse stays 0, which matches none of the accepted codes,
              // so the tap then ends without any message to the user.
              int type = 0;
              try {
                type = Integer.parseInt(scdm);
              } catch (NumberFormatException e) {
                e.printStackTrace();
              }
              Logger.logDebugTag("Modify", "onItemClick--->type = " + type);
              // Rows with any other type code fall through and nothing happens; side codes other
              // than 1 or 2 are only logged.
              if (type == 128 || type == 33 || type == 34 || type == 35) {
                // goto ModifyOrder if buy/sell flag is set
                if (sideCode == 2) {
                  Logger.logDebugTag("Modify", "--->Sell");
                  // Set input values and switch to Sell panel.
                  if (columnConfig.header.sellMainTab >= 0 && columnConfig.header.sellSubTab >= 0) {
                    // The host fields are set before the tab selection changes; if either
                    // configured tab index is negative, nothing is handed over and the error is
                    // only logged.
                    hostActivity.fullScreen = true;
                    hostActivity.tabNames = detailList.get(position);
                    hostActivity.tabStyles = extendList.get(position);
                    hostActivity.subTitle1.setSelectedButtonByIndex(columnConfig.header.sellMainTab);
                    hostActivity.subTitle2.setSelectedButtonByIndex(columnConfig.header.sellSubTab);
                  } else {
                    Logger.logErrorTag("Modify", "onItemClick--->change_index<0!");
                  }
                } else if (sideCode == 1) {
                  Logger.logDebugTag("Modify", "--->Buy");
                  // Set input values and switch to Buy panel.
                  if (columnConfig.header.buyMainTab >= 0
                      && columnConfig.header.buySubTab >= 0) {
                    hostActivity.fullScreen = true;
                    hostActivity.tabNames = detailList.get(position);
                    hostActivity.tabStyles = extendList.get(position);
                    hostActivity.subTitle1.setSelectedButtonByIndex(columnConfig.header.buyMainTab);
                    hostActivity.subTitle2.setSelectedButtonByIndex(columnConfig.header.buySubTab);
                  } else {
                    Logger.logErrorTag("Modify", "onItemClick--->change_index<0!");
                  }
                } else {
                  Logger.logErrorTag("Modify", "HK--->m_BuySell_flag error!");
                }
              }

            }
          }
        }
      }
    }

        ;
    listView.setOnItemClickListener(itemClickListener);
  }
}
