// Stand-in for the maker's interface com.elnolin.bo.INameItem (outside this project).
package com.elnolin.bo;

/**
 * An item shown in a list by id and name.
 */
public interface INameItem {

	String getItemId();

	String getItemName();

	String getOrginName();
}
