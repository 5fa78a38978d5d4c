/*
 * Describes one table cell, either as styled text or as a Quote carrying only width and gravity.
 * The full constructor sets every styling value, and the Quote constructor chains to it. setValues
 * restyles a text cell in one call, and setStockData swaps the Quote along with its width and
 * gravity.
 */
package obnonia.qlmobile.data2;

import obnonia.qlmobile.data.Quote;

public class TableCell {
	private int columnId;
	private String text;
	private int textColor;
	private int secondTextColor;
	private int textSize;
	private int secondTextSize;
	private int width;
	private int gravity;
	private int backgroundRes;
	private int sortType;
	private Quote stockData;

	public TableCell(int columnId, String text, int textColor, int secondTextColor, int textSize,
			int secondTextSize, int width, int gravity, int backgroundRes, int sortType) {
		this.columnId = columnId;
		this.text = text;
		this.textColor = textColor;
		this.secondTextColor = secondTextColor;
		this.textSize = textSize;
		this.secondTextSize = secondTextSize;
		this.width = width;
		this.gravity = gravity;
		this.backgroundRes = backgroundRes;
		this.sortType = sortType;
	}

	public TableCell(Quote stockData, int width, int gravity) {
		// Passes -1 for column id, both colors, both sizes, background and sort type, and an empty
		// text. Reading those getters on a Quote cell therefore gives -1, and getText gives "".
		this(-1, "", -1, -1, -1, -1, width, gravity, -1, -1);
		this.stockData = stockData;
	}

	public int getColumnId() {
		return columnId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getSecondTextColor() {
		return secondTextColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getSecondTextSize() {
		return secondTextSize;
	}

	public int getWidth() {
		return width;
	}

	public int getGravity() {
		return gravity;
	}

	public int getBackgroundRes() {
		return backgroundRes;
	}

	public int getSortType() {
		return sortType;
	}

	public Quote getStockData() {
		return stockData;
	}

	/**
	 * Overwrites every display value except columnId, sortType and stockData, so a cell keeps its
	 * column and sort identity when restyled.
	 */
	public void setValues(String text, int textColor, int secondTextColor, int textSize,
			int secondTextSize, int width, int gravity, int backgroundRes) {
		this.text = text;
		this.textColor = textColor;
		this.secondTextColor = secondTextColor;
		this.textSize = textSize;
		this.secondTextSize = secondTextSize;
		this.width = width;
		this.gravity = gravity;
		this.backgroundRes = backgroundRes;
	}

	/**
	 * Leaves text, colors, sizes and background as they were.
	 */
	public void setStockData(Quote stockData, int width, int gravity) {
		this.stockData = stockData;
		this.width = width;
		this.gravity = gravity;
	}
}
