/*
 * A checked exception type that adds no state beyond its serial version id.
 */
package com.elnolin.eatery.carddesk.exception;

public class  InputException extends Exception {

	private static final long serialVersionUID = 1L;

}
