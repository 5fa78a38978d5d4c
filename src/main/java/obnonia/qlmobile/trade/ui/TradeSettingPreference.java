/*
 * Builds the trade settings screen in code: a checkbox and a list, both stored in the
 * trade_setting preferences file. Each change is pushed straight into fields of the QLMobile
 * application object. The change listener is registered after the screen is set and removed in
 * onDestroy, so changes reach the app only while this screen exists.
 */
package obnonia.qlmobile.trade.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;

/**
 * 交易设置（首选项方式）：委托确认密码开关和交易密码锁定时间，保存在 trade_setting 中
 */
public class TradeSettingPreference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	QLMobile app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (QLMobile) getApplication();
		app.tradeSettingPreference = this;
		// Must run before any preference is read or attached, so values go to trade_setting and
		// not to the default preferences file.
		getPreferenceManager().setSharedPreferencesName("trade_setting");

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

		CheckBoxPreference commitPref = new CheckBoxPreference(this);
		commitPref.setKey("checkbox_trade_setting_password_commit");
		commitPref.setTitle("委托确认密码");
		// A default is written only when the key has no stored value yet.
		commitPref.setDefaultValue(true);
		screen.addPreference(commitPref);

		ListPreference lockPref = new ListPreference(this);
		lockPref.setKey("list_trade_setting_lock_password_timeout");
		lockPref.setTitle(R.string.trade_lock_title);
		lockPref.setEntries(R.array.trade_setting_lock_password_timeout);
		lockPref.setEntryValues(R.array.trade_setting_lock_password_timeout_values);
		lockPref.setDefaultValue("5");
		screen.addPreference(lockPref);

		setPreferenceScreen(screen);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/** 设置改变时立即交给程序（同 TradeSettingActivity） */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("checkbox_trade_setting_password_commit")) {
			app.settingsChanged = prefs.getBoolean(key, true);
		} else if (key.equals("list_trade_setting_lock_password_timeout")) {
			// The stored value is one of the trade_setting_lock_password_timeout_values entries,
			// parsed to an int: "5" gives 5. The fallback matches the list's default.
			app.lockMinutes = Integer.valueOf(prefs.getString(key, "5"));
		}
	}
}
