/*
 * Inflates a content layout holding a WebView and loads a bundled asset page in it, with
 * JavaScript on. A progress dialog shows while each page loads and hides when loading finishes or
 * fails. A Handler routes trade reply codes 200–204 to one method each: data, error, lock, timeout
 * and disconnect. The lock, timeout and disconnect alerts reset the trade tab host when confirmed.
 * Only the one-argument constructor builds the view; the AttributeSet constructor leaves context,
 * app and contentView unset.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.ChromeClient;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * 风险测评
 */
public class Layout_Fund_FXCP extends LinearLayout{
	public static final String TAG = Layout_Fund_FXCP.class.getSimpleName();
	
	/**
	 * Non-null only while a loading dialog is showing; showLoading creates one only when none
	 * exists, so repeated page starts do not stack dialogs.
	 */
	private Dialog progressDialog;

	protected View contentView;
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds this view. Codes other than 200–204 are only passed to the base Handler.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				onDataReceived(msg); 
				break;
			case 201:
				onError(msg);
				break;
			case 202:
				onLocked(msg);
				break;
			case 203:
				onTimeout(msg);
				break;
			case 204:
				onDisconnect(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};	
	protected Context context;
	protected QLMobile app;
	
	public Layout_Fund_FXCP(Context context){
		super(context);
		this.app = (QLMobile)context.getApplicationContext();
		// context must be set before initView, which inflates the layout with it.
		this.context = context;
		initView();
	}
	
	public Layout_Fund_FXCP(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	/**
	 * Replaced by each reply with arg1 64.
	 */
	private RecordTable record = new RecordTable();
	private WebView    webView;
	
	private void initView(){
		Logger.logInfoTag(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		if(contentView==null){
			contentView = LayoutInflater.from(context).inflate(R.layout.whzq_openaccount_1, null);
			addView(contentView);
			
			// addView without parameters gives the child generated layout params, so
			// getLayoutParams is non-null here and can be widened to fill the width.
			ViewGroup.LayoutParams par = contentView.getLayoutParams();
			par.width=LayoutParams.FILL_PARENT;
			par.height=LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(par);
		}
		// initWebView searches this view's tree for the WebView, so it runs after the content is
		// added; onViewReady is an empty hook that runs last.
		initWebView();		
		onViewReady();
	}
	
	/**
	 * 初始化loadHTML的参数
	 */
	protected void initWebView(){
		webView =(WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Passwords and form data entered in the page are not saved, and zoom is off.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		webView.setWebChromeClient(new ChromeClient());
	
		webView.addJavascriptInterface(new Object(){
		}, "openaccount");
		
		webView.setWebViewClient(new PageClient());
		// The page comes from the app's assets, not the network.
		webView.loadUrl("file:///android_asset/problem.html");
		webView.requestFocus();
	}
	
	protected void onViewReady(){
		
	}
	
	protected void onDataReceived(Message msg){ 

		// Only arg1 64 is handled: the first row of the RecordTable is selected before reading
		// column 25, whose text is shown in a dialog.
		switch (msg.arg1) {
		case 64:
			record = (RecordTable) msg.obj;
			record.seekRow(0);
			String str = record.getString(25);
			MessageToast.showDialog(context, str)	;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empty hook; the error handlers call it so subclasses can clear a loading state.
	 */
	protected void setLoading(boolean loading) {}

	public void onError(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR");

		setLoading(false);
		
		String s = (String) msg.obj;

		// msg.obj must be a String; an empty message shows no alert.
		if (s.length( ) > 0)
		AlertDialogHelper.show(context, "提示", s);
	}

	public void onTimeout(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");

		setLoading(false);
		// Confirming resets the trade tab host through the application object, as do the lock and
		// disconnect alerts below.
		new AlertDialog.Builder( context)
		.setTitle( R.string.trade_timeout_title )
		.setMessage( R.string.trade_timeout_msg )
		.setPositiveButton( "确定",
							new DialogInterface.OnClickListener( ) {
								public void onClick( DialogInterface dialog, int which ) {
									app.mainTabHost.resetTrade( );
								}
							} ).create( ).show( );
	}

	public void onLocked(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_LOCK");

		setLoading(false);
		new AlertDialog.Builder( context)
		.setTitle( R.string.trade_lock_title )
		.setMessage( R.string.trade_lock_msg )
		.setPositiveButton( "确定",
				new DialogInterface.OnClickListener( ) {
					public void onClick( DialogInterface dialog, int which ) {
						app.mainTabHost.resetTrade( );
					}
				} ).create( ).show( );
	}

	public void onDisconnect(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");

		setLoading(false);
		// Not cancellable, so the user can leave it only through the button that resets trading.
		new AlertDialog.Builder( context)
		.setTitle( R.string.trade_disconnect_title )
		.setMessage( R.string.trade_disconnect_msg ).setCancelable( false )
		.setPositiveButton( "确定",
							new DialogInterface.OnClickListener( ) {
								public void onClick( DialogInterface dialog, int which ) {
									app.mainTabHost.resetTrade( );
								}
							} ).create( ).show( );
	}
	
		public void showLoading() {
		if (progressDialog == null) {
			progressDialog = new Dialog( context, R.style.Theme_TransparentDialog );
			progressDialog.setContentView( new ProgressBar( context ) );
			progressDialog.setCancelable( true );
			progressDialog.setCanceledOnTouchOutside( true );
			progressDialog.show( );
		}
	}
	
	/**
	 * cancel() closes the dialog, and nulling the field lets the next page start create a new one.
	 */
	public void hideLoading() {
		if ( progressDialog != null ) {
			progressDialog.cancel( );
			progressDialog = null;
		}
	}
	
	public class PageClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Logger.logInfoTag(TAG,"url===" + url);
			view.loadUrl(url);

			return true ;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) { 
			showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoading(); 
		}
		
		/**
		 * Hides the loading dialog on a load error as well, so a failed page does not leave it
		 * showing.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
			hideLoading(); 
		}
	} 

}
