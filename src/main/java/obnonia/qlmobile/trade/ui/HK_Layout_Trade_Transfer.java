/*
 * Builds a bank-transfer screen whose layout, column configuration and first request depend on the
 * function id given by the caller; for any id other than 308 it also wires buttons, spinners and a
 * paged list. Each request first hands this view's handler to app.tradeSession, and replies come
 * back as Messages: msg.what picks a procMsg method, and msg.arg1 picks the branch inside
 * procMsgUpdateData or procMsgRetError. The bank spinner is filled from app.tradeAccountBase.
 * Choosing a bank refills the currency spinner, and choosing a currency resolves selectedBankInfo,
 * which the transfer request later reads. List rows are stored in rowData and itemViews at offsets
 * from startPos, and scroll-idle events ask for more while the adapter holds fewer than totalNum
 * rows.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * A LinearLayout that hosts the inflated content view. Most state sits in protected or public
 * fields so that listeners, request senders and reply handlers can share it.
 */
public class HK_Layout_Trade_Transfer extends LinearLayout {

    public static final String TAG = HK_Layout_Trade_Transfer.class.getSimpleName();
    /**
     * visibleCount and firstVisibleItem are refreshed on every onScroll call and read when
     * scrolling stops, to size and place the next page request.
     */
    protected int visibleCount = 0;
    protected Context context;
    protected QLMobile app;
    protected TradeTabHost_Base tabHost;
    protected View contentView;
    protected TextView titleView;
    protected Button backButton;
    public int layoutType = 3; //1：转账，2：转账说明，3：转账查询
    protected View.OnClickListener backClickListener;
    protected HVListView listView;
    protected ArrayList<TradeListItemView.CellTable> itemViews;
    protected ArrayList<Map<Integer, String>> rowData;
    protected TradeListAdapter listAdapter;
    protected AdapterView.OnItemClickListener itemClickListener;

    /**
     * The adapter's row count, captured when scrolling stops and compared against totalNum to
     * decide whether more rows remain.
     */
    protected int loadedCount;
    /**
     * Reset to twice the visible row count on each scroll-idle page request; e.g. 12 visible rows
     * give 24.
     */
    protected int pageSize = 50;
    protected int startPos; //列表初始位置
    /**
     * Taken from app.tradeCodeCount in loadListData; rows whose index would reach past it are not
     * stored.
     */
    protected int totalNum; //总反回条数
    protected int firstVisibleItem = 0;
    protected AbsListView.OnScrollListener scrollListener;
    protected Button queryButton;
    protected Dialog progressDialog;
    /**
     * headers, columnNames and columnKeys are filled by loadConfig; columnNames[i] pairs with
     * columnKeys[i], and headers sizes and labels the list header.
     */
    public CharSequence[] headers;
    public CharSequence[] columnNames;
    public int[] columnKeys;
    protected int tradeType;
    protected View.OnClickListener queryClickListener;
    /**
     * Null until loadConfig runs; initView, buildListItem and sendQueryFundRequest all read it.
     */
    ColumnConfig tradeConfig;
    /**
     * Receives trade-session replies, because each request first calls
     * app.tradeSession.setHandler(handler). Code 213 is also posted here by this view's own
     * timeout, lock and disconnect dialogs.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 200:
                    procMsgUpdateData(msg);
                    break;

                case 210:
                    procMsgNoop(msg);
                    break;

                case 201:
                    procMsgRetError(msg);
                    break;

                case 203:
                    procMsgTimeout(msg);
                    break;

                case 204:
                    procMsgDisconnect(msg);
                    break;

                case 202:
                    procMsgLock(msg);
                    break;

                // 返回主界面
                case 213:
                    app.mainTabHost.resetTrade();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Set while a list load is outstanding. sendQueryFundRequest only re-shows the loading footer
     * when it is false, and setLoading(false) clears it.
     */
    protected boolean loadingFlag;
    /**
     * Replaced by the RecordTable carried in each data reply, and read row by row by loadListData
     * and loadRowData. It starts as an empty table so list code has an object before any reply
     * arrives.
     */
    protected RecordTable currentResponse;
    /**
     * Selects the layout, the configuration fetched in loadConfig, the first request and the
     * branch sendRequest takes.
     */
    protected int functionId;
    /**
     * Shows the branchName of selectedBankInfo once a currency has been chosen.
     */
    private TextView accountNoView;
    /**
     * Filled from column key 73 of the reply handled under arg1 45.
     */
    private TextView availableAmountView;

    /**
     * initView runs last because it reads functionId, context and app, which must already be set.
     */
    public HK_Layout_Trade_Transfer(final Context aContext, TradeTabHost_Base hostView, int functionId) {
        super(aContext);
        currentResponse = new RecordTable();
        app = (QLMobile) aContext.getApplicationContext();
        context = aContext;
        tabHost = hostView;
        this.functionId = functionId;
        initView();
    }

    private void initView() {
        Logger.logInfoTag(TAG, "initView");

        setFocusable(true);
        setFocusableInTouchMode(true);
        // The null guard keeps a second call from inflating and adding another content view.
        if (contentView == null) {
            // Each of 307, 308 and 13209 inflates its own layout and fixes layoutType to match.
            if (functionId == 307) {
                layoutType = 1;
                contentView = LayoutInflater.from(context).inflate(R.layout.hk_trade_transfer_base, null);
            } else if (functionId == 308) {
                layoutType = 2;
                contentView = LayoutInflater.from(context).inflate(R.layout.hk_trade_transfer_zzywsm, null);
            } else if (functionId == 13209) {
                layoutType = 3;
                contentView = LayoutInflater.from(context).inflate(R.layout.hk_trade_transfer_querytransfer, null);
            }

            addView(contentView);

            // The view is inflated with no parent, so after addView its params are forced to fill
            // this layout in both directions.
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.setLayoutParams(layoutParams);
        }
        // Function 308 only shows its static layout: no config, listeners, list or requests are
        // set up for it.
        if (functionId != 308) {
            // Order matters here. loadConfig fills tradeConfig and headers before the title and
            // list header read them, and initListeners must create the listener objects before
            // bindViews attaches them to buttons and the list.
            loadConfig();
            tradeType = tradeConfig.header.funcId;
            ((TextView) findViewById(R.id.title_hk)).setText(tradeConfig.header.title);

            initListeners();
            bindViews();
            initListHeader();
            // The first request depends on the id: 13209 and 305 go through sendRequest, and the
            // other listed ids go through sendQueryFundRequest.
            if (functionId == 300) {
                sendQueryFundRequest(1);
            } else if (functionId == 301) {
                sendQueryFundRequest(1);
            } else if (functionId == 302) {
                sendQueryFundRequest(1);
            } else if (functionId == 304) {
                sendQueryFundRequest(1);
            } else if (functionId == 13209) {
                sendRequest(1);
            } else if (functionId == 305) {
                sendRequest(1);
            } else if (functionId == 307) {
                sendQueryFundRequest(1);
            }
            // initBankSpinner runs before initSpinnerListeners here, so it attaches whatever
            // bankSelectedListener holds at that moment. The reply branches for arg1 40, 90 and 2
            // call the two in the opposite order.
            initBankSpinner();
            initSpinnerListeners();
        }
    }

    /**
     * Builds the fixed header row from headers. The first title goes in item1 at 100 px, and the
     * rest go in item2, which is 100 px per remaining column; e.g. 6 headers make item2 500 px
     * wide. item2 and that width are then handed to the list view so its rows are laid out against
     * the same header.
     */
    protected void initListHeader() {
        LinearLayout headerContainer = (LinearLayout) findViewById(R.id.listHeader_hk);
        // Clearing first lets this run again after a config change without stacking header rows.
        headerContainer.removeAllViews();
        LinearLayout headerRow = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
        LinearLayout item1 = (LinearLayout) headerRow.findViewById(R.id.item1);
        LinearLayout item2 = (LinearLayout) headerRow.findViewById(R.id.head);
        headerRow.setVerticalGravity(Gravity.CENTER);
        item1.setVerticalGravity(Gravity.CENTER);
        item2.setVerticalGravity(Gravity.CENTER);
        ViewGroup.LayoutParams item1Params = item1.getLayoutParams();
        item1Params.width = 100;
        item1.removeAllViews();
        item1.setLayoutParams(item1Params);
        item1.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams item2Params = item2.getLayoutParams();
        item2Params.width = (headers.length - 1) * 100;
        item2.setLayoutParams(item2Params);
        if (headers != null) {
            TextView firstHeaderText = new TextView(context);
            LinearLayout.LayoutParams firstHeaderParams = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);
            firstHeaderText.setGravity(Gravity.CENTER);
            // Titles of 8 or more characters use the small font so they fit a 100 px column;
            // shorter ones use the mid font.
            if (headers[0].length() >= 8) {
                firstHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_small));
            } else {
                firstHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_xmid));
            }
            firstHeaderText.setText(headers[0]);
            item1.addView(firstHeaderText, firstHeaderParams);
            for (int i = 1; i < headers.length; i++) {
                TextView headerText = new TextView(context);
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);
                headerText.setGravity(Gravity.CENTER);
                if (headers[i].length() >= 8) {
                    headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_small));
                } else {
                    headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_xmid));
                }
                headerText.setText(headers[i]);
                item2.addView(headerText, headerParams);
            }
        } else Logger.logErrorTag(TAG, "heads==null!");

        headerContainer.addView(headerRow);
        listView.headerView = item2;
        listView.setWidth(item2Params.width);
    }

    /**
     * Each lookup is guarded by a null check, so later calls keep the existing references and
     * listeners. Views absent from the current layout stay null, which is why the commit, reset
     * and guiji buttons are checked before use.
     */
    protected void bindViews() {
        // The query title bar is hidden in any layout that has one.
        LinearLayout titleView_query = (LinearLayout) findViewById(R.id.query_title_hk);
        if (titleView_query != null) {
            titleView_query.setVisibility(View.GONE);
        }
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.title_hk);
        }
        if (backButton == null) {
            backButton = (Button) findViewById(R.id.btn_back_hk);
            backButton.setOnClickListener(backClickListener);
        }

        if (queryButton == null) {
            queryButton = (Button) findViewById(R.id.btn_query_hk);
            queryButton.setOnClickListener(queryClickListener);
        }

        if (amountEdit == null) {
            amountEdit = (EditText) findViewById(R.id.edit_money_hk);
        }

        // These three buttons are looked up together, and only while both commit and reset are
        // still unbound.
        if (commitButton == null && resetButton == null) {
            commitButton = (Button) findViewById(R.id.button_commit_hk);
            if (commitButton != null) {
                commitButton.setOnClickListener(commitClickListener);
                // The transfer layout (type 1) restyles the commit button green and gives it its
                // own label.
                if (layoutType == 1) {
                    commitButton.setBackgroundResource(R.drawable.trade_imgbutton_green);
                    commitButton.setText("确  定");
                }
            }
            resetButton = (Button) findViewById(R.id.button_reset_hk);
            if (resetButton != null) {
                resetButton.setOnClickListener(resetClickListener);
            }
            guijiButton = (Button) findViewById(R.id.button_guiji_hk);
            if (guijiButton != null) {
                guijiButton.setOnClickListener(guijiClickListener);
            }
        }

        // The list, its two backing lists and the adapter are created once. rowData holds the raw
        // row maps and itemViews the built cells the adapter draws, and loadListData keeps both at
        // the same indexes. The loading footer is shown from the start until a reply calls
        // setLoading(false).
        if (listView == null) {
            listView = (HVListView) findViewById(R.id.listview_hk);
            itemViews = new ArrayList<TradeListItemView.CellTable>();
            rowData = new ArrayList<Map<Integer, String>>();
            listAdapter = new TradeListAdapter(app, context, handler, listView, itemViews, 32);
            listView.setAdapter(listAdapter);
            listAdapter.showLoadingFooter(true);
            listView.setOnScrollListener(scrollListener);
        }
        if (accountNoView == null) {
            accountNoView = (TextView) findViewById(R.id.textview_yhzh_hk);
        }
        if (availableAmountView == null) {
            availableAmountView = (TextView) findViewById(R.id.textview_kzcje);
        }

    }

    /**
     * Creates the listener objects used by bindViews and the dialogs. It must run before
     * bindViews, since buttons receive whatever these fields hold at bind time.
     */
    protected void initListeners() {
        queryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Config is reloaded before each manual query. Layout type 3 lists through
                // sendRequest and the others refresh through sendQueryFundRequest, both with 1 so
                // the list restarts at row 0.
                loadConfig();
                if (layoutType != 3) {
                    sendQueryFundRequest(1);
                } else {
                    sendRequest(1);
                }
            }
        };
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItemT,
                                 int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                firstVisibleItem = firstVisibleItemT;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging happens only when scrolling stops and the adapter holds fewer rows than
                // totalNum. The next page starts at the first visible row and asks for twice the
                // visible count; e.g. stopping with row 40 on top and 10 rows visible gives
                // startPos 40 and pageSize 20. The footer is re-shown only when the top row is not
                // above the previous startPos.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    loadedCount = listAdapter.getCount();
                    if (loadedCount < totalNum) {
                        if (startPos <= firstVisibleItem) {
                            loadingFlag = true;
                            listAdapter.showLoadingFooter(true);
                        }
                        pageSize = visibleCount * 2;
                        startPos = firstVisibleItem;
                        // Passing 0 keeps the rows already loaded, so the reply fills in from
                        // startPos.
                        sendRequest(0);
                    }

                }
            }
        };

        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Item taps do nothing beyond logging while the list is mid-scroll.
                if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
                    Logger.logInfoTag(TAG, "onItemClick--->Scrolling");
                }
            }
        };


        commitClickListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Nothing is sent unless validateTransferInput passes; that method shows its own
                // message on failure.
                if (validateTransferInput()) {
                    // The query layout sends at once. The other layouts first show a confirmation
                    // naming the selected bank, currency and amount, with an extra line for layout
                    // type 1, and only the positive button sends.
                    if (layoutType == 3) {
                        sendRequest(1);
                    } else {
                        String messageStr = new String();
                        messageStr = "银行：" + bankSpinner.getSelectedItem().toString() + "\n";
                        messageStr = messageStr + "币种：" + moneySpinner.getSelectedItem().toString() + "\n";
                        messageStr = messageStr + "金额：" + amountEdit.getText().toString() + "\n";
                        if (layoutType == 1) {
                            messageStr = messageStr + "交易类别：转出\n";
                        }
                        messageStr = messageStr + "\n您确认要转账吗？";
                        new AlertDialog.Builder(context)
                                .setTitle("转账确认")
                                .setMessage(messageStr)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        sendRequest(1);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }
        };

        resetClickListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetForm();
            }
        };


        // Guiji first checks that some multi-bank entry has defaultFlag 0;
        // checkCentralizeAvailable shows its own notice otherwise. It then asks for confirmation
        // before calling sendTransferRequest.
        guijiClickListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkCentralizeAvailable()) {
                    new AlertDialog.Builder(context)
                            .setTitle("资金归集")
                            .setMessage("您确定要把转账台账中的资金全部转到交易台账中去吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    sendTransferRequest(1);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .create()
                            .show();
                }
            }
        };
    }

    public View.OnClickListener commitClickListener;
    public Button commitButton;

    public View.OnClickListener resetClickListener;
    public Button resetButton;

    public View.OnClickListener guijiClickListener;
    public Button guijiButton;


    public Spinner bankSpinner;
    public AdapterView.OnItemSelectedListener bankSelectedListener;
    public ArrayAdapter<String> bankAdapter;
    public Spinner moneySpinner;
    public AdapterView.OnItemSelectedListener moneySelectedListener;
    public ArrayAdapter<String> moneyAdapter;
    public EditText amountEdit;

    /**
     * Positions last chosen in the bank and currency spinners; moneyIndex indexes moneyNames in
     * loadSelectedAccount.
     */
    public int bankIndex;
    public int moneyIndex;
    /**
     * Set by loadSelectedAccount to the card matching the chosen bank and currency. sendRequest
     * reads its account, branch and type for function 307, so a currency must be resolved before a
     * transfer is sent.
     */
    public TradeData.BankCardInfo selectedBankInfo;

    /**
     * Rebuilds bankNames from the keys of app.tradeAccountBase.bankCardsByName, clearing it first
     * so repeated calls add no duplicates, then selects the first bank. Layouts without a bank
     * spinner skip that part, but moneySpinner is looked up either way.
     */
    public void initBankSpinner() {
        bankSpinner = (Spinner) findViewById(R.id.spinner_bank_hk);
        if (bankSpinner != null) {
            bankNames.clear();
            for (Map.Entry<String, ArrayList<String>> entry : app.tradeAccountBase.bankCardsByName.entrySet()) {
                Object key = entry.getKey();
                bankNames.add((String) key);
            }
            bankAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, bankNames);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bankSpinner.setAdapter(bankAdapter);

            bankSpinner.setOnItemSelectedListener(bankSelectedListener);
            bankSpinner.setSelection(0);
        }
        moneySpinner = (Spinner) findViewById(R.id.spinner_money_hk);
    }

    /**
     * Creates all five spinner listeners. Bank selection cascades: picking a bank replaces the
     * currency list with that bank's entries from bankCardsByName, attaches moneySelectedListener
     * and selects entry 0. A currency selection then calls loadSelectedAccount.
     */
    public void initSpinnerListeners() {
        moneySelectedListener =
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        moneyIndex = pos;
                        loadSelectedAccount();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        Logger.logDebugTag(TAG, "money->onNothingSelected");
                    }
                }
        ;
        bankSelectedListener =
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        bankIndex = pos;

                        String name = bankNames.get(bankIndex);
                        Logger.logDebugTag(TAG, "bank select = " + pos + ", name = " + name);
                        moneyNames.clear();
                        // A clone is taken so that clearing moneyNames on the next bank change
                        // does not empty the list stored in bankCardsByName.
                        moneyNames = (ArrayList<String>) app.tradeAccountBase.bankCardsByName.get(name).clone();
                        moneyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, moneyNames);
                        moneyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        moneySpinner.setAdapter(moneyAdapter);
                        moneySpinner.setOnItemSelectedListener(moneySelectedListener);
                        moneySpinner.setSelection(0);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        Logger.logDebugTag(TAG, "bank->onNothingSelected");
                    }
                }
        ;
        inMoneySelectedListener =
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        inMoneyIndex = pos;
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        Logger.logDebugTag(TAG, "money->onNothingSelected");
                    }
                }
        ;
        inAccountSelectedListener =
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        inAccountIndex = pos;
                        // parseAccountNo cuts the label down to the code between ':' (plus an
                        // optional '*') and '('.
                        String name = parseAccountNo(inAccountLabels.get(inAccountIndex));
                        Logger.logDebugTag(TAG, "in select = " + pos + ", name = " + name);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        Logger.logDebugTag(TAG, "in->onNothingSelected");
                    }
                }
        ;
        outAccountSelectedListener =
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        outAccountIndex = pos;
                        String out = parseAccountNo(outAccountKeys.get(outAccountIndex));
                        Logger.logDebugTag(TAG, "out select = " + pos + ", name = " + out);
                        // Rebuilds the in-account lists from app.tradeAccountBase.multiBankList
                        // for the chosen out account. The entry whose bankCode matches the parsed
                        // out code (ignoring case) adds only its accountNo to inAccountNumbers.
                        // Every other entry becomes an '入:' label, starred when its bankCode
                        // equals the account's own bankCode.
                        inAccountLabels.clear();
                        inAccountNumbers.clear();
                        String bank = new String();
                        for (TradeData.MultiBankInfo info : app.tradeAccountBase.multiBankList) {
                            if (out.compareToIgnoreCase(info.bankCode) == 0) {
                                inAccountNumbers.add(info.accountNo);
                                continue;
                            }
                            if (info.bankCode.equals(app.tradeAccountBase.bankCode)) {
                                bank = "入:*" + info.bankCode + "(" + info.bankName + ")";
                            } else bank = "入:" + info.bankCode + "(" + info.bankName + ")";
                            inAccountLabels.add(bank);
                        }
                        // Both adapters are rebuilt from the refreshed lists on each selection.
                        inAccountAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, inAccountLabels);
                        inAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        inNumberAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, inAccountNumbers);
                        inNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        Logger.logDebugTag(TAG, "out->onNothingSelected");
                    }
                }
        ;

    }

    /**
     * Backing lists for the spinner adapters. The listeners clear and refill them, or replace
     * them, and a fresh adapter is built after each change.
     */
    public ArrayList<String> bankNames = new ArrayList<String>();
    public ArrayList<String> moneyNames = new ArrayList<String>();
    public ArrayList<String> outAccountKeys = new ArrayList<String>();
    public ArrayList<String> inAccountLabels = new ArrayList<String>();
    public ArrayList<String> inAccountNumbers = new ArrayList<String>();
    public AdapterView.OnItemSelectedListener inAccountSelectedListener;
    public ArrayAdapter<String> inAccountAdapter;
    public AdapterView.OnItemSelectedListener outAccountSelectedListener;
    public AdapterView.OnItemSelectedListener inMoneySelectedListener;
    public ArrayAdapter<String> inNumberAdapter;
    /**
     * Returns the text between the ':' and the first '(', skipping a '*' right after the ':'; e.g.
     * '入:*A1(B)' has ':' at 1 and '*' at 2, so the result is substring(3, 5) = 'A1'. It expects
     * both ':' and '(' in the string, as the labels built in outAccountSelectedListener have.
     */
    protected String parseAccountNo(String str) {
        Logger.logDebugTag(TAG, "getZJZHFromSpinner--->str = " + str);
        String ret;
        int posLeft = str.indexOf(":");
        if(str.charAt(posLeft+1) == '*' )
        {
            posLeft++;
        }
        ret = str.substring(posLeft+1, str.indexOf("("));
        Logger.logDebugTag(TAG, "getZJZHFromSpinner--->ret = " + ret);
        return ret;
    }

    /**
     * Clears the amount and, if present, the password, and moves both spinners back to their first
     * entry. loadSelectedAccount is then called directly so selectedBankInfo and the branch text
     * are recomputed.
     */
    public void resetForm() {
        amountEdit.setText("");
        bankSpinner.setSelection(0);
        moneySpinner.setSelection(0);
        loadSelectedAccount();
        if (passwordEdit != null) {
            passwordEdit.setText("");
        }
    }
    public EditText passwordEdit;
    public int outAccountIndex;
    public int inAccountIndex;
    public int inMoneyIndex;

    /**
     * Scans the first bankCardCount cards for one whose cardNo equals the chosen currency entry
     * and whose bankName equals the chosen bank, both ignoring case; cards with an empty cardNo or
     * bankName are skipped. Only the first match is used. With no bank selected or an empty
     * currency list, it returns without changing anything.
     */
    protected void loadSelectedAccount() {
        if (bankSpinner.getSelectedItem() == null) {
            Logger.logErrorTag(TAG, "bank is null!");
            return;
        }
        String bank = bankSpinner.getSelectedItem().toString();
        if (moneyNames.size() <= 0) {
            Logger.logErrorTag(TAG, "money is null!");
            return;
        }
        String money = moneyNames.get(moneyIndex);
        Logger.logDebugTag(TAG, "bank = " + bank + ", money = " + money);
        for (int i = 0; i < app.tradeAccountBase.bankCardCount; i++) {
            TradeData.BankCardInfo bi = app.tradeAccountBase.bankCardList.get(i);
            if (bi.cardNo.length() <= 0 || bi.bankName.length() <= 0) {
                Logger.logErrorTag(TAG, "bi.currencyName || bi.bankName is null!");
                continue;
            }
            if (bi.cardNo.compareToIgnoreCase(money) != 0 ||
                    bi.bankName.compareToIgnoreCase(bank) != 0)
                continue;
            selectedBankInfo = bi;
            // A match shows its branch name, asks the session for that card's account message and
            // clears the amount.
            accountNoView.setText(selectedBankInfo.branchName);
            sendAccountRequest();
            preparePasswordControls(bi);
            break;
        }
    }

    /**
     * Points replies at this view before asking for the account message of the selected card's
     * bankType.
     */
    private void sendAccountRequest() {
        app.tradeSession.setHandler(handler);
        app.tradeSession.queryAccountMessage(selectedBankInfo.bankType);
    }

    /**
     * Logs the card's flags and clears the amount; a null card is ignored.
     */
    protected void preparePasswordControls(TradeData.BankCardInfo bean) {
        if (bean == null)
            return;
        Logger.logDebugTag(TAG, "prepPasswordCtrls, cxmm_flag=" + bean.openFlag + ", qsmm_flag=" + bean.signFlag + ", yzq_yhmm_flag=" + bean.limitFlag + ", yzq_zjmm_flag=" + bean.feeFlag + ", qzy_yhmm_flag=" + bean.pwdFlag + ", qzy_zjmm_flag=" + bean.linkFlag);
        amountEdit.setText("");
    }

    /**
     * Returns true as soon as one multi-bank entry has defaultFlag 0. With none, or an empty list,
     * it shows a notice dialog and returns false.
     */
    protected boolean checkCentralizeAvailable() {
        boolean bool = false;
        for (TradeData.MultiBankInfo bean : app.tradeAccountBase.multiBankList) {
            if (bean.defaultFlag == 0) {
                bool = true;
                break;
            }
        }
        if (!bool) {
            new AlertDialog.Builder(context)
                    .setTitle("资金归集")
                    .setMessage("没有转账台账，无法进行归集操作！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
        return bool;
    }

    /**
     * Checks the bank, then the currency, then the amount, and shows one message for the first
     * failure before returning false. The amount check rejects only the exact strings '', '0' and
     * '.', so values such as '0.00' or '12' pass.
     */
    protected boolean validateTransferInput() {
        boolean valid = false;
        Object value;
        value = bankSpinner.getSelectedItem();
        if ((value == null) || (value.toString().length() <= 0)) {
            Logger.logErrorTag(TAG, "m_spinner_bank is null!");
            MessageToast.showDialog(context, "请选择银行！");
        } else {
            value = moneySpinner.getSelectedItem();
            if ((value == null) || (value.toString().length() <= 0)) {
                Logger.logErrorTag(TAG, "m_spinner_money is null!");
                MessageToast.showDialog(context, "请选择币种！");
            } else {
                value = amountEdit.getText().toString();
                if (value != null) {
                    if ("".equals(value)) {
                        MessageToast.showDialog(context, "请输入转出金额！");
                    } else if ("0".equals(value)) {
                        MessageToast.showDialog(context, "请输入有效的转出金额！");
                    } else if (".".equals(value)) {
                        MessageToast.showDialog(context, "请填写正确数值！");
                    } else {
                        valid = true;
                    }
                } else {
                    MessageToast.showDialog(context, "请输入转出金额！");
                }
            }
        }
        return valid;
    }

    /**
     * Copies rows of currentResponse into rowData and itemViews starting at index startPos,
     * overwriting indexes already present and appending past the end. Copying stops at the end of
     * the reply, at totalNum, or when a row can't be read. For example, startPos 40, totalNum 50
     * and a 20-row reply store reply rows 0-9 at indexes 40-49, because the eleventh row would
     * pass totalNum.
     */
    protected void loadListData() {
        totalNum = app.tradeCodeCount;
        Logger.logDebugTag(TAG, "mTotalNum = " + totalNum);
        // An empty result with an empty adapter clears both lists so no stale rows remain.
        if ((totalNum == 0) && (this.listAdapter.isEmpty())) {
            this.rowData.clear();
            this.itemViews.clear();
        }
        Logger.logDebugTag(TAG, "loadListData total = " + totalNum + " : mStartPos = " + this.startPos + " : RecNum = " + currentResponse.getRowCount());
        int i = 0;
        int rcount = currentResponse.getRowCount();
        for (; ; ) {
            Object row = null;
            if (i >= rcount) {
                listAdapter.notifyDataSetChanged();
                return;
            }
            if (i + 1 + startPos > totalNum) break;
            row = loadRowData(i);
            if (row == null) {
                break;
            }
            // Appending puts the row at the list's current end, so it lands at startPos plus i
            // only when the lists already hold exactly that many entries.
            if (i + startPos < rowData.size()) {
                rowData.set(i + startPos, (Map<Integer, String>) row);
            } else {
                rowData.add((Map<Integer, String>) row);
            }
            TradeListItemView.CellTable tableItem = buildListItem((Map<Integer, String>) row);
            if (i + startPos < itemViews.size()) {
                itemViews.set(i + startPos, tableItem);
            } else {
                itemViews.add(tableItem);
            }
            i++;
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one 100 px dark-gray cell per key in tradeConfig.displayKeys order. Key 1 gets a '*'
     * when its value equals the account's bankCode. loadRowData already stars such values when it
     * builds the map, so with bankCode 'X' the stored '*X' no longer equals 'X' and gets no second
     * star.
     */
    protected TradeListItemView.CellTable buildListItem(Map<Integer, String> map) {
        TradeListItemView.CellTable cellTable = new TradeListItemView.CellTable();
        for (int i = 0; i < tradeConfig.displayKeys.size(); ++i) {
            int j = tradeConfig.displayKeys.get(i);
            if (tradeConfig.displayKeys.get(i) == 1)
            {
                String str = map.get(j);
                if (str.equals(app.tradeAccountBase.bankCode))
                    str = "*" + str;
                cellTable.addItem(str, 100, TradeColors.colorDarkGray);
            } else {
                cellTable.addItem(map.get(j), 100, TradeColors.colorDarkGray);
            }
        }
        return cellTable;
    }

    /**
     * Seeks currentResponse to rowId and maps every configured column key to its text. Key 6 is
     * read as an int and turned into a string, and key 1 is prefixed with '*' when it equals the
     * account's bankCode. A null response or a negative rowId returns null, which stops
     * loadListData.
     */
    protected Map<Integer, String> loadRowData(int rowId) {
        Map<Integer, String> row = null;
        if ((currentResponse == null) || (rowId < 0)) {
        } else {
            currentResponse.seekRow(rowId);
            row = new HashMap<>();
            for (int i = 0; i < columnNames.length; i++) {
                String str2 = columnNames[i].toString();
                String str3 = new String();
                if (columnKeys[i] == 6)
                    str3 = String.valueOf(currentResponse.getInt(columnKeys[i]));
                else {
                    str3 = currentResponse.getString(columnKeys[i]);
                }
                if (columnKeys[i] == 1 && str3.equals(app.tradeAccountBase.bankCode))
                    str3 = "*" + currentResponse.getString(columnKeys[i]);
                row.put(columnKeys[i], str3);
            }
        }
        return row;
    }

    /**
     * Fetches this function's ColumnConfig and caches its headers, column names and keys here. It
     * also copies them, with the name map and code groups, onto app fields, overwriting whatever
     * was set there before.
     */
    protected void loadConfig() {
        tradeConfig = app.accountStore.getFunctionDetail(functionId);
        headers = tradeConfig.headers;
        columnNames = tradeConfig.columnNames;
        columnKeys = tradeConfig.columnKeys;
        app.tradeCategoryNames = headers;
        app.tradeDisplayNames = columnNames;
        app.tradeDisplayIds = columnKeys;
        app.tradeNameMap = tradeConfig.nameMap;
        app.tradeCategoryGroups = tradeConfig.codeGroups;
    }

    /**
     * Function 307 shows the progress dialog and sends the transfer with selectedBankInfo's
     * account, branch and type plus the typed amount. Other ids besides 13209 send nothing here.
     */
    protected void sendRequest(int i) {
        Logger.logDebugTag(TAG, "SendRequest");
        if (functionId == 307)
        {
            showProgress();
            app.tradeSession.setHandler(handler);
            app.tradeSession.queryAllotment(selectedBankInfo.accountNo, selectedBankInfo.branchName, selectedBankInfo.bankType,
                    amountEdit.getText().toString(), 0, null, null);
        } else if (functionId == 13209) {
            // For 13209, a set app.tradeBusy flag is consumed and this call sends nothing;
            // otherwise an i other than 0 restarts the list at row 0 before the query.
            if (app.tradeBusy) {
                app.tradeBusy = false;
            } else {
                if (i != 0) {
                    this.rowData.clear();
                    this.itemViews.clear();
                    this.startPos = 0;
                }

                loadingFlag = true;
                listAdapter.showLoadingFooter(true);
                app.tradeSession.setHandler(handler);
                app.tradeSession.queryAuthorization(null);
            }
        }
    }

    /**
     * Uses the first multi-bank entry with defaultFlag 1 as the source, together with the password
     * field's text. The handler is set first so the reply reaches this view.
     */
    protected void sendTransferRequest(int i) {
        showProgress();
        TradeData.MultiBankInfo accountNotrade = null;
        for (TradeData.MultiBankInfo aBean : app.tradeAccountBase.multiBankList) {
            if (aBean.defaultFlag == 1) {
                accountNotrade = aBean;
                break;
            }
        }
        app.tradeSession.setHandler(handler);
        app.tradeSession.transferOut(accountNotrade.bankCode, accountNotrade.defaultFlag, passwordEdit.getText().toString(),
                accountNotrade.type, 1);
    }

    /**
     * As in sendRequest, a set app.tradeBusy flag is consumed and nothing is sent. Otherwise
     * config is reloaded, an i other than 0 restarts the list, and the config's funcId picks the
     * query: 90 calls queryCapital, and any other value calls queryCreditInfo.
     */
    protected void sendQueryFundRequest(int i) {
        if (app.tradeBusy) {
            app.tradeBusy = false;
        } else {
            Logger.logDebugTag(TAG, "SendQueryFundRequest");
            loadConfig();
            if (i != 0) {
                this.rowData.clear();
                this.itemViews.clear();
                this.startPos = 0;
            }
            if (!this.loadingFlag) {
                this.loadingFlag = true;
                this.listAdapter.showLoadingFooter(true);
            }
            app.tradeSession.setHandler(handler);
            if (tradeConfig.header.funcId == 90) {
                app.tradeSession.queryCapital();
            } else {
                app.tradeSession.queryCreditInfo();
            }
        }
    }

    /**
     * A dialog that is already showing is dismissed and replaced by a fresh one. A dialog object
     * that exists but is not showing is left as it is, and no new one is shown.
     */
    protected void showProgress() {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            dismissProgress();
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(context, R.style.Theme_TransparentDialog);
            progressDialog.setContentView(R.layout.progress_dialog);
            // Cancelable, so the back key can close it while a request is pending.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Nulls the field after closing so the next showProgress builds a new dialog.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Only false has an effect: it clears loadingFlag, closes the progress dialog and hides the
     * list's loading footer. Passing true does nothing.
     */
    protected void setLoading(boolean bool) {
        if (!bool) {
            if (loadingFlag) {
                loadingFlag = false;
            }
            dismissProgress();
            if (listAdapter != null) {
                listAdapter.showLoadingFooter(false);
            }
        }
    }

    /**
     * Code 210 is accepted and ignored.
     */
    protected void procMsgNoop(Message msg) {

    }

    /**
     * Every data reply first ends the loading state, then msg.arg1 selects the handling. Code 45
     * is tested on its own, 41 and 43 form one chain, and 92, 40, 90, 2, 44/93 and 91 form
     * another. Replies under 90, 2, 44 and 93 become currentResponse and are loaded into the list.
     * The 41, 92 and 91 branches show a result dialog whose button re-queries from row 0.
     */
    protected void procMsgUpdateData(Message msg) {
        Logger.logDebugTag(TAG, "proc_MSG_UPDATE_DATA");
        setLoading(false);
        AlertDialog.Builder builder;
        AlertDialog resultDialog;
        if (msg.arg1 == 45) {
            this.currentResponse = (RecordTable) msg.obj;
            this.currentResponse.first();
            // Column key 73 of the first row is shown in availableAmountView.
            String balance= this.currentResponse.getString(73);
            this.availableAmountView.setText(balance);
        }
        if (msg.arg1 == 41) {
            this.currentResponse = (RecordTable) msg.obj;
            this.currentResponse.first();
            String info = new String();
            info = "流水号：" + this.currentResponse.getString(35);
            builder = new AlertDialog.Builder(context);
            resultDialog = builder
                    .setTitle("转账成功")
                    .setMessage(info)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            amountEdit.setText("");
                            sendQueryFundRequest(1);
                        }})
                    .create();
            resultDialog.show();

        } else if (msg.arg1 == 43) {
            setLoading(false);
            amountEdit.setText("");
            this.currentResponse = (RecordTable) msg.obj;
            // Code 43 puts column key 40 of the reply into the amount field.
            String money = currentResponse.getString(40);
            amountEdit.setText(money);
        }
        if (msg.arg1 == 92)//资金归集返回
        {
            this.currentResponse = (RecordTable) msg.obj;
            this.currentResponse.first();
            String info = new String();
            String obj = currentResponse.getString(53);
            // An empty column key 53 is treated as success, and the message is built from the
            // account id and column key 33. Otherwise the text of column key 53 is shown as it is.
            if (obj.length() <= 0) {
                info = app.tradeAccountBase.accountId + " 人民币 归集成功！\n";
                info = info + "归集金额：" + currentResponse.getString(33);
            } else {
                info = obj;
            }
            builder = new AlertDialog.Builder(context);
            resultDialog = builder
                    .setTitle("资金归集")
                    .setMessage(info)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendQueryFundRequest(1);
                        }
                    })
                    .create();
            resultDialog.show();
        } else if (msg.arg1 == 40) {
            // Code 40 rebuilds the listeners before the bank spinner, so the new adapter gets a
            // live selection listener.
            this.initSpinnerListeners();
            this.initBankSpinner();
        } else if (msg.arg1 == 90) {
            // If the bank spinner is still empty, a queryNewShares request is sent before the
            // spinners and list are rebuilt from this reply.
            if (this.bankSpinner.getCount() <= 0) {
                Logger.logErrorTag(TAG, "send Request_YZZZ_QueryBankAccount!!!!!!!!");
                this.app.tradeSession.queryNewShares((String) null);
            }
            this.initSpinnerListeners();
            this.initBankSpinner();
            this.setLoading(false);
            this.currentResponse = (RecordTable) msg.obj;
            this.loadListData();
        } else if (msg.arg1 == 2) {
            if (this.bankSpinner.getCount() <= 0) {
                Logger.logErrorTag(TAG, "send Request_All_QueryBankAccount!!!!!!!!");
                this.app.tradeSession.queryNewShares((String) null);
            }
            this.setLoading(false);
            this.initSpinnerListeners();
            this.initBankSpinner();
            this.currentResponse = (RecordTable) msg.obj;
            this.loadListData();
        } else if (msg.arg1 == 44 || msg.arg1 == 93) {
            this.setLoading(false);
            this.currentResponse = (RecordTable) msg.obj;
            this.loadListData();
        } else if (msg.arg1 == 91) {
            this.currentResponse = (RecordTable) msg.obj;
            this.currentResponse.first();
            // The message combines column keys 51 and 52 of the first row.
            String info = "资金台账间互转成功，转出流水号为："+ this.currentResponse.getString(51);
            info+= "  转入流水号为："+
                    this.currentResponse.getString(52)+"\n";
            info+= "可对应到资金流水查询页面查询相关记录！";
            builder = new AlertDialog.Builder(context);
            resultDialog = builder
                    .setTitle("资金台账间互转")
                    .setMessage(info)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendQueryFundRequest(1);
                        }})
                    .create();
            resultDialog.show();
                }
    }

    /**
     * Error replies end loading and act on msg.arg1: 44 drops the list rows, and 41 and 43
     * re-query from row 0. msg.obj is taken as the error text and shown in a dialog only when
     * non-empty.
     */
    protected void procMsgRetError(Message msg) {
        Logger.logErrorTag(TAG, "proc_MSG_RET_ERROR msg=" + msg.arg1);
        setLoading(false);
        if (msg.arg1 == 44) {
            this.rowData.clear();
            this.itemViews.clear();
        } else if (msg.arg1 == 41) {
            sendQueryFundRequest(1);
        } else if (msg.arg1 == 43) {
            sendQueryFundRequest(1);
        }
        String errorInfo = (String) msg.obj;
        if (errorInfo.length() > 0) {
            AlertDialogHelper.show(context, "提示", errorInfo);
        }
    }

    /**
     * The dialog appears only while app.tradeWaiting is set and is attached to app.mainTabHost.
     * Its button posts 213 to this handler, whose branch calls resetTrade.
     */
    protected void procMsgTimeout(Message msg) {
        Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");
        setLoading(false);
        if (app.tradeWaiting) {
            new AlertDialog.Builder(app.mainTabHost)
                    .setTitle(R.string.trade_timeout_title)
                    .setMessage(R.string.trade_timeout_msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (handler != null) {
                                Message m = handler.obtainMessage(213, 0, 0, Integer.valueOf(0));
                                handler.sendMessage(m);
                            }
                        }
                    }).create().show();
        }
    }

    /**
     * Same shape as the timeout handling, with the lock title and message.
     */
    protected void procMsgLock(Message msg)
    {
        Logger.logDebugTag(TAG, "proc_MSG_LOCK");
        setLoading(false);
        if(app.tradeWaiting)
        {
            new AlertDialog.Builder(app.mainTabHost)
                    .setTitle(R.string.trade_lock_title)
                    .setMessage(R.string.trade_lock_msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (handler != null) {
                                Message m = handler.obtainMessage(213, 0, 0, Integer.valueOf(0));
                                handler.sendMessage(m);
                            }
                        }
                    }).create().show();
        }
    }

    /**
     * Same as the timeout handling, except the dialog can't be cancelled, so the only way out is
     * the button that posts 213.
     */
    protected void procMsgDisconnect(Message msg)
    {
        Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");
        setLoading(false);
        if(app.tradeWaiting)
        {
            new AlertDialog.Builder(app.mainTabHost)
                    .setTitle(R.string.trade_disconnect_title)
                    .setMessage(R.string.trade_disconnect_msg)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (handler != null) {
                                Message m = handler.obtainMessage(213, 0, 0, Integer.valueOf(0));
                                handler.sendMessage(m);
                            }
                        }
                    }).create().show();
        }
    }
}
