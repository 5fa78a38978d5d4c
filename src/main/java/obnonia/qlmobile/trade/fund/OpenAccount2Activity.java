/*
 * Hosts a three-tab fund account screen in a ViewFlipper, switched by three radio buttons. The
 * first tab's view comes from app.fundTradeActivity, and the other two are inflated here. Choosing
 * the third tab queries the account list through app.tradeSession once; the reply arrives in
 * dispatchMessage and refreshes AccountAdapter, which reads the list from app.getDataListF(). On
 * every resume a bundled HTML help page is loaded into the WebView, and OpenAccountWebClient shows
 * progress while pages load.
 */
package obnonia.qlmobile.trade.fund;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data2.AccountInfo;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.ChromeClient;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.trade.ui.TradeColors;

public class OpenAccount2Activity extends TradeBaseActivity {
    public static final String TAG = OpenAccount2Activity.class.getSimpleName();
    /**
     * Three risk-match descriptions in rising order: low risk only, low plus medium, then low plus
     * medium plus high.
     */
    private static final String STR_RISK[] = {
            "风险匹配：低风险的投资产品（如货币型基金、债券型基金）",
            "风险匹配：低风险的投资产品、中风险的投资产品（如货币型基金、债券型基金、混合型基金）",
            "风险匹配：低风险的投资产品、中风险的投资产品、高风险的投资产品（如货币型基金、债券型基金、混合型基金、股票型基金）"
    };
    private ViewFlipper viewFlipper;
    private RadioButton btn_title_0, btn_title_1, btn_title_2;
    private Button tabButtons[];
    private int defaultTab = 0;
    /**
     * Index of the tab whose button was last checked. It is written by the checked-change listener
     * and read by updateTabStyles.
     */
    private int selectedTab = defaultTab;
    /**
     * Tab that was styled last. Comparing it with selectedTab avoids restyling when the selection
     * has not changed.
     */
    private int previousTab = selectedTab;
    private WebView webView;
    /**
     * True until the first account reply (what 200, arg1 63) arrives, so the account query runs at
     * most once per successful load.
     */
    private boolean isLoadAccount = true;
    private AccountAdapter adapter;
    private ListView listView;
    /**
     * Starts as an empty table and is replaced by the reply object when a 200/64 message arrives.
     */
    private RecordTable response = new RecordTable();
    private Dialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.whzq_openaccount);
        // Messages go to dispatchMessage first and then to the base TradeMessageHandler.
        handler = new TradeMessageHandler(this) {
            @Override
            public void handleMessage(android.os.Message msg) {
                OpenAccount2Activity.this.dispatchMessage(msg);
                super.handleMessage(msg);
            }
        };
        initViews();
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            // For what 200, arg1 63 means the account list has arrived: the adapter is refreshed
            // and further loads are turned off. arg1 64 shows the text in column 25 of the reply's
            // first row as a dialog.
            case 200:
                switch (msg.arg1) {
                    case 63:
                        adapter.notifyDataSetChanged();
                        hideProgress();
                        isLoadAccount = false;
                        break;

                    case 64:
                        response = (RecordTable) msg.obj;
                        response.seekRow(0);
                        String strMsg = response.getString(25);
                        MessageToast.showDialog(context, strMsg);
                        break;
                }
                break;
            // Codes 201 to 204 close the wait dialog if one is showing and drop the reference, so
            // a second message of these kinds does nothing.
            case 201:
            case 202:
            case 203:
            case 204:
                Logger.logDebugTag(TAG, "doHandleMessage--->default");
                if ((waitDialog != null) && waitDialog.isShowing()) {
                    Logger.logDebugTag(TAG, "doHandleMessage--->dialog.dismiss()");
                    waitDialog.dismiss();
                    waitDialog = null;
                }
                break;
        }
    }

    public void initViews() {
        btn_title_0 = (RadioButton) findViewById(R.id.btn_0);
        btn_title_0.setOnCheckedChangeListener(listener);
        btn_title_1 = (RadioButton) findViewById(R.id.btn_1);
        btn_title_1.setOnCheckedChangeListener(listener);
        btn_title_2 = (RadioButton) findViewById(R.id.btn_2);
        btn_title_2.setOnCheckedChangeListener(listener);
        // Array order matches the flipper child order, so selectedTab can index both.
        tabButtons = new Button[3];
        tabButtons[0] = btn_title_0;
        tabButtons[1] = btn_title_1;
        tabButtons[2] = btn_title_2;
        // Every button except the first starts with the normal background; the first keeps its
        // layout style until updateTabStyles runs.
        for (int i = 0; i < tabButtons.length; i++) {
            if (i != 0) {
                tabButtons[i].setBackgroundResource(R.drawable.trade_menu_n);
            }
        }
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        // Child order fixes the tab indexes used by setDisplayedChild: 0 is the shared view from
        // fundTradeActivity, 1 and 2 are inflated here.
        View view1 = app.fundTradeActivity.openAccountTab();
        View view2 = LayoutInflater.from(context).inflate(R.layout.whzq_openaccount_1, null);
        View view3 = LayoutInflater.from(context).inflate(R.layout.whzq_openaccount_2, null);
        viewFlipper.removeAllViews();
        viewFlipper.addView(view1);
        viewFlipper.addView(view2);
        viewFlipper.addView(view3);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on for the help page, while saved passwords, saved form data and
        // zoom are turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webView.setWebChromeClient(new ChromeClient());
        // An object with no methods is exposed to page scripts under the name "openaccount".
        webView.addJavascriptInterface(new Object() {
        }, "openaccount");
        // The client keeps link navigation inside this WebView and ties the progress indicator to
        // page loading.
        webView.setWebViewClient(new OpenAccountWebClient());
        listView = (ListView) findViewById(R.id.listview);
        adapter = new AccountAdapter(context);
        listView.setAdapter(adapter);
        listView.setDivider(null);
    }

    private void showHelpPage() {
        updateTabStyles();
        // Reloads the bundled help page on each resume, after restyling the tab buttons.
        webView.loadUrl("file:///android_asset/problem.html");
        webView.requestFocus();
    }

    @Override
    protected void onResume() {
        Logger.logInfoTag(TAG, "onResume");
        super.onResume();
        showHelpPage();
    }

    @Override
    protected void onDestroy() {
        Logger.logInfoTag(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.logInfoTag(TAG, "onPause");
        super.onPause();
        // Stops any page still loading when the screen leaves the foreground; onResume loads the
        // page again.
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public class OpenAccountWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logInfoTag("tag", "url===" + url);
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Progress shown here is hidden again by onPageFinished, or by onReceivedError if
            // loading fails.
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            hideProgress();
        }
    }

    private void updateTabStyles() {
        // The selected tab gets the highlighted background and yellow text; every other tab gets
        // the normal background and blue text.
        for (int i = 0; i < tabButtons.length; i++) {
            if (selectedTab == i) {
                tabButtons[selectedTab].setBackgroundResource(R.drawable.trade_menu_hl);
                tabButtons[selectedTab].setTextColor(TradeColors.colorYellow);
            } else {
                tabButtons[i].setBackgroundResource(R.drawable.trade_menu_n);
                tabButtons[i].setTextColor(TradeColors.colorBlue);
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The callback also fires when a button is unchecked. Then isChecked is false and
            // selectedTab stays the same, so the restyle check below does nothing.
            switch (buttonView.getId()) {
                case R.id.btn_0:
                    if (isChecked) {
                        viewFlipper.setDisplayedChild(0);
                        selectedTab = 0;
                        // Tab 0 refreshes openAccountActivity whenever it is chosen, as long as
                        // that activity exists.
                        if (app.openAccountActivity != null) {
                        	app.openAccountActivity.refresh();
                        }
                    }
                    break;
                case R.id.btn_1:
                    if (isChecked) {
                        viewFlipper.setDisplayedChild(1);
                        selectedTab = 1;
                    }

                    break;
                case R.id.btn_2:
                    if (isChecked) {
                        viewFlipper.setDisplayedChild(2);
                        selectedTab = 2;
                        // Tab 2 asks for account data each time it is chosen, but loadAccountData
                        // sends a query only while isLoadAccount is still true.
                        loadAccountData();
                    }
                    break;

            }
            // Restyles only when the selected tab really changed, then records it as the last
            // styled tab.
            if (previousTab != selectedTab) {
                updateTabStyles();
                previousTab = selectedTab;
            }
        }
    };

    private void clearAccounts() {
        // Clears the list only when it has entries, which avoids a needless adapter refresh on an
        // empty list.
        if (app.getDataListF().size() > 0) {
            app.getDataListF().clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void loadAccountData() {
        // Shows progress, empties the list and sets this screen's handler on the trade session
        // before the query, so the reply reaches dispatchMessage.
        if (isLoadAccount) {
            showProgress();
            clearAccounts();
            app.tradeSession.setHandler(handler);
            TradeRequests2.queryCapital(app.tradeSession, app.tradeAccountBase);
        }
    }

    class AccountAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<AccountInfo> accounts;

        public AccountAdapter(Context context) {
            this.context = context;
            // Keeps the list object that app.getDataListF() returns when the adapter is built;
            // getCount and getView read this reference.
            accounts = app.getDataListF();
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are display-only and cannot be selected or clicked.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row stores its five labels in a ViewHolder kept in the view's tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.whzq_simple_item_5, null);
                holder.labels[0] = (TextView) convertView.findViewById(R.id.simple_item_0);
                holder.labels[1] = (TextView) convertView.findViewById(R.id.simple_item_1);
                holder.labels[2] = (TextView) convertView.findViewById(R.id.simple_item_2);
                holder.labels[3] = (TextView) convertView.findViewById(R.id.simple_item_3);
                holder.labels[4] = (TextView) convertView.findViewById(R.id.simple_item_4);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Labels 0 to 4 show account id, branch, city, owner name and memo, in that order.
            AccountInfo accountInfo = accounts.get(position);
            holder.labels[0].setText(accountInfo.accountId);
            holder.labels[1].setText(accountInfo.branch);
            holder.labels[2].setText(accountInfo.city);
            holder.labels[3].setText(accountInfo.ownerName);
            holder.labels[4].setText(accountInfo.memo);
            return convertView;
        }

        class ViewHolder {
            TextView labels[] = new TextView[5];
        }
    }
}
