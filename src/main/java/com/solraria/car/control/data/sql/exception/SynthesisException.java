package com.solraria.car.control.data.sql.exception;

/**
 * Exception triggered during a synthesis request (add, remove, ...)
 */
public class SynthesisException extends Exception {
    public SynthesisException(String message) {
        super(message);
    }


}
