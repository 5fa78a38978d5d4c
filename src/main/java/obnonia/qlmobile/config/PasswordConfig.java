/*
 * Groups password-change captions, timeout choices and personal-info hints. typeNames and typeIds
 * are parallel lists, as are timeout.names and timeout.values.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

// 修改密码(f_120)、超时(f_2)、个人信息(f_122)设置
public class PasswordConfig {
	public static class PasswordItem {
		public String name = "";
		public int type;
		public String oldCaption = "";
		public String oldHint = "";
		public String newCaption = "";
		public String newHint = "";
		public String confirmCaption = "";
		public String confirmHint = "";
	}

	public static class TimeoutOptions {
		public ArrayList<String> names = new ArrayList<String>();
		public ArrayList<String> values = new ArrayList<String>();
		public String defaultName = "";
		public String defaultValue = "";

		/**
		 * Clears the two choice lists but keeps defaultName and defaultValue.
		 */
		public void reset() {
			names.clear();
			values.clear();
		}
	}

	public static class HintInfo {
		public String nameHint = "";
		public String idHint = "";
	}

	public ArrayList<String> typeNames = new ArrayList<String>();
	public ArrayList<String> typeIds = new ArrayList<String>();
	public PasswordItem tradePassword = new PasswordItem();
	public PasswordItem fundPassword = new PasswordItem();
	public TimeoutOptions timeout = new TimeoutOptions();
	public HintInfo hintInfo = new HintInfo();

	/**
	 * Empties only the type lists and the timeout choices; the two PasswordItem objects and
	 * hintInfo keep their captions.
	 */
	public void reset() {
		typeNames.clear();
		typeIds.clear();
		timeout.reset();
	}
}
