package obnonia.qlmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.ui.TradeLoginPopup;
import obnonia.qlmobile.ui.AppDriver;

/**
 * After a trade login, 个人信息 shows the stand-in's personal details, and a changed address is sent and shown on the
 * next query; 预留信息 shows the account's reserved text, refuses an empty one and changes it; 设置 saves the chosen
 * lock time. From the login popup (trade_server.ini offers 动态口令), 口令同步 sends the account with the password of
 * the last login try, which the stand-in checks.
 */
@RunWith(RobolectricTestRunner.class)
public class TradePersonalInfoTest {
	private AppDriver d;

	@Before
	public void startApp() throws Exception {
		d = AppDriver.start();
	}

	@After
	public void stop() {
		d.stop();
	}

	private Activity open(String menu) throws Exception {
		AppDriver.tap(d.current().findViewById(R.id.sub_title_1), menu);
		return started();
	}

	/**
	 * Robolectric only records a started activity. It is built here from the recorded intent so
	 * its extras reach it. An activity must have been started, or the intent is null.
	 */
	private Activity started() throws Exception {
		Intent started = shadowOf(d.app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
		AppDriver.runMainLooper(1000);
		return screen;
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void personalInfoShowsAndChanges() throws Exception {
		d.tradeLogin("10001", "123456");
		Activity info = open("个人信息");
		View root = info.getWindow().getDecorView();
		AppDriver.show("个人信息", root);
		AppDriver.assertOnScreen(root);
		EditText address = info.findViewById(R.id.simple_text_address);
		// The address the server holds for 10001 before the change.
		assertEquals("北京市西城区金融大街01号", address.getText().toString());
		address.setText("上海市浦东新区世纪大道8号");
		// a change is confirmed with the client's name and ID number, which the form leaves blank
		((EditText) info.findViewById(R.id.simple_text_name)).setText("张三");
		((EditText) info.findViewById(R.id.simple_text_identify)).setText("110101198001010001");
		AppDriver.tap(root, "修改");
		AppDriver.runMainLooper(1000);
		System.out.println("[个人信息] " + AppDriver.errorDialog());
		assertEquals("请求已发送", AppDriver.errorDialog());
		AppDriver.tap(root, "查询");
		AppDriver.runMainLooper(1000);
		// 查询 reloads the form from the server, so the new address here shows that the change was
		// stored.
		assertEquals("上海市浦东新区世纪大道8号", address.getText().toString());
		AppDriver.show("个人信息", root);
	}

	@Test
	public void reservedInfoShowsAndChanges() throws Exception {
		d.tradeLogin("10002", "888888");
		AppDriver.tap(d.current().findViewById(R.id.sub_title_1), "查询");
		// 当日委托 is opened first so that after 返回 the tab behind can be shown to still hold it.
		AppDriver.tap(d.current().findViewById(R.id.sub_title_2), "当日委托");
		Activity ylxx = open("预留信息");
		View root = ylxx.getWindow().getDecorView();
		AppDriver.show("预留信息", root);
		EditText old = ylxx.findViewById(R.id.simple_text_old);
		assertEquals("预留信息10002", old.getText().toString());
		// Reset so the latest dialog is the one this tap opens.
		ShadowDialog.reset();
		// The new reserved text is still empty here, so the client refuses it before sending.
		AppDriver.tap(root, "修改");
		// MessageToast's dialog shows its message in its own view
		assertEquals("新预留信息不正确！ |", AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		ShadowDialog.reset();
		((EditText) ylxx.findViewById(R.id.simple_text_new)).setText("芝麻开门");
		AppDriver.tap(root, "修改");
		// The old-text field changes only when the server's reply arrives.
		AppDriver.waitFor(() -> "芝麻开门".equals(old.getText().toString()), 5000);
		AppDriver.show("预留信息", root);
		assertEquals("修改预留信息成功！", AppDriver.errorDialog());
		assertEquals("芝麻开门", old.getText().toString());
		ylxx.finish(); // 返回: the tab behind shows 当日委托 as before, and the menu item opens it again
		assertTrue(AppDriver.show("返回", d.current().findViewById(R.id.view_content)).startsWith("当日委托 | "));
		assertEquals(ylxx.getClass(), open("预留信息").getClass());
	}

	@Test
	public void settingsSaveLockTime() throws Exception {
		d.tradeLogin("10001", "123456");
		PreferenceActivity settings = (PreferenceActivity) open("设置");
		ListView list = settings.getListView();
		AppDriver.show("设置", list);
		// Position 1 is the 交易锁定 entry.
		list.performItemClick(null, 1, 1);
		AppDriver.runMainLooper(300);
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		AppDriver.show("交易锁定", choices.getListView());
		// Choice 1 is 10分钟, saved as the string "10" under the key read below.
		choices.getListView().performItemClick(null, 1, 1);
		AppDriver.runMainLooper(300);
		String saved = settings.getSharedPreferences("trade_setting", Context.MODE_PRIVATE)
				.getString("list_trade_setting_lock_password_timeout", null);
		System.out.println("[设置] lock minutes saved: " + saved);
		assertEquals("10", saved);
	}

	@Test
	public void dynamicPasswordSyncIsAnswered() throws Exception {
		// 李四's account with 张三's password: the login fails and the client syncs his token
		assertEquals("交易密码错误", d.tradeLogin("10002", "123456"));
		TradeLoginPopup popup = (TradeLoginPopup) AppDriver.field(d.tabs, "tradeLoginPopup");
		View login = popup.getContentView();
		((Spinner) login.findViewById(R.id.spinner_safetype)).setSelection(1);
		// Selecting 动态口令 (item 1) lets the 口令同步 button be tapped.
		AppDriver.runMainLooper(300);
		AppDriver.show("交易登录", login);
		AppDriver.tap(login, "口令同步");
		Activity step1 = started();
		AppDriver.show("口令同步第一步", step1.getWindow().getDecorView());
		AppDriver.tap(step1.getWindow().getDecorView(), "下一步");
		Activity step2 = started();
		View root = step2.getWindow().getDecorView();
		EditText account = step2.findViewById(R.id.edit_user);
		// The account is carried over from the last login try.
		assertEquals("10002", account.getText().toString());
		((EditText) step2.findViewById(R.id.edit_password1)).setText("381920");
		((EditText) step2.findViewById(R.id.edit_password2)).setText("720641");
		// Reset so errorDialog stays null until the reply, which the wait below depends on.
		ShadowDialog.reset();
		AppDriver.tap(root, "同步");
		AppDriver.waitFor(() -> AppDriver.errorDialog() != null, 8000);
		System.out.println("[口令同步 10002] " + AppDriver.errorDialog());
		// 10002 with 123456, the password of the last login try, is refused.
		assertEquals("帐号或交易密码错误", AppDriver.errorDialog());
		ShadowDialog.reset();
		// 10001 does take 123456, so the same sync is answered.
		account.setText("10001");
		AppDriver.tap(root, "同步");
		AppDriver.waitFor(() -> AppDriver.errorDialog() != null, 8000);
		System.out.println("[口令同步 10001] " + AppDriver.errorDialog());
		assertEquals("请求已发送", AppDriver.errorDialog());
	}
}
