package obnonia.qlmobile.trade.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The items of trade.cfg's [login] lists, e.g. 帐号类型=资金帐号,1,0|沪A股东帐号,2,1
@RunWith(RobolectricTestRunner.class)
public class TradeParsersTest {

	@Test
	public void codeNameReadsNameThenCode() {
		CodeNameParser p = new CodeNameParser("融资融券,5");
		assertEquals("融资融券", p.name);
		assertEquals(5, p.code);
		CodeNameValueParser v = new CodeNameValueParser("动态口令,4");
		assertEquals("动态口令", v.name);
		assertEquals(4, v.code);
	}

	@Test
	public void codeNameFlagReadsTheThirdField() {
		CodeNameFlagParser p = new CodeNameFlagParser("沪A股东帐号,2,1");
		assertEquals("沪A股东帐号", p.name);
		assertEquals(2, p.code);
		assertEquals(1, p.flag);
	}

	@Test
	public void missingOrBadNumbersGiveZero() {
		CodeNameFlagParser p = new CodeNameFlagParser("资金帐号,x");
		assertEquals("资金帐号", p.name);
		assertEquals(0, p.code);
		assertEquals(0, p.flag);
		CodeNameParser empty = new CodeNameParser("");
		assertEquals("", empty.name);
	}

	@Test
	public void orderTypeKindGivesTypeAndSubtype() {
		OrderTypeParser limit = new OrderTypeParser("限价委托,2");
		assertEquals("限价委托", limit.name);
		assertEquals(1, limit.type);
		assertEquals(1, limit.subtype);
		OrderTypeParser market = new OrderTypeParser("市价委托,3");
		assertEquals(2, market.type);
		assertEquals(0, market.subtype);
	}

	@Test
	public void parseRecordsSplitsRecordsAndFields() {
		ArrayList<TradeParser.BriefEntry> list = TradeParser.parseRecords("600000,100,200,浦发银行|000001,50,60");
		assertEquals(2, list.size());
		assertEquals("600000", list.get(0).code);
		assertEquals(100, list.get(0).amount);
		assertEquals(200, list.get(0).volume);
		assertEquals("浦发银行", list.get(0).label);
		assertEquals("000001", list.get(1).code);
		assertEquals(60, list.get(1).volume);
		assertEquals("", list.get(1).label);
	}

	@Test
	public void parseRecordsOfNothingIsNull() {
		assertNull(TradeParser.parseRecords(null));
		assertNull(TradeParser.parseRecords(""));
	}
}
