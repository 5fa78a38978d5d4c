/*
 * Runs the client side of a framed binary trade protocol over a socket channel. Requests are built
 * as RecordTable or RecordTable2 records and serialized behind a 16-byte header. Most are
 * encrypted with the current session key, then queued for a background NetSendThread.
 * ConnectThread chooses a server list, opens the channel, hands it to that thread and then asks
 * qlMobile.tradeSession to send a session key. NetSendThread alternates between flushing queued
 * bytes and reading replies into an accumulation buffer. Each complete frame goes through
 * processData, which fills shared result fields that the reader turns into a Handler message; each
 * user request also restarts a reply timeout and an inactivity lock timer.
 */
package obnonia.qlmobile.trade.request;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.StringUtils;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.LzwDecoder;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.RecordTable2;
import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.net.ConnectResult;
import obnonia.qlmobile.net.Connector;
import obnonia.qlmobile.net.PacketHead;
import obnonia.qlmobile.net.PacketProtocol;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;

public class TradeClient {
	/**
	 * Owns the channel and the outgoing byte queue; ConnectThread creates it when it is absent or
	 * stopped, and close() stops it and sets this to null.
	 */
	NetSendThread sendThread;
	/**
	 * Holds up to ten names in the first queueSize slots, in order; removeQueued closes any gap by
	 * shifting later entries left.
	 */
	private String[] queueNames;
	private int queueSize;
	private String[] spareNames;
	private int spareCount;
	/**
	 * Receives every result, lock, timeout and disconnect message. ConnectThread's failure path
	 * and the read-error path use it without a null check, so it must be set before connect() is
	 * called.
	 */
	Handler handler;
	/**
	 * Sixteen key bytes plus a trailing zero byte. CryptoUtil.encrypt uses it in sendRecord and
	 * sendTable, CryptoUtil.decrypt uses it in processData, and sendSessionKey and applyKey
	 * rewrite it.
	 */
	private byte[] cipherKey;
	LzwDecoder decoder;
	/**
	 * Direct 8100-byte buffer used in both directions: NetSendThread copies the outgoing queue
	 * into it before each write and clears it again before each read, both inside its synchronized
	 * blocks. closeConnection also clears it.
	 */
	ByteBuffer recvBuffer;
	/**
	 * Zero means the session is not known yet: processData adopts the id of the first valid frame
	 * and rejects later frames that carry a different id. closeConnection resets it to zero, and
	 * every outgoing frame carries the current value.
	 */
	public int sessionId;
	/**
	 * Incremented before every sendRecord or sendTable frame, so after closeConnection resets it
	 * to zero the first request carries 1. The value is written into the frame header and, for
	 * encrypted requests, recorded in requestCodeMap.
	 */
	public int requestCode;
	// key: subtype, value: request code of the last request with that subtype
	public Map<Integer, Integer> requestCodeMap;
	/**
	 * Static, so one heartbeat schedule is shared by all instances; startHeartbeat creates it only
	 * while it is null, and close() cancels it and clears it.
	 */
	public static Timer heartbeatTimer;
	private Timer timeoutTimer;
	private Timer retryTimer;
	// the lock runs on Android's clock (the main looper), restarted by each request
	private final Handler lockTimer = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because it is set on the Timer thread and read by whichever thread sends next;
	 * while it is true, sendRecord and sendTable do not restart the lock timer or the heartbeat.
	 */
	private volatile boolean heartbeatSending;
	/**
	 * Child type of the last request sent. A reply with the same child type marks that request as
	 * answered, and the timeout message carries this value as arg1.
	 */
	private int requestSubType = 0;
	/**
	 * Cleared when a request is sent. It is set when a reply with the same child type arrives and
	 * on every early rejection in processData; the timeout task posts nothing while it is true.
	 */
	private boolean isProceeded = false;
	private boolean paused = false;
	private boolean closing = false;
	private boolean ready = false;
	private static final String logTag = TradeClient.class.getSimpleName();
	/**
	 * Joins the decoded chunks of a multi-packet reply for child types 10, 17, 54 and the 55 to 63
	 * group. A chunk with index 0 replaces it, and the last chunk reads it whole.
	 */
	private ByteArrayOutputStream multiPacketBuffer;
	/**
	 * Record that storeRecord builds across the chunks of one reply; it is null between replies.
	 */
	private RecordTable pendingPacket;
	/**
	 * hasResult, msgWhat, subCode and msgObj are the output slots of processData. The reader
	 * clears hasResult before each frame. When processData leaves it true, the reader posts a
	 * message with what=msgWhat, arg1=subCode and obj=msgObj.
	 */
	private boolean hasResult;
	private int msgWhat;
	private Object msgObj;
	private int subCode;
	protected QLMobile qlMobile;

	/**
	 * Allocates only per-client working state; no channel exists until connect() runs
	 * ConnectThread.
	 */
	public  TradeClient(QLMobile mobile) {
		this.qlMobile = mobile;
		requestCodeMap = new HashMap<Integer, Integer>();
		cipherKey = new byte[17];
		decoder = new LzwDecoder();
		recvBuffer = ByteBuffer.allocateDirect(8100);
		spareNames = new String[10];
		spareCount = 0;
		queueNames = new String[10];
		queueSize = 0;
	}

	/**
	 * Drops one slot by shifting later names one place left; an index outside 0..queueSize-1 is
	 * ignored. For example, with queueSize 3 and index 0, slots 1 and 2 move to 0 and 1 and
	 * queueSize becomes 2.
	 */
	private void removeQueued(final int index) {
		if (index >= 0 && index < queueSize) {
			for (int i = index + 1; i < queueSize; ++i)
				queueNames[i - 1] = queueNames[i];
			--queueSize;
		}
	}

	/**
	 * Returns at once. Connecting and the key exchange run on a new ConnectThread, and failures
	 * come back only as a what=204 message through handler.
	 */
	public void connect() {
		new ConnectThread().start();
	}

	public void setHandler(final Handler handler) {
		this.handler = handler;
	}

	/**
	 * Synchronized on the client. Stopping the sender also resets sessionId and requestCode. The
	 * heartbeat, lock, timeout and retry timers are then cancelled so none of them fires after the
	 * connection is gone.
	 */
	synchronized public void close() {
		Logger.logInfoTag("trade", "closeConnect!");

		if (sendThread != null) {
			sendThread.closeConnection();
			sendThread = null;
		}
		// remove timer
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		// Passing null removes every pending lock callback posted on the main looper by this
		// handler, not just the latest.
		lockTimer.removeCallbacksAndMessages(null);
		if (timeoutTimer != null)
			timeoutTimer.cancel();
		if (retryTimer != null)
			retryTimer.cancel();
	}

	/**
	 * True only while a sender exists and its channel is set and connected.
	 */
	public boolean isConnected() {
		return (sendThread != null && sendThread.isConnected());
	}

	/**
	 * Decodes one frame from the front of data, where size is the count of valid bytes. Returns
	 * header plus body length for the reader to consume, or a negative code that makes the reader
	 * close the connection. It returns 0 when fewer than 16 bytes are present or parseBList
	 * returns 0; the reader then stops parsing and keeps the bytes. Every early rejection also
	 * sets isProceeded, so no timeout is reported for that request.
	 */
	protected int processData(final byte[] data, final int size) {
		if (size < 16) {
			isProceeded = true;
			Logger.logErrorTag("trade", "size < MC_FrameHead_LEN");
			return 0;
		}
		final PacketHead head = new PacketHead();
		int ret = PacketProtocol.parseBList(data, size, head);
		if (ret < 0) {
			Logger.logErrorTag("trade", "CheckData Error!!! ret = " + ret);
			isProceeded = true;
			return ret;
		}
		if (ret == 0) {
			isProceeded = true;
			Logger.logWarnTag("trade", "CheckData: ret==0");
			return 0;
		}
		// The declared body must fit in the bytes read after the 16-byte header. For example, size
		// 116 allows packetLength up to 100; 101 returns -14 and the connection is closed.
		if (head.packetLength < 0 || head.packetLength > size - 16) {
			Logger.logErrorTag("trade", "head.packetLength out of range: " + head.packetLength);
			isProceeded = true;
			return -14;
		}
		// The first accepted frame fixes the session id; afterwards a mismatch returns -10, which
		// ends the connection.
		if (sessionId == 0) {
			sessionId = head.sessionId;
		} else if (sessionId != head.sessionId) {
			Logger.logErrorTag("trade", "SessionID Error!!!");
			isProceeded = true;
			return -10;
		}
		boolean hasMultiPacket = false;
		// True only for the second and later chunks of a multi-packet reply. Handlers that test it
		// load the first chunk with loadFrom and the later ones with mergeFromBytes.
		if (head.packetCount > 1 && head.packetIndex > 0) {
			Logger.logInfoTag("trade", "Multi-Package!");
			hasMultiPacket = true;
		}
		// Starts as the raw body length. Decryption may change it, LZW decoding replaces it, and
		// the result is the byte count handed to every handler below.
		int decodedSize = head.packetLength;

		// Encryption type 1 is decrypted in place in the body region after the header, using the
		// current session key. A negative result is passed back unchanged as the error code; any
		// type other than 0 or 1 gives -11.
		if (head.encryptType == 1) {
			decodedSize = CryptoUtil.decrypt(data, 16, head.packetLength, data,
					16, head.packetLength, this.cipherKey);
			if (decodedSize < 0) {
				Logger.logErrorTag("trade", "Decrypt Error! " + decodedSize);
				isProceeded = true;
				return decodedSize;
			}
		} else if (head.encryptType != 0) {
			Logger.logErrorTag("trade", "head.crypt not support...");
			isProceeded = true;
			return -11;
		}
		// A fresh body buffer for each frame, as large as the socket buffers; handlers read the
		// body from here at offset 0.
		final byte[] packData = new byte[8100];

		// Compression type 1 copies the body into a source buffer padded by 100 bytes and
		// LZW-decodes it into packData with an output limit of 8000; zero or negative output is
		// -12. Type 0 copies the body unchanged after a bound check, and any other type is -13.
		if (head.compressType == 1) {
			final byte[] source = new byte[head.packetLength + 100];
			System.arraycopy(data, 16, source, 0, head.packetLength);
			decodedSize = this.decoder.decode(source, head.packetLength,
					packData, 8000);
			if (decodedSize <= 0) {
				Logger.logErrorTag("trade", "ExpandBuf Error!!!");
				isProceeded = true;
				return -12;
			}
		} else if (head.compressType == 0) {
			if (head.packetLength > packData.length) {
				Logger.logErrorTag("trade", "head.packetLength too large: " + head.packetLength);
				isProceeded = true;
				return -14;
			}
			System.arraycopy(data, 16, packData, 0, head.packetLength);
		} else {
			Logger.logErrorTag("trade", "head.zip not support...");
			isProceeded = true;
			return -13;
		}

		// A server-side error ends dispatch early, yet the frame is still consumed. The reply
		// becomes what=201 with the child type as arg1 and the body text as obj; child type 34
		// gets an empty string instead of the text.
		if (head.errorFlag == 1) {
			Logger.logErrorTag("trade","head.ErrorFlag == 1 -- M: " + (int) head.mainType + " C: " + (int) head.childType);
			isProceeded = true;
			this.msgWhat = 201;
			if (head.childType == 34)
				this.msgObj = "";
			else
				this.msgObj = DataUtil.bytesToString(packData, 0,
						Math.min(head.packetLength, packData.length));
			this.hasResult = true;
			this.subCode = head.childType;
			return head.packetLength + 16;
		}
		// A normal reply defaults to what=200 with an empty-string obj. Handlers overwrite msgObj
		// and set hasResult, and a path that sets neither posts no message, because the reader
		// cleared hasResult before the call.
		this.msgWhat = 200;
		this.subCode = head.childType;
		this.msgObj = "";

		Logger.logDebugTag("trade", "receive -- M: " + (int) head.mainType + " C: "
				+ (int) head.childType);
		// Only the child type is compared, so any reply with the last request's child type counts
		// as its answer for the timeout, whatever its main type.
		if (this.subCode == this.requestSubType) {
			this.isProceeded = true;
		}

		// Pushed frames skip the request-code check. The listed child types of main types 35 and
		// 37 go to handleTable, and every other pushed frame is consumed without a message.
		if (head.pushFlag == 1) {
			switch (head.mainType) {
			case 35:
				switch (head.childType) {
				case 1:
				case 2:
				case 4:
				case 8:
				case 26:
					handleTable(packData, decodedSize, head);
					break;
				default:
					break;
				}
				break;
			case 37:
				switch (head.childType) {
				case 1:
				case 35:
					handleTable(packData, decodedSize, head);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		} else {
			RecordTable table;
			switch (head.mainType) {
			// Main type 0 is consumed without a message whatever its child type.
			case 0:
				switch (head.childType) {
				default:
					this.hasResult = false;
					break;
				}
				break;
			// Main type 146 answers the requests this class sends with main type 146, matched by
			// child type. Child 0 answers sendSessionKey, child 1 answers the login senders, and
			// child 253 answers sendQuery.
			case 146:
				switch (head.childType) {
				// applyKey derives the new session key from the server's field 21. The message
				// keeps the default empty obj.
				case 0:
					applyKey(packData, decodedSize);
					this.hasResult = true;
					break;
				case 1:
					handleLogin(packData, decodedSize);
					this.hasResult = true;
					break;
				case 2: {
					// A reply whose sequence number differs from the last request code recorded
					// for this child type is treated as stale. It is consumed here without any
					// message.
					if (!checkRequestCode(head.sequenceNumber, head.childType)) {
						Logger.logErrorTag("trade",
								"decode--->checkRequestCode, needn't decode!");
						return head.packetLength + 16;
					}
					table = new RecordTable();
					// tradeCodeCount is read as a short at byte offset 1 of the decoded body
					// before the table is loaded; most table handlers below repeat this read.
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(
							packData, 1);
					table.loadFrom(packData, 0, decodedSize);
					this.qlMobile.tradeAccountBase.parseBankInfos(table);
					this.msgObj = table;
					this.hasResult = true;
					break;
				}
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 19:
				case 21:
				case 36:
				case 82:
				case 83:
				case 200:
				case 201:
				case 205:
				case 207:
				case 210:
				case 211:
					// These child types pass the stale-reply check and go to storeRecord, which
					// joins chunks by index and posts only after the last one.
					if (!checkRequestCode(head.sequenceNumber, head.childType)) {
						Logger.logErrorTag("trade",
								"decode--->checkRequestCode, needn't decode!");
						return head.packetLength + 16;
					}
					storeRecord(packData, decodedSize, head);
					break;
				case 10: {
					if (!checkRequestCode(head.sequenceNumber, head.childType)) {
						Logger.logErrorTag("trade",
								"decode--->checkRequestCode, needn't decode!");
						return head.packetLength + 16;
					}

					// Chunks are appended in arrival order and index 0 starts a new buffer. With
					// packetCount 3, chunks 0, 1 and 2 are joined and the table is built when
					// index 2 arrives (2 + 1 == 3). A single-packet reply skips the buffer and
					// loads packData directly.
					if (head.packetCount > 1) {
						if (head.packetIndex == 0)
							this.multiPacketBuffer = new ByteArrayOutputStream();
						if (this.multiPacketBuffer != null)
							this.multiPacketBuffer.write(packData, 0,
									decodedSize);
					}
					if (head.packetIndex + 1 == head.packetCount) {
						table = new RecordTable();
						this.qlMobile.tradeCodeCount = ByteCodec.readShort(
								packData, 1);
						if (head.packetCount == 1)
							table.loadFrom(packData, 0, decodedSize);
						else if (this.multiPacketBuffer != null) {
							table.loadFrom(
									this.multiPacketBuffer.toByteArray(), 0,
									this.multiPacketBuffer.toByteArray().length);
						}
						printMdbf(table);
						// Positions are parsed into tradeAccountBase before posting, so receivers
						// can read either the table or the parsed state.
						this.qlMobile.tradeAccountBase.parsePositions(table);
						this.msgObj = table;
						this.hasResult = true;
					}
				}
					break;
				case 17:
					// 获取交易配置信息文件
					Logger.logErrorTag("//获取交易配置信息文件:", "start");
					// The server configuration arrives in one or more chunks and is saved as
					// trade_server.ini in app-private storage. The message keeps the default empty
					// obj, and no request-code check applies.
					if (head.packetCount > 1) {
						if (head.packetIndex == 0)
							this.multiPacketBuffer = new ByteArrayOutputStream();
						if (this.multiPacketBuffer != null)
							this.multiPacketBuffer.write(packData, 0,
									decodedSize);
					}
					if (head.packetIndex + 1 == head.packetCount) {
						if (head.packetCount == 1)
							saveConfigFile("trade_server.ini", packData);
						else if (this.multiPacketBuffer != null) {
							saveConfigFile("trade_server.ini",
									this.multiPacketBuffer.toByteArray());
						}
						this.hasResult = true;
					}
					break;
				case 20:
				case 22:
				case 26:
				case 27:
				case 31:
				case 32:
				case 35:
				case 81:
				case 84:
				case 171: {
					// Single-frame tables: each frame is loaded on its own and posted directly,
					// with no request-code check.
					table = new RecordTable();
					table.loadFrom(packData, 0, decodedSize);
					printMdbf(table);
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 25:
				case 28:
				case 29:
				case 30:
					// These replies carry no body the client uses; the message has null as obj.
					this.msgObj = null;
					this.hasResult = true;
					break;
				case 34: {
					table = new RecordTable();
					table.loadFrom(packData, 0, decodedSize);
					// Quotes are parsed into tradeAccountBase.quoteList. The fee calculator is
					// then reset and fed every quote in list order, so it always reflects only the
					// latest quote reply.
					this.qlMobile.tradeAccountBase.parseQuotes(table);
					this.msgObj = table;
					this.hasResult = true;
					this.qlMobile.feeCalculator.reset();
					for (int i = 0; i < this.qlMobile.tradeAccountBase.quoteList
							.size(); i++) {
						this.qlMobile.feeCalculator
								.addInput(this.qlMobile.tradeAccountBase.quoteList
										.get(i));
					}
				}
					break;
				case 40: {
					table = new RecordTable();
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
					// The first chunk is loaded with loadFrom and later chunks use mergeFromBytes
					// on a new table. Each chunk is parsed into tradeAccountBase and posted, not
					// only the last; cases 58, 80 and 90 follow the same pattern.
					if (hasMultiPacket)
						table.mergeFromBytes(packData, 0, decodedSize);
					else
						table.loadFrom(packData, 0, decodedSize);
					this.qlMobile.tradeAccountBase.parseBankCardList(table);
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 41:
				case 42:
				case 43: {
					table = new RecordTable();
					table.loadFrom(packData, 0, decodedSize);
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 44:
				case 93: {
					table = new RecordTable();
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData,1);
					table.loadFrom(packData, 0, decodedSize);
					
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 45: {
					// Same stale-reply check as above, then a single-frame table is posted.
					if (!checkRequestCode(head.sequenceNumber, head.childType)) {
						Logger.logErrorTag("trade",
								"decode--->checkRequestCode, needn't decode!");
						return head.packetLength + 16;
					}
					table = new RecordTable();
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
					table.loadFrom(packData, 0, decodedSize);
					printMdbf(table);
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 50:
				case 51:
				case 52:
				case 53:
				case 61:
				case 64:
				case 91:
				case 92:
				case 131:
				case 132:
				case 133:
				case 135:
				case 136:
				case 145:
				case 202:
				case 203: {
					// Single-frame tables posted without a request-code check.
					table = new RecordTable();
					table.loadFrom(packData, 0, decodedSize);
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 54: {
					if (!checkRequestCode(head.sequenceNumber, head.childType)) {
						Logger.logErrorTag("trade",
								"decode--->checkRequestCode, needn't decode!");
						return head.packetLength + 16;
					}

					if (head.packetCount > 1) {
						if (head.packetIndex == 0)
							this.multiPacketBuffer = new ByteArrayOutputStream();
						if (this.multiPacketBuffer != null)
							this.multiPacketBuffer.write(packData, 0,
									decodedSize);
					}
					if (head.packetIndex + 1 == head.packetCount) {
						table = new RecordTable();
						this.qlMobile.tradeCodeCount = ByteCodec.readShort(
								packData, 1);
						if (head.packetCount == 1)
							table.loadFrom(packData, 0, decodedSize);
						else if (this.multiPacketBuffer != null) {
							table.loadFrom(
									this.multiPacketBuffer.toByteArray(), 0,
									this.multiPacketBuffer.toByteArray().length);
						}

						printMdbf(table);
						this.qlMobile.tradeAccountBase.parseClientList(table);
						this.msgObj = table;
						this.hasResult = true;
					}
				}
					break;

				case 55:
				case 56:
				case 57:
				case 59:
				case 60:
				case 62:
				case 63: {
					if (!checkRequestCode(head.sequenceNumber, head.childType)) {
						Logger.logErrorTag("trade",
								"decode--->checkRequestCode, needn't decode!");
						return head.packetLength + 16;
					}

					if (head.packetCount > 1) {
						if (head.packetIndex == 0)
							this.multiPacketBuffer = new ByteArrayOutputStream();
						if (this.multiPacketBuffer != null)
							this.multiPacketBuffer.write(packData, 0,
									decodedSize);
					}
					if (head.packetIndex + 1 == head.packetCount) {
						table = new RecordTable();
						this.qlMobile.tradeCodeCount = ByteCodec.readShort(
								packData, 1);
						if (head.packetCount == 1)
							table.loadFrom(packData, 0, decodedSize);
						else if (this.multiPacketBuffer != null) {
							table.loadFrom(
									this.multiPacketBuffer.toByteArray(), 0,
									this.multiPacketBuffer.toByteArray().length);
						}

						printMdbf(table);
						this.msgObj = table;
						this.hasResult = true;
					}
				}
					break;
				case 58: {
					table = new RecordTable();
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
					if (hasMultiPacket)
						table.mergeFromBytes(packData, 0, decodedSize);
					else
						table.loadFrom(packData, 0, decodedSize);
					this.qlMobile.tradeAccountBase.parseOFAccounts(table);
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 80: {
					table = new RecordTable();
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
					if (hasMultiPacket)
						table.mergeFromBytes(packData, 0, decodedSize);
					else
						table.loadFrom(packData, 0, decodedSize);
					this.qlMobile.tradeAccountBase.parseBankCards(table);
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 90: {
					table = new RecordTable();
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
					if (hasMultiPacket)
						table.mergeFromBytes(packData, 0, decodedSize);
					else
						table.loadFrom(packData, 0, decodedSize);
					this.qlMobile.tradeAccountBase.parseBankCardList(table);
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 100:
				case 101: {
					table = new RecordTable();
					table.loadFrom(packData, 0, decodedSize);
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 102: {
					// List H is cleared on the first chunk, and every chunk's entries are
					// appended. hasResult is set only with the last chunk, and the message keeps
					// the default empty obj, so receivers read the list from qlMobile.
					if (head.packetIndex == 0)
						this.qlMobile.getDataListH().clear();
					PacketProtocol.parseAnalysisList(packData,
							decodedSize, this.qlMobile.getDataListH());
					if (head.packetIndex == head.packetCount - 1)
						this.hasResult = true;
				}
					break;
				case 103: {
					// A single-frame reply has hasMultiPacket false and always clears the list. In
					// a multi-frame reply only index 0 clears it, so later chunks append.
					if (hasMultiPacket) {
						if (head.packetIndex == 0)
							this.qlMobile.getDataListG().clear();
					} else
						this.qlMobile.getDataListG().clear();
					PacketProtocol.parseAnalysisList(packData, decodedSize,
							this.qlMobile.getDataListG());
					if (head.packetIndex == head.packetCount - 1)
						this.hasResult = true;
				}
					break;
				case 111:
				case 112:
				case 113:
				case 114:
				case 115:
				case 116:
				case 117:
				case 118:
				case 120:
				case 121:
				case 124:
				case 125:
				case 126:
				case 127:
				case 128:
				case 129:
				case 130:
				case 134:
				case 137:
				case 138:
				case 139:
					if (!checkRequestCode(head.sequenceNumber, head.childType)) {
						Logger.logErrorTag("trade",
								"decode--->checkRequestCode, needn't decode!");
						return head.packetLength + 16;
					}
					storeRecord(packData, decodedSize, head);
					break;
				case 160: {
					// The alert list is cleared on index 0. Each chunk both builds a table and
					// feeds parseProfileList, and only the last chunk's table is posted; 162, 163
					// and 164 follow the same pattern with their own lists.
					if (head.packetIndex == 0)
						this.qlMobile.getAlertList().clear();
					table = new RecordTable();
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
					if (hasMultiPacket)
						table.mergeFromBytes(packData, 0, decodedSize);
					else
						table.loadFrom(packData, 0, decodedSize);
					
					PacketProtocol.parseProfileList(table, packData,decodedSize, this.qlMobile.getAlertList());

					if (head.packetIndex == head.packetCount - 1) {
						printMdbf(table);
						this.msgObj = table;
						this.hasResult = true;
					}
				}
					break;
				case 161: {
					// Fills qlMobile's alert item in place; the message carries the default empty
					// obj.
					PacketProtocol.parseSymbolResponse(packData, decodedSize, this.qlMobile.getAlertItem());

					this.hasResult = true;
				}
					break;
				case 162: {
					if (head.packetIndex == 0)
						this.qlMobile.getDataListE().clear();
					table = new RecordTable();
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
					if (hasMultiPacket)
						table.mergeFromBytes(packData, 0, decodedSize);
					else
						table.loadFrom(packData, 0, decodedSize);

					PacketProtocol.parseFList(table, packData, decodedSize, this.qlMobile.getDataListE());

					if (head.packetIndex == head.packetCount - 1) {
						printMdbf(table);
						this.msgObj = table;
						this.hasResult = true;
					}
				}
					break;
				case 163: {
					if (head.packetIndex == 0)
						this.qlMobile.getPriceAlerts().clear();
					table = new RecordTable();
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
					if (hasMultiPacket)
						table.mergeFromBytes(packData, 0, decodedSize);
					else
						table.loadFrom(packData, 0, decodedSize);

					PacketProtocol.parseDList(table, packData, decodedSize, this.qlMobile.getPriceAlerts());

					if (head.packetIndex == head.packetCount - 1) {
						printMdbf(table);
						this.msgObj = table;
						this.hasResult = true;
					}
				}
					break;
				case 164: {
					if (head.packetIndex == 0)
						this.qlMobile.getDataListD().clear();
					table = new RecordTable();
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
					if (hasMultiPacket)
						table.mergeFromBytes(packData, 0, decodedSize);
					else
						table.loadFrom(packData, 0, decodedSize);

					PacketProtocol.parseEList(table, packData, decodedSize, this.qlMobile.getDataListD());

					if (head.packetIndex == head.packetCount - 1) {
						printMdbf(table);
						this.msgObj = table;
						this.hasResult = true;
					}
				}
					break;
				case 165:
				case 166:
				case 167: {
					table = new RecordTable();
					this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
					// Each chunk is loaded or merged and posted as its own message, with no
					// request-code check.
					if (hasMultiPacket)
						table.mergeFromBytes(packData, 0, decodedSize);
					else
						table.loadFrom(packData, 0, decodedSize);
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 204: {
					table = new RecordTable();
					table.loadFrom(packData, 0, decodedSize);
					this.msgObj = table;
					this.hasResult = true;
				}
					break;
				case 253:
					// The table, positioned on its first row, becomes the message obj.
					parseRecordTable(packData, decodedSize);
					this.hasResult = true;
					break;
				default:
					// Any child type of 146 not listed above is treated as a request reply:
					// stale-reply check, then storeRecord.
					if (!checkRequestCode(head.sequenceNumber, head.childType)) {
						Logger.logErrorTag("trade",
								"decode--->checkRequestCode, needn't decode!");
						return head.packetLength + 16;
					}
					storeRecord(packData, decodedSize, head);
					break;
				}
				break;
			case 148:
				// Main type 148 accepts only child types 40 to 45, under the same stale-reply
				// check; anything else is consumed without a message.
				switch (head.childType) {
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
					if (!checkRequestCode(head.sequenceNumber, head.childType)) {
						Logger.logErrorTag("finance",
								"decode--->checkRequestCode, needn't decode!");
						return head.packetLength + 16;
					}
					storeRecord(packData, decodedSize, head);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		// Consumes header plus body; the reader moves any following bytes to the front of its
		// buffer and parses again.
		return head.packetLength + 16;
	}

	/**
	 * Joins a reply split across frames. Index 0 starts a new table and later indexes merge into
	 * it, so later indexes require index 0 to have arrived first. On the last index (packetCount -
	 * 1) the table becomes msgObj and pendingPacket is cleared; for a single frame, index 0 is
	 * also the last.
	 */
	private void storeRecord(final byte[] packData, final int size, final PacketHead head) {
		if (head.packetIndex == 0) {
			this.pendingPacket = new RecordTable();
			this.pendingPacket.loadFrom(packData, 0, size);
		} else
			this.pendingPacket.mergeFromBytes(packData, 0, size);
		if (head.packetIndex == head.packetCount - 1) {
			this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
			this.msgObj = this.pendingPacket;
			this.hasResult = true;
			this.pendingPacket = null;
		}
	}

	/**
	 * Overwrites fileName in the app's private files. The bytes are decoded with the UNICODE
	 * charset, a marker value is written first, and the text is re-encoded with the platform
	 * default charset. Each failure is logged and ends the method.
	 */
	public void saveConfigFile(String fileName, byte[] data) {
		Logger.logDebugTag("trade", "saveConfigFile--->fileName = " + fileName);
		FileOutputStream out;
		try {
			out = this.qlMobile.getApplicationContext().openFileOutput(
					fileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Logger.logErrorTag("trade", "saveConfigFile--->openFileOutput");
			return;
		}

		String s = StringUtils.newString(data, "UNICODE");
		try {
			out.write( 0xfeff);
			out.write(s.getBytes());
		} catch (IOException e1) {
			e1.printStackTrace();
			Logger.logErrorTag("trade", "saveConfigFile--->write");
			return;
		}

		try {
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			Logger.logErrorTag("trade", "saveConfigFile--->close");
		}

	}

	/**
	 * Logging only: walks each row with seekRow and logs its values in field-index order,
	 * separated by commas.
	 */
	private void printMdbf(final RecordTable table) {
		if (table != null) {
			Logger.logInfoTag("trade", "print_MDBF");
			for (int i = 0; i < table.getRowCount(); ++i) {
				table.seekRow(i);
				String str = new String();
				for (int j = 0; j < table.getFieldCount(); ++j) {
					final int field = table.getFieldKey(j);
					str = str + table.getString(field) + ", ";
				}
				Logger.logDebugTag("trade", str);
			}
		}
	}

	/**
	 * Only appends to the sender's queue; the bytes go out on the NetSendThread's next pass. Needs
	 * a live sendThread, and returns the queue length or -1.
	 */
	public int sendData(final byte[] data, final int offset, final int len) {
		return this.sendThread.addSendData(data, offset, len);
	}

	/**
	 * The task first runs 30000 ms after creation and then every 30000 ms on the Timer's own
	 * thread, with heartbeatSending raised around the query call.
	 */
	private void startHeartbeat() {
		if (null == heartbeatTimer) {
			heartbeatTimer = new Timer();
			heartbeatTimer.schedule(new TimerTask() {
				public void run() {
					// the heartbeat is no activity of the user's: its request leaves the lock timer running
					heartbeatSending = true;
					queryCreditInfo();
					heartbeatSending = false;
					Logger.logError("发送[查询资金]心跳包...");
				}
			}, 30000, 30000);
		}
	}

	/**
	 * Each call removes the pending lock callback and posts a new one lockMinutes later, so the
	 * lock fires only after that long without a restart. For example, lockMinutes 5 gives 5 * 60 *
	 * 1000 = 300000 ms. When it fires, the handler gets what=202 and the heartbeat timer is
	 * cancelled. Always returns 0.
	 */
	public int startLockTimer() {
		Logger.logWarnTag("trade", "procLock");
		lockTimer.removeCallbacksAndMessages(null);
		Logger.logWarnTag("trade", "mTradeLockTimeout========" + this.qlMobile.lockMinutes);
		lockTimer.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (handler != null) {
					Logger.logWarnTag("trade", "send MSG_LOCK, timeval = " + qlMobile.lockMinutes);
					final Message msg = handler.obtainMessage(202,0, 0,Integer.valueOf(0));
					handler.sendMessage(msg);
				}
				if (heartbeatTimer != null)
					heartbeatTimer.cancel();

			}
		}, this.qlMobile.lockMinutes * 60 * 1000);

		return 0;
	}

	/**
	 * Replaces any pending timeout with one due in 30000 ms; the task cancels its own timer on the
	 * first run, so the period never repeats. If no reply with requestSubType's child type has
	 * arrived by then, the handler gets what=203 with that subtype as arg1, and the heartbeat is
	 * cancelled.
	 */
	private int startTimeoutTimer() {
		Logger.logWarnTag("trade", "procTimeout");
		if (timeoutTimer != null)
			timeoutTimer.cancel();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				cancel();

				if (isProceeded) {
					Logger.logWarnTag("trade", "procTimeout->mIsProceeded");
					return;
				}
				if (handler != null) {
					Logger.logWarnTag("trade", "MSG_TIMEOUT");
					final String msg = new String("请求超时！");
					final Message message = handler.obtainMessage(203, requestSubType, 0, msg);
					handler.sendMessage(message);

				}
				if (heartbeatTimer != null){
					heartbeatTimer.cancel(); 
				}
			}
		}, 30000, 30000);
		return 0;
	}

	/**
	 * Builds and queues one request frame, and returns the sender queue length after appending or
	 * -1 when the queue is full. Order matters: timers and requestSubType are set before sending
	 * so a fast reply is recognised, and requestCode is bumped before it goes into the header and
	 * the map. Encryption runs synchronously with the key current at this call.
	 */
	protected int sendRecord(final int mainType, final int subType,
			final RecordTable table) {
		Logger.logWarnTag("trade", "send -- M: " + mainType + " C: " + subType);
		// Child types 0 and 1, used here by sendSessionKey and the login senders, and heartbeat
		// requests do not count as user activity.
		if (subType != 0 && subType != 1 && !heartbeatSending) {
			startLockTimer();
			startHeartbeat();
		}
		requestSubType = subType;
		isProceeded = false;
		startTimeoutTimer();
		int sendLen = 0;
		// The first 16 bytes stay free for the header that writeFrame or sendRequest writes; the
		// record is serialized right after them.
		final byte[] sendBuf = new byte[2048];
		sendLen = table.serialize(0, 1, sendBuf, 16, sendBuf.length - 16);
		++this.requestCode;
		// Main type 144 with child 20 or 21 is sent unencrypted through sendRequest and is not
		// recorded in requestCodeMap.
		if (mainType == 144 && (subType == 20 || subType == 21) ) {
			Logger.logDebugTag("trade","maintype==144 && (subtype==20 || subtype==21)");
			if (sendLen >= 0)
				sendLen = PacketProtocol.sendRequest(mainType, subType,
						0, this.sessionId, this.requestCode,
						sendBuf, 0,
						16 + sendLen, 1);
		} else {
			if (sendLen >= 0)
				sendLen = CryptoUtil.encrypt(sendBuf, 16, sendLen, sendBuf, 16,
						sendBuf.length - 16, this.cipherKey);
			Logger.logDebugTag("trade", "AddRequest--->mRequestCode = "
					+ this.requestCode);
			// Recording the code lets checkRequestCode drop replies to earlier requests with the
			// same child type. For example, two requests with child 5 sent as codes 7 and 8 leave
			// 8 in the map, so a late reply with sequence 7 is consumed without a message.
			requestCodeMap.put(subType, this.requestCode);
			sendLen = PacketProtocol.writeFrame(mainType, subType, 0,
					this.sessionId, this.requestCode, sendBuf, 0, 16 + sendLen, 1);
		}
		return this.sendData(sendBuf, 0, sendLen);
	}

	/**
	 * Same steps and framing as sendRecord, for a RecordTable2 body; both must be changed together
	 * to keep the framing identical.
	 */
	protected int sendTable(final int mainType, final int subType,
			final RecordTable2 table) {
		Logger.logWarnTag("trade", "send -- M: " + mainType + " C: " + subType);
		if (subType != 0 && subType != 1 && !heartbeatSending) {
			startLockTimer();
			startHeartbeat();
		}
		this.requestSubType = subType;
		this.isProceeded = false;
		startTimeoutTimer();
		int sendLen = 0;
		final byte[] sendBuf = new byte[2048];
		sendLen = table.serialize(0, 1, sendBuf, 16, sendBuf.length - 16);

		++this.requestCode;
		if (mainType == 144 && (subType == 20 || subType == 21) ) {
			Logger.logDebugTag("trade","maintype==144 && (subtype==20 || subtype==21)");
			if (sendLen >= 0)
				sendLen = PacketProtocol.sendRequest(mainType, subType, 0,this.sessionId, this.requestCode, sendBuf, 0, 16+ sendLen, 1);
		} else {
			if (sendLen >= 0)
				sendLen = CryptoUtil.encrypt(sendBuf, 16, sendLen, sendBuf, 16,
						sendBuf.length - 16, this.cipherKey);
			Logger.logDebugTag("trade", "AddRequest--->mRequestCode = "
					+ this.requestCode);
			this.requestCodeMap.put(subType, this.requestCode);
			sendLen = PacketProtocol.writeFrame(mainType, subType, 0,
					this.sessionId, this.requestCode, sendBuf, 0, 16 + sendLen,
					1);
		}
		return this.sendData(sendBuf, 0, sendLen);
	}

	// tells the trade server that the user accepted the risk notice shown after login
	public int acceptRisk() {
		// Field 1 is the account id; the request goes out as 146/206.
		final RecordTable table = new RecordTable();
		table.putString(1, this.qlMobile.tradeAccountBase.accountId);
		return this.sendRecord(146, 206, table);
	}

	/**
	 * Sends 1024 random bytes under field 21 together with the user name, encrypted with the fixed
	 * CryptoUtil.cryptKey. The order matters: sendRecord encrypts before returning, so cipherKey
	 * is replaced only after this packet is framed. Afterwards the key is derived from the random
	 * bytes, and applyKey derives it again from the server's reply (146/0). Always returns 0, the
	 * value assigned to the terminator byte.
	 */
	public int sendSessionKey(final String userName) {
		final byte[] key = new byte[1025];
		CryptoUtil.randomFill(key, 1024);
		key[1024] = 0;
		final RecordTable table = new RecordTable();
		table.putString(20, userName);
		table.putBytes(21, key);
		System.arraycopy(CryptoUtil.cryptKey, 0, this.cipherKey, 0, 16);
		this.cipherKey[16] = 0;
		this.sendRecord(146, 0, table);
		CryptoUtil.encryptKey(key, 1024, this.cipherKey, 16);
		return this.cipherKey[16] = 0;
	}

	/**
	 * Reads field 21 from the first row of the key reply and derives the session key from its
	 * bytes, then restores the terminator byte.
	 */
	private void applyKey(final byte[] packData, final int size) {
		final RecordTable table = new RecordTable();
		table.loadFrom(packData, 0, size);
		table.first();
		final String key = table.getString(21);
		CryptoUtil.encryptKey(key.getBytes(), key.length(), this.cipherKey, 16);
		this.cipherKey[16] = 0;
	}

	/**
	 * Places a in the upper 16 bits and b in the lower 16; for example, 3 and 2 give 0x30002 =
	 * 196610. b must lie in 0..65535, or its bits spill into a's half.
	 */
	public static int packInts(final int a, final int b) {
		return a << 16 | b;
	}

	/**
	 * The credential goes under field 2 when QLMobile.tradeShFlag is set and under field 16
	 * otherwise. Local IP, MAC and device id are added only when they are non-null. Both callers
	 * pass 2 as shQsCode, and the app version is packed with packInts.
	 */
	private RecordTable buildLoginRecord(final int flag, final int terminal,
			final int permission, final String accountName, final String key,
			final int shQsCode) {
		final RecordTable table = new RecordTable();
		table.putInt(20, flag);
		table.putInt(24, terminal);
		table.putInt(7, permission);
		table.putString(22, accountName);
		table.putInt(41, shQsCode);
		table.putString(33, this.qlMobile.loginAccount);
		table.putInt(45, packInts(this.qlMobile.versionInfo.majorVersion, this.qlMobile.versionInfo.minorVersion));
		Logger.logErrorTag("version:",this.qlMobile.versionInfo.buildNumber+"");
		table.putInt(46, this.qlMobile.versionInfo.buildNumber);
		table.putString(47, Build.MODEL + ":" + Build.VERSION.RELEASE);
		if (QLMobile.tradeShFlag)
			table.putString(2, key);
		else
			table.putString(16, key);
		final String ip = this.qlMobile.getLocalIp();
		if (ip != null)
			table.putString(43, ip);
		final String macAddr = this.qlMobile.getMacAddress2();
		if (macAddr != null)
			table.putString(44, macAddr);
		final String deviceId = this.qlMobile.getDeviceId2();
		if (deviceId != null)
			table.putString(48, deviceId);

		table.putString(49, this.qlMobile.accountStore.getVersion());
		Logger.logErrorTag("trade",
				"Request_Login--->trade_server.ini's version = "
						+ this.qlMobile.accountStore.getVersion());
		return table;
	}

	/**
	 * The reply arrives as 146/1 and is handled by handleLogin; child type 1 does not restart the
	 * lock timer or the heartbeat.
	 */
	public int sendLogin(final int flag, final int terminal,
			final int permission, final String accountName, final String key) {
		return this.sendRecord(146, 1, this.buildLoginRecord(flag, terminal,
				permission, accountName, key, 2));
	}

	/**
	 * Adds fields 54 and 55 on top of the standard login record and sends it with the same child
	 * type 1.
	 */
	public int sendLoginExt(final int flag, final int terminal,
			final int permission, final String account, final String key,
			final int shCode, final String comment) {
		final RecordTable table = this.buildLoginRecord(flag, terminal,
				permission, account, key, 2);
		table.putInt(54, shCode);
		table.putString(55, comment);
		return this.sendRecord(146, 1, table);
	}

	/**
	 * The login reply holds two tables back to back. loadFrom's return value is the byte count of
	 * the first table and serves as the offset of the second, the sub-accounts. Both tables are
	 * parsed into tradeAccountBase before the client is marked logged in and the config file is
	 * loaded.
	 */
	private void handleLogin(final byte[] packData, final int size) {
		{
			int res = 0;
			final RecordTable table = new RecordTable();
			res = table.loadFrom(packData, 0, size);
			this.qlMobile.tradeAccountBase.parseLoginInfo(table);
			this.printMdbf(table);
			final RecordTable subTable = new RecordTable();
			subTable.loadFrom(packData, res, size - res);
			this.qlMobile.tradeAccountBase.parseSubAccounts(subTable);
			this.printMdbf(subTable);
			this.qlMobile.tradeWaiting = true;
			this.qlMobile.tradeLoggedIn = true;
			this.qlMobile.accountStore.loadConfigFile();
		}
	}

	/**
	 * Fields 1 and 2 are always sent, and customer number 16 only when tradeShFlag is false.
	 * queryCapitalDetail, queryHistoryRecord and queryDeliveryRecord build the same base, with
	 * child types 6, 7 and 8.
	 */
	public int sendSessionInfo(final int businessType, final int reportId) {
		final RecordTable table = new RecordTable();
		table.putString(1, this.qlMobile.tradeAccountBase.accountId);
		table.putString(2, this.qlMobile.tradeAccountBase.certificateNo);
		if (!QLMobile.tradeShFlag)
			table.putString(16, this.qlMobile.tradeAccountBase.custNo);
		table.putInt(11, businessType);
		table.putInt(12, reportId);
		return this.sendRecord(146, 5, table);
	}

	/**
	 * Adds the date range as fields 31 and 32; the dates are passed on as given.
	 */
	public int queryCapitalDetail(final int businessType, final int reportId, final String startDate, final String endDate) {
		final RecordTable table = new RecordTable();
		table.putString(1, this.qlMobile.tradeAccountBase.accountId);
		table.putString(2, this.qlMobile.tradeAccountBase.certificateNo);
		if (!QLMobile.tradeShFlag)
			table.putString(16, this.qlMobile.tradeAccountBase.custNo);
		table.putInt(11, businessType);
		table.putInt(12, reportId);
		table.putString(31, startDate);
		table.putString(32, endDate);
		return this.sendRecord(146, 6, table);
	}
	
	
	public int queryHistoryRecord(final int businessType, final int reportId) {
		final RecordTable table = new RecordTable();
		table.putString(1, this.qlMobile.tradeAccountBase.accountId);
		table.putString(2, this.qlMobile.tradeAccountBase.certificateNo);
		if (!QLMobile.tradeShFlag)
			table.putString(16, this.qlMobile.tradeAccountBase.custNo);
		table.putInt(11, businessType);
		table.putInt(12, reportId);
		return this.sendRecord(146, 7, table);
	}
	
	public int queryDeliveryRecord(final int businessType, final int reportId){
		final RecordTable table = new RecordTable();
		table.putString(1, this.qlMobile.tradeAccountBase.accountId);
		table.putString(2, this.qlMobile.tradeAccountBase.certificateNo);
		if (!QLMobile.tradeShFlag)
			table.putString(16, this.qlMobile.tradeAccountBase.custNo);
		table.putInt(11, businessType);
		table.putInt(12, reportId);
		return this.sendRecord(146, 8, table);
	}
	
	public int queryCreditInfo() {
		return 0;
	}

	public int queryQuote(String oop, int sxlx) {

		return 0;
	}
	
	public int queryOrdersByCode(String stockTicker, String volume,
			int requestSequence) {

		return 0;
	}

	public int queryHoldings(int pageIndex, int pageSize) {

		return 0;
	}
	
	public int placeOrder(int market, int countType, String code, String stockTicker) {

		return 0;
	}
	
	
	public int cancelOrder(int oop, int sxlx, String stCode, String stName, String mount, byte tempType) {

		return 0;
	}
	
	
	public int placeConditionOrder(int oop, int sxlx, String stCode, String stName, String mount, byte tempType) {

		return 0;
	}
	
	public int queryOrderDetail(int oop, int sxlx) {

		return 0;
	}
	
	
	public int queryMaxTradable(String stockCode, int exchange, String start, String end, int pageIndex, int pageSize, int market, int direction, int flag) {

		return 0;
	}
	
	
	public int queryTrades(String stockCode, int exchange, String start, String end, int direction, int flag, int pageIndex, int pageSize) {

		return 0;
	}
	
	
	public int queryTradesFiltered(String stockCode, int exchange, String start, String end, int direction, int flag, int pageIndex, int pageSize, String extra) {

		return 0;
	}
	
	public int queryDeliveries(String param1, int type, String param3, String param4, int pageOffset, int pageCount) {
		return 0;
	}
	
	public int queryDeliveriesByDate(String param1, int type, String start, String end, int pageOffset, int pageCount, int layer) {
		return 0;
	}
	
	public int queryDeliveriesByName(String param1, int type, String code, String name, int pageOffset, int pageCount, String statusFilter) {
		return 0;
	}
	
	public int queryDeliveriesByCode(String param1, int type, String code, String name, int pageOffset, int pageCount, String statusFilter) {
		return 0;
	}

	public int queryConditionOrders(int param1, String stockCode, String date, int pageOffset, int pageCount, int businessType, int start, int param8, int layer){
		return 0;
	}
	
	public int queryOrderList(int param1, String stockCode, String date, int pageOffset, int pageCount){
		return 0;
	}
	
	public int queryConditionOrderHistory(int param1, String stockCode, String date, int pageOffset, int pageCount, int rightsSinceDate, int rightsToDate, int initDate){
		return 0;
	}
	
	public int queryCancelable(String stockCode, String date, String startPos, String shareholderCode, int param5, int pageOffset, int pageCount, String tradeZone, int layer) {
		return 0;
	}
	
	public int queryEntrustList(String stockCode, String date, String startPos, int pageOffset, int pageCount, int initDate){
		return 0;
	}
	
	public int queryEntrustListByCode(String param1, String stockCode, String date, int pageOffset, int pageCount, int rightsSinceDate, int rightsToDate, int initDate) {
		return 0;
	}

	public int changePassword(String stockCode, String stockName, int type) {
		return 0;
	}

	public int submitTransferRequest(String account, String password, String amount, String remark) {
		return 0;
	}

	public int changePassword(int market, int type, String stockCode, String stockName, String price, String amount) {
		return 0;
	}

	public int queryOrdersRange(int market, int type, String start, String end) {
		return 0;
	}

	public int queryTradesRange(int market, int type, String start, String end) {
		return 0;
	}

	public int queryTransfersRange(int market, int type, String start, String end) {
		return 0;
	}

	public int queryRisk(String stockCode, String stockName, int pageOffset, int pageCount) {
		return 0;
	}

	public int queryAccount() {
		return 0;
	}

	public int queryOrderListExt(int param1, String stockCode, String date, int pageOffset, int pageCount, int start, int end, String extra) {
		return 0;
	}
	
	public int queryTransferDetailThird(String param1, String param2, int param3, String param4, String param5, String param6, String param7, String param8){
		return 0;
	}
	
	public int queryTransferDetailExt(String param1, String param2, int param3, String param4, String param5, String param6, String param7, String param8){
		return 0;
	}
	
	public int queryAllotment(String stockCode, String date, int param3, String shareholderCode, int pageOffset, String initDate, String tradeZone){
		return 0;
	}
	
	public int placeOrderSimple(String stockCode, String date, int param3, String shareholderCode, String tradeZone) {
		return 0;
	}
	
	public int queryNewShares(String tradeZone) {
		return 0;
	}
	
	public int queryAuthorization(String param1) {
    	return 0;
    }
	
	public int queryAccountMessage(int param1){
		return 0;
	}
    
    public int queryCapital() {
    	return 0;
    }
    
    public int transferIn(int param1, String stockCode, String shareholderCode, String date, String tradeZone, int pageOffset, int pageCount) {
    	return 0;
    }
    
    
    public int transferOut(String param1, int type, String stockCode, int param4, int param5) {
    	return 0;
    }

    public int queryBalance() {
    	return 0;
    }
    
    public int queryFundFlow(int param1, String stockCode, int param3, int pageOffset){
    	return 0;
    }
    
    public int queryStatement(String stockCode, String date, String param3, int pageOffset, int pageCount, int param6){
    	return 0;
    }
    
    public int queryStock(String stockCode, int exchange, String date, int direction, String tradeZone,int pageOffset, String param7, String param8) {
    	return 0;
    }

    public int queryRate(String stockCode, int exchange, String date){
    	return 0;
    }

    public int queryStatement(String stockCode, String date){
    	return 0;
    }

    public int queryPeriodStatement(String stockCode, String date){
    	return 0;
    }

    public int cancelPending(String stockCode){
    	return 0;
    }

    public int queryHoldingsByCode(String stockCode){
    	return 0;
    }
    
    public int queryMarketData(String stockCode){
    	return 0;
    }

    public int queryStockStatus(String stockCode){
    	return 0;
    }

    public int queryTransferDetail(String stockCode, int exchange, String date, String tradeZone, String tradeZone2, String tradeZone3, String tradeZone4){
    	return 0;
    }

    public int queryLimit(String stockCode, int exchange, int pageOffset){
    	return 0;
    }

    public int queryTransfer(int param1, String stockCode, String date){
    	return 0;
    }

    public int queryTransferRecords(String stockCode, int exchange, int param3, String stockName, String date, String tradeZone, int param7,  String tradeZone2, String tradeZone3){
    	return 0;
    }

    public int cancelTransfer(String stockCode, int exchange, int param3, int param4){
    	return 0;
    }

    public int modifyTransfer(String stockCode, int exchange, int param3, int param4){
    	return 0;
    }

    public int queryPrice(String stockCode, int exchange, int param3, int param4, int param5){
    	return 0;
    }

    public int modifyPrice(String stockCode, int exchange, int param3, int param4, int param5){
    	return 0;
    }

    public int queryMarketDataByType(int code){
    	return 0;
    }

    public int queryQuoteByType(int param1, int pageOffset, int pageCount){
    	return 0;
    }

    public int modifyQuote(int param1, int pageOffset, int pageCount){
    	return 0;
    }

    public int queryMaturity(String stockCode, String date, int param3, int pageOffset, int pageCount, int param6){
    	return 0;
    }

    public int modifyMaturity(String stockCode, String date, int param3, int pageOffset, int pageCount, int param6){
    	return 0;
    }

    public int queryInterest(String stockCode, String date, int param3, int pageOffset, int pageCount, int param6){
    	return 0;
    }

    public int modifyInterest(String stockCode, String date, int param3, int pageOffset, int pageCount, int param6){
    	return 0;
    }

    public int queryCollateral(String stockCode, String date, int param3, int pageOffset, int pageCount, int param6){
    	return 0;
    }

    public int queryFee(int param1, int pageOffset){
    	return 0;
    }

    public int queryRefund(int param1, int pageOffset, String stockCode, String param4){
    	return 0;
    }
    
    public int queryBankBalance(String stockCode, String tradeZone, String shareholderCode, int param4, int param5, String tradeZone2){
    	return 0;
    }

    public int queryBankTransfer(String stockCode, String tradeZone, String tradeZone2, int param4, String tradeZone3){
    	return 0;
    }

    public int submitBankTransfer(String stockCode, String tradeZone, int param3, String tradeZone2, String tradeZone3, String tradeZone4, String tradeZone5, String tradeZone6, String tradeZone7, String tradeZone8, int param11, int param12, String tradeZone9){
    	return 0;
    }

    public int queryReport(){
    	return 0;
    }
    
    public int modifyReport(String stockCode, String date, int param3, String tradeZone, String shareholderCode){
    	return 0;
    }

    public int queryClearing(int param1){
    	return 0;
    }
    
    public int queryOptions(String stockCode, int pageOffset, int pageCount, int param4, int param5){
    	return 0;
    }
    
    public int queryLoginInfo(String tradeZone, String shareholderCode){
    	return 0;
    }
    
    public int submitRecord(String tradeZone, String shareholderCode, int param3){
    	return 0;
    }
    
    public int queryNotice(int param1){
    	return 0;
    }
    
    public int submitApplication(String stockCode, String initDate, String stockCode2, String uploader, String username, String phone, String wechat, String tradeZone, String param9, String param10){
    	return 0;
    }
    
    public int queryBusinessInfo(int param1, String stockCode){
    	return 0;
    }
    
    public int sendBusinessRequest(int param1, String tradeZone, int param3, String shareholderCode, String tradeZone2, String stockCode, String tradeZone3, String param8){
    	return 0;
    }
    
    public int queryBusinessRange(int param1, String stockCode, String tradeZone){
    	return 0;
    }
    
    public int queryBusinessStatus(int param1){
    	return 0;
    }

    public int queryOrders(String code, int param2) {
    	return 0;
    }

    public int changeOrder(int param1, int param2, String stockCode, String orderNo) {
    	return 0;
    }

    public int queryBatch(String param1, String param2, String stockCode, String param4, int param5, int param6, int param7, String param8, int param9) {
    	return 0;
    }

    public int placeOrderWithName(String param1, String stockCode, int param3, String price, int param5, String amount, String name) {
    	return 0;
    }

    public int queryExtraReport() {
    	return 0;
    }

    public int queryExtraClearing(int param1) {
    	return 0;
    }

    public int queryMaxTradableBasic(String stockCode, int market, String price, String shareholderCode, int direction, int param6, int param7, int param8) {
    	return 0;
    }

    public int queryRepayment(int sortNo, int recordCount, String param3, String param4) {
    	return 0;
    }

    public int queryDelivery(int sortNo, int recordCount, String startDate, String endDate) {
    	return 0;
    }

    public int queryDeliveryDetail(int sortNo, int recordCount, String startDate, String endDate) {
    	return 0;
    }

    public int queryBusinessByKey(String key) {
    	return 0;
    }

    public int queryHoldings(String param1) {
    	return 0;
    }
    
    
	public int queryAccountByName(String tag) {
		return 0;
	}

	/**
	 * A single-field record holding the key under field 20, used by sendQuery.
	 */
	private RecordTable buildKeyRecord(final String key) {
		final RecordTable table = new RecordTable();
		table.putString(20, key);
		return table;
	}

	/**
	 * Does not set hasResult itself; the 253 case in processData does.
	 */
	private void parseRecordTable(final byte[] packData, final int size) {
		final RecordTable table = new RecordTable();
		table.loadFrom(packData, 0, size);
		table.first();
		this.msgObj = table;
	}

	/**
	 * pageNo and pageSize act as the field keys under which stkcode1 and stkcode2 are stored. Each
	 * code is added only when it is non-null and non-empty.
	 */
	public int sendQueryRequest(final int mainType, final int subType,
			final int businessType, final int market, final String stkcode1,
			final String stkcode2, final int pageNo, final int pageSize) {
		final RecordTable table = new RecordTable();
		table.putString(1, this.qlMobile.tradeAccountBase.accountId);
		table.putString(2, this.qlMobile.tradeAccountBase.certificateNo);
		if (!QLMobile.tradeShFlag)
			table.putString(16, this.qlMobile.tradeAccountBase.custNo);
		table.putInt(11, businessType);
		table.putInt(12, market);
		if (stkcode1 != null && stkcode1.length() > 0)
			table.putString(pageNo, stkcode1);
		if (stkcode2 != null && stkcode2.length() > 0)
			table.putString(pageSize, stkcode2);

		Logger.logInfoTag(
				"TAG",
				"Request_Query-" + this.qlMobile.tradeAccountBase.accountId
						+ "//"
						+ this.qlMobile.tradeAccountBase.certificateNo + "//"
						+ QLMobile.tradeShFlag + "//"
						+ this.qlMobile.tradeAccountBase.custNo + "//");
		Logger.logInfoTag("TAG", "Request_Query2" + businessType + "//" + market + "//" + stkcode1 + "//" + stkcode2);
		return this.sendRecord(mainType, subType, table);
	}

	/**
	 * True when no request with this child type has been recorded, or when code equals the last
	 * recorded request code. Requests sent as 144/20 or 144/21 are never recorded, so their child
	 * types pass unless another request recorded them.
	 */
	public boolean checkRequestCode(final int code, final int subtype) {
		Logger.logDebugTag("trade", "checkRequestCode--->requestCode = " + code);
		return this.requestCodeMap.get(subtype) == null
				|| this.requestCodeMap.get(subtype) == code;
	}

	/**
	 * The reply comes back as 146/253 and is posted as a table positioned on its first row.
	 */
	public int sendQuery(final String key) {
		return this.sendRecord(146, 253, this.buildKeyRecord(key));
	}

	/**
	 * The reply, child 205, passes the stale-reply check and is joined by storeRecord;
	 * queryMoneyRecords (207), sendQueryPacket (210) and sendQueryWithCode (211) are handled the
	 * same way.
	 */
	public int queryFinanceRecords(int flag, int permission, int cltype, String user, String tag, String field60, String field61){
		final RecordTable table = new RecordTable();
		table.putInt(20, flag);
		table.putInt(24, permission);
		table.putInt(7, cltype);
		table.putString(22, user);
		table.putString(2, tag);
		table.putString(60, field60);
		table.putString(61, field61);
		return this.sendRecord(146, 205, table);
	}
	
	public int queryMoneyRecords(int flag, int permission, int cltype, String user, String tag){
		final RecordTable table = new RecordTable();
		table.putInt(20, flag);
		table.putInt(24, permission);
		table.putInt(7, cltype);
		table.putString(22, user);
		table.putString(2, tag);
		return this.sendRecord(146, 207, table);
	}
	
	public int sendQueryPacket(){
		final RecordTable table = new RecordTable();
		table.putString(1, this.qlMobile.tradeAccountBase.accountId);
		table.putString(2, this.qlMobile.tradeAccountBase.certificateNo);
		return this.sendRecord(146, 210, table);
	}
	
	public int sendQueryWithCode(String tag){
		final RecordTable table = new RecordTable();
		table.putString(1, this.qlMobile.tradeAccountBase.accountId);
		table.putString(2, this.qlMobile.tradeAccountBase.certificateNo);
	
		// The tag goes in as chars under field 100, alongside the two identity fields.
		table.putChars(100, tag);
		
		return this.sendRecord(146, 211, table);
	}

	public int transferOutByType(String stockCode, int exchange, int pageOffset, String date, int pageCount, String extra) {
		return 0;
	}
	
	/**
	 * Handles pushed tables with RecordTable2. A single frame is parsed with parseHeader. With
	 * several frames, index 0 uses parseHeader and later chunks use loadFrom, each on a new table,
	 * and only the last chunk's table is posted. A parse exception is logged and leaves hasResult
	 * false, so that frame posts nothing.
	 */
	private void handleTable(final byte[] packData, final int size, final PacketHead head) {
		try {
			RecordTable2 table = null;
			if (true)
				table = new RecordTable2();
			this.qlMobile.tradeCodeCount = ByteCodec.readShort(packData, 1);
			if (head.packetCount > 1) {
				if (head.packetIndex == 0) {
					table.parseHeader(packData, 0, size);// 第一次知道解析数据结构
				} else {
					table.loadFrom(packData, 0, size);// 存数据;
				}
				if (head.packetIndex == head.packetCount - 1) {
					this.msgObj = table;
					this.hasResult = true;
				}
			} else {
				table.parseHeader(packData, 0, size);// 第一次知道解析数据结构
				this.msgObj = table;
				this.hasResult = true;
			}
		} catch (Exception e) {
			Logger.logErrorTag(logTag, "reponse_MDBF--->" + e.toString());
		}
	}

	/**
	 * Runs once per connect(): sets up or reuses the sender, connects if needed, then starts the
	 * key exchange and ends.
	 */
	private class ConnectThread extends Thread {
		public ConnectThread() {
		}

		@Override
		public void run() {
			Logger.logInfoTag("trade", "ConnectThread run");

			// A missing or stopped sender is replaced. A running one has its channel closed, which
			// also resets sessionId and requestCode, and is marked running again with an empty
			// queue so its loop continues.
			if (sendThread == null || !sendThread.running) {
				Logger.logErrorTag("trade", "ConnectThread--->NetSendThread==null");
				sendThread = new NetSendThread();
				sendThread.running = true;
				sendThread.start();
			} else {
				Logger.logErrorTag("trade",	"ConnectThread--->NetSendThread existed");
				sendThread.closeConnection();
				sendThread.running = true;
				sendThread.resetSendBuffer();
			}

			if (!isConnected()) {
				Logger.logInfoTag("trade", "run--->IsConnected() = " + isConnected());

				// For qsdmValue 0x67 the address names are split by two region labels.
				// tradeRetryCount 1 selects the second group, 2 the first, and any other value
				// keeps the whole list; names matching neither label appear only in the whole
				// list.
				if(0x67 == qlMobile.qsdmValue){
					qlMobile.tradeServerAddrs = qlMobile.passwordList;
					qlMobile.tradeServerCount = qlMobile.passwordCount;
					ArrayList<String> tmpList1 = new ArrayList<String>();
					ArrayList<String> tmpList2 = new ArrayList<String>();

					for(int i = 0; i < qlMobile.tradeServerCount; i++){
						String tmpName = qlMobile.tradeServerAddrs[i];
						if(tmpName.contains("香港")){
							tmpList1.add(tmpName);
						}else if(tmpName.contains("大陆")){
							tmpList2.add(tmpName);
						}
					}

					if(1 == qlMobile.tradeRetryCount){
						qlMobile.tradeServerAddrs = tmpList2.toArray(new String[tmpList2.size()]);
						qlMobile.tradeServerCount = tmpList2.size();
					}else if(2 == qlMobile.tradeRetryCount){
						qlMobile.tradeServerAddrs = tmpList1.toArray(new String[tmpList1.size()]);
						qlMobile.tradeServerCount = tmpList1.size();
					}
				}
				final Connector conn = new Connector();
				if(0x67 == qlMobile.qsdmValue){
					conn.setAddresses(qlMobile.tradeServerAddrs,qlMobile.tradeServerCount);
				}else{
					conn.setAddresses(qlMobile.passwordList, qlMobile.passwordCount);
				}
				
				final ConnectResult result = new ConnectResult();
				final boolean success = conn.connect(result, 20000);
				conn.close();
				// A failed connect or a missing channel posts what=204 and ends the thread without
				// starting the key exchange.
				if (!success || result.channel == null) {
					Logger.logErrorTag("trade", "Connect Failed!");
					Logger.logWarnTag("trade", "send MSG_DISCONNECT");
					final Message msg = handler.obtainMessage(204,0, 0,Integer.valueOf(0));
					handler.sendMessage(msg);
					return;
				}
				// The result's address value is removed from queueNames before the channel is
				// handed over.
				TradeClient.this.removeQueued(result.address);
				synchronized (this) {
					// Setting the channel is what lets the sender loop begin writing and reading;
					// until then it only sleeps.
					sendThread.socket = result.channel;
				}
			} else {
				Logger.logInfoTag("trade", "run--->IsConnected() = " + isConnected());
			}

			try {
				Thread.sleep(0L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The key exchange runs here once a channel is in place or was already connected.
			TradeClient.this.qlMobile.tradeSession.sendSessionKey(TradeClient.this.qlMobile.tradeUser);
			Logger.logInfoTag("trade", "ConnectThread end");
		}
	}

	/**
	 * Single loop that owns all socket I/O. Each pass first writes the queued output, then reads
	 * what is available, appends it to readData and parses as many frames as it can. It sleeps 50
	 * ms only when the pass neither wrote nor read. I/O and parse failures close the channel, post
	 * what=204 and end the thread.
	 */
	public class NetSendThread extends Thread {
		SocketChannel socket;
		private boolean running;
		private byte[] sendBuffer;
		private int sendLen;
		private byte[] readData;
		private int recvLen;
		private Message pendingMessage; 
		private long lastIoTime;
		private long lastSendTime;
		private long lastRecvTime;
		private SocketChannel[] spareSockets;

		public NetSendThread() {
			this.running = true;
			// The outgoing queue holds 8100 bytes; readData holds 16200 bytes of unparsed input,
			// twice the read buffer.
			this.sendBuffer = new byte[8100];
			this.sendLen = 0;
			this.readData = new byte[16200];
			this.recvLen = 0;
			this.lastIoTime = System.currentTimeMillis();
			this.lastSendTime = System.currentTimeMillis();
			this.lastRecvTime = -1L;
			this.spareSockets = new SocketChannel[10];
		}

		synchronized public boolean isConnected() {
			return this.socket != null && this.socket.isConnected();
		}

		/**
		 * Stops the loop and resets sessionId and requestCode so the next connection starts fresh.
		 * Timestamps, lengths, the shared buffer and the channel are cleared only when a channel
		 * exists.
		 */
		synchronized private void closeConnection() {
			Logger.logInfoTag("trade", "NetSendThread--->closeNetThread 1");
			this.running = false;
			TradeClient.this.sessionId = 0;
			TradeClient.this.requestCode = 0;
			if (this.socket != null) {
				Logger.logInfoTag("trade", "NetSendThread--->closeNetThread 2");
				this.lastIoTime = System.currentTimeMillis();
				this.lastSendTime = System.currentTimeMillis();
				this.lastRecvTime = -1L;
				this.running = false;
				sendLen = 0;
				recvLen = 0;
				TradeClient.this.recvBuffer.clear();
				try {
					this.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				this.socket = null;
			}
		}

		public void resetSendBuffer() {
			sendLen = 0;
		}

		/**
		 * Appends under the thread's lock and returns the new queue length. It returns -1 without
		 * copying anything when the data would exceed 8100 bytes; for example, 8000 queued plus
		 * 200 more gives -1.
		 */
		public int addSendData(final byte[] data, final int offset, final int len) {
			int ret = -1;
			if (this.sendLen + len > this.sendBuffer.length) {
				Logger.logErrorTag("trade","addSendData->buffer is not enough!");
			} else {
				synchronized (this) {
					System.arraycopy(data, offset, this.sendBuffer,this.sendLen, len);
					this.sendLen += len;
				}
				ret = this.sendLen;
			}
			return ret;
		}

		@Override
		public void run() {
			while (running) {
				boolean needSleep = true;
				int readSize = 0;

				// Nothing happens until ConnectThread sets socket; until then the loop just
				// sleeps.
				if (socket != null) {
					if (sendLen > 0) {
						Logger.logWarnTag("trade", "send: sendsize = "
								+ sendLen);
						synchronized (this) {
							// Outgoing bytes pass through the shared recvBuffer: cleared, filled,
							// flipped and written. The queue is emptied only after the write call
							// returns.
							TradeClient.this.recvBuffer.clear();
							TradeClient.this.recvBuffer.put(sendBuffer, 0, sendLen);
							TradeClient.this.recvBuffer.flip();
							try {
								socket.write(TradeClient.this.recvBuffer);
							} catch (Exception e) {

								e.printStackTrace();
								Logger.logErrorTag("trade",
										"send data IOException...");
								closeConnection();
								if (handler != null) {
									final Message msg2 = handler.obtainMessage(204,0, 0, Integer.valueOf(0));
									handler.sendMessage(msg2);
								}
								return;
							}
							sendLen = 0;
							needSleep = false;
						}
					}

					try {
						synchronized (this) {
							TradeClient.this.recvBuffer.clear();
							try {
								readSize = socket.read(TradeClient.this.recvBuffer);
							} catch (Exception e) {
								e.printStackTrace();
								Logger.logErrorTag("trade",
										"receive data IOException...");
								closeConnection();
								Logger.logWarnTag("trade", "send MSG_DISCONNECT");
								final Message msg = handler.obtainMessage(204,0, 0,	Integer.valueOf(0));
								handler.sendMessage(msg);
								return;
							}
							TradeClient.this.recvBuffer.flip();
						}
						// A negative count from read means the server closed the stream; it ends
						// the thread like any other failure.
						if (readSize < 0) {
							Logger.logErrorTag("trade", "readsize:" + readSize);
							closeConnection();
							if (handler != null) {
								final Message msg2 = handler.obtainMessage(204,0, 0, Integer.valueOf(0));
								handler.sendMessage(msg2);
							}
							return;
						}
						if (readSize > 0) {// 需要去解析数据
							this.lastRecvTime = -1L;
							needSleep = false;
							Logger.logDebugTag("trade", "readsize:" + readSize);
							// Unparsed input may not exceed readData; for example, 16000 bytes
							// held plus a read of 500 closes the connection.
							if (this.recvLen + readSize > this.readData.length) {
								Logger.logErrorTag("trade","数据有误...size = "+ readSize+ ", mReadSize = "+ this.recvLen+ ", mReadData.length = "+ this.readData.length);
								closeConnection();
								if (handler != null) {
									final Message msg2 = handler.obtainMessage(204,0, 0, Integer.valueOf(0));
									handler.sendMessage(msg2);
								}
								return;
							}
							TradeClient.this.recvBuffer.get(this.readData, this.recvLen,	readSize);
							this.recvLen += readSize;
							boolean fail = false;
							final byte[] packData = this.readData;
							while (running) {
								boolean job = false; 
										
								// Cleared before each frame so that a message is posted only when
								// processData set a result for this frame.
								hasResult = false;
								final int ret = processData(packData,this.recvLen);
								Logger.logWarnTag("trade", "decode size:"
										+ this.recvLen + "  ret:" + ret);
								if (ret < 0) {
									fail = true;
									Logger.logErrorTag("trade", "解析数据错误");
									break;
								}
								if (ret > 0) {
									if (hasResult && handler != null) {
                                       
										pendingMessage = handler.obtainMessage(msgWhat, subCode, 0, msgObj);
										handler.sendMessage(pendingMessage);
									}
                                    
									    // Leftover bytes of the next frame move to the start of
									    // readData and are parsed in the same pass; for example,
									    // 300 bytes held and a 116-byte frame leave 184. A result
									    // of 0 ends the pass and keeps the bytes for the next
									    // read.
									    final int left = this.recvLen - ret;
										
									if (left > 0) {
										System.arraycopy(packData, ret,packData, 0, left);
										this.recvLen = left;
										job = true;
									} else {
										this.recvLen = 0;
									}
								}
								if (!job)
									break;
							}
							if (fail) {
								closeConnection();
								if (handler != null) {
									final Message msg2 = handler.obtainMessage(204,0, 0, Integer.valueOf(0));
									handler.sendMessage(msg2);
								}
								return;
							}
						}
					} catch (Exception e) {
						// Any other exception while receiving closes the channel; closeConnection
						// clears running, so the loop ends after this pass.
						e.printStackTrace();
						Logger.logErrorTag("trade", "recieve: "	+ e.getMessage());
						closeConnection();

						if (handler != null) {
							final Message msg2 = handler.obtainMessage(204,0, 0, Integer.valueOf(0));
							handler.sendMessage(msg2);
						}
					}
				}
				if (needSleep) {
					try {
						Thread.sleep(50L);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

}
