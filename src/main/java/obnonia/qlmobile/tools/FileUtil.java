/*
 * Path helpers: one checks whether a path is an existing regular file, one lists a path's ancestor
 * prefixes, and one creates missing directories and then an empty file at the end.
 */
package obnonia.qlmobile.tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil
{
	/**
	 * 是否为文件路径，而非文件夹
	 */
	public static boolean isFilePath(String path){
		return path!=null && new File(path).isFile();
	}
	
	/**
	 * Returns each prefix ending before a '/' (skipping a leading slash) plus the full path;
	 * "/a/b/c.txt" gives "/a", "/a/b", "/a/b/c.txt".
	 */
	public static String[] splitPath(String fullPath)
	{
		List<String> list = new ArrayList<String>();
		int stamp = 0;
		for (int i = 0; i < fullPath.length(); i++)
		{
			if (fullPath.charAt(i) == '/' && i > 0)
			{
				list.add(fullPath.substring(0, i));
				stamp = i;
			}
		}
		if (stamp < fullPath.length())
			list.add(fullPath.substring(0, fullPath.length()));
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Directories are made one level at a time in order; the method returns true only when it
	 * creates the final file, and false if the file already exists or creation fails.
	 */
	public static boolean ensureFileExists(String fullPath)
	{
		String[] paths = splitPath(fullPath);
		for (int i = 0; i < paths.length; i++)
		{
			File file = new File(paths[i]);
			if (i == paths.length - 1)
			{
				if (!file.isFile())
					return createFile(file);
			}
			else
				if (!file.exists())
					file.mkdir();
		}
		return false;
	}
	
	/**
	 * Returns false if the file already exists or an IOException occurs.
	 */
	public static boolean createFile(File file)
	{
		boolean result = false;
		try
		{
			result = file.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return result;
	}
}
