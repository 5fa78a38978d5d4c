/*
 * A news entry with getters and setters. The no-argument constructor leaves all four texts empty
 * and typeId 0. The full constructor stores whatever it is given, null included, and the setters
 * do no checks either.
 */
package obnonia.qlmobile.data2;

public class NewsItem {
	private String summary = "";
	private String title = "";
	private String content = "";
	private String tag = "";
	private int typeId;

	/**
	 * Used when the fields are filled in later through the setters.
	 */
	public NewsItem() {
	}

	public NewsItem(String summary, String title, String content, String tag, int typeId) {
		this.summary = summary;
		this.title = title;
		this.content = content;
		this.tag = tag;
		this.typeId = typeId;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
