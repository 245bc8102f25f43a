/*
 * A page of Customer records that also carries the total match count across all pages, which the
 * base Page does not hold.
 */
package com.elnolin.eatery.card.data;

import com.elnolin.card.bo.Customer;

/**
 * recordCount is the number of matching customers over all pages.
 */
public class CustomerPage extends Page<Customer> {
	private int recordCount;

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
}
