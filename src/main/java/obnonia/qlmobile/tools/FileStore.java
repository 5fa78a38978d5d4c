/*
 * Reads and writes byte files in the app's private files directory, and stores a StockGroup's
 * stock list as "stockDic<type>.dat" with pinyin spellings for each name. saveStockDic builds the
 * whole record in memory and then writes it. loadStockDic reads the saved file, or the bundled
 * asset of the same name when none has been saved, and rebuilds the group's market list in the
 * same layout. The PinyinConverter is created on the first save and reused.
 */
package obnonia.qlmobile.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import obnonia.qlmobile.data.StockModels.MarketInfo;
import obnonia.qlmobile.data.StockModels.StockGroup;
import obnonia.qlmobile.net.ByteCodec;

public class FileStore
{
	private Context context;
	private String filesDirPath;
	private PinyinConverter pinyinConverter;
	
	public FileStore(Context context)
	{
		this.context = context;
		this.filesDirPath = context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Writes the first len bytes, replacing any existing file; failures are logged, not thrown.
	 */
	public void saveToFile(String fileName, byte[] data, int len)
	{
		FileOutputStream fileOutputStream;
		DataOutputStream dataOutputStream;
		try
		{
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			dataOutputStream = new DataOutputStream(fileOutputStream);
			dataOutputStream.write(data, 0, len);
			dataOutputStream.flush();
			dataOutputStream.close();
			fileOutputStream.close();
		}
		catch (FileNotFoundException e)
		{
			Logger.logErrorTag("qlmobile", "saveToFile Error! -- FileNotFoundException");
		}
		catch (IOException e)
		{
			Logger.logErrorTag("qlmobile", "saveToFile Error! -- IOException");
		}
	}

	/**
	 * Returns the number of bytes handed to DataUtil.clearAndCopyBytes: −1 if the file cannot be
	 * opened, −2 on a read error. The whole file is gathered first so its size is known.
	 */
	public int readFile(String fileName, byte[] buffer)
	{
		try
		{
			FileInputStream fis = context.openFileInput(fileName);
			byte[] rb = new byte[1024];
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int i = 0;
			while ((i = fis.read(rb)) != -1)
				os.write(rb, 0, i);
			fis.close();
			os.close();
			i = os.size();
			DataUtil.clearAndCopyBytes(buffer, os.toByteArray(), i);
			return i;
		}
		catch (FileNotFoundException e)
		{
			Logger.logErrorTag("qlmobile", "readFile Error! -- FileNotFoundException");
		}
		catch (IOException e)
		{
			Logger.logErrorTag("qlmobile", "readFile Error! -- IOException");
			return -2;
		}
		return -1;
	}

	/**
	 * Uses available() as the size and returns 0 when the file cannot be opened or read.
	 */
	public int getFileSize(String fileName)
	{
		int n = 0;
		try
		{
			FileInputStream fis = context.openFileInput(fileName);
			n = fis.available();
			fis.close();
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
		return n;
	}
	
	public boolean stockDicExists(int type)
	{
		// Checks only the saved copy in the files directory, not the bundled asset.
		return new File(filesDirPath + "//stockDic" + type + ".dat").exists();
	}
	
	/**
	 * Layout: groupId, capacity and total as 4-byte values, a type byte, then per market a kind
	 * byte, an 8-byte code, a name length in bytes, the name bytes, and, for non-empty names, a
	 * spelling count followed by length-prefixed spellings.
	 */
	public synchronized void saveStockDic(StockGroup stockGroup)
	{
		if (pinyinConverter == null)
			pinyinConverter = new PinyinConverter(context);
		
		// The buffer allows 60 bytes per stock, and the 13-byte header is counted within that.
		byte[] buffer = new byte[stockGroup.total * 60];
		int offset = 0;
		ByteCodec.writeInt(buffer, offset, stockGroup.groupId);
		offset += 4;
		ByteCodec.writeInt(buffer, offset, stockGroup.capacity);
		offset += 4;
		ByteCodec.writeInt(buffer, offset, stockGroup.total);
		offset += 4;
		ByteCodec.writeByte(buffer, offset++, stockGroup.type);
		
		int count = stockGroup.markets.size();
		char[] chinese = new char[8];
		for (int i = 0; i < count; i++)
		{
			MarketInfo item = stockGroup.markets.get(i);
			ByteCodec.writeByte(buffer, offset++, item.kind);
			ByteCodec.copyIn(buffer, offset, item.code, 0, 8);
			offset += 8;
			// Up to 8 name bytes are decoded into chars; the stored length is cCount*2 because
			// each char takes two bytes.
			int cCount = DataUtil.decodeCharsFromBytes(chinese, 0, item.nameBytes, 0, 8);
			ByteCodec.writeByte(buffer, offset++, (byte)(cCount << 1));
			if (cCount > 0)
			{
				ByteCodec.copyIn(buffer, offset, item.nameBytes, 0, cCount << 1);
				offset += (cCount << 1);
				byte[][] spell = pinyinConverter.toPinyin(chinese, cCount);
				item.packCodes(spell);
				ByteCodec.writeByte(buffer, offset++, (byte)spell.length);
				for (int k = 0; k < spell.length; k++)
				{
					int len = spell[k].length;
					ByteCodec.writeByte(buffer, offset++, (byte)len);
					ByteCodec.copyIn(buffer, offset, spell[k], 0, len);
					offset += len;
				}
			}
		}
		
		try
		{
			FileOutputStream fileOutputStream = context.openFileOutput("stockDic" + (int) stockGroup.type + ".dat", Context.MODE_PRIVATE);
			DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
			dataOutputStream.write(buffer, 0, offset);
			dataOutputStream.flush();
			dataOutputStream.close();
			fileOutputStream.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Logger.logErrorTag("FileService", "---saveToFile---FileNotFoundException...");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Logger.logErrorTag("FileService", "---saveToFile---Save StockDic ERROR...");
		}
	}

	public void loadStockDic(byte kind, StockGroup stockGroup)
	{
		InputStream fi = null;
		try
		{
			// The saved file takes priority, and the bundled asset is only the fallback.
			if (stockDicExists(kind))
				fi = context.openFileInput("stockDic" + (int) kind + ".dat");
			else
				fi = context.getResources().getAssets().open("stockDic" + (int) kind + ".dat");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		if (fi != null)
		{
			DataInputStream dataInputStream = new DataInputStream(fi);
			byte[] buffer = null;
			try
			{
				// available() is taken as the full length and read in one call.
				buffer = new byte[dataInputStream.available()];
				dataInputStream.read(buffer);
				dataInputStream.close();
				fi.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			// If no stream could be opened, the group is left unchanged.
			int offset = 0;
			stockGroup.groupId = ByteCodec.readInt(buffer, offset);
			offset += 4;
			stockGroup.capacity = ByteCodec.readInt(buffer, offset);
			offset += 4;
			stockGroup.total = ByteCodec.readInt(buffer, offset);
			offset += 4;
			stockGroup.type = ByteCodec.readByte(buffer, offset++);
			stockGroup.markets.clear();
			for (int i = 0; i < stockGroup.total; i++)
			{
				MarketInfo item = new MarketInfo();
				// market is not stored per item; every item takes the group's type from the
				// header.
				item.market = stockGroup.type;
				item.kind = ByteCodec.readByte(buffer, offset++);
				item.code = new byte[8];
				ByteCodec.copyOut(buffer, offset, item.code, 0, 8);
				offset += 8;
				int cCount = ByteCodec.readByte(buffer, offset++);
				item.nameBytes = new byte[16];
				// Names of length 0 carry no spelling block, which matches what saveStockDic
				// writes.
				if (cCount > 0)
				{
					ByteCodec.copyOut(buffer, offset, item.nameBytes, 0, cCount);
					offset += cCount;
					int spellCount = ByteCodec.readByte(buffer, offset++);
					byte[][] spell = new byte[spellCount][];
					for (int k = 0; k < spellCount; k++)
					{
						int len = ByteCodec.readByte(buffer, offset++);
						spell[k] = new byte[len];
						ByteCodec.copyOut(buffer, offset, spell[k], 0, len);
						offset += len;
					}
					item.packCodes(spell);
				}
				stockGroup.markets.add(item);
			}
		}
	}
}
