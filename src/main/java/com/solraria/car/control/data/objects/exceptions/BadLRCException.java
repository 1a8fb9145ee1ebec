/*
 * Checked exception that carries only a detail message, passed unchanged to Exception.
 */
package com.solraria.car.control.data.objects.exceptions;

public class BadLRCException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadLRCException(String detailMessage) {
		super(detailMessage);
	}

}
