/*
 * Drives the trading-login popup: it collects account, password, an on-screen four-digit captcha
 * and optional safety values, connects the shared trade session and sends the login. The
 * constructor copies the account attribute, account type and safety lists from the login config
 * into the application object and then fills the spinners from them. It also restores saved
 * toggles, the saved account and the last spinner choices. Connection and login results come back
 * as Handler messages: loginHandler handles the normal login, and tradeHandler handles the
 * SMS-code request. On success it stores credentials on the application object, saves recent
 * accounts and settings, shows the risk or welcome dialogs and switches tabs.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.UiSettings;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.TradeOrder;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.CaptchaGenerator;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.trade.request.CodeNameFlagParser;
import obnonia.qlmobile.trade.request.CodeNameParser;
import obnonia.qlmobile.trade.request.CodeNameValueParser;
import obnonia.qlmobile.trade.request.TradeDefaults;
import obnonia.qlmobile.trade.request.TradeParamsProvider;
import obnonia.qlmobile.ui.AlertDialogHelper;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * Popup window that also acts as the factory for its two ImageSwitchers; most login state is
 * written onto the shared application object, so other screens read the chosen account attribute,
 * type and safety type from there.
 */
public class TradeLoginPopup extends PopupWindow implements ViewSwitcher.ViewFactory {
	private QLMobile app;
	private MainTabHost tabHost;
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText authCodeEdit;
	private Button loginButton;
	private Button cancelButton;
	private Button openAccountButton;
	
	private ImageSwitcher accountVisibilitySwitcher;
	private ImageSwitcher saveAccountSwitcher;
	
	Dialog messageDialog;
	
	private Spinner accountAttrSpinner;
	private Spinner accountTypeSpinner;
	private Spinner safeTypeSpinner;

	private EditText safeValueEdit;
	private Button safeValueButton;
	
	private ImageView authCodeImage;
	/**
	 * Index 0 is shown when a toggle is on and index 1 when it is off; restoreSettings and the two
	 * toggle methods all rely on this order.
	 */
	private static final Integer[] switchIcons = {
		R.drawable.on_s, R.drawable.off_s
	};
	private static boolean sEnabledFlag = true;
	private static boolean sDisabledFlag = false;
	
	private String password;
	private String account;
	private String authCodeText;
	private String authCodeValue;

	private Quote pendingRequest;
	private String pendingParam;

	/**
	 * Default risk text, replaced on each successful login by the server-supplied text or the
	 * trade_risk string resource before showRiskNotice reads it.
	 */
	private String riskText = "\t    互联网作为一个资料传输媒介，本身存在固有的不可靠和不安全性。因此，透过互联网进行网上交易或通讯是有风险的。\n"+
		"\t    特别是，与本网站的接达及透过本网站提供的服务可能因为高峰期、市场波动、系统故障（包括硬体或软体故障）、系统升级或维修或因其他原因而时及不时受到限制、延误或未能提供。除此之外：\n"+
		"\t    ● 透过互联网进行的交易可能会受到干扰、出现传输中断或由于互联网的通信量而导致传输延误或由于互联网的公开性质而发生不正确资料的传输；\n"+
		"\t    ● 交易指示可能不获执行或可能受到延误，以致执行价格与指示发出时的通行价格不同；\n"+
		"\t    ● 未经授权第三方可能获得通讯及个人资料；\n"+
		"\t    ● 阁下的指示可能不经人手审阅而执行；\n"+
		"\t    ● 刊登在本网站的资料未必可以即时更新及未必反映并非透过本网站进行的交易。\n"+
		"\t    对于因示例机构、其控股公司、其附属公司或关联公司、或其控股公司的附属公司或关联公司(统称「示例机构」)合理控制围以外的通讯延误、故障或不准确性又或缺乏保密性而造成的任何损失或开支，示例机构概不就此向阁下或任何其他人负责。";
	
	private int mode = 1;
	/**
	 * When true, the account field uses a password input type so its digits are masked; restored
	 * from the "checked_0" preference.
	 */
	private boolean maskAccount = true;
	/**
	 * When true, saveSettings keeps the typed account under "et_user" for the next launch;
	 * restored from "checked_1", which defaults to true.
	 */
	private boolean saveAccount = false;
	private CaptchaGenerator captchaGenerator = new CaptchaGenerator();

	/**
	 * Recent logins, newest first, rebuilt from the "recent_account" store by loadRecentAccounts.
	 */
	private ArrayList<TradeOrder> recentAccounts = new ArrayList<TradeOrder>();
	/**
	 * Index preselected in the recent-account chooser; it stays -1 (nothing checked) until an
	 * entry matches the current account.
	 */
	private int selectedRecentIndex = -1;
	/**
	 * Server choices in the order shown by the server spinner, so a spinner position indexes
	 * straight into this list.
	 */
	private List<obnonia.qlmobile.trade.request.LabeledValue> serverChoices 
			= new ArrayList<obnonia.qlmobile.trade.request.LabeledValue>();
	/**
	 * When true, a successful login opens the quick-trade popup with the pending request instead
	 * of switching to the trade tab.
	 */
	private boolean hasCallback = false;
	private int requestType = 41;
	private boolean showMainTab = true;

	@Override
	public View makeView() {
		// Each ImageSwitcher calls this factory for its child views; both toggles therefore show
		// centred, wrap-content icons.
		ImageView imageView = new ImageView(app);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return imageView;
	}

	public void setHasCallback(boolean has) {
		this.hasCallback = has;
	}

	/**
	 * Stores what to reopen after login; the three values are passed unchanged to
	 * showQuickTradePopup when hasCallback is set.
	 */
	public void setPendingRequest(int requestType, Quote quote, String param) {
		this.requestType = requestType;
		this.pendingRequest = quote;
		this.pendingParam = param;
	}

	public void setShowMainTab(boolean showMainTab) {
		this.showMainTab = showMainTab;
	}

	public TradeLoginPopup(QLMobile mobileActivity, View view, MainTabHost tabhost) {
		// The popup is focusable so the edit fields can take keyboard input; its width is then
		// narrowed to the popup_login_w dimension.
		super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.app = mobileActivity;
		this.tabHost = tabhost;
		this.appContext = app.getApplicationContext();
		this.setWidth((int) mobileActivity.getResources().getDimension(R.dimen.popup_login_w));
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Reads recent accounts once before the login lists are copied; the call at 158 repeats it
		// so entries are parsed against the lists from the config.
		this.loadRecentAccounts();

		loginConfig = app.accountStore.getLoginConfig();

		if (loginConfig != null) {
			// The clone calls copy only the list objects, so spinner selections index into these
			// copies rather than the config's lists.
			this.app.loginAccountAtts = (ArrayList<CodeNameParser>) loginConfig.accountAtts.clone();
			this.app.loginAccountTypes = (ArrayList<CodeNameFlagParser>) loginConfig.accountTypes.clone();
		}

		if (loginConfig.safeTypeEnabled)
			this.app.accountTypeList = (ArrayList<CodeNameValueParser>) loginConfig.safeTypes.clone();
		
		this.loadRecentAccounts();
		// Order matters: initViews needs loginConfig for hints, restoreLoginSettings needs the
		// spinners it creates, and restoreSettings needs the switchers and account field.
		initViews(view);
		setupFields(view);
		restoreLoginSettings();
		this.restoreSettings();
	}

	/**
	 * Looks up the widgets, wires the shared click listener and builds the account attribute and
	 * account type spinners from the application's lists.
	 */
	private void initViews(View loginPopupView) {
		this.authCodeImage = (ImageView) loginPopupView.findViewById(R.id.authCode);
		this.authCodeImage.setOnClickListener(buttonClickListener);
		this.accountVisibilitySwitcher = (ImageSwitcher) loginPopupView.findViewById(R.id.imageSwitcher_0);
		this.accountVisibilitySwitcher.setFactory(this);
		this.accountVisibilitySwitcher.setOnClickListener(buttonClickListener);
		this.saveAccountSwitcher = (ImageSwitcher) loginPopupView.findViewById(R.id.imageSwitcher_1);
		this.saveAccountSwitcher.setFactory(this);
		this.saveAccountSwitcher.setOnClickListener(buttonClickListener);
		this.accountEdit = (EditText) loginPopupView.findViewById(R.id.edit_user);
		// Hints come from the login config; in the non-tradeShFlag branch below the account hint
		// is overwritten.
		this.accountEdit.setHint(this.loginConfig.userHint);
		this.passwordEdit = (EditText) loginPopupView.findViewById(R.id.et_pwd);
		this.passwordEdit.setHint(this.loginConfig.passwordHint);
		this.authCodeEdit = (EditText) loginPopupView.findViewById(R.id.et_authCode);
		this.loginButton = (Button) loginPopupView.findViewById(R.id.btn_trade_login);
		this.loginButton.setOnClickListener(buttonClickListener);
		this.cancelButton = (Button) loginPopupView.findViewById(R.id.btn_trade_cancel);
		this.cancelButton.setOnClickListener(buttonClickListener);
		this.openAccountButton = (Button) loginPopupView.findViewById(R.id.btn_trade_openaccount);
		
		// The open-account button is shown only when the config gives a non-empty label; null or
		// "" hides it.
		if (this.loginConfig.openAccountText != null && this.loginConfig.openAccountText.length() > 0) {
			this.openAccountButton.setOnClickListener(openAccountClickListener);
			this.openAccountButton.setVisibility(View.VISIBLE);
			this.openAccountButton.setText(this.loginConfig.openAccountText);
		} else {
			this.openAccountButton.setVisibility(View.GONE);
		}
		
		ArrayList<String> listOfAcctAtt = new ArrayList<String>();

		for (CodeNameParser acctAtt : this.app.loginAccountAtts) {
			listOfAcctAtt.add(acctAtt.name);
		}

		if (this.accountAttrSpinner == null) {
			// 添加Spinner到指定的实例中
			this.accountAttrSpinner = (Spinner) loginPopupView.findViewById(R.id.spinner_account_attribute);

			// 将可选内容与ArrayAdapter连接起来
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this.app.getApplicationContext(), android.R.layout.simple_spinner_item, listOfAcctAtt);

			// 设置下拉列表的风格
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// 将adapter 添加到spinner中
			this.accountAttrSpinner.setAdapter(adapter);

			// 设置事件监听
			this.accountAttrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Position maps directly into loginAccountAtts because the adapter was built
					// from that list in the same order.
					public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Logger.logInfoTag("Trade_PopupLogin", "spinner_1 = " + position);
						TradeLoginPopup.this.app.loginAccountAtt = TradeLoginPopup.this.app.loginAccountAtts.get(position);
					} 
					public void onNothingSelected(AdapterView<?> arg0) { }
			});
		}
		
		ArrayList<String> listOfAcctType = new ArrayList<String>();
		for (CodeNameFlagParser acctType : this.app.loginAccountTypes) {
			listOfAcctType.add(acctType.name);
		}
	
		if (this.accountTypeSpinner == null) {
			// 添加Spinner到指定的实例中
			this.accountTypeSpinner = (Spinner) loginPopupView.findViewById(R.id.spinner_account_type);
	
			// 将可选内容与ArrayAdapter连接起来
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this.app.getApplicationContext(), android.R.layout.simple_spinner_item, listOfAcctType);
	
			// 设置下拉列表的风格
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
			// 将adapter 添加到spinner中
			this.accountTypeSpinner.setAdapter(adapter);
	
			// 设置事件监听
			this.accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Logger.logInfoTag("Trade_PopupLogin", "spinner_2 = " + position);
						TradeLoginPopup.this.app.loginAccountType = 
								TradeLoginPopup.this.app.loginAccountTypes.get(position);
					} 
					public void onNothingSelected(AdapterView<?> arg0) { }
			});
		}

		// Without tradeShFlag, the account-type and captcha rows are hidden and the user field is
		// relabelled for a funds account, so validateInput also skips the captcha check.
		if (!QLMobile.tradeShFlag) {
			loginPopupView.findViewById(R.id.tr_layout_zhlx).setVisibility(View.GONE);
			loginPopupView.findViewById(R.id.tr_layout_zhlx_seperator).setVisibility(View.GONE);
			loginPopupView.findViewById(R.id.tr_layout_yzm).setVisibility(View.GONE);
			loginPopupView.findViewById(R.id.tr_layout_yzm_seperator).setVisibility(View.GONE);
			
			((TextView) loginPopupView.findViewById(R.id.tv_user)).setText("资金账号");
			accountEdit.setHint("请输入资金账号");
		}
		
		ImageButton btnRecentAccount = (ImageButton)loginPopupView.findViewById(R.id.btn_recent_account);
		btnRecentAccount.setOnClickListener(recentAccountClickListener);
	}
	
	/**
	 * Loads the two toggles and the saved account from the "App" preferences and applies them to
	 * the field and icons, then reads the lock timeout.
	 */
	private void restoreSettings() {
		SharedPreferences sharedPreferences 
			= this.app.getSharedPreferences("App", 
					Context.MODE_PRIVATE);
		
		this.maskAccount = sharedPreferences.getBoolean("checked_0", false);
		this.saveAccount = sharedPreferences.getBoolean("checked_1", true);
		
		accountEdit.setText(sharedPreferences.getString("et_user", ""));
		// TYPE_CLASS_TEXT plus a password variation: PASSWORD masks the typed account and
		// VISIBLE_PASSWORD shows it; the constants use separate bits, so adding them equals
		// OR-ing.
		accountEdit.setInputType(maskAccount ? InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD :
				InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		accountVisibilitySwitcher.setImageResource(switchIcons[maskAccount ? 0 : 1]);
		
		saveAccountSwitcher.setImageResource(switchIcons[saveAccount ? 0 : 1]);
		
		this.app.preferences = app.getSharedPreferences("trade_setting", Context.MODE_PRIVATE);
		String accountLockingTimeoutStr = this.app.preferences.getString(
				"list_trade_setting_lock_password_timeout", "5");
		// The timeout is stored as a string, default "5"; Integer.valueOf throws
		// NumberFormatException if the stored value is not a decimal integer.
		this.app.lockMinutes = Integer.valueOf(accountLockingTimeoutStr);
	}
	
	/**
	 * Draws a new four-digit captcha; authCodeValue keeps the digits that validateInput compares
	 * with the typed code.
	 */
	public void refreshAuthCode() {
		this.authCodeValue = this.captchaGenerator.randomDigits(4);
		
		this.authCodeImage.setBackgroundDrawable(
				this.captchaGenerator.createCaptcha(this.authCodeValue));
		this.captchaGenerator.createCaptcha(this.authCodeValue).getBitmap().recycle();

		// Clears the typed code so an old entry cannot be checked against the new captcha.
		authCodeEdit.setText("");
	}
	
	/**
	 * Shows a non-cancelable dialog with the configured open-account message; the positive button
	 * opens the configured URL.
	 */
	private View.OnClickListener openAccountClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			openAccountDialog = new AlertDialog.Builder(tabHost)
				.setMessage(loginConfig.openAccountMessage)
				.setCancelable(false)
				.setPositiveButton("预约开户", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String url = loginConfig.openAccountUrl;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						
						try {
							// ACTION_VIEW hands the URL to whatever app handles it; if none is
							// installed the exception is caught and a dialog says no browser was
							// found.
							tabHost.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							MessageToast.showDialog(tabHost, "没有找到浏览器应用程序");
						}
					}
				})
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
			
			openAccountDialog.show();
		}
	};
	
	/**
	 * Single listener for the captcha image, both toggles, and the login and cancel buttons, told
	 * apart by view id.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.authCode:
				refreshAuthCode();
				break;
				
			case R.id.imageSwitcher_0:
				toggleAccountMask();
				break;
				
			case R.id.imageSwitcher_1:
				toggleSaveAccount();
				break;
				
			case R.id.btn_trade_login:
				// Spinner position 1 is rejected here and for tab id 7 below; the dialog texts tie
				// that position to margin-trading accounts.
				if(hasCallback && TradeLoginPopup.this.accountAttrSpinner.getSelectedItemPosition()==1){
					new AlertDialog.Builder(TradeLoginPopup.this.app.mainTabHost).setTitle("提示").setMessage("股票闪电买卖不能使用融资融券帐号登陆!")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								
								}
				
							}).create().show();
					return;
				}
				if(TradeLoginPopup.this.app.mainTabHost.getCurrentTabId()==7
						&& TradeLoginPopup.this.accountAttrSpinner.getSelectedItemPosition()==1){
					new AlertDialog.Builder(TradeLoginPopup.this.app.mainTabHost).setTitle("提示").setMessage("融资融券账号不能登入基金！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
	
					}).create().show();
					return;
				}

				// Fields are copied into the instance so that the login handler, saveSettings and
				// saveRecentAccount use the same values that were submitted.
				account = accountEdit.getText().toString();
				password = passwordEdit.getText().toString();
				// Basic validation runs when safety types are off or the first safety type is
				// selected; other safety types skip the captcha and empty checks here.
				if(!loginConfig.safeTypeEnabled
						|| (TradeLoginPopup.this.safeTypeSpinner != null 
						&& TradeLoginPopup.this.safeTypeSpinner.getSelectedItemPosition() == 0)){
					authCodeText = authCodeEdit.getText().toString();
					if(!validateInput(account, password, authCodeText))
						return;					
				}

				// Safety types 4 and 5 carry their value in safeValueEdit, so an empty value stops
				// the login before connecting.
				if (loginConfig.safeTypeEnabled) {
					if ((app.accountTypeItem.code == 4/*动态口令卡*/ 
							|| app.accountTypeItem.code == 5/*短信验证*/) 
							&& safeValueEdit.getText().toString().length() < 1) {
						MessageToast.showDialog(tabHost, "输入安全密码不能为空！");
						return;
					}
				}
				
				doLogin();				
				break;
				
			// Cancel closes the popup and asks the tab host to redraw its tab state.
			case R.id.btn_trade_cancel:
				dismiss();	
				TradeLoginPopup.this.app.mainTabHost.refreshTabState(); 
				TradeLoginPopup.this.app.tradeConnected = true;			
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Builds a single-choice list of recent accounts and, on a pick, fills the account field and
	 * restores that entry's attribute and type.
	 */
	private View.OnClickListener recentAccountClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// loadRecentAccounts both refreshes recentAccounts and returns its entry count, so the
			// array is sized to match the iteration below.
			final String[] accounts = 
					new String[TradeLoginPopup.this.loadRecentAccounts()];
			int i = 0;
			final Iterator<TradeOrder> accountIter = 
					TradeLoginPopup.this.recentAccounts.iterator();
			
				// Marks the entry equal to the last submitted account; with duplicates the later
				// one wins.
				while(accountIter.hasNext()){
					TradeOrder ta = accountIter.next();
					if(ta.account.equals(TradeLoginPopup.this.account ))
						TradeLoginPopup.this.selectedRecentIndex = i;
					accounts[i++] = ta.account;
				}
				
				new AlertDialog.Builder(TradeLoginPopup.this.app.mainTabHost)
	    		.setSingleChoiceItems(accounts, TradeLoginPopup.this.selectedRecentIndex, 
	    				new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int which) {
	                    	 // BUTTON_POSITIVE is negative and list clicks pass a non-negative
	                    	 // index, so each item tap takes this branch.
	                    	 if(which != DialogInterface.BUTTON_POSITIVE){
	                    		 TradeLoginPopup.this.accountEdit.setText(accounts[which]);
	                    		 TradeLoginPopup.this.passwordEdit.setText("");
	                    		 // Entries carry attribute and type codes only when both lists
	                    		 // were non-empty at load time; each code is matched to a list
	                    		 // entry to copy its name and flag and move the spinner.
	                    		 if(TradeLoginPopup.this.app.loginAccountTypes.size()>0
	                    				 && TradeLoginPopup.this.app.loginAccountAtts.size()>0){
	                    			 TradeOrder ta =TradeLoginPopup.this.recentAccounts.get(which);
	                    			 TradeLoginPopup.this.app.loginAccountAtt = new CodeNameParser();
	                    			 TradeLoginPopup.this.app.loginAccountAtt.code=ta.attCode;
	                    			 for(int i=0;i<TradeLoginPopup.this.app.loginAccountAtts.size();i++){
	                    				 CodeNameParser p =TradeLoginPopup.this.app.loginAccountAtts.get(i);
	                    				 if(TradeLoginPopup.this.app.loginAccountAtt.code==p.code){
	                    					 TradeLoginPopup.this.app.loginAccountAtt.name = p.name;
	                    					 TradeLoginPopup.this.accountAttrSpinner.setSelection(i);
	                    					 break;
	                    				 }               				 
	                    			 }
	                    			 TradeLoginPopup.this.app.loginAccountType = new CodeNameFlagParser();
	                    			 TradeLoginPopup.this.app.loginAccountType.code = ta.typeCode;
	                    			 for(int i=0;i<TradeLoginPopup.this.app.loginAccountTypes.size();i++){
	                    				 CodeNameFlagParser c = TradeLoginPopup.this.app.loginAccountTypes.get(i);
	                    				 if( TradeLoginPopup.this.app.loginAccountType.code==c.code){
	                    					TradeLoginPopup.this.app.loginAccountType.name = c.name;
	                    					TradeLoginPopup.this.app.loginAccountType.flag = c.flag;
	                    					 TradeLoginPopup.this.accountTypeSpinner.setSelection(i);
	                    					 break;
	                    				 }
	                    			 }
	                    		 }
	                    		dialog.dismiss();   
	                    	 }
	                     }
	                 }
				 )
				 .show();
		}
	};

	/**
	 * Checks run in order: account, password, then, only with tradeShFlag, the captcha; the first
	 * failure shows a dialog and returns false.
	 */
	private boolean validateInput(String user, String et_pwd, String et_authCode) {
		if (user.length() < 1) {
			MessageToast.showDialog(tabHost, "输入账户不能为空！");
			return false;
		}
		
		if (et_pwd.length() < 1) {
			MessageToast.showDialog(tabHost, "输入密码不能为空！");
			return false;
		}
		
		if(QLMobile.tradeShFlag){
			if (et_authCode.length() < 1) {
				MessageToast.showDialog(tabHost, "请输入验证码！");
				return false;
			}
			
			// Exact string match against the four digits drawn; a wrong entry draws a new captcha,
			// so each code can be tried once.
			if (!authCodeValue.equals(et_authCode)) {
				MessageToast.showDialog(tabHost, "验证码不正确！");
				refreshAuthCode();
				return false;
			}	
		}	
		return true;
	}
	
	/**
	 * Prepares the popup for reuse: new captcha, empty password, focus on the first field that
	 * needs input, then the saved toggles and account are reloaded.
	 */
	public void resetForm() {
		this.refreshAuthCode();
		this.passwordEdit.setText("");

		if (accountEdit.getText().toString().length() == 0)
			accountEdit.requestFocus();
		else
			passwordEdit.requestFocus();

		restoreSettings();
	}
 	
	/**
	 * Flips masking and updates the icon and input type together; the new state is persisted only
	 * by saveSettings after a successful login.
	 */
	private void toggleAccountMask() {
		if (maskAccount) {
			maskAccount = false;
			accountVisibilitySwitcher.setImageResource(switchIcons[1]);
			accountEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} 
		else {
			maskAccount = true;
			accountVisibilitySwitcher.setImageResource(switchIcons[0]);
			accountEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	
	/**
	 * Flips only the in-memory flag and icon; saveSettings reads the flag after a successful
	 * login.
	 */
	private void toggleSaveAccount() {
		if (saveAccount) {
			saveAccount = false;
			saveAccountSwitcher.setImageResource(switchIcons[1]);
		} 
		else {
			saveAccount = true;
			saveAccountSwitcher.setImageResource(switchIcons[0]);
		}
	}
	
	/**
	 * Writes both toggles to the "App" preferences that restoreSettings reads; when saving is off
	 * the account is stored as "" so the field comes back empty.
	 */
	private void saveSettings() {
		SharedPreferences.Editor editor 
			= this.app.getSharedPreferences("App", 
					Context.MODE_PRIVATE).edit();
		
		editor.putBoolean("checked_0", this.maskAccount);
		editor.putBoolean("checked_1", this.saveAccount);
		if (saveAccount)
			editor.putString("et_user", this.accountEdit.getText().toString());
		else
			editor.putString("et_user", "");
		editor.commit();
	}

	/**
	 * Closes any open session first, then sets loginHandler before connect so the connection
	 * result reaches this popup.
	 */
	private void doLogin() {
		showProgress();
		this.app.tradeWaiting = false;
		this.app.tradeSession.close();
		this.app.tradeUser = this.app.getResources().getText(R.string.trade_version).toString();
		this.app.tradeSession.setHandler(loginHandler);
		this.app.tradeSession.connect();
	}

	/* 
	 * Trade Login Implementation 
	 */
	private Handler loginHandler = new Handler() {
		// Results of the login path: what 200 with arg1 0 means connected, so it sends the login;
		// with arg1 1 the login succeeded; 201 carries an error text; 203 and 204 show timeout and
		// disconnect messages.
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 200:
				// Waits one second on the handler's thread before sending the login request.
				if (msg.arg1 == 0) {
					// Sleep for a second 
					try 
						{ Thread.sleep(1000); }
					catch (InterruptedException e) { }
					
					sendLoginRequest();
				} 
				else if(msg.arg1 == 1) {		
					TradeLoginPopup.this.app.tradeSession.startLockTimer();
					TradeLoginPopup.this.app.tradeAccount = account;
					TradeLoginPopup.this.app.tradeAccountBase.password = password; 
					TradeLoginPopup.this.app.tradeAccountBase.password = password;
					saveSettings();
					
					// A non-empty string in obj replaces the risk text; otherwise the trade_risk
					// resource is used.
					if ((msg.obj != null) && (((String) msg.obj).length() > 0)) 
						riskText = (String) msg.obj;
					else 
						riskText = app.getResources().getText(R.string.trade_risk).toString();
					
					showRiskNotice();
					saveRecentAccount();
					saveLoginSettings();
					dismissProgress();
					
					TradeLoginPopup.this.dismiss();
					// Without tradeShFlag nothing is opened here even when hasCallback is set; the
					// risk dialog's accept button switches to trade instead.
					if (hasCallback) {
						if(QLMobile.tradeShFlag){
							TradeLoginPopup.this.app.mainTabHost
						.showQuickTradePopup(requestType, pendingRequest, pendingParam);
						}
					} 
					else if (QLMobile.tradeShFlag && showMainTab 
							&& QLMobile.refreshCounter == 0) {
						// Attribute code 5 opens the margin-trading screen; any other code opens
						// the trade tab.
						if (TradeLoginPopup.this.app.loginAccountAtt.code == 5)
							TradeLoginPopup.this.app.mainTabHost.openRzrq();
						else
						TradeLoginPopup.this.app.mainTabHost.changeToTrade();
					}else if(!showMainTab && QLMobile.refreshCounter ==1){
						if (TradeLoginPopup.this.app.mainTabHost.getCheckedTabId() == 13) // 理财 asked for the login
							TradeLoginPopup.this.app.mainTabHost.selectTabById(13);
						else
						TradeLoginPopup.this.app.mainTabHost.openFundTrade();
					}
				}	
				break;
			// An empty error string closes the progress dialog without showing anything.
			case 201:
				dismissProgress();
				String errmsg = (String) msg.obj;
				if (errmsg.length() > 0)
					AlertDialogHelper.show(TradeLoginPopup.this.tabHost, "提示", errmsg);
				
				break;
			
			case 202:
				// locked before a trade screen took the session: the password again
				TradeLoginPopup.this.tabHost.resetTrade();
				break;
			case 203:
				dismissProgress();
				MessageToast.showDialog(TradeLoginPopup.this.tabHost, "连接超时");
				
				break;
			case 204:
				dismissProgress();
				MessageToast.showDialog(TradeLoginPopup.this.tabHost, "连接断开");
				
				break;
			}
			
			// Every message, handled or not, is also passed to the base Handler.
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Application context used for preferences and PrefStore, so stored data does not depend on
	 * the activity.
	 */
	private Context appContext;
	private AlertDialog riskDialog;
	private AlertDialog noticeDialog;
	private Dialog progressDialog;
	
	private UiSettings loginConfig;

	private AlertDialog openAccountDialog;
	
    /**
     * 显示风险提示
     */
    private void showRiskNotice() {
    	// With tradeShFlag no risk dialog is shown: login is marked complete, trade settings may
    	// open, and the trade or margin screen opens directly.
    	if (QLMobile.tradeShFlag) {
    		this.app.tradeLoggedIn = true;
    		this.app.tradeWaiting = true;

    		if (this.app.tradeAccountBase.promptTradeSettings == 1)
    			openTradeSettings();
    		
    		if (this.app.loginAccountAtt.code == 5)
				this.app.mainTabHost.openRzrq();
			else if (!hasCallback)
				this.app.mainTabHost.changeToTrade();

			// The user-info dialog appears only when the trade config's main/isshowuserinfo value
			// is 1 (default 0).
			if(this.app.tradeCfg.getInt("main", "isshowuserinfo", 0)==1) {
				TradeLoginMsgDialog.getInstance(this.app,this.app.mainTabHost).show(
						this.app.mainTabHost, 
						this.app.tradeAccountBase.accountId,
						this.app.tradeAccountBase.clientName,
						this.app.tradeAccountBase.lastLoginDate,
						this.app.tradeAccountBase.lastLoginTime,
						this.app.tradeAccountBase.lastLoginAddress,
						this.app.tradeAccountBase.loginNotice, 
						false);
			}
    	}
    	else {
    		// Without tradeShFlag, a non-empty risk text must be accepted before the session is
    		// treated as logged in; an empty text logs in and selects tab 5 directly.
    		String risk = this.riskText;
    		if (risk.length() > 0) {
    			if (noticeDialog != null)
    				noticeDialog.dismiss();

    			LayoutInflater factory = LayoutInflater.from(tabHost);
    			final View version_view = factory.inflate(R.layout.trade_login_msg_dlg, null);
    			((TextView) version_view.findViewById(R.id.txt_msg)).setText(risk);
    			
    			Logger.logDebugTag("Trade_PopupLogin", "showNoticeDlg : password_commit = " + this.app.settingsChanged);
    			// The checkbox value is written to "checkbox_trade_setting_password_commit" in the
    			// trade_setting preferences each time it changes, not when the dialog closes.
    			CheckBox dontRemind = (CheckBox) version_view.findViewById(R.id.checkbox);
    			dontRemind.setChecked(this.app.settingsChanged);
    			dontRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
    				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
    					TradeLoginPopup.this.app.settingsChanged = isChecked;
    					Logger.logDebugTag("Trade_PopupLogin", "showNoticeDlg->OnCheckedChange : password_commit = " 
    							+ TradeLoginPopup.this.app.settingsChanged);
    					SharedPreferences.Editor shedits = tabHost.getSharedPreferences("trade_setting", 
    							Context.MODE_PRIVATE).edit();
    					shedits.putBoolean("checkbox_trade_setting_password_commit", 
    							TradeLoginPopup.this.app.settingsChanged);
    					shedits.commit();
    				}
    			});
    			
    			// The checkbox is hidden when the account's showPasswordCommit is 0.
    			dontRemind.setVisibility( 
    					(this.app.tradeAccountBase.showPasswordCommit == 0) ? View.GONE : View.VISIBLE);
    			
    			riskDialog = new AlertDialog.Builder(tabHost)
    				.setTitle("风险披露说明").setView(version_view).setCancelable(false)
    				.setPositiveButton("接受", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						// The handler is set again before acceptRisk so any reply to the
    						// acceptance reaches loginHandler.
    						TradeLoginPopup.this.app.tradeSession.setHandler(loginHandler);
    						TradeLoginPopup.this.app.tradeSession.acceptRisk();
    						
    						TradeLoginPopup.this.app.tradeLoggedIn = true;
    						TradeLoginPopup.this.app.tradeWaiting = true;
    						
    						TradeLoginPopup.this.app.mainTabHost.changeToTrade();
    						
    						// 登录后提示交易设置
    						if(TradeLoginPopup.this.app.tradeAccountBase.promptTradeSettings == 1){
    							Intent intent = new Intent(TradeLoginPopup.this.app.mainTabHost, TradeSettingPreference.class);
    							tabHost.startActivity(intent);
    						}
    					}
    				})
    				.setNegativeButton("不接受", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						// Declining marks the user as logged out, refreshes the tabs and
    						// closes the session opened for this login.
    						if (TradeLoginPopup.this.app.tradeSession != null) {
    							TradeLoginPopup.this.app.tradeLoggedIn = false;
    							TradeLoginPopup.this.app.tradeWaiting = false;
    							TradeLoginPopup.this.app.tradeConnected = true;
    							TradeLoginPopup.this.app.mainTabHost.refreshTabState();
    							TradeLoginPopup.this.app.tradeSession.close();
    						}
    					}
    				})
    				.create();
    			
    			riskDialog.show();
    		} 
    		else {
    			TradeLoginPopup.this.app.tradeLoggedIn = true;
    			TradeLoginPopup.this.app.mainTabHost.selectTabById(5);
    		}
    	}
    }

    /**
     * Replaces any dialog still showing; the new one is indeterminate and cancelable, and is owned
     * by the main tab host.
     */
    public void showProgress() {
	    if ((progressDialog != null) && (progressDialog.isShowing()))
	    	dismissProgress();
	    
	    progressDialog = ProgressDialog
				.show(app.mainTabHost, "", "交易登录中，请稍侯……", true, true);
    }
    
    /**
     * Does nothing when no dialog is held, so the handlers can call it in every branch.
     */
    public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
			progressDialog = null;
		}
	}
    
	/**
	 * Parses the comma-separated "accounts" string into recentAccounts, newest first, and returns
	 * the number of entries read.
	 */
	int loadRecentAccounts() {
		this.recentAccounts.clear();
		PrefStore store = new PrefStore(
				this.appContext, "recent_account");
		String caches = store.getString("accounts");
		
		// split drops trailing empty strings, so cnt is 0 only when the stored text is made only
		// of commas; "" still yields one empty entry.
		if(caches == null) return 0;
		String[] accounts = caches.split(",");
		int cnt = accounts.length;
		if(cnt == 0) return 0;
		
		// Reads from the end so the last-saved entry comes first: "A-0-1-0,B-5-1-0" gives [B, A].
		for (int i = 0; i < cnt; i++) {
			String acct = accounts[cnt - 1 - i];
			String[] accN = acct.split("-");
			
			// Entries have the form account-attCode-typeCode-flag; if those three numbers cannot
			// be read, the entry keeps only the account.
			if(this.app.loginAccountTypes.size()>0
       			 && this.app.loginAccountAtts.size()>0){
				TradeOrder ta = null;
				try {
					ta = new TradeOrder(
							accN[0],
							Integer.parseInt(accN[1]),
							Integer.parseInt(accN[2]),
							Integer.parseInt(accN[3]));
				} catch (Exception e) {
					e.printStackTrace();
					ta = new TradeOrder(accN[0]);
				}
               	this.recentAccounts.add(ta);
       		}else{
       			 TradeOrder ta = new TradeOrder(accN[0]);
       			 this.recentAccounts.add(ta);
       		}
		}
		return cnt;
	}

	/**
	 * Adds the current account to the "accounts" string, with attribute code, type code and flag
	 * when both lists are non-empty, keeping at most ten entries.
	 */
	void saveRecentAccount() {
		PrefStore store = new PrefStore(
				this.appContext, "recent_account");
		String caches = store.getString("accounts");
		String pendings = null;
	
		// First save: the string becomes the single new entry, with no leading comma.
		if (caches == null) {
			if(this.app.loginAccountTypes.size()>0
	       			 && this.app.loginAccountAtts.size()>0){
				pendings = this.account+"-" + this.app.loginAccountAtt.code
						+"-"+this.app.loginAccountType.code
						+"-"+this.app.loginAccountType.flag;
	       	}else{
	       		pendings = this.account;
	       	}
		}
		else {
			String[] accounts = caches.split(",");
			int cnt = accounts.length;
			if(cnt == 0){
		         if(this.app.loginAccountTypes.size()>0
		        			 && this.app.loginAccountAtts.size()>0){
		        	 pendings = caches +this.account+"-" + this.app.loginAccountAtt.code
		     			+"-"+this.app.loginAccountType.code
		     			+"-"+this.app.loginAccountType.flag;
		         }else{
		        	 pendings = caches + this.account;
		         }
			}
			else {
				// An existing entry for this account ends the method, so the stored order does not
				// change when the same account logs in again.
				for (int i = 0; i < cnt; i++) {
					if(this.app.loginAccountTypes.size()>0
			       			 && this.app.loginAccountAtts.size()>0){
						if (accounts[i].startsWith( this.account))
							return;
					}
					else if (accounts[i].compareTo( this.account) == 0)
						return;
				}
				
				// Below ten entries the new one is appended after a comma, so it becomes the
				// newest entry.
				if (cnt < 10) {
					pendings = caches + ",";
					if(this.app.loginAccountTypes.size()>0
	       			 && this.app.loginAccountAtts.size()>0){
						pendings += this.account+"-" + this.app.loginAccountAtt.code
								+"-"+this.app.loginAccountType.code
								+"-"+this.app.loginAccountType.flag;
			       	}else{
			       		pendings += this.account;
			       	}
				}
				else {
					// At ten or more, the text up to the first comma (the oldest entry) is dropped
					// and the new entry appended: "a0,…,a9" becomes "a1,…,a9,new".
					pendings = caches;
					pendings = pendings.substring(pendings.indexOf(',') + 1) + ",";
					if(this.app.loginAccountTypes.size()>0
	       			 && this.app.loginAccountAtts.size()>0){
						pendings += this.account+"-" + this.app.loginAccountAtt.code
								+"-"+this.app.loginAccountType.code
								+"-"+this.app.loginAccountType.flag;
			       	}else{
			       		pendings += this.account;
			       	}

				}
			}
		}

		Logger.logDebugTag("Trade_PopupLogin",pendings);
		store.putString("accounts", pendings);
	}
	
	/**
	 * Stores "name,code" for the chosen attribute and type; restoreLoginSettings parses these
	 * strings back, and the type's flag is not written.
	 */
	void saveLoginSettings() {
		PrefStore store = new PrefStore(this.appContext,
				"trade_loginsettings");
		
		if (this.app.loginAccountAtt != null) {
			String values = this.app.loginAccountAtt.name
					+ ","+this.app.loginAccountAtt.code;
			store.putString("tradelogin_account_att", values);
			Logger.logDebugTag("Trade_PopupLogin", "saveLoginSettings--->tradelogin_account_att = " + values);
		}
		if (this.app.loginAccountType != null) {
			String values = this.app.loginAccountType.name
					+ ","+this.app.loginAccountType.code;
			store.putString("tradelogin_account_type", values);
			Logger.logDebugTag("Trade_PopupLogin", "saveLoginSettings--->tradelogin_account_type = " + values);
		}
	}
	
	/**
	 * Applies config captions, builds the optional server spinner, fills in default attribute and
	 * type when the lists have at most one entry, and sets up the safety-type rows and their
	 * button.
	 */
	private void setupFields(View view) {
		((TextView) view.findViewById(R.id.caption_att)).setText(loginConfig.accountAttCaption);
		((TextView) view.findViewById(R.id.caption_type)).setText(loginConfig.accountTypeCaption);
		((TextView) view.findViewById(R.id.tv_user)).setText(loginConfig.userCaption);
		((TextView) view.findViewById(R.id.caption_password)).setText(loginConfig.passwordCaption);
		
		TableRow layout_xzzd = (TableRow) view.findViewById(R.id.tr_layout_xzzd);
		// The server spinner and its row appear only when qsdmValue is 103.
		if (this.app.qsdmValue == 103) {
			SharedPreferences chooseServerPref = appContext.getSharedPreferences("trade_login_chooseServer", Context.MODE_PRIVATE);
			
			obnonia.qlmobile.trade.request.LabeledValue firstChoice = 
					new obnonia.qlmobile.trade.request.LabeledValue("全部", 0);
			obnonia.qlmobile.trade.request.LabeledValue secondChoice = 
					new obnonia.qlmobile.trade.request.LabeledValue("大陆", 1);
			obnonia.qlmobile.trade.request.LabeledValue thirdChoice = 
					new obnonia.qlmobile.trade.request.LabeledValue("香港", 2);
			// Display order is 大陆 (1), 香港 (2), 全部 (0); serverChoices and the label list must keep
			// the same order.
			this.serverChoices.add(secondChoice);
			this.serverChoices.add(thirdChoice);
			this.serverChoices.add(firstChoice);
			
			Spinner spinner_0 = (Spinner) view.findViewById(R.id.spinner_choose_server);

			ArrayList<String> listOfServerChoices = new ArrayList<String>();
			listOfServerChoices.add(secondChoice.label);
			listOfServerChoices.add(thirdChoice.label);
			listOfServerChoices.add(firstChoice.label);

			// 将可选内容与ArrayAdapter连接起来
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					appContext, android.R.layout.simple_spinner_item, listOfServerChoices);

			// 设置下拉列表的风格
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// 将adapter 添加到spinner中
			spinner_0.setAdapter(adapter);

			spinner_0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(
							AdapterView<?> arg0, View arg1, int position, long arg3) {
						Logger.logInfoTag("Trade_PopupLogin", "spinner_0 = " + position);					
						// The choice value goes into app.tradeRetryCount and is saved under
						// "server" at once.
						TradeLoginPopup.this.app.tradeRetryCount = TradeLoginPopup.this.serverChoices.get(position).value;
						chooseServerPref.edit().putInt("server", TradeLoginPopup.this.app.tradeRetryCount).commit();
					} 

					public void onNothingSelected(AdapterView<?> arg0) { }

			});
			
			// With nothing saved the first value (1) is used; a saved 0 matches the third entry,
			// so index 2 is selected.
			int savedServer = chooseServerPref.getInt("server", this.serverChoices.get(0).value);
			int selectedIndex = 0;
			for (int i = 0; i < this.serverChoices.size(); i++) {
				if (this.serverChoices.get(i).value == savedServer) {
					selectedIndex = i;
					break;
				}
			}
			spinner_0.setSelection(selectedIndex);
			
			layout_xzzd.setVisibility(View.VISIBLE);
		}
		
		View layout_zhms = view.findViewById(R.id.tr_layout_zhms);
		// One entry is used as is; an empty list gets a default parsed from "普通账号,0", so
		// loginAccountAtt is never left unset here.
		if(this.app.loginAccountAtts.size() <= 1){
			if(this.app.loginAccountAtts.size() == 1) {
				this.app.loginAccountAtt = this.app.loginAccountAtts.get(0);
			} else
				this.app.loginAccountAtt = new CodeNameParser("普通账号,0");
		}
		
		View layout_zhlx = view.findViewById(R.id.tr_layout_zhlx);
		// The same rule for types, with a default parsed from "资金账号,1,0".
		if(this.app.loginAccountTypes.size() <= 1){
			if (this.app.loginAccountTypes.size() == 1) {
				this.app.loginAccountType = this.app.loginAccountTypes.get(0);
			} else
				this.app.loginAccountType = new CodeNameFlagParser("资金账号,1,0");
		}

		layout_zhms.setVisibility(loginConfig.showAccountAtt ? View.VISIBLE : View.GONE);
		layout_zhlx.setVisibility(loginConfig.showAccountType ? View.VISIBLE : View.GONE);	
		
		view.findViewById(R.id.tr_layout_zhms_seperator).setVisibility( 
				loginConfig.showAccountType ? View.VISIBLE : View.GONE);
		
		ArrayList<String> listOfAcctAtt = new ArrayList<String>();
		for (CodeNameParser acctAtt : this.app.loginAccountAtts) {
			listOfAcctAtt.add(acctAtt.name);
		}

		if (this.accountAttrSpinner == null) {
			// 添加Spinner到指定的实例中
			this.accountAttrSpinner = (Spinner) view.findViewById(R.id.spinner_1);

			// 将可选内容与ArrayAdapter连接起来
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					appContext, android.R.layout.simple_spinner_item, listOfAcctAtt);

			// 设置下拉列表的风格
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// 将adapter 添加到spinner中
			this.accountAttrSpinner.setAdapter(adapter);

			// 设置事件监听
			this.accountAttrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Logger.logInfoTag("Trade_PopupLogin", "spinner_1 = " + position);
						TradeLoginPopup.this.app.loginAccountAtt = TradeLoginPopup.this.app.loginAccountAtts.get(position);
					} 
					public void onNothingSelected(AdapterView<?> arg0) { }
			});
		}

		ArrayList<String> listOfAcctType = new ArrayList<String>();
		for (CodeNameFlagParser acctType : this.app.loginAccountTypes) {
			listOfAcctType.add(acctType.name);
		}

		if (this.accountTypeSpinner == null) {
			// 添加Spinner到指定的实例中
			this.accountTypeSpinner = (Spinner) view.findViewById(R.id.spinner_2);

			// 将可选内容与ArrayAdapter连接起来
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					appContext, android.R.layout.simple_spinner_item, listOfAcctType);

			// 设置下拉列表的风格
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// 将adapter 添加到spinner中
			this.accountTypeSpinner.setAdapter(adapter);

			// 设置事件监听
			this.accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Logger.logInfoTag("Trade_PopupLogin", "spinner_2 = " + position);
						TradeLoginPopup.this.app.loginAccountType = 
						TradeLoginPopup.this.app.loginAccountTypes.get(position);
					} 
					public void onNothingSelected(AdapterView<?> arg0) { }
			});
		}
		
		// These rows change with the safety type: the safety-type row itself, the captcha row and
		// the row holding the safety value and its button.
		final View layout_safetype = view.findViewById(R.id.tr_layout_safetype);
		final View layout_yzm = view.findViewById(R.id.tr_layout_yzm);
		final View layout_kltb = view.findViewById(R.id.tr_layout_kltb);
		if (loginConfig.safeTypeEnabled) {
			ArrayList<String> listOfSafeTypes = new ArrayList<String>();
			for (CodeNameValueParser safeType : this.app.accountTypeList) {
				listOfSafeTypes.add(safeType.name);
			}

			if (this.safeTypeSpinner == null) {
				// 添加Spinner到指定的实例中
				this.safeTypeSpinner = (Spinner) view.findViewById(R.id.spinner_safetype);

				// 将可选内容与ArrayAdapter连接起来
				ArrayAdapter<String> adapter = 
					new ArrayAdapter<String>(this.appContext, 
							android.R.layout.simple_spinner_item, listOfSafeTypes);

				// 设置下拉列表的风格
				adapter.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);

				// 将adapter 添加到spinner中
				this.safeTypeSpinner.setAdapter(adapter);

				// 设置事件监听
				this.safeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
							// Each selection stores the item on the application object, where the
							// login button and sendLoginRequest read it, and clears any typed
							// safety value.
							app.accountTypeItem = app.accountTypeList.get(position);
							
							Logger.logDebugTag("Trade_PopupLogin", "onItemSelected--->index = " + position
									+ ", safetype = " + app.accountTypeItem.code);
							
							safeValueEdit.setText("");
							
							// Types 4 and 5 show the safety-value row with a matching button label
							// and hide the captcha; other types hide that row and show the captcha
							// only with tradeShFlag.
							switch (app.accountTypeItem.code) {
							case 4:
								safeValueButton.setText("口令同步");
								
								layout_yzm.setVisibility(View.GONE);
								layout_kltb.setVisibility(View.VISIBLE);
								break;
								
							case 5:
								safeValueButton.setText("短信验证");
								
								layout_yzm.setVisibility(View.GONE);
								layout_kltb.setVisibility(View.VISIBLE);
								break;
								
							default:
								if(QLMobile.tradeShFlag){
									layout_yzm.setVisibility(View.VISIBLE);
								}	
								
								layout_kltb.setVisibility(View.GONE);
								break;
							}
							
						} 
						public void onNothingSelected(AdapterView<?> arg0) { }
				});
				// Starts on the first safety type, the one for which the login button runs
				// validateInput.
				safeTypeSpinner.setSelection(0);
			}
		}
		else { 
			// With safety types off, only the captcha row can show, and only with tradeShFlag.
			layout_safetype.setVisibility(View.GONE);
			
			if(QLMobile.tradeShFlag){
				layout_yzm.setVisibility(View.VISIBLE);
			}	
			
			layout_kltb.setVisibility(View.GONE);
		}
		
		if (loginConfig.safeTypeEnabled) {
			this.safeValueEdit = (EditText) view.findViewById(R.id.edit_safevalue);
			this.safeValueButton = (Button) view.findViewById(R.id.btn_safevalue);
			safeValueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// accountTypeItem is set only by the spinner listener, so a tap before any
					// selection is logged and ignored.
					if(app.accountTypeItem == null){
						Logger.logErrorTag("Trade_PopupLogin", "onClick--->mMyApp.mCur_SafeType==null");
						return;
					}
					switch (app.accountTypeItem.code) {
						case 4:
							Intent intent = new Intent(app.mainTabHost, TradeDTKLActivity1.class);
							app.mainTabHost.startActivity(intent);
							break;
	
						case 5:
							new AlertDialog.Builder(tabHost)
			            		.setTitle("短信验证")
			            		.setMessage("令牌设备忘带的情况下可以通过本功能获取一次性临时口令登录，口令信息将发送到你申请令牌时预留的手机上")
			                	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			                         public void onClick(DialogInterface dialog, int which) {
			                        	 // Requests a one-time code: after checking account and
			                        	 // password, it reconnects the session with tradeHandler
			                        	 // so the reply follows the SMS path, not the login path.
			                        	 account = accountEdit.getText().toString();
			                        	 password = passwordEdit.getText().toString();
			                        	 if (account.length() < 1) {
			                     			MessageToast.showDialog(tabHost, "输入账户不能为空！");
			                     		}	else  if (password.length() < 1) {
			                     			MessageToast.showDialog(tabHost, "输入密码不能为空！");
			                     		} else {
			                     			// Closes an open session first so connect starts a
			                     			// fresh one.
			                     			if (app.tradeSession.isConnected()) {
			                     				Logger.logErrorTag("Trade_PopupLogin", "mBtnLoginListener--->mMyApp.mTradeNet.IsConnected()");
			                	            	app.tradeWaiting = false;
			                	            	app.tradeSession.close();
			                				}
			                     			
											showProgress();
											app.tradeUser = app.getResources().getText(
													R.string.trade_version).toString();							
											app.tradeSession.setHandler(tradeHandler);
											app.tradeSession.connect();
			                     		}
			                         }
			                     })
			                     .setNegativeButton("返回", new DialogInterface.OnClickListener() {
			                         public void onClick(DialogInterface dialog, int which) {
			                         }
			                     })
			                     .create().show();
							break;
	
						default:
							break;
					}
				}
			});
		}
	}
	
	/**
	 * Reloads the "name,code" strings from saveLoginSettings and selects the spinner entry with
	 * the same name, or entry 0 when none matches.
	 */
	private void restoreLoginSettings() {
		PrefStore store = new PrefStore(appContext,
				"trade_loginsettings");

		String values = store.getString("tradelogin_account_att");
		if (values != null) {
			Logger.logDebugTag("Trade_PopupLogin", "initCtrlsValue--->tradelogin_account_att = " + values);
			
			// The parsed value is assigned at once, so it stays on the application object even if
			// its name is not in the current list.
			this.app.loginAccountAtt = new CodeNameParser(values);
			boolean isFind = false;
			
			int indexOfAtt = 0;
			for (CodeNameParser iter : this.app.loginAccountAtts) {
				if (this.app.loginAccountAtt.name.equals(iter.name)) {
					accountAttrSpinner.setSelection(indexOfAtt);
					isFind = true;
					break;
				}
				
				indexOfAtt++;
			}
			
			if (!isFind)
				accountAttrSpinner.setSelection(0);
		}

		values = store.getString("tradelogin_account_type");
		if (values != null) {
			Logger.logDebugTag("Trade_PopupLogin", "initCtrlsValue--->tradelogin_account_type = " + values);
			
			this.app.loginAccountType = new CodeNameFlagParser(values);			
			boolean isFind = false;
			
			int indexOfType = 0;
			for (CodeNameFlagParser iter : this.app.loginAccountTypes) {
				if (this.app.loginAccountType.name.equals(iter.name)) {
					accountTypeSpinner.setSelection(indexOfType);
					isFind = true;
					break;
				}
				
				indexOfType++;
			}
			
			if (!isFind)
				accountTypeSpinner.setSelection(0);
		}
	}

	/**
	 * Called after connecting: builds parameters from the application state and sends either the
	 * extended login with a safety value or the plain login.
	 */
	private void sendLoginRequest() {
		TradeDefaults tradeDefaults 
				= TradeParamsProvider.buildParams(this.app);
		
		// The locals take the defaults' fields under other names: marketType becomes moneyType,
		// decimals becomes market and flag becomes safeType; both send calls pass them in this
		// order.
		int moneyType = tradeDefaults.marketType;
		int accountType = tradeDefaults.accountType;
		int market  = tradeDefaults.decimals;
		int safeType = tradeDefaults.flag;
		
		TradeParamsProvider.setAccount(this.account, this.password);
		
		// Set again so the login reply reaches loginHandler even if another handler was set since
		// connecting.
		this.app.tradeSession.setHandler(loginHandler);
		
		if (this.loginConfig.safeTypeEnabled) {
			Logger.logDebugTag("Trade_PopupLogin", "sendLoginRequest--->account_type = " + accountType
					+ ", account_att = " + moneyType
					+ ", market = " + market
					+ ", safetype = " + safeType);
			
			// Safety type code 1 sends the typed captcha as the safety value; any other code sends
			// safeValueEdit's text.
			this.app.tradeSession.sendLoginExt(accountType, moneyType, market,
					this.account, this.password, safeType, 
					(app.accountTypeItem.code == 1 ? 
							authCodeEdit.getText().toString() : safeValueEdit.getText().toString())); 
		}
		else {
			Logger.logDebugTag("Trade_PopupLogin", "sendLoginRequest--->account_type = " + accountType
					+ ", account_att = " + moneyType
					+ ", market = " + market);
			
			this.app.tradeSession.sendLogin(accountType, moneyType, market, 
					this.account, this.password);
		}
	}
	
	/**
	 * Opens the trade settings screen, first showing the account's settings message in a
	 * non-cancelable dialog when that message is non-empty.
	 */
	private void openTradeSettings() {
		if (this.app.tradeAccountBase.settingsMessage != null 
				&& this.app.tradeAccountBase.settingsMessage.length() > 0) {
			new AlertDialog.Builder(app.mainTabHost)
				.setTitle("提示")
				.setMessage(this.app.tradeAccountBase.settingsMessage)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(app.mainTabHost, TradeSettingPreference.class);
						app.mainTabHost.startActivity(intent);
					}
				})
				.show();
		} 
		else {
			Intent intent = new Intent(app.mainTabHost, TradeSettingPreference.class);
			app.mainTabHost.startActivity(intent);
		}
	}
		
	/* 
	 * Trade Observer Code Segment 
	 */
	Handler tradeHandler = new Handler() { 
		// Messages for the SMS-code path: a connect result sends the account query, arg1 207
		// carries a result table whose text is shown, and the error, timeout and disconnect cases
		// mirror loginHandler.
		public void handleMessage(Message msg) {           
			switch(msg.what) {
			case 200:
				if (msg.arg1 == 0) {
					try {
						Thread.sleep(1000);
						} 
					catch (InterruptedException e) {}
					
					// Like the login path, it waits one second, then builds the parameters and
					// sends the query with the account and password typed in the popup.
					TradeDefaults defaults = TradeParamsProvider.buildParams(app);
					TradeParamsProvider.setAccount(account, password);
					sendAccountRequest(defaults.accountType, defaults.marketType, 
							defaults.decimals, defaults.account, defaults.accountName);
				}
				else if (msg.arg1 == 207) {
					// The table is moved to its first row, and the string at field index 60 is
					// shown in a new dialog that replaces any dialog still showing.
					dismissProgress();
					RecordTable rt = (RecordTable) msg.obj;
					rt.first();
					
					if (messageDialog != null && messageDialog.isShowing()) {
						messageDialog.dismiss();
						messageDialog = null;
					}
					
					String str = rt.getString(60);
					messageDialog = new AlertDialog.Builder(tabHost)
						.setMessage(str)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {		
							}
						}).create();
					
		            messageDialog.show();
				}
				break;
				
			case 201:
				dismissProgress();
				
				String errmsg = (String) msg.obj;
				if (errmsg.length() > 0)
					AlertDialogHelper.show(TradeLoginPopup.this.tabHost, "提示", errmsg);
			
				break;
				
			case 203:
				dismissProgress();
				MessageToast.showDialog(TradeLoginPopup.this.tabHost, "连接超时");
				
				break;
				
			case 204:
				dismissProgress();
				MessageToast.showDialog(TradeLoginPopup.this.tabHost, "连接断开");
				
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Logs the parameters, then sends a money-records query through the shared session using the
	 * popup's stored account and password fields.
	 */
	private void sendAccountRequest(int type, int att, int market, 
			String account, String password) {
		Logger.logDebugTag("Trade_PopupLogin", "sendRequest_207--->"
				+ "type = " + type + ", att = " + att + ", market = " + market
				+ ", account = " + account);
		// Sets tradeHandler so the reply, handled in its arg1 207 branch, comes back to the SMS
		// path.
		this.app.tradeSession.setHandler(this.tradeHandler);
		this.app.tradeSession.queryMoneyRecords(type, att, market, this.account, this.password);
	}
	
}
