/*
 * Drives a fund account opening screen, inflated into this LinearLayout, that swaps a text page
 * for a registration form inside one container. The commit button shows the form and sends a
 * request whose replies come back through the shared handler, which routes them by msg.what and
 * then msg.arg1. Company rows returned with arg1 60 are stored and then followed by an account
 * query; the reply with arg1 58 rebuilds the company spinner from the companies that have no entry
 * in the user's account list. The register button validates the form and submits it, and a reply
 * with arg1 61 stores the new account number and queries the account again.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.MessageHandler;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data2.NamedValue;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * The two-argument constructor does not call initView, so only the single-argument constructor
 * builds the screen and loads the application state used by the other methods.
 */
public class Layout_Fund_KH extends LinearLayout {
   public static final String TAG = Layout_Fund_KH.class.getSimpleName();
   protected Context context;
   protected QLMobile app;
   protected View rootView;
   /**
    * This shared params object is passed only when the text page is added in showTextView; the
    * registration page is added without params.
    */
   LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

   private View textLayout;
   private LinearLayout container;
   private Button commitButton;
   private Button resetButton;
   private View registerLayout;
   private EditText accountEdit;
   private EditText nameEdit;
   private Spinner marketSpinner;
   private Spinner fundSpinner;
   private EditText fundNameEdit;
   private Spinner companySpinner;
   private EditText extraEdit;
   private Spinner flagSpinner;
   private Spinner riskLevelSpinner;
   private EditText addressEdit;
   private EditText postcodeEdit;
   private EditText phoneEdit;
   private EditText mobileEdit;
   private EditText faxEdit;
   private EditText bankCardEdit;
   private EditText bankNameEdit;
   private EditText remarkEdit;
   private Button registerButton;

   /**
    * Set from the chosen company's name by the company spinner listener; stays null until a
    * company is picked, and submitRegister refuses to send while it is null or empty.
    */
   private String companyCode;
   /**
    * Code of the chosen fund, taken from fundCodes or otherFundCodes at the same index as the name
    * shown in the fund spinner.
    */
   private String selectedFundCode;
   /**
    * Starts empty and is sent as-is by submitAccountInfo; handleOpenAccountSuccess replaces it
    * with the value from the reply's first row.
    */
   private String fundAccountNumber = "";
   /**
    * fundNames/fundCodes and otherFundNames/otherFundCodes are parallel arrays filled by
    * loadSpinnerData: index i of a names array and index i of its codes array come from the same
    * item.
    */
   private String[] fundNames;
   private String[] fundCodes;

   private String[] otherFundNames;

   private String[] otherFundCodes;
   MessageHandler dataManager;

   /**
    * Every trade request in this class first registers this handler with the application, so all
    * replies arrive here. Codes 200 to 204 go to dispatchMessage, handleError, handleLock,
    * handleTimeout and handleDisconnect; any other code only reaches the base Handler.
    */
   protected Handler handler = new Handler() {
      public void handleMessage(Message msg) {
         switch (msg.what) {
            default:
               break;
            case 200:
               Layout_Fund_KH.this.dispatchMessage(msg);
               break;
            case 201:
               Layout_Fund_KH.this.handleError(msg);
               break;
            case 202:
               Layout_Fund_KH.this.handleLock(msg);
               break;
            case 203:
               Layout_Fund_KH.this.handleTimeout(msg);
               break;
            case 204:
               Layout_Fund_KH.this.handleDisconnect(msg);
               break;
         }
         super.handleMessage(msg);
      }
   };
   /**
    * One listener serves all three buttons and tells them apart by view id, so a new button needs
    * its own case here as well as a setOnClickListener call in bindViews.
    */
   View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View v) {
         switch (v.getId()) {
            default:
               break;
            case R.id.btn_commit:
               Logger.logInfo("btn_commit clicked");
               // The form is swapped in before the request is sent, so it is already on screen
               // when the company and account replies fill its spinners.
               Layout_Fund_KH.this.showRegisterView();
               Layout_Fund_KH.this.submitAccountInfo();
               break;
            case R.id.btn_reset:
               Layout_Fund_KH.this.onReset();
               break;
            case R.id.btn_register:
               Layout_Fund_KH.this.onRegisterClick();
               break;
         }
      }
   };

    /**
     * companyItems keeps every company row received in handleCompanyList. filteredCompanies is the
     * subset actually shown, because it backs companyAdapter.
     */
    private ArrayList<NamedValue> companyItems = new ArrayList<NamedValue>();
    private ArrayList<NamedValue> filteredCompanies = new ArrayList<NamedValue>();
    private ArrayAdapter<NamedValue> companyAdapter;
    private ArrayAdapter<String> fundNameAdapter;

    public Layout_Fund_KH(Context context) {
        super(context);
        this.app = ((QLMobile) context.getApplicationContext());
        this.context = context;
        initView();
    }

    public Layout_Fund_KH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The order matters: loadSpinnerData sets dataManager and the fund arrays that bindViews hands
     * to adapters, and bindViews sets the container and text page that showTextView needs. The two
     * empty hooks run last, after the views and data exist.
     */
    private void initView() {
        Logger.logInfoTag(TAG, "initView");
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Inflating only when rootView is null keeps a repeat call from adding a second copy of
        // the layout. The root is then forced to full width and content height.
        if (this.rootView == null)
        {
            rootView = LayoutInflater.from(context).inflate(R.layout.shiji_openaccount, null);
            addView(rootView);
            ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
            rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootView.setLayoutParams(rootParams);
        }

        loadSpinnerData();
        bindViews();
        showTextView();
        layoutParams.topMargin = 0;
        this.onViewReady();
        this.onDataReady();

    }

    /**
     * Copies the name and value of every item in the message handler's two item lists into
     * parallel arrays. An empty list gives zero-length arrays, so the matching fund spinner has no
     * entries.
     */
    protected void loadSpinnerData() {
        this.dataManager = app.accountStore.getMessageHandler();
        int size = dataManager.items.size();
        fundNames = new String[size];
        fundCodes = new String[size];

        for (int i = 0; i < size; i++) {
            MessageHandler.Item item = dataManager.items.get(i);
            fundNames[i] = item.name;
            fundCodes[i] = item.value;
        }

        size = dataManager.otherItems.size();
        otherFundNames = new String[size];
        otherFundCodes = new String[size];
        for (int i = 0; i < size; i++) {
            MessageHandler.Item item = dataManager.otherItems.get(i);
            otherFundNames[i] = item.name;
            otherFundCodes[i] = item.value;
        }
    }
    protected void onViewReady() {}

    protected void onDataReady() {}

    /**
     * The outer switch repeats the check on msg.what, which the handler already limits to 200
     * here; arg1 then chooses the reply type. Any other arg1 is ignored.
     */
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            default:
                return;
            case 200:
                switch (msg.arg1) {
                    default:
                        break;
                    case 58:
                        handleFundList(msg);
                        return;

                    case 60:
                        handleCompanyList(msg);
                        // The account query goes out right after the companies are stored, so the
                        // reply that filters them finds companyItems already filled.
                        requestAccountQuery();
                        return;

                    case 61:
                        handleOpenAccountSuccess(msg);
                        break;
                }
        }
    }

    /**
     * Empty hook that every failure handler calls with false, so a subclass can hide a progress
     * indicator in one place.
     */
    protected void setLoading(boolean loading) {
    }

    /**
     * msg.obj is taken as the message text. An empty string is only logged and shows no dialog.
     */
    public void handleError(Message msg) {
        Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR");
        setLoading(false);
        String str = (String) msg.obj;
        if (str.length() > 0)
            AlertDialogHelper.show(context, "提示", str);
    }

    /**
     * Tapping OK resets the trade tab through the main tab host. Closing the dialog another way
     * skips the reset, because this dialog stays cancelable.
     */
    public void handleTimeout(Message msg) {
        Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");
        setLoading(false);
        new AlertDialog.Builder(this.context)
                .setTitle(R.string.trade_timeout_title)
                .setMessage(R.string.trade_timeout_msg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Layout_Fund_KH.this.app.mainTabHost.resetTrade();
                            }
                        }).create().show();
    }

    /**
     * Same flow as handleTimeout, using the lock title and message: OK resets the trade tab.
     */
    public void handleLock(Message msg) {
        Logger.logDebugTag(TAG, "proc_MSG_LOCK");
        setLoading(false);
        new AlertDialog.Builder(this.context)
                .setTitle(R.string.trade_lock_title)
                .setMessage(R.string.trade_lock_msg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Layout_Fund_KH.this.app.mainTabHost.resetTrade();
                            }
                        }).create().show();
    }

    /**
     * Unlike the timeout and lock dialogs, this one cannot be cancelled, so the user has to tap
     * OK, which resets the trade tab.
     */
    public void handleDisconnect(Message msg) {
        Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");
        setLoading(false);
        new AlertDialog.Builder(this.context)
                .setTitle(R.string.trade_disconnect_title)
                .setMessage(R.string.trade_disconnect_msg)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Layout_Fund_KH.this.app.mainTabHost.resetTrade();
                            }
                        }).create().show();
    }

    /**
     * Both pages are inflated here and kept in fields, so showTextView and showRegisterView only
     * swap existing views. The reset button is hidden and its handler is empty, so in practice
     * only commit and register do anything.
     */
    public void bindViews() {
        this.container = (LinearLayout) this.findViewById(R.id.container);


        this.textLayout = LayoutInflater.from(this.context).inflate(R.layout.shiji_openaccount_text, null);
        this.registerLayout = LayoutInflater.from(this.context).inflate(R.layout.shiji_openaccount_register, null);
        this.commitButton = ((Button) this.textLayout.findViewById(R.id.btn_commit));
        this.resetButton = ((Button) this.textLayout.findViewById(R.id.btn_reset));
        this.commitButton.setOnClickListener(this.clickListener);
        this.resetButton.setOnClickListener(this.clickListener);
        this.resetButton.setVisibility(View.GONE);
        if (this.registerLayout != null) {
            this.registerButton = ((Button) this.registerLayout.findViewById(R.id.btn_register));
            this.registerButton.setOnClickListener(this.clickListener);
            this.accountEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_0));
            // The account and user name fields are filled from the shared trade account state when
            // the form is built, not when it is shown.
            this.accountEdit.setText(app.tradeAccountBase.accountId);
            this.nameEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_1));
            this.nameEdit.setText(app.tradeAccountBase.userName);
            this.marketSpinner = ((Spinner) this.registerLayout.findViewById(R.id.spinner_0));
            ArrayAdapter<MessageHandler.Group> marketAdapter = new ArrayAdapter(
                    this.context, android.R.layout.simple_spinner_item, this.dataManager.groups
            );
            marketAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.marketSpinner.setAdapter(marketAdapter);
            this.marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Kind 0 shows fundNames and any other kind shows otherFundNames. Each change
                    // installs a new adapter and jumps back to the first fund.
                    MessageHandler.Group group = dataManager.groups.get(position);
                    Logger.logDebugTag(TAG, "onItemSelected--->position = " + position);
                    // the group kind decides which fund list the fund spinner shows
                    if (group.kind == 0) {
                        fundNameAdapter = new ArrayAdapter<String>(
                                context, android.R.layout.simple_spinner_item, fundNames);
                        fundNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        fundSpinner.setAdapter(fundNameAdapter);
                    } else {
                        fundNameAdapter = new ArrayAdapter<String>(
                                context, android.R.layout.simple_spinner_item, otherFundNames);
                        fundNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        fundSpinner.setAdapter(fundNameAdapter);
                    }
                    fundSpinner.setSelection(0);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            marketSpinner.setSelection(0);
            fundSpinner = ((Spinner) this.registerLayout.findViewById(R.id.spinner_1));
            this.fundNameAdapter = new ArrayAdapter<String>(
                    this.context, android.R.layout.simple_spinner_item, fundNames);
            this.fundNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.fundSpinner.setAdapter(this.fundNameAdapter);
            fundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // The code array is picked with the same kind rule as the market listener, so
                    // the position lines up with the names on display. For example, with the
                    // market at a group of kind 2 and position 3, the code is otherFundCodes[3].
                    // If no market is selected, fundCodes is used.
                    int market = marketSpinner.getSelectedItemPosition();
                    selectedFundCode = (market >= 0 && dataManager.groups.get(market).kind != 0)
                            ? otherFundCodes[position] : fundCodes[position];
                    if (app.tradeAccountBase.currentAccount != null) {
                        // The fund name box is filled from the current account's name whichever
                        // position is chosen, and only when a current account exists.
                        fundNameEdit.setText(app.tradeAccountBase.currentAccount.ofName);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            this.fundSpinner.setSelection(0);

            this.fundNameEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_3));
            this.companySpinner = ((Spinner) this.registerLayout.findViewById(R.id.simple_text_4));
            // The adapter is bound to filteredCompanies, which holds nothing until handleFundList
            // fills it, so the spinner starts empty.
            this.companyAdapter= new ArrayAdapter(
                    this.context, android.R.layout.simple_spinner_item, filteredCompanies);
            this.companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            this.companySpinner.setAdapter(this.companyAdapter);
            this.companySpinner.setPrompt("请选择基金公司：");
            this.companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    NamedValue company = filteredCompanies.get(position);
                    // The company's name, not its value, becomes the code sent with the
                    // registration.
                    companyCode = company.name;
                    Logger.logInfo("jjgsdm=" + companyCode);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            this.extraEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_6));
            this.flagSpinner = ((Spinner) this.registerLayout.findViewById(R.id.spinner_flag));
            ArrayAdapter<MessageHandler.Option> flagAdapter = new ArrayAdapter(
                    this.context, android.R.layout.simple_spinner_item,
                    this.dataManager.flagOptions);
            flagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.flagSpinner.setAdapter(flagAdapter);
            this.flagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    MessageHandler.Option option = dataManager.flagOptions.get(position);

                    // An option whose value is "1" disables the extra field and drops its focus.
                    // Any other option enables the field and focuses it for typing.
                    if (option.value.equals("1")) {
                        extraEdit.setEnabled(false);
                        extraEdit.clearFocus();
                    } else {
                        extraEdit.setEnabled(true);
                        extraEdit.requestFocus();
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // This runs before riskLevelSpinner is assigned just below, so on the first build the
            // null check in fillFields skips setting the level.
            fillFields();

            this.riskLevelSpinner = ((Spinner) this.registerLayout.findViewById(R.id.simple_text_15));
            ArrayAdapter<MessageHandler.Option> typeAdapter = new ArrayAdapter(
                    this.context, android.R.layout.simple_spinner_item,
                    this.dataManager.typeOptions);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.riskLevelSpinner.setAdapter(typeAdapter);
        }
    }

    /**
     * Looks up the text fields again and fills them from the shared trade account and its current
     * account, which this method reads without a null check. The bank card, bank name and remark
     * fields are only looked up and start empty.
     */
    public void fillFields() {
        if (this.registerLayout == null)
            return;

        this.extraEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_6));
        this.fundNameEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_3));
        this.fundNameEdit.setText(this.app.tradeAccountBase.currentAccount.ofName);
        this.addressEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_7));
        this.addressEdit.setText(this.app.tradeAccountBase.addressLine);
        this.phoneEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_8));
        this.phoneEdit.setText(this.app.tradeAccountBase.phoneNo);
        this.postcodeEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_9));
        this.postcodeEdit.setText(this.app.tradeAccountBase.currentAccount.postcode);
        this.mobileEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_10));
        this.mobileEdit.setText(this.app.tradeAccountBase.mobileNo);
        this.faxEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_11));
        this.faxEdit.setText(this.app.tradeAccountBase.faxNo);
        this.bankCardEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_12));
        this.bankNameEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_13));
        this.remarkEdit = ((EditText) this.registerLayout.findViewById(R.id.simple_text_14));
        // A level of 0 or 1 is used directly as the spinner position: level 1 selects the second
        // type option. Any other level leaves the current selection as it is.
        if ((this.riskLevelSpinner != null)
                && ((this.app.tradeAccountBase.currentAccount.level == 0) || (this.app.tradeAccountBase.currentAccount.level == 1)))
            this.riskLevelSpinner.setSelection(this.app.tradeAccountBase.currentAccount.level);
    }

    /**
     * Clearing the container first means only one page is attached at a time; showRegisterView
     * swaps the other way.
     */
    public void showTextView() {
        this.container.removeAllViews();
        this.container.addView(this.textLayout, this.layoutParams);
    }

    private void showRegisterView() {
        this.container.removeAllViews();
        this.container.addView(this.registerLayout);
    }

    private void onReset() {
    }

    private void onRegisterClick() {
        submitRegister();
    }

    /**
     * Reads only the first row and stores its column 20 as the fund account number, which later
     * commit requests send. Tapping OK in the success dialog runs the account query again, which
     * rebuilds the company list so the user is not offered that company a second time. The dialog
     * uses the main tab host as its context.
     */
    private void handleOpenAccountSuccess(Message msg) {
        RecordTable table = (RecordTable) msg.obj;
        table.first();
        this.fundAccountNumber = table.getString(20);
        Logger.logInfo("基金账号jjzh=====" + this.fundAccountNumber);

        new AlertDialog.Builder(this.app.mainTabHost)
                .setTitle("基金开户")
                .setMessage("开户成功！")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                requestAccountQuery();
                            }
                        }).create().show();
    }

    /**
     * Appends one entry per row, with column 30 as the name and column 31 as the value. The
     * spinner reads filteredCompanies, so the new entries only appear after handleFundList
     * rebuilds that list.
     */
    private void handleCompanyList(Message msg) {
        RecordTable table = (RecordTable) msg.obj;
        int i = table.getRowCount();
        Logger.logInfoTag("OF", "doCommand60.num=======" + i);
        for (int j = 0; j < i; j++) {
            table.seekRow(j);
            NamedValue company = new NamedValue();
            company.name = table.getString(30);
            company.value = table.getString(31);
            companyItems.add(company);
        }
        companyAdapter.notifyDataSetChanged();
    }

    /**
     * The reply's row count is only logged. Filtering depends on companyItems and the
     * application's account list, which is assumed to be current by the time this reply is
     * handled.
     */
    private void handleFundList(Message msg) {
        boolean accountExists = false;
        RecordTable table = (RecordTable) msg.obj;
        int i = table.getRowCount();
        Logger.logInfoTag("OF", "doCommand58.num=======" + i);
        // offer only companies the user has no fund account with yet
        filteredCompanies.clear();
        for (NamedValue namedValue : companyItems) {
            accountExists = false;
            for (TradeData.OFAccountInfo ofAccount : app.tradeAccountBase.ofAccountList) {
                // Names are compared without case, so an account whose code is "ab" hides a
                // company named "AB".
                if (ofAccount.ofCode.compareToIgnoreCase(namedValue.name) == 0) {
                    accountExists = true;
                    break;
                }
            }
            if (!accountExists)
                filteredCompanies.add(namedValue);
        }
        companyAdapter.notifyDataSetChanged();
    }

    /**
     * Checks run in order and stop at the first failure, so only one prompt shows: address, then
     * postcode, then company. The fund code and the other fields are sent unchecked, and the extra
     * field's text is sent even when the flag has disabled it.
     */
    private void submitRegister() {
        if (this.addressEdit.getText().length() == 0) {
            MessageToast.showDialog(this.context, "请输入详细地址！");
        } else if (this.postcodeEdit.getText().length() == 0) {
            MessageToast.showDialog(this.context, "请输入邮政编码！");
        } else if ((this.companyCode == null)
                || (this.companyCode.length() == 0)) {
            MessageToast.showDialog(this.context, "请选择基金公司！");
        } else {
            app.setTradeHandler(this.handler);
            TradeRequests2.submitBatchOrder(this.app.tradeSession,
                    this.app.tradeAccountBase, this.extraEdit.getText().toString(),
                    this.companyCode, this.nameEdit.getText().toString(),
                    this.selectedFundCode, this.fundNameEdit.getText().toString(),
                    ((MessageHandler.Option) this.riskLevelSpinner.getSelectedItem()).value,
                    this.addressEdit.getText().toString(),
                    this.postcodeEdit.getText().toString(), this.phoneEdit
                    .getText().toString(), this.mobileEdit.getText()
                    .toString(), this.bankCardEdit.getText().toString(),
                    this.bankNameEdit.getText().toString(), this.faxEdit.getText()
                    .toString(), this.remarkEdit.getText().toString());
        }
    }

    /**
     * Sends the stored fund account number, which is empty until an account opening reply has set
     * it, together with an empty string as the last argument.
     */
    public void submitAccountInfo() {
        app.setTradeHandler(this.handler);
        TradeRequests2.cancelAllOrders(this.app.tradeSession, this.app.tradeAccountBase, this.fundAccountNumber, "");
    }

    /**
     * Registers the handler again before sending, so the reply reaches this view even if another
     * screen registered its own handler since.
     */
    private void requestAccountQuery() {
        this.app.setTradeHandler(this.handler);
        TradeRequests2.queryAccount(this.app.tradeSession,
                this.app.tradeAccountBase);
    }

}
