package obnonia.qlmobile.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;

/**
 * K-line indicator settings: the K-line view's setting buttons open KlineSettingDialog, a picker is changed and saved
 * to setting.ini; at the next start QLMobile.loadSettingsFile reads it back into the periods the K-line view draws with.
 */
@RunWith(RobolectricTestRunner.class)
public class KlineSettingsTest {

	private final QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void maPeriodSavedInTheDialogIsReadBackAtTheNextStart() throws Exception {
		KLineView kline = klineView();
		AlertDialog dialog = openSettings(kline, "settingButton");
		assertEquals("均线 参数设置", String.valueOf(shadowOf(dialog).getTitle()));
		assertEquals("平均线1", ((TextView) dialog.findViewById(R.id.text1)).getText().toString());
		NumberPicker ma1 = (NumberPicker) dialog.findViewById(R.id.numpicker1);
		assertEquals(5, ma1.getCurrent());
		View save = dialog.findViewById(R.id.bset);
		assertFalse("save is off until a picker changes", save.isClickable());
		plus(ma1, 2);
		assertTrue(save.isClickable());
		save.performClick();
		assertFalse(dialog.isShowing());
		assertEquals("0 7 10 20 60 120 250", Files.readAllLines(settingFile().toPath()).get(0));

		QLMobile.defaultColumnsA = KlineSettingDialog.defaultMaPeriods6.clone(); // a new process
		app.loadSettingsFile();
		assertArrayEquals(new int[] { 7, 10, 20, 60, 120, 250 }, QLMobile.defaultColumnsA);
		assertArrayEquals("the defaults stay as shipped", new int[] { 5, 10, 20, 60, 120, 250 },
				KlineSettingDialog.defaultMaPeriods6);
	}

	@Test
	public void biasPeriodsSavedForTheSubChartAreTheOnesBiasIsDrawnWith() throws Exception {
		KLineView kline = klineView();
		kline.setTechType(6);
		AlertDialog dialog = openSettings(kline, "techSettingButton");
		assertEquals("BIAS 参数设置", String.valueOf(shadowOf(dialog).getTitle()));
		plus((NumberPicker) dialog.findViewById(R.id.numpicker1), 1);
		dialog.findViewById(R.id.bset).performClick();
		assertTrue(Files.readAllLines(settingFile().toPath()).contains("6 7 6"));

		QLMobile.defaultColumnsG = KlineSettingDialog.defaultBiasPeriods.clone();
		app.loadSettingsFile();
		assertArrayEquals(new int[] { 7, 6 }, QLMobile.defaultColumnsG);
		assertArrayEquals(new int[] { 14 }, QLMobile.defaultColumnsH);
		// drawBias takes N and M from these two periods (CCI has one)
		kline.chart.draw(new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void resetShowsTheShippedDefaultsEvenAfterASave() throws Exception {
		KLineView kline = klineView();
		AlertDialog dialog = openSettings(kline, "settingButton");
		plus((NumberPicker) dialog.findViewById(R.id.numpicker1), 2);
		dialog.findViewById(R.id.bset).performClick();

		dialog = openSettings(kline, "settingButton");
		NumberPicker ma1 = (NumberPicker) dialog.findViewById(R.id.numpicker1);
		assertEquals(7, ma1.getCurrent());
		plus((NumberPicker) dialog.findViewById(R.id.numpicker2), 1);
		dialog.findViewById(R.id.breset).performClick();
		assertEquals(5, ma1.getCurrent());
		assertEquals(10, ((NumberPicker) dialog.findViewById(R.id.numpicker2)).getCurrent());
		dialog.findViewById(R.id.bset).performClick();
		assertEquals("0 5 10 20 60 120 250", Files.readAllLines(settingFile().toPath()).get(0));
	}

	@Test
	public void emptyFileAndZeroPeriodsFallBackToTheDefaults() throws Exception {
		assertTrue("the first start leaves an empty setting.ini", settingFile().exists());
		assertEquals(0, settingFile().length());
		QLMobile.defaultColumnsA = new int[] { 1, 2, 3, 4, 5, 6 };
		QLMobile.defaultColumnsK = new int[] { 1, 2 };
		app.loadSettingsFile();
		assertArrayEquals(KlineSettingDialog.defaultMaPeriods6, QLMobile.defaultColumnsA);
		assertArrayEquals(KlineSettingDialog.defaultWrPeriods, QLMobile.defaultColumnsK);

		try (FileWriter w = new FileWriter(settingFile())) {
			w.write("0 0 0 0 0 0 0\n3 10 20 5\n10 0 0\n");
		}
		QLMobile.defaultColumnsA = new int[] { 1, 2, 3, 4, 5, 6 };
		QLMobile.defaultColumnsK = new int[] { 1, 2 };
		app.loadSettingsFile();
		assertArrayEquals(new int[] { 5, 10, 20, 60, 120, 250 }, QLMobile.defaultColumnsA);
		assertArrayEquals(new int[] { 10, 20, 5 }, QLMobile.defaultColumnsD);
		assertArrayEquals(new int[] { 10, 6 }, QLMobile.defaultColumnsK);
	}

	private KLineView klineView() {
		KLineView kline = new KLineView(activity);
		activity.setContentView(kline);
		kline.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		kline.layout(0, 0, 480, 600);
		return kline;
	}

	private static AlertDialog openSettings(KLineView kline, String button) throws Exception {
		Field f = KLineView.class.getDeclaredField(button);
		f.setAccessible(true);
		((View) f.get(kline)).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void plus(NumberPicker picker, int times) {
		for (int i = 0; i < times; i++) {
			picker.getChildAt(2).performClick();
		}
	}

	private File settingFile() {
		return new File(app.getFilesDir().getParent(), "setting.ini");
	}
}
