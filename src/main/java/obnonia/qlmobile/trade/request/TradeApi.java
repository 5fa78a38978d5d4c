/*
 * Turns each trade operation into a keyed request record and submits it. Every method creates a
 * new RecordTable and writes an account value under key 1, usually
 * qlMobile.tradeAccountBase.accountId. It writes qlMobile.tradeAccountBase.certificateNo under key
 * 2, adds its own arguments under fixed integer keys, then calls the inherited sendRecord with two
 * numbers and returns that int unchanged. The first number is 146 for all methods except
 * queryLoginInfo and submitRecord, which pass 148; the second selects the operation. The only
 * shared state is qlMobile, and tradeAccountBase is read on every call, so it must be filled
 * before any request is built and later changes apply to later requests.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tools.Logger;

/**
 * Each RecordTable is local to one call and handed straight to sendRecord. Several methods reuse
 * the same second number and differ only in which extra keys they add. Editing the key set of one
 * variant changes only that request, not its siblings, because none of these methods calls
 * another.
 */
public class TradeApi extends TradeClient
{
    
    /**
     * Hands the application object to TradeClient. The methods below read the account and
     * certificate through the inherited qlMobile field on every call rather than copying them
     * here.
     */
    public TradeApi(QLMobile mQlMobile) {
        super(mQlMobile);
    }
    
    /**
     * Carries only the two identity keys, with request number 2. queryCapital, queryReport and
     * queryExtraReport build the same two-key table and differ only in their numbers: 90, 93 and
     * 145.
     */
    @Override
    public int queryAccount() {
        RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        return sendRecord(146, 2, recordTable);
    }
    
    /**
     * Adds one under key 8 and a zero-length byte array under key 0; only this method and
     * queryOrdersByCode write key 0. Both use request number 20, so the two requests differ only
     * in whether key 5 is present.
     */
    @Override
    public int queryOrders(final String one, final int ignored) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(8, one);
        recordTable.putBytes(0, new byte[0]);
        return sendRecord(146, 20, recordTable);
    }
    
    /**
     * Watch the argument order: one goes to key 5 and two to key 8. The value queryOrders sends
     * under key 8 as one must be passed here as two.
     */
    @Override
    public int queryOrdersByCode(final String one, final String two, final int ignored) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putString(8, two);
        recordTable.putBytes(0, new byte[0]);
        return sendRecord(146, 20, recordTable);
    }
    
    /**
     * Writes the two ints under keys 11 and 12 with request number 5. queryHoldings (3),
     * queryOrderDetail (10) and queryFee (127) build exactly the same table, so the request number
     * alone separates them. Swapping a number sends a different operation with identical data.
     */
    @Override
    public int sendSessionInfo(final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        return sendRecord(146, 5, recordTable);
    }
    
    /**
     * Same four keys as sendSessionInfo; only the request number 3 differs.
     */
    @Override
    public int queryHoldings(final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        return sendRecord(146, 3, recordTable);
    }
    
    /**
     * Pairs the ints under 11 and 12 with one and two under keys 31 and 32, using number 4.
     * changeOrder has the same signature but writes its strings under 33 and 34 with number 9. The
     * keys, not the parameter names, decide which operation the strings feed.
     */
    @Override
    public int placeOrder(final int eleven, final int twelve, final String one, final String two) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putString(31, one);
        recordTable.putString(32, two);
        return sendRecord(146, 4, recordTable);
    }
    
    /**
     * Writes one and two under keys 20 and 21, five under key 8, and the byte b under key 7
     * through putByte, with request number 15. cancelOrder fills the same keys from the same
     * parameters and uses 14, so the two must change together when this layout changes.
     */
    @Override
    public int placeConditionOrder(final int unusedFirst, final int unusedSecond, final String one, final String two, final String five, final byte b) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(20, one);
        recordTable.putString(21, two);
        recordTable.putString(8, five);
        recordTable.putByte(7, b);
        return sendRecord(146, 15, recordTable);
    }
    
    /**
     * Same layout as placeConditionOrder with request number 14. The byte argument goes through
     * putByte, not putInt, so key 7 keeps the byte type in both requests.
     */
    @Override
    public int cancelOrder(final int unusedFirst, final int unusedSecond, final String one, final String two, final String five, final byte b) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(20, one);
        recordTable.putString(21, two);
        recordTable.putString(8, five);
        recordTable.putByte(7, b);
        return sendRecord(146, 14, recordTable);
    }
    
    /**
     * Key 33 holds a string here, an int in queryTrades and another string in placeOrderWithName.
     * A key number's type therefore depends on the request, not on one schema shared by all
     * methods.
     */
    @Override
    public int changeOrder(final int eleven, final int twelve, final String one, final String two) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putString(33, one);
        recordTable.putString(34, two);
        return sendRecord(146, 9, recordTable);
    }
    
    /**
     * Same table as sendSessionInfo, sent with request number 10.
     */
    @Override
    public int queryOrderDetail(final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        return sendRecord(146, 10, recordTable);
    }
    
    /**
     * Mixes string and int keys. one, two and five go to keys 5, 8 and 20 as strings, and seven,
     * twenty_one, six and thirty_three go to 7, 21, 6 and 33 as ints. Parameter names match their
     * keys except one (5), two (8) and five (20), so match callers by key position when changing
     * this.
     */
    @Override
    public int queryTrades(final String one, final int seven, final String two, final String five, final int twenty_one, final int six, final int thirty_three, final int ignored) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, two);
        recordTable.putString(20, five);
        recordTable.putInt(21, twenty_one);
        recordTable.putInt(6, six);
        recordTable.putInt(33, thirty_three);
        return sendRecord(146, 26, recordTable);
    }
    
    /**
     * Builds exactly queryTrades' table plus twenty_two under key 22, still with request number
     * 26. twenty_two is passed to putString with no null or empty check, unlike the optional keys
     * in queryAccountByName.
     */
    @Override
    public int queryTradesFiltered(final String one, final int seven, final String two, final String five, final int twenty_one, final int six, final int thirty_three, final int ignored, final String twenty_two) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, two);
        recordTable.putString(20, five);
        recordTable.putInt(21, twenty_one);
        recordTable.putInt(6, six);
        recordTable.putInt(33, thirty_three);
        recordTable.putString(22, twenty_two);
        return sendRecord(146, 26, recordTable);
    }
    
    /**
     * Base form of request 27, with string keys 5, 8 and 20 and int keys 7, 23 and 21. Each of the
     * three variants below repeats these eight puts and adds one key: a string under 10, an int
     * under 24, or a string under 22.
     */
    @Override
    public int queryDeliveries(final String one, final int seven, final String two, final String five, final int twenty_three, final int twenty_one) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, two);
        recordTable.putString(20, five);
        recordTable.putInt(23, twenty_three);
        recordTable.putInt(21, twenty_one);
        return sendRecord(146, 27, recordTable);
    }
    
    /**
     * The only extra key is 10. Because none of the request-27 methods calls another, a change to
     * the base layout needs the same edit in all four.
     */
    @Override
    public int queryDeliveriesByName(final String one, final int seven, final String two, final String five, final int twenty_three, final int twenty_one, final String ten) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, two);
        recordTable.putString(20, five);
        recordTable.putInt(23, twenty_three);
        recordTable.putInt(21, twenty_one);
        recordTable.putString(10, ten);
        return sendRecord(146, 27, recordTable);
    }
    
    /**
     * twenty_four is written with putInt, so key 24 carries an int here. queryStock writes a
     * string under 24 and submitApplication writes it with putChars.
     */
    @Override
    public int queryDeliveriesByDate(final String one, final int seven, final String two, final String five, final int twenty_three, final int twenty_one, final int twenty_four) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, two);
        recordTable.putString(20, five);
        recordTable.putInt(23, twenty_three);
        recordTable.putInt(21, twenty_one);
        recordTable.putInt(24, twenty_four);
        return sendRecord(146, 27, recordTable);
    }
    
    /**
     * Key 22 holds a string here, whereas queryBatch, changePassword and queryRisk write an int
     * under 22.
     */
    @Override
    public int queryDeliveriesByCode(final String one, final int seven, final String two, final String five, final int twenty_three, final int twenty_one, final String twenty_two) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, two);
        recordTable.putString(20, five);
        recordTable.putInt(23, twenty_three);
        recordTable.putInt(21, twenty_one);
        recordTable.putString(22, twenty_two);
        return sendRecord(146, 27, recordTable);
    }
    
    /**
     * Names and keys diverge here: two goes to key 21, eight to key 8, twenty_three to key 23, and
     * the int twenty_two to key 22. The table is sent with request number 28.
     */
    @Override
    public int queryBatch(final String one, final String ten, final String two, final String eight, final int seven, final int twenty_five, final int twenty_two, final String twenty_three, final int ignored) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(7, seven);
        recordTable.putString(5, one);
        recordTable.putString(10, ten);
        recordTable.putString(21, two);
        recordTable.putString(8, eight);
        recordTable.putInt(25, twenty_five);
        recordTable.putInt(22, twenty_two);
        recordTable.putString(23, twenty_three);
        return sendRecord(146, 28, recordTable);
    }
    
    /**
     * one and two go to keys 20 and 21 as strings and the int to key 22, with number 25. queryRisk
     * writes the same three keys plus an int under 7 and uses 16.
     */
    @Override
    public int changePassword(final String one, final String two, final int twenty_two) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(20, one);
        recordTable.putString(21, two);
        recordTable.putInt(22, twenty_two);
        return sendRecord(146, 25, recordTable);
    }
    
    /**
     * Key 20 is optional: null or "" leaves it out. For example, "abc" adds key 20, while "" sends
     * the same two-key table as queryAccount but with request number 40.
     */
    @Override
    public int queryAccountByName(final String twenty) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        if (twenty != null && twenty.length() > 0) {
            recordTable.putString(20, twenty);
        }
        return sendRecord(146, 40, recordTable);
    }
    
    /**
     * When multiBankList has entries, one must be non-null and each entry's cardNo must be
     * non-null, because compareToIgnoreCase throws NullPointerException on null. The match ignores
     * case and the first hit wins. With entries ("ab", "A1") then ("AB", "A2") and one = "Ab", key
     * 1 gets "A1". A matched accountNo that is null or empty falls back to accountId, as does no
     * match.
     */
    @Override
    public int placeOrderWithName(final String one, final String two, final int six_value, final String six, final int thirty_four, final String eight, final String fourteen) {
        final RecordTable recordTable = new RecordTable();
        // Prefer the account bound to the matching bank entry, else the main account
        String s = new String();
        for (final TradeData.MultiBankInfo multiBankInfo : qlMobile.tradeAccountBase.multiBankList) {
            if (multiBankInfo.cardNo.compareToIgnoreCase(one) == 0) {
                s = multiBankInfo.accountNo;
                break;
            }
        }
        recordTable.putString(1, (s != null && s.length() > 0) ? s : qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        // one is used twice: as the lookup key above and as the string under key 20.
        recordTable.putString(20, one);
        recordTable.putString(22, two);
        // The int six_value goes to key 6 while the string six goes to key 33, so the name six
        // does not mark key 6 here. The request is sent with number 41.
        recordTable.putInt(6, six_value);
        recordTable.putString(33, six);
        recordTable.putInt(34, thirty_four);
        recordTable.putString(13, eight);
        recordTable.putString(14, fourteen);
        return sendRecord(146, 41, recordTable);
    }
    
    /**
     * Repeats the account lookup of placeOrderWithName with the same null rules for one and
     * cardNo, but sends number 43. It puts the string six under key 14, where placeOrderWithName
     * puts fourteen, and writes nothing under 33 or 34.
     */
    @Override
    public int placeOrderSimple(final String one, final String two, final int six_value, final String six, final String eight) {
        final RecordTable recordTable = new RecordTable();
        // Prefer the account bound to the matching bank entry, else the main account
        String s = new String();
        for (final TradeData.MultiBankInfo multiBankInfo : qlMobile.tradeAccountBase.multiBankList) {
            if (multiBankInfo.cardNo.compareToIgnoreCase(one) == 0) {
                s = multiBankInfo.accountNo;
                break;
            }
        }
        recordTable.putString(1, (s != null && s.length() > 0) ? s : qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(20, one);
        recordTable.putString(22, two);
        recordTable.putInt(6, six_value);
        recordTable.putString(14, six);
        recordTable.putString(13, eight);
        return sendRecord(146, 43, recordTable);
    }
    
    /**
     * Key 35 follows the same optional rule as key 20 in queryAccountByName: it is written only
     * for a non-null, non-empty argument.
     */
    @Override
    public int queryAuthorization(final String thirty_five) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        if (thirty_five != null && thirty_five.length() > 0) {
            recordTable.putString(35, thirty_five);
        }
        return sendRecord(146, 44, recordTable);
    }
    
    /**
     * Identity-only request with number 90.
     */
    @Override
    public int queryCapital() {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        return sendRecord(146, 90, recordTable);
    }
    
    /**
     * Names do not match keys for one (13) and six (50). transferOut shares keys 43, 13, 6 and 54
     * with this request but uses number 92 instead of 91.
     */
    @Override
    public int transferIn(final int forty_three, final String one, final String forty_nine, final String six, final String thirty_three, final int six_value, final int fifty_four) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(43, forty_three);
        recordTable.putString(13, one);
        recordTable.putString(49, forty_nine);
        recordTable.putString(50, six);
        recordTable.putString(33, thirty_three);
        recordTable.putInt(6, six_value);
        recordTable.putInt(54, fifty_four);
        return sendRecord(146, 91, recordTable);
    }
    
    /**
     * The only method that takes key 1 from its caller rather than from tradeAccountBase or the
     * bank lookup. one is sent as the account while the certificate still comes from
     * tradeAccountBase, so the caller decides which account the request names.
     */
    @Override
    public int transferOut(final String one, final int forty_three, final String two, final int six, final int fifty_four) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, one);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(43, forty_three);
        recordTable.putString(13, two);
        recordTable.putInt(6, six);
        recordTable.putInt(54, fifty_four);
        return sendRecord(146, 92, recordTable);
    }
    
    /**
     * Identity-only request with number 93.
     */
    @Override
    public int queryReport() {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        return sendRecord(146, 93, recordTable);
    }
    
    /**
     * Uses the same string keys 20 and 21 as changePassword and adds seven under key 7.
     */
    @Override
    public int queryRisk(final String one, final String two, final int twenty_two, final int seven) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(20, one);
        recordTable.putString(21, two);
        recordTable.putInt(22, twenty_two);
        recordTable.putInt(7, seven);
        return sendRecord(146, 16, recordTable);
    }
    
    /**
     * two goes to key 8, next to the int pair under 11 and 12 and an int under 22; the request
     * number is 103.
     */
    @Override
    public int queryFundFlow(final int twenty_two, final String two, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(22, twenty_two);
        recordTable.putString(8, two);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        return sendRecord(146, 103, recordTable);
    }
    
    /**
     * Shares the 5, 8, 10 and 7 keys with modifyReport and queryRate but adds the int pair 11 and
     * 12, using number 102.
     */
    @Override
    public int queryStatement(final String one, final String ten, final String two, final int seven, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putString(10, ten);
        recordTable.putString(8, two);
        recordTable.putInt(7, seven);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        return sendRecord(146, 102, recordTable);
    }
    
    /**
     * Key 20 is an int here and key 21 a string, the reverse of queryTrades, where 20 is a string
     * and 21 an int.
     */
    @Override
    public int queryStock(final String one, final int seven, final String two, final int twenty, final String twenty_one, final int twenty_two, final String twenty_four, final String twenty_five) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, two);
        recordTable.putInt(20, twenty);
        recordTable.putString(21, twenty_one);
        recordTable.putInt(22, twenty_two);
        recordTable.putString(24, twenty_four);
        recordTable.putString(25, twenty_five);
        return sendRecord(146, 100, recordTable);
    }
    
    /**
     * The smallest string-keyed query: one under 5, seven under 7 and ten under 10, with number
     * 101.
     */
    @Override
    public int queryRate(final String one, final int seven, final String ten) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(10, ten);
        return sendRecord(146, 101, recordTable);
    }
    
    /**
     * Most methods put one under key 5, but here it goes to key 8, with seven under 7 and an int
     * under 22; the number is 19.
     */
    @Override
    public int queryLimit(final String one, final int seven, final int twenty_two) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(7, seven);
        recordTable.putString(8, one);
        recordTable.putInt(22, twenty_two);
        return sendRecord(146, 19, recordTable);
    }
    
    /**
     * two goes to key 23, not 8. queryTransferRecords reuses keys 22, 23 and 25 with the same
     * parameters and adds five more.
     */
    @Override
    public int queryTransfer(final int twenty_two, final String two, final String twenty_five) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(22, twenty_two);
        recordTable.putString(23, two);
        recordTable.putString(25, twenty_five);
        return sendRecord(146, 21, recordTable);
    }
    
    /**
     * Eleven keys in all, with number 22. twenty_seven is the only int among keys 27 to 30, and
     * twenty_eight is written before it.
     */
    @Override
    public int queryTransferRecords(final String one, final int seven, final int twenty_two, final String two, final String twenty_five, final String twenty_eight, final int twenty_seven, final String twenty_nine, final String thirty) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putInt(22, twenty_two);
        recordTable.putString(23, two);
        recordTable.putString(25, twenty_five);
        recordTable.putString(28, twenty_eight);
        recordTable.putInt(27, twenty_seven);
        recordTable.putString(29, twenty_nine);
        recordTable.putString(30, thirty);
        return sendRecord(146, 22, recordTable);
    }
    
    /**
     * Key 20 carries an int here; the request number is 200.
     */
    @Override
    public int queryNotice(final int twenty) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(20, twenty);
        return sendRecord(146, 200, recordTable);
    }
    
    /**
     * Keys 21, 24, 44, 30 and 45 are written with putChars, and keys 23, 25, 26, 27 and 28 with
     * putString. Moving a field between these two groups changes how it enters the table even if
     * its key stays the same.
     */
    @Override
    public int submitApplication(final String one, final String two, final String three, final String four, final String five, final String six, final String seven, final String eight, final String nine, final String ten) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putChars(21, one);
        recordTable.putString(23, two);
        recordTable.putChars(24, three);
        recordTable.putString(25, four);
        recordTable.putString(26, five);
        recordTable.putString(27, six);
        recordTable.putString(28, seven);
        recordTable.putChars(44, eight);
        recordTable.putChars(30, nine);
        recordTable.putChars(45, ten);
        return sendRecord(146, 201, recordTable);
    }
    
    /**
     * Ints go under 11, 12 and 7 and one under 8. modifyTransfer builds the same table; only the
     * numbers 111 and 112 differ.
     */
    @Override
    public int cancelTransfer(final String one, final int seven, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putInt(7, seven);
        recordTable.putString(8, one);
        return sendRecord(146, 111, recordTable);
    }
    
    /**
     * Same table as cancelTransfer, sent with number 112.
     */
    @Override
    public int modifyTransfer(final String one, final int seven, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putInt(7, seven);
        recordTable.putString(8, one);
        return sendRecord(146, 112, recordTable);
    }
    
    /**
     * Adds the int six under key 6 to the cancelTransfer layout. modifyPrice and queryOptions
     * build the same table with numbers 114 and 138.
     */
    @Override
    public int queryPrice(final String one, final int seven, final int six, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putInt(7, seven);
        recordTable.putString(8, one);
        recordTable.putInt(6, six);
        return sendRecord(146, 113, recordTable);
    }
    
    /**
     * Same table as queryPrice, sent with number 114.
     */
    @Override
    public int modifyPrice(final String one, final int seven, final int six, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putInt(7, seven);
        recordTable.putString(8, one);
        recordTable.putInt(6, six);
        return sendRecord(146, 114, recordTable);
    }
    
    /**
     * The only key beyond the identity keys is the int under 6. queryExtraClearing sends the same
     * table with number 137.
     */
    @Override
    public int queryClearing(final int six) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(6, six);
        return sendRecord(146, 115, recordTable);
    }
    
    /**
     * Ints go under 11, 12 and 6. modifyQuote is identical apart from its number, 118.
     */
    @Override
    public int queryQuoteByType(final int six, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putInt(6, six);
        return sendRecord(146, 117, recordTable);
    }
    
    @Override
    public int modifyQuote(final int six, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putInt(6, six);
        return sendRecord(146, 118, recordTable);
    }
    
    /**
     * ten goes to key 8 and one to key 5. modifyMaturity, queryInterest, modifyInterest and
     * queryCollateral repeat these eight puts with numbers 121, 124, 125 and 139.
     */
    @Override
    public int queryMaturity(final String one, final String ten, final int seven, final int six, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, ten);
        recordTable.putInt(6, six);
        return sendRecord(146, 120, recordTable);
    }
    
    /**
     * Same table as queryMaturity, sent with number 121.
     */
    @Override
    public int modifyMaturity(final String one, final String ten, final int seven, final int six, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, ten);
        recordTable.putInt(6, six);
        return sendRecord(146, 121, recordTable);
    }
    
    /**
     * Same table as queryMaturity, sent with number 124.
     */
    @Override
    public int queryInterest(final String one, final String ten, final int seven, final int six, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, ten);
        recordTable.putInt(6, six);
        return sendRecord(146, 124, recordTable);
    }
    
    /**
     * Same table as queryMaturity, sent with number 125.
     */
    @Override
    public int modifyInterest(final String one, final String ten, final int seven, final int six, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, ten);
        recordTable.putInt(6, six);
        return sendRecord(146, 125, recordTable);
    }
    
    /**
     * Same table as queryMaturity, sent with number 139.
     */
    @Override
    public int queryCollateral(final String one, final String ten, final int seven, final int six, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, ten);
        recordTable.putInt(6, six);
        return sendRecord(146, 139, recordTable);
    }
    
    /**
     * Same four keys as sendSessionInfo, sent with number 127.
     */
    @Override
    public int queryFee(final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        return sendRecord(146, 127, recordTable);
    }
    
    /**
     * Adds what and whatname as strings under keys 56 and 57 to the int pair; the number is 128.
     */
    @Override
    public int queryRefund(final int eleven, final int twelve, final String what, final String whatname) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putString(56, what);
        recordTable.putString(57, whatname);
        return sendRecord(146, 128, recordTable);
    }
    
    /**
     * two goes to key 22 as a string and twenty_three to key 23; six and twenty_one are ints under
     * 6 and 21. The number is 131.
     */
    @Override
    public int queryBankBalance(final String one, final String ten, final String two, final int six, final int twenty_one, final String twenty_three) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(6, six);
        recordTable.putString(10, ten);
        recordTable.putInt(21, twenty_one);
        recordTable.putString(22, two);
        recordTable.putString(23, twenty_three);
        return sendRecord(146, 131, recordTable);
    }
    
    /**
     * twenty_three goes to key 21, not 23, and ten to key 10; the number is 132.
     */
    @Override
    public int queryBankTransfer(final String one, final String ten, final String two, final int seven, final String twenty_three) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        Logger.logErrorTag("", "" + qlMobile.tradeAccountBase.accountId);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, two);
        recordTable.putString(10, ten);
        recordTable.putString(21, twenty_three);
        return sendRecord(146, 132, recordTable);
    }
    
    /**
     * Fifteen keys in all, with number 135. ten goes to key 21, sixteen to key 30, and three
     * through eight to keys 23 through 28. seven_value is the int under key 7, while the string
     * seven lands on key 27.
     */
    @Override
    public int submitBankTransfer(final String one, final String two, final int seven_value, final String three, final String four, final String five, final String six, final String seven, final String eight, final String ten, final int twenty_two, final int twenty_nine, final String sixteen) {
        Logger.logInfoTag("", qlMobile.tradeAccountBase.accountId + "," + one + "," + seven_value + "," + two + "" + six + "," + seven + "" + ten + "," + twenty_two + "," + twenty_nine);
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven_value);
        recordTable.putString(8, two);
        recordTable.putString(23, three);
        recordTable.putString(24, four);
        recordTable.putString(25, five);
        recordTable.putString(26, six);
        recordTable.putString(27, seven);
        recordTable.putString(28, eight);
        recordTable.putString(21, ten);
        recordTable.putInt(22, twenty_two);
        recordTable.putInt(29, twenty_nine);
        recordTable.putString(30, sixteen);
        return sendRecord(146, 135, recordTable);
    }
    
    /**
     * Identity-only request with number 145.
     */
    @Override
    public int queryExtraReport() {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        return sendRecord(146, 145, recordTable);
    }
    
    /**
     * Uses the keys of queryRate plus two under 8 and twenty_three under 23; the number is 136.
     */
    @Override
    public int modifyReport(final String one, final String two, final int seven, final String twenty_three, final String ten) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putString(8, two);
        recordTable.putString(10, ten);
        recordTable.putString(23, twenty_three);
        return sendRecord(146, 136, recordTable);
    }
    
    /**
     * Same table as queryClearing, sent with number 137.
     */
    @Override
    public int queryExtraClearing(final int six) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(6, six);
        return sendRecord(146, 137, recordTable);
    }
    
    /**
     * Same table as queryPrice, sent with number 138.
     */
    @Override
    public int queryOptions(final String one, final int seven, final int six, final int eleven, final int twelve) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putInt(11, eleven);
        recordTable.putInt(12, twelve);
        recordTable.putInt(7, seven);
        recordTable.putString(8, one);
        recordTable.putInt(6, six);
        return sendRecord(146, 138, recordTable);
    }
    
    /**
     * Uses 148 as the first number and is the only method that adds device data. The value from
     * qlMobile.getLocalIp goes under key 44 and the value from getMacAddress2 under key 45, both
     * read at call time.
     */
    @Override
    public int queryLoginInfo(final String one, final String fifteen) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(8, one);
        recordTable.putString(27, fifteen);
        recordTable.putString(44, qlMobile.getLocalIp());
        recordTable.putString(45, qlMobile.getMacAddress2());
        return sendRecord(148, 40, recordTable);
    }
    
    /**
     * Also uses 148, with number 44. one and two go under keys 8 and 27 and the int under key 39.
     */
    @Override
    public int submitRecord(final String one, final String two, final int thirty_nine) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(8, one);
        recordTable.putString(27, two);
        recordTable.putInt(39, thirty_nine);
        return sendRecord(148, 44, recordTable);
    }
    
    /**
     * Key 8 takes what and key 10 takes s, with number 204. There is no bank lookup here, so key 1
     * is always tradeAccountBase.accountId.
     */
    @Override
    public int transferOutByType(final String one, final int seven, final int twenty_one, final String what, final int twenty_two, final String s) {
        final RecordTable recordTable = new RecordTable();
        recordTable.putString(1, qlMobile.tradeAccountBase.accountId);
        recordTable.putString(2, qlMobile.tradeAccountBase.certificateNo);
        recordTable.putString(5, one);
        recordTable.putInt(7, seven);
        recordTable.putInt(21, twenty_one);
        recordTable.putString(8, what);
        recordTable.putInt(22, twenty_two);
        recordTable.putString(10, s);
        return sendRecord(146, 204, recordTable);
    }
}
