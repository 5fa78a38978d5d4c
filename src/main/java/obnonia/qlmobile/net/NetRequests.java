/*
 * Builds request packets for a quote and login server and writes them to the connection held in a
 * shared global_net_class. Each send method fills a fresh byte buffer in one of two ways. One way
 * calls a PacketEncoder builder with the session id, a sequence id and a command number. The other
 * fills a RecordTable, serializes it after a 16-byte gap at offset 16, and lets
 * PacketProtocol.sendRequest frame it from offset 0 under type 144 or 145. In both cases the bytes
 * then go to sendData. State passes between calls through g_net: lastCommand is written by many
 * methods and read by others, and sequenceId advances per request, sometimes before and sometimes
 * after it is read.
 */
package obnonia.qlmobile.net;

import android.os.Build;

import java.util.ArrayList;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels.MarketGroup;
import obnonia.qlmobile.data.StockModels.StockCode;
import obnonia.qlmobile.data.StockModels.StockDetail;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;

/**
 * Every member is static and the class holds no fields, so the only state carried between calls is
 * what these methods read and write on the g_net argument.
 */
public class NetRequests {
    /**
     * Callers pass different pairs here: sendTypedText passes (type, flag) and sendLoginBlock
     * passes (market, product). Either test alone is enough, so (9, 0) and (3, 1) are both true,
     * while (3, 0) is false.
     */
    public static boolean isSpecialMode(int platform, int product) {
        return product == 1 || platform == 9;
    }

    /**
     * Sends one command-32 key-list request covering the quotes qlist[pos .. pos+len). The packet
     * carries the current sequenceId, and the counter then moves on by one. The returned sendLen
     * is never assigned after its start value, so the result is 0.
     */
    public static int sendBatch32(global_net_class g_net, ArrayList<Quote> qlist, int pos, int len) {
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;

        // Clips the slice to the list end. With 10 quotes, pos 8 and len 5, len becomes 2. A pos
        // past the end makes len negative, and the array allocation below then throws
        // NegativeArraySizeException.
        if (pos + len > qlist.size()) {
            len = qlist.size() - pos;
        }

        // Each StockCode takes the quote's category as its market and its nameText as its code, in
        // list order.
        StockCode[] stockCodes = new StockCode[len];
        for (int i = 0; i < len; i++) {
            stockCodes[i] = new StockCode();
            stockCodes[i].market = qlist.get(pos + i).category;
            stockCodes[i].code = qlist.get(pos + i).nameText;
        }

        // Both optional id sections go out empty, so their lengths passed to the builder are 0.
        byte[] nullArray = new byte[] {};
        byte[] cIDArray = new byte[] {};

        // lastCommand must be set before the build because the builder reads it as the packet's
        // command field. Later senders that do not set it reuse this value.
        g_net.lastCommand = 32;
        g_net.sendData(tmpbuf, 0, PacketEncoder.buildKeyListRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand, stockCodes, len, cIDArray.length, cIDArray, nullArray.length, nullArray,
                tmpbuf, 0));
        return sendLen;
    }

    /**
     * Same slice, clipping and empty id sections as sendBatch32, with command 21 written to
     * lastCommand and to the packet.
     */
    public static int sendBatch21(global_net_class g_net, ArrayList<Quote> qlist, int pos, int len) {
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;

        // Clips len so the slice ends at the list end; a pos beyond qlist.size() gives a negative
        // len and the array allocation fails.
        if (pos + len > qlist.size()) {
            len = qlist.size() - pos;
        }

        StockCode[] stockCodes = new StockCode[len];
        for (int i = 0; i < len; i++) {
            stockCodes[i] = new StockCode();
            stockCodes[i].market = qlist.get(pos + i).category;
            stockCodes[i].code = qlist.get(pos + i).nameText;
        }

        byte[] nullArray = new byte[] {};
        byte[] cIDArray = new byte[] {};

        // Post-increment: the packet carries the sequence id before the bump.
        g_net.lastCommand = 21;
        g_net.sendData(tmpbuf, 0, PacketEncoder.buildKeyListRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand, stockCodes, len, cIDArray.length, cIDArray, nullArray.length, nullArray,
                tmpbuf, 0));
        return sendLen;
    }

    /**
     * Same as sendBatch32 but for command 12; the returned sendLen stays 0.
     */
    public static int sendBatch12(global_net_class g_net, ArrayList<Quote> qlist, int pos, int len) {
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;

        if (pos + len > qlist.size()) {
            len = qlist.size() - pos;
        }

        StockCode[] stockCodes = new StockCode[len];
        for (int i = 0; i < len; i++) {
            stockCodes[i] = new StockCode();
            stockCodes[i].market = qlist.get(pos + i).category;
            stockCodes[i].code = qlist.get(pos + i).nameText;
        }

        byte[] nullArray = new byte[] {};
        byte[] cIDArray = new byte[] {};

        // Sets the command field the builder reads below.
        g_net.lastCommand = 12;
        g_net.sendData(tmpbuf, 0, PacketEncoder.buildKeyListRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand, stockCodes, len, cIDArray.length, cIDArray, nullArray.length, nullArray,
                tmpbuf, 0));
        return sendLen;
    }

    /**
     * Unlike the sendBatch methods, encodes one symbol request per quote and concatenates them in
     * tmpbuf. Each request has its own sequence id and a one-entry id list {1}. All of them are
     * written in a single sendData call.
     */
    public static int sendBatchTyped(global_net_class g_net, ArrayList<Quote> qlist, int pos, int len,
            int commandType) {
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;

        // Clips the slice to the list end, as in the batch methods.
        if (pos + len > qlist.size()) {
            len = qlist.size() - pos;
        }

        StockCode[] stockCodes = new StockCode[len];
        for (int i = 0; i < len; i++) {
            stockCodes[i] = new StockCode();
            stockCodes[i].market = qlist.get(pos + i).category;
            stockCodes[i].code = qlist.get(pos + i).nameText;
        }

        // Set once, so every request built in the loop carries the same command.
        g_net.lastCommand = commandType;
        for (int i = 0; i < len; i++) {
            byte[] cIDArray = new byte[] { 1 };
            // sendLen serves both as the write offset for the next request and as the total
            // length. With sequenceId 40 and len 3, the requests carry 40, 41 and 42 and the
            // counter ends at 43. All of them together must fit in the 8192-byte buffer.
            sendLen += PacketEncoder.buildSymbolRequest(g_net.sessionId, g_net.sequenceId++,
                    g_net.lastCommand, stockCodes[i].market, stockCodes[i].code, 0, cIDArray.length, cIDArray,
                    tmpbuf, sendLen);
        }

        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends a single command-19 symbol request with a byte-sized market field and the one-entry id
     * list {1}. This call leaves g_net.sequenceId unchanged.
     */
    public static int sendByteText(global_net_class g_net, byte cbRandCode, String name) {
        byte[] tmpbuf = new byte[8192];

        g_net.lastCommand = 19;
        final byte[] cIDArray = new byte[] { 1 };
        // a board's minute line: its answer is read whatever its number, so the list request in flight stays current
        final int sendLen = PacketEncoder.buildSymbolRequest(g_net.sessionId, g_net.sequenceId,
                g_net.lastCommand, cbRandCode, name, 0, cIDArray.length, cIDArray, tmpbuf, 0);
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends a command-19 named request with both id sections empty.
     */
    public static int sendIntText(global_net_class g_net, int iRandCode, String name) {
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;

        byte[] nullArray = new byte[] {};
        byte[] cIDArray = new byte[] {};

        g_net.lastCommand = 19;
        // Together with the post-increment below, this call advances the counter by two. From
        // sequenceId 10, the packet carries 11 and the counter ends at 12.
        g_net.sequenceId++;

        sendLen += PacketEncoder.buildNamedRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand, iRandCode, name, cIDArray.length, cIDArray, nullArray.length, nullArray,
                tmpbuf, sendLen);

        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends a command-18 record request. holder, rows, day, market and filter go to the builder in
     * that order, followed by two empty sections.
     */
    public static int sendCode18(global_net_class g_net, int holder, int rows, int day, int market, int filter) {
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;

        byte[] nullArray = new byte[0];
        byte[] cIDArray = new byte[] {};

        g_net.lastCommand = 18;
        // Pre-increment: the packet carries the new value, so from 10 both the packet and the
        // counter hold 11.
        final int seq = ++g_net.sequenceId;

        sendLen += PacketEncoder.buildRecordRequest(g_net.sessionId, seq, g_net.lastCommand, holder, rows, day,
                market, filter, cIDArray.length, cIDArray, nullArray.length, nullArray, tmpbuf, sendLen);

        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends a command-19 string request carrying code, market, start, count and text, followed by
     * an empty trailing section.
     */
    public static int sendStringFields(global_net_class g_net, String code, int market, int start, int count,
            String text) {
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;

        byte[] nullArray = new byte[] {};

        g_net.lastCommand = 19;
        // The counter is advanced first, and the packet carries the new value.
        final int seq = ++g_net.sequenceId;

        sendLen += PacketEncoder.buildStringRequest(g_net.sessionId, seq, g_net.lastCommand, code, market, start,
                count, text, nullArray.length, nullArray, tmpbuf, sendLen);
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends a command-104 string request whose field list is chosen from record.market by
     * encodeCode. record must be non-null because its market is read twice.
     */
    public static int sendWithRecord(global_net_class g_net, String code, int start, int count, String text,
            MarketGroup record) {
        byte[] tmpbuf = new byte[8192];
        byte[] cIDArray = new byte[32];
        int sendLen = 0;

        // codeLength is 8 or 9 and tells the builder how many leading bytes of the 32-byte
        // cIDArray to send.
        final int codeLength = encodeCode(record.market, cIDArray);

        g_net.lastCommand = 104;
        final int seq = ++g_net.sequenceId;

        sendLen += PacketEncoder.buildStringRequest(g_net.sessionId, seq, g_net.lastCommand, code,
                record.market, start, count, text, codeLength, cIDArray, tmpbuf, sendLen);
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // send Code_17
    public static int sendCode17(global_net_class g_net, int holder, int rows, int day, int market, int filter) {
        // Same record request layout as sendCode18, but under command 17.
        int length = 0;
        final byte[] tmpBuffer = new byte[8192];
        final byte[] humanNumber = new byte[0];
        final byte[] productArray = new byte[] {};
        g_net.lastCommand = 17;

        // The counter is bumped before the build, so the packet carries the new sequence id, as in
        // sendCode18.
        g_net.sequenceId++;
        length += PacketEncoder.buildRecordRequest(g_net.sessionId, g_net.sequenceId,
                g_net.lastCommand, holder, rows, day, market, filter, productArray.length, productArray,
                humanNumber.length, humanNumber, tmpBuffer, length);

        g_net.sendData(tmpBuffer, 0, length);
        return 0;
    }

    /**
     * Sends one symbol request under the given command, with type as the market-like field and
     * text as the name. The id list depends on commandType alone: 103 sends {1, 2}, and every
     * other path, including the isSpecialMode test for 101 and the flag test, ends with an empty
     * list.
     */
    public static int sendTypedText(global_net_class g_net, int type, String text, int flag, int commandType) {
        byte[] tmpbuf = new byte[8192];
        byte[] cIDArray;
        g_net.lastCommand = commandType;

        if (commandType == 101 && isSpecialMode(type, flag)) {
            cIDArray = new byte[] {};
        } else if (commandType == 101) {
            byte[] cIDArray1 = new byte[] {};
            cIDArray = cIDArray1;
        } else if (commandType == 103) {
            cIDArray = new byte[] { 1, 2 };
        } else {
            if (flag == 1) {
                byte[] cIDArray1 = new byte[] {};
                cIDArray = cIDArray1;
            } else {
                byte[] cIDArray1 = new byte[] {};
                cIDArray = cIDArray1;
            }
        }

        // Post-increment: the packet carries the sequence id before the bump.
        final int sendLen = PacketEncoder.buildSymbolRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand, type, text, 0, cIDArray.length, cIDArray, tmpbuf, 0);

        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends one or more history requests for a single quote and records each request's sequence id
     * in quote.tickRecords, so replies can be matched to slots. Every branch of the id-list choice
     * below yields an empty list, so isSuspended and flag do not change the bytes sent.
     */
    public static int sendItems(global_net_class g_net, Quote quote, int pos, int len, int commandType) {
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;
        byte[] cIDArray;

        if (commandType == 101 && quote.isSuspended()) {
            byte[] cIDArray1 = new byte[] {};
            cIDArray = cIDArray1;
        } else if (commandType == 101) {
            byte[] cIDArray1 = new byte[] {};
            cIDArray = cIDArray1;
        } else {
            if (quote.flag == 1) {
                byte[] cIDArray1 = new byte[] {};
                cIDArray = cIDArray1;
            } else {
                byte[] cIDArray1 = new byte[] {};
                cIDArray = cIDArray1;
            }
        }

        // Written before the loop, so every history request in this call shares the command.
        g_net.lastCommand = commandType;

        // one request per record when pos is non-zero; a negative pos counts backwards
        int requestCount = pos < 0 ? -pos : pos;
        // quote.tickRecords must hold at least requestCount entries, or at least one entry when
        // pos is 0, and tickCount records how many slots were filled.
        if (requestCount > 0) {
            quote.tickCount = requestCount;
            for (int i = 0; i < requestCount; i++) {
                int start;

                if (pos < 0) {
                    // For pos -3 the starts are -3, -2 and -1. For pos 3 they are 1, 2 and 3,
                    // because the positive case counts from 1 rather than from pos.
                    start = pos + i;
                } else {
                    start = i + 1;
                }

                final int seq = ++g_net.sequenceId;
                // Slots are filled in reverse. For pos 3 the request with start 1 stores its id in
                // tickRecords[2] and the one with start 3 in tickRecords[0], so slot 0 always
                // holds the last request sent.
                quote.tickRecords[requestCount - 1 - i].seqNo = seq;
                // Each request gets its own pre-incremented sequence id and is appended at offset
                // sendLen in the shared buffer.
                sendLen += PacketEncoder.buildHistoryRequest(g_net.sessionId, seq, g_net.lastCommand,
                        quote.category, quote.nameText, start, len, cIDArray.length, cIDArray, tmpbuf, sendLen);
            }
        } else {
            // For pos 0 a single request goes out with start 0, and its id lands in slot 0.
            quote.tickCount = 1;
            int seq = ++g_net.sequenceId;
            quote.tickRecords[0].seqNo = seq;
            sendLen += PacketEncoder.buildHistoryRequest(g_net.sessionId, seq, g_net.lastCommand,
                    quote.category, quote.nameText, pos, len, cIDArray.length, cIDArray, tmpbuf, sendLen);
        }

        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends one snapshot request. Both branches below pick an empty id list, so commandType only
     * sets the command field. The constants 1 and 0 between the arguments are always sent as they
     * are, and the trailing section is the six-entry list {1, 2, 3, 4, 5, 6}.
     */
    public static int sendCode102(global_net_class g_net, int market, String code, int flag, int start, int count,
            int period, int commandType) {
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;
        byte[] cIDArray;
        g_net.lastCommand = commandType;

        if (commandType == 102) {
            byte[] cIDArray1 = new byte[] {};
            cIDArray = cIDArray1;
        } else {
            byte[] cIDArray1 = new byte[] {};
            cIDArray = cIDArray1;
        }

        byte[] nullArray = new byte[] { 1, 2, 3, 4, 5, 6 };

        // Post-increment: the packet carries the current sequence id.
        sendLen += PacketEncoder.buildSnapshotRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand, market, code, 1, start, 0, count, period,
                cIDArray.length, cIDArray, nullArray.length, nullArray, tmpbuf, sendLen);
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends a command-14 request made of a named request carrying two field-id lists. When
     * isSpecialMode(market, product) is false, a detail request with the list {2, 3, 4, 5, 6} is
     * appended to the same buffer. Both are written by one sendData call.
     */
    public static int sendLoginBlock(global_net_class g_net, int market, String code, int product, int detailType,
            boolean extended) {
        byte[] tmpbuf = new byte[8192];
        g_net.lastCommand = 14;
        byte[] cIDArray = new byte[128];
        byte[] cIDArray2 = new byte[128];

        // build cIDArray; i holds the index of the last entry written
        cIDArray[0] = 9;
        cIDArray[1] = 10;
        cIDArray[2] = 5;
        cIDArray[3] = 17;
        cIDArray[4] = 2;
        cIDArray[5] = 7;
        cIDArray[6] = 6;
        cIDArray[7] = 3;
        cIDArray[8] = 4;
        cIDArray[9] = 18;
        cIDArray[10] = 21;
        cIDArray[11] = 40;
        cIDArray[12] = 15;
        int i = 13;
        cIDArray[i] = 23;

        // The special path adds 5 ids, so i ends at 18 and the list holds 19 entries before the
        // extended additions.
        if (isSpecialMode(market, product)) {
            i++;
            cIDArray[i] = 41;
            i++;
            cIDArray[i] = 42;
            i++;
            cIDArray[i] = 43;
            i++;
            cIDArray[i] = 44;
            i++;
            cIDArray[i] = 47;
        } else {
            // The normal path adds 4 ids, one market-dependent group, and then a fixed tail of 13
            // ids.
            i++;
            cIDArray[i] = 14;
            i++;
            cIDArray[i] = 25;
            i++;
            cIDArray[i] = 16;
            i++;
            cIDArray[i] = 75;
            // The hkFlag test is checked first, so market 3 with hkFlag 2 adds 5 ids, market 1 or
            // 2 with its flag above zero adds 4, and any other market adds only 74. With no
            // extended additions the list then holds 36, 35 or 32 entries.
            if (g_net.app.hkFlag == 2 && market == 3) {
                i++;
                cIDArray[i] = 76;
                i++;
                cIDArray[i] = 77;
                i++;
                cIDArray[i] = 78;
                i++;
                cIDArray[i] = 79;
                i++;
                cIDArray[i] = 74;
            } else if ((g_net.app.hgtFlag > 0 && market == 1)
                    || (g_net.app.sgtFlag > 0 && market == 2)) {
                i++;
                cIDArray[i] = 76;
                i++;
                cIDArray[i] = 77;
                i++;
                cIDArray[i] = 78;
                i++;
                cIDArray[i] = 74;
            } else {
                i++;
                cIDArray[i] = 74;
            }
            // The fixed tail is appended in every non-special case. For market 1 with hgtFlag
            // above zero, i ends at 34, so 35 ids are sent.
            i++;
            cIDArray[i] = 8;
            i++;
            cIDArray[i] = 70;
            i++;
            cIDArray[i] = 71;
            i++;
            cIDArray[i] = 71;
            i++;
            cIDArray[i] = -96;
            i++;
            cIDArray[i] = -95;
            i++;
            cIDArray[i] = -94;
            i++;
            cIDArray[i] = -9;
            i++;
            cIDArray[i] = -93;
            i++;
            cIDArray[i] = 28;
            i++;
            cIDArray[i] = 27;
            i++;
            cIDArray[i] = 29;
            i++;
            cIDArray[i] = 31;
        }

        // build cIDArray2; i2 holds the number of entries
        cIDArray2[0] = 12;
        cIDArray2[1] = 30;
        cIDArray2[2] = 11;
        cIDArray2[3] = 1;
        cIDArray2[4] = 19;
        cIDArray2[5] = 20;
        cIDArray2[6] = 83;
        cIDArray2[7] = 80;
        cIDArray2[8] = 86;
        cIDArray2[9] = 81;
        cIDArray2[10] = 87;
        cIDArray2[11] = 88;
        cIDArray2[12] = 89;
        cIDArray2[13] = 90;
        cIDArray2[14] = 91;
        cIDArray2[15] = 92;
        cIDArray2[16] = 93;
        int i2 = 17;

        byte[] cIDArray5 = new byte[] { 2, 3, 4, 5, 6 };
        // When extended, the special path adds 2 ids to cIDArray and the normal path adds 3, and
        // both add 99 and 100 to the second list. The longest case reaches 39 of the 128 bytes.
        if (extended && isSpecialMode(market, product)) {
            i++;
            cIDArray[i] = 77;
            i++;
            cIDArray[i] = 108;
            cIDArray2[17] = 99;
            cIDArray2[18] = 100;
            i2 = 19;
        } else if (extended) {
            i++;
            cIDArray[i] = 102;
            i++;
            cIDArray[i] = 77;
            i++;
            cIDArray[i] = 108;
            cIDArray2[17] = 99;
            cIDArray2[18] = 100;
            i2 = 19;
        }

        // The second list goes to the builder first with count i2, then cIDArray with count i + 1,
        // because i is the index of its last entry.
        int sendLen = PacketEncoder.buildNamedRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand, market, code, i2, cIDArray2, i + 1, cIDArray, tmpbuf, 0);
        // The appended detail request consumes a second sequence id, so a normal-mode call
        // advances the counter by two and a special-mode call by one.
        if (!isSpecialMode(market, product)) {
            sendLen += PacketEncoder.buildDetailRequest(g_net.sessionId, g_net.sequenceId++,
                    g_net.lastCommand, market, code, detailType, cIDArray5.length, cIDArray5, tmpbuf, sendLen);
        }
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends a command-14 named request with both id lists empty. It is followed in the same buffer
     * by a detail request with the list {1, 2, 3, 4, 5, 6}, and the two use consecutive sequence
     * ids.
     */
    public static int sendTextWithInt(global_net_class g_net, int market, String code, int detailType) {
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;
        g_net.lastCommand = 14;

        byte[] cIDArray = new byte[] {};
        byte[] nullArray = new byte[] {};
        sendLen += PacketEncoder.buildNamedRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand, market, code, nullArray.length, nullArray, cIDArray.length, cIDArray, tmpbuf,
                sendLen);
        byte[] nullArray5 = new byte[] { 1, 2, 3, 4, 5, 6 };
        sendLen += PacketEncoder.buildDetailRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand, market, code, detailType, nullArray5.length, nullArray5, tmpbuf, sendLen);
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends a trade request with the trailing list {2, 3, 4, 5, 6}. This method does not write
     * lastCommand, so the packet carries whatever command the previous send left there.
     */
    public static int sendCode2(global_net_class g_net, int market, String code, int start, int count, int period,
            int flag) {
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;
        byte[] nullArray = new byte[] { 2, 3, 4, 5, 6 };

        sendLen += PacketEncoder.buildTradeRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand,
                market, code, start, count, period, flag, nullArray.length, nullArray, tmpbuf, sendLen);

        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends a command-11 query request carrying only the code string.
     */
    public static int sendText11(global_net_class g_net, String code) {
        byte[] tmpbuf = new byte[8192];
        g_net.lastCommand = 11;

        final int sendLen = PacketEncoder.buildQueryRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand,
                code, tmpbuf, 0);

        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 145
    public static int sendQueryInfo(global_net_class g_net, int market, String code, int start, int count) {
        // Builds a RecordTable body under numeric keys: market 26, code 27, a fixed 0 under 28,
        // start 29 and count 39, plus an empty byte field under key 0. lastCommand is read but not
        // set here.
        byte[] tmpbuf = new byte[512];
        int sendLen = 0;
        RecordTable logindata = new RecordTable();
        logindata.putInt(26, market);
        logindata.putString(27, code);
        logindata.putInt(28, 0);
        logindata.putInt(29, start);
        logindata.putInt(39, count);
        final byte[] nullArray = new byte[] {};
        logindata.putBytes(0, nullArray);
        // The body is written from offset 16 and may use at most 496 bytes. The first 16 bytes are
        // left for the header that sendRequest writes at offset 0 over a total length of body +
        // 16.
        int sendLen2 = 512 - 16;
        final int bodyLen = logindata.serializeAll(tmpbuf, 16, sendLen2);
        // A negative serializer result skips framing and becomes sendLen itself, and that value is
        // what reaches sendData.
        if (bodyLen >= 0) {
            sendLen2 = bodyLen;
            final int firstLayerSerialNumber = 81;
            sendLen = PacketProtocol.sendRequest(145, firstLayerSerialNumber, g_net.lastCommand,
                    g_net.sessionId,
                    g_net.sequenceId++,
                    tmpbuf, 0, sendLen2 + 16, 0);
        } else {
            sendLen = bodyLen;
        }
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 145
    public static int sendLongValue(global_net_class g_net, long value) {
        byte[] tmpbuf = new byte[512];
        int sendLen = 0;
        RecordTable logindata = new RecordTable();
        logindata.putLong(22, value);

        int sendLen2 = 512 - 16;
        final int contentLength = logindata.serializeAll(tmpbuf, 16, sendLen2);
        if (contentLength >= 0) {
            sendLen2 = contentLength;
            final int firstLayerSerialNumber = 82;
            final int command = g_net.lastCommand;
            final int sessionId = g_net.sessionId;
            // Unlike most 145 senders here, this one pre-increments, so the packet carries the new
            // sequence id.
            final int sequenceId = ++g_net.sequenceId;
            sendLen = PacketProtocol.sendRequest(145, firstLayerSerialNumber, command, sessionId, sequenceId,
                    tmpbuf, 0, sendLen2 + 16, 0);
        } else {
            sendLen = contentLength;
        }
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 145
    public static int sendCode92(global_net_class g_net, int market, String code) {
        // Sends market under key 26 and code under key 27, framed as 145 with 92 as the second
        // value.
        byte[] tmpbuf = new byte[512];
        int sendLen = 0;
        RecordTable logindata = new RecordTable();
        logindata.putInt(26, market);
        logindata.putString(27, code);

        final byte[] nullArray = new byte[] {};
        logindata.putBytes(0, nullArray);

        int sendLen2 = 512 - 16;
        // Set before framing because sendRequest is passed lastCommand as the command, so both
        // values are 92 here.
        g_net.lastCommand = 92;
        final int contentLength = logindata.serializeAll(tmpbuf, 16, sendLen2);
        if (contentLength >= 0) {
            sendLen2 = contentLength;
            final int firstLayerSerialNumber = 92;
            final int command = g_net.lastCommand;
            final int sessionId = g_net.sessionId;
            // Post-increment: the packet carries the id before the bump.
            final int sequenceId = g_net.sequenceId++;
            sendLen = PacketProtocol.sendRequest(145, firstLayerSerialNumber, command, sessionId, sequenceId,
                    tmpbuf, 0, sendLen2 + 16, 0);
        } else {
            sendLen = contentLength;
        }
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 145
    // send Code_93
    public static int sendCode93(global_net_class g_net, int market, String code, String text, int start,
            int count) {
        // Carries market, code, text, start and count under keys 26, 27, 36, 68 and 69.
        // lastCommand and the second frame value are both 93, and the packet carries the sequence
        // id before the bump.
        byte[] tmpbuf = new byte[512];
        int sendLen = 0;
        RecordTable logindata = new RecordTable();
        logindata.putInt(26, market);
        logindata.putString(27, code);
        logindata.putString(36, text);
        logindata.putInt(68, start);
        logindata.putInt(69, count);

        final byte[] nullArray = new byte[] {};
        logindata.putBytes(0, nullArray);

        int sendLen2 = 512 - 16;
        g_net.lastCommand = 93;
        final int contentLength = logindata.serializeAll(tmpbuf, 16, sendLen2);
        if (contentLength >= 0) {
            sendLen2 = contentLength;
            final int firstLayerSerialNumber = 93;
            final int command = g_net.lastCommand;
            final int sessionId = g_net.sessionId;
            final int sequenceId = g_net.sequenceId++;
            sendLen = PacketProtocol.sendRequest(145, firstLayerSerialNumber, command, sessionId, sequenceId,
                    tmpbuf, 0, sendLen2 + 16, 0);
        } else {
            sendLen = contentLength;
        }
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 144
    public static int sendLogin20(global_net_class g_net, StockDetail stockDetail,
            String strUID, String strPassword) {
        // Sends the table from buildLoginData framed as 144 with second value 20. Command, session
        // and sequence are all 0 and the final argument is 1, so this call leaves g_net's counters
        // unchanged. The buffer is 1024 bytes, so the body may use up to 1008.
        byte[] tmpbuf = new byte[1024];
        final int contentLength = buildLoginData(stockDetail, strUID, strPassword).serializeAll(tmpbuf, 16,
                tmpbuf.length - 16);
        // When serialization fails, its negative result is passed on as the length instead of a
        // framed size.
        int sendLen = (contentLength >= 0) ? PacketProtocol.sendRequest(144, 20, 0, 0, 0, tmpbuf,
                0, contentLength + 16, 1) : contentLength;
        Logger.logWarnTag("qlmobile", "send...[144, 20]");
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 144
    public static int buildCode0Packet(byte[] buf, int i, StockDetail stockDetail, String strUID,
            String strPassword) {
        // Writes the login table into the caller's buf and frames it as 144 with second value 0.
        // It returns the framed length, or the serializer's negative result, without sending
        // anything. buf must be larger than 16 bytes, since the body limit is buf.length - 16.
        int sendLen = 0;
        byte[] tmpbuf = buf;
        RecordTable certifyData = buildLoginData(stockDetail, strUID, strPassword);

        sendLen = certifyData.serializeAll(tmpbuf, 16, tmpbuf.length - 16);

        return (sendLen >= 0) ? PacketProtocol.sendRequest(144, 0, 0, 0, 0, tmpbuf, 0,
                sendLen + 16, 1) : sendLen;
    }

    /**
     * Holds the fields shared by the 144 login packets: the packed mtype (key 42), version (20), a
     * device string (21), deviceId (47), strUID (33), qsdm (51) and strPassword (23).
     */
    public static RecordTable buildLoginData(StockDetail stockDetail, String strUID, String strPassword) {
        RecordTable certifyData = new RecordTable();
        // Platform 9 goes in the high 16 bits and product in the low bits, so product 3 gives
        // 589824 | 3 = 589827.
        int mtype = packInts(9, stockDetail.product);
        certifyData.putInt(42, mtype);
        certifyData.putString(20, stockDetail.version);
        // The device string joins the Android model and OS release with a colon.
        certifyData.putString(21, Build.MODEL + ":" + Build.VERSION.RELEASE);
        certifyData.putString(47, stockDetail.deviceId);
        certifyData.putString(33, strUID);
        certifyData.putString(51, stockDetail.qsdm);
        certifyData.putString(23, strPassword);

        Logger.logDebugTag("qlmobile", "mtype: " + mtype + ", product: " + stockDetail.product + ", platform: " + 9);
        Logger.logDebugTag("qlmobile", "logindata.deviceid: " + stockDetail.deviceId);
        Logger.logDebugTag("qlmobile", "logindata.qsdm: " + stockDetail.qsdm);
        Logger.logDebugTag("qlmobile", "logindata.version: " + stockDetail.version);
        Logger.logDebugTag("qlmobile", "logindata.phone: " + strUID);

        return certifyData;
    }

    /**
     * Shifts x into the top 16 bits and ORs y below it. y must be between 0 and 65535, or its bits
     * overwrite x: packInts(9, -1) gives -1.
     */
    public static int packInts(int x, int y) {
        return (x << 16) | y;
    }

    // 144
    public static int sendCode1(global_net_class g_net, String strUID, String strPassword) {
        // Here key 20 carries strUID and key 33 carries strPassword, which differs from the keys
        // used by buildLoginData. The table is framed as 144 with second value 1.
        byte[] tmpbuf = new byte[1024];
        RecordTable certifyData = new RecordTable();
        certifyData.putString(20, strUID);
        certifyData.putString(33, strPassword);
        int sendLen = certifyData.serializeAll(tmpbuf, 16, 1024 - 16);
        int n = 1;
        // On a negative serializer result sendLen keeps that value and is passed to sendData
        // unchanged.
        if (sendLen >= 0) {
            sendLen = PacketProtocol.sendRequest(144, n, 0, 0, 0, tmpbuf,
                    0, sendLen + 16, 1);
        }

        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 144
    public static int sendCode2Text(global_net_class g_net, String strUID, String strPassword) {
        // Same two-field table as sendCode1, framed as 144 with second value 2.
        byte[] tmpbuf = new byte[1024];
        RecordTable certifyData = new RecordTable();
        certifyData.putString(20, strUID);
        certifyData.putString(33, strPassword);
        int sendLen = certifyData.serializeAll(tmpbuf, 16, 1024 - 16);
        int n = 2;
        if (sendLen >= 0) {
            sendLen = PacketProtocol.sendRequest(144, n, 0, 0, 0, tmpbuf,
                    0, sendLen + 16, 1);
        }

        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 145
    public static int sendCode85(global_net_class g_net, int type, String nameText) {
        // Sends type under key 31 and nameText under key 36, framed as 145 with 85 as the second
        // value. It uses the lastCommand left by an earlier call and the current sequence id
        // before the bump.
        byte[] tmpbuf = new byte[512];
        int sendLen = 0;
        RecordTable logindata = new RecordTable();
        logindata.putInt(31, type);
        logindata.putString(36, nameText);

        int sendLen2 = 512 - 16;
        final int contentLength = logindata.serializeAll(tmpbuf, 16, sendLen2);

        if (contentLength >= 0) {
            sendLen2 = contentLength;
            final int firstLayerSerialNumber = 85;
            final int command = g_net.lastCommand;
            final int sessionId = g_net.sessionId;
            final int sequenceId = g_net.sequenceId++;
            sendLen = PacketProtocol.sendRequest(145, firstLayerSerialNumber, command, sessionId, sequenceId,
                    tmpbuf, 0, sendLen2 + 16, 0);
        } else {
            sendLen = contentLength;
        }
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 145
    // send Text
    public static int sendCode91(global_net_class g_net, String text, int start, int count) {

        // Sends text under key 38, start under 29 and count under 39, plus an empty byte field
        // under key 0, framed as 145 with second value 91.
        int sendLen = 0;
        byte[] tmpbuf = new byte[512];
        RecordTable logindata = new RecordTable();
        logindata.putString(38, text);
        logindata.putInt(29, start);
        logindata.putInt(39, count);

        final byte[] nullArray = new byte[] {};
        logindata.putBytes(0, nullArray);

        int sendLen2 = 512 - 16;
        final int contentLength = logindata.serializeAll(tmpbuf, 16, sendLen2);
        if (contentLength >= 0) {
            sendLen2 = contentLength;
            final int firstLayerSerialNumber = 91;
            final int command = g_net.lastCommand;
            final int sessionId = g_net.sessionId;
            final int sequenceId = g_net.sequenceId++;
            sendLen = PacketProtocol.sendRequest(145, firstLayerSerialNumber, command, sessionId, sequenceId,
                    tmpbuf, 0, sendLen2 + 16, 0);
        } else {
            sendLen = contentLength;
        }
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 145
    // send Text
    public static int sendCode87(global_net_class g_net, int type, String text) {
        // Sends type under key 32 and text under key 36, plus an empty byte field under key 0,
        // framed as 145 with second value 87, using the previous lastCommand.
        int sendLen = 0;
        byte[] tmpbuf = new byte[512];
        RecordTable logindata = new RecordTable();
        final byte[] nullArray = new byte[] {};
        logindata.putBytes(0, nullArray);
        logindata.putInt(32, type);
        logindata.putString(36, text);

        int sendLen2 = 512 - 16;
        final int contentLength = logindata.serializeAll(tmpbuf, 16, sendLen2);
        if (contentLength >= 0) {
            sendLen2 = contentLength;
            final int firstLayerSerialNumber = 87;
            sendLen = PacketProtocol.sendRequest(145, firstLayerSerialNumber, g_net.lastCommand,
                    g_net.sessionId,
                    g_net.sequenceId++,
                    tmpbuf, 0, sendLen2 + 16, 0);
        } else {
            sendLen = contentLength;
        }
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 145
    // send Text
    public static int sendCode86(global_net_class g_net, int type, int flag, int start, String text, int count) {
        // Adds flag (key 28), start (29) and count (39) to the sendCode87 fields and frames them
        // as 145 with second value 86.
        int sendLen = 0;
        byte[] tmpbuf = new byte[512];
        RecordTable logindata = new RecordTable();
        final byte[] nullArray = new byte[] {};
        logindata.putBytes(0, nullArray);
        logindata.putInt(32, type);
        logindata.putInt(28, flag);
        logindata.putInt(29, start);
        logindata.putString(36, text);
        logindata.putInt(39, count);

        int sendLen2 = 512 - 16;
        final int contentLength = logindata.serializeAll(tmpbuf, 16, sendLen2);
        if (contentLength >= 0) {
            sendLen2 = contentLength;
            final int firstLayerSerialNumber = 86;
            sendLen = PacketProtocol.sendRequest(145, firstLayerSerialNumber, g_net.lastCommand,
                    g_net.sessionId,
                    g_net.sequenceId++,
                    tmpbuf, 0, sendLen2 + 16, 0);
        } else {
            sendLen = contentLength;
        }
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    public static int sendCode5(global_net_class g_net, int market, int type, int start, int count, int date,
            int flag) {
        // Sends a command-5 settings request carrying market, type, start, count, date and flag,
        // with an empty id list.
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;

        g_net.lastCommand = 5;
        final byte[] nullArray = new byte[] {};
        final byte[] cIDArray = nullArray;

        sendLen += PacketEncoder.buildSettingsRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand,
                market, type, start, count, date, flag, cIDArray.length, cIDArray, tmpbuf, sendLen);
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Sends a command-36 key request for the first i_size entries of the caller's stockCodes, with
     * an empty id list. The packet carries the sequence id before the bump.
     */
    public static int sendCode36(global_net_class g_net, StockCode stockCodes[], int i_size) {
        Logger.logInfo("");
        int seq;
        byte[] tmpbuf = new byte[8192];
        final byte[] nullArray = new byte[] {};
        final byte[] cIDArray = nullArray;
        int sendLen = 0;

        g_net.lastCommand = 36;
        seq = g_net.sequenceId++;
        sendLen += PacketEncoder.buildKeyRequest(g_net.sessionId, seq, g_net.lastCommand, stockCodes,
                i_size, cIDArray.length, cIDArray, tmpbuf, sendLen);

        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 145
    public static int sendCode22(global_net_class g_net, ArrayList<Quote> qlist) {
        // Copies every quote into a StockCode (category as market, nameText as code) and sends
        // them as one code-list request. lastCommand is read but not set, and the whole list must
        // encode within the 512-byte buffer.
        byte[] tmpbuf = new byte[512];
        int sentLen = 0;
        final int choseStockSize = qlist.size();
        StockCode[] choseStocks = new StockCode[choseStockSize];
        for (int j = 0; j < choseStockSize; j++) {
            choseStocks[j] = new StockCode();
            choseStocks[j].market = qlist.get(j).category;
            choseStocks[j].code = qlist.get(j).nameText;
        }
        Logger.logWarnTag("qlmobile", "send...[145, 22]");

        sentLen = PacketEncoder.buildCodeListRequest(g_net.sessionId, g_net.sequenceId++,
                g_net.lastCommand,
                choseStocks, choseStockSize, tmpbuf, 0);
        g_net.sendData(tmpbuf, 0, sentLen);
        return 0;
    }

    /**
     * Sends nine command-104 record requests, one per entry of records, concatenated in one buffer
     * and written by one sendData call. records must hold at least nine non-null entries.
     */
    public static int sendRecords(global_net_class g_net, int start, int count, int flag, MarketGroup[] records) {
        byte[] cIDArray;
        byte[] tmpbuf = new byte[8192];
        int sendLen = 0;
        g_net.lastCommand = 104;
        // Computed once, so all nine requests carry the same sequence id and the counter advances
        // by one per call.
        final int seq = ++g_net.sequenceId;
        cIDArray = new byte[0];

        byte[] cIDArray5 = new byte[32];
        for (int i = 0; i < 9; i++) {
            // The shared 32-byte buffer is refilled for each record, and codeLength limits each
            // request to the ids encodeCode wrote for that market.
            final int codeLength = encodeCode(records[i].market, cIDArray5);
            sendLen += PacketEncoder.buildRecordRequest(g_net.sessionId, seq, g_net.lastCommand, start, count,
                    records[i].market, 0,
                    flag, codeLength, cIDArray5, 0, cIDArray,
                    tmpbuf, sendLen);
        }
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    /**
     * Fills cIDArray5 after DataUtil.clearBytes and returns how many leading bytes to send. Eight
     * fixed ids are always written, and a ninth is added only for known markets.
     */
    private static int encodeCode(int iMarketCode, byte[] cIDArray5) {
        int i = 9;
        DataUtil.clearBytes(cIDArray5);
        cIDArray5[0] = 9;
        cIDArray5[1] = 10;
        cIDArray5[2] = 12;
        cIDArray5[3] = 30;
        cIDArray5[4] = 11;
        cIDArray5[5] = 19;
        cIDArray5[6] = 17;
        cIDArray5[7] = 5;
        // Masks the market with 0x7f, so 0x81 and 1 both select id 23 and return 9. An unlisted
        // market such as 3 returns 8, so the ninth byte is not sent.
        switch (iMarketCode & 0x7f) {
            case 1:
                cIDArray5[8] = 23;
                break;
            case 7:
                cIDArray5[8] = 7;
                break;
            case 18:
                cIDArray5[8] = 24;
                break;
            case 19:
                cIDArray5[8] = 14;
                break;
            case 20:
                cIDArray5[8] = 40;
                break;
            case 22:
                cIDArray5[8] = 26;
                break;
            default:
                i = 8;
                break;
        }
        return i;
    }

    // 145
    // send Text
    public static int sendCode8Text(global_net_class g_net, String code) {
        // Puts the code string under key 26, which other senders here use for an int market, and
        // frames it as 145 with second value 8, using the previous lastCommand.
        int sendLen = 0;
        byte[] tmpbuf = new byte[512];
        RecordTable logindata = new RecordTable();
        logindata.putString(26, code);

        int sendLen2 = 512 - 16;
        final int contentLength = logindata.serializeAll(tmpbuf, 16, sendLen2);
        if (contentLength >= 0) {
            sendLen2 = contentLength;
            final int firstLayerSerialNumber = 8;
            sendLen = PacketProtocol.sendRequest(145, firstLayerSerialNumber, g_net.lastCommand,
                    g_net.sessionId,
                    g_net.sequenceId++,
                    tmpbuf, 0, sendLen2 + 16, 0);
        } else {
            sendLen = contentLength;
        }
        g_net.sendData(tmpbuf, 0, sendLen);
        return 0;
    }

    // 144
    // Request_Certify_5
    public static int sendCertify5(global_net_class g_net, StockDetail stockDetail,
            String strUID, String strPassword) {
        // Sends the full table from buildCertifyData framed as 144 with second value 5, with zero
        // command, session and sequence, so g_net's counters are untouched.
        byte[] tmpbuf = new byte[1024];
        RecordTable certifyData;

        Logger.logInfoTag("qlmobile",
                "Request_Certify_5--->getCertifyData --- user: " + strUID);
        certifyData = buildCertifyData(stockDetail, strUID, strPassword);

        int sendLen2 = 1024 - 16;
        final int contentLength = certifyData.serializeAll(tmpbuf, 16, sendLen2);
        // On success sendLen2 becomes the framed length. Otherwise it keeps the negative
        // serializer result, which then reaches sendData.
        if (contentLength >= 0) {
            sendLen2 = contentLength;
            final int firstLayerSerialNumber = 5;
            sendLen2 = PacketProtocol.sendRequest(144, firstLayerSerialNumber, 0, 0, 0, tmpbuf,
                    0, sendLen2 + 16, 1);
        } else {
            sendLen2 = contentLength;
        }
        Logger.logWarnTag("qlmobile", "send...[144, 5]");
        g_net.sendData(tmpbuf, 0, sendLen2);
        return 0;
    }

    // 144
    public static int buildLogin7(byte[] buf, int i, StockDetail stockDetail,
            String strUID, String strPassword, String checkCode, String strVCHKey,
            int iUsedK, String strRandomID) {
        // Builds the same table as sendCertify7 into the caller's buf and returns the framed 144/7
        // length, or the serializer's negative result, without sending.
        int sendLen = 0;
        byte[] tmpbuf;
        RecordTable certifyData;
        Logger.logInfoTag("qlmobile",
                "RequestLogin--->getLoginData_FromCertify --- user: " + strUID);
        tmpbuf = buf;
        certifyData = buildCertifyData(stockDetail, strUID, strPassword);
        // The four extra fields go in keys 71, 72, 73 and 80, added after the base certify fields.
        certifyData.putString(71, checkCode);
        certifyData.putInt(72, iUsedK);
        certifyData.putString(73, strRandomID);
        certifyData.putString(80, strVCHKey);
        sendLen = certifyData.serializeAll(tmpbuf, 16, tmpbuf.length - 16);
        return (sendLen >= 0) ? PacketProtocol.sendRequest(144, 7, 0, 0, 0, tmpbuf,
                0, 16 + sendLen, 1) : sendLen;
    }

    /**
     * Unlike buildLoginData, this table stores platform (key 59) and product (60) as separate ints
     * rather than one packed value. It also adds yybdm (68) and deviceToken (67) to the shared
     * version, device, UID, qsdm and password fields.
     */
    public static RecordTable buildCertifyData(StockDetail stockDetail, String strUID, String strPassword) {
        RecordTable certifyData;
        certifyData = new RecordTable();
        certifyData.putInt(59, stockDetail.platform);
        certifyData.putInt(60, stockDetail.product);
        certifyData.putString(20, stockDetail.version);
        certifyData.putString(21, Build.MODEL + ":" + Build.VERSION.RELEASE);
        certifyData.putString(47, stockDetail.deviceId);
        certifyData.putString(33, strUID);
        certifyData.putString(51, stockDetail.qsdm);
        certifyData.putInt(68, stockDetail.yybdm);
        certifyData.putString(23, strPassword);
        certifyData.putString(67, stockDetail.deviceToken);

        Logger.logDebugTag("qlmobile", "product: " + stockDetail.product + ", platform: " + stockDetail.platform);
        Logger.logDebugTag("qlmobile", "logindata.deviceid: " + stockDetail.deviceId);
        Logger.logDebugTag("qlmobile", "logindata.qsdm: " + stockDetail.qsdm);
        Logger.logDebugTag("qlmobile", "logindata.yybdm: " + stockDetail.yybdm);
        Logger.logDebugTag("qlmobile", "logindata.version: " + stockDetail.version);
        Logger.logDebugTag("qlmobile", "logindata.phone: " + strUID);
        Logger.logDebugTag("qlmobile", "logindata.deviceToken: " + stockDetail.deviceToken);
        return certifyData;
    }

    // 144
    // Request_Certify_6
    public static int sendCertify6(global_net_class g_net, StockDetail stockDetail,
            String strUID, String strPassword) {
        // Same certify table as sendCertify5, framed as 144 with second value 6 and written
        // directly to the connection.
        byte[] tmpbuf = new byte[1024];
        RecordTable certifyData;
        int sendLen2 = 0;

        Logger.logInfoTag("qlmobile",
                "Request_Certify_6--->getCertifyData --- user: " + strUID);
        certifyData = buildCertifyData(stockDetail, strUID, strPassword);

        sendLen2 = 1024 - 16;
        final int contentLength = certifyData.serializeAll(tmpbuf, 16, sendLen2);
        if (contentLength >= 0) {
            sendLen2 = contentLength;
            final int firstLayerSerialNumber = 6;
            sendLen2 = PacketProtocol.sendRequest(144, firstLayerSerialNumber, 0, 0, 0, tmpbuf,
                    0, sendLen2 + 16, 1);
        } else {
            sendLen2 = contentLength;
        }
        Logger.logWarnTag("qlmobile", "send...[144, 6]");
        g_net.sendData(tmpbuf, 0, sendLen2);
        return 0;
    }

    // 144
    public static int sendCertify7(global_net_class g_net, StockDetail stockDetail,
            String strUID, String strPassword, String checkCode, String strVCHKey,
            int iUsedK, String strRandomID) {
        // Adds checkCode, iUsedK, strRandomID and strVCHKey to the certify table and frames it as
        // 144 with second value 7. buildLogin7 builds the same packet but returns it instead of
        // sending.
        byte[] tmpbuf = new byte[1024];
        RecordTable certifyData;
        int sendLen2 = 0;

        Logger.logInfoTag("qlmobile",
                "Request_Certify_7--->getCertifyData --- user: " + strUID);
        certifyData = buildCertifyData(stockDetail, strUID, strPassword);

        certifyData.putString(71, checkCode);
        certifyData.putInt(72, iUsedK);
        certifyData.putString(73, strRandomID);
        certifyData.putString(80, strVCHKey);
        sendLen2 = 1024 - 16;
        final int contentLength = certifyData.serializeAll(tmpbuf, 16, sendLen2);
        if (contentLength >= 0) {
            sendLen2 = contentLength;
            final int firstLayerSerialNumber = 7;
            sendLen2 = PacketProtocol.sendRequest(144, firstLayerSerialNumber, 0, 0, 0, tmpbuf,
                    0, sendLen2 + 16, 1);
        } else {
            sendLen2 = contentLength;
        }
        Logger.logWarnTag("qlmobile", "send...[144, 7]");
        g_net.sendData(tmpbuf, 0, sendLen2);
        return 0;
    }

    // 144
    public static int sendCode13(global_net_class g_net, StockDetail stockDetail,
            String strUID, String strPassword) {
        // Sends a reduced certify table with platform, product, UID, qsdm, yybdm and deviceToken
        // but no version, device fields or password, framed as 144 with second value 13.
        int sendLen = 0;
        int sendLen2 = 0;
        byte[] tmpbuf = new byte[1024];
        RecordTable certifyData;
        Logger.logInfoTag("qlmobile", "Request_Certify_13--->getCertifyData --- user: " + strUID);
        certifyData = new RecordTable();
        certifyData.putInt(59, stockDetail.platform);
        certifyData.putInt(60, stockDetail.product);
        certifyData.putString(33, strUID);
        certifyData.putString(51, stockDetail.qsdm);
        certifyData.putInt(68, stockDetail.yybdm);
        certifyData.putString(67, stockDetail.deviceToken);
        sendLen = certifyData.serializeAll(tmpbuf, 16, tmpbuf.length - 16);
        // sendLen2 starts as the serializer result, so a negative value is what reaches sendData
        // when framing is skipped.
        sendLen2 = sendLen;
        int n = 13;
        if (sendLen >= 0) {
            sendLen2 = PacketProtocol.sendRequest(144, n, 0, 0, 0, tmpbuf,
                    0, sendLen + 16, 1);
        }
        Logger.logWarnTag("qlmobile", "send...[144, " + n + "]");

        g_net.sendData(tmpbuf, 0, sendLen2);
        return 0;
    }
}
