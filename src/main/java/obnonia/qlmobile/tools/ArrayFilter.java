/*
 * Smoothing and windowed-statistic routines that rewrite the first len entries of a caller's int
 * or long array in place, plus two integer price conversions over a FeeSchedule. The window
 * filters walk from the end toward index 0, so each output is written only after every input it
 * needs has been read, and no second buffer is needed. Leading entries that lack a full window get
 * a cumulative result instead. Rounding adds half the divisor before integer division.
 */
package obnonia.qlmobile.tools;

import obnonia.qlmobile.data.FeeSchedule;

public final class ArrayFilter
{
	/**
	 * Example with data {2,4,6,8}, aveDays 2: index 3 becomes (1+14)/2=7, index 2 becomes
	 * (1+10)/2=5, and the head pass then gives index 0 = 2 and index 1 = (1+6)/2=3.
	 */
	public final static void movingAverageInt(int[] data, int length, int aveDays)
	{
		int aveOffset = aveDays / 2;
		if (length < 2 || aveDays < 2)
			return;
		if (aveDays < length)
		{
			long sum = 0;
			// p1 is the next value to enter the window and p2 the slot being written; p1 stays
			// below p2, so every value read at p1 is still an original input.
			int p1 = length - 1, p2 = length - 1;
			for (int i = 0; i < aveDays; i++)
				sum += data[p1--];
			for (int i = length - aveDays; i > 0; i--)
			{
				int value = data[p2];
				data[p2--] = (int)((aveOffset + sum) / aveDays);
				// The outgoing value was saved before its slot was overwritten, so the sum
				// subtracts the original entry, not the average.
				sum = sum - value + data[p1--];
			}
		}
		// The head entries get a rounded cumulative average; when aveDays is at least length, the
		// whole array is handled only here.
		int calcDays = Math.min(length, aveDays);
		long sum = 0;
		for (int i = 0; i < calcDays; i++)
		{
			sum += data[i];
			data[i] = (int)(((i + 1) / 2 + sum) / (i + 1));
		}
	}
	
	public static void movingAverageLong(long[] data, int length, int aveDays)
	{
		long sum = 0;
		int aveOffset = aveDays / 2;
		if (length < 2 || aveDays < 2)
			return;
		if (aveDays < length)
		{
			long calcSum = 0;
			int p1 = length - 1, p2 = length - 1;
			for (int i = 0; i < aveDays; i++)
				calcSum += data[p1--];
			for (int i = length - aveDays; i > 0; i--)
			{
				long value = data[p2];
				data[p2--] = (aveOffset + calcSum) / aveDays;
				calcSum = calcSum - value + data[p1--];
			}
		}
		{
			for (int i = 0; i < Math.min(length, aveDays); i++)
			{
				sum += data[i];
				// Unlike the int version, no half-divisor is added, so the head averages truncate.
				data[i] = sum / (i + 1);
			}
		}
	}

	/**
	 * Each entry becomes (previous*(A−M) + current*M + A/2)/A, and data[0] is left as is; the call
	 * does nothing unless smoothM < smoothA. Example with A=3, M=1 and {0,9}: (0+9+1)/3 = 3.
	 */
	public static void exponentialSmoothLong(long[] data, int len, int smoothA, int smoothM)
	{
		if (smoothM < smoothA)
		{
			long preValue = data[0];
			for (int j = 1; j < len; j++)
			{
				preValue = (preValue * (smoothA - smoothM) + data[j] * smoothM
						+ smoothA / 2) / smoothA;
				data[j] = preValue;
			}
		}
	}

	/**
	 * The head gets a rounded cumulative average; later entries follow d = (d*(n−1) +
	 * x*2000n)/(n+1) scaled by 1000n, an exponential average with weight 2/(n+1). Example with n=2
	 * and {4,8,10}: index 1 = 6, d = 12000, then index 2 = (12000+40000)/3/2000, which truncates
	 * to 8.
	 */
	public static void weightedSmoothInt(int[] data, int len, int n)
	{
		if (n < 1)
			return;
		int days = Math.min(n, len);
		int preSum = data[0];
		for (int i = 1; i < days; i++)
		{
			preSum += data[i];
			data[i] = (preSum + (i + 1) / 2) / (i + 1);
		}
		double d1 = n * 2000;
		double d2 = n * 1000;
		double d = preSum * 1000;
		// The loop starts at n, so nothing past the head is smoothed when len ≤ n.
		for (int i = n; i < len; i++)
		{
			d = (d * (n - 1) + data[i] * d1) / (n + 1);
			data[i] = (int) (d / d2);
		}
	}
	
	/**
	 * Applies the fee schedule to a price.
	 */
	public static int applyFee(int price, FeeSchedule fee)
	{
		// All terms are scaled by 100000, and 50000 rounds the result. Example with price 1000,
		// feeRate 100 and every other field 0: (1000*100100+50000)/100000 = 1001.
		return (int)((price * (100000L + fee.feeRate + fee.extraRate + fee.offsetRate) - fee.offsetBase * (long)fee.offsetRate + fee.fixedFee * 10000L + 50000L) / 100000L);
	}
	
	/**
	 * Inverse of applyFee: recovers the price from a price including fees.
	 */
	public static int reverseFee(int price, FeeSchedule fee)
	{
		// This solves the applyFee formula for price by dividing by the same rate sum. Example:
		// 1001 with feeRate 100 gives (100100000+50000)/100100 = 1000.
		return (int)((100000L * price + fee.offsetBase * (long)fee.offsetRate - fee.fixedFee * 10000L + 50000L) / (100000 + fee.feeRate + fee.extraRate + fee.offsetRate));
	}

	/**
	 * Each index from len−1 down to n−1 becomes the rounded mean absolute deviation of the n
	 * values ending there, taken around their rounded mean; the first min(len,n)−1 entries are
	 * zeroed. Example window {2,6}: avg 4, deviations 2+2, result (4+1)/2 = 2.
	 */
	public final static void madSmoothLong(long[] data, int len, int n)
	{
		if (len < 2 || n < 2)
			return;
		int p2 = len - 1;
		for (int p = len - n; p >= 0; p--)
		{
			long sum = 0;
			int p1 = p2;
			for (int k = 0; k < n; k++)
				sum += data[p1--];
			long avg = (n / 2 + sum) / n;
			long madSum = 0;
			p1 = p2;
			for (int k = 0; k < n; k++)
				madSum += Math.abs(data[p1--] - avg);
			data[p2--] = (madSum + n / 2) / n;
		}
		int calcDays = Math.min(len, n);
		for (int p = 0; p < calcDays - 1; p++)
			data[p] = 0;
	}
	
	/**
	 * For each index from len−1 down to n−1, coll1 receives the rounded square root of the summed
	 * squared differences over the window divided by n, using integer division before sqrt. The
	 * slot is rewritten on every inner step, and only the last write, after all n terms, remains.
	 * Entries before n−1 are untouched. Example: differences 3 and 4 give sum 25, 25/2 = 12,
	 * result 3.
	 */
	public final static void rootMeanSquareDiff(int[] coll1, int[] coll2, int len, int n)
	{
		int p1 = len - 1;
		for (int p = len - n; p >= 0; p--)
		{
			long sum = 0;
			int p2 = p1;
			for (int k = 0; k < n; k++)
			{
				sum += Math.pow(coll1[p2] - coll2[p2], 2);
				int rms = (int)(Math.sqrt(sum / n) + 0.5);
				coll1[p1] = rms;
				p2--;
			}
			p1--;
		}
	}
	
	/**
	 * Each entry becomes the maximum of itself and up to n−1 preceding entries; despite its name,
	 * min holds that running maximum.
	 */
	public static void maxWindow(int[] s, int len, int n)
	{
		for (int p2 = len - 1; p2 >= 0; p2--)
		{
			int min = s[p2];
			for (int i = 1; i < n; i++)
				if (p2 - i >= 0)
					min = Math.max(s[p2 - i], min);
			s[p2] = min;
		}
	}

	/**
	 * Each entry becomes the minimum of itself and up to n−1 preceding entries, with fewer near
	 * index 0.
	 */
	public static void minWindow(int[] s, int len, int n)
	{
		for (int p2 = len - 1; p2 >= 0; p2--)
		{
			int min = s[p2];
			for (int i = 1; i < n; i++)
				if (p2 - i >= 0)
					min = Math.min(s[p2 - i], min);
			s[p2] = min;
		}
	}

	public static void meanDeviationLong(long[] data, int len, int n)
	{
		for (int p2 = len - 1; p2 >= 0; p2--)
		{
			// Near the start the window shrinks to p2+1 values; n must be at least 1, or count is
			// 0 and the long division throws ArithmeticException.
			int count = Math.min(n, p2 + 1);
			long sum = 0;
			for (int i = 0; i < count; i++)
				sum += data[p2 - i];
			long mean = sum / count;
			long dev = 0;
			for (int i = 0; i < count; i++)
				dev += Math.abs(data[p2 - i] - mean);
			data[p2] = dev / count;
		}
	}
}
