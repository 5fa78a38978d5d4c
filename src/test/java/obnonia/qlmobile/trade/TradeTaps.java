package obnonia.qlmobile.trade;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.ui.TradeLoginPopup;
import obnonia.qlmobile.ui.AppDriver;

/** Taps shared by the fund and margin job tests: the login popup, buttons by caption, dialogs, list rows. */
class TradeTaps {
	/** fills the trade login popup the tab opened (account attribute at attribute, or -1) and logs in */
	static void login(AppDriver d, String account, String password, int attribute) throws Exception {
		// The popup is a private field of the tab host, so the tab must already have opened it; a
		// null means the tab showed something else.
		TradeLoginPopup popup = (TradeLoginPopup) AppDriver.field(d.tabs, "tradeLoginPopup");
		assertNotNull("no trade login popup", popup);
		View view = popup.getContentView();
		// -1 keeps the account attribute as shown. The looper runs after a selection because the
		// spinner tells its listener through the main thread, and that must happen before the
		// fields are typed.
		if (attribute >= 0) {
			((Spinner) view.findViewById(R.id.spinner_account_attribute)).setSelection(attribute);
			AppDriver.runMainLooper(200);
		}
		((EditText) view.findViewById(R.id.edit_user)).setText(account);
		((EditText) view.findViewById(R.id.et_pwd)).setText(password);
		((EditText) view.findViewById(R.id.et_authCode)).setText((String) AppDriver.field(popup, "authCodeValue"));
		// The captcha is copied from the popup's own field, so the login passes without reading
		// the image.
		view.findViewById(R.id.btn_trade_login).performClick();
		// Either flag ends the wait: logged in, or the app waiting on a further step. The 1.5 s
		// after it lets the screens and dialogs that follow arrive.
		AppDriver.waitFor(() -> d.app.tradeLoggedIn || d.app.tradeWaiting, 15000);
		AppDriver.runMainLooper(1500);
	}

	/** the HK mode's trade login: logged in, the risk disclosure (风险披露说明) shows and is accepted */
	static void hkLogin(AppDriver d, String account, String password) throws Exception {
		// tradeLogin's returned error message is not looked at here; a failed login surfaces as
		// the missing disclosure below.
		d.tradeLogin(account, password);
		assertTrue("no risk disclosure", AppDriver.waitFor(() -> lastAlert() != null
				&& "风险披露说明".equals(String.valueOf(shadowOf(lastAlert()).getTitle())), 15000));
		// The trade tab host is only checked after the disclosure is accepted.
		ok(lastAlert());
		assertTrue(AppDriver.waitFor(() -> d.app.tradeTabHostTrade != null, 5000));
	}

	/**
	 * Fails when no shown view carries exactly this text. The 800 ms lets the app answer the
	 * click.
	 */
	static void tap(View root, String text) throws InterruptedException {
		TextView v = AppDriver.find(root, text);
		assertNotNull("no " + text, v);
		v.performClick();
		AppDriver.runMainLooper(800);
	}

	/**
	 * Sets an order form's price (setPrice: typed, or a row of its book tapped) and waits for the form to show its
	 * maximum (可买/可卖, in max) for that price: the form asks it after the price changes (146/26, a second later) and
	 * its answer resets the quantity, so the quantity is typed after it.
	 */
	static void maxAt(TextView max, Runnable setPrice) throws InterruptedException {
		// A one-element array, so the anonymous watcher can count into a local the method reads.
		int[] shown = { 0 };
		android.text.TextWatcher answer = new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(android.text.Editable s) {
				shown[0]++;
			}
		};
		// The watcher is added before setPrice runs, so an answer that lands during the run is
		// counted. Any text change counts, including one the form makes itself. It is removed
		// after the wait, so later edits no longer count.
		max.addTextChangedListener(answer);
		setPrice.run();
		assertTrue("no maximum shown for the price", AppDriver.waitFor(() -> shown[0] > 0, 8000));
		max.removeTextChangedListener(answer);
	}

	/** the last alert shown (progress dialogs left out), or null */
	static AlertDialog lastAlert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searched newest first. ProgressDialog extends AlertDialog, so it has to be ruled out by
		// name.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** waits for a new alert after the given one; prints and returns its message */
	static String nextAlert(AlertDialog before, long millis) throws InterruptedException {
		// A timeout is not a failure here: it leaves the last alert equal to before, and the
		// result is then null. Alerts are told apart by identity, not by text.
		AppDriver.waitFor(() -> lastAlert() != before && lastAlert() != null, millis);
		AlertDialog a = lastAlert();
		String m = a == before ? null : String.valueOf(shadowOf(a).getMessage());
		System.out.println("[dialog] " + (a == before ? "none" : shadowOf(a).getTitle() + ": " + m));
		return m;
	}

	static void press(AlertDialog a, int which) throws InterruptedException {
		a.getButton(which).performClick();
		AppDriver.runMainLooper(1500);
	}

	static void ok(AlertDialog a) throws InterruptedException {
		press(a, DialogInterface.BUTTON_POSITIVE);
	}

	/** the first list under v, or null */
	static ListView list(View v) {
		// Depth first, in child order, so the first list found is the topmost one in layout order;
		// v itself counts.
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** the rows a list shows, each as its texts */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Without a convertView every position gets a freshly made row, so rows not laid out
			// on screen are read too. Rows with no shown text are left out.
			View row = a.getView(i, null, list);
			if (row != null && AppDriver.texts(row).length() > 0) {
				rows.add(AppDriver.texts(row));
			}
		}
		return rows;
	}
}
