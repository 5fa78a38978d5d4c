/*
 * Lets the user open or cancel a trading agreement, chosen by its xysy code, either as a whole or
 * for one account picked from a list fetched from the trade session. onCreate loads the settings,
 * then builds the message handler and listeners, then wires the views. Picking an agreement sets
 * selectedItem, shows or hides rows, loads the matching asset text and, when the item needs it,
 * requests the account list. The handler fills the account spinner from a reply with arg1 21 and
 * shows the outcome of an open or cancel from arg1 22. The commit and reset buttons work only
 * while the checkbox is ticked, and they confirm before calling requestOpen with 1 or 0.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import obnonia.qlmobile.config.TradeSettingItem;
import obnonia.qlmobile.config.TradeSettings;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.OrderDetail;
import obnonia.qlmobile.ui.AlertDialogHelper;
import obnonia.qlmobile.ui.ActivityMessageHandler;
import obnonia.qlmobile.ui.BaseActivity;

/**
 * Holds the screen state shared by the handler, the listeners and the request methods: the
 * selected agreement, the selected account and the lists behind both spinners.
 */
public class TradeTSActivity extends BaseActivity{

    public static final String TAG = TradeTSActivity.class.getSimpleName();


    /**
     * Keeps the last result dialog so that a newer result can dismiss one that is still on screen
     * before showing its own.
     */
    Dialog dialog;

    /**
     * Supplies the agreement items; their order sets spinner positions, so it must be loaded
     * before initViews builds the agreement spinner.
     */
    private TradeSettings settings;
    /**
     * Set by findIndexByXysy or by the agreement spinner; every request and text update returns
     * early while it is null.
     */
    private TradeSettingItem selectedItem;
    /**
     * Null until an account row is selected, and reset to null by each new account list request.
     */
    private OrderDetail selectedAccount;

    /**
     * Built in the same order as settings.items, so a spinner position indexes both lists.
     */
    private ArrayList<String> xysyNames = new ArrayList<String>();
    /**
     * Kept parallel to accounts: entry i is the code of accounts[i], and both lists are appended
     * and cleared together.
     */
    private ArrayList<String> accountNames = new ArrayList<String>();
    /**
     * Read from the launching intent and used only to choose the initial agreement; it defaults to
     * 0.
     */
    private int xysyType = 0;
    private ArrayList<OrderDetail> accounts = new ArrayList<OrderDetail>();

    private Spinner xysySpinner;
    private OnItemSelectedListener xysyListener;
    private ArrayAdapter<String> xysyAdapter;

    private Spinner accountSpinner;
    private OnItemSelectedListener accountListener;
    private ArrayAdapter<String> accountAdapter;

    private TextView statusText;
    private TextView messageText;

    private Button commitButton;
    private OnClickListener commitListener;

    private Button resetButton;
    private OnClickListener resetListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trade_ts);
        app = (QLMobile) getApplication();
        context = this;
        // If no item has this xysy value, including the default 0, findIndexByXysy falls back to
        // position 0.
        this.xysyType = getIntent().getIntExtra("xysy", 0);
        ((TextView) findViewById(R.id.title)).setText("开通权限");

        // Order matters: settings must exist before initViews builds the spinner, and the
        // listeners must exist before initViews attaches them, or null listeners would be set.
        loadSettings();
        initHandler();
        initListeners();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the handler with the application on each resume, so app-level messages reach
        // whichever screen is in front.
        app.setMainHandler(this.listener);
    }

    protected void initHandler() {
        // Routes codes 201 to 204 to the error, lock, timeout and disconnect dialogs, and handles
        // 200 by the request kind in arg1.
        listener = new ActivityMessageHandler(this) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 204:
                        showDisconnect(msg);
                        break;
                    case 202:
                        showLock(msg);
                        break;
                    case 203:
                        showTimeout(msg);
                        break;
                    case 201:
                        showError(msg);
                        break;
                    case 200:
                        dismissLoading();
                        // arg1 21: account list, 22: result of opening/cancelling the agreement
                        if (msg.arg1 == 21) {
                            // Rows are appended to lists that requestAccountList cleared just
                            // before the query, so the lists hold only the latest reply.
                            RecordTable table = (RecordTable) msg.obj;
                            for (int i = 0; i < table.getRowCount(); i++) {
                                table.seekRow(i);
                                OrderDetail d = new OrderDetail();
                                d.code = table.getString(5);
                                d.direction = table.getInt(7);
                                d.name = table.getString(17);
                                d.priceText = table.getString(23);
                                d.orderNo = table.getString(24);
                                d.dateText = table.getString(25);
                                // The status and count columns both feed later steps: count 1
                                // shows the agreement as opened, and status is sent back in
                                // requestOpen.
                                d.status = table.getInt(22);
                                d.count = table.getInt(26);

                                accounts.add(d);
                                accountNames.add(d.code);
                            }

                            // A new adapter is built over the refilled names on each reply, and
                            // the selection listener is attached again afterwards.
                            accountAdapter = new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_item,
                                    accountNames);
                            accountAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            accountSpinner.setAdapter(accountAdapter);
                            accountAdapter.notifyDataSetChanged();
                            accountSpinner
                                    .setOnItemSelectedListener(accountListener);

                            // With an empty reply nothing is selected, so selectedAccount stays
                            // null and updateText leaves the text unchanged.
                            if (accountNames.size() > 0)
                                accountSpinner.setSelection(0);
                            // Leaves the switch here so the arg1 22 branch is skipped while
                            // super.handleMessage still runs.
                            break;
                        }
                        if (msg.arg1 == 22) {
                            RecordTable table = (RecordTable) msg.obj;
                            // Only the first row of the result is read, and its column 19 carries
                            // the message shown to the user.
                            table.first();

                            // Dismisses a still-visible earlier result before it is replaced, so
                            // two result dialogs never stack.
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }

                            String message = table.getString(19);
                            dialog = new AlertDialog.Builder(context)
                                    .setMessage(message)
                                    .setPositiveButton(
                                            "确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Pressing OK fetches the account list again for
                                                    // items that have one, so each account's opened
                                                    // state reflects the change just made.
                                                    if (selectedItem.hasAccountList)
                                                        requestAccountList();
                                                }
                                            }).create();
                            dialog.show();
                        }
                        break;
                }

                // Runs for every message after the switch, including the codes handled above.
                super.handleMessage(msg);
            }
        };
    }

    protected void loadSettings() {
        settings = app.accountStore.getRequestSettings();
    }

    protected void initViews() {
        // The layout may define add_btn as either a Button or an ImageButton; a failed cast throws
        // and the fallback casts it to ImageButton instead.
        try {
            ((Button) findViewById(R.id.add_btn)).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            ((ImageButton) findViewById(R.id.add_btn))
                    .setVisibility(View.INVISIBLE);
        }

        try {
            ((Button) findViewById(R.id.search_btn))
                    .setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            ((ImageButton) findViewById(R.id.search_btn))
                    .setVisibility(View.INVISIBLE);
        }

        ((Button) findViewById(R.id.btn_back))
                .setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

        // The views are looked up only when still null, so calling initViews again keeps the
        // existing references.
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.text_3);
        }

        if (messageText == null) {
            messageText = (TextView) findViewById(R.id.txt_msg);
        }

        xysySpinner = (Spinner) findViewById(R.id.spinner_1);
        if (xysySpinner != null) {
            xysyNames.clear();
            // Copies only the item names, keeping the order of settings.items.
            for (int i = 0; i < settings.items.size(); i++) {
                TradeSettingItem item = settings.items.get(i);
                String str = item.name;
                xysyNames.add(str);
            }

            xysyAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, xysyNames);
            xysyAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            xysySpinner.setAdapter(xysyAdapter);
            xysySpinner.setOnItemSelectedListener(xysyListener);
            // findIndexByXysy also sets selectedItem, so the item is known even before the spinner
            // reports its selection.
            xysySpinner.setSelection(findIndexByXysy(xysyType));
        }

        accountSpinner = (Spinner) findViewById(R.id.spinner_2);
        if (accountSpinner != null) {

        }

        // Both buttons start disabled and stay that way until the checkbox below is ticked.
        if ((commitButton == null) && (resetButton == null)) {
            commitButton = (Button) findViewById(R.id.button_commit);
            if (commitButton != null) {
                commitButton.setOnClickListener(commitListener);
                commitButton.setEnabled(false);
            }
            resetButton = (Button) findViewById(R.id.button_reset);
            if (resetButton != null) {
                resetButton.setOnClickListener(resetListener);
                resetButton.setEnabled(false);
            }
        }

        CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox);
        // The checkbox gates both actions together: ticking enables commit and reset, and
        // unticking disables them again.
        checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                commitButton.setEnabled(isChecked);
                resetButton.setEnabled(isChecked);
            }
        });
        // Makes the screen start unticked; since the buttons are already disabled this leaves the
        // state unchanged.
        checkbox.setChecked(false);
    }

    protected void initListeners() {
        this.accountListener = new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                Logger.logDebugTag(TAG, "gdzh onItemSelected---> select = "
                        + position);
                // The position indexes accounts directly because accountNames, which the spinner
                // shows, is kept parallel to it.
                selectedAccount = accounts.get(position);

                // Only a count of 1 counts as opened; any other value, including 0, shows not
                // opened.
                statusText.setText(selectedAccount.count == 1 ? "已开通" : "未开通");
                updateText();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                Logger.logDebugTag(TAG, "gdzh->onNothingSelected");
            }
        };

        this.xysyListener = new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                Logger.logDebugTag(TAG, "xy onItemSelected---> select = "
                        + position);
                // The position maps back into settings.items because xysyNames was built from it
                // in the same order.
                selectedItem = settings.items.get(position);

                updateControls();
                updateText();

                // Items without an account list never load accounts, so requestOpen then sends the
                // request without an account.
                if (selectedItem.hasAccountList)
                    requestAccountList();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                Logger.logDebugTag(TAG, "xy->onNothingSelected");
            }
        };

        this.commitListener = new OnClickListener() {
            public void onClick(View v) {
                if (selectedItem == null) {
                    Logger.logErrorTag(TAG,
                            "m_button_commit_Listener--->m_tag_Trade_Setting_TS_Item==null!");
                    return;
                }

                String message = new String();
                // Only xysy 4 and 6 have confirmation texts; any other value shows the dialog with
                // an empty message.
                if (selectedItem.xysy == 4) {
                    message = "您确认要开通退市风险协议吗?";
                } else if (selectedItem.xysy == 6) {
                    message = "您确认要开通风险警示交易协议吗?";
                }

                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Type 1 is passed through requestOpen as the open
                                        // request; the reset path passes 0 to cancel.
                                        requestOpen(1);
                                    }
                                }).setNegativeButton("取消", null).create().show();
            }
        };

        resetListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedItem == null) {
                    Logger.logErrorTag(TAG,
                            "m_button_commit_Listener--->m_tag_Trade_Setting_TS_Item==null!");
                    return;
                }

                String message = new String();
                if (selectedItem.xysy == 4) {
                    message = "您确认要取消退市风险协议吗?";
                } else if (selectedItem.xysy == 6) {
                    message = "您确认要取消风险警示交易协议吗?";
                }

                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        requestOpen(0);
                                    }
                                }).setNegativeButton("取消", null).create().show();
            }
        };
    }

    /**
     * Expects msg.obj to hold the error text; an empty string shows no dialog and is only logged.
     */
    protected void showError(Message msg) {
        Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", "
                + (String) msg.obj);

        dismissLoading();

        String err = (String) msg.obj;
        if (err.length() > 0) {
            AlertDialogHelper.show(context, "提示", err);
        } else {
            Logger.logErrorTag(TAG, "err.length()==" + err.length());
        }
    }

    /**
     * Confirming the timeout closes this screen and resets the trade tab through the main tab
     * host.
     */
    protected void showTimeout(Message msg) {
        Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");

        dismissLoading();
        new AlertDialog.Builder(context).setTitle(R.string.trade_timeout_title)
                .setMessage(R.string.trade_timeout_msg).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        app.mainTabHost.resetTrade();
                    }
                }).create().show();
    }

    protected void showDisconnect(Message msg) {
        Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");

        dismissLoading();
        // Made non-cancelable so the user must press OK, which closes the screen and resets the
        // trade tab.
        new AlertDialog.Builder(context).setTitle(
                R.string.trade_disconnect_title)
                .setMessage(R.string.trade_disconnect_msg).setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                                app.mainTabHost.resetTrade();
                            }
                        }).create().show();
    }

    protected void showLock(Message msg) {
        Logger.logDebugTag(TAG, "proc_MSG_LOCK");

        dismissLoading();
        // The lock dialog is built on the main tab host rather than on this activity, and
        // confirming it closes the screen and resets the trade tab.
        new AlertDialog.Builder(app.mainTabHost)
                .setTitle(R.string.trade_lock_title)
                .setMessage(R.string.trade_lock_msg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                                app.mainTabHost.resetTrade();
                            }
                        }).create().show();
    }

    /**
     * Returns the position of the first item whose xysy equals ty and sets selectedItem to it;
     * with no match it returns 0 and leaves selectedItem as it was. For example, with items whose
     * xysy values are 6 and 4, ty 4 gives index 1.
     */
    private int findIndexByXysy(int ty) {
        int index = 0;
        for (int i = 0; i < settings.items.size(); i++) {
            TradeSettingItem item = settings.items.get(i);
            if (item.xysy == ty) {
                selectedItem = item;
                index = i;
                break;
            }
        }

        Logger.logDebugTag(TAG, "getIndexByXysy--->xysy = " + ty + ", index = "
                + index);
        return index;
    }

    /**
     * Row 2, the account row, shows only for per-account items, and row 3 follows the item's
     * tableRow3Visible flag.
     */
    private void updateControls() {
        if (selectedItem == null) {
            Logger.logErrorTag(TAG,
                    "updateCtrls--->m_tag_Trade_Setting_TS_Item==null!");
            return;
        }

        View viewer1 = findViewById(R.id.table_row_2);
        View viewer2 = findViewById(R.id.table_row_3);
        viewer1.setVisibility((selectedItem.perAccount ? View.VISIBLE : View.GONE));
        viewer2.setVisibility((!selectedItem.tableRow3Visible ? View.GONE : View.VISIBLE));
    }

    /**
     * Chooses the asset file from the item and account. Without perAccount, xysy 4 reads
     * trade_ts_tsfx.txt and xysy 6 reads trade_ts_fxjs.txt. With perAccount, direction 1 picks the
     * sh_ file and direction 2 the sz_ file; for example, xysy 6 with direction 2 reads
     * sz_trade_ts_fxjs.txt. Any other combination shows an empty text.
     */
    private void updateText() {
        if (selectedItem == null) {
            Logger.logErrorTag(TAG, "updateText--->m_tag_Trade_Setting_TS_Item==null!");
            return;
        }

        String message = new String();
        if (!selectedItem.perAccount) {
            if (selectedItem.xysy == 4) {
                message = readAssetText("trade_ts_tsfx.txt");
            } else if (selectedItem.xysy == 6) {
                message = readAssetText("trade_ts_fxjs.txt");
            }
        } else {
            // A per-account item has no text until an account is selected, for example while the
            // list request is still pending.
            if (selectedAccount == null) {
                Logger.logErrorTag(TAG, "updateText--->m_tagTrade_TS_21==null!");
                return;
            }

            if (selectedItem.xysy == 4) {
                if (selectedAccount.direction == 1) {
                    message = readAssetText("sh_trade_ts_tsfx.txt");
                } else if (selectedAccount.direction == 2) {
                    message = readAssetText("sz_trade_ts_tsfx.txt");
                }

            } else if (selectedItem.xysy == 6) {
                if (selectedAccount.direction == 1) {
                    message = readAssetText("sh_trade_ts_fxjs.txt");
                } else if (selectedAccount.direction == 2) {
                    message = readAssetText("sz_trade_ts_fxjs.txt");
                }
            }
        }

        // A file that fails to load gives an empty string, so the text box is cleared rather than
        // left stale.
        messageText.setText(message);
    }

    private void requestAccountList() {
        if (selectedItem == null) {
            Logger.logErrorTag(TAG, "sendRequest_21--->m_tag_Trade_Setting_TS_Item==null!");
            return;
        }

        // Clears the lists and notifies the old adapter before querying, so the spinner never
        // shows accounts from the previous agreement while the reply is pending.
        showLoading();

        accounts.clear();
        accountNames.clear();
        selectedAccount = null;
        if (accountAdapter != null) {
            accountAdapter.notifyDataSetChanged();
        }

        // The session replies through this handler, and the account rows come back as a 200
        // message with arg1 21.
        app.tradeSession.setHandler(listener);
        app.tradeSession.queryTransfer(selectedItem.xysy, null, null);
    }

    private void requestOpen(int type) {
        if (selectedItem == null) {
            Logger.logErrorTag(TAG, "sendRequest_22--->m_tag_Trade_Setting_TS_Item==null!");
            return;
        }
        showLoading();
        app.tradeSession.setHandler(listener);

        // With an account, its own fields are sent, and a status of 0 falls back to the
        // agreement's xysy: status 0 with xysy 4 sends 4, while status 6 sends 6. Without an
        // account, empty strings, direction 0 and the item's xysy are sent. Either way the result
        // arrives as arg1 22.
        if (selectedAccount != null) {
            app.tradeSession.queryTransferRecords(
                    selectedAccount.code,
                    selectedAccount.direction,
                    selectedAccount.status == 0 ? selectedItem.xysy
                            : selectedAccount.status, selectedAccount.priceText,
                    selectedAccount.dateText, "", type, app.getLocalIp(),
                    app.getMacAddress2());
        } else {
            app.tradeSession.queryTransferRecords("", 0, selectedItem.xysy, "", "",
                    "", type, app.getLocalIp(), app.getMacAddress2());
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. A null or
     * empty name returns null, and a failure before decoding returns an empty string.
     */
    private String readAssetText(String fileName) {
        String value = null;
        if (fileName != null && fileName.length() > 0) {
            value = new String();
            try {
                InputStream input = context.getResources().getAssets()
                        .open(fileName);
                byte[] buffer = new byte[input.available()];
                input.read(buffer);
                value = org.apache.commons.codec.binary.StringUtils.newString(buffer, "UTF-8");
                input.close();
            } catch (Exception err) {
                err.printStackTrace();
            }
        } else {
            Logger.logErrorTag(TAG, "getTxtString--->path==null");
        }
        return value;
    }

}
