/*
 * Shows a dialog with the installed version and a second version string held on the app, and
 * enables an update button only when the two differ. The button opens the link stored in
 * app.stockCodeInput through an ACTION_VIEW intent. Cancelling, by back or by an outside touch,
 * makes the tab host reselect its current tab. Views are bound in onCreate after setContentView,
 * so they exist only once the dialog is first shown.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.ui.MainTabHost;

public class UpdateDialog extends Dialog {
	private Context context;
	private MainTabHost tabHost;
	private QLMobile app;

	public UpdateDialog(Context context, int theme, MainTabHost tabHost, QLMobile app) {
		super(context, theme);
		this.context = context;
		this.tabHost = tabHost;
		this.app = app;
		initDialog();
	}
	
	private void initDialog()
	{
		// onCancelListener is a field initialiser, so it is already assigned when this runs from
		// the constructor.
		setOnCancelListener(onCancelListener);
		
		setCanceledOnTouchOutside(true);
		
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_dialog);
		bindVersionViews();
	}
	
	private void bindVersionViews() {
		// 版本号
		final TextView version = (TextView) findViewById(R.id.version);
		version.setText(app.versionInfo.version);
		
		// 最新版本
		final TextView update = (TextView) findViewById(R.id.newest_version);
		// An empty value is replaced on the shared app object itself, so later readers also see
		// the placeholder text.
		if (app.accountPassword.length() == 0)
			app.accountPassword = "未知";
		
		// 升级按钮
		Button btnUpdate = (Button)findViewById(R.id.update);
		// Equal strings mean there is no update: the button is disabled and greyed, and no click
		// listener is attached.
		if (app.versionInfo.version.equals(app.accountPassword)) {
			btnUpdate.setEnabled(false);
			btnUpdate.setClickable(false);
			btnUpdate.setBackgroundResource(R.drawable.bg_setting_gay);
			update.setText("当前是最新版本，无需升级。");
		}
		else {
			update.setText(app.accountPassword);
			btnUpdate.setClickable(true);
			btnUpdate.setEnabled(true);
			btnUpdate.setBackgroundResource(R.drawable.bg_setting_blue);
			btnUpdate.setOnClickListener(onUpdateClick);
		}
		
		
	}
	
	View.OnClickListener onUpdateClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Nothing happens when no link is stored; otherwise the string is parsed as a URI and
			// handed to whatever activity views it.
			if (app.stockCodeInput.length() > 0) {
				// 创建Uri

				Uri uri = Uri.parse(app.stockCodeInput);// 创建Intent

				Intent it = new Intent(Intent.ACTION_VIEW, uri);

				context.startActivity(it);// 将Intent传递给Activity

			}
		}
	};
	
	OnCancelListener onCancelListener = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			tabHost.selectCurrentTab();
		}
	};
}
