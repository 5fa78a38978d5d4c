/*
 * Renders a given code string into a 120x60 bitmap: a random light background, 100 short random
 * strokes in a mid tone, then each character in a random dark color, size and rotation, returned
 * as a BitmapDrawable. It also generates random digit strings to use as that code. One shared
 * Random drives all the drawing choices.
 */
package obnonia.qlmobile.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import java.util.Random;

public class CaptchaGenerator
{
	/**
	 * 验证码生成器 背景为噪线<br>
	 * 验证码字符串旋转
	 * 
	 */
	Random random = new Random();

	public BitmapDrawable createCaptcha(String authCode)
	{
		if (authCode == null || authCode.length() == 0)
		{
			throw new IllegalArgumentException("authCode must be > 0");
		}

		int width = 120;
		int height = 60;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// 创建画笔
		Paint paint = new Paint();

		// 用前景色填充背景
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		int bgColor = randomColor(200, 250);
		paint.setColor(bgColor);
		canvas.drawRect(0, 0, width, height, paint);

		// 画噪线
		paint.setColor(randomColor(160, 200));
		int lineNumber = 100;
		for (int i = 0; i < lineNumber; i++)
		{
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			canvas.drawLine(x, y, x + random.nextInt(15), y + random.nextInt(15), paint);
		}

		// 绘制验证码字符
		int chars_num = authCode.length();
		// Characters are spaced at width/(count+1) and centred in their slot; with 4 characters,
		// pos is 24 and x is 12, 36, 60 and 84.
		int pos = width / (chars_num + 1);
		char chars;
		Matrix matrix = new Matrix();
		for (int i = 0; i < chars_num; i++)
		{
			chars = authCode.charAt(i);
			paint.setColor(randomColor(20, 130));
			paint.setTextSize(randomInRange(30, 40));
			// 随机旋转-30 30度
			matrix.setRotate(randomInRange(-30, 30), width / 2, height / 2);
			canvas.setMatrix(matrix);
			// The baseline sits at half of text height plus bitmap height, minus 5.
			canvas.drawText(String.valueOf(chars), pos * i + (pos >> 1), ((textHeight(paint) + height) >> 1) - 5, paint);
		}
		return new BitmapDrawable(bitmap);
	}

	private int textHeight(Paint paint)
	{
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	/**
	 * Returns min inclusive to max exclusive; max must exceed min, or nextInt throws.
	 */
	private int randomInRange(int min, int max)
	{
		return random.nextInt(max - min) + min;
	}

	/**
	 * Each RGB channel is drawn from [min, max) after capping both bounds at 255, at full opacity.
	 */
	private int randomColor(int min, int max)
	{
		if (min > 255)
		{
			min = 255;
		}
		if (max > 255)
		{
			max = 255;
		}
		return Color.argb(255, random.nextInt(max - min) + min, random.nextInt(max - min) + min, 
				random.nextInt(max - min) + min);
	}

	public String randomDigits(int len)
	{
		// Returns null when len is below 1.
		if (len < 1)
			return null;
		String[] digits =
		{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++)
		{
			// Each digit comes from a value of 0 to 100, rounded and taken modulo 10.
			int a = (int) Math.round(Math.random() * 100);
			sb.append(digits[a % digits.length]);
		}
		return sb.toString();
	}

}
