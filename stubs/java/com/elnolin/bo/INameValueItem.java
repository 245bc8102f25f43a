// Stand-in for the maker's interface com.elnolin.bo.INameValueItem (outside this project).
package com.elnolin.bo;

/**
 * A list item that also shows a value.
 */
public interface INameValueItem extends INameItem {

	String getItemValue();
}
