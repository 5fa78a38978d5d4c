/*
 * Converts integer prices to decimal strings and steps decimal price strings up or down by one
 * smallest unit.
 */
package obnonia.qlmobile.tools;

import android.text.TextUtils;

import java.math.BigDecimal;

public class PriceFormatter {

	public static String toScaledString(int price, int priceUnit, int precision) {
		// Divides by 10^priceUnit, so 12345 with unit 2 and precision 2 gives 123.45.
		return new BigDecimal(price).divide(new BigDecimal(Math.pow(10, priceUnit)), precision, BigDecimal.ROUND_HALF_UP).toString();
	}
	
	public static String addUnit(String price, int priceUnit) {
		// Adds 10^-priceUnit, so "1.20" with unit 2 becomes "1.21"; an empty or null price gives
		// "".
		return TextUtils.isEmpty(price) ? "" : new BigDecimal(price).add(new BigDecimal(toScaledString(1, priceUnit, priceUnit))).setScale(priceUnit, BigDecimal.ROUND_HALF_UP).toString();
	}
	
	public static String subtractUnit(String price, int priceUnit) {
		return TextUtils.isEmpty(price) ? "" : new BigDecimal(price).subtract(new BigDecimal(toScaledString(1, priceUnit, priceUnit))).setScale(priceUnit, BigDecimal.ROUND_HALF_UP).toString();
	}
}
