/*
 * Holds two news headlines side by side, left and right, each as a date, a time and a title. All
 * six values are fixed by the constructor and only read back through getters, so a page row is
 * built whole.
 */
package obnonia.qlmobile.news;

public class NewsPageItem {
	private String leftDate;
	private String leftTime;
	private String leftTitle;
	private String rightDate;
	private String rightTime;
	private String rightTitle;

	public NewsPageItem(String leftDate, String leftTime, String leftTitle,
			String rightDate, String rightTime, String rightTitle) {
		this.leftDate = leftDate;
		this.leftTime = leftTime;
		this.leftTitle = leftTitle;
		this.rightDate = rightDate;
		this.rightTime = rightTime;
		this.rightTitle = rightTitle;
	}

	public String getLeftDate() {
		return leftDate;
	}

	public String getLeftTime() {
		return leftTime;
	}

	public String getLeftTitle() {
		return leftTitle;
	}

	public String getRightDate() {
		return rightDate;
	}

	public String getRightTime() {
		return rightTime;
	}

	public String getRightTitle() {
		return rightTitle;
	}
}
