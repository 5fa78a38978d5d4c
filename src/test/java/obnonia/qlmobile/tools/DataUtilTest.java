/*
 * Checks DataUtil's splitting of delimited settings strings into fields, its integer parsing of
 * those fields with fallbacks, and its fixed-point formatting of prices scaled by 10000.
 */
package obnonia.qlmobile.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataUtilTest {

	// a value of trade_server.ini: entries split by '|', parts by ','
	private static final String TYPES = "资金帐号,1,0| 沪A股东帐号 ,2,1|深A股东帐号,2,2";

	@Test
	public void splitsSettingsValues() {
		// Field indexes start at 1, and the entry keeps its surrounding spaces.
		assertEquals("沪A股东帐号 ,2,1", DataUtil.extractField(TYPES, 2, '|'));
		// The name field taken from that entry comes back trimmed.
		assertEquals("沪A股东帐号", DataUtil.extractField(DataUtil.extractField(TYPES, 2, '|'), 1, ','));
		assertEquals(2, DataUtil.parseIntField(DataUtil.extractField(TYPES, 3, '|'), 2, ','));
		assertEquals("127.0.0.1", DataUtil.extractField("127.0.0.1:8001", 1, ':'));
		assertEquals(8001, DataUtil.parseIntField("127.0.0.1:8001", 2, ':'));
	}

	@Test
	public void missingOrBadFields() {
		// A field past the last one gives an empty string.
		assertEquals("", DataUtil.extractField(TYPES, 4, '|'));
		assertEquals(0, DataUtil.parseIntField("资金帐号,x", 2, ','));
		// An empty field gives the default passed last.
		assertEquals(1, DataUtil.extractIntField("股票,,m_股票", 2, ',', 1));
		assertEquals("a", DataUtil.extractField("a,b\nc,d", 1, ','));
	}

	// prices are scaled by 10000; rounding carries into the integer part
	@Test
	public void roundsScaledPrices() {
		// 79960 is 7.996, which rounds up to 8.00.
		assertEquals("8.00", DataUtil.formatScaled(79960, 2));
		assertEquals("3050.00", DataUtil.formatScaled(30499960, 2));
		assertEquals("-7.81", DataUtil.formatScaled(-78140, 2));
		assertEquals("17391.0", DataUtil.formatScaled(173909679, 1));
	}
}
