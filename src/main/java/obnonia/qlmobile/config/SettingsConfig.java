/*
 * Security settings: a list of parsed password types, plus timeout choices that reuse
 * PasswordConfig.TimeoutOptions; reset() empties both lists.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

import obnonia.qlmobile.trade.request.OrderTypeParser;

// 安全设置: 密码类别(f_3020)、超时(f_3021)
public class SettingsConfig {
	public ArrayList<OrderTypeParser> passwordTypes = new ArrayList<OrderTypeParser>();
	public PasswordConfig.TimeoutOptions timeout = new PasswordConfig.TimeoutOptions();

	public void reset() {
		passwordTypes.clear();
		timeout.reset();
	}
}
