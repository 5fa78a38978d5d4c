/*
 * Describes one function's query and result list: a Header of query and tab indexes, parallel
 * column arrays and lookup collections. reset() restores the fresh-object state, so one instance
 * can be reused for another function.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;
import java.util.HashMap;

// 功能(f_<id>)的查询与列表设置
public class ColumnConfig {
	public static class Header {
		public int useDate;
		public int funcId;
		public int funcChildId;
		public int startDate;
		public int endDate;
		public int mainTab;
		public int subTab;
		public int mainTabUs;
		public int subTabUs;
		public int mainTabHgt;
		public int subTabHgt;
		public int mainTabAu;
		public int subTabAu;
		public int mainTabSgt;
		public int subTabSgt;
		public int buyMainTabUs;
		public int buySubTabUs;
		public int sellMainTabUs;
		public int sellSubTabUs;
		public int buyMainTabAu;
		public int buySubTabAu;
		public int sellMainTabAu;
		public int sellSubTabAu;
		public int buyMainTab;
		public int buySubTab;
		public int sellMainTab;
		public int sellSubTab;
		public boolean updateMarketValue;
		public String title = "";
		public String detailTitle = "";
	}

	/**
	 * reset replaces the Header with a new object rather than clearing it, so code still holding
	 * the old Header keeps its values.
	 */
	public Header header = new Header();
	public boolean noDetail;
	/**
	 * These arrays start null and go back to null on reset, so read them only after they have been
	 * filled.
	 */
	public CharSequence[] headers;
	public CharSequence[] columnNames;
	public int[] columnKeys;
	public int[] columnIds;
	/**
	 * reset clears these collections in place, so the same instances survive across reuse.
	 */
	public HashMap<Integer, String> nameMap = new HashMap<Integer, String>();
	public ArrayList<Integer> displayKeys = new ArrayList<Integer>();
	public ArrayList<ArrayList<Integer>> codeGroups = new ArrayList<ArrayList<Integer>>();

	public void reset() {
		header = new Header();
		headers = null;
		columnNames = null;
		columnKeys = null;
		columnIds = null;
		nameMap.clear();
		displayKeys.clear();
		codeGroups.clear();
	}
}
