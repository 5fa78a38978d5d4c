/*
 * Pairs two news entries in one row: fields ending in 0 hold the first entry and fields ending in
 * 1 hold the second. All six are set once in the constructor and there are no setters, so a row is
 * built whole.
 */
package obnonia.qlmobile.data2;

public class NewsRow {
	private String title0;
	private String content0;
	private String summary0;
	private String title1;
	private String content1;
	private String summary1;

	public NewsRow(String title0, String content0, String summary0, String title1, String content1,
			String summary1) {
		this.title0 = title0;
		this.content0 = content0;
		this.summary0 = summary0;
		this.title1 = title1;
		this.content1 = content1;
		this.summary1 = summary1;
	}

	public String getTitle0() {
		return title0;
	}

	public String getContent0() {
		return content0;
	}

	public String getSummary0() {
		return summary0;
	}

	public String getTitle1() {
		return title1;
	}

	public String getContent1() {
		return content1;
	}

	public String getSummary1() {
		return summary1;
	}
}
