/*
 * Groups plain data holders for stock codes, names, markets, quote lists and paged text as static
 * nested classes; most are public fields with empty-string defaults and no behavior. The few
 * methods work locally: MarketInfo turns its market byte into an exchange abbreviation and packs
 * codes into 6-byte slots, StockGroup scans its MarketInfo list for one whose code bytes contain a
 * given code, and PagedText derives page counts from its byte and character counts.
 */
package obnonia.qlmobile.data;

import java.io.Serializable;
import java.util.ArrayList;
import obnonia.qlmobile.tools.DataUtil;

public class StockModels {

    static public class IndexItem {
        public int index;
        public int count;
        public String label = new String();
    }

    public static class MarketInfo {
        public byte market;
        public byte kind;

        public MarketInfo() {

        }

        /**
         * Market 1, 2 and 3 map to SH, SZ and HK; any other value, including the default 0, gives
         * an empty string.
         */
        public String marketName() {
            return this.market == 1 ? "SH" :
                    this.market == 2 ? "SZ" :
                            this.market == 3 ? "HK" : "";
        }

        public byte code[];
        public byte nameBytes[];
        public byte packed[];

        // packs the codes into 6-byte slots
        public void packCodes(byte[][] names) {
            int size = names.length;
            packed = new byte[size * 6];
            for (int s = 0; s < size; ++s) {
                DataUtil.copyBytes(packed, s * 6, names[s], 0, 6);
            }
        }
    }

    public static class NamePair {
        public String code = new String();
        public String name = new String();
        public String password = new String();
    }

    public static class StockGroup {
        public byte type;
        public int groupId;
        public int capacity;
        public int total;
        public ArrayList<MarketInfo> markets;

        public StockGroup() {
            markets = new ArrayList<MarketInfo>();
        }

        /**
         * Returns the first MarketInfo in list order for which DataUtil.indexOfBytesIgnoreCase
         * finds code within its code bytes, meaning a result other than -1, or null when none
         * match or the list is empty; a null code throws on getBytes.
         */
        public MarketInfo findMarket(String code) {
            MarketInfo info = null;
            byte[] codeBytes = code.getBytes();
            for (int i = 0; i < markets.size(); ++i) {
                info = markets.get(i);
                int pos = DataUtil.indexOfBytesIgnoreCase(info.code, 0, codeBytes, 6);
                if (pos != -1) return info;
            }
            return null;
        }
    }

    static public class CodeName {
        public int id;
        public int type;
        public String code = new String();
        public String name = new String();
    }

    public static class StockCode {
        public byte market;
        public byte kind;
        public String code = new String();
        public String name = new String();
    }

    public static class NameItem {
        public int id;
        public int type;
        public String name = new String();
        public String pinyin = new String();
    }

    public static class StockDetail implements Serializable {
        public String code;
        public String shortName;
        public String fullName;
        public int status;
        public int lastPrice;
        public int prevClose;
        public int openPrice;
        public int volume;
        public int market;
        public int platform;
        public int product;
        public String version = "";
        public String deviceId = "";
        public String qsdm = "";
        public int yybdm;
        public String deviceToken = "";
        public int serverVersion;
        public int clientVersion;
        public int majorVersion;
        public int minorVersion;
        public int buildNumber;
    }

    public static class StockBrief {
        public int id;
        public String name = new String();
        public int market;
        public String code = new String();
    }

    public static class QuoteInfo {
        public int market;
        public int code;
        public int status;
        public String name = new String(), fullName = new String(),
                remark = new String();
    }

    public static class MarketGroup {
        public byte market;
        public ArrayList<Quote> quotes;

        public MarketGroup() {
            quotes = new ArrayList<Quote>();
        }
    }

    public static class PagedText {
        public String text = new String();
        public int charCount = 0;
        public int byteCount = 0;
        public int pageTotal;
        public int pageCountRounded;
        public int lineCount = 0;

        /**
         * pageCountRounded is byteCount over 3900 rounded up, e.g. 8000 gives 3 and 3900 gives 1;
         * pageTotal adds one to the rounded-down character quotient, so 0 characters give 1 and
         * 3900 give 2.
         */
        public void computePages() {
            pageCountRounded = byteCount / 3900;
            if (byteCount % 3900 > 0) pageCountRounded++;

            pageTotal = charCount / 3900 + 1;
        }
    }

    public static class TradeRecord {
        public int time;
        public int volume;
        public int direction;
        public long amount;
        public String buyer = new String();
        public String seller = new String();
    }

    public static class StringPair {
        public String first;
        public String second;
    }
}
