/*
 * Runs the start-up sequence: after an optional splash delay it logs in, loads market dictionaries
 * and either offers an update or opens MainTabHost. A single handler in listener receives every
 * network reply and timer message, keyed by what and arg1, and drives each next step. When the
 * application's SMS flag is set, an SMS check through stored or newly entered phone and password
 * precedes the certify login. A successful certify reply starts a chain of code5 requests, one
 * market per reply, on a client this activity creates. smsLoggedIn and app.reloginNeeded decide
 * whether a later SMS success triggers another login.
 */
package obnonia.qlmobile.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.tools.PrefStore;

public class SplashActivity extends BaseActivity {
    private String noticeText;

    /**
     * Filled by app.loadProfile with the name and password used for the certify login.
     */
    private obnonia.qlmobile.data.StockModels.NamePair loader;
    private View progressBar;
    private TextView progressText;

    private String smsPhone, smsPassword;
    /**
     * Set once the SMS step succeeds, so a restarted login skips it.
     */
    private boolean smsLoggedIn = false;

    /**
     * Delay in milliseconds before the first login message, read from the config file; 0 hides the
     * splash image.
     */
    private int splashDelay;
    private AlertDialog updateDialog;
    /**
     * Client for the market dictionary downloads, created on first use by loadDataStep and dropped
     * when the chain ends.
     */
    private global_net_class netClient;

    public static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * record requesting permissions
     */
    public final static String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        app = (QLMobile) this.getApplication();
        context = this;
        loader = new obnonia.qlmobile.data.StockModels.NamePair();
        // Runs before the handler is built; on grant or older platforms it sets the device key
        // used in later requests.
        checkPhonePermission();

        // Receives both the delayed start message and the replies to every request sent from this
        // activity.
        listener = new ActivityMessageHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                int wt = msg.what;

                // Message 10 is the delayed start posted at the end of onCreate.
                if (wt == 10) {
                    // start login
                    if (app.smsQualifyFlag != 0 && !smsLoggedIn) {
                        loadSmsValues();

                        // Missing or empty stored SMS values open the SMS screen; otherwise the
                        // stored pair is sent again.
                        if (smsPhone == null || smsPhone.length() <= 0 || smsPassword == null || smsPassword.length() <= 0) {
                            openSmsLogin();
                        } else {
                            loginWithSms(smsPhone, smsPassword);
                        }
                    } else {
                        login();
                    }
                } else if (wt == 106 || wt == -100 || wt == -1) {
                    // handle network exceptions
                    app.loginAccount = "";
                    // Clears the saved credentials before offering a retry or exit.
                    app.savedPassword = "";

                    progressBar.setVisibility(View.GONE);

                    // 实例化一个对话框提示
                    if (alertDialog != null) {
                        // Only one network-error dialog is kept; an earlier one is cancelled
                        // before a new one is built.
                        alertDialog.cancel();
                        alertDialog = null;
                    }
                    alertDialog = new AlertDialog.Builder(SplashActivity.this.context).setTitle("提示").setMessage("网络连接异常，请检查网络是否开启，或退出重试！").setCancelable(false)
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    // Retry always uses the certify login, even when the failure
                                    // came from the SMS step.
                                    login();
                                }
                            }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SplashActivity.this.finish();
                            // Ends the whole process, not just this activity.
                            System.exit(0);
                        }
                    }).create();

                    try {
                        alertDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                } else if (wt == 100) {
                    // Reply code 100 with arg1 5 is one finished dictionary download and advances
                    // the market chain.
                    if (msg.arg1 == 5) {
                        updateStockData();
                    } else if (msg.arg1 == 20) {
                        smsLoggedIn = true;
                        saveSmsValues();

                        // After checkUpdate has run, reloginNeeded is true and a late SMS success
                        // does not log in a second time.
                        if (!app.reloginNeeded) {
                            login();
                        }
                        return;
                    } else if (msg.arg1 == 61) {
                        // The account number is read from field 20 of the first record.
                        RecordTable data = (RecordTable) msg.obj;
                        data.first();
                        app.accountNumber = data.getString(20);
                        Logger.logDebugTag(TAG, "msg.arg1 == 61--->str = " + app.accountNumber);
                        return;
                    } else if (msg.arg1 == 0 || msg.arg1 == 7) {
                        // A certify success carries the notice text, which startMainTab later
                        // passes on.
                        noticeText = (String) msg.obj;

                        Logger.logDebugTag(TAG, "----------------------mHandler = "
                                + listener + "-------------------");

                        // Starts the dictionary chain at market 1 while checkUpdate proceeds at
                        // once, so downloads keep running after the next screen opens.
                        loadDataStep(1);
                        checkUpdate();
                    }
                } else if (wt == 102) {
                    // An SMS failure reopens the SMS screen instead of showing an error dialog.
                    if (msg.arg1 == 20) {
                        smsLoggedIn = false;

                        String errMsg = (String) msg.obj;
                        Logger.logErrorTag(TAG, "MSG_RET_ERROR");
                        openSmsLogin();
                    } else {
                        // Detaches the trade client from this handler before showing the certify
                        // error.
                        app.netClient.setHandler(null);

                        progressBar.setVisibility(View.GONE);

                        // 实例化一个对话框提示
                        new AlertDialog.Builder(SplashActivity.this.context).setTitle("提示").setMessage((String) msg.obj)
                                .setCancelable(true).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                progressBar.setVisibility(View.VISIBLE);
                                login();
                            }
                        }).setNegativeButton("游客登录", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // start with guest accounts
                                app.setQuoteHandler(SplashActivity.this.listener);
                                // Sends code13 with the current account and token before they are
                                // cleared for the guest certify request below.
                                NetRequests.sendCode13(app.quoteNetClient, app.versionInfo, app.loginAccount, app.certifyToken);

                                app.loginAccount = "";
                                app.loginAccount = "";
                                app.savedPassword = "";
                                progressBar.setVisibility(View.VISIBLE);
                                // Certify request with empty account and password, so the session
                                // continues as a guest.
                                NetRequests.sendCertify5(app.quoteNetClient, app.versionInfo, app.loginAccount, app.savedPassword);
                            }
                        }).create().show();
                    }
                    return;
                }
                // Messages not handled above fall through to the base handler.
                super.handleMessage(msg);
            }
        };

        ConfigFile config = new ConfigFile(context, "qlmobile.cfg");
        // Missing entries default to 0, which posts the start message with no delay.
        splashDelay = config.getInt("splash", "time", 0);

        if (splashDelay == 0) {
            findViewById(R.id.splash).setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_text);

        Message msg = new Message();
        msg.what = 10;
        // The whole flow starts here, after the delay, rather than directly in onCreate.
        listener.sendMessageDelayed(msg, splashDelay);
    }

    private void checkPhonePermission() {
        // Below API 23 permissions are granted at install, so the device key is built at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    MessageToast.showDialog(this, this.getResources().getString(R.string.request_permission_msg));
                }
                // Request code 1 is matched in onRequestPermissionsResult; the rationale dialog is
                // shown alongside the request, not before it.
                requestPermissions(PERMISSIONS, 1);
            } else {
                QLMobile.readPhoneInfo = true;
                app.versionInfo.deviceId = app.buildDeviceKey();
            }
        } else {
            QLMobile.readPhoneInfo = true;
            app.versionInfo.deviceId = app.buildDeviceKey();
        }
    }

    /**
     * 在Android6.0提升读取电话权限，重新获取手机设备号
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, the device key is built now that it can be read; on refusal
                    // readPhoneInfo is left false and a dialog explains.
                    QLMobile.readPhoneInfo = true;
                    //获取设备id
                    app.versionInfo.deviceId = app.buildDeviceKey();
                } else {
                    QLMobile.readPhoneInfo = false;
                    MessageToast.showDialog(this, this.getResources().getString(R.string.request_permission_msg1));
                }
                break;

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void login() {
        // Loads the stored profile into loader, then sends certify6 on the quote client with its
        // name and password, saving both on the application.
        app.loadProfile(loader);
        app.setQuoteHandler(listener);
        NetRequests.sendCertify6(app.quoteNetClient, app.versionInfo, loader.name, loader.password);
        app.loginAccount = loader.name;
        app.savedPassword = loader.password;
    }

    private void startMainTab() {
        Logger.logDebugTag(TAG, "showNoticeDlg--->start MainTabHost");

        Intent intent = new Intent(context, MainTabHost.class);
        // noticeText comes from the certify reply handled just before checkUpdate, the only path
        // that reaches here.
        if (noticeText.length() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("notice", noticeText);
            intent.putExtras(bundle);
        }

        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation; accepting saves stock data and ends the process, and the key
        // is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle(R.string.prompt_exit)
                    .setIcon(android.R.drawable.ic_menu_help).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            app.saveAllStockData();
                            finish();
                            System.exit(0);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void openSmsLogin() {
        Logger.logInfoTag(TAG, "changeToTradeSMS");
        // Cleared so that the SMS success reply or result code 2 leads to a login.
        app.reloginNeeded = false;
        Intent intent = new Intent(this, SMSActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (resultCode) {
            // -1 is the value of RESULT_OK, and here it ends the process; 2 marks the SMS step
            // done.
            case -1:
                finish();
                System.exit(0);
                break;
            case 2:
                smsLoggedIn = true;
                if (!app.reloginNeeded) login();
                break;
        }
    }

    public void loginWithSms(String phone, String pass) {
        // Both values must be non-empty; they are kept so saveSmsValues can store them once the
        // server accepts them.
        if (phone != null && phone.length() > 0 && pass != null && pass.length() > 0) {
            smsPhone = phone;
            smsPassword = pass;

            // The SMS login goes through the trade client with this handler, unlike certify, which
            // uses the quote client.
            app.setMainHandler(listener);
            NetRequests.sendLogin20(app.netClient, app.versionInfo, phone, pass);
        }
    }

    protected void saveSmsValues() {
        // Stores the accepted phone and password under the sms preference store, read back by
        // loadSmsValues on the next start.
        PrefStore prefStore = new PrefStore(context, "sms");
        prefStore.putString("sms_phone", smsPhone);
        prefStore.putString("sms_password", smsPassword);
        Logger.logDebugTag(TAG, "saveSMSValue--->m_strPhone = " + smsPhone);
    }

    protected void loadSmsValues() {
        PrefStore prefStore = new PrefStore(context, "sms");
        smsPhone = prefStore.getString("sms_phone");
        smsPassword = prefStore.getString("sms_password");
        Logger.logDebugTag(TAG, "getSMSValue--->m_strPhone = " + smsPhone);
    }

    // check update steps
    private void checkUpdate() {
        // A non-empty stockCodeInput is taken as an update link; the dialog shows deviceId as its
        // message.
        if (app.stockCodeInput.length() > 0) {
            //新版本检测
            if (updateDialog == null) {
                // The dialog is built once and reused if checkUpdate runs again.
                updateDialog = new AlertDialog.Builder(context).setTitle("版本更新提示").setMessage(app.deviceId)
                        .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent ie = new Intent();
                                ie.setAction("android.intent.action.VIEW");
                                // Opens the link with the view action, then ends the process.
                                ie.setData(Uri.parse(app.stockCodeInput));
                                startActivity(ie);

                                System.exit(0);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling the update continues to the main screen.
                                progressBar.setVisibility(View.GONE);
                                startMainTab();
                            }
                        }).create();
            }

            updateDialog.show();
        } else {
            progressBar.setVisibility(View.GONE);
            startMainTab();
        }

        // Set whether or not an update is offered, so later SMS success replies skip login.
        app.reloginNeeded = true;
    }

    private void updateStockData() {
        // Advances by the market just finished: 1, 2, 9, 3, 6, 7, 4, 5 then 10; the reply for 10
        // has no case and ends the chain.
        if (app.marketIndex == 1) {
            Logger.logDebugTag(TAG, "MSG_UPDATE_DATA--->updateStockDicData SZ");
            loadDataStep(2);
        } else if (app.marketIndex == 2) {
            Logger.logDebugTag(TAG, "MSG_UPDATE_DATA--->updateStockDicData BZ");
            loadDataStep(9);
        } else if (app.marketIndex == 9) {
            Logger.logDebugTag(TAG, "MSG_UPDATE_DATA--->updateStockDicData HK");
            loadDataStep(3);
        } else if (app.marketIndex == 3) {
            loadDataStep(6);
        } else if (app.marketIndex == 6) {
            loadDataStep(7);
        } else if (app.marketIndex == 7) {
            loadDataStep(4);
        } else if (app.marketIndex == 4) {
            loadDataStep(5);
        } else if (app.marketIndex == 5) {
            loadDataStep(10);
        } else {
            // Stops the download client and drops it, so a later loadDataStep would build a new
            // one.
            netClient.stopSending();
            netClient = null;
        }
    }

    private void loadDataStep(int nextTab) {
        // Builds the client once, taking field 1 of each '|'-separated server entry; null entries
        // stay null.
        if (netClient == null) {
            netClient = new global_net_class(app);

            int count = app.serverAddrs.length;
            String[] addresses = new String[count];
            for (int i = 0; i < count; i++) {
                if (app.serverAddrs[i] != null) {
                    addresses[i] = DataUtil.extractField(app.serverAddrs[i], 1, '|');
                }
            }
            netClient.setAddresses(addresses, app.serverAddrCount);
        }
        // Records the requested market so the next arg1 5 reply knows which step finished.
        netClient.setHandler(listener);
        app.marketIndex = nextTab;
        // Requests the market's dictionary with that market's slot group id, capacity and type.
        NetRequests.sendCode5(netClient, 0,
                nextTab,
                app.getQuoteSlot(nextTab).groupId,
                app.getQuoteSlot(nextTab).capacity,
                app.getQuoteSlot(nextTab).type, 2);
    }

}
