package com.solraria.car.control.data.sql.exception;

/**
 * Exception triggered during a visual state request (add, remove, ...)
 */
public class VisualStateCarException extends Exception {
    public VisualStateCarException(String message) {
        super(message);
    }


}
