/*
 * Holds one security's quote snapshot as public integer fields, along with a reusable pool of 1450
 * intraday points and four tick record lists. Fields move between instances in two ways: copyFrom
 * copies most of them at once, and copyField copies one group at a time, selected by a numeric
 * field id. scaleField and applyBytes multiply chosen fields by a factor taken from precision.
 * getFieldText turns a field id into display text and a color through StockFormatter. The trading
 * session is stored in segmentCount and segmentBounds, which the segment and index methods use to
 * convert between minute of day and point index. reset and copyFrom both clear the points and
 * ticks, and copyFrom then refills only the points.
 */
package obnonia.qlmobile.data;

import java.util.ArrayList;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;

/**
 * 行情数据实时走势
 */
public class Quote {

	/**
	 * Text and color pair returned by getFieldText; color stays -1 when the field id has no color
	 * rule or the formatter produced a dashed placeholder.
	 */
	public class FieldText {
		public String text;
		public int color;

		public FieldText(String t, int c) {
			text = t;
			color = c;
		}
	}

	/**
	 * Result of getSegment: state 0 means the timestamp falls inside a trading segment, and -1
	 * means it falls before, between or after them; minutes is the running count of trading
	 * minutes reached so far.
	 */
	class Segment {
		public int state = 0;
		public int minutes = 0;

		public Segment(int s, int m) {
			state = s;
			minutes = m;
		}
	}

	public static final String TAG = Quote.class.getSimpleName();
	
	/**
	 * Four values that are copied and cleared together. copyField id -96 copies the whole object,
	 * while scaleField id -96 scales only count.
	 */
	public class Balance {
		public long amount;
		public int count;
		public long frozen;
		public byte flag;
		
		public Balance()
		{
			// Starts with every field at zero so that getFieldText ids 501 to 504 read zeros
			// before any copy.
			reset();
		}
		
		public void copyFrom(Balance other)
		{
			amount = other.amount;
			count = other.count;
			frozen = other.frozen;
			flag = other.flag;
		}
		
		public void reset() {
			amount = 0;
			count = 0;
			frozen = 0;
			flag = 0;
		}
	}

	/**
	 * Start as empty strings so that getFieldText ids 10, 12 and 30 return text rather than null
	 * before data arrives.
	 */
	public String nameText = new String();
	public String codeText = new String();
	public String noteText = new String();
	/**
	 * Prices are integers; formatting passes them to StockFormatter together with precision and
	 * unitType.
	 */
	public int lastClose;
	public int openPrice;
	public int highPrice;
	public int lowPrice;
	public int latestPrice;
	public long volume;
	public long amount;
	public long lastVolume;

	public byte category;

	public byte flag;

	public byte level;
	public int ratioValue;
	public int turnoverPercent;
	public int firstIndex;
	public int secondIndex;

	public byte unitType;
	public int priceEarningsRatio;
	public int priceChange;
	public int avgPrice;
	/**
	 * Selects the factor in getDecimalScale: 0 gives 10000, 1 gives 1000, 2 gives 100, 3 gives 10,
	 * and any other value gives 1.
	 */
	public byte precision;

	public int sharesPerLot;
	public byte segmentCount;
	/**
	 * Up to three start and end pairs of minute of day, in slots 0-1, 2-3 and 4-5. getSegment
	 * checks only the first segmentCount pairs, but mapIndexToMinute and getTotalMinutes read all
	 * six slots.
	 */
	public int[] segmentBounds = new int[6];

	public int transactionCount;
	public int priceBookRatio;
	public int amplitude;
	public int changePercent;
	public int fiveMinuteChange;
	public long avgPriceAmount;
	public long totalVolumeAmount;
	public int tradeQty;
	public long earningsPerShare;
	public long netAssetsPerShare;
	public int closePrice;
	public int returnOnEquity;
	public int profitGrowth;
	public long totalAssets;
	public long currentAssets;
	public long netAssets;
	public byte state;

	public int bidAskRatio;
	public long totalVolume;
	public int limitLow;
	public int flatCount;
	public int fallingCount;
	public int risingCount;

	public int limitHigh;

	public long outsideVolume;

	public long shareCapital;

	public long outstandingShares;

	public int dealCount;

	public int tradeSequence;

	public long tradeAmount;

	public int bidVolume;
	public long bidAmount;
	public int askVolume;
	public long askAmount;

	public int numberOfTrades;
	public int lotCount;

	public long lowAmount;
	public long highAmount;
	public long closeAmount;
	public long openAmount;

	public int depthPrice;
	public int depthVolume;
	public int depthCount;
	public short bidDepthSize;
	/**
	 * Starts empty. copyField id 78 replaces it only when it is shorter than bidDepthSize, so its
	 * length can exceed the live count; loop on bidDepthSize, not on length.
	 */
	public short[] bidDepthSizes = new short[0];

	public int sellDepthPrice;
	public int sellDepthVolume;
	public int sellDepthCount;
	public short askDepthSize;
	/**
	 * Follows the same sizing rule as bidDepthSizes, with askDepthSize as the live count.
	 */
	public short[] askDepthSizes = new short[0];

	public int[] prices = new int[5];
	public long[] times = new long[5];
	public int[] volumes = new int[5];
	public long[] amounts = new long[5];
	/**
	 * Ten book levels per side. Ids 74 copy and scale slots 0-4; for slots 5-9, scaleField id 76
	 * scales them and copyField id 76 copies all ten.
	 */
	public int[] bidPrices = new int[10];
	public long[] bidVolumes = new long[10];
	public int[] askPrices = new int[10];
	public long[] askVolumes = new long[10];

	public int tickCount;

	public int lotSize;
	public int minLot;
	public long indexOne;
	public long indexTwo;
	public long indexThree;

	public short pointCode;

	public long avgCost;
	public long limitUp;
	public int unitNav;
	public int yieldRate;
	public int yieldA;
	public int yieldB;
	public int yieldC;

	/**
	 * Fixed at 40 slots; extraSegA and extraSegB give how many leading entries copyField id 79
	 * copies, so those counts must not exceed 40.
	 */
	public short[] extraArrA = new short[40];
	public short[] extraArrB = new short[40];

	public int basePrice;
	public byte extraSegA;
	public byte extraSegB;
	public Balance balance;
	public long[] positions;
	public long[] frozenPositions;

	private int pointCount;
	/**
	 * A pool built once and reused: addPoint copies into these objects, so pointCount, not the
	 * array length, marks how many hold data.
	 */
	private Quote2[] points = new Quote2[1450];

	/**
	 * Four lists; resetTicks clears exactly four, so the loop bound there must change together
	 * with this size.
	 */
	public RecordList[] tickRecords;

	public ArrayList<FeeSchedule> events;
	
	/**
	 * Every pool slot gets an object up front, because addPoint, copyFrom and resetPoints call
	 * methods on the slots and would fail on null.
	 */
	public Quote()
	{
		for (int i = 0; i < points.length; ++i) {
			points[i] = new Quote2();
		}

		tickRecords = new RecordList[4];
		for (byte i = 0; i < tickRecords.length; ++i) {
			tickRecords[i] = new RecordList();
		}

		events = new ArrayList<FeeSchedule>();
		balance = new Balance();
		positions = new long[2];
		frozenPositions = new long[2];
		extraArrA = new short[40];
		extraArrB = new short[40];
	}
	
	/**
	 * Clears prices, volumes, ratios, book levels, holdings, points and ticks. It leaves the name,
	 * code and note texts, category, flag, unitType, state and the depth fields unchanged.
	 */
	public void reset() {
		lastClose = 0;
		latestPrice = 0;
		lowPrice = 0;
		openPrice = 0;
		highPrice = 0;

		volume = 0;
		amount = 0;
		lastVolume = 0;

		level = 0;
		ratioValue = 0;
		turnoverPercent = 0;
		firstIndex = 0;
		secondIndex = 0;
		priceEarningsRatio = 0;
		priceChange = 0;
		avgPrice = 0;

		precision = 0;
		sharesPerLot = 0;

		transactionCount = 0;
		priceBookRatio = 0;
		amplitude = 0;
		changePercent = 0;
		fiveMinuteChange = 0;
		avgPriceAmount = 0;
		totalVolumeAmount = 0;
		tradeQty = 0;

		earningsPerShare = 0;
		closePrice = 0;
		returnOnEquity = 0;
		profitGrowth = 0;
		totalAssets = 0;
		currentAssets = 0;
		netAssets = 0;
		segmentCount = 0;

		// Zeroes all six bounds; getTotalMinutes then returns 1 and mapIndexToMinute returns 0 for
		// any index.
		segmentBounds[5] = segmentBounds[4] = segmentBounds[3] = segmentBounds[2] = segmentBounds[1] = segmentBounds[0] = 0;
		bidAskRatio = 0;
		totalVolume = 0;
		limitLow = 0;
		flatCount = 0;
		fallingCount = 0;
		risingCount = 0;

		limitHigh = 0;

		outsideVolume = 0;

		shareCapital = 0;

		outstandingShares = 0;

		dealCount = 0;

		tradeSequence = 0;

		tradeAmount = 0;

		for (int i = 0; i < 10; ++i) {
			bidPrices[i] = 0;
			bidVolumes[i] = 0;
			askPrices[i] = 0;
			askVolumes[i] = 0;
		}

		lotCount = 0;
		yieldC = 0;
		yieldB = 0;
		yieldA = 0;
		yieldRate = 0;

		lowAmount = 0;
		highAmount = 0;
		closeAmount = 0;
		openAmount = 0;

		avgCost = 0;
		limitUp = 0;
		unitNav = 0;
		// pendingCount is declared further down; Java lets methods use a field before its textual
		// declaration.
		pendingCount = 0;

		balance.reset();
		for (int i = 0; i < 2; ++i) {
			positions[i] = 0;
			frozenPositions[i] = 0;
		}
		basePrice = 0;
		extraSegA = 0;
		extraSegB = 0;
		for (int i = 0; i < 40; ++i) {
			extraArrA[i] = 0;
			extraArrB[i] = 0;
		}

		// Clears all 1450 point slots and all four tick lists as well as the scalar fields.
		resetPoints();
		resetTicks();
	}

	/**
	 * The strings are shared, while the depth size arrays are cloned, so a later copyField id 78
	 * on either object cannot write into the other's arrays. Fixed-size arrays are copied element
	 * by element into this object's own arrays. Some fields that copyField handles, such as
	 * bidVolume, askVolume, indexOne to indexThree, pointCode, extraValue and extraText, keep
	 * their current values here.
	 */
	public void copyFrom(Quote other) {
		
		nameText = other.nameText;
		codeText = other.codeText;
		noteText = other.noteText;
		lastClose = other.lastClose;
		openPrice = other.openPrice;
		highPrice = other.highPrice;
		lowPrice = other.lowPrice;
		latestPrice = other.latestPrice;
		volume = other.volume;
		amount = other.amount;
		lastVolume = other.lastVolume;
		category = other.category;
		flag = other.flag;
		level = other.level;
		ratioValue = other.ratioValue;
		turnoverPercent = other.turnoverPercent; 
		firstIndex = other.firstIndex;
		secondIndex = other.secondIndex;
		priceEarningsRatio = other.priceEarningsRatio; 
		priceChange = other.priceChange; 
		avgPrice = other.avgPrice;
		precision = other.precision;
		sharesPerLot = other.sharesPerLot;
		unitType = other.unitType;
		state = other.state;
		lotSize = other.lotSize;
		minLot = other.minLot;
		depthPrice = other.depthPrice;
		depthVolume = other.depthVolume;
		depthCount = other.depthCount;
		bidDepthSize = other.bidDepthSize;
		bidDepthSizes = other.bidDepthSizes.clone();
		sellDepthPrice = other.sellDepthPrice;
		sellDepthVolume = other.sellDepthVolume;
		sellDepthCount = other.sellDepthCount;
		askDepthSize = other.askDepthSize;
		askDepthSizes = other.askDepthSizes.clone();
		segmentCount = other.segmentCount;
		
		transactionCount = other.transactionCount;
		priceBookRatio = other.priceBookRatio;
		amplitude = other.amplitude;
		changePercent = other.changePercent;
		fiveMinuteChange = other.fiveMinuteChange;
		avgPriceAmount = other.avgPriceAmount;
		totalVolumeAmount = other.totalVolumeAmount;
		tradeQty = other.tradeQty;

		earningsPerShare = other.earningsPerShare;
		closePrice = other.closePrice;
		returnOnEquity = other.returnOnEquity;
		profitGrowth = other.profitGrowth;
		totalAssets = other.totalAssets;
		currentAssets = other.currentAssets;
		netAssets = other.netAssets;

		// Assumes the other quote's segmentBounds has at least six slots, which its initializer
		// provides.
		for (int i = 0; i < 6; ++i) {
			segmentBounds[i] = other.segmentBounds[i];
		}
		bidAskRatio = other.bidAskRatio;		
		totalVolume = other.totalVolume;
		risingCount = other.risingCount; 
		flatCount = other.flatCount;
		fallingCount = other.fallingCount;
		
		limitHigh = other.limitHigh;		
		limitLow = other.limitLow;


		outsideVolume = other.outsideVolume;
		shareCapital = other.shareCapital;
		outstandingShares = other.outstandingShares;
		dealCount = other.dealCount;
		tradeSequence = other.tradeSequence;
		tradeAmount = other.tradeAmount;

		for (int i = 0; i < 10; ++i) {
			bidPrices[i] = other.bidPrices[i];
			bidVolumes[i] = other.bidVolumes[i];
			askPrices[i] = other.askPrices[i];
			askVolumes[i] = other.askVolumes[i];
		}

		unitNav = other.unitNav;
		yieldRate = other.yieldRate;
		yieldA = other.yieldA;
		yieldB = other.yieldB;
		yieldC = other.yieldC;
		lotCount = other.lotCount;
		
		avgCost = other.avgCost;
		limitUp = other.limitUp;

		openAmount = other.openAmount;
		closeAmount = other.closeAmount;
		highAmount = other.highAmount;
		lowAmount = other.lowAmount;
		pendingCount = other.pendingCount;
		
		balance.reset();
		balance.copyFrom(other.balance);

		for (int i = 0; i < 2; ++i) {
			positions[i] = other.positions[i];
			frozenPositions[i] = other.frozenPositions[i];
		}
		
		basePrice = other.basePrice;
		extraSegA = other.extraSegA;
		extraSegB = other.extraSegB;
		for (int i = 0; i < 40; ++i) {
			extraArrA[i] = other.extraArrA[i];
			extraArrB[i] = other.extraArrB[i];
		}

		// The whole pool is reset first, so slots beyond the source's count end up zeroed rather
		// than keeping stale points; ticks are cleared and not copied.
		resetPoints();
		for (int i = 0; i < other.getPointCount(); ++i) {
			points[i].copyFrom(other.getPoint(i));
		}
		// Set after the copy loop; getPoint on the source ignores this object, so the order only
		// matters for readers of this object.
		pointCount = other.getPointCount();
		resetTicks();
	}

	/**
	 * True when flag is 1 or category is 9.
	 */
	public boolean isSuspended() {
		return (flag == 1) || (category == 9);
	}

	/**
	 * Category 4, 6 or 7. getFieldText uses this to color open, high, low and latest against
	 * basePrice instead of lastClose.
	 */
	public boolean isDerivative() {
		return (category == 4)
				|| (category == 6)
				|| (category == 7);
	}

	public boolean isBond() {
		return category == 6;
	}

	public boolean isWarrant() {
		return category == 3;
	}

	public boolean isFuture() {
		return category == 16;
	}
		
	public boolean isForex() {
		return category == 10;
	}
	
	public boolean isOption() {
		return category == 5;
	}

	/**
	 * Treats each byte in bytes[start, start+length) as a field id and scales that field by
	 * getPriceScale. Java bytes are signed, so an id byte of 163 arrives as -93, which is why
	 * scaleField has negative cases. Example: precision 2 gives factor 100, so id 1 turns
	 * lastClose 1234 into 123400.
	 */
	public void applyBytes(byte[] bytes, int start, int length) {
		int factor = getPriceScale();
		for (int i = 0; i < length; i++) {
			byte fid = bytes[start + i];
			scaleField(fid, factor);
		}
	}

	/**
	 * Multiplies in place, so scaling the same id twice scales twice, and int products wrap
	 * silently on overflow. Ids with no case leave every field unchanged.
	 */
	public void scaleField(int fid, int factor) {
		switch (fid) {
		case 1:
			lastClose *= factor;
			break;
		case 2:
			openPrice *= factor;
			break;
		case 3:
			highPrice *= factor;
			break;
		case 4:
			lowPrice *= factor;
			break;
		case 5:
			latestPrice *= factor;
			break;
		case 17:
			priceChange *= factor;
			break;
		case 70:
			limitHigh *= factor;
			break;
		case 71:
			limitLow *= factor;
			break;
		case 72:
			bidPrices[0] *= factor;
			break;
		case 73:
			askPrices[0] *= factor;
			break;
		case 74:
			for (int i = 0; i < 5; ++i) {
				bidPrices[i] *= factor;
				askPrices[i] *= factor;
			}
			break;
		case 76:
			for (int i = 5; i < 10; ++i) {
				bidPrices[i] *= factor;
				askPrices[i] *= factor;
			}
			break;
		case 77:
			// Id 77 scales the two side volumes rather than prices.
			bidVolume *= factor;
			askVolume *= factor;
			break;
		case 78:
			depthPrice *= factor;
			sellDepthPrice *= factor;
			break;
		case 82:
			// Divides instead of multiplying and ignores factor. With all bounds zero,
			// getTotalMinutes is 1 and tradeAmount stays unchanged.
			tradeAmount = tradeAmount / getTotalMinutes();
			break;
		case -93:
			basePrice *= factor;
			break;
		case -96:
			balance.count *= factor;
			break;
		}
	}

	/**
	 * Copies from msg only the field or group of fields that fid selects, leaving everything else
	 * alone. The fid values match those of scaleField, and negative cases cover id bytes of 128
	 * and above.
	 */
	public void copyField(Quote msg, byte fid) {

		switch ((int) fid) {
		case 1:
			lastClose = msg.lastClose;
			break;
		case 2:
			openPrice = msg.openPrice;
			break;
		case 3:
			highPrice = msg.highPrice;
			break;
		case 4:
			lowPrice = msg.lowPrice;
			break;
		case 5:
			latestPrice = msg.latestPrice;
			break;
		case 6:
			volume = msg.volume;
			break;
		case 7:
			amount = msg.amount;
			break;
		case 8:
			lastVolume = msg.lastVolume;
			break;
		case 9:
			category = msg.category;
			break;
		case 10:
			nameText = msg.nameText;
			break;
		case 11:
			flag = msg.flag;
			break;
		case 12:
			codeText = msg.codeText;
			break;
		case 13:
			level = msg.level;
			break;
		case 14:
			ratioValue = msg.ratioValue;
			break;
		case 15:
			turnoverPercent = msg.turnoverPercent;
			break;
		case 16:
			priceEarningsRatio = msg.priceEarningsRatio;
			break;
		case 17:
			priceChange = msg.priceChange;
			break;
		case 18:
			avgPrice = msg.avgPrice;
			break;
		case 19:
			// Id 19 brings precision and sharesPerLot across together; id 33 copies only
			// sharesPerLot.
			precision = msg.precision;
			sharesPerLot = msg.sharesPerLot;
			break;
		case 20:
			segmentCount = msg.segmentCount;
			segmentBounds[0] = msg.segmentBounds[0];
			segmentBounds[1] = msg.segmentBounds[1];
			segmentBounds[2] = msg.segmentBounds[2];
			segmentBounds[3] = msg.segmentBounds[3];
			segmentBounds[4] = msg.segmentBounds[4];
			segmentBounds[5] = msg.segmentBounds[5];
			break;
		case 21:
			secondIndex = msg.secondIndex;
			firstIndex = msg.firstIndex;
			break;
		case 23:
			changePercent = msg.changePercent;
			break;
		case 24:
			amplitude = msg.amplitude;
			break;
		case 25:
			priceBookRatio = msg.priceBookRatio;
			break;
		case 26:
			fiveMinuteChange = msg.fiveMinuteChange;
			break;
		case 27:
			state = msg.state;
			break;
		case 28:
			transactionCount = msg.transactionCount;
			break;
		case 29:
			lotSize = msg.lotSize;
			minLot = msg.minLot;
			break;
		case 30:
			noteText = msg.noteText;
			break;
		case 33:
			sharesPerLot = msg.sharesPerLot;
			break;
		case 40:
			bidAskRatio = msg.bidAskRatio;
			break;
		case 41:
			totalVolume = msg.totalVolume;
			break;
		case 42:
			risingCount = msg.risingCount;
			break;
		case 43:
			flatCount = msg.flatCount;
			break;
		case 44:
			fallingCount = msg.fallingCount;
			break;
		case 46:
			tradeQty = msg.tradeQty;
			break;
		case 47:
			pointCode = msg.pointCode;
			break;
		case 60:
			indexOne = msg.indexOne;
			break;
		case 61:
			indexTwo = msg.indexTwo;
			break;
		case 62:
			indexThree = msg.indexThree;
			break;
		case 70:
			limitHigh = msg.limitHigh;
			break;
		case 71:
			limitLow = msg.limitLow;
			break;
		case 72:
			bidPrices[0] = msg.bidPrices[0];
			break;
		case 73:
			askPrices[0] = msg.askPrices[0];
			break;
		case 74:
			for (int i = 0; i < 5; ++i) {
				bidPrices[i] = msg.bidPrices[i];
				bidVolumes[i] = msg.bidVolumes[i];
			}
			for (int i = 0; i < 5; ++i) {
				askPrices[i] = msg.askPrices[i];
				askVolumes[i] = msg.askVolumes[i];
			}
			break;
		case 75:
			outsideVolume = msg.outsideVolume;
			break;
		case 76:
			for (int i = 0; i < 10; ++i) {
				bidPrices[i] = msg.bidPrices[i];
				bidVolumes[i] = msg.bidVolumes[i];
			}
			for (int i = 0; i < 10; ++i) {
				askPrices[i] = msg.askPrices[i];
				askVolumes[i] = msg.askVolumes[i];
			}
			break;
		case 77:
			bidVolume = msg.bidVolume;
			bidAmount = msg.bidAmount;
			askVolume = msg.askVolume;
			askAmount = msg.askAmount;
			break;
		case 78:
			depthPrice = msg.depthPrice;
			depthVolume = msg.depthVolume;
			depthCount = msg.depthCount;
			bidDepthSize = msg.bidDepthSize;
			// Grows the array only when it is too small and never shrinks it. msg.bidDepthSizes
			// must hold at least bidDepthSize entries, and a negative size copies nothing.
			if (bidDepthSizes.length < bidDepthSize) {
				bidDepthSizes = new short[bidDepthSize];
			}
			for (int i = 0; i < bidDepthSize; ++i) {
				bidDepthSizes[i] = msg.bidDepthSizes[i];
			}
			sellDepthPrice = msg.sellDepthPrice;
			sellDepthVolume = msg.sellDepthVolume;
			sellDepthCount = msg.sellDepthCount;
			askDepthSize = msg.askDepthSize;
			if (askDepthSizes.length < askDepthSize) {
				askDepthSizes = new short[askDepthSize];
			}
			for (int i = 0; i < askDepthSize; ++i) {
				askDepthSizes[i] = msg.askDepthSizes[i];
			}
			break;
		case 79:
			extraSegA = msg.extraSegA;
			// A negative count copies nothing; a count above 40 overruns the arrays.
			for (int i = 0; i < extraSegA; ++i) {
				extraArrA[i] = msg.extraArrA[i];
			}
			extraSegB = msg.extraSegB;
			for (int i = 0; i < extraSegB; ++i) {
				extraArrB[i] = msg.extraArrB[i];
			}
			break;
		case 80:
			shareCapital = msg.shareCapital;
			break;
		case 81:
			dealCount = msg.dealCount;
			break;
		case 82:
			tradeAmount = msg.tradeAmount;
			break;
		case 83:
			outstandingShares = msg.outstandingShares;
			break;
		case 84:
			avgPriceAmount = msg.avgPriceAmount;
			break;
		case 85:
			totalVolumeAmount = msg.totalVolumeAmount;
			break;
		case 86:
			earningsPerShare = msg.earningsPerShare;
			break;
		case 87:
			closePrice = msg.closePrice;
			break;
		case 88:
			returnOnEquity = msg.returnOnEquity;
			break;
		case 89:
			profitGrowth = msg.profitGrowth;
			break;
		case 90:
			totalAssets = msg.totalAssets;
			break;
		case 91:
			currentAssets = msg.currentAssets;
			break;
		case 92:
			netAssets = msg.netAssets;
			break;
		case 93:
			tradeSequence = msg.tradeSequence;
			break;
		case 99:
			avgCost = msg.avgCost;
			break;
		case 100:
			limitUp = msg.limitUp;
			break;
		case 101:
			unitNav = msg.unitNav;
			break;
		case 102:
			yieldRate = msg.yieldRate;
			break;
		case 103:
			yieldA = msg.yieldA;
			break;
		case 104:
			yieldB = msg.yieldB;
			break;
		case 105:
			yieldC = msg.yieldC;
			break;
		case 106:
			numberOfTrades = msg.numberOfTrades;
			break;
		case 107:
			lotCount = msg.lotCount;
			break;
		case 108:
			openAmount = msg.openAmount;
			closeAmount = msg.closeAmount;
			break;
		case 109:
			highAmount = msg.highAmount;
			lowAmount = msg.lowAmount;
			break;
		case 200:
			pendingCount = msg.pendingCount;
			break;
		// Copies amount, count, frozen and flag through Balance.copyFrom.
		case -96:
			balance.copyFrom(msg.balance);
			break;
		case -95:
			for (int i = 0; i < 2; ++i) {
				positions[i] = msg.positions[i];
			}
			break;
		case -94:
			for (int i = 0; i < 2; ++i) {
				frozenPositions[i] = msg.frozenPositions[i];
			}
			break;
		case -93:
			basePrice = msg.basePrice;
			break;
		case -125:
			extraValue = msg.extraValue;
			break;
		case -124:
			extraText = msg.extraText;
			break;
		// Unknown ids are logged and skipped rather than thrown, so one bad id in a batch does not
		// stop the others.
		default:
			Logger.logErrorTag("qlmobile", "----- HQ_FIELD_FUNC_UPDATE ----- Unknown Field - "
							+ fid);
			break;
		}
	}

	/**
	 * Maps precision to a power of ten; for example, precision 2 returns 100 and precision 7 falls
	 * through to 1.
	 */
	public static int getDecimalScale(int precision) {
		int decimalScale = 1;
		if (precision == 1) {
			decimalScale = 1000;
		} else if (precision == 2) {
			decimalScale = 100;
		} else if (precision == 3) {
			decimalScale = 10;
		} else if (precision == 0) {
			decimalScale = 10000;
		}
		return decimalScale;
	}

	/**
	 * The factor used by applyBytes when it scales raw fields.
	 */
	public int getPriceScale() {
		return getDecimalScale(precision);
	}

	/**
	 * pendingCount is cleared by reset and copied by copyFrom and copyField. extraValue and
	 * extraText are set only through copyField ids -125 and -124.
	 */
	public int pendingCount;
	public long extraValue;
	public String extraText;

	/**
	 * Combines hours and minutes into minute of day; for example, 9:31 becomes 571.
	 */
	public int getSegmentValueAtTime(int hours, int minutes) {
		int timestamp = hours * 60 + minutes;
		return getSegmentValue(timestamp);
	}

	/**
	 * Returns the running trading-minute count for a minute of day. If the minute falls outside
	 * all segments, it retries with timestamp + 1440 to reach sessions whose bounds are stored
	 * past midnight, and returns 0 if that also misses. Example with bounds 570,690,780,900 and
	 * segmentCount 2: 600 gives 31, while 720 misses both times and gives 0.
	 */
	public int getSegmentValue(int timestamp) {
		int result = 0;
		Segment s = getSegment(timestamp);
		if (s.state < 0) {
			// outside the trading segments: retry on the next day's minute scale
			Segment ns = getSegment(timestamp + 1440);
			if (ns.state == 0) {
				result = ns.minutes;
			}
		} else {
			result = s.minutes;
		}
		return result;
	}

	/**
	 * Walks the segments in order and returns either the minute count inside a segment (state 0)
	 * or the count reached so far (state -1). Only the first segment counts its start minute: with
	 * the bounds above, 780 gives 121 with state -1, and 781 gives 122 with state 0. With
	 * segmentCount 0, every timestamp returns state -1.
	 */
	Segment getSegment(int timestamp) {
		Segment segment = new Segment(0, 0);
		if (segmentCount > 0) {
			if (timestamp < segmentBounds[0]) {
				segment.minutes = 1;
				segment.state = -1;
				return segment;
			} else if (timestamp <= segmentBounds[1]) {
				segment.minutes = timestamp - segmentBounds[0] + 1;
				segment.state = 0;
				return segment;
			}
		}

		// Inclusive length of the first segment; for 570 to 690 this is 121.
		int offset1 = segmentBounds[1] - segmentBounds[0] + 1;
		if (segmentCount > 1) {
			if (timestamp <= segmentBounds[2]) {
				segment.minutes = offset1;
				segment.state = -1;
				return segment;
			} else if (timestamp <= segmentBounds[3]) {
				segment.minutes = offset1 + (timestamp - segmentBounds[2]);
				segment.state = 0;
				return segment;
			}
		} else {
			segment.minutes = offset1;
			segment.state = -1;
			return segment;
		}

		// Adds the second segment's length without its start minute: 121 + (900 - 780) = 241.
		int offset2 = offset1 + (segmentBounds[3] - segmentBounds[2]);
		if (segmentCount > 2) {
			if (timestamp <= segmentBounds[4]) {
				segment.minutes = offset2;
				segment.state = -1;
				return segment;
			} else if (timestamp <= segmentBounds[5]) {
				segment.minutes = offset2 + (timestamp - segmentBounds[4]);
				segment.state = 0;
				return segment;
			} else {
				segment.minutes = offset2
						+ (segmentBounds[5] - segmentBounds[4]);
				segment.state = -1;
				return segment;
			}
		} else {
			segment.minutes = offset2;
			segment.state = -1;
			return segment;
		}
	}

	/**
	 * Folds results of 1440 or more back into 0-1439; for example, 1460 becomes 20.
	 */
	public int toMinuteOfDay(int index) {
		int minuteOfDay = mapIndexToMinute(index);
		if (minuteOfDay >= 1440) {
			minuteOfDay -= 1440;
		}
		return minuteOfDay;
	}

	/**
	 * Converts a point index into minute of day. A segment whose start exceeds its end is taken to
	 * cross midnight; for example, 1260 to 150 gives 1440 - 1110 + 1 = 331 minutes. Indexes past
	 * the end are clamped to the last minute. With bounds 570,690,780,900,0,0: index 120 gives
	 * 690, index 121 gives 781, and index 300 clamps to 240, which gives 900.
	 */
	public int mapIndexToMinute(int index) {
		int result = 0;

		if (index <= 0) {
			result = segmentBounds[0];
		} else {
			int totalCount1 = segmentBounds[1] - segmentBounds[0] + 1;
			if (segmentBounds[0] > segmentBounds[1]) {
				totalCount1 = 1440
						+ (segmentBounds[1] - segmentBounds[0]) + 1;
			}
			int totalCount2 = segmentBounds[3] - segmentBounds[2] + totalCount1;
			if (segmentBounds[2] > segmentBounds[3]) {
				totalCount2 = 1440
						+ (segmentBounds[3] - segmentBounds[2]) + totalCount1;
			}
			int totalCount3 = segmentBounds[5] - segmentBounds[4] + totalCount2;
			if (segmentBounds[4] > segmentBounds[5]) {
				totalCount3 = 1440
						+ (segmentBounds[5] - segmentBounds[4]) + totalCount2;
			}

			// With the third pair at zero, totalCount3 equals totalCount2, so the clamp stops at
			// the end of the second segment.
			if (index >= totalCount3) {
				index = totalCount3 - 1;
			}

			if (index < totalCount1) {
				result = segmentBounds[0] + index;
			} else if (index < totalCount2) {
				// The +1 skips each later segment's start minute, matching the counting in
				// getSegment and getTotalMinutes.
				result = segmentBounds[2] + index - totalCount1 + 1;
			} else {
				result = segmentBounds[4] + index - totalCount2 + 1;
			}
		}
		return result;
	}

	/**
	 * Counts the same way as totalCount3 in mapIndexToMinute: the first segment inclusive, later
	 * segments without their start minute, plus 1440 for any segment that crosses midnight. Bounds
	 * 570,690,780,900,0,0 give 241; all zeros give 1.
	 */
	public int getTotalMinutes() {
		int totalCount = 0;
		totalCount += (segmentBounds[1] - segmentBounds[0] + 1);
		if (segmentBounds[0] > segmentBounds[1]) {
			totalCount = 1440
					+ (segmentBounds[1] - segmentBounds[0]) + 1;
		}
		totalCount += (segmentBounds[3] - segmentBounds[2]);
		if (segmentBounds[2] > segmentBounds[3]) {
			totalCount += 1440;
		}
		totalCount += (segmentBounds[5] - segmentBounds[4]);
		if (segmentBounds[4] > segmentBounds[5]) {
			totalCount += 1440;
		}
		return totalCount;
	}

	public int getPointCount() {
		return pointCount;
	}

	/**
	 * Copies the point into the next pool slot, so the caller keeps ownership of its object. Once
	 * all 1450 slots are full, further points are dropped without notice.
	 */
	public void addPoint(Quote2 point) {
		if (pointCount < points.length) {
			points[pointCount].copyFrom(point);
			pointCount++;
		}
	}

	/**
	 * An out-of-range index returns the last pool slot instead of throwing; that slot reads as
	 * reset unless the pool is full. The object returned is live pool storage.
	 */
	public Quote2 getPoint(int index) {
		return ((index < pointCount) && (index >= 0)) ? points[index]
				: points[points.length - 1];
	}

	public int getTickCount() {
		return tickCount;
	}

	/**
	 * Clears the indexes, counters and items of all four record lists and zeroes tickCount.
	 */
	public void resetTicks() {
		for (int i = 0; i < 4; ++i) {
			tickRecords[i].startIndex = 0;
			tickRecords[i].endIndex = 0;
			tickRecords[i].pageSize = 0;
			tickRecords[i].total = 0;
			tickRecords[i].extra = 0;
			tickRecords[i].items.clear();
		}
		tickCount = 0;
	}

	/**
	 * Resets every slot, not just the first pointCount, so the fallback slot in getPoint is
	 * cleared too.
	 */
	public void resetPoints() {
		for (int i = 0; i < points.length; ++i) {
			points[i].reset();
		}
		pointCount = 0;
	}

	/**
	 * Fills gaps forward, treating zero as missing, with lastClose as the seed for the first
	 * point. Example with lastClose 1000: prices 0, 0, 1010, 0 become 1000, 1000, 1010, 1010.
	 * points[0] is filled even when pointCount is 0.
	 */
	public void fillPoints() {
		Quote2 first = points[0];
		if (first.price == 0) {
			first.price = lastClose;
		}
		if (first.avgPrice == 0) {
			first.avgPrice = lastClose;
		}

		for (int i = 1; i < pointCount; ++i) {
			Quote2 current = points[i];
			Quote2 previous = points[i - 1];
			if (current.price == 0) {
				current.price = previous.price;
			}
			if (current.avgPrice == 0) {
				current.avgPrice = previous.avgPrice;
			}
		}
	}

	/**
	 * Ids with no case return "----" with color -1. Prices pass through formatUnitAmount with
	 * precision and unitType, and colors come from comparing against a reference value or from
	 * fixed constants.
	 */
	public FieldText getFieldText(int fid) {
		String result = "----";
		int color = -1;
		String text = new String();
		switch (fid) {
		case 1:
			text = StockFormatter.formatUnitAmount(lastClose, latestPrice, precision,
					unitType);
			result = text;
			break;
		case 2:
			text = StockFormatter.formatUnitAmount(openPrice, latestPrice, precision,
					unitType);
			result = text;
			// Derivatives compare against basePrice; every other category compares against
			// lastClose.
			color = StockFormatter.compareColor(openPrice, isDerivative() ? basePrice : lastClose);
			break;
		case 3:
			text = StockFormatter.formatUnitAmount(highPrice, latestPrice, precision,
					unitType);
			result = text;
			color = StockFormatter.compareColor(highPrice, isDerivative() ? basePrice : lastClose);
			break;
		case 4:
			text = StockFormatter.formatUnitAmount(lowPrice, latestPrice, precision,
					unitType);
			result = text;
			color = StockFormatter.compareColor(lowPrice, isDerivative() ? basePrice : lastClose);
			break;
		case 5:
			text = StockFormatter.formatUnitAmount(latestPrice, latestPrice, precision,
					unitType);
			result = text;
			color = StockFormatter.compareColor(latestPrice, isDerivative() ? basePrice : lastClose);
			break;
		case 6:
			text = StockFormatter.formatLongScaled(volume, category, sharesPerLot,
					6, false);
			result = text;
			// Fixed colors are applied only when the formatter did not return a dashed
			// placeholder.
			if (!text.startsWith("--")) {
				color = -13059073;
			}
			break;
		case 7:
			// Amount fields pass 100 where volume fields pass sharesPerLot.
			text = StockFormatter.formatLongScaled(amount, category, 100, 6, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		case 8:
			text = StockFormatter.formatLongScaled(lastVolume, category,
					sharesPerLot, 6, false);
			result = text;
			break;
		case 9:
			result = String.valueOf(category);
			break;
		case 10:
			result = nameText;
			color = -7829368;
			break;
		case 11:
			result = String.valueOf(flag);
			break;
		case 12:
			result = codeText;
			break;
		case 13:
			result = String.valueOf(level);
			break;
		case 14:
			text = StockFormatter.formatScaled(ratioValue, 2, 10000, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		case 16:
			text = StockFormatter.formatScaled(priceEarningsRatio, 2, 10000, false);
			result = text;
			break;
		case 17:
			text = StockFormatter.formatUnitAmount(priceChange, latestPrice, precision,
					unitType);
			result = text;
			color = StockFormatter.compareColor(priceChange);
			break;
		case 15:
			text = StockFormatter.formatPercentStrict(turnoverPercent, false);
			result = text;
			break;
		case 18:
			text = StockFormatter.formatUnitAmount(avgPrice, latestPrice, precision,
					unitType);
			result = text;
			color = StockFormatter.compareColor(avgPrice, lastClose);
			break;
		case 23:
			text = StockFormatter.formatPercentStrict(changePercent, false);
			result = text;
			color = StockFormatter.compareColor(changePercent);
			break;
		case 24:
			text = StockFormatter.formatPercentStrict(amplitude, false);
			result = text;
			break;
		case 25:
			text = StockFormatter.formatScaled(priceBookRatio, 2, 10000, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -256;
			}
			break;
		case 26:
			text = StockFormatter.formatPercentStrict(fiveMinuteChange, false);
			result = text;
			color = StockFormatter.compareColor(fiveMinuteChange);
			break;
		case 27:
			result = String.valueOf(state);
			break;
		case 28:
			text = StockFormatter.formatLongScaled(transactionCount, category, sharesPerLot,
					6, false);
			result = text;
			break;
		case 30:
			result = noteText;
			break;
		case 40:
			text = StockFormatter.formatPercentStrict(bidAskRatio, false);
			result = text;
			color = StockFormatter.compareColor(bidAskRatio);
			break;
		case 41:
			text = StockFormatter.formatLongScaled(totalVolume, category,
					sharesPerLot, 6, false);
			result = text;
			color = StockFormatter.compareColorLong(totalVolume);
			break;
		case 42:
			result = String.valueOf(risingCount);
			color = -767671;
			break;
		case 43:
			result = String.valueOf(flatCount);
			break;
		case 44:
			result = String.valueOf(fallingCount);
			color = -13395712;
			break;
		case 46:
			text = StockFormatter.formatPercentStrict(tradeQty, false);
			result = text;
			color = StockFormatter.compareColor(tradeQty);
			break;
		case 60:
			text = StockFormatter.formatLongScaled(indexOne, category, sharesPerLot,
					6, false);
			result = text;
			color = StockFormatter.compareColor(prices[0], lastClose);
			break;
		case 61:
			text = StockFormatter.formatLongScaled(indexTwo, category, sharesPerLot,
					6, false);
			result = text;
			color = StockFormatter.compareColor(volumes[0], lastClose);
			break;
		case 62:
			text = StockFormatter.formatLongScaled(indexThree, category, sharesPerLot,
					6, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -13395712;
			}
			break;
		case 70:
			text = StockFormatter.formatUnitAmount(limitHigh, latestPrice, precision,
					unitType);
			result = text;
			color = StockFormatter.compareColor(limitHigh, lastClose);
			break;
		case 71:
			text = StockFormatter.formatUnitAmount(limitLow, latestPrice, precision,
					unitType);
			result = text;
			break;
		case 75:
			text = StockFormatter.formatLongScaled(outsideVolume, category, sharesPerLot,
					6, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -767671;
			}
			break;
		case 80:
			text = StockFormatter.formatLongUnit(shareCapital, category, sharesPerLot,
					6, false);
			result = text;
			break;
		case 83:
			text = StockFormatter.formatLongUnit(outstandingShares, category,
					sharesPerLot, 6, false);
			result = text;
			break;
		case 72:
			text = StockFormatter.formatUnitAmount(bidPrices[0], latestPrice,
					precision, unitType);
			result = text;
			color = StockFormatter.compareColor(bidPrices[0], lastClose);
			break;
		case 73:
			text = StockFormatter.formatUnitAmount(askPrices[0], latestPrice,
					precision, unitType);
			result = text;
			color = StockFormatter.compareColor(askPrices[0], lastClose);
			break;
		case 84:
			text = StockFormatter.formatLongScaled(avgPriceAmount,
					(category == 3 ? 1 : (int) category), 100, 6, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		case 85:
			text = StockFormatter.formatLongScaled(totalVolumeAmount, category, 100,
					6, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		case 87:
			text = StockFormatter.formatUnitAmount(closePrice, latestPrice,
					precision, unitType);
			result = text;
			color = StockFormatter.compareColor(closePrice, lastClose);
			break;
		case 88:
			text = StockFormatter.formatPercentStrict(returnOnEquity, false);
			result = text;
			break;
		// Id 163 displays basePrice, the same field that copyField and scaleField reach through
		// the signed byte -93.
		case 163:
			text = StockFormatter.formatUnitAmount(basePrice, latestPrice,
					precision, unitType);
			result = text;
			color = StockFormatter.compareColor(basePrice, lastClose);
			break;
		case 101:
			text = StockFormatter.formatScaled(unitNav, 2, 10000, false);
			result = text;
			// unitNav is divided by 10000 as a double before it is passed to percentColor.
			color = StockFormatter.percentColor((double) unitNav / (double) 10000);
			break;
		case 102:
			text = StockFormatter.formatScaled(yieldRate, 2, 10000, false);
			result = text;
			break;
		case 103:
			text = StockFormatter.formatScaled(yieldA, 3, 10000, false);
			result = text;
			color = StockFormatter.compareColor(yieldA, 0);
			break;
		case 104:
			text = StockFormatter.formatScaled(yieldB, 3, 10000, false);
			result = text;
			color = StockFormatter.compareColor(yieldB, 0);
			break;
		case 105:
			text = StockFormatter.formatScaled(yieldC, 3, 10000, false);
			result = text;
			color = StockFormatter.compareColor(yieldC, 0);
			break;
		case 106:
			result = String.valueOf(numberOfTrades);
			break;
		case 107:
			result = String.valueOf(lotCount);
			break;
		case 501:
			text = StockFormatter.formatLongUnit(balance.amount, category,
					sharesPerLot, 6, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		case 502:
			text = StockFormatter.formatLongUnit((balance.amount - balance.frozen),
					category, sharesPerLot, 6, false);
			result = text;
			if (!text.startsWith("--")) {
				// Available amount is amount minus frozen. The cast to int for coloring truncates
				// differences outside int range.
				color = StockFormatter.compareColor((int) (balance.amount - balance.frozen));
			}
			break;
		case 503:
			text = StockFormatter.formatUnitAmount(balance.count, latestPrice,
					precision, unitType);
			result = text;
			// balance.count is colored against basePrice, not lastClose.
			color = StockFormatter.compareColor(balance.count, basePrice);
			break;
		case 504:
			text = StockFormatter.formatLongUnit(balance.frozen, category,
					sharesPerLot, 6, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		case 505:
			text = StockFormatter.formatLongUnit(positions[0],
					category, sharesPerLot, 6, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		case 506:
			text = StockFormatter.formatLongUnit(positions[1], category,
					sharesPerLot, 6, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		case 507:
			text = StockFormatter
					.formatLongPlain(frozenPositions[0], category,
							sharesPerLot, 6, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		case 508:
			text = StockFormatter.formatLongUnit(frozenPositions[1],
					category, sharesPerLot, 6, false);
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		case 401:
			// firstIndex and secondIndex are passed as decimal strings to the date and time
			// formatters.
			text = StockFormatter.formatDateDash(String.valueOf(firstIndex));
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		case 402:
			text = StockFormatter.formatTimeColon(String.valueOf(secondIndex));
			result = text;
			if (!text.startsWith("--")) {
				color = -1119103;
			}
			break;
		}

		// Always returns a new object, so callers may keep it without it changing later.
		return new FieldText(result, color);
	}

}
