/*
 * Singleton that formats tagged debug and info messages and, in the default file mode, appends
 * them to a per-day log file, using logcat when no file stream exists. Both logging methods lock
 * the instance, so the shared formatting buffer is never used by two calls at once. An open or
 * write failure clears the ready flag, and the next file write reopens the file.
 */
package obnonia.qlmobile.tools;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

/**结果记录器*/
public class ResultLogger {
	/**
	 * Indexed directly by level: 0 debug, 1 info, 2 error.
	 */
	private static final String[] levelTags = { "[DEBUG] - ", "[INFO]  - ", "[ERROR]  - " };
	private static ResultLogger instance = null;
	private static volatile boolean writerReady;
	/**小于该等级的信息不被记录（0调试，1信息，2错误）*/
	private int minLevel = 0;
	/**要保存到哪里去（0输出到logcat，1输出到文件）*/
	private int outputMode = 1;
	/**日志文件路径*/
	private String logFilePath = "";
	/**日志文件后缀*/
	private String fileSuffix = ".log";
	/**文件输出*/
	private BufferedOutputStream writer = null;
	/**
	 * Scratch builder shared by currentDateStamp and formatLine; each clears it before use.
	 */
	private StringBuilder buffer = new StringBuilder();
	
	private ResultLogger() {
		openWriter();
	}
	
	public static synchronized ResultLogger getInstance() {
		if (null == instance) {
			instance = new ResultLogger();
		}
		return instance;
	}
	
	/**
	 * The ready flag is set first and cleared only if the stream cannot be opened; in logcat mode
	 * nothing is opened.
	 */
	private void openWriter() {
		boolean append = true;
		writerReady = true;
		if (1 == outputMode) {
			logFilePath =  "/sdcard/QLMobile/LOG/" + currentDateStamp() + fileSuffix;
			// A new file is created and written from the start; an existing file for the same day
			// is appended to.
			if (!FileUtil.isFilePath(logFilePath)) {
				FileUtil.ensureFileExists(logFilePath);
				append = false;
			}
			try {
				writer = new BufferedOutputStream(new FileOutputStream(logFilePath, append));
				if (null == writer) {
					writerReady = false;
				}
			} catch (Exception e) {
				writerReady = false;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Calendar months are 0-based, hence the +1; padding gives yyyyMMdd, so March 5 yields 03 and
	 * 05.
	 */
	private String currentDateStamp() {
		Calendar calendar = Calendar.getInstance();
		buffer.setLength(0);
		buffer.append(calendar.get(Calendar.YEAR));
		int month = calendar.get(Calendar.MONTH) + 1;
		if (month < 10) {
			buffer.append("0");
		}
		buffer.append(month);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (day < 10) {
			buffer.append("0");
		}
		buffer.append(day);
		return buffer.toString();
	}
	
	/**记录调试信息，为调试级别*/
	public synchronized void debug(String tag, String msg) {
		log(0, tag, msg);
	}
	
	/**记录结果信息，为信息级别*/
	public synchronized void info(String tag, String msg) {
		log(1, tag, msg);
	}
	
	/**记录信息*/
	private void log(int level, String tag, String msg) {
		// 如果信息级别过低则不输出该信息
		if (level < minLevel) {
			return;
		}
		if (0 == outputMode) { //输出到logcat
			logToConsole(level, tag, msg);
		} else if (1 == outputMode) { // 如果想输出到文件
			logToFile(level, tag, msg);
		}
	}
	
	private void logToConsole(int level, String tag, String msg) {
		try {
			if (level == 0) {
				Logger.logDebugTag(tag, msg);
			} else if (1 == level) {
				Logger.logInfoTag(tag, msg);
			} else if (2 == level) {
				Logger.logErrorTag(tag, msg);
			}
		} catch (Exception ole) {
			printToStdout(tag, msg); //极端情况下直接输出到控制台
		}
	}
	
	private void logToFile(int level, String tag, String msg) {
		if (!writerReady){
			openWriter();
		}
		// With no stream, because the first open failed, the message goes to logcat instead.
		if (null != writer) {
			String text = formatLine(level, tag, msg);
			try {
				writer.write(text.getBytes());
				writer.flush();
			} catch (Exception e) {
				// The failed message is not retried; only later calls reopen the file.
				writerReady = false;
				e.printStackTrace();
			}
		} else {
			logToConsole(level, tag, msg);
		}
	}
	
	/**以：级别 yyyy-M-d H:m:s.S : [tag] text的格式拼装输出语句*/
	private String formatLine(int level, String tag, String text) {
		Calendar calendar = Calendar.getInstance();
		buffer.setLength(0);
		buffer.append(levelTags[level]);
		buffer.append(calendar.get(Calendar.YEAR));
		buffer.append("-");
		buffer.append(calendar.get(Calendar.MONTH) + 1);
		buffer.append("-");
		buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
		buffer.append(" ");
		buffer.append(calendar.get(Calendar.HOUR_OF_DAY));
		buffer.append(":");
		buffer.append(calendar.get(Calendar.MINUTE));
		buffer.append(":");
		buffer.append(calendar.get(Calendar.SECOND));
		buffer.append(".");
		// No field is zero-padded, so 9:05:03.007 prints as 9:5:3.7.
		buffer.append(calendar.get(Calendar.MILLISECOND));
		buffer.append(" : ");
		buffer.append("[");
		buffer.append(tag);
		buffer.append("] ");
		buffer.append(text);
		buffer.append('\n');
		return buffer.toString();
	}
	
	private static void printToStdout(String tag, String msg) {
		System.out.println(tag + " " + msg);
	}
}
