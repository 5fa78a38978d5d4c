/*
 * Shows the about screen in a window without a title bar, taking the app, context and search popup
 * setup from BaseActivity.
 */
package obnonia.qlmobile.ui;

import android.os.Bundle;
import android.view.Window;

import obnonia.qlmobile.tablet.yinhe.hk.R;

public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
}
