/*
 * Splits a comma-separated record into a name and a numeric kind, then decodes the kind into a
 * type/subtype pair.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.tools.DataUtil;

public class OrderTypeParser {
	public int type;
	public int subtype;
	public String name = new String();

	public OrderTypeParser() {

	}

	public OrderTypeParser(String rslt) {
		parse(rslt);
	}

	public void parse(String rslt) {
		if (rslt.length() > 0) {
			int kind;

			name = DataUtil.extractField(rslt, 1, ',');
			kind = DataUtil.parseIntField(rslt, 2, ',');
			// Kind 3 gives type 2, subtype 0; unknown kinds leave type and subtype unchanged.
			switch (kind) {
			case 1:
				type = 1;
				subtype = 0;
				break;
			case 2:
				type = 1;
				subtype = 1;
				break;
			case 3:
				type = 2;
				subtype = 0;
				break;
			case 4:
				type = 2;
				subtype = 1;
				break;
			}
		}
	}
}
