/*
 * Shows an account's fund summary as a grid of up to nine caption/value pairs, two per row. On
 * construction it inflates the layout, picks a fund-field configuration from the host's tab index,
 * and shows or hides rows to fit the number of fields. requestData sends an account query through
 * the shared trade session with messageHandler as the callback. Replies arrive on that handler:
 * data messages refill the values for the current fund type, and status codes open prompt, lock,
 * timeout or disconnect dialogs.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.config.FundList;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.trade.request.TradeApi;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class Layout_Trade_Keep_Fund extends LinearLayout {
  private QLMobile app = null;
  private TradeApi tradeManager = null;
  private Context context = null;
  protected View contentView = null;
  protected TradeTabHost_Base hostActivity = null;
  private Layout_Trade_Keep parentView = null;
  private FundList fundData = null;
  /**
   * Fund type that fillValues matches against column 6 of each record row. It starts at 1 and is
   * overwritten by every fillValues call, so a data reply refills using whichever type was last
   * requested.
   */
  private int tabType = 1;

  /**
   * Last record table received in a data message; it stays null until the first reply, and
   * fillValues then shows placeholders.
   */
  private RecordTable tradeRecord = null;

  // 资金表的控件id，一行2个，最多9个
  private final int[] captionIds = { R.id.caption_trade_1, R.id.caption_trade_2,
      R.id.caption_trade_3, R.id.caption_trade_4, R.id.caption_trade_5,
      R.id.caption_trade_6, R.id.caption_trade_7, R.id.caption_trade_8,
      R.id.caption_trade_9 };
  /**
   * Index k here pairs with captionIds[k] and with fundData.items[k]; bindViews walks both arrays
   * by the same index.
   */
  private final int[] valueIds = { R.id.txt_trade_1, R.id.txt_trade_2,
      R.id.txt_trade_3, R.id.txt_trade_4, R.id.txt_trade_5, R.id.txt_trade_6,
      R.id.txt_trade_7, R.id.txt_trade_8, R.id.txt_trade_9 };

  /**
   * Filled once in bindViews in configuration order, so position k in either list belongs to
   * fundData.items[k].
   */
  private ArrayList<TextView> captionViews = new ArrayList<TextView>();
  private ArrayList<TextView> valueViews = new ArrayList<TextView>();

  // -------------Interface Method---------------
  public Layout_Trade_Keep_Fund(Context context, TradeTabHost_Base tradeTabHost) {
    super(context);
    app = (QLMobile) context.getApplicationContext();
    this.context = context;
    hostActivity = tradeTabHost;
    // The shared trade session is cast to TradeApi; requestData later points its reply handler at
    // this view.
    tradeManager = (TradeApi) app.tradeSession;
    // Runs after field initializers, so messageHandler and both view lists already exist when
    // initView runs.
    initView();
  }

  // 关联资金文件和各自的控件id，如果title是9个，就关联9个控件id
  private void initView() {
    Logger.logInfoTag("Layout_Trade_Keep_Fund", "initView");
    setFocusable(true);
    setFocusableInTouchMode(true);
    // Guards against inflating and adding the content a second time.
    if (contentView == null) {
      contentView = LayoutInflater.from(context).inflate(
          R.layout.layout_trade_keep_fund, null);
      addView(contentView);
      ViewGroup.LayoutParams param = contentView.getLayoutParams();
      param.width = ViewGroup.LayoutParams.MATCH_PARENT;
      param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      contentView.setLayoutParams(param);
    }
    // Order matters: bindViews reads fundData.items, so the configuration must be loaded first.
    loadFundList();
    bindViews();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    Logger.logDebugTag("Layout_Trade_Keep_Fund", "onFinishInflate");
  }

  protected void loadFundList() {
    // Chosen by the host's tab index at build time: tab 2 uses 2011, tab 1 uses 1009, and any
    // other index uses 106. A later setHostActivity call does not reload it.
    int tradeType = 106;
    if (hostActivity.tabIndex == 2)
      tradeType = 2011;
    else if (hostActivity.tabIndex == 1)
      tradeType = 1009;
    fundData = app.accountStore.getFunctionConfig(tradeType);
  }

  protected void bindViews() {
    // Only the first count ids are bound. Caption and value ids beyond count keep their layout
    // defaults.
    int count = fundData.items.size();
    for (int i = 0; i < count; i++) {
      TextView valueView = (TextView) contentView.findViewById(valueIds[i]);
      valueViews.add(valueView);
    }
    for (int i = 0; i < count; i++) {
      TextView captionView = (TextView) contentView
          .findViewById(captionIds[i]);
      captionView.setText(fundData.items.get(i).name + ":");
      captionViews.add(captionView);
    }

    LinearLayout sepView1 = (LinearLayout) contentView
        .findViewById(R.id.sep_1);
    LinearLayout sepView2 = (LinearLayout) contentView
        .findViewById(R.id.sep_2);
    LinearLayout sepView3 = (LinearLayout) contentView
        .findViewById(R.id.sep_3);
    LinearLayout sepView4 = (LinearLayout) contentView
        .findViewById(R.id.sep_4);
    LinearLayout fundLayout1 = (LinearLayout) contentView
        .findViewById(R.id.fund_layout_1);
    LinearLayout fundLayout2 = (LinearLayout) contentView
        .findViewById(R.id.fund_layout_2);
    LinearLayout fundLayout3 = (LinearLayout) contentView
        .findViewById(R.id.fund_layout_3);
    LinearLayout fundLayout4 = (LinearLayout) contentView
        .findViewById(R.id.fund_layout_4);
    LinearLayout fundLayout5 = (LinearLayout) contentView
        .findViewById(R.id.fund_layout_5);
    // Rows hold two fields each. For example, count 3 needs rows 1 and 2 and separator 1. The
    // empty second slot of row 2 (index 3) is hidden so the last field sits alone. A count of 0
    // matches no branch and leaves every row as the layout file defines it.
    if ((count > 0) && (count <= 2)) {
      fundLayout1.setVisibility(View.VISIBLE);
      fundLayout2.setVisibility(View.GONE);
      fundLayout3.setVisibility(View.GONE);
      fundLayout4.setVisibility(View.GONE);
      fundLayout5.setVisibility(View.GONE);
      sepView1.setVisibility(View.GONE);
      sepView2.setVisibility(View.GONE);
      sepView3.setVisibility(View.GONE);
      sepView4.setVisibility(View.GONE);
      // With an odd count, index count is the unused right-hand slot of the last visible row, so
      // its caption and value are hidden.
      if (count == 1) {
        TextView captionView = (TextView) contentView
            .findViewById(captionIds[count]);
        captionView.setVisibility(View.GONE);
        TextView valueView = (TextView) contentView
            .findViewById(valueIds[count]);
        valueView.setVisibility(View.GONE);
      }
    } else if ((count >= 3) && (count <= 4)) {
      fundLayout1.setVisibility(View.VISIBLE);
      fundLayout2.setVisibility(View.VISIBLE);
      fundLayout3.setVisibility(View.GONE);
      fundLayout4.setVisibility(View.GONE);
      fundLayout5.setVisibility(View.GONE);
      sepView1.setVisibility(View.VISIBLE);
      sepView2.setVisibility(View.GONE);
      sepView3.setVisibility(View.GONE);
      sepView4.setVisibility(View.GONE);
      if (count == 3) {
        TextView captionView = (TextView) contentView
            .findViewById(captionIds[count]);
        captionView.setVisibility(View.GONE);
        TextView valueView = (TextView) contentView
            .findViewById(valueIds[count]);
        valueView.setVisibility(View.GONE);
      }
    } else if ((count >= 5) && (count <= 6)) {
      fundLayout1.setVisibility(View.VISIBLE);
      fundLayout2.setVisibility(View.VISIBLE);
      fundLayout3.setVisibility(View.VISIBLE);
      fundLayout4.setVisibility(View.GONE);
      fundLayout5.setVisibility(View.GONE);
      sepView1.setVisibility(View.VISIBLE);
      sepView2.setVisibility(View.VISIBLE);
      sepView3.setVisibility(View.GONE);
      sepView4.setVisibility(View.GONE);
      if (count == 5) {
        TextView captionView = (TextView) contentView
            .findViewById(captionIds[count]);
        captionView.setVisibility(View.GONE);
        TextView valueView = (TextView) contentView
            .findViewById(valueIds[count]);
        valueView.setVisibility(View.GONE);
      }
    } else if ((count >= 7) && (count <= 8)) {
      fundLayout1.setVisibility(View.VISIBLE);
      fundLayout2.setVisibility(View.VISIBLE);
      fundLayout3.setVisibility(View.VISIBLE);
      fundLayout4.setVisibility(View.VISIBLE);
      fundLayout5.setVisibility(View.GONE);
      sepView1.setVisibility(View.VISIBLE);
      sepView2.setVisibility(View.VISIBLE);
      sepView3.setVisibility(View.VISIBLE);
      sepView4.setVisibility(View.GONE);
      if (count == 7) {
        TextView captionView = (TextView) contentView
            .findViewById(captionIds[count]);
        captionView.setVisibility(View.GONE);
        TextView valueView = (TextView) contentView
            .findViewById(valueIds[count]);
        valueView.setVisibility(View.GONE);
      }
    } else if (count >= 9) {
      fundLayout1.setVisibility(View.VISIBLE);
      fundLayout2.setVisibility(View.VISIBLE);
      fundLayout3.setVisibility(View.VISIBLE);
      fundLayout4.setVisibility(View.VISIBLE);
      fundLayout5.setVisibility(View.VISIBLE);
      sepView1.setVisibility(View.VISIBLE);
      sepView2.setVisibility(View.VISIBLE);
      sepView3.setVisibility(View.VISIBLE);
      sepView4.setVisibility(View.VISIBLE);
    }
    // Half the screen width in pixels. Left-column value views (even indices) get that width minus
    // 90; for example, a 1080-pixel screen gives 540 - 90 = 450.
    int screenW = app.displayMetrics.widthPixels / 2;
    for (int i = 0; i < valueViews.size(); i++) {
      if (i % 2 != 1) {
        ViewGroup.LayoutParams layoutParam = valueViews.get(i)
            .getLayoutParams();
        layoutParam.width = screenW - 90;
        valueViews.get(i).setLayoutParams(layoutParam);
      }
    }
  }

  // ------------------Request Data Method-----------------
  public void requestData(int tabIndex) {
    // A query is sent only while the app flags a trade as waiting. If tradeBusy is also set, this
    // call only clears it, so the next call sends the query.
    if (app.tradeWaiting)
    {
      if (app.tradeBusy)
        app.tradeBusy = false;
      else {
        // The handler must be set before queryAccount so the reply reaches this view instead of a
        // previous listener.
        tradeManager.setHandler(messageHandler);
        tradeManager.queryAccount(); // 查询数据
      }
    }
  }

  // ---------------Message Handler------------
  // 获取数据消息
  protected Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 200:
          handleDataMessage(msg);
          break;
        case 201:
          showMessage(msg);
          break;
        case 202:
          showLockDialog(msg);
          break;
        case 203:
          showTimeoutDialog(msg);
          break;
        case 204:
          showDisconnectDialog(msg);
          break;
      }
      super.handleMessage(msg);
    }
  };

  // 处理数据消息
  public void handleDataMessage(Message msg) {
    // Only replies with arg1 equal to 2 carry the record table; other data replies are ignored.
    if (msg.arg1 == 2) {
      tradeRecord = (RecordTable) msg.obj;
      fillValues(tabType);
    }
  }

  public void showMessage(Message msg) {
    String str = (String) msg.obj;
    // An empty string shows no dialog.
    if (str.length() > 0)
      AlertDialogHelper.show(context, "提示", str);
  }

  public void showTimeoutDialog(Message msg) {
    Logger.logDebugTag("Layout_Trade_Keep_Fund", "proc_MSG_TIMEOUT");
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Pressing OK resets the trade tab. Because this dialog stays cancelable, dismissing it with
    // Back skips the reset.
    builder.setTitle(R.string.trade_timeout_title).setMessage(
        R.string.trade_timeout_msg).setPositiveButton("确定",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            app.mainTabHost.resetTrade();
          }
        });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Same flow as the timeout dialog: OK resets the trade tab, and cancelling does not.
   */
  public void showLockDialog(Message msg) {
    Logger.logDebugTag("Layout_Trade_Keep_Fund", "proc_MSG_LOCK");
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.trade_lock_title).setMessage(
        R.string.trade_lock_msg).setPositiveButton("确定",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            app.mainTabHost.resetTrade();
          }
        });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  public void showDisconnectDialog(Message msg) {
    Logger.logDebugTag("Layout_Trade_Keep_Fund", "proc_MSG_DISCONNECT");
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Not cancelable, so the only way out is OK, which always resets the trade tab.
    builder.setTitle(R.string.trade_disconnect_title).setMessage(
        R.string.trade_disconnect_msg).setCancelable(false)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            app.mainTabHost.resetTrade();
          }
        });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  //------------------UI Method---------------------
  // 显示内容
  public void fillValues(int type)
  {
    tabType = type;
    boolean bExist = false;
    // The loop is bounded by the number of bank entries on the account, not by the record table's
    // size. It stops at the first row whose type matches.
    int rowCount = app.tradeAccountBase.bankInfoList.size();
    for (int i = 0; i < rowCount; i++)
    {
      // No data has arrived yet, so the loop exits and every value falls back to the placeholder.
      if (tradeRecord == null)
        break;
      tradeRecord.seekRow(i);
      // 第6列为资金类型
      if (type != tradeRecord.getInt(6))
        continue;
      // Each configured item names the record column holding its value. For example, item k with
      // fieldId 3 shows column 3 of the matched row in value view k.
      for (int k = 0; k < valueViews.size(); k++)
      {
        int field = fundData.items.get(k).fieldId;
        setValueText(valueViews.get(k), tradeRecord.getString(field));
      }
      bExist = true;
      break;
    }
    if (!bExist)
    {
      // The placeholder also goes through setValueText, so it is passed to formatDecimal like any
      // real value.
      for (int k = 0; k < valueViews.size(); k++)
        setValueText(valueViews.get(k), "---");
    }
  }

  // 保留2位小数显示
  private void setValueText(TextView valueView, String valueText)
  {
    valueView.setText(DataUtil.formatDecimal(valueText,2));
  }


  public void setParentView(Layout_Trade_Keep f1) {
    parentView = f1;
  }

  /**
   * Replaces the host used for later lookups. The fund configuration chosen from the old host's
   * tab index is kept.
   */
  public void setHostActivity(TradeTabHost_Base tab) {
    hostActivity = tab;
  }

}
