/*
 * Generic holder for one page of results: the record list, the total page count and the page
 * number shown. Nothing here ties showPage to pageCount, and values are stored exactly as given.
 */
package com.elnolin.eatery.card.data;

import java.util.List;

/**
 * One page of a list. showPage is 1-based; a pageCount of 0 means no records.
 */
public class Page<T> {
	private List<T> records;
	private int pageCount;
	private int showPage;

	public List<T> getRecords() {
		return records;
	}

	public void setRecords(List<T> records) {
		this.records = records;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getShowPage() {
		return showPage;
	}

	public void setShowPage(int showPage) {
		this.showPage = showPage;
	}
}
