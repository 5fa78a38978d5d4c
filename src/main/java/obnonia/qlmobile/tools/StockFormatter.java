/*
 * Turns raw quote numbers into short display strings and draws them onto a Canvas, colored by
 * comparison with a reference value. The draw methods format through formatUnitAmount,
 * formatLongScaled or formatPercentAdaptive. They then set color and alignment on the caller's
 * Paint, and those changes stay on that Paint. Finally they hand the string to drawAlignedText,
 * which places the baseline and anchor. Large longs are shortened by appendWanUnit,
 * appendHundredUnit and appendKMBUnit, which recurse through appendScaledDouble or
 * appendThousandUnit and turn the returned depth into a 万/亿 or K/M/B suffix. Other helpers compute
 * basis-point ratios, map comparisons to colors or drawables, reformat digit-only date and time
 * strings, adjust display density and step prices with the paired unitThresholds and unitDivisors
 * tables.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.math.BigDecimal;

import obnonia.qlmobile.tablet.yinhe.hk.R;

/**
 * Holds only static members and no instance state; the two public tables are its only shared data.
 */
public final class StockFormatter
{
    /**
     * Ascending bounds read by roundToUnit together with unitDivisors at the same index, so both
     * arrays must keep the same length and order; values at or beyond the last bound can match no
     * entry and pass through unrounded.
     */
    public static final int[] unitThresholds = {
        0, 2500, 5000, 100000, 200000, 1000000, 2000000, 5000000, 10000000, 20000000, 50000000, 99950000
    };
    /**
     * Step size for the band below unitThresholds at the same index; the leading 0 gives divisor
     * 0, which roundToUnit treats as no rounding.
     */
    public static final int[] unitDivisors = {
        0, 10, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000
    };

    /**
     * Only a 240 dpi device is changed. Its metrics are overwritten through setTo with density 1.0
     * and 160 dpi, while pixel width and height are kept. Later dp lookups on these Resources,
     * dpToPx included, then map one dp to one pixel. Any other density is left as it is.
     */
    public static void normalizeDensity(Context ctx)
    {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        if (displayMetrics.densityDpi == 240)
        {
            DisplayMetrics newMetrics = new DisplayMetrics();
            newMetrics.scaledDensity = 1.0F;
            newMetrics.density = 1.0F;
            newMetrics.densityDpi = 160;
            newMetrics.xdpi = 160.0F;
            newMetrics.ydpi = 160.0F;
            newMetrics.heightPixels = displayMetrics.heightPixels;
            newMetrics.widthPixels = displayMetrics.widthPixels;
            ctx.getResources().getDisplayMetrics().setTo(newMetrics);
        }
    }

    /**
     * Reads the metrics of the application context rather than of the given context.
     */
    public static DisplayMetrics getAppDisplayMetrics(Context ctx)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = ctx.getApplicationContext().getResources().getDisplayMetrics();
        return displayMetrics;
    }

    public static int dpToPx(Context ctx, float dpValue)
    {
        float density = ctx.getResources().getDisplayMetrics().density;
        // The +0.5 before the truncating cast rounds positive results to nearest: density 1.5 and
        // 11 dp give 16.5 + 0.5 = 17.0, so 17 px.
        return (int)(density * dpValue + 0.5F);
    }

    /**
     * The height runs from top, a negative offset above the baseline, to descent, rounded up and
     * padded by 2 px. A new default Paint is used, so only the size affects the result. For top
     * -20.3 and descent 5.1 the result is ceil(25.4) + 2 = 28. drawAlignedText repeats this
     * formula when it is given no valid bottom.
     */
    public static int measureTextHeight(float textSize)
    {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float height = metrics.descent - metrics.top;
        return (int)(Math.ceil(height) + 2.0D);
    }

    /**
     * Returns null after logging when the asset cannot be opened. Otherwise extractAlpha reduces
     * the decoded image to an alpha-only mask, so the caller picks its color with the Paint used
     * to draw it.
     */
    public static Bitmap loadAlphaIcon(Context ctx, String assetName)
    {
        Bitmap iconBitmap = null;
        InputStream inputStream;

        try
        {
            inputStream = ctx.getResources().getAssets().open(assetName);
        }
        catch (Exception e)
        {
            Logger.logErrorTag("qlmobile", "Icon File Not Found...");
            return iconBitmap;
        }

        iconBitmap = BitmapFactory.decodeStream(inputStream, null, null).extractAlpha();
        return iconBitmap;
    }

    public static void drawAlignedText(Canvas canvas, String text, int left, int right, int top, int bottom, Paint paint)
    {
        // Ascent is negative, so subtracting it adds the text's height above the baseline; halving
        // that sum and adding top centers the ascent band in the box. With top 10, bottom 50 and
        // ascent -20 the baseline is (40 + 20) / 2 + 10 = 40, so glyphs span about 20 to 40.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float fontHeight = metrics.ascent;
        // Compute baseline position: if bottom is not valid, measure text height
        int baseline = (int)(bottom - top - fontHeight) / 2 + top;
        // The wrappers that pass bottom 0 always take this branch, which uses the measured line
        // height as the box height below top; with a measured height of 28 and ascent -20 the
        // baseline is top + 24.
        if (bottom <= top)
        {
            int measured = (int)(Math.ceil(metrics.descent - metrics.top) + 2.0D);
            baseline = (int)(measured - fontHeight) / 2 + top;
        }

        // The x coordinate follows the Paint's alignment: the left edge for LEFT, the right edge
        // for RIGHT, the midpoint for CENTER. drawText then aligns the string to that point.
        Paint.Align align = paint.getTextAlign();
        if (align == Paint.Align.LEFT)
        {
            canvas.drawText(text, left, baseline, paint);
        }
        else if (align == Paint.Align.RIGHT)
        {
            canvas.drawText(text, right, baseline, paint);
        }
        else if (align == Paint.Align.CENTER)
        {
            // Shifting right by one halves the sum, the same as / 2 for non-negative coordinates.
            canvas.drawText(text, (left + right) >> 1, baseline, paint);
        }
    }

    /**
     * Draws at the height measured from the font (bottom 0) and trims no decimals.
     */
    public static void drawIntCell(Canvas canvas, int right, int top, int value, int scale, int prevClose, int maxLen, Paint paint, boolean forceLeft)
    {
        drawIntCellScaled(canvas, right, top, value, scale, prevClose, maxLen, paint, forceLeft, 0);
    }

    /**
     * A nonzero decimals limits the fractional digits that trimDecimals keeps.
     */
    public static void drawIntCellScaled(Canvas canvas, int right, int top, int value, int scale, int prevClose, int maxLen, Paint paint, boolean forceLeft, int decimals)
    {
        drawIntCellCore(canvas, right, top, 0, value, scale, prevClose, maxLen, paint, forceLeft, decimals);
    }

    /**
     * Unless forceLeft is set, the Paint gets the compareColor result for value against prevClose
     * and right alignment, so the text ends at x = right. With forceLeft the Paint's current color
     * and alignment are used, so the caller must set them first. scale is passed in
     * formatUnitAmount's prevClose slot.
     */
    public static void drawIntCellCore(Canvas canvas, int right, int top, int bottom, int value, int scale, int prevClose, int maxLen, Paint paint, boolean forceLeft, int decimals)
    {
        String text = formatUnitAmount(value, scale, maxLen, decimals);
        if (!forceLeft)
        {
            int color = compareColor(value, prevClose);
            paint.setColor(color);
            paint.setTextAlign(Paint.Align.RIGHT);
        }

        drawAlignedText(canvas, text, 0, right, top, bottom, paint);
    }

    public static void drawLongCell(Canvas canvas, int right, int top, long value, int prevClose, int direction, Paint paint)
    {
        drawLongCellCore(canvas, right, top, 0, value, prevClose, direction, paint);
    }

    /**
     * prevClose and direction are passed as formatLongScaled's decimals and divisor. prevClose 3
     * selects K/M/B units; any other value divides by direction (100 when not positive) and uses
     * 万/亿, with a digit budget of 6. The color depends only on whether value is zero, never on
     * prevClose.
     */
    public static void drawLongCellCore(Canvas canvas, int right, int top, int bottom, long value, int prevClose, int direction, Paint paint)
    {
        String text = formatLongScaled(value, prevClose, direction, 6, false);
        int color = -1;

        paint.setTextAlign(Paint.Align.RIGHT);
        if (value == 0L)
        {
            color = -1;
        }
        else
        {
            color = -1119103;
        }

        paint.setColor(color);
        drawAlignedText(canvas, text, 0, right, top, bottom, paint);
    }

    public static void drawLongCellSimple(Canvas canvas, int right, int top, long value, int decimals, Paint paint)
    {
        drawLongCellSimpleCore(canvas, right, top, 0, value, decimals, paint);
    }

    /**
     * Follows drawLongCellCore, but the divisor is fixed at 100, and decimals 3 again switches to
     * K/M/B.
     */
    public static void drawLongCellSimpleCore(Canvas canvas, int right, int top, int bottom, long value, int decimals, Paint paint)
    {
        String text = formatLongScaled(value, decimals, 100, 6, false);
        int color = -1;

        paint.setTextAlign(Paint.Align.RIGHT);
        if (value == 0L)
        {
            color = -1;
        }
        else
        {
            color = -1119103;
        }

        paint.setColor(color);
        drawAlignedText(canvas, text, 0, right, top, bottom, paint);
    }

    /**
     * The text is value/base in basis points from formatPercentAdaptive, but the color comes from
     * the sign of value alone. divisor only decides whether a zero ratio shows as dashes, fixed
     * appends "%" and allowNegative keeps the minus sign.
     */
    public static void drawPercentCell(Canvas canvas, int right, int top, int value, int divisor, int base, boolean fixed, boolean allowNegative, Paint paint, boolean forceLeft)
    {
        String text = formatPercentAdaptive(value, base, divisor, fixed, allowNegative);
        if (!forceLeft)
        {
            int color = compareColor(value);
            paint.setColor(color);
            paint.setTextAlign(Paint.Align.RIGHT);
        }

        drawAlignedText(canvas, text, 0, right, top, 0, paint);
    }

    public static String formatScaled(int value, int decimals, int divisor, boolean allowZero)
    {
        // Zero shows "----" unless allowZero is set
        if (value == 0 && !allowZero)
        {
            return "----";
        }

        // If decimals is 0: output value / divisor (round nearest)
        int adjusted = value;
        // Java division truncates toward zero, so half the divisor is pushed away from zero first
        // to round halves outward: 250 / 100 becomes 300 / 100 = 3 and -250 becomes -300 / 100 =
        // -3. A zero divisor throws ArithmeticException.
        if (value > 0)
        {
            adjusted = value + divisor / 2;
        }
        else
        {
            adjusted = value - divisor / 2;
        }
        int result = adjusted / divisor;
        if (decimals == 0)
        {
            return (new StringBuffer()).append(result).toString();
        }

        StringBuffer sb = new StringBuffer();
        // With decimals set, the value is scaled by 10000 as a long, so large ints do not
        // overflow, and then divided without the rounding step: 12345 with divisor 100 becomes
        // 1234500 before DataUtil.appendScaled receives it.
        long scaled = value * 10000L;
        scaled /= divisor;
        DataUtil.appendScaled(sb, scaled, decimals);
        return sb.toString();
    }

    /**
     * Unlike the four-argument overload, this one delegates to formatUnitAmount's digit-budget
     * formatting with no decimal trimming.
     */
    public static String formatScaled(int value, int prevClose, int maxLen)
    {
        return formatUnitAmount(value, prevClose, maxLen, 0);
    }

    /**
     * "+" is added only to positive values when forceSign is set; zero still yields "----" with no
     * prefix.
     */
    public static String formatSigned(int value, int prevClose, int maxLen, boolean forceSign)
    {
        String prefix = "";
        if (forceSign && value > 0)
        {
            prefix = "+";
        }

        String numberStr = formatScaled(value, prevClose, maxLen);
        return prefix + numberStr;
    }

    public static String formatUnitAmount(int value, int prevClose, int maxLen, int decimals)
    {
        if (value == 0)
        {
            return "----";
        }

        // Larger values get a smaller digit budget: at least 100000000 gives 1, at least 10000000
        // gives 2, at least 1000000 gives 3, and anything else, negatives included, gives 4.
        // maxLen can only lower it, so 15000000 with maxLen 6 keeps 2 and with maxLen 1 gets 1.
        int digits = 4;
        if (value >= 100000000)
        {
            digits = 1;
        }
        else if (value >= 10000000)
        {
            digits = 2;
        }
        else if (value >= 1000000)
        {
            digits = 3;
        }

        int targetLen = digits;
        if (maxLen <= digits)
        {
            targetLen = maxLen;
        }

        // A negative maxLen ends up here and is replaced by 2; a zero budget goes on to
        // DataUtil.formatScaled as 0.
        if (targetLen < 0)
        {
            targetLen = 2;
        }
        else if (targetLen == 0)
        {
            DataUtil.longToString(value);
        }

        String formatted = DataUtil.formatScaled(value, targetLen);
        return trimDecimals(formatted, decimals);
    }

    /**
     * Acts only when decimals is nonzero and the part after the first point has more digits than
     * that. The whole text must then parse as a BigDecimal, or NumberFormatException is thrown.
     * Rounding mode 4 is ROUND_HALF_UP, so "12.345" with 2 decimals becomes "12.35".
     */
    private static String trimDecimals(String text, int decimals)
    {
        if (decimals != 0)
        {
            // split takes a regex, so the point is escaped; an unescaped "." would match every
            // character.
            String[] parts = text.split("\\.");
            if (parts.length > 1 && parts[1] != null && parts[1].length() > decimals)
            {
                BigDecimal number = new BigDecimal(text);
                number = number.setScale(decimals, 4);
                text = number.toString();
            }
        }

        return text;
    }

    public static String formatLongScaled(long value, int decimals, int divisor, int unit, boolean allowZero)
    {
        // The "0" shortcut needs allowZero; otherwise zero reaches the unit appender, which writes
        // "----".
        if (allowZero && value == 0L)
        {
            return "0";
        }

        StringBuffer sb = new StringBuffer();
        // decimals 3 chooses K/M/B on the raw value and ignores divisor; any other value rounds by
        // the divisor and uses 万/亿.
        if (decimals == 3)
        {
            appendKMBUnit(value, unit, sb);
        }
        else
        {
            int d = divisor;
            if (d <= 0)
            {
                d = 100;
            }

            // Adding half the divisor rounds positive values to nearest but moves negatives toward
            // zero. 250 / 100 gives 3, while -250 gives -200 / 100 = -2. -40 becomes 0, which is
            // then written as "----" with no sign.
            value = (value + d / 2) / d;
            appendWanUnit(value, unit, sb);
        }

        // The appenders write only the magnitude of a negative value and reserve one digit for the
        // sign, so the minus is put in front here, after the suffix is in place.
        if (value < 0L)
        {
            sb.insert(0, "-");
        }

        return sb.toString();
    }

    /**
     * Uses the same rounding as formatLongScaled's non-K/M/B path, but appendHundredUnit writes
     * the result, and its first unit step divides by 100.
     */
    public static String formatLongUnit(long value, int decimals, int divisor, int unit, boolean allowZero)
    {
        if (allowZero && value == 0L)
        {
            return "0";
        }

        StringBuffer sb = new StringBuffer();
        int d = divisor;
        if (d <= 0)
        {
            d = 100;
        }

        value = (value + d / 2) / d;
        appendHundredUnit(value, unit, sb);
        if (value < 0L)
        {
            sb.insert(0, "-");
        }

        return sb.toString();
    }

    /**
     * Writes the raw value in plain decimal with no scaling or units; zero gives "0" whether or
     * not allowZero is set.
     */
    public static String formatLongPlain(long value, int decimals, int divisor, int unit, boolean allowZero)
    {
        if (allowZero && value == 0L)
        {
            return "0";
        }

        return (new StringBuffer()).append(value).toString();
    }

    public static String formatLongWithDivisor(long value, int decimals, int divisor, boolean allowZero)
    {
        // For K/M/B the value is first multiplied by divisor as a long, and formatLongScaled's
        // K/M/B path does not divide it back: 1500 with divisor 100 becomes 150000 and is shown in
        // thousands.
        if (decimals == 3)
        {
            long scaled = divisor * value;
            return formatLongScaled(scaled, decimals, divisor, 6, allowZero);
        }

        if (allowZero && value == 0L)
        {
            return "0";
        }
        if (value == 0L)
        {
            return "----";
        }

        // Other values are rounded by divisor (100 when not positive) and printed whole without
        // units: 12345 with divisor 100 gives 12395 / 100 = 123.
        int d = divisor;
        if (d <= 0)
        {
            d = 100;
        }

        value = (value + d / 2) / d;
        return (new StringBuffer()).append(value).toString();
    }

    /**
     * Returns the depth at which value, divided by 10000 once per level, fits into digits
     * characters; callers turn depth 1 and 2 into a unit suffix. Because the whole buffer is
     * cleared, it must hold nothing the caller wants to keep.
     */
    public static int appendScaledDouble(int depth, int digits, double value, StringBuffer sb)
    {
        int expected = depth;

        // Clear buffer, format with 2 decimals first then check length
        sb.delete(0, sb.length());
        // The cast truncates value × 10000 toward zero before it is formatted.
        long scaled = (long)(value * 10000.0D);
        DataUtil.appendScaled(sb, scaled, 2);
        int len = sb.length();
        // remaining is digits minus the trial length plus 3; a 5-character trial with digits 5
        // gives 3.
        int remaining = digits - len + 3;
        // This width check recurses only below depth 2, and at depth 0 it gives up one digit for
        // the suffix. At depth 2 or more a small remaining can still recurse through the next
        // check.
        if (digits < len - 3 && expected < 2)
        {
            if (expected == 0)
            {
                digits -= 1;
            }

            value /= 10000.0D;
            expected = appendScaledDouble(depth + 1, digits, value, sb);
            return expected;
        }

        // remaining below 1 moves one level deeper, and remaining 1 leaves room only for a whole
        // number rounded half up. Larger values keep remaining - 1 decimals, clamped to 0..2. So a
        // 5-character trial keeps 2 decimals with digits 5 and rounds to a whole number with
        // digits 3.
        if (remaining < 1)
        {
            value /= 10000.0D;
            expected = appendScaledDouble(depth + 1, digits, value, sb);
        }
        else if (remaining == 1)
        {
            sb.delete(0, sb.length());
            sb.append((long)(0.5D + value));
        }
        else
        {
            remaining -= 1;
            if (remaining < 0)
            {
                remaining = 0;
            }
            else if (remaining > 2)
            {
                remaining = 2;
            }

            sb.delete(0, sb.length());
            scaled = (long)(value * 10000.0D);
            DataUtil.appendScaled(sb, scaled, remaining);
        }

        return expected;
    }

    /**
     * Returns 0 when the raw digits fit and the depth from appendScaledDouble when the value is
     * scaled. For zero it returns the buffer length after "----" is written, not a depth. A
     * negative value is handled as its magnitude with one digit fewer, and no minus is written
     * here.
     */
    public static int appendWanUnit(long value, int digits, StringBuffer sb)
    {
        int expected = 0;
        long remaining = value;

        if (value == 0L)
        {
            sb.append("----");
            expected = sb.length();
            return expected;
        }
        else if (value < 0L)
        {
            remaining = -value;
            expected = appendWanUnit(remaining, digits - 1, sb);
            return expected;
        }

        // The raw digits are written first so their length can be checked; appendScaledDouble
        // clears them if scaling is needed. Values of 10000 or more are always scaled. 8000 with
        // digits 6 stays "8000" and returns 0, while 25000 becomes 2.5 at depth 1 and gets "万".
        // digits - 1 leaves room for the suffix.
        sb.append(remaining);
        if (digits < sb.length() || remaining >= 10000L)
        {
            int working = 1;
            double ratio = remaining;
            ratio /= 10000.0D;
            expected = appendScaledDouble(working, digits - 1, ratio, sb);
            if (expected == 1)
            {
                sb.append("万");
            }
            else if (expected == 2)
            {
                sb.append("亿");
            }

            return expected;
        }

        return 0;
    }

    /**
     * Follows appendWanUnit, except that the threshold and the first division use 100 instead of
     * 10000, while depth 1 is still labelled 万. Deeper levels inside appendScaledDouble divide by
     * 10000, and 12345 is passed on as 123.45 at depth 1.
     */
    public static int appendHundredUnit(long value, int digits, StringBuffer sb)
    {
        int expected = 0;
        long remaining = value;

        if (value == 0L)
        {
            sb.append("----");
            expected = sb.length();
            return expected;
        }
        else if (value < 0L)
        {
            remaining = -value;
            expected = appendHundredUnit(remaining, digits - 1, sb);
            return expected;
        }

        sb.append(remaining);
        if (digits < sb.length() || remaining >= 100L)
        {
            int working = 1;
            double ratio = remaining;
            ratio /= 100.0D;
            expected = appendScaledDouble(working, digits - 1, ratio, sb);
            if (expected == 1)
            {
                sb.append("万");
            }
            else if (expected == 2)
            {
                sb.append("亿");
            }

            return expected;
        }

        return 0;
    }

    /**
     * Appends to sb without clearing it. While value does not fit in digits or is at least 1000,
     * it divides by 1000 and recurses, up to depth 3; depth 0 also gives up one digit for the
     * suffix.
     */
    public static int appendThousandUnit(int depth, int digits, double value, StringBuffer sb)
    {
        int expected = depth;
        int len = DataUtil.digitCount((long)value);
        if (digits < len || value >= 1000.0D)
        {
            if (depth == 0)
            {
                digits -= 1;
            }

            if (depth < 3)
            {
                double ratio = value / 1000.0D;
                expected = appendThousandUnit(depth + 1, digits, ratio, sb);
            }
        }
        else
        {
            // Once value fits, depth 1 writes a truncated whole number. Deeper levels write one
            // decimal when at most two digits are spare and two decimals otherwise. The second
            // condition reduces to depth <= 1, because the first branch already takes the depth >
            // 1 cases with little room.
            int remaining = digits - len;
            if (depth > 1 && remaining <= 2)
            {
                long scaled = (long)(value * 10000.0D);
                DataUtil.appendScaled(sb, scaled, 1);
            }
            else if (depth <= 1 || remaining <= 2)
            {
                sb.append((long)value);
            }
            else
            {
                long scaled = (long)(value * 10000.0D);
                DataUtil.appendScaled(sb, scaled, 2);
            }
        }

        return expected;
    }

    /**
     * A value under 10000 whose digit count is below the budget is written as is and returns 0.
     * Anything else starts at depth 1, already divided by 1000, with one digit kept for the
     * suffix. For 1234567 and digits 6, 1234.567 is still at least 1000, so depth 2 gets 1.234567;
     * with a digit count of 1 there are 4 spare digits, two decimals are written and "M" follows.
     */
    public static int appendKMBUnit(long value, int digits, StringBuffer sb)
    {
        int expected = 0;
        long remaining = value;

        if (value == 0L)
        {
            sb.append("----");
            expected = sb.length();
            return expected;
        }

        if (value < 0L)
        {
            remaining = -value;
            expected = appendKMBUnit(remaining, digits - 1, sb);
            return expected;
        }

        int len = DataUtil.digitCount(remaining);
        if (digits > len && remaining < 10000L)
        {
            sb.append(remaining);
            return 0;
        }

        expected = appendThousandUnit(1, digits - 1, remaining / 1000.0D, sb);
        if (expected == 1)
        {
            sb.append("K");
        }
        else if (expected == 2)
        {
            sb.append("M");
        }
        else if (expected == 3)
        {
            sb.append("B");
        }

        return expected;
    }

    /**
     * Rounds part/total in basis points half away from zero, with the ±0.5 taking its sign from
     * part: 2/3 gives 6667, -2/3 gives -6667 and 1/3 gives 3333. A zero total returns 0 instead of
     * dividing.
     */
    public static int ratioBasisPoints(int part, int total)
    {
        if (total == 0)
        {
            return 0;
        }

        double tmp = part;
        double rate = (tmp > 0.) ? 0.5 : -0.5;
        rate += part * 10000.0D / total;
        int percent = (int)rate;
        return percent;
    }

    /**
     * Dashes appear only when the ratio rounds to 0 and prevClose is 0. Basis points times 100
     * equal the percentage times 10000, the same scaling the other appendScaled calls use.
     * showSign false drops the minus, and allowZero decides whether "%" is appended.
     */
    public static String formatPercentSigned(int part, int total, int prevClose, boolean allowZero, boolean showSign)
    {
        int percent = ratioBasisPoints(part, total);
        if (percent == 0 && prevClose == 0)
        {
            return "----";
        }

        int displayValue = !showSign && percent < 0 ? -percent : percent;
        StringBuffer sb = new StringBuffer();
        DataUtil.appendScaled(sb, displayValue * 100L, 2);
        if (allowZero)
        {
            sb.append("%");
        }

        return sb.toString();
    }

    /**
     * The ratio is numerator/percent. divisor only takes part in the dash check, isKeepSign adds
     * "%" and ifKeepSign keeps a negative sign.
     */
    public static String formatPercentAdaptive(int numerator, int percent, int divisor, boolean isKeepSign, boolean ifKeepSign)
    {
        int intPercent = ratioBasisPoints(numerator, percent);
        if (intPercent == 0 && divisor == 0)
        {
            return "----";
        }

        int displayValue = !ifKeepSign && intPercent < 0 ? -intPercent : intPercent;
        StringBuffer sb = new StringBuffer();
        // Below 1000 basis points in magnitude (under 10%) two decimals are shown, otherwise one:
        // 987 keeps two decimals and 1234 keeps one.
        if (displayValue >= 0 && displayValue < 1000 || displayValue < 0 && displayValue > -1000)
        {
            DataUtil.appendScaled(sb, displayValue * 100L, 2);
        }
        else
        {
            DataUtil.appendScaled(sb, displayValue * 100L, 1);
        }

        if (isKeepSign)
        {
            sb.append("%");
        }

        return sb.toString();
    }

    /**
     * numerator is already in basis points and is not divided. denominator only takes part in the
     * dash check, ifKeepSign adds "%" and signCheck keeps a negative sign.
     */
    public static String formatPercentDiff(int numerator, int denominator, boolean ifKeepSign, boolean signCheck)
    {
        if (numerator == 0 && denominator == 0)
        {
            return "----";
        }

        int displayValue = !signCheck && numerator < 0 ? -numerator : numerator;
        StringBuffer sb = new StringBuffer();
        long scaled = displayValue * 100L;
        DataUtil.appendScaled(sb, scaled, 2);
        if (ifKeepSign)
        {
            sb.append("%");
        }

        return sb.toString();
    }

    /**
     * Unlike ratioBasisPoints, this adds +0.5 for every sign, so negative ratios round upward:
     * -2/3 gives -6666.17, cast to -6666, where ratioBasisPoints gives -6667.
     */
    public static int percentBasisPoints(long numerator, long denominator)
    {
        if (denominator == 0L)
        {
            return 0;
        }

        double rawRatio = numerator * 10000.0D / denominator;
        int percent = (int)(rawRatio + 0.5D);
        return percent;
    }

    public static String formatRatioPercent(long numerator, long denominator, boolean percentSign)
    {
        int percent = percentBasisPoints(numerator, denominator);
        return formatPercent(percent, percentSign);
    }

    /**
     * A zero value gives dashes, so exactly 0% cannot be shown; otherwise basis points are written
     * with two decimals and show appends "%". formatPercentOrDash and formatPercentStrict repeat
     * these steps.
     */
    public static String formatPercent(int percent, boolean show)
    {
        if (percent == 0)
        {
            return "----";
        }

        StringBuffer sb = new StringBuffer();
        long scaled = percent * 100L;
        DataUtil.appendScaled(sb, scaled, 2);
        if (show)
        {
            sb.append("%");
        }

        return sb.toString();
    }

    public static String formatPercentOrDash(int percent, boolean ifShow)
    {
        if (percent == 0)
        {
            return "----";
        }

        StringBuffer text = new StringBuffer();
        long scaled = percent * 100L;
        DataUtil.appendScaled(text, scaled, 2);
        if (ifShow)
        {
            text.append("%");
        }

        return text.toString();
    }

    public static String formatPercentStrict(int percent, boolean ifShow)
    {
        if (percent == 0)
        {
            return "----";
        }

        StringBuffer text = new StringBuffer();
        long scaled = percent * 100L;
        DataUtil.appendScaled(text, scaled, 2);
        if (ifShow)
        {
            text.append("%");
        }

        return text.toString();
    }

    /**
     * Dashes appear only when both values are zero. totalRate has no other effect, so a zero rate
     * with a nonzero totalRate is written as a number.
     */
    public static String formatPercentPair(int rate, int totalRate, boolean ifShow)
    {
        if (rate == 0 && totalRate == 0)
        {
            return "----";
        }

        StringBuffer text = new StringBuffer();
        long scaled = rate * 100L;
        DataUtil.appendScaled(text, scaled, 2);
        if (ifShow)
        {
            text.append("%");
        }

        return text.toString();
    }

    /**
     * "+" is added only to a positive rate when isKeepSign is set; zero and negatives get no
     * prefix.
     */
    public static String formatSignedPercent(int rate, int totalRate, boolean ifShow, boolean isKeepSign)
    {
        String prefix = "";
        if (rate > 0 && isKeepSign)
        {
            prefix = "+";
        }

        String value = formatPercentPair(rate, totalRate, ifShow);
        return prefix + value;
    }

    /**
     * A zero value returns -1 for any target before any comparison is made. So compareColor(0, -5)
     * is -1, while compareColor(3, -5) takes the greater-than color. Equal nonzero values also
     * give -1.
     */
    public static int compareColor(int value, int target)
    {
        int color = -1;

        if (value == 0)
		{
            if (target != 0)
			{
                color = -1;
            }
            return color;
        }
		else if (value > target)
		{
            color = -767671;
            return color;
        }
		else if (value < target)
		{
            color = -13395712;
            return color;
        }

        return -1;
    }

    public static int compareColor(int value)
    {
        return compareColor(value, 0);
    }

    /**
     * Applies the rules of compareColor to long values.
     */
    public static int compareColorLong(long value, long target)
    {
        int color = -1;

        if (value == 0L)
		{
            if (target != 0L)
			{
                color = -1;
            }
            return color;
        }
		else if (value > target)
		{
            color = -767671;
            return color;
        }
		else if (value < target)
		{
            color = -13395712;
            return color;
        }

        return -1;
    }

    public static int compareColorLong(long value)
    {
        return compareColorLong(value, 0L);
    }

    /**
     * Applies the rules of compareColor but returns drawable resource IDs; zero and equal values
     * give bg_gray.
     */
    public static int compareDrawable(int value, int target)
    {
        int drawableId = R.drawable.bg_gray;

        if (value == 0)
		{
            if (target != 0)
			{
                drawableId = R.drawable.bg_gray;
            }
            return drawableId;
        }
		else if (value > target)
		{
            drawableId = R.drawable.bg_red_up;
            return drawableId;
        }
		else if (value < target)
		{
            drawableId = R.drawable.bg_green_down;
            return drawableId;
        }

        return R.drawable.bg_gray;
    }

    public static int compareDrawable(int value)
    {
        return compareDrawable(value, 0);
    }

    /**
     * Zero and equal values keep the default Color.rgb(0, 73, 164) instead of -1. Zero against a
     * nonzero target takes the first branch, and zero against zero matches neither comparison, so
     * both end at the default.
     */
    public static int compareRgb(int value, int target)
    {
        int color = Color.rgb(0, 73, 164);

        if (value == 0 && target != 0)
        {
            color = Color.rgb(0, 73, 164);
        }
		else if (value > target)
		{
            color = -767671;
        }
		else if (value < target)
		{
            color = -13395712;
        }

        return color;
    }

    /**
     * Both strings are parsed as doubles and compared as in compareRgb. A null or empty string
     * leaves the default. A string Double.valueOf cannot parse prints the stack trace and also
     * returns the default. "0" against "-1" gives the default, not the greater-than color.
     */
    public static int compareStringColor(String value, String text)
    {
        int color = Color.rgb(0, 73, 164);

        if (value != null && value.length() > 0 && text != null && text.length() > 0)
        {
            try
            {
                double left = Double.valueOf(value);
                double right = Double.valueOf(text);

                if (left == 0.0D && right != 0.0D)
                {
                    color = Color.rgb(0, 73, 164);
                }
				else if (left > right)
				{
                    color = -767671;
                }
				else if (left < right)
				{
                    color = -13395712;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                color = Color.rgb(0, 73, 164);
            }
        }

        return color;
    }

    /**
     * Buckets value by sign and magnitude. The ranges (0,20], (20,40], (40,70] and (70,100] and
     * their negative mirrors each get their own color. Exactly 0 gets rgb(50, 50, 50), and
     * anything beyond ±100, or NaN, stays -1. So 35 gives rgb(180, 0, 0) and -20 gives rgb(0, 90,
     * 0).
     */
    public static int percentColor(double value)
    {
        int color = -1;

        if (value == 0.0D)
		{
            color = Color.rgb(50, 50, 50);
        }
		else if (value > 0.0D && value <= 20.0D)
		{
            color = Color.rgb(90, 0, 0);
        }
		else if (value > 20.0D && value <= 40.0D)
		{
            color = Color.rgb(180, 0, 0);
        }
		else if (value > 40.0D && value <= 70.0D)
		{
            color = Color.rgb(255, 0, 0);
        }
		else if (value > 70.0D && value <= 100.0D)
		{
            color = Color.rgb(255, 0, 255);
        }
		else if (value >= -20.0D && value < 0.0D)
		{
            color = Color.rgb(0, 90, 0);
        }
		else if (value >= -40.0D && value < -20.0D)
		{
            color = Color.rgb(0, 180, 0);
        }
		else if (value >= -70.0D && value < -40.0D)
		{
            color = Color.rgb(0, 255, 0);
        }
		else if (value >= -100.0D && value < -70.0D)
		{
            color = Color.rgb(0, 255, 255);
        }

        return color;
    }

    /**
     * Splits text at the first occurrence of character. The part before it gets leftColor and
     * leftSize, the part from index + 1 to the end gets rightColor and rightSize, and the single
     * character at index gets no span. With "12.5" and ".", "12" and "5" are styled differently.
     * If character is absent the whole text takes the left style. Flag 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and AbsoluteSizeSpan sizes are in pixels.
     */
    public static SpannableStringBuilder highlightSpan(String character, String text, int leftColor, int rightColor, int leftSize, int rightSize)
    {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
        int index = text.indexOf(character);

        if (index == -1)
		{
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(leftColor);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(leftSize);
            spanBuilder.setSpan(colorSpan, 0, text.length(), 33);
            spanBuilder.setSpan(sizeSpan, 0, text.length(), 33);
            return spanBuilder;
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(leftColor);
        ForegroundColorSpan rightColorSpan = new ForegroundColorSpan(rightColor);
        spanBuilder.setSpan(colorSpan, 0, index, 33);
        spanBuilder.setSpan(rightColorSpan, index + 1, text.length(), 33);
        AbsoluteSizeSpan leftSpan = new AbsoluteSizeSpan(leftSize);
        AbsoluteSizeSpan rightSpan = new AbsoluteSizeSpan(rightSize);
        spanBuilder.setSpan(leftSpan, 0, index, 33);
        spanBuilder.setSpan(rightSpan, index + 1, text.length(), 33);
        return spanBuilder;
    }

    /**
     * Inputs of at least 8 characters get dashes after the fourth and sixth characters, and every
     * character after the sixth is kept, so "12345678" becomes "1234-56-78". Shorter input is
     * returned unchanged, and a null input throws.
     */
    public static String formatDateDash(String text)
    {
        String result = text;

        if (text.length() >= 8)
		{
            StringBuffer sb = new StringBuffer();
            sb.append(text.substring(0, 4)).append("-");
            sb.append(text.substring(4, 6)).append("-");
            sb.append(text.substring(6));
            result = sb.toString();
        }
		else
		{
            result = text;
        }

        return result;
    }

    /**
     * A 5-character value is padded with a leading "0". Then only the first four characters are
     * kept, as two pairs around a colon, so "93015" becomes "09:30" and trailing digits are
     * dropped. Shorter input is returned unchanged.
     */
    public static String formatTimeColon(String value)
    {
        String result = value;

        if (value.length() >= 5)
		{
            StringBuffer sb = new StringBuffer();
            if (value.length() == 5)
			{
                value = "0" + value;
            }

            sb.append(value.substring(0, 2)).append(":");
            sb.append(value.substring(2, 4));
            result = sb.toString();
        }
		else
		{
            result = value;
        }

        return result;
    }

    /**
     * Steps value to a multiple of its band divisor: flag true adds one step and then floors, flag
     * false subtracts one and then floors. For 3020 the first bound above it is 5000, so the
     * divisor is 50; flag true gives 3070 / 50 * 50 = 3050 and flag false gives 2970 / 50 * 50 =
     * 2950. When divisor stays 0, value is returned unchanged: negative input with flag true,
     * input at or below 0 with flag false, or no matching bound.
     */
    public static int roundToUnit(int value, boolean flag)
    {
        int divisor = 0;
        int result;
        int i;

        if (flag)
		{
            // This loop is bounded by unitDivisors.length but reads unitThresholds, so the tables
            // must stay equally long. Strict < means a value equal to a bound uses the next band.
            for (i = 0; i < unitDivisors.length; ++i)
			{
                if (value < unitThresholds[i])
				{
                    divisor = unitDivisors[i];
                    value += divisor;
                    break;
                }
            }
        }
		else
		{
            for (i = 0; i < unitThresholds.length; ++i)
			{
                if (value <= unitThresholds[i])
				{
                    divisor = unitDivisors[i];
                    value -= divisor;
                    break;
                }
            }
        }

        if (divisor > 0)
		{
            // Integer division truncates toward zero, so this floors non-negative values only.
            result = value / divisor * divisor;
        }
		else
		{
            result = value;
        }

        return result;
    }
}
