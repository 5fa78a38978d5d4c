package obnonia.qlmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.MenuItemInfo;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.ui.AppDriver;

/**
 * The trade menus (trade_server.ini [m_股票]): after a trade login, each menu and each of its items is tapped and
 * the screen it opens is shown in the trade tab's content (or started, for settings and new shares).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeMenuTest {
	private AppDriver d;

	@Before
	public void startApp() throws Exception {
		d = AppDriver.start();
	}

	@After
	public void stop() {
		d.stop();
	}

	@Test
	public void eachMenuItemOpensItsScreen() throws Exception {
		d.tradeLogin("10001", "123456");
		QLMobile app = d.app;
		View host = d.current().getWindow().getDecorView();
		ViewGroup content = d.current().findViewById(R.id.view_content);
		for (MenuItemInfo menu : new ArrayList<>(app.accountStore.getStockMenus())) {
			AppDriver.tap(host.findViewById(R.id.sub_title_1), menu.title);
			if (menu.name.length() == 0 || menu.name.equals("s_设置")) {
				opened(menu.title, content);
				continue;
			}
			for (MenuItemInfo item : new ArrayList<>(app.accountStore.getMenus(menu.name))) {
				AppDriver.tap(host.findViewById(R.id.sub_title_2), item.title);
				opened(menu.title + "/" + item.title, content);
			}
		}
	}

	/** the screen shown in the trade tab's content, or the one started */
	private void opened(String title, ViewGroup content) throws Exception {
		Intent started = shadowOf(d.app).getNextStartedActivity();
		if (started == null) {
			assertEquals(title, 1, content.getChildCount());
			AppDriver.show(title, content);
		} else {
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
			AppDriver.runMainLooper(500);
			AppDriver.show(title + " " + screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
			screen.finish();
		}
	}
}
