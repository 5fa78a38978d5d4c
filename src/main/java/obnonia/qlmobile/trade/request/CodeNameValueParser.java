/*
 * Parses the same two fields as CodeNameParser, name from field 1 and integer code from field 2;
 * empty input keeps the defaults.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.tools.DataUtil;

public class CodeNameValueParser {
	public int code = 0;
	public String name = new String();

	public CodeNameValueParser() {

	}

	public CodeNameValueParser(String rslt) {
		parse(rslt);
	}

	public void parse(String rslt) {
		if (rslt.length() > 0) {
			name = DataUtil.extractField(rslt, 1, ',');
			code = DataUtil.parseIntField(rslt, 2, ',');
		}
	}
}
