package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;

/**
 * The start, as Android does it from the launcher: the QLMobile application, then SplashActivity, which logs in to the
 * quote server (the stand-in in stubs/quoteserver, on the port qlmobile.cfg names) and goes on to the main tabs.
 * It prints what each screen shows. `mvn test -Dtest=AppStartTest` is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Robolectric's ShadowActivity answers getParent() from its own field, which only its tests set; Android gives
	 * the parent that the activity was attached with: for a screen in a tab, the tab host. */
	@Implements(Activity.class)
	public static class ShadowTabChildActivity extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected Activity getParent() {
			// Robolectric's own value is used when its tests set it; otherwise the parent the
			// framework attached, read from mParent.
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
		}
	}

	/** MainTabHost's tabs start through LocalActivityManager; Robolectric's package manager can't say whether
	 * an intent is for the SDK sandbox, which no intent of this app is. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so LocalActivityManager starts each tab's screen as an ordinary
			// activity.
			return false;
		}
	}

	/** the start reaches the main tabs, each drawn with its title; on the home page a news type shows its items in place of the home page, an
	 * item its text, and 返回首页 brings the home page back */
	@Test
	public void launcherStartReachesTheMainTabs() throws Exception {
		AppDriver d = AppDriver.start();
		try {
			assertTrue(AppDriver.show("MainTabHost", d.tabs.getWindow().getDecorView()).length() > 0);
			StringBuilder titles = new StringBuilder();
			for (int i = 0; i < d.tabs.tabGroup.getChildCount(); i++) {
				// The tabs draw their titles themselves, so each tab is drawn onto a small bitmap
				// and the titles are read from the canvas's recorded text draws. The expected
				// string ends each title with a space.
				Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
				d.tabs.tabGroup.getChildAt(i).draw(canvas);
				for (int t = 0; t < shadowOf(canvas).getTextHistoryCount(); t++) {
					titles.append(shadowOf(canvas).getDrawnTextEvent(t).text);
				}
				titles.append(' ');
			}
			assertEquals("首页 自选 排行 指数 交易 新股 基金 资讯 排名 板块 升级 板块排行 理财 ", titles.toString());
			Activity home = d.current();
			View homePage = home.findViewById(R.id.homepage_view), detail = home.findViewById(R.id.detail);
			// The shown label has a leading space, and find() matches the text exactly.
			assertTrue(AppDriver.waitFor(() -> AppDriver.find(homePage, " 要闻") != null, 5000));
			AppDriver.tap(homePage, " 要闻");
			assertEquals(View.GONE, homePage.getVisibility());
			ListView items = (ListView) home.findViewById(R.id.listview);
			// The quote server answers this news type with two items.
			assertTrue(AppDriver.waitFor(() -> items.getAdapter().getCount() == 2, 5000));
			items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
			AppDriver.runMainLooper(1000);
			String shown = AppDriver.show("HomePageActivity detail", detail);
			assertTrue(shown, shown.contains("A股三大指数小幅收涨") && shown.contains("沪深两市成交温和放大，银行、白酒板块走强。"));
			AppDriver.tap(home.getWindow().getDecorView(), "返回首页");
			assertTrue(homePage.getVisibility() == View.VISIBLE && detail.getVisibility() == View.GONE);
		} finally {
			d.stop();
		}
	}

	@Test
	public void withoutAQuoteServerTheSplashSaysItCannotConnect() throws Exception {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// No AppDriver.launch here: no server listens, so the splash's quote login fails.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the splash's own dialog (another test's leftovers may show theirs)
		AlertDialog dialog = null;
		// Up to 200 rounds of 100 ms. The last alert with a message is kept.
		for (int i = 0; i < 200 && dialog == null; i++) {
			AppDriver.runMainLooper(100);
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).length() > 0) {
					dialog = (AlertDialog) d;
				}
			}
		}
		assertNotNull("no dialog when the quote server can't be reached", dialog);
		String message = String.valueOf(shadowOf(dialog).getMessage());
		System.out.println("[SplashActivity, no quote server] dialog: " + message);
		assertTrue(message.contains("网络连接异常"));
		// A splash that cannot connect starts no next screen.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		// Finished so the splash stops before the next test.
		splash.finish();
	}
}
