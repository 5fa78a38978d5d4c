/*
 * Runs a two-tab IPO subscription panel: one table lists IpoItem rows from app.getAlertList() and
 * feeds an order form, and another lists OrderRecord rows from app.getDataListE() with cancel and
 * modify buttons. Every request follows one pattern: showProgressDialog, register messageHandler
 * on app.tradeSession, then call a TradeRequest method. messageHandler sorts replies by msg.what,
 * and handleTradeMessage sorts success replies by arg1, either filling a table or sending the next
 * request in a chain. The shared state is app.getAlertItem() (the offering in the form),
 * selectedRecord and pendingAction, which mark a cancel or modify that is waiting for a reply.
 * initView must run before any other call, because it inflates the layout and binds every view
 * field.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data2.ConnectionProfile;
import obnonia.qlmobile.data2.IpoItem;
import obnonia.qlmobile.data2.KeyValue;
import obnonia.qlmobile.data2.OrderRecord;
import obnonia.qlmobile.data2.PayType;
import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.data2.TableRow2;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequest;
import obnonia.qlmobile.ui.AlertDialogHelper;
import obnonia.qlmobile.view.DateRangeDialog;
import obnonia.qlmobile.view.MessageDialog;
import obnonia.qlmobile.view.SimpleHVListView;
import obnonia.qlmobile.view.SimpleHVListView_SGJL;
import obnonia.qlmobile.view.SimpleListDialog;

public class Layout_HK_IPO_Buy extends LinearLayout {

    /**
     * Sets app and context before initView because bindViews reads app.contentWidth and
     * app.qsdmValue, and initView casts app.tradeSession into tradeRequester; initDates then
     * requests the records for the default date range.
     */
    public Layout_HK_IPO_Buy(Context context) {        
        super(context);
        
        app = (QLMobile)context.getApplicationContext();
        this.context = context;
        
        initView();
        // bindViews has already made tabButtons[0] current and highlighted it, so here v equals
        // currentTab and onTabSelected keeps the tab state that bindViews set.
        onTabSelected(tabButtons[0]);
        initDates();
    }
    
    /**
     * Only calls the superclass constructor; no layout is inflated, and app, context and the view
     * fields stay unset.
     */
    public Layout_HK_IPO_Buy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Does the same setup as the one-argument constructor and then also calls queryStatus with
     * message as the code. Two requests go out back to back, and the second showProgressDialog
     * call reuses the dialog that is already showing.
     */
    public Layout_HK_IPO_Buy(Context context, String message)
    {
        super(context);
        
        app = (QLMobile)context.getApplicationContext();
        this.context = context;
        
        initView();
        onTabSelected(tabButtons[0]);
        initDates();
        queryStatus(message);
    }
    
    /**
     * initView calls these empty hooks: initHeader before bindViews, and initFooter and initBody
     * after it.
     */
    protected void initHeader()
    {
        
    }      
    
    protected void initFooter()
    {
        
    }
    
    protected void initBody()
    {
        
    }
    
    /**
     * Only handles what == 200, and picks the step by arg1. Codes 160, 162 and 164 end a chain and
     * close the progress dialog. Codes 161, 163 and 2 start another query, and that query's
     * showProgressDialog keeps the dialog already open.
     */
    protected void handleTradeMessage(Message msg)
    {
        switch (msg.what) {
            case 200: {
                switch (msg.arg1) {
                case 160: {
                    dismissProgressDialog();
                    // Rebuilds the IpoItem table from app.getAlertList().
                    fillUpperTable();
                    break;
                }
                
                case 162: {
                    dismissProgressDialog();
                    // Rebuilds the OrderRecord table from app.getDataListE().
                    fillRecordTable();
                    break;
                }
                
                case 163: {
                    // Loads the side list from app.getPriceAlerts() and then asks for history on
                    // the same code; the arg1 164 reply fills the lower list.
                    loadUpperItems(app.getAlertItem());
                    queryHistory(app.getAlertItem().code);
                    break;
                }
                
                case 164: {
                    dismissProgressDialog();
                    loadLowerItems(app.getAlertItem());
                    break;
                }
                
                case 161: {
                    // Fills the form first, so that when pendingAction is 2 the selected order's
                    // values overwrite the defaults. It then refreshes credit info and asks for
                    // detail, whose arg1 163 reply carries the chain on.
                    fillFormFromRecord(app.getAlertItem());
                    reloadAccount();
                    queryDetail(app.getAlertItem().code);
                    break;
                }
                
                case 2: {
                    // Looks up the bank by the current item's currencyType and falls back to id 4
                    // when none is found. Field 8 shows shortName when it is non-empty, otherwise
                    // bankName.
                    TradeData.BankInfo bank = app.tradeAccountBase.findBankInfoById(app.getAlertItem().currencyType);
                    if(bank == null)
                        bank = app.tradeAccountBase.findBankInfoById(4); 
                    if(bank != null) {
                        if(bank.shortName != null && bank.shortName.length() > 0)
                            inputFields[8].setText(bank.shortName);
                        else
                            inputFields[8].setText(bank.bankName);
                    }
                    
                    queryDetail(app.getAlertItem().code);
                    break;
                }
                
                default:
                    break;
                }
                break;
            }
                        
            default:            
                break;
        }
    }
    
    /**
     * Only the hide case does anything here; the query methods show the dialog themselves.
     */
    protected void setProgressShown(boolean show) {
        if(!show)
            dismissProgressDialog();
    }
    
    /**
     * Handles what == 201. The reply's text is in msg.obj.
     */
    public void onErrorMessage(Message msg)
    {
        Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR");
        
        setProgressShown(false);
        
        // For arg1 162 the text always goes into a modal dialog on app.mainTabHost. Its OK button
        // may also refresh the record list.
        if(msg.arg1 == 162)
        {
            String message =  (String)msg.obj;
            
            Logger.logInfoTag("tag", "message=" + message);
            
            new AlertDialog.Builder(app.mainTabHost)
            .setTitle("信息")
            .setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                                // pendingAction is 1 only after a cancel was confirmed in
                                // showCancelDialog, so after that result the holdings query runs
                                // with an empty code, and the flag is reset so later errors do not
                                // query again.
                                if(pendingAction == 1)
                                {
                                    queryDeals("");
                                    pendingAction = -1;
                                }
                            }
                    }).create().show();
        }
        else
        {
            String err = (String)msg.obj;
            // An empty error text shows nothing, so only the progress dialog is closed.
            if (err.length() > 0) {
                Logger.logDebugTag("TAG", " --- err = " + err);
                AlertDialogHelper.show(context, "提示", err);
            }
        }
    }
   
    /**
     * Handles what == 203. After the timeout notice, OK calls app.mainTabHost.resetTrade().
     */
    public void onTimeoutMessage(Message msg)
    {
        Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");
        
        setProgressShown(false);
        
        new AlertDialog.Builder(context)
        .setTitle(R.string.trade_timeout_title)
        .setMessage(R.string.trade_timeout_msg)
        .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            app.mainTabHost.resetTrade();
                        }
                }).create().show();
    }

    /**
     * Handles what == 202. It shows the lock notice, and OK resets the trade host the same way as
     * a timeout.
     */
    public void onLockMessage(Message msg)
    {
        Logger.logDebugTag(TAG, "proc_MSG_LOCK");

        setProgressShown(false);
        
        new AlertDialog.Builder(context)
        .setTitle(R.string.trade_lock_title)
        .setMessage(R.string.trade_lock_msg)
        .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            app.mainTabHost.resetTrade();                                    
                        }
                }).create().show();
    }
    
    /**
     * Handles what == 204. setCancelable(false) means the user cannot dismiss the dialog except
     * with OK, which always calls resetTrade().
     */
    public void onDisconnectMessage(Message msg)
    {
        Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");
        
        setProgressShown(false);
        
        new AlertDialog.Builder(context)
        .setTitle(R.string.trade_disconnect_title)
        .setMessage(R.string.trade_disconnect_msg)
        .setCancelable(false)
        .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            app.mainTabHost.resetTrade();                                    
                        }
                }).create().show();
    }
    
    /**
     * Marks every key as unhandled, so key events carry on to other handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        return false;
    }
    
    public static final String TAG = Layout_HK_IPO_Buy.class.getSimpleName();
    
    /**
     * Runs on each initView call, so every view field, adapter, listener and the payTypes list is
     * recreated when the layout is inflated again, for example in onScreenChanged.
     */
    private void bindViews()
    {        
        tabButtons = new Button[2];
        tabButtons[0] = (Button)findViewById(R.id.button_0);
        tabButtons[1] = (Button)findViewById(R.id.button_1);

        // The two tab buttons share the content width equally; with app.contentWidth 800, each is
        // 400 wide.
        int width = app.contentWidth / tabButtons.length;
        
        ViewGroup.LayoutParams params = tabButtons[0].getLayoutParams();        
        params.width = width;
        tabButtons[0].setLayoutParams(params);
        tabButtons[0].setOnClickListener(tabClickListener);
        // The starting look matches onTabSelected's selected state: white text and the highlighted
        // background on tab 0, and black text on tab 1.
        tabButtons[0].setTextColor(0xFFFFFFFF);   
        tabButtons[0].setBackgroundResource(R.drawable.sh_trade_bt1h);
        
        params = tabButtons[1].getLayoutParams();        
        params.width = width;
        tabButtons[1].setLayoutParams(params);
        tabButtons[1].setOnClickListener(tabClickListener);
        tabButtons[1].setTextColor(0xFF000000);

        currentTab = tabButtons[0];
        
        tab0View = (View)findViewById(R.id.tab_0);
        tab1View = (View)findViewById(R.id.tab_1);
        
        upperAdapter = new IpoListAdapter(context);
        upperList = (ListView)findViewById(R.id.listview_up);
        upperList.setAdapter(upperAdapter);
        upperList.setOnItemClickListener(upperItemListener);
        // A transparent selector means the only row highlight comes from the background colour
        // that IpoListAdapter.getView sets for selectedUpperRow.
        upperList.setSelector(new ColorDrawable(0));
        
        lowerAdapter = new HistoryAdapter(context);
        lowerList = (ListView)findViewById(R.id.listview_down);
        lowerList.setAdapter(lowerAdapter);
        lowerList.setOnItemClickListener(lowerItemListener);
        
        // upperRows and recordRows are static, so this new list replaces the shared rows for every
        // instance of the class.
        upperRows = new ArrayList<TableRow2>();        
        
        resultTable = (SimpleHVListView)findViewById(R.id.HV_ListView);
        resultTable.setOnItemClickListener(rowClickListener);
        
        recordRows = new ArrayList<TableRow2>();
        recordTable = (SimpleHVListView_SGJL)findViewById(R.id.HV_ListView_SGJL);
        recordTable.setOnItemClickListener(recordClickListener);
        
        // The fields' roles follow from the code that fills them: 0 code and 1 name
        // (fillFormFromRecord), 2 and 3 financing amount and ratio, 4 fee, 5 price, 6 quantity, 7
        // the value used as the base for the ratio, 8 bank name, 9 and 10 available amount and
        // quantity.
        inputFields[0] = (EditText)findViewById(R.id.simple_text_0);
        inputFields[1] = (EditText)findViewById(R.id.simple_text_1);
        inputFields[2] = (EditText)findViewById(R.id.simple_text_2);
        inputFields[3] = (EditText)findViewById(R.id.simple_text_3);
        inputFields[4] = (EditText)findViewById(R.id.simple_text_4);
        inputFields[5] = (EditText)findViewById(R.id.simple_text_5);
        inputFields[6] = (EditText)findViewById(R.id.simple_text_6);
        inputFields[7] = (EditText)findViewById(R.id.simple_text_7);
        inputFields[8] = (EditText)findViewById(R.id.simple_text_8);
        inputFields[9] = (EditText)findViewById(R.id.simple_text_9);
        inputFields[10] = (EditText)findViewById(R.id.simple_text_10);
        
        // Field 6 is disabled, so only code fills it: upperItemListener, fillFormFromRecord and
        // restoreValues.
        inputFields[6].setEnabled(false);
        
        typeSpinner = (Spinner)findViewById(R.id.simple_spinner);
        // Spinner position maps to PayType order: position 0 is type 1 (cash) and position 1 is
        // type 2 (financing). fillFormFromRecord relies on this when it selects payType - 1.
        payTypes = new ArrayList<PayType>();
        payTypes.add(new PayType(1, "现金申购"));
        
        // When app.qsdmValue is 110, only the type-1 entry exists, and the financing rows are
        // hidden near the end of this method.
        if (app.qsdmValue != 110) {
        	payTypes.add(new PayType(2, "融资申购"));
        }
        
        ArrayAdapter<PayType> adapter = new ArrayAdapter<PayType>(
            context,android.R.layout.simple_spinner_item,payTypes);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // typeIndex drives the pay type chosen in validateInput, the confirm dialogs and
                // the submit calls.
                typeIndex = position;
                
                // Cash mode clears and locks both financing fields and shows the item's cashFee in
                // field 4. The watchers do nothing here because the spinner position is already 0.
                if(position == 0)
                {
                    inputFields[2].setText("");
                    inputFields[2].setEnabled(false);
                    inputFields[3].setEnabled(false);
                    inputFields[3].setText("");
                    inputFields[4].setText(app.getAlertItem().cashFee);
                }
                else if (position == 1)
                {
                    // Financing mode unlocks fields 2 and 3 and loads marginRatio and marginFee.
                    // Setting field 3 fires percentWatcher, and the recomputation below then
                    // writes field 2 again.
                    inputFields[2].setEnabled(true);
                    inputFields[3].setEnabled(true);
                    inputFields[3].setText(app.getAlertItem().marginRatio);
                    inputFields[4].setText(app.getAlertItem().marginFee);
                    
                    String inputRate = inputFields[3].getText().toString();
                    String inputQuantity = inputFields[7].getText().toString();
                    if (inputRate.length() == 0 || inputQuantity.length() == 0)
                        return;
                    
                    float rate = Float.parseFloat(inputRate);
                    float quantity = Float.parseFloat(inputQuantity);
                    // Financing amount is ratio times field 7 over 100. With ratio "10" and field
                    // 7 "20000", field 2 becomes formatPrice("2000.0"), which is "2000.000".
                    float result = rate * quantity / 100;
                    inputFields[2].setText(formatPrice(String.valueOf(result)));                    
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}        
        });
        
        // Reacts to every programmatic change of the quantity field. When a first side-list entry
        // exists and its address parses to a non-zero integer, and financing is selected, it
        // recomputes the financing amount.
        inputFields[6].addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
                Logger.logInfo("IPO_Buy--->onTextChanged");
                
                String str = s.toString();
                // An empty field sets the quantity field to 0 rather than parsing an empty string.
                if (str.length() == 0)
                    quantity = 0;
                else
                    quantity = Integer.parseInt(str);

                String limitPrice ="0";
                String currentPrice ="0";
                
                // Reads only the first side-list entry; with no entries both strings stay "0", so
                // balance is 0 and the recomputation is skipped.
                if (upperItems.size() > 0) {
                    ConnectionProfile info = upperItems.get(0);
                    limitPrice = info.address;
                    currentPrice = info.token;                    
                }
                
                int balance = Integer.parseInt(limitPrice);
                double price = Double.parseDouble(currentPrice);
                
                boolean valid = false;

                if (balance == 0)
                    valid = false;
                else
                    valid = true;
                
                if(valid)
                {
                    Logger.logInfo("---------------------->"+inputFields[7].getText().toString());
                    if(typeSpinner.getSelectedItemPosition() != 0)
                    {
                        String inputRate = inputFields[3].getText().toString();
                        String inputQuantity = inputFields[7].getText().toString();
                        // A lone "." in the ratio field would fail Float.parseFloat, so it is
                        // skipped along with empty input.
                        if (inputRate.length() == 0 || inputQuantity.length() == 0 || ".".equals(inputRate))
                            return;
                        
                        float rate = Float.parseFloat(inputRate);
                        float quantity = Float.parseFloat(inputQuantity);

                        float result = rate * quantity / 100;
                        // Writing field 2 fires amountWatcher, which writes the ratio back in
                        // three-decimal form. For example, ratio 50 with field 7 at 1000 gives
                        // 500.000, and field 3 becomes 500*100/1000 = "50.000".
                        inputFields[2].setText(formatPrice(String.valueOf(result)));
                    }
                }
            }
        });
        
        // The two watchers keep financing amount and ratio in step. Each one detaches both before
        // writing, so neither sets off the other in a loop.
        inputFields[2].addTextChangedListener(amountWatcher);
        inputFields[3].addTextChangedListener(percentWatcher);

        applyButton = (Button)findViewById(R.id.apply);
        applyButton.setOnClickListener(buttonClickListener);
        
        resetButton = (Button)findViewById(R.id.reset);
        resetButton.setOnClickListener(buttonClickListener);
        
        cancelButton = (Button)findViewById(R.id.btn_cd);
        cancelButton.setOnClickListener(buttonClickListener);
        
        modifyButton = (Button)findViewById(R.id.btn_gd);
        modifyButton.setOnClickListener(buttonClickListener);
        
        dateButton = (Button)findViewById(R.id.btn_date);
        dateButton.setOnClickListener(buttonClickListener);
        
        startDateView = (TextView)findViewById(R.id.tv_startdate);
        endDateView = (TextView)findViewById(R.id.tv_enddate);
        
        moveLayout = (View)findViewById(R.id.layout_need_move);
        // Along with dropping the type-2 spinner entry, this hides the financing amount and ratio
        // rows for the same qsdmValue.
        if (app.qsdmValue == 110) {
        	LinearLayout rznLayout = (LinearLayout)findViewById(R.id.layout_ipo_rzzs);
        	LinearLayout rzblLayout = (LinearLayout)findViewById(R.id.layout_ipo_rzbl);
        	
        	rznLayout.setVisibility(View.GONE);
        	rzblLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Long toast centred on screen, used for every validation message in this class.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    /**
     * Refuses records whose modifiable flag is 0. Otherwise it opens a confirm dialog listing the
     * title, code, name, quantity and pay type name.
     */
    private void showCancelDialog(OrderRecord trans) {

        if(trans.modifiable == 0)
        {
            showToast("不可撤改！");
            return;
        }
        
        String[] stringInfos = new String[]
        {
          "IPO撤单",
          trans.code,
          trans.name,
          trans.quantity,
          (trans.payType==1)?payTypes.get(0).name:payTypes.get(1).name,
          "您确认撤单吗？"
        };
               
        // The anonymous listener below needs a final reference to the record, captured when the
        // dialog opens.
        final OrderRecord cancelTrans = trans;

        SimpleListDialog dialog = new SimpleListDialog(
                app.mainTabHost, R.style.Theme_NoTitleSettingDialog, stringInfos);
        dialog.show();
        
        dialog.setListener(new SimpleListDialog.OnConfirmListener() {
            @Override
            public void onConfirm()
            {
                // Set before sending, so that when the cancel result comes back as an arg1 162
                // error-channel message, the OK button refreshes the holdings list.
                pendingAction = 1;
                submitCancel(cancelTrans.orderId, 
                        cancelTrans.code,
                        cancelTrans.payType,
                        cancelTrans.deadline,
                        cancelTrans.quantity,
                        cancelTrans.amount,
                        cancelTrans.financingTotal,
                        cancelTrans.financingRatio);
            }
        });        
    }
    
    /**
     * Checks the form in the same order as validateInput, but only requires a non-empty code here.
     * The dialog shows the record's code with the form's name, quantity and pay type.
     */
    private void showModifyDialog(OrderRecord trans) {
        if (trans == null) {
            Logger.logInfoTag("tag", "Sorry,we made a big bug here.");
            return;
        }

        if (inputFields[0].getText().toString().length() == 0) {
            showToast("请先选择需要申购的证券。");
            return;
        }

        int type = payTypes.get(typeIndex).type;
        // The financing amount and ratio are required only for pay type 2.
        if (inputFields[2].getText().toString().length() == 0 && type == 2) {
            showToast("请输入融资总数。");
            return;
        }
        if (inputFields[3].getText().toString().length() == 0 && type == 2) {
            showToast("请输入融资比例。");
            return;
        }
        if (inputFields[6].getText().toString().length() == 0) {
            showToast("请输入需要申购数量。");
            return;
        }
        
        String[] stringInfos = new String[]
        {
          "IPO改单",
          trans.code,
          inputFields[1].getText().toString(),
          inputFields[6].getText().toString(),
          payTypes.get(typeIndex).name,
          "您确认改单吗？"
        };
        
        SimpleListDialog dialog = new SimpleListDialog(
                app.mainTabHost, R.style.Theme_NoTitleSettingDialog, stringInfos);
        dialog.show();
        
        // Captured so the confirm callback sends the record's orderId and code even if
        // selectedRecord changes while the dialog is open.
        final OrderRecord tempTrans = trans;
        dialog.setListener(new SimpleListDialog.OnConfirmListener() {
            @Override
            public void onConfirm()
            {
                // The form is read again on confirm, so edits made while the dialog is open are
                // what gets submitted.
                int type = payTypes.get(typeIndex).type;
                String finAmount = inputFields[2].getText().toString();
                String finPercent = inputFields[3].getText().toString();
                String amount = inputFields[6].getText().toString();
                
                String price = inputFields[7].getText().toString();
                String bank = inputFields[4].getText().toString();
                
                // Values are passed positionally, and submitChange forwards all eight to
                // queryTransferDetailExt in the same order.
                submitChange(tempTrans.orderId, tempTrans.code, type, bank, amount, price, finAmount, finPercent);
            }
        });
    }
    
    /**
     * Resets the spinner to cash, empties all eleven fields and both side lists, and clears the
     * shared alert item. After this, onTabSelected skips its holdings query because the item code
     * is empty.
     */
    public void clearForm()
    {
        // Selecting position 0 runs the spinner listener, which locks the financing fields again.
        typeSpinner.setSelection(0);
        inputFields[0].setText("");
        inputFields[1].setText("");
        inputFields[2].setText("");
        inputFields[3].setText("");
        inputFields[4].setText("");
        inputFields[5].setText("");
        inputFields[6].setText("");
        inputFields[7].setText("");
        inputFields[8].setText("");
        inputFields[9].setText("");
        inputFields[10].setText("");
        
        upperItems.clear();
        upperList.setVisibility(View.GONE);
        upperAdapter.notifyDataSetChanged();
        upperList.setVisibility(View.VISIBLE);
        
        lowerItems.clear();
        lowerList.setVisibility(View.GONE);
        lowerAdapter.notifyDataSetChanged();
        lowerList.setVisibility(View.VISIBLE);
        
        app.getAlertItem().clear();                 
        
        // Drops the table selection so that no IpoItem row stays highlighted against an empty
        // form.
        selectedRow  = -1;
        resultTable.setSelection(-1);
    }
    
    /**
     * Confirm dialog for a new subscription, using the form's code, name, quantity and pay type
     * name. Confirming calls submitApply.
     */
    private void showApplyDialog()
    {
        String[] stringInfos = new String[] 
        {
          "IPO申购",
          inputFields[0].getText().toString(),
          inputFields[1].getText().toString(),
          inputFields[6].getText().toString(),
          payTypes.get(typeIndex).name,
          "您确认申购吗？"
        };
        
        SimpleListDialog dialog = new SimpleListDialog(
                app.mainTabHost, R.style.Theme_NoTitleSettingDialog, stringInfos);
           dialog.show();
           
           dialog.setListener(new SimpleListDialog.OnConfirmListener() {
               @Override
               public void onConfirm()
               {
                   submitApply();
               }
           });
    }

    /**
     * Reads the form when the user confirms and sends it through submitOrder. Field 4 goes in as
     * the last argument.
     */
    private void submitApply()
    {
        String instance = inputFields[0].getText().toString();
        int type = payTypes.get(typeIndex).type;
        String finAmount = inputFields[2].getText().toString();
        String finPercent = inputFields[3].getText().toString();
        String amount = inputFields[6].getText().toString();
        String price = inputFields[7].getText().toString();
        String bank = inputFields[4].getText().toString();
        
        submitOrder(instance,type,finAmount,finPercent,amount,price,bank);
    }
    
    /**
     * Returns null for null or empty input, "0.000" when parsing fails, and otherwise the float in
     * three-decimal form. For example, "5" gives "5.000" and "2000.0" gives "2000.000".
     */
    public String formatPrice(String priceValue) {
        String price = null;
        
        if(priceValue != null && priceValue.length() > 0)
        {        
            float value = 0.0f;
            try {
                value = Float.parseFloat(priceValue);
            } catch ( Exception e) {
                e.printStackTrace();
                return "0.000";
            }
            
            // 保留三位小数
            price = new java.text.DecimalFormat("0.000").format(value);
        }
        
        return price;
    }
  
    /**
     * Routes every action button by view id.
     */
    private OnClickListener buttonClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.apply: {
                // The apply button's label is the mode switch: the modify button sets it to "改单",
                // and rowClickListener changes it back to "申购".
                if (applyButton.getText().equals("改单")) {
                    showModifyDialog(selectedRecord);
                }
                else {
                    if(validateInput())
                    {
                        // When QLMobile.ipoAlertDialogFlag is 1, a MessageDialog must be confirmed
                        // first, and only then does the subscription confirm dialog open.
                        if (QLMobile.ipoAlertDialogFlag == 1) {
                            MessageDialog messageDialog = 
                                new MessageDialog(app.mainTabHost, 
                                    R.style.Theme_NoTitleAlertDialog);
                            messageDialog.setListener(
                                new MessageDialog.OnConfirmListener(){

                                    @Override
                                    public void onConfirm() {
                                        showApplyDialog();
                                    }    
                                });

                            messageDialog.show();
                        }
                        else {
                            showApplyDialog();
                        }
                    }
                }
                break;
            }
            case R.id.reset: {
                clearForm();
                break;
            }
            case R.id.btn_date: {
                // Opens the range picker at the current calendars. The months are Calendar's
                // zero-based values and come back unchanged through dateSetListener.
                DateRangeDialog dialog = new DateRangeDialog(app.mainTabHost, startCalendar.get(Calendar.YEAR),
                        startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH),
                        endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar
                                .get(Calendar.DAY_OF_MONTH));

                dialog.setListener(dateSetListener);
                dialog.show();
                break;
            }
            case R.id.btn_cd: {
                // Both cancel and modify need a non-empty record list and a selected record with a
                // code. Only rows clicked in recordTable set selectedRecord.
                if (app.getDataListE().size() == 0) {
                    showToast("无记录！");
                    return;
                }
                if (selectedRecord == null || selectedRecord.code.length() == 0) {
                    showToast("请选择需要修改的记录！");
                    return;
                }
                
                showCancelDialog(selectedRecord);
                break;
            }
            case R.id.btn_gd: {
                if (app.getDataListE().size() == 0) {
                    showToast("无记录！");
                    return;
                }
                if (selectedRecord == null || selectedRecord.code.length() == 0) {
                    showToast("请选择需要修改的记录！");
                    return;
                }
                
                if(selectedRecord.modifiable == 0)
                {
                    showToast("不可撤改！");
                    return;
                }
                
                // Starts modify mode. pendingAction 2 makes fillFormFromRecord copy the order's
                // values when the arg1 161 reply arrives. The click switches to tab 0, and the
                // relabelled button routes the next apply press to showModifyDialog.
                pendingAction = 2;                    
                tabButtons[0].performClick();
                applyButton.setText("改单");
                
                queryStatus(selectedRecord.code);
                break;
            }
            default: {
                break;
            }
            }
        }
    };
    
    /**
     * Saves the picked range into both calendars, shows them as yyyy/MM/dd, and asks for the
     * records in that range using the displayed strings.
     */
    private DateRangeDialog.OnDateSetListener dateSetListener = new DateRangeDialog.OnDateSetListener(){
        @Override
        public void onDateSet(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
            startCalendar.set(Calendar.YEAR, startYear);
            startCalendar.set(Calendar.MONTH, startMonth);
            startCalendar.set(Calendar.DAY_OF_MONTH, startDay);
            
            endCalendar.set(Calendar.YEAR, endYear);
            endCalendar.set(Calendar.MONTH, endMonth);
            endCalendar.set(Calendar.DAY_OF_MONTH, endDay);
            
            startDateView.setText(dateFormat.format(startCalendar.getTime()));
            endDateView.setText(dateFormat.format(endCalendar.getTime()));
            
            String startDate = startDateView.getText().toString();
            String endDate = endDateView.getText().toString();
            
            queryOrders(startDate,endDate);
        }
    };
    
    /**
     * Both calendars come from Calendar.getInstance() when the fields are created, so the first
     * query covers a range from that day to the same day.
     */
    protected void initDates()
    {
        endDateView.setText(dateFormat.format(endCalendar.getTime()));
        startDateView.setText(dateFormat.format(startCalendar.getTime()));
        
        String startDate = startDateView.getText().toString();
        String endDate = endDateView.getText().toString();
        
        queryOrders(startDate,endDate);
    }
    
    /**
     * Switches the highlight and visible tab body when v differs from the current tab, but does
     * nothing while currentTabIndex is -1. With two buttons, only the first two branches are
     * taken.
     */
    private void onTabSelected(View v) {
        
        if (v != currentTab && currentTabIndex != -1) {
            
            if (currentTab == tabButtons[0]) {
                currentTab.setBackgroundResource(R.drawable.sh_trade_bt1);
            } else if (currentTab == tabButtons[1]) {
                currentTab.setBackgroundResource(R.drawable.sh_trade_bt3);
            } else {
                currentTab.setBackgroundResource(R.drawable.sh_trade_bt2);                      
            }
            ((Button)currentTab).setTextColor(0xFF000000);

            if (v == tabButtons[0]) {
                v.setBackgroundResource(R.drawable.sh_trade_bt1h);
                currentTabIndex = 0;
                tab0View.setVisibility(View.VISIBLE);
                tab1View.setVisibility(View.GONE);
            } else if (v == tabButtons[1]) {
                v.setBackgroundResource(R.drawable.sh_trade_bt3h);
                currentTabIndex = 1;
                tab0View.setVisibility(View.GONE);
                tab1View.setVisibility(View.VISIBLE);

                // Opening tab 1 asks for holdings of the item in the form, but only when it has a
                // non-empty code; clearForm empties that code.
                if(app.getAlertItem().code.length()>0)
                    queryDeals(app.getAlertItem().code);
            } else {
                v.setBackgroundResource(R.drawable.sh_trade_bt2h);       
                currentTabIndex = -1;
                tab0View.setVisibility(View.GONE);
                tab1View.setVisibility(View.GONE);
            }
            ((Button)v).setTextColor(0xFFFFFFFF);
            
            currentTab = v;
            onTabChanged(currentTabIndex);
        }
        
    }
    private void onTabChanged(int index) {
    }
   
    /**
     * Saves the table row, spinner position and four form fields, inflates the layout again, and
     * then refills and restores them. Without the saved copies, the new views would start empty.
     */
    public void onScreenChanged()
    {
        Logger.logInfoTag(TAG, "proc_EVENT_ScreenChange");
        
        int rowIndex = resultTable.getPosition();
        int typeIndex = typeSpinner.getSelectedItemPosition();
        String finAmount = inputFields[2].getText().toString();
        String finPercent = inputFields[3].getText().toString();
        String amount = inputFields[6].getText().toString();
        String price = inputFields[7].getText().toString();
        
        // initView removes the old views and bindViews builds new ones, including new empty static
        // row lists.
        initView();
        
        refreshRecords();
        
        restoreValues(rowIndex,typeIndex,finAmount,finPercent,amount,price);
    }
    
    /**
     * Rebuilds the IpoItem table from the cached alert list and refills the form from the shared
     * alert item without sending any request.
     */
    private void refreshRecords()
    {
        fillUpperTable();
        fillFormFromRecord(app.getAlertItem());
    }
    
    /**
     * Puts the saved values back after the refill; fillFormFromRecord has just blanked fields 2, 6
     * and 7. The bank name is looked up the same way as in the arg1 2 reply, and the date labels
     * are reformatted from the calendars, which survive the new inflation.
     */
    private void restoreValues(int rowIndex, int typeIndex, String finAmount, String finPercent, String amount, String price)
    {
        Logger.logErrorTag(TAG, "resetValues--->rowIndex = " + rowIndex);
        
        resultTable.setSelection(rowIndex);

        typeSpinner.setSelection(typeIndex);
        inputFields[2].setText(finAmount);
        inputFields[3].setText(finPercent);
        inputFields[6].setText(amount);        
        inputFields[7].setText(price);
        
        TradeData.BankInfo bank = app.tradeAccountBase.findBankInfoById(app.getAlertItem().currencyType);
        if(bank == null)
            bank = app.tradeAccountBase.findBankInfoById(4); 
        if(bank != null) {
            if(bank.shortName != null && bank.shortName.length() > 0)
                inputFields[8].setText(bank.shortName);
            else
                inputFields[8].setText(bank.bankName);
        }
        
        endDateView.setText(dateFormat.format(endCalendar.getTime()));
        startDateView.setText(dateFormat.format(startCalendar.getTime()));
    }
    
    /**
     * Every query method follows the same three steps. The handler is registered on each call
     * because other screens share app.tradeSession.
     */
    private void queryOrders(String startDate,String endDate)
    {
        showProgressDialog();
        app.tradeSession.setHandler(messageHandler);
        tradeRequester.queryStatement(startDate, endDate);
    }
    
    /**
     * Callers pass an offering or record code here; the reply comes back as arg1 161.
     */
    private void queryStatus(String bank)
    {
        showProgressDialog();
        app.tradeSession.setHandler(messageHandler);
        tradeRequester.cancelPending(bank);
    }
    
    private void queryDetail(String instance)
    {
        showProgressDialog();
        app.tradeSession.setHandler(messageHandler);
        tradeRequester.queryMarketData(instance);
    }
    
    private void queryHistory(String instance)
    {
        showProgressDialog();
        app.tradeSession.setHandler(messageHandler);
        tradeRequester.queryStockStatus(instance);
    }
    
    /**
     * The error dialog calls this with an empty string after a confirmed cancel; tab 1 passes the
     * code of the item in the form.
     */
    private void queryDeals(String str)
    {
        showProgressDialog();
        app.tradeSession.setHandler(messageHandler);
        tradeRequester.queryHoldings(str);
    }
    
    /**
     * Sends a new subscription with the values read in submitApply.
     */
    private void submitOrder(String instance,int type,String finAmount,String finPercent,String amount,String price,String bank)
    {
        showProgressDialog();
        app.tradeSession.setHandler(messageHandler);
        tradeRequester.queryTransferDetail(instance, type, finAmount, finPercent, amount, price,bank);
    }
    
    private void submitChange(String instance1,String instance2,int type,String finAmount,String finPercent,String amount,String price,String bank)
    {
        showProgressDialog();
        app.tradeSession.setHandler(messageHandler);
        tradeRequester.queryTransferDetailExt(instance1, instance2, type, finAmount, finPercent, amount, price ,bank);
    }
    
    private void submitCancel(String instance1,String instance2,int type,String finAmount,String finPercent,String amount,String price,String bank)
    {
        showProgressDialog();
        app.tradeSession.setHandler(messageHandler);
        tradeRequester.queryTransferDetailThird(instance1, instance2, type, finAmount, finPercent, amount, price,bank );
    }
    
    /**
     * Registers the handler and asks for credit info without opening a progress dialog; it runs
     * inside the arg1 161 chain, whose dialog is still showing.
     */
    private void reloadAccount() {
        app.tradeSession.setHandler(messageHandler);
        app.tradeSession.queryCreditInfo();
    }
    
    /**
     * Builds one TableRow2 per IpoItem in a copy of app.getAlertList(). Rows are updated in place
     * from the table's start position, new ones are appended, and leftover rows past the end are
     * removed.
     */
    private void fillUpperTable() 
    {
        long startTime = System.currentTimeMillis();
        
        columnWidth = 100;

        int columnCount = resultTable.getTotalCols();
        int fixedCount = resultTable.getRightCols();        
        // Works on a clone so that changes to the app's list during the loop do not affect this
        // pass.
        ArrayList<IpoItem> itemArrayList = (ArrayList<IpoItem>)app.getAlertList().clone();

        int size = itemArrayList.size();

        // The array only collects the ten cells for the current item; each row receives new
        // TableCell objects on every pass.
        TableCell[] cells = new TableCell[columnCount];
        for (int i = 0; i < size; ++i) {
            IpoItem item = itemArrayList.get(i);
            TableRow2 row = new TableRow2(columnCount);
                        
            cells[0] = new TableCell(0, item.code, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[1] = new TableCell(1, item.name, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[2] = new TableCell(2, item.price, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[3] = new TableCell(3, item.marginFee, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[4] = new TableCell(4, item.financingRate, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[5] = new TableCell(5, item.cashFee, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[6] = new TableCell(6, item.applyDate, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[7] = new TableCell(7, item.listingDate, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[8] = new TableCell(8, item.closingDate, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[9] = new TableCell(9, item.marginClosingDate, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);                
            
            // Each row has the code cell first and then the cells named by
            // SimpleHVListView.rightCells, in that order. Any column not listed there is left out
            // of the row.
            row.cells.add(cells[0]);
            for(int j=0; j<fixedCount; ++j) {
                row.cells.add(cells[SimpleHVListView.rightCells[j].getColumnId()]);                    
            }

            int start = resultTable.getStartPos();
            // For example, with start 0, three items and five old rows, rows 0 to 2 are replaced
            // and rows 3 and 4 are removed below. With seven old rows, rows 3 to 6 are removed.
            if(start + i < upperRows.size())
            {
                upperRows.set(start+i, row);
                resultTable.updateRow(start+i, row, item);
            }
            else
            {
                upperRows.add(row);    
                resultTable.addRow(row, item);
            }
        }
        int upperEnd = resultTable.getStartPos() + size;
        if (upperEnd < upperRows.size()) {
            upperRows.subList(upperEnd, upperRows.size()).clear();
            resultTable.removeRowsFrom(upperEnd);
        }
          
        long currentTime = System.currentTimeMillis();
        Logger.logInfoTag(TAG, "createOrUpdateTableContent spent time:" + (currentTime - startTime));
    }
    
    /**
     * Same update, append and trim steps as fillUpperTable, applied to OrderRecord rows from
     * app.getDataListE(). It has nine cells per record, and the column order comes from
     * SimpleHVListView_SGJL.rightColumns.
     */
    private void fillRecordTable() 
    {
        long startTime = System.currentTimeMillis();
        
        columnWidth = 100;

        int columnCount = recordTable.getTotalCols();
        int fixedCount = recordTable.getRightCols();        
        ArrayList<OrderRecord> records = (ArrayList<OrderRecord>)app.getDataListE().clone();

        int size = records.size();

        TableCell[] cells = new TableCell[columnCount];
        for (int i = 0; i < size; ++i) {
            OrderRecord record = records.get(i);
            TableRow2 row = new TableRow2(columnCount);
                        
            cells[0] = new TableCell(0, record.code, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[1] = new TableCell(1, record.applyDate, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[2] = new TableCell(2, record.status, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[3] = new TableCell(3, record.quantity, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[4] = new TableCell(4, record.amount, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[5] = new TableCell(5, record.financingTotal, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[6] = new TableCell(6, record.financingRatio, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[7] = new TableCell(7, record.remark, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            cells[8] = new TableCell(8, record.orderId, 0xFF000000, noValue, 16, noValue, 
                    columnWidth, Gravity.CENTER, noValue, noValue);
            
            row.cells.add(cells[0]);
            for(int j=0; j<fixedCount; ++j) {
                row.cells.add(cells[SimpleHVListView_SGJL.rightColumns[j].getColumnId()]);                    
            }

            int start = recordTable.getStartPos();
            if(start + i < recordRows.size())
            {
                recordRows.set(start+i, row);
                recordTable.updateRow(start+i, row, record);
            }
            else
            {
                recordRows.add(row);    
                recordTable.addRow(row, record);
            }
        }
        int rowEnd = recordTable.getStartPos() + size;
        if (rowEnd < recordRows.size()) {
            recordRows.subList(rowEnd, recordRows.size()).clear();
            recordTable.removeRowsFrom(rowEnd);
        }
          
        long currentTime = System.currentTimeMillis();
        Logger.logInfoTag(TAG, "createOrUpdateTableContent spent time:" + (currentTime - startTime));
    }
    
    private void fillFormFromRecord(IpoItem info)
    {
        // A null item leaves the form untouched. Otherwise the fee and ratio follow the current
        // spinner position, and the quantity and financing fields are blanked.
        if(info != null)
        {
            inputFields[0].setText(info.code);
            inputFields[1].setText(info.name);
            inputFields[2].setText("");
            
            if(typeSpinner.getSelectedItemPosition() == 0)
            {
                inputFields[3].setText("");
                inputFields[4].setText(info.cashFee);
            }
            else
            {
                inputFields[3].setText(info.marginRatio);
                inputFields[4].setText(info.marginFee);
            }
            
            inputFields[5].setText(info.price);
            inputFields[6].setText("");
            inputFields[7].setText("");
            
            inputFields[9].setText(info.availableAmount);
            inputFields[10].setText(info.availableQuantity);

            // restore the selected order's values when entering modify mode
            if(pendingAction == 2)
            {
                // Restores the order being modified. payType 1 selects spinner position 0 and
                // payType 2 selects position 1. The flag is then cleared so later refills keep the
                // defaults.
                typeSpinner.setSelection(selectedRecord.payType - 1);
                inputFields[2].setText(selectedRecord.financingTotal);
                inputFields[3].setText(selectedRecord.financingRatio);
                inputFields[6].setText(selectedRecord.quantity);
                inputFields[7].setText(selectedRecord.amount);
                pendingAction = -1;
            }
        }
    }
    
    private void loadUpperItems(IpoItem IpoItem)
    {
        // Replaces the reference that IpoListAdapter reads with a copy of app.getPriceAlerts();
        // the list is hidden and shown around the notify call.
        upperItems = (ArrayList<ConnectionProfile>)app.getPriceAlerts().clone();

        upperList.setVisibility(View.GONE);
        upperAdapter.notifyDataSetChanged();
        upperList.setVisibility(View.VISIBLE);
    }
    
    private void loadLowerItems(IpoItem item)
    {
        // Replaces the reference that HistoryAdapter reads with a copy of app.getDataListD().
        lowerItems = (ArrayList<KeyValue>)app.getDataListD().clone();
        
        lowerList.setVisibility(View.GONE);
        lowerAdapter.notifyDataSetChanged();
        lowerList.setVisibility(View.VISIBLE);
    }
        
    private View.OnClickListener tabClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) { onTabSelected(v); }
    };

    /**
     * Picking a side-list entry copies its address into the quantity field and its token into
     * field 7. In financing mode it then recomputes the financing amount and highlights the row.
     */
    AdapterView.OnItemClickListener upperItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ConnectionProfile item = upperItems.get(position);
            if(item != null)
            {
                inputFields[6].setText(item.address);
                inputFields[7].setText(item.token);
                
                if(typeSpinner.getSelectedItemPosition() != 0)
                {
                    String inputRate = inputFields[3].getText().toString();
                    String inputQuantity = inputFields[7].getText().toString();
                    // This early return also skips updating selectedUpperRow and the refresh, so
                    // the highlight stays on the earlier row.
                    if (inputRate.length() == 0 || inputQuantity.length() == 0 || ".".equals(inputRate))
                        return;
                    
                    float rate = Float.parseFloat(inputRate);
                    float quantity = Float.parseFloat(inputQuantity);
                    float result = rate * quantity / 100;
                    inputFields[2].setText(formatPrice(String.valueOf(result)));                
                }
                
                selectedUpperRow = position;
                
                upperList.setVisibility(View.GONE);
                // Invalidating makes getView run again, which moves the highlight colour to the
                // new selectedUpperRow.
                upperAdapter.notifyDataSetInvalidated();
                upperList.setVisibility(View.VISIBLE);
            } 
        }
    };  
    
    /**
     * When the financing amount is edited in financing mode, the ratio is rebuilt as amount × 100
     * / field 7. For example, 2000 with field 7 at 20000 gives "10.000".
     */
    private TextWatcher amountWatcher = new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(typeSpinner.getSelectedItemPosition() != 0)
                {
                    // detach both watchers so the two fields don't update each other in a loop
                    inputFields[2].removeTextChangedListener(amountWatcher);
                    inputFields[3].removeTextChangedListener(percentWatcher);
                    
                    String inputAmount = s.toString();
                    String inputQuantity = inputFields[7].getText().toString();
                    if (s.length() != 0 && inputQuantity.length() != 0)
                    {
                        try {
                        float amount = Float.parseFloat(inputAmount);
                        float quantity = Float.parseFloat(inputQuantity);
                        
                        // A zero base would divide by zero, so the ratio is left as it is; text
                        // that does not parse is ignored in the same way.
                        if(quantity != 0)
                        {
                            float result = amount * 100 / quantity;
                            inputFields[3].setText(formatPrice(String.valueOf(result)));
                        }
                        } catch (NumberFormatException e) {
                        }
                    }
                    
                    // The watchers are attached again after the write, so the next user edit is
                    // handled.
                    inputFields[2].addTextChangedListener(amountWatcher);
                    inputFields[3].addTextChangedListener(percentWatcher);
                }
            }
    };
    
    /**
     * Does the reverse of amountWatcher: financing amount = ratio × field 7 / 100. Ratio 10 with
     * field 7 at 20000 gives "2000.000".
     */
    private TextWatcher percentWatcher = new TextWatcher(){

        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(typeSpinner.getSelectedItemPosition() != 0)
            {   
                inputFields[2].removeTextChangedListener(amountWatcher);
                inputFields[3].removeTextChangedListener(percentWatcher);
                
                String inputPercent = s.toString();
                String inputQuantity = inputFields[7].getText().toString();
                if (inputPercent.length() != 0 && inputQuantity.length() != 0)
                {
                    try {
                    float percent = Float.parseFloat(inputPercent);
                    float quantity = Float.parseFloat(inputQuantity);
                    float result = percent * quantity / 100;
                    inputFields[2].setText(formatPrice(String.valueOf(result)));
                    } catch (NumberFormatException e) {
                    }
                }
                
                inputFields[2].addTextChangedListener(amountWatcher);
                inputFields[3].addTextChangedListener(percentWatcher);
            }
        }
    };  
    
    /**
     * Only logs; HistoryAdapter reports every row as disabled, so the list does not treat them as
     * clickable.
     */
    AdapterView.OnItemClickListener lowerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.logDebugTag("TAG", " --- position = " + position + "   instance = " + lowerItems.get(position));
        }
    };    
    
	/**
	 * A click on an IpoItem row leaves modify mode, clears both side lists and the side selection,
	 * and asks for that code's status. The arg1 161 reply then fills the form.
	 */
	private SimpleHVListView.OnItemClickListener rowClickListener = new SimpleHVListView.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, int position)
        {
            // The table puts the IpoItem in each row view's tag through addRow/updateRow; a row
            // without one only logs.
            IpoItem tagInfo = (IpoItem)view.getTag();

            if(tagInfo == null)
                Logger.logInfoTag("tag", "IPO is null.");
            else
            {
                Logger.logInfoTag("tag", "instance====" + tagInfo.code);
                
                if(applyButton.getText().equals("改单"))
                    applyButton.setText("申购");
                
                selectedUpperRow = -1;
                upperItems.clear();

                upperList.setVisibility(View.GONE);
                upperAdapter.notifyDataSetChanged();
                upperList.setVisibility(View.VISIBLE);
                
                lowerItems.clear();
                
                lowerList.setVisibility(View.GONE);
                lowerAdapter.notifyDataSetChanged();
                lowerList.setVisibility(View.VISIBLE);    
                
                queryStatus(tagInfo.code);
                resultTable.setSelection(position);
                selectedRow = position;
            }
        }
    };
    
    /**
     * The only place selectedRecord is set; the cancel and modify buttons read it.
     */
    private SimpleHVListView_SGJL.OnItemClickListener recordClickListener = new SimpleHVListView_SGJL.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view)
        {
            selectedRecord = (OrderRecord)view.getTag();
        }
    };
    
    /**
     * The interface declares no methods; the setter below only stores the listener.
     */
    public interface PanelStatusListener
    {
        
    }
    
    private PanelStatusListener panelListener;
    
    public void setOnPanelStatusChangedListener(PanelStatusListener listener)
    {
        panelListener = listener;
    }
    
    /**
     * Validation stops at the first failure and shows its toast. A code shorter than five
     * characters fails. The financing amount and ratio are checked only for pay type 2, and the
     * quantity is always required.
     */
    protected boolean validateInput()
    {
        boolean result;

        if (inputFields[0].getText().toString().length() < 5) {
            showToast("请先选择需要申购的证券。");
            result = false;
        }
        else {
            int type = payTypes.get(typeIndex).type;
            if (inputFields[2].getText().toString().length() == 0 && type == 2) {
                showToast("请输入融资总数。");
                result = false;
            }
            else if (inputFields[3].getText().toString().length() == 0 && type == 2) {
                showToast("请输入融资比例。");
                result = false;
            }
            else if (inputFields[6].getText().toString().length() == 0) {
                showToast("请输入需要申购数量。");
                result = false;
            }
            else {
                result = true;
            }
        }

        return result;
    }
    
    /**
     * Opens a cancelable indeterminate dialog on app.mainTabHost unless one is already showing, so
     * chained queries share one dialog.
     */
    protected void showProgressDialog()
    {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(app.mainTabHost, "", "请稍侯……", true, true);
        }
    }
    
    protected void dismissProgressDialog()
    {
        // Cancels and dismisses the dialog and then clears the reference, so the next
        // showProgressDialog builds a new one.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected View contentView;
   
    /**
     * Spinner position of the selected pay type, updated by the spinner listener and used as an
     * index into payTypes.
     */
    private int typeIndex;
    private int quantity;

    ProgressDialog progressDialog;

    private TradeRequest tradeRequester;

    private Button[] tabButtons;

    private View moveLayout;
    /**
     * Eleven form fields; bindViews fills indexes 0 to 10 from simple_text_0 to simple_text_10.
     */
    private EditText[] inputFields = new EditText[11];
    private View tab0View;
    private View tab1View;
    private View currentTab;
    private ListView upperList;
    private ListView lowerList;
    private IpoListAdapter upperAdapter;
    private HistoryAdapter lowerAdapter;
    private SimpleHVListView resultTable;
    private SimpleHVListView_SGJL recordTable;
    private int columnWidth;    
    private Spinner typeSpinner;    
    private Button applyButton;
    private Button resetButton;
    private Button cancelButton;
    private Button modifyButton;
    private Button dateButton;
    private TextView startDateView;
    private TextView endDateView;
    
    private ArrayList<PayType> payTypes;    
    /**
     * Static fields are shared by every instance, and each bindViews call replaces them with empty
     * lists.
     */
    private static ArrayList<TableRow2> upperRows;
    private static ArrayList<TableRow2> recordRows;
    
    protected QLMobile app;
    protected Context context;
    
    private final int NO_SELECTION = -1;    
    
    /**
     * Match the type values of the two PayType entries built in bindViews.
     */
    private final int TYPE_CASH = 1;
    private final int TYPE_MARGIN = 2;
    
    /**
     * -1 means nothing is pending, 1 means a cancel has been sent, and 2 means modify mode is
     * waiting for the form to be filled.
     */
    private int pendingAction = -1;
    
    /**
     * 0 or 1 for the visible tab; while it is -1, onTabSelected ignores clicks.
     */
    private int currentTabIndex = 0;
    
    private int unusedIndex = 0;            
    private OrderRecord selectedRecord;            
    
    /**
     * Formats the date labels, and queryOrders receives the same yyyy/MM/dd strings.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();

    private String pricePattern = "############.00";
    
    /**
     * Entry point for session replies: 200 success, 201 error, 202 lock, 203 timeout and 204
     * disconnect. Other codes go only to the base handler.
     */
    protected Handler messageHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200: {
                    handleTradeMessage(msg);
                    break;
                }
                case 201: {
                    onErrorMessage(msg);
                    break;
                }
                case 203: {
                    onTimeoutMessage(msg);
                    break;
                }
                case 202: {
                    onLockMessage(msg);
                    break;
                }
                case 204: {
                    onDisconnectMessage(msg);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Side-list adapter that reads the outer upperItems field on every call, so replacing that
     * list and then notifying shows the new entries.
     */
    class IpoListAdapter extends BaseAdapter {
        private Context context;
        
        IpoListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return upperItems.size();
        }

        @Override
        public Object getItem(int position) {
            return upperItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Inflates a row only when no recycled view is given; otherwise it reuses and rebinds
            // convertView.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_simple_list_item_2_for_ipo, null);
            }
            else {
                view = convertView;
            }
            
            TextView textView0 = (TextView)view.findViewById(R.id.simple_item_0);
            TextView textView1 = (TextView)view.findViewById(R.id.simple_item_1);
            View root = view.findViewById(R.id.simple_item);
            
            // The background is set on every bind so that a recycled view does not keep another
            // row's highlight.
            if (selectedUpperRow == position) {
                root.setBackgroundColor(0xFF38BBFF);
            }
            else {
                root.setBackgroundColor(0xFFFFFFFF);
            }
            
            ConnectionProfile info = upperItems.get(position);
       
            textView0.setText(info.address);
            textView1.setText(info.token);
            
            return view;
        }
    };
    
    /**
     * Position highlighted in the side list, or -1 for none; rowClickListener resets it.
     */
    private int selectedUpperRow = -1;
    
    /**
     * Read-only adapter over the outer lowerItems field, showing each KeyValue's key and value in
     * a row.
     */
    class HistoryAdapter extends BaseAdapter {
        
        private Context context;

        HistoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return lowerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return lowerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * No row can be selected or clicked.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            View view;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_simple_list_item_2_for_ipo, null);
            }
            else {
                view = convertView;
            }
            
            TextView textView0 = (TextView)view.findViewById(R.id.simple_item_0);
            TextView textView1 = (TextView)view.findViewById(R.id.simple_item_1);

            KeyValue item = (KeyValue)lowerItems.get(position);
            textView0.setText(item.key);
            textView1.setText(item.value);
            
            return view;
        }    
    }

    /**
     * Both start empty so the adapters can report zero rows before any reply arrives.
     */
    private ArrayList<ConnectionProfile> upperItems = new ArrayList<ConnectionProfile>();
    private ArrayList<KeyValue> lowerItems = new ArrayList<KeyValue>();

    private int selectedRow = -1;
    /**
     * Passed in four argument positions of every TableCell built in this class.
     */
    private int noValue = -10001;    

    private int minHeight = 350;

    /**
     * Replaces any existing content with a new hk_trade_ipo layout that fills the parent, then
     * binds it. The constructors and onScreenChanged call it.
     */
    private void initView()
    {
        Logger.logInfoTag(TAG, "initView");
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        // Clears earlier views so that a second call does not stack two copies of the layout.
        removeAllViews();
        
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = (View)inflater.inflate(R.layout.hk_trade_ipo, null);  
        
        contentView = view;        
        addView(view);
        
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.FILL_PARENT;
        contentView.setLayoutParams(params);
              
        initHeader();
        
        // Set before bindViews, and so before any query, because each query method calls
        // tradeRequester.
        tradeRequester = (TradeRequest)app.tradeSession;
        
        bindViews();
        
        initFooter();
    
        initBody();
    }
}
