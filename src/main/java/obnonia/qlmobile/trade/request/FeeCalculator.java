/*
 * Computes fund fees from rules, each a rate on the amount clamped by optional fixed maximum and
 * minimum fees, where 0 means none. buildFeeRows lists per-rule fees plus a total for one amount;
 * computeNetAmount turns a gross amount into whole units after fees. Both first call prepareRules,
 * which derives each rule's gross-amount thresholds through buildFeeRows and reruns only after
 * addInput or reset.
 */
package obnonia.qlmobile.trade.request;

import java.util.ArrayList;

public class FeeCalculator {
	public class FeeRow {
		public String name;
		public long code;
		public double amount;
	}

	public static class FeeInput {
		public long code;
		public long type;
		public long flags;
		public double rate;
		public double maxFee;
		public double minFee;
		public String name;

		public FeeInput() {
		}

		public FeeInput(long code, long type, long flags, double rate,
				double maxFee, double minFee, String name) {
			this.code = code;
			this.type = type;
			this.flags = flags;
			this.rate = rate;
			this.maxFee = maxFee;
			this.minFee = minFee;
			this.name = name;
		}
	}

	public class FeeRule {
		public long fundCode;
		public long type;
		public long flags;
		public String name;
		public double rate;
		public double maxFee;
		public double minFee;
		public double maxThreshold;
		public double minThreshold;
	}

	public ArrayList inputs = new ArrayList();
	public ArrayList rows = new ArrayList();
	public ArrayList rules = new ArrayList();
	int ruleCount = 0;
	boolean prepared = false;

	public long addInput(FeeInput feeInput) {
		FeeRule r = new FeeRule();
		r.fundCode = feeInput.code;
		r.type = feeInput.type;
		r.flags = feeInput.flags;
		r.rate = feeInput.rate;
		r.maxFee = feeInput.maxFee;
		r.minFee = feeInput.minFee;
		r.name = feeInput.name;
		rules.add(r);

		ruleCount++;
		prepared = false;

		return ruleCount;
	}

	public void reset() {
		rules.clear();
		ruleCount = 0;
		prepared = false;
	}

	/**
	 * Matches rules on fundCode and type with rule flags >= flags. Returns 1 plus the match count;
	 * rows gets ruleCount + 1 entries, slot 0 the total and slot i + 1 rule i, blank for unmatched
	 * rules. Example: rate 0.015, minFee 5, amount 100 gives 1.5, raised to 5; the result is 2.
	 */
	public long buildFeeRows(long fundCode, double amount, long type,
			long flags) {
		long rowCount = 0;

		FeeRow row;
		double k;

		prepareRules();

		rows.clear();

		FeeRow arows[] = new FeeRow[ruleCount + 1];
		for (int i = 0; i < ruleCount + 1; i++)
			arows[i] = new FeeRow();

		for (int i = 0; i < ruleCount; i++) {
			if (((FeeRule) rules.get(i)).fundCode == fundCode
					&& ((FeeRule) rules.get(i)).type == type
					&& ((FeeRule) rules.get(i)).flags >= flags) {

				k = ((FeeRule) rules.get(i)).rate * amount;
				if (((FeeRule) rules.get(i)).maxFee != 0d
						&& k > ((FeeRule) rules.get(i)).maxFee) {
					k = ((FeeRule) rules.get(i)).maxFee;
				}
				// The minimum is applied after the maximum, so it wins if the two conflict.
				if (((FeeRule) rules.get(i)).minFee != 0d
						&& k < ((FeeRule) rules.get(i)).minFee) {
					k = ((FeeRule) rules.get(i)).minFee;
				}
				arows[i + 1].name = ((FeeRule) rules.get(i)).name;
				arows[i + 1].code = ((FeeRule) rules.get(i)).type;
				arows[i + 1].amount = k;

				rowCount++;

				row = arows[0];
				row.amount += k;
			}
		}
		arows[0].code = type;
		arows[0].name = "总费用";

		for (int i = 0; i < ruleCount + 1; i++)
			rows.add(arows[i]);

		return (1 + rowCount);
	}

	long prepareRules() {
		if (!prepared) {
			// Set before the loop because buildFeeRows calls back into this method; the flag ends
			// that recursion.
			prepared = true;
			for (int i = 0; i < ruleCount; i++) {
				long rowCount = 0;
				double k;
				// maxfee
				if (((FeeRule) (rules.get(i))).maxFee != 0d) {
					// maxFee / rate is the amount where this rate reaches the cap; adding the
					// total fee of all matching rules there gives the threshold as a gross amount.
					k = ((FeeRule) (rules.get(i))).maxFee
							/ ((FeeRule) (rules.get(i))).rate;
					rowCount = buildFeeRows(((FeeRule) rules.get(i)).fundCode,
							k, ((FeeRule) rules.get(i)).type,
							((FeeRule) rules.get(i)).flags);

					if (rowCount > 0)
						((FeeRule) (rules.get(i))).maxThreshold = k
								+ ((FeeRow) (rows.get(0))).amount;
				}
				// minfee
				if (((FeeRule) (rules.get(i))).minFee != 0d) {
					// Example: rate 0.015 and minFee 5 give k near 333.33 and a fee of 5, so
					// minThreshold is near 338.33.
					k = ((FeeRule) (rules.get(i))).minFee
							/ ((FeeRule) (rules.get(i))).rate;
					rowCount = buildFeeRows(((FeeRule) rules.get(i)).fundCode,
							k, ((FeeRule) rules.get(i)).type,
							((FeeRule) rules.get(i)).flags);

					if (rowCount > 0)
						((FeeRule) (rules.get(i))).minThreshold = k
								+ ((FeeRow) (rows.get(0))).amount;
				}
			}
		}
		return 0;
	}

	public long computeNetAmount(long fundCode, double amount, long type,
			double nav, long unit) {
		double rate = 0d;
		long rv = 0;

		prepareRules();
		double zqfe = amount;
		for (int i = 0; i < ruleCount; i++) {
			// Only rules with bit 0 of flags set take part here.
			if (((FeeRule) rules.get(i)).fundCode == fundCode
					&& ((FeeRule) rules.get(i)).type == type
					&& (((FeeRule) rules.get(i)).flags & 0x01) > 0) {
				if (((FeeRule) rules.get(i)).maxThreshold != 0d
						&& amount > ((FeeRule) rules.get(i)).maxThreshold) { // gt
																				// threshold->maxfee
					zqfe -= ((FeeRule) rules.get(i)).maxFee;
				} else {
					if (((FeeRule) rules.get(i)).minThreshold != 0d
							&& amount < ((FeeRule) rules.get(i)).minThreshold) { // lt
																					// threshold->minfee
						zqfe -= ((FeeRule) rules.get(i)).minFee;
					} else {
						rate += ((FeeRule) rules.get(i)).rate;
					}
				}
			}
		}

		if (zqfe < 0.00001)
			zqfe = 0d;
		// Divides by (1 + summed rate) times nav, truncates, then rounds down to a multiple of
		// unit; unit 0 throws ArithmeticException. Example: amount 1000, one rule with rate 0.015
		// above its minThreshold and no maxFee, nav 1.2, unit 100: 1000 / 1.218 is about 821,
		// giving 800.
		rv = (long) (zqfe / ((1.0 + rate) * nav));
		rv -= rv % unit;

		return rv;
	}
}
