package obnonia.qlmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.ui.AppDriver;

/**
 * J23: after a trade login, 个人信息 shows the stand-in's personal details, and a changed address is sent and shown on the next query.
 */
@RunWith(RobolectricTestRunner.class)
public class TradePersonalInfoTest {
	private AppDriver d;

	@Before
	public void startApp() throws Exception {
		d = AppDriver.start();
		d.tradeLogin("10001", "123456");
	}

	@After
	public void stop() {
		d.stop();
	}

	private Activity open(String menu) throws Exception {
		AppDriver.tap(d.current().findViewById(R.id.sub_title_1), menu);
		Intent started = shadowOf(d.app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
		AppDriver.runMainLooper(1000);
		return screen;
	}

	@Test
	public void personalInfoShowsAndChanges() throws Exception {
		Activity info = open("个人信息");
		View root = info.getWindow().getDecorView();
		AppDriver.show("个人信息", root);
		EditText address = info.findViewById(R.id.simple_text_address);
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
		assertEquals("上海市浦东新区世纪大道8号", address.getText().toString());
		AppDriver.show("个人信息", root);
	}
}
