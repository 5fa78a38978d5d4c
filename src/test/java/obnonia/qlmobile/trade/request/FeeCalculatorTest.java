/*
 * Checks FeeCalculator against rules keyed by fund and business type: buildFeeRows returns a row
 * count, with the total in row 0 and each matching rule's fee after it in the order added, and
 * computeNetAmount gives what remains after the fee, in whole lots.
 */
package obnonia.qlmobile.trade.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import obnonia.qlmobile.trade.request.FeeCalculator.FeeInput;

public class FeeCalculatorTest {

	// fund 1001, subscription (type 22): 1.5% capped at 1000, plus 0.1% with a floor of 5
	private FeeCalculator twoRules() {
		FeeCalculator calc = new FeeCalculator();
		// A max or min of 0 sets no bound, as the second rule's uncapped 100 below shows.
		calc.addInput(new FeeInput(1001, 22, 1, 0.015, 1000, 0, "申购费"));
		calc.addInput(new FeeInput(1001, 22, 1, 0.001, 0, 5, "手续费"));
		return calc;
	}

	private double total(FeeCalculator calc) {
		// Row 0 is always the 总费用 total, so the tests read it first.
		return ((FeeCalculator.FeeRow) calc.rows.get(0)).amount;
	}

	@Test
	public void feeIsRateTimesAmountWithinItsBounds() {
		FeeCalculator calc = twoRules();
		// Total row plus one per matching rule: 1.5% of 10000 is 150, 0.1% is 10, above the floor
		// of 5.
		assertEquals(3, calc.buildFeeRows(1001, 10000, 22, 1));
		assertEquals(150 + 10, total(calc), 1e-9);
		FeeCalculator.FeeRow first = (FeeCalculator.FeeRow) calc.rows.get(1);
		assertEquals("申购费", first.name);
		assertEquals(150, first.amount, 1e-9);
		assertEquals("总费用", ((FeeCalculator.FeeRow) calc.rows.get(0)).name);
	}

	@Test
	public void feeIsCappedAtMaxAndRaisedToMin() {
		FeeCalculator calc = twoRules();
		calc.buildFeeRows(1001, 100000, 22, 1);
		assertEquals(1000 + 100, total(calc), 1e-9);
		// 1.5% of 1000 is 15 and 0.1% is 1, raised to the floor of 5.
		calc.buildFeeRows(1001, 1000, 22, 1);
		assertEquals(15 + 5, total(calc), 1e-9);
	}

	@Test
	public void otherFundOrTypeHasNoFee() {
		FeeCalculator calc = twoRules();
		// With no matching rule only the total row comes back, holding 0.
		assertEquals(1, calc.buildFeeRows(2002, 10000, 22, 1));
		assertEquals(0, total(calc), 1e-9);
		assertEquals(1, calc.buildFeeRows(1001, 10000, 24, 1));
		assertEquals(0, total(calc), 1e-9);
	}

	@Test
	public void sharesBoughtAfterRateFee() {
		FeeCalculator calc = new FeeCalculator();
		calc.addInput(new FeeInput(1, 22, 1, 0.01, 100, 0, "申购费"));
		// 5060 / 1.01 = 5009.9 shares, in lots of 100
		assertEquals(5000, calc.computeNetAmount(1, 5060, 22, 1.0, 100));
	}

	@Test
	public void aboveTheCapTheFixedMaxFeeIsTaken() {
		FeeCalculator calc = new FeeCalculator();
		calc.addInput(new FeeInput(1, 22, 1, 0.01, 100, 0, "申购费"));
		// the cap is reached from 10000 + 100 on: 20100 - 100 at a net value of 2.0
		assertEquals(10000, calc.computeNetAmount(1, 20100, 22, 2.0, 1));
	}

	@Test
	public void belowTheFloorTheFixedMinFeeIsTaken() {
		FeeCalculator calc = new FeeCalculator();
		calc.addInput(new FeeInput(1, 22, 1, 0.01, 0, 10, "申购费"));
		// 1% of 505 is about 5, under the floor, so 10 is taken: 505 - 10 = 495.
		assertEquals(495, calc.computeNetAmount(1, 505, 22, 1.0, 1));
	}

	@Test
	public void amountSmallerThanTheFeeBuysNothing() {
		FeeCalculator calc = new FeeCalculator();
		calc.addInput(new FeeInput(1, 22, 1, 0.01, 0, 10, "申购费"));
		// The floor fee of 10 exceeds the 5 paid, leaving nothing.
		assertEquals(0, calc.computeNetAmount(1, 5, 22, 1.0, 1));
	}

	@Test
	public void resetDropsTheRules() {
		FeeCalculator calc = twoRules();
		calc.reset();
		// With no rules left only the total row remains.
		assertEquals(1, calc.buildFeeRows(1001, 10000, 22, 1));
		assertEquals(0, total(calc), 1e-9);
	}
}
