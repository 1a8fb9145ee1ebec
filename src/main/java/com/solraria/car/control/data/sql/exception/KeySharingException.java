package com.solraria.car.control.data.sql.exception;

/**
 * Exception triggered during a key sharing request (add, remove, ...)
 */
public class KeySharingException extends Exception {
    public KeySharingException(String message) {
        super(message);
    }


}
