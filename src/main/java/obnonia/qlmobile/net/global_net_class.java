/*
 * Runs one client connection to a quote server. sendData queues framed requests, and a background
 * SendThread connects only when something is queued, writes the queue, reads the replies and
 * passes them to processReceived. processReceived checks and unpacks each frame (session id,
 * optional decryption and LZW expansion) and routes the body by main and child type into parsers
 * that fill the shared QLMobile lists. It leaves the what, arg1, arg2 and obj values in fields
 * that the thread turns into a Handler message when notifyUi is set. The thread also sends
 * heartbeats, ends idle sessions and timed-out waits, and reports send, receive and decode
 * failures to the handler before closing the channel.
 */
package obnonia.qlmobile.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.LzwDecoder;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.iptest.ConnectTestManager;
import obnonia.qlmobile.iptest.ServerEntry;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.DataUtil;

public class global_net_class {
    /**
     * Child type of the frame handled last; the receive loop posts it as arg1 of the Handler
     * message, and the error branch also sets it.
     */
    int subCode;
    private Handler handler;
    public QLMobile app;
    private LzwDecoder decompressor;
    private String[] numericAddrs;
    private int numericAddrCount;
    private String[] sortedAddrs;
    private int sortedAddrCount;
    /**
     * Zero until a frame arrives, then fixed to that frame's session id, so every later frame must
     * carry the same id or processReceived returns -10; closeChannel sets it back to 0 and
     * heartbeat frames carry it.
     */
    public int sessionId;
    /**
     * Compared with head.sequenceNumber by child types 17, 24 and 82 to tell whether a reply
     * matches the current request; within this class it is only reset to 0, by closeChannel.
     */
    public int sequenceId;
    /**
     * Object posted as obj of the Handler message: text, a RecordTable or a parser result,
     * depending on the branch that handled the frame.
     */
    private Object payload;
    /**
     * what code of the posted message: 100 by default, 101 for frames with packetType 2, 102 for
     * error text, and 104, 108 or 109 for particular child types; processReceived reassigns it for
     * every frame.
     */
    private int messageWhat;
    /**
     * Posted as arg2; normal frames set it to 0, the 0xFF02-style error code 65282 and child type
     * 25 put their own value here.
     */
    private int extraCode;
    /**
     * Command id that replies must match; several 145 child types drop frames whose head.command
     * differs, and dispatchPacket switches on it, so callers set it before sending a request.
     */
    public int lastCommand;
    /**
     * Gate for sendHeartbeat; it starts out true and when false no heartbeat frame is queued.
     */
    public boolean heartbeatEnabled;
    private SendThread sendThread;
    /**
     * Used in this class only as a shared lock object around parsing market info into a quote
     * slot.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * Cleared by the receive loop before each processReceived call; a branch that sets it makes
     * the loop post a message built from messageWhat, subCode, extraCode and payload.
     */
    private boolean notifyUi;

    /**
     * Both address arrays have 10 slots, so setAddresses keeps at most 10 addresses and drops the
     * rest.
     */
    public global_net_class(QLMobile application) {
        this.heartbeatEnabled = true;
        this.messageWhat = 100;
        this.app = application;
        this.decompressor = new LzwDecoder();
        this.numericAddrs = new String[10];
        this.numericAddrCount = 0;
        this.sortedAddrs = new String[10];
        this.sortedAddrCount = 0;
    }

    // Addresses starting with a digit are placed first, the remaining ones after them.
    public void setAddresses(final String[] addrs, final int count) {
        this.numericAddrCount = 0;
        for (int i = 0; i < count; ++i) {
            String s = addrs[i];
            if (s != null && s.length() >= 1) {
                final char char1 = s.charAt(0);
                if (char1 >= '0' && char1 <= '9' && this.numericAddrCount < this.numericAddrs.length) {
                    this.numericAddrs[this.numericAddrCount] = s;
                    ++this.numericAddrCount;
                }
            }
        }
        for (int j = 0; j < count; ++j) {
            String s2 = addrs[j];
            if (s2 != null) {
                if (s2.length() >= 1) {
                    final char char2 = s2.charAt(0);
                    if ((char2 < '0' || char2 > '9') && this.numericAddrCount < this.numericAddrs.length) {
                        this.numericAddrs[this.numericAddrCount] = s2;
                        ++this.numericAddrCount;
                    }
                }
            }
        }
        // sortedAddrs is the working list handed to the connector, and numericAddrs stays as the
        // full list; each call therefore also brings back addresses that removeAddress took out
        // earlier.
        for (int n = 0; n < this.numericAddrCount; ++n) {
            this.sortedAddrs[n] = this.numericAddrs[n];
        }
        this.sortedAddrCount = this.numericAddrCount;
    }

    /**
     * Closes the gap by shifting the later entries down one slot; out-of-range indexes leave the
     * list as it is. With A, B, C and index 0, the list becomes B, C with count 2, so the next
     * connect attempt is given only B and C.
     */
    private void removeAddress(final int index) {
        if (index >= 0 && index < this.sortedAddrCount) {
            for (int i = index + 1; i < this.sortedAddrCount; ++i) {
                this.sortedAddrs[i - 1] = this.sortedAddrs[i];
            }
            --this.sortedAddrCount;
        }
    }

    /**
     * Restores the working list from the full ordered list; the receive thread calls it after a
     * failed connect so the next attempt again has every address.
     */
    private void resetAddresses() {
        for (int i = 0; i < this.numericAddrCount; ++i) {
            this.sortedAddrs[i] = this.numericAddrs[i];
        }
        this.sortedAddrCount = this.numericAddrCount;
    }

    /**
     * closeChannel clears running, so the thread's loop ends at its next check. Nulling the
     * reference makes the next sendData start a fresh SendThread, which opens a new connection.
     */
    public void stopSending() {
        if (this.sendThread != null) {
            this.sendThread.closeChannel();
            this.sendThread = null;
        }
    }

    /**
     * Only a thread with an open, connected channel counts; a queued request with no thread yet
     * reports false.
     */
    public boolean isConnected() {
        return this.sendThread != null && this.sendThread.isConnected();
    }

    /**
     * Messages built on the receive thread go to this handler. While it is null, parsed data still
     * updates the shared lists but nothing is posted.
     */
    public void setHandler(final Handler mHandler) {
        this.handler = mHandler;
        if (mHandler == null) {
            Logger.logInfoTag("qlmobile", "handler is null!");
        }
    }

    /**
     * Handles at most one frame at the start of buf. It returns the bytes consumed (the 16-byte
     * head plus the body) when a frame was handled, 0 when more data is needed, and a negative
     * code on failure, which makes the receive loop end the connection. For a 100-byte body with
     * 150 bytes buffered it returns 116, and the caller keeps the other 34 bytes.
     */
    protected int processReceived(final byte[] buf, final int len) {
        int n = 0;
        // 16 is the head length; with fewer bytes nothing can be checked yet, so 0 asks the caller
        // to wait for more.
        if (len < 16) {
            Logger.logErrorTag("qlmobile", "size < MC_FrameHead_LEN!");
            return n;
        }
        final PacketHead head = new PacketHead();
        // parseBList fills head. A zero result is passed back as 0 (wait for more data) and a
        // negative one unchanged as an error code.
        final int bList = PacketProtocol.parseBList(buf, len, head);
        if (bList <= 0) {
            n = bList;
            if (bList < 0) {
                Logger.logErrorTag("qlmobile", "CheckData Error!!! " + bList);
                n = bList;
                return n;
            }
            return n;
        }
        else if (this.sessionId == 0) {
            this.sessionId = head.sessionId;
        }
        else if (this.sessionId != head.sessionId) {
            Logger.logErrorTag("qlmobile", "SessionID Error!!! ----" + this.sessionId + " ===== " + head.sessionId);
            return -10;
        }
        // Set for the second and later parts of a multi-part reply; child types 20 and 21 then
        // merge into the table instead of loading it fresh.
        int multiPackage = 0;
        if (head.packetCount > 1 && head.packetIndex > 0) {
            Logger.logInfoTag("qlmobile", "Multi-Package!");
            multiPackage = 1;
        }
        final int bodyLength = head.packetLength;
        // Buffer for the plain body. The range check keeps an uncompressed copy inside its 8292
        // bytes, and the expanded LZW output is capped at 8192.
        final byte[] b = new byte[8292];
        if (bodyLength < 0 || bodyLength > b.length) {
            Logger.logErrorTag("qlmobile", "head.BodyLen out of range: " + bodyLength);
            return -14;
        }
        // The body is not fully buffered yet: 0 leaves the bytes in place until the next read adds
        // the rest.
        if (bodyLength > len - 16) {
            return 0;
        }
        Logger.logDebugTag("qlmobile", "MainType: " + (int) head.mainType + " ChildType: " + (int) head.childType);
        int decrypt;
        // Type 1 decrypts in place right after the head, so buf holds plain bytes from offset 16
        // and decrypt gets the plain length; type 0 keeps decrypt equal to bodyLength; any other
        // type fails with -11.
        if (head.encryptType == 1) {
            decrypt = CryptoUtil.decrypt(buf, 16, bodyLength, buf, 16, bodyLength, CryptoUtil.cryptKey);
            if (decrypt < 0) {
                Logger.logErrorTag("qlmobile", "Decrypt Error!!! " + decrypt);
                return decrypt;
            }
        }
        else {
            n = bodyLength;
            if (head.encryptType == 0) {
                decrypt = bodyLength;
            }
            else {
                Logger.logErrorTag("qlmobile", "head.crypt not support...");
                n = -11;
                return n;
            }
        }
        // For compressType 1 the body is copied into a scratch array 100 bytes larger and expanded
        // into b, and n becomes the expanded length. For 0 it is copied straight into b and n
        // becomes the decrypt result. From here on, n is the length every parser receives.
        if (head.compressType == 1) {
            final byte[] b2 = new byte[bodyLength + 100];
            System.arraycopy(buf, 16, b2, 0, bodyLength);
            final int decode = this.decompressor.decode(b2, bodyLength, b, 8192);
            n = decode;
            if (decode <= 0) {
                Logger.logErrorTag("qlmobile", "ExpandBuf Error!!!");
                return -12;
            }
        }
        else if (head.compressType == 0) {
            System.arraycopy(buf, 16, b, 0, bodyLength);
            n = decrypt;
        }
        else {
            Logger.logErrorTag("qlmobile", "head.zip not support...");
            n = -13;
            return n;
        }
        // An error frame is always consumed whole. It usually posts the body as text with what
        // 102; the two 145 cases below instead clear their list and post an empty payload with
        // what 100, so the screen shows an empty result.
        if (head.errorFlag == 1) {
            this.subCode = head.childType;
            Logger.logErrorTag("qlmobile", "head.ErrorFlag == 1!!! " + (int) head.mainType + ", " + (int) head.childType);
            if (head.errorCode == 65282) {
                this.messageWhat = 102;
                this.payload = DataUtil.bytesToString(b, 0, bodyLength);
                this.extraCode = head.errorCode;
                this.notifyUi = true;
            }
            // An error reply to main type 144 with child type 0 or 7 also closes the connection;
            // the frame is still posted.
            if (head.mainType == 144 && (head.childType == 0 || head.childType == 7)) {
                this.stopSending();
            }
            if (head.mainType == 145 && (head.childType == 80 || head.childType == 81)) {
                this.app.getRankList().clear();
                this.messageWhat = 100;
                this.subCode = head.childType;
                this.payload = "";
                this.notifyUi = true;
            }
            else if (head.mainType == 145 && head.childType == 92) {
                this.app.getDataListC().clear();
                this.messageWhat = 100;
                this.subCode = head.childType;
                this.payload = "";
                this.notifyUi = true;
            }
            else {
                this.messageWhat = 102;
                this.payload = DataUtil.bytesToString(b, 0, bodyLength);
                this.notifyUi = true;
            }
            // The length uses bodyLength, the size on the wire, not n, the decoded size.
            n = 16 + bodyLength;
        }
        else {
            // Defaults for a normal frame; the branches below override only what they need. Frames
            // of types with no branch are still consumed but not posted.
            this.payload = "";
            this.extraCode = 0;
            // packetType 2 frames are posted with what 101; several branches also pass the same
            // test to their parsers as a flag.
            if (head.packetType == 2) {
                this.messageWhat = 101;
            }
            else {
                this.messageWhat = 100;
            }
            this.subCode = head.childType;
            switch (head.mainType) {
                // Main type 0 is consumed without a message; child type 1 also closes the
                // connection.
                case 0: {
                    switch (head.childType) {
                        case 0: {
                            this.notifyUi = false;
                            break;
                        }
                        case 1: {
                            this.stopSending();
                            this.notifyUi = false;
                            break;
                        }
                    }
                    break;
                }
                case 144: {
                    switch (head.childType) {
                        case 0: {
                            // A negative result means the login reply asked for a reconnect and a
                            // new login was already queued. processReceived then returns 0 and
                            // posts nothing.
                            final int loginResult = this.parseLoginResponse(b, n);
                            if (loginResult < 0) {
                                return 0;
                            }
                            // The reply is posted only when reloginNeeded was false. Setting it
                            // true afterwards makes every later reconnect in SendThread.run write
                            // a login frame before any queued data.
                            if (loginResult == 0 && !this.app.reloginNeeded) {
                                this.notifyUi = true;
                                this.app.reloginNeeded = true;
                                break;
                            }
                            break;
                        }
                        case 1:
                        case 2: {
                            this.parseTextMessage(b, n);
                            this.notifyUi = true;
                            break;
                        }
                        case 12: {
                            // All tables in the body are read, and payload keeps column 38 of the
                            // last row with carriage returns removed; the connection is then
                            // closed and the text posted with what 104.
                            this.messageWhat = 104;
                            final RecordTable table3 = new RecordTable();
                            int n3 = 0;
                            while (n > 0) {
                                n3 = table3.loadFrom(b, n3, n);
                                if (n3 <= 0) {
                                    break;
                                }
                                n -= n3;
                                for (int row = 0; row < table3.getRowCount(); ++row) {
                                    table3.seekRow(row);
                                    this.payload = table3.getString(38).replace("\r", "");
                                }
                            }
                            this.stopSending();
                            this.notifyUi = true;
                            break;
                        }
                        case 13: {
                            // The whole body becomes one RecordTable payload. The app's netClient
                            // is stopped and reloginNeeded cleared before posting, so the next
                            // request opens a fresh connection without a login.
                            final RecordTable table4 = new RecordTable();
                            table4.loadFrom(b, 0, n);
                            this.app.netClient.stopSending();
                            this.payload = table4;
                            this.app.reloginNeeded = false;
                            this.notifyUi = true;
                            break;
                        }
                        case 6:
                        case 5: {
                            // parseServerConfig stores the account fields and addresses. A
                            // negative result would suppress everything below, but the method as
                            // written always returns 0.
                            final int configResult = this.parseServerConfig(b, n);
                            if (configResult < 0) {
                                return 0;
                            }
                            this.app.reloginNeeded = false;
                            // Each app server entry is split on '|' and field 1 kept; null entries
                            // stay null and setAddresses skips them. Both clients get the same
                            // list.
                            final int length = this.app.serverAddrs.length;
                            final String[] array = new String[length];
                            for (int i = 0; i < length; ++i) {
                                if (this.app.serverAddrs[i] != null) {
                                    array[i] = DataUtil.extractField(this.app.serverAddrs[i], 1, '|');
                                }
                            }
                            this.app.netClient.setAddresses(array, this.app.serverAddrCount);
                            this.app.auxNetClient.setAddresses(array, this.app.serverAddrCount);
                            this.app.setMainHandler(this.handler);
                            // Hands the handler to the app and sends the certify request through
                            // app.netClient; if that client is this instance, sendData queues it
                            // on the running thread, and nothing is posted here.
                            NetRequests.sendCertify7(this.app.netClient, this.app.versionInfo, this.app.loginAccount, this.app.savedPassword, this.app.certifyToken, "phone=" + this.app.getPhoneNumber(), 0, "0");
                            break;
                        }
                        case 7: {
                            // parseMarquee always returns 0 here. The frame is posted only if
                            // reloginNeeded was false before, and reloginNeeded is then set true
                            // in every case.
                            final int marquee = this.parseMarquee(b, n);
                            if (marquee < 0) {
                                return 0;
                            }
                            if (marquee == 0 && !this.app.reloginNeeded) {
                                this.notifyUi = true;
                            }
                            this.app.reloginNeeded = true;
                            break;
                        }
                        case 20:
                        case 21: {
                            final RecordTable table5 = new RecordTable();
                            // Later parts of a multi-part reply use mergeFromBytes, the first part
                            // loadFrom; each frame posts its own new table.
                            if (multiPackage != 0) {
                                table5.mergeFromBytes(b, 0, n);
                            }
                            else {
                                table5.loadFrom(b, 0, n);
                            }
                            this.payload = table5;
                            this.notifyUi = true;
                            break;
                        }
                    }
                    break;
                }
                case 145: {
                    switch (head.childType) {
                        case 5: {
                            // Parsing into the quote slot of the selected market runs under the
                            // shared EMPTY_BYTES lock.
                            synchronized (global_net_class.EMPTY_BYTES) {
                                // A -1 result is posted at once. Otherwise the frame is posted
                                // only when the slot's market count reaches its total; the
                                // dictionary is then saved on a MarketFetchThread, which keeps
                                // file writing off the receive thread. Partial results are not
                                // posted.
                                if (-1 == PacketProtocol.parseMarketInfo(head, b, n, this.app.getQuoteSlot(this.app.marketIndex))) {
                                    this.notifyUi = true;
                                    break;
                                }
                                final int selectedTab = this.app.marketIndex;
                                final StockModels.StockGroup quoteSlot = this.app.getQuoteSlot(selectedTab);
                                if (quoteSlot.total == quoteSlot.markets.size()) {
                                    new MarketFetchThread(selectedTab).start();
                                    Logger.logDebugTag("qlmobile", "----------------------mHandler = " + this.handler + "-------------------");
                                    this.notifyUi = true;
                                    break;
                                }
                                break;
                            }
                        }
                        case 8: {
                            PacketProtocol.parseKeyList(b, n, this.app.marketHandler);
                            this.notifyUi = true;
                            break;
                        }
                        case 10: {
                            // packetType 2 frames are merged into the market stock by
                            // dispatchPacket according to lastCommand; other frames are parsed as
                            // a summary.
                            if (head.packetType == 2) {
                                this.dispatchPacket(this.lastCommand, b, n);
                            }
                            else {
                                PacketProtocol.parseSummary(b, n, this.app.getMarketStock());
                            }
                            this.notifyUi = true;
                            break;
                        }
                        case 11: {
                            PacketProtocol.parseStockList(b, n, this.app.getReportList());
                            this.notifyUi = true;
                            break;
                        }
                        case 12: {
                            // Replies to an earlier command are consumed silently. Command 21
                            // updates slot A, command 32 the scroll list, and all other commands
                            // update my stocks; the boolean tells parseStockUpdates whether the
                            // frame had packetType 2.
                            if (head.command != this.lastCommand) {
                                this.notifyUi = false;
                                break;
                            }
                            if (head.command == 21) {
                                if (head.packetType == 2) {
                                    PacketProtocol.parseStockUpdates(b, n, this.app.getStockSlotA(), true);
                                }
                                else {
                                    PacketProtocol.parseStockUpdates(b, n, this.app.getStockSlotA(), false);
                                }
                            }
                            else if (head.command == 32) {
                                PacketProtocol.parseStockUpdates(b, n, this.app.getScrollStocks(), false);
                            }
                            else if (head.packetType == 2) {
                                PacketProtocol.parseStockUpdates(b, n, this.app.getMyStocks(), true);
                            }
                            else {
                                PacketProtocol.parseStockUpdates(b, n, this.app.getMyStocks(), false);
                            }
                            this.notifyUi = true;
                            break;
                        }
                        case 13: {
                            // Command 12 goes to my stocks and 21 to slot A. All others fill the
                            // market stock, whose points are reset on part 0 so that the parts of
                            // a multi-part reply add up to one series.
                            if (head.command == 12) {
                                PacketProtocol.parseSymbolResponse(head, b, n, this.app.getMyStocks());
                            }
                            else if (head.command == 21) {
                                PacketProtocol.parseSymbolResponse(head, b, n, this.app.getStockSlotA());
                            }
                            else {
                                if (head.packetIndex == 0) {
                                    this.app.getMarketStock().resetPoints();
                                }
                                PacketProtocol.parseRecord(head, b, n, this.app.getMarketStock());
                            }
                            this.notifyUi = true;
                            break;
                        }
                        case 14: {
                            // The news list is cleared before each parse, so it holds only this
                            // frame's entries.
                            this.app.clearNewsList();
                            PacketProtocol.parseSnapshot(b, n, this.app.getMarketStock(), this.app.getNewsList());
                            this.notifyUi = true;
                            break;
                        }
                        case 16: {
                            // Tick records are parsed without posting a message.
                            PacketProtocol.parseDetailList(head, b, n, this.app.getMarketStock().tickRecords);
                            break;
                        }
                        case 17: {
                            // A reply for another command or sequence is still posted, with the
                            // default empty payload, but updates no list.
                            if (head.command != this.lastCommand || head.sequenceNumber != this.sequenceId) {
                                this.notifyUi = true;
                                break;
                            }
                            if (head.command == 17 || head.command == 18) {
                                // stockListLimit takes whatever parseSnapshotList returns for slot
                                // B.
                                this.app.stockListLimit = PacketProtocol.parseSnapshotList(b, n, this.app.getStockSlotB());
                            }
                            else if (head.command == 104) {
                                // For command 104, frames with packetType 2 are consumed without
                                // being posted; the others post the parseEList result as payload.
                                if (head.packetType == 2) {
                                    break;
                                }
                                this.payload = PacketProtocol.parseEList(b, n, this.app.quoteSlots);
                            }
                            this.notifyUi = true;
                            break;
                        }
                        case 18: {
                            PacketProtocol.parseDetail(head, b, n, this.app.getMarketStock());
                            this.notifyUi = true;
                            break;
                        }
                        case 22: {
                            // Posted with what 109 after the index stocks are parsed.
                            PacketProtocol.parseIndexStocks(b, n, this.app.indexStocks);
                            this.messageWhat = 109;
                            this.notifyUi = true;
                            break;
                        }
                        case 24: {
                            // The same mismatch rule as child type 17 applies. For command 104
                            // both parsers run on the same body: the list goes to payload and the
                            // snapshot to slot B.
                            if (head.command != this.lastCommand || head.sequenceNumber != this.sequenceId) {
                                this.notifyUi = true;
                                break;
                            }
                            if (head.command == 104) {
                                if (head.packetType == 2) {
                                    break;
                                }
                                this.payload = PacketProtocol.parseEList(b, n, this.app.quoteSlots);
                            }
                            this.app.stockListLimit = PacketProtocol.parseSnapshotList(b, n, this.app.getStockSlotB());
                            this.notifyUi = true;
                            break;
                        }
                        case 25: {
                            // arg2 carries the frame's sequence number; the market snapshot is
                            // reset before parsing, so it holds only this frame.
                            this.extraCode = head.sequenceNumber;
                            this.app.resetMarketSnapshot();
                            PacketProtocol.parseSnapshot(b, n, this.app.getMarketStock(), this.app.getMarketSnapshot());
                            this.notifyUi = true;
                            break;
                        }
                        case 31: {
                            // Every part is parsed as it arrives, but only the final part posts.
                            // With packetCount 3, parts 0 and 1 stay silent and part 2 notifies; a
                            // single-part reply notifies at once.
                            PacketProtocol.parseSeries(head, b, n, this.app.getMarketStock(), this.app.getIndexList());
                            if (head.packetCount > 1 && head.packetIndex < head.packetCount - 1) {
                                this.notifyUi = false;
                                break;
                            }
                            this.notifyUi = true;
                            break;
                        }
                        case 36: {
                            // Replies to an earlier command are consumed silently. The same body
                            // fills both resultList, cleared first, and tradeStocks.
                            if (head.command != this.lastCommand) {
                                this.notifyUi = false;
                                break;
                            }
                            this.app.resultList.clear();
                            PacketProtocol.parseResultList(b, n, this.app.resultList);
                            // the trade screens read the stocks found from tradeStocks
                            PacketProtocol.parseSnapshotList(b, n, this.app.tradeStocks);
                            this.notifyUi = true;
                            break;
                        }
                        case 61: {
                            // The body is posted as a RecordTable with the default what code.
                            final RecordTable table6 = new RecordTable();
                            table6.loadFrom(b, 0, n);
                            this.payload = table6;
                            this.notifyUi = true;
                            break;
                        }
                        case 81: {
                            // Part 0 clears the rank list and the final part posts. With
                            // packetCount 2, index 0 clears and parses, and index 1 parses and
                            // notifies.
                            if (head.packetIndex == 0) {
                                this.app.getRankList().clear();
                            }
                            PacketProtocol.parseMinuteBars(b, n, this.app.getRankList());
                            if (head.packetIndex == head.packetCount - 1) {
                                this.notifyUi = true;
                                break;
                            }
                            break;
                        }
                        case 82: {
                            // Only a reply whose sequence number matches sequenceId is parsed and
                            // posted; others are consumed silently.
                            if (head.sequenceNumber == this.sequenceId) {
                                PacketProtocol.parseKeyList(b, n, this.app.getRankInfo());
                                this.notifyUi = true;
                                break;
                            }
                            break;
                        }
                        case 83: {
                            // The body is posted as a RecordTable with what 108.
                            this.messageWhat = 108;
                            final RecordTable table2 = new RecordTable();
                            table2.loadFrom(b, 0, n);
                            this.payload = table2;
                            this.notifyUi = true;
                            break;
                        }
                        case 85: {
                            // Notices are parsed into the app's notice list and posted.
                            PacketProtocol.parseGroups(b, n, this.app.getNoticeList());
                            this.notifyUi = true;
                            break;
                        }
                        case 86: {
                            // IPO entries are parsed into the app's list and posted.
                            PacketProtocol.parseHList(b, n, this.app.getIpoList());
                            this.notifyUi = true;
                            break;
                        }
                        case 87: {
                            // Key list entries go into the quote config and are posted.
                            PacketProtocol.parseKeyList(b, n, this.app.getQuoteConfig());
                            this.notifyUi = true;
                            break;
                        }
                        case 91: {
                            // Entries are appended across parts without clearing here; only the
                            // final part posts.
                            PacketProtocol.parseEntries(b, n, this.app.getReportListAlt());
                            if (head.packetIndex == head.packetCount - 1) {
                                this.notifyUi = true;
                                break;
                            }
                            break;
                        }
                        case 92: {
                            // The C-type data list is filled and posted; its error reply clears
                            // the same list in the error branch.
                            PacketProtocol.parseCList(b, n, this.app.getDataListC());
                            this.notifyUi = true;
                            break;
                        }
                        case 93: {
                            // Key list entries go into the quote base and are posted.
                            PacketProtocol.parseKeyList(b, n, this.app.getQuoteBase());
                            this.notifyUi = true;
                            break;
                        }
                    }
                    break;
                }
                case 147: {
                    // Main type 147 ignores the child type: every such body is posted as a
                    // RecordTable.
                    final RecordTable table5 = new RecordTable();
                    table5.loadFrom(b, 0, n);
                    this.payload = table5;
                    this.notifyUi = true;
                    break;
                }
            }
            // Every normal frame consumes its head and body, whether or not it was posted.
            n = 16 + bodyLength;
        }
        return n;
    }

    /**
     * Loads tables until loadFrom returns 0 or less or no bytes remain. The returned value is
     * subtracted from the remaining length and also used as the next start offset. Each row
     * overwrites the same app fields, so the last row wins, and the method always returns 0.
     */
    private int parseServerConfig(final byte[] b, final int size) {
        final RecordTable table = new RecordTable();
        int loadFrom = 0;
        int n = size;
        while (n > 0) {
            final int from = table.loadFrom(b, loadFrom, n);
            if (from <= 0) {
                break;
            }
            final int n2 = n - from;
            for (int row = 0; row < table.getRowCount(); ++row) {
                table.seekRow(row);
                this.app.accountPassword = table.getString(20);
                this.app.stockCodeInput = table.getString(46);
                this.app.deviceId = table.getString(28);
                // Column 36 is handed to updateAddresses, which may replace the app's server and
                // password lists and the account name.
                this.updateAddresses(table.getString(36));
                this.app.certifyToken = table.getString(71);
            }
            n = n2;
            loadFrom = from;
        }
        return 0;
    }

    /**
     * Reads the tables the same way as parseServerConfig, storing account fields, trade flags,
     * both version numbers, the account number and, in payload, column 38 without carriage
     * returns; the last row wins.
     */
    private int parseMarquee(final byte[] b, final int size) {
        final RecordTable table = new RecordTable();
        int loadFrom = 0;
        int n = size;
        while (n > 0) {
            final int from = table.loadFrom(b, loadFrom, n);
            if (from <= 0) {
                break;
            }
            final int n2 = n - from;
            for (int row = 0; row < table.getRowCount(); ++row) {
                table.seekRow(row);
                this.app.accountPassword = table.getString(20);
                this.app.stockCodeInput = table.getString(46);
                this.app.deviceId = table.getString(28);
                this.app.parseTradeFlags(table.getString(35));
                table.getLong(37);
                this.app.versionInfo.serverVersion = table.getInt(58);
                this.app.versionInfo.clientVersion = table.getInt(70);
                this.payload = table.getString(38).replace("\r", "");
                this.app.accountNumber = table.getString(74);
                Logger.logDebugTag("qlmobile", "mMyApp.mMarqueeText = " + this.app.accountNumber);
            }
            n = n2;
            loadFrom = from;
        }
        // After the tables are read, a code-22 request for the index stocks is queued through this
        // client.
        NetRequests.sendCode22(this, this.app.indexStocks);
        return 0;
    }

    /**
     * Reads the login tables as parseServerConfig does, but also applies the addresses to this
     * client's list at once. It returns -1 when the server asks for a reconnect and 0 otherwise.
     */
    private int parseLoginResponse(final byte[] b, final int size) {
        final int result = 0;
        final RecordTable table = new RecordTable();
        int loadFrom = 0;
        int n = size;
        while (n > 0) {
            final int from = table.loadFrom(b, loadFrom, n);
            if (from <= 0) {
                break;
            }
            final int n2 = n - from;
            for (int row = 0; row < table.getRowCount(); ++row) {
                table.seekRow(row);
                this.app.accountPassword = table.getString(20);
                this.app.stockCodeInput = table.getString(46);
                this.app.deviceId = table.getString(28);
                this.updateAddresses(table.getString(36));
                this.setAddresses(this.app.serverAddrs, this.app.serverAddrCount);
                final int reconnect = table.getInt(40);
                Logger.logErrorTag("qlmobile", "AnalyLogin--->isReConnect = " + reconnect + ", mMyApp.mUser = " + this.app.loginAccount);
                // A positive column 40 drops the connection, clears reloginNeeded and sends a
                // fresh code-0 login. Because stopSending nulled the thread, sendData starts a new
                // SendThread, which connects using the addresses just set.
                if (reconnect > 0) {
                    this.stopSending();
                    this.app.reloginNeeded = false;
                    final byte[] array = new byte[1024];
                    this.sendData(array, 0, NetRequests.buildCode0Packet(array, 0, this.app.versionInfo, this.app.loginAccount, this.app.savedPassword));
                    return -1;
                }
                this.app.parseTradeFlags(table.getString(35));
                table.getLong(37);
                this.payload = table.getString(38).replace("\r", "");
            }
            n = n2;
            loadFrom = from;
        }
        // Reached only when no reconnect was asked for: the index stocks are requested and the
        // connectivity tests start with the app's autoSave setting.
        NetRequests.sendCode22(this, this.app.indexStocks);
        ConnectTestManager.getInstance().startTests(this.app.autoSave);
        ConnectTestManager.getInstance().setListener(new ConnectTestManager.ResultListener() {
            @Override
            public void onTestFinished(final int n) {
                // Result 4 rebuilds the app's password list from the tested trade servers, each
                // formatted as host:port|name|status; other results change nothing.
                if (n == 4) {
                    global_net_class.this.app.clearPasswords();
                    final ArrayList<ServerEntry> tradeServers = ConnectTestManager.getInstance().tradeServers;
                    if (tradeServers != null && tradeServers.size() > 0) {
                        for (int i = 0; i < tradeServers.size(); ++i) {
                            final ServerEntry serverEntry = tradeServers.get(i);
                            final String string = serverEntry.host + ":" + serverEntry.port + "|" + serverEntry.name + "|" + serverEntry.status;
                            if (string.length() > 1) {
                                global_net_class.this.app.addPassword(string);
                                Logger.logDebugTag("qlmobile", "onNetTestCompleted! trade server" + i + ": " + string);
                            }
                        }
                    }
                }
            }
        });
        return result;
    }

    /**
     * Keeps column 38 of the last row as payload, with carriage returns left in place, unlike the
     * other readers.
     */
    private void parseTextMessage(final byte[] b, final int size) {
        final RecordTable table = new RecordTable();
        int loadFrom = 0;
        int n = size;
        while (n > 0) {
            final int from = table.loadFrom(b, loadFrom, n);
            if (from <= 0) {
                break;
            }
            n -= from;
            for (int row = 0; row < table.getRowCount(); ++row) {
                table.seekRow(row);
                this.payload = table.getString(38);
            }
            loadFrom = from;
        }
    }

    /**
     * The string holds up to 4 groups separated by ';', and parsing stops at the first empty
     * group. The "type" value of each group picks what its addr values replace: 1 the server
     * addresses (which also reorders this client's list), 2 the password list, 3 the account name.
     */
    private void updateAddresses(final String s) {
        Logger.logDebugTag("qlmobile", "updateAddressWithName " + s);
        for (int i = 0; i < 4; ++i) {
            final String field = DataUtil.extractField(s, i + 1, ';');
            if (field.length() == 0) {
                break;
            }
            final int intBetween = DataUtil.parseIntBetween(field, "type", '=', ',');
            if (intBetween == 1) {
                this.app.clearServerAddrs();
                // Keys addr1 to addr9 are read; values of one character or less are skipped.
                for (int j = 1; j < 10; ++j) {
                    final String between = DataUtil.extractBetween(field, "addr" + j, '=', ',');
                    if (between.length() > 1) {
                        this.app.addServerAddr(between);
                    }
                }
                this.setAddresses(this.app.serverAddrs, this.app.serverAddrCount);
            }
            else if (intBetween == 2) {
                this.app.clearPasswords();
                for (int k = 1; k < 10; ++k) {
                    final String between2 = DataUtil.extractBetween(field, "addr" + k, '=', ',');
                    if (between2.length() > 1) {
                        this.app.addPassword(between2);
                        Logger.logDebugTag("qlmobile", "trade server" + k + ": " + between2);
                    }
                }
            }
            else if (intBetween == 3) {
                // Only addr1 is used, cut at the first '|': a value "x|y" gives "x", and a value
                // without '|' is kept whole.
                final String between3 = DataUtil.extractBetween(field, "addr1", '=', ',');
                final int index = between3.indexOf("|");
                if (index == -1) {
                    this.app.accountName = between3;
                }
                else {
                    this.app.accountName = between3.substring(0, index);
                }
                Logger.logDebugTag("F10", "mMyApp.mF10Addr = " + this.app.accountName);
            }
        }
    }

    /**
     * A copy of the market stock is taken before merging, so the update steps get both the old and
     * new state. Only when mergeStock returns true are they applied: commands 13 and 101 update
     * minute stats first, and every command records the trade.
     */
    private void dispatchPacket(final int n, final byte[] array, final int n2) {
        final Quote stock = new Quote();
        stock.copyFrom(this.app.getMarketStock());
        if (PacketProtocol.mergeStock(array, n2, stock, this.app.getMarketStock())) {
            switch (n) {
                default:
                    PacketProtocol.recordTrade(array, n2, stock, this.app.getMarketStock(), this.app.getNewsList());
                    break;
                case 13:
                case 101:
                    PacketProtocol.updateMinuteStats(n, array, n2, stock, this.app.getMarketStock());
                    PacketProtocol.recordTrade(array, n2, stock, this.app.getMarketStock(), this.app.getNewsList());
                    break;
                case 14:
                    PacketProtocol.recordTrade(array, n2, stock, this.app.getMarketStock(), this.app.getNewsList());
                    break;
            }
        }
    }

    /**
     * Synchronized so that two callers cannot both start a thread. The data is only queued here,
     * and the thread connects when it sees queued bytes. It returns the queued total, 0 when
     * app.autoRefresh is off, or -1 when the 8292-byte queue would overflow.
     */
    public synchronized int sendData(final byte[] array, final int n, final int n2) {
        if (this.sendThread == null || !this.sendThread.running) {
            Logger.logErrorTag("qlmobile", "addSendData--->mSendThread.start();");
            (this.sendThread = new SendThread()).running = true;
            this.sendThread.start();
        }
        return this.sendThread.enqueue(array, n, n2);
    }

    public int sendHeartbeat() {
        int n = 0;
        if (this.heartbeatEnabled && this.sendThread != null) {
            final byte[] array = new byte[8192];
            // Builds a head-only 16-byte frame with types 0/0 and the current session id; the
            // returned frame length is what gets queued.
            final int writeFrame = PacketProtocol.writeFrame((byte)0, (byte)0, (byte)0, this.sessionId, 0, array, 0, 16, (byte)0);
            Logger.logErrorTag("qlmobile", "SendHeartRequest!");
            // The flag true leaves lastRequestTime unchanged, so heartbeats alone never postpone
            // the 15-minute session timeout.
            n = this.sendThread.enqueueWithFlag(array, 0, writeFrame, true);
        }
        return n;
    }

    public class SendThread extends Thread
    {
        /**
         * Outgoing queue: enqueueWithFlag appends under this thread's lock, and the loop drains it
         * in one piece per pass.
         */
        private int sendLength;
        private byte[] sendBuffer;
        /**
         * Set only after a successful connect, and closed and nulled by closeChannel; isConnected
         * and the loop treat null as not connected.
         */
        SocketChannel channel;
        private Message pendingMessage;
        public boolean running;
        /**
         * Bytes received but not yet consumed by processReceived; a read that would push past
         * 16484 bytes ends the loop.
         */
        int recvLength;
        byte[] recvBuffer;
        private SocketChannel[] channelPool;
        /**
         * Time of the last enqueue or send; after 30 s without either, the loop queues a
         * heartbeat.
         */
        private long lastActivityTime;
        /**
         * Time of the last enqueue with flag false; after 900 s without one, the loop ends the
         * session.
         */
        private long lastRequestTime;
        /**
         * -1 while no reply is awaited. It is set at the first send after data was last received
         * and cleared by any read, so 20 s of waiting after a send ends the loop.
         */
        private long recvWaitStart;
        /**
         * One direct buffer serves both sending and receiving; its 8292 bytes match sendBuffer, so
         * a full queue fits in one write.
         */
        ByteBuffer byteBuffer;

        public SendThread() {
            this.running = true;
            this.sendBuffer = new byte[8292];
            this.sendLength = 0;
            this.recvBuffer = new byte[16484];
            this.recvLength = 0;
            this.byteBuffer = ByteBuffer.allocateDirect(8292);
            this.lastActivityTime = System.currentTimeMillis();
            this.lastRequestTime = System.currentTimeMillis();
            this.recvWaitStart = -1L;
            this.channelPool = new SocketChannel[10];
        }

        public synchronized boolean isConnected() {
            return this.channel != null && this.channel.isConnected();
        }

        /**
         * Clears running and the session and sequence ids even when no channel is open. With a
         * channel, it also resets the timers, drops queued and buffered bytes, and closes the
         * socket, logging a close failure instead of throwing it.
         */
        private synchronized void closeChannel() {
            Logger.logDebugTag("qlmobile", "closeConnect");
            this.running = false;
            global_net_class.this.sessionId = 0;
            global_net_class.this.sequenceId = 0;
            if (this.channel != null) {
                Logger.logDebugTag("qlmobile", "NetSendThread...closeConnect");
                this.lastActivityTime = System.currentTimeMillis();
                this.lastRequestTime = System.currentTimeMillis();
                this.recvWaitStart = -1L;
                this.running = false;
                this.sendLength = 0;
                this.recvLength = 0;
                ((Buffer) this.byteBuffer).clear();
                try {
                    this.channel.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                this.channel = null;
            }
        }

        /**
         * Returns 0 without queuing when app.autoRefresh is off, for heartbeats and requests
         * alike. It returns -1 if the bytes would not fit, for example 8000 queued plus 400 more
         * against 8292, and otherwise the new queue length. Flag false marks a real request and
         * refreshes lastRequestTime.
         */
        public int enqueueWithFlag(final byte[] buf, final int off, final int len, final boolean b) {
            if (!global_net_class.this.app.autoRefresh) {
                return 0;
            }
            synchronized (this) {
                if (this.sendLength + len > this.sendBuffer.length) {
                    return -1;
                }
                System.arraycopy(buf, off, this.sendBuffer, this.sendLength, len);
                this.sendLength += len;
                this.lastActivityTime = System.currentTimeMillis();
                if (!b) {
                    this.lastRequestTime = this.lastActivityTime;
                }
                return this.sendLength;
            }
        }

        public int enqueue(final byte[] array, final int n, final int n2) {
            return this.enqueueWithFlag(array, n, n2, false);
        }

        @Override
        public void run() {
            // Posted as arg1 of the final failure message: a failed connect sets 0 and a decode
            // failure sets 1.
            int exitCode = 1;
            Logger.logWarnTag("qlmobile", "NetSendThread start");
            // A non-empty text at exit makes the thread post a what -100 message; exits that leave
            // it empty, such as the session timeout, post nothing.
            String errorMsg = "";
            int recvStatus = 0;
            while (true) {
                if (!this.running) {
                    exitCode = recvStatus;
                    break;
                }
                // The connection opens lazily, only when bytes are queued and no channel is
                // connected. The connector gets the working address list and a 20000 ms limit; on
                // failure the full list is restored and the loop ends with exitCode 0.
                if (this.sendLength > 0 && !global_net_class.this.isConnected()) {
                    final Connector connector = new Connector();
                    connector.setAddresses(global_net_class.this.sortedAddrs, global_net_class.this.sortedAddrCount);
                    final ConnectResult connectResult = new ConnectResult();
                    final boolean connect = connector.connect(connectResult, 20000);
                    connector.close();
                    if (!connect || connectResult.channel == null) {
                        Logger.logErrorTag("qlmobile", "Connect Failed!");
                        errorMsg = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff01";
                        global_net_class.this.resetAddresses();
                        exitCode = 0;
                        break;
                    }
                    // the connected address is taken out of the list; the list is refilled after a failed connect
                    global_net_class.this.removeAddress(connectResult.address);
                    // connectResult.address is used as the index of the address that connected in
                    // the working list.
                    this.channel = connectResult.channel;
                    // After a reconnect with reloginNeeded set, a login frame is written straight
                    // to the channel before the queue is drained, so the server sees the login
                    // before any queued request.
                    if (global_net_class.this.app.reloginNeeded) {
                        Logger.logWarnTag("qlmobile", "reConnect Success... reLogin...");
                        final byte[] array = new byte[4096];
                        final int login7 = NetRequests.buildLogin7(array, 0, global_net_class.this.app.versionInfo, global_net_class.this.app.loginAccount, global_net_class.this.app.savedPassword, global_net_class.this.app.certifyToken, "phone=" + global_net_class.this.app.getPhoneNumber(), 0, "0");
                        synchronized (this) {
                            ((Buffer) this.byteBuffer).clear();
                            this.byteBuffer.put(array, 0, login7);
                            ((Buffer) this.byteBuffer).flip();
                            Logger.logDebugTag("qlmobile", "send logindata size:" + login7);
                            try {
                                this.channel.write(this.byteBuffer);
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                                Logger.logErrorTag("qlmobile", "send logindata error");
                                errorMsg = "\u767b\u5f55\u65f6\u7f51\u7edc\u53d1\u9001\u6570\u636e\u5931\u8d25\uff01";
                                break;
                            }
                        }
                    }
                }
                boolean idle;
                if (this.channel != null) {
                    idle = true;
                    // The queue is copied and emptied under the lock, so an enqueue from another
                    // thread waits and lands in the next pass rather than being lost in the copy.
                    if (this.sendLength > 0) {
                        synchronized (this) {
                            ((Buffer) this.byteBuffer).clear();
                            this.byteBuffer.put(this.sendBuffer, 0, this.sendLength);
                            ((Buffer) this.byteBuffer).flip();
                            this.sendLength = 0; // taken: what is queued from now on goes out next time round
                        }
                        this.lastActivityTime = System.currentTimeMillis();
                        // Starts the reply timer only if it is not already running, so a run of
                        // sends with no reply is timed from the first one.
                        if (this.recvWaitStart == -1L) {
                            this.recvWaitStart = this.lastActivityTime;
                        }
                        Logger.logDebugTag("qlmobile", "--------------------------------------");
                        Logger.logDebugTag("qlmobile", "sendsize:" + this.byteBuffer.remaining());
                        synchronized (this) {
                            try {
                                this.channel.write(this.byteBuffer);
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                                Logger.logErrorTag("qlmobile", "send data IOException...");
                                errorMsg = "\u7f51\u7edc\u53d1\u9001\u6570\u636e\u5931\u8d25\uff01";
                                break;
                            }
                            // A pass that wrote data does not sleep, so the reply is read without
                            // delay.
                            idle = false;
                        }
                    }
                    int read;
                    // The buffer is cleared so a read can fill all 8292 bytes, then flipped so get
                    // copies exactly what was read.
                    synchronized (this) {
                        ((Buffer) this.byteBuffer).clear();
                        int n;
                        try {
                            n = this.channel.read(this.byteBuffer);
                        }
                        catch (Exception ex2) {
                            ex2.printStackTrace();
                            Logger.logErrorTag("qlmobile", "receive data IOException...");
                            errorMsg = "\u63a5\u6536\u6570\u636e\u5f02\u5e38\uff01";
                            break;
                        }
                        read = n;
                        ((Buffer) this.byteBuffer).flip();
                    }
                    // A read of -1 means the peer closed the stream; the loop ends with an error
                    // text.
                    if (read < 0) {
                        Logger.logErrorTag("qlmobile", "readsize:" + read);
                        errorMsg = "\u7f51\u7edc\u8fde\u63a5\u5df2\u65ad\u5f00\uff01";
                        break;
                    }
                    if (read > 0) {
                        this.recvWaitStart = -1L;
                        Logger.logDebugTag("qlmobile", "readsize:" + read);
                        // Received bytes that would overflow recvBuffer end the loop without
                        // parsing.
                        if (this.recvLength + read > this.recvBuffer.length) {
                            Logger.logErrorTag("qlmobile", "\u6570\u636e\u6709\u8bef...");
                            break;
                        }
                        this.byteBuffer.get(this.recvBuffer, this.recvLength, read);
                        this.recvLength += read;
                        boolean decodeFailed;
                        // Handles every complete frame now buffered. Each positive result is
                        // posted if notifyUi is set, and the unconsumed tail is moved to the front
                        // before the next try. With 200 bytes and a 116-byte first frame, 84 bytes
                        // move to offset 0 and are tried again; a 0 result leaves them for the
                        // next read.
                        while (true) {
                            if (this.running) {
                                // Cleared before each frame, so only a branch that sets it for
                                // this frame causes a post.
                                global_net_class.this.notifyUi = false;
                                final int ret = global_net_class.this.processReceived(this.recvBuffer, this.recvLength);
                                Logger.logWarnTag("qlmobile", "decode size:" + this.recvLength + "  ret:" + ret);
                                // Any negative code ends the connection with recvStatus 1 and a
                                // decode error text.
                                if (ret < 0) {
                                    Logger.logErrorTag("qlmobile", "\u89e3\u6790\u6570\u636e\u9519\u8bef");
                                    decodeFailed = true;
                                    recvStatus = 1;
                                    errorMsg = "\u89e3\u6790\u6570\u636e\u9519\u8bef";
                                    break;
                                }
                                if (ret > 0) {
                                    if (global_net_class.this.notifyUi && global_net_class.this.handler != null) {
                                        Logger.logDebugTag("qlmobile", "----------------------mHandler = " + global_net_class.this.handler + "-------------------");
                                        // The message takes the fields processReceived just set:
                                        // messageWhat as what, subCode as arg1, extraCode as arg2
                                        // and payload as obj.
                                        this.pendingMessage = global_net_class.this.handler.obtainMessage(global_net_class.this.messageWhat, global_net_class.this.subCode, global_net_class.this.extraCode, global_net_class.this.payload);
                                        global_net_class.this.handler.sendMessage(this.pendingMessage);
                                    }
                                    else if (global_net_class.this.handler == null) {
                                        Logger.logErrorTag("qlmobile", "----------------------mMainHandle = null!-------------");
                                    }
                                    final int recvLength = this.recvLength - ret;
                                    if (recvLength > 0) {
                                        System.arraycopy(this.recvBuffer, ret, this.recvBuffer, 0, recvLength);
                                        this.recvLength = recvLength;
                                        continue;
                                    }
                                    this.recvLength = 0;
                                    decodeFailed = false;
                                    recvStatus = 0;
                                    break;
                                }
                            }
                            // Reached when processReceived returns 0 or the thread was stopped,
                            // for example by stopSending inside a handler branch; the remaining
                            // bytes stay buffered.
                            decodeFailed = false;
                            recvStatus = 0;
                            break;
                        }
                        if (decodeFailed) {
                            exitCode = recvStatus;
                            break;
                        }
                        idle = false;
                    }
                    else {
                        recvStatus = 0;
                    }
                }
                else {
                    recvStatus = 0;
                    idle = true;
                }
                // A heartbeat is tried after 30 s without activity. The 900 s request timeout is
                // checked only on passes that did not try a heartbeat, and it stops sending and
                // ends the loop without an error text.
                final long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - this.lastActivityTime >= 30000L) {
                    global_net_class.this.sendHeartbeat();
                }
                else if (currentTimeMillis - this.lastRequestTime >= 900000L) {
                    Logger.logErrorTag("qlmobile", "SESSION TIMEOUT!");
                    global_net_class.this.stopSending();
                    exitCode = recvStatus;
                    break;
                }
                // recvWaitStart is -1 while nothing is awaited, which the greater-than-zero test
                // excludes; after 20000 ms without any byte since a send, the loop ends with a
                // timeout text.
                if (this.recvWaitStart > 0L && currentTimeMillis - this.recvWaitStart >= 20000L) {
                    Logger.logErrorTag("qlmobile", "Recv Data time out!");
                    errorMsg = "\u8bf7\u6c42\u6570\u636e\u8d85\u65f6\uff01";
                    exitCode = recvStatus;
                    break;
                }
                // Sleeps 50 ms only on passes that neither sent nor received, so a busy connection
                // is served without pauses.
                if (idle) {
                    try {
                        Thread.sleep(50L);
                    }
                    catch (InterruptedException ex3) {
                        Logger.logErrorTag("qlmobile", "Thread InterruptedException...");
                    }
                }
            }
            // Every break leads here: the channel is closed and, if a handler exists and errorMsg
            // was set, a what -100 message carries exitCode as arg1 and the text as obj.
            this.closeChannel();
            if (global_net_class.this.handler != null && errorMsg.length() > 0) {
                final Message message = global_net_class.this.handler.obtainMessage(-100, exitCode, 0, errorMsg);
                global_net_class.this.handler.sendMessage(message);
            }
            Logger.logWarnTag("qlmobile", "NetSendThread end");
        }
    }


    /**
     * Saves the stock dictionary of one market slot on its own thread, started once market info
     * for the selected slot is complete.
     */
    class MarketFetchThread extends Thread
    {
        private int marketId;

        MarketFetchThread(final int n) {
            this.marketId = n;
            Logger.logErrorTag("stockDic", "market:" + n);
        }

        @Override
        public void run() {
            global_net_class.this.app.fileStore.saveStockDic(global_net_class.this.app.getQuoteSlot(this.marketId));
        }
    }

    /**
     * Receives timer broadcasts and only logs each one.
     */
    public class AlarmRecevier extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.logDebugTag("qlmobile", "onReceive Timer");
        }
    }
}
