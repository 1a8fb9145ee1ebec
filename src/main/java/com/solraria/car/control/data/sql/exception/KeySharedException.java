package com.solraria.car.control.data.sql.exception;

/**
 * Exception triggered during a key shared request (add, remove, ...)
 */
public class KeySharedException extends Exception {
    public KeySharedException(String message) {
        super(message);
    }


}
