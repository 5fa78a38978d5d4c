/*
 * Turns a name's characters into lowercase search spellings. Each CJK ideograph from U+4E00 to
 * U+9FA5 maps to its candidate bytes in a table loaded from the "unicode_py.ini" asset. ASCII,
 * fullwidth letters and fullwidth digits map to one lowercase byte, and other characters are
 * dropped. toPinyin then expands the candidates into every combination, one byte per kept
 * character.
 */
package obnonia.qlmobile.tools;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class PinyinConverter
{
	private Context context;
	private byte[][] pinyinTable;
	
	public PinyinConverter(Context context)
	{
		this.context = context;
		// One 6-byte row per ideograph in the range: 0x9FA5 − 0x4E00 + 1 = 20902.
		pinyinTable = new byte[20902][6];
		loadPinyinTable();
	}

	public byte[][] toPinyin(char[] chinese, int cCount)
	{
		// At most six characters are considered.
		if (cCount >= 6)
			cCount = 6;
		byte[][] pinyin = new byte[cCount][1];
		for (int i = 0; i < cCount; i++)
		{
			int chineseCode = chinese[i];
			if (chineseCode >= 0x4E00 && chineseCode <= 0x9FA5)
				pinyin[i] = lookupPinyin((char)chineseCode);
			else if (chineseCode >= 'a' && chineseCode <= 'z' || chineseCode >= '0' && chineseCode <= '9' || chineseCode == '*')
				pinyin[i][0] = (byte)chineseCode;
			else if (chineseCode >= 'A' && chineseCode <= 'Z')
				pinyin[i][0] = (byte)(chineseCode + 32);
			else if (chineseCode >= 0xff10 && chineseCode <= 0xff19)
				pinyin[i][0] = (byte)('0' + (chineseCode - 0xff10));
			else if (chineseCode >= 0xff21 && chineseCode <= 0xff3a)
				pinyin[i][0] = (byte)('a' + (chineseCode - 0xff21));
			else if (chineseCode >= 0xff41 && chineseCode <= 0xff5a)
				pinyin[i][0] = (byte)('a' + (chineseCode - 0xff41));
			else pinyin[i] = null;
		}
		// Characters marked null are skipped when the combinations are built.
		return cartesianPinyin(pinyin, cCount);
	}

	private byte[][] cartesianPinyin(byte[][] pinyin, int cCount)
	{
		// The number of result rows is the product of each kept character's candidate count. With
		// 2 and 3 candidates there are 6 rows, picked as (0,0),(0,1),(0,2),(1,0),(1,1),(1,2).
		int count = 1;
		for (int i = 0; i < cCount; i++)
			count *= (pinyin[i] == null ? 1 : DataUtil.cStringLength(pinyin[i]));
		// Rows are cCount bytes wide, so skipped characters leave trailing zero bytes.
		byte[][] result = new byte[count][cCount];
		for (int i = 0; i < count; i++)
		{
			int p = 0, len = 1;
			for (int k = 0; k < cCount; k++)
			{
				if (pinyin[k] == null)
					continue;
				len *= DataUtil.cStringLength(pinyin[k]);
				// len is the running product up to this character, so count/len is how many rows
				// repeat each of its candidates.
				result[i][p++] = pinyin[k][(i / (count / len)) % DataUtil.cStringLength(pinyin[k])];
			}
		}
		return result;
	}

	private byte[] lookupPinyin(char code)
	{
		byte[] pinyin = new byte[0];
		return pinyinTable[code - 0x4E00] != null ? pinyinTable[code - 0x4E00] : pinyin;
	}

	private void loadPinyinTable()
	{
		try
		{
			InputStream fi = context.getResources().getAssets().open("unicode_py.ini");
			byte[] b = new byte[fi.available()];
			fi.read(b);
			// One line per character; the first four non-blank bytes of each line are skipped
			for (int i = 0, j = 0, p = 0; i < 20902 && b[p] != 0; p++)
			{
				// A newline starts the next table row; carriage returns and spaces are ignored.
				// Loading stops after 20902 rows or at a zero byte.
				if (b[p] == 10)
				{
					i++;
					j = 0;
					continue;
				}
				if (b[p] == 13 || b[p] == ' ')
					continue;
				if (j > 3)
					pinyinTable[i][j - 4] = b[p];
				j++;
			}
			fi.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Logger.logErrorTag("HZ2PY", "loadPinYinFile ERROR...");
		}
	}
}
