/*
 * Keeps an INI-style file in memory as sections of key/value pairs, both kept in insertion order.
 * The asset constructor and load() parse text into the maps, the getters read with defaults, and
 * the putters add or replace entries. save() writes every section to the file name last given, in
 * the app's private files. save() needs a context, so an instance made with the empty constructor
 * needs load() first.
 */
package obnonia.qlmobile.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings file of [section] headers and key=value lines.
 * new ConfigFile(context, name) reads it from the assets, load(context, name) from the app's files folder.
 */
public class ConfigFile
{
	private LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<String, LinkedHashMap<String, String>>();
	private Context context;
	private String fileName;

	public ConfigFile()
	{
	}

	/**
	 * A missing or unreadable asset is only logged and leaves no sections.
	 */
	public ConfigFile(Context context, String fileName)
	{
		this.context = context;
		this.fileName = fileName;
		try
		{
			InputStream in = context.getAssets().open(fileName);
			parse(readAll(in));
			in.close();
		}
		catch (IOException e)
		{
			Logger.logErrorTag("ConfigFile", "asset not found: " + fileName);
		}
	}

	public boolean load(Context context, String fileName)
	{
		this.context = context;
		this.fileName = fileName;
		// Clears first, so a failed load leaves no sections rather than stale ones; returns false
		// when the file cannot be opened or read.
		sections.clear();
		try
		{
			InputStream in = context.openFileInput(fileName);
			parse(readAll(in));
			in.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Rebuilds the whole file each time, so comment and blank lines from the source are not kept.
	 */
	public boolean save()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, LinkedHashMap<String, String>> section : sections.entrySet())
		{
			sb.append('[').append(section.getKey()).append("]\n");
			for (Map.Entry<String, String> item : section.getValue().entrySet())
				sb.append(item.getKey()).append('=').append(item.getValue()).append('\n');
		}
		try
		{
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return true;
		}
		catch (IOException e)
		{
			Logger.logErrorTag("ConfigFile", "save failed: " + fileName);
			return false;
		}
	}

	public String getString(String section, String key, String defaultValue)
	{
		LinkedHashMap<String, String> items = sections.get(section);
		String value = (items == null) ? null : items.get(key);
		// An empty value is returned as it is; only a missing section or key gives the default.
		return (value == null) ? defaultValue : value;
	}

	public int getInt(String section, String key, int defaultValue)
	{
		String value = getString(section, key, null);
		if (value == null)
			return defaultValue;
		try
		{
			// "12a" or an empty value falls back to the default; spaces around values were already
			// trimmed at parse time.
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public void putString(String section, String key, String value)
	{
		LinkedHashMap<String, String> items = sections.get(section);
		if (items == null)
		{
			items = new LinkedHashMap<String, String>();
			sections.put(section, items);
		}
		// Replacing an existing key keeps that key's original position.
		items.put(key, value);
	}

	public void putInt(String section, String key, int value)
	{
		putString(section, key, String.valueOf(value));
	}

	private static String readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			os.write(buf, 0, n);
		byte[] b = os.toByteArray();
		// files saved by TradeClient.saveConfigFile start with a 0xFF mark byte; skip it or a UTF-8 BOM
		int start = 0;
		if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF)
			start = 3;
		else if (b.length >= 1 && (b[0] & 0xFF) == 0xFF)
			start = 1;
		return new String(b, start, b.length - start, "UTF-8");
	}

	private void parse(String text)
	{
		LinkedHashMap<String, String> items = null;
		// Splitting on '\n' alone leaves any trailing '\r', which trim() then removes.
		for (String line : text.split("\n"))
		{
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '#')
				continue;
			// Repeating a header adds to the existing section rather than starting a new one.
			if (line.charAt(0) == '[' && line.endsWith("]"))
			{
				String name = line.substring(1, line.length() - 1).trim();
				items = sections.get(name);
				if (items == null)
				{
					items = new LinkedHashMap<String, String>();
					sections.put(name, items);
				}
				continue;
			}
			int eq = line.indexOf('=');
			// Drops lines that come before any header, lines with no '=' and lines that start with
			// '='. Only the first '=' splits, so a=b=c stores key a with value b=c.
			if (items != null && eq > 0)
				items.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}
}
