/*
 * A date, time and title set once in the constructor and read through getters; there are no
 * setters.
 */
package obnonia.qlmobile.news;

public class NewsInfo {
	private String date;
	private String time;
	private String title;

	public NewsInfo(String date, String time, String title) {
		this.date = date;
		this.time = time;
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}
}
